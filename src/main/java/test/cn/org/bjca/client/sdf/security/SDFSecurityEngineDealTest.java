/*
 * Drives an SDF-style cryptographic device client, SDFSecurityEngineDeal, against a service at a
 * fixed host and port. It prints each result in hex, and sometimes in Base64, instead of asserting
 * anything, so a test fails only when a call throws. Before every test, before() opens a fresh
 * device connection and a session, and each test passes that session handle as the first argument
 * of its engine calls. Several tests chain calls in a required order: export a public key and feed
 * it to an external operation; obtain private-key access right on an index before an internal
 * private-key operation; or run hash init, update and final on one session.
 */
package test.cn.org.bjca.client.sdf.security;

import cn.org.bjca.client.sdf.security.SDFSecurityEngineDeal;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.PrintUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SDFSecurityEngineDealTest {
  /**
   * Engine connected in before(). Every test calls through it, so a failed connection makes every
   * test error out before its body runs.
   */
  SDFSecurityEngineDeal sdfSecurityEngineDeal = null;
  /**
   * Session handle returned by SDF_OpenSession, treated as an opaque byte array and passed
   * unchanged to every session-scoped call.
   */
  byte[] sessionHandle = null;
  /**
   * Base64 helper used to turn fixed test vectors into bytes and to print outputs in Base64 next
   * to their hex dumps.
   */
  Base64Util base64Util = null;

  /**
   * Runs before each test, so every test gets its own device connection and its own session.
   */
  @Before
  public void before() throws Exception {
    // Created first because several tests decode Base64 inputs or encode outputs with it.
    base64Util = new Base64Util();
    // Static factory taking an IP string and a port. If nothing is listening there, the exception
    // propagates and the test is reported as an error, not a failure.
    sdfSecurityEngineDeal = SDFSecurityEngineDeal.SDF_OpenDeviceEx("127.0.0.1", 8000);
    // The session must be opened after the device; all later calls in the test use this handle.
    sessionHandle = sdfSecurityEngineDeal.SDF_OpenSession();
    System.out.println("打开session：");
    // Prints the session handle in hex so a test's log can be matched to the session it used.
    PrintUtil.printWithHex(sessionHandle);
  }

  /**
   * Teardown: closes the session and the device connection opened in before().
   */
  @After
  public void after() throws Exception {
    if (sessionHandle != null) {
      sdfSecurityEngineDeal.SDF_CloseSession(sessionHandle);
    }
    if (sdfSecurityEngineDeal != null) {
      sdfSecurityEngineDeal.SDF_CloseDevice();
    }
  }

  /**
   * 
   * Method: SDF_getInstance()
   *
   */
  @Test
  public void testSDF_getInstance() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_getInstanceAppName(String libraryName, String appName)
   *
   */
  @Test
  public void testSDF_getInstanceAppName() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_getInstanceForAppNameIpPort(String libraryName, String appName, String ip, int port)
   *
   */
  @Test
  public void testSDF_getInstanceForAppNameIpPort() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_finalizeEngine()
   *
   */
  @Test
  public void testSDF_finalizeEngine() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_setProperties(Properties props)
   *
   */
  @Test
  public void testSDF_setProperties() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_setProfilePath(String path)
   *
   */
  @Test
  public void testSDF_setProfilePath() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: init()
   *
   */
  @Test
  public void testInit() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_OpenDevice()
   *
   */
  @Test
  public void testSDF_OpenDevice() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_OpenDeviceEx(String ip, int port)
   *
   */
  @Test
  public void testSDF_OpenDeviceEx() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_CloseDevice()
   *
   */
  @Test
  public void testSDF_CloseDevice() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_OpenSession()
   *
   */
  @Test
  public void testSDF_OpenSession() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_CloseSession(byte[] hSessionHandle)
   *
   */
  @Test
  public void testSDF_CloseSession() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_GetDeviceInfo(byte[] hSessionHandle)
   *
   */
  @Test
  public void testSDF_GetDeviceInfo() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_GenerateRandom(byte[] hSessionHandle, int uiLength)
   *
   */
  @Test
  public void testSDF_GenerateRandom() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_GetPrivateKeyAccessRight(byte[] hSessionHandle, int uiKeyIndex, byte[] sPassword)
   *
   */
  @Test
  public void testSDF_GetPrivateKeyAccessRight() throws Exception {
      // Key index and password are passed straight to the access-right call. getBytes() uses the
      // platform default charset, which for these ASCII digits gives one byte per character.
      int uiKeyIndex = 1;
      byte[] sPassword = "11111111".getBytes();

      // The returned bytes are only printed; nothing checks whether access was granted.
      byte[] accessRight = sdfSecurityEngineDeal.SDF_GetPrivateKeyAccessRight(sessionHandle,uiKeyIndex,sPassword);
      System.out.println("获取私钥访问控制权限：");
      PrintUtil.printWithHex(accessRight);
  }

  /**
   *
   * Method: SDF_ReleasePrivateKeyAccessRight(byte[] hSessionHandle, int uiKeyIndex)
   *
   */
  @Test
  public void testSDF_ReleasePrivateKeyAccessRight() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_ExportSignPublicKey_RSA(byte[] hSessionHandle, int uiKeyIndex)
   *
   */
  @Test
  public void testSDF_ExportSignPublicKey_RSA() throws Exception {
      // Index 6 is also used by the RSA encryption-key export test, so the two tests read the
      // signing and encryption public keys at the same index.
      int uiKeyIndex = 6;
      // The exported key comes back as a raw byte array in whatever layout the engine returns; it
      // is only dumped in hex.
      byte[] signPublicKey = sdfSecurityEngineDeal.SDF_ExportSignPublicKey_RSA(sessionHandle,uiKeyIndex);
      System.out.println("导出RSA签名公钥：");
      PrintUtil.printWithHex(signPublicKey);
  }

  /**
   *
   * Method: SDF_ExportEncPublicKey_RSA(byte[] hSessionHandle, int uiKeyIndex)
   *
   */
  @Test
  public void testSDF_ExportEncPublicKey_RSA() throws Exception {
    // Same index as the signing-key export above, for comparing the two key blobs.
    int uiKeyIndex = 6;
    byte[] encPublicKey = sdfSecurityEngineDeal.SDF_ExportEncPublicKey_RSA(sessionHandle,uiKeyIndex);
    System.out.println("导出RSA加密公钥：");
    PrintUtil.printWithHex(encPublicKey);
  }

  /**
   *
   * Method: SDF_GenerateKeyPair_RSA(byte[] hSessionHandle, int uiKeyBits)
   *
   */
  @Test
  public void testSDF_GenerateKeyPair_RSA() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_ExportSignPublicKey_ECC(byte[] hSessionHandle, int uiKeyIndex)
   *
   */
  @Test
  public void testSDF_ExportSignPublicKey_ECC() throws Exception {
    // The ECC export tests use different indices (5 for signing, 3 for encryption), so each
    // depends on a key having been stored at that particular slot.
    int uiKeyIndex = 5;
    // Despite the variable name, this holds the signing public key returned for index 5.
    byte[] encPublicKey = sdfSecurityEngineDeal.SDF_ExportSignPublicKey_ECC(sessionHandle,uiKeyIndex);
    System.out.println("导出签名公钥：");
    PrintUtil.printWithHex(encPublicKey);
  }

  /**
   * 
   * Method: SDF_ExportEncPublicKey_ECC(byte[] hSessionHandle, int uiKeyIndex)
   *
   */
  @Test
  public void testSDF_ExportEncPublicKey_ECC() throws Exception {
    // Encryption public key at index 3. The external-encrypt test exports index 1 instead.
    int uiKeyIndex = 3;
    byte[] encPublicKey = sdfSecurityEngineDeal.SDF_ExportEncPublicKey_ECC(sessionHandle,uiKeyIndex);
    System.out.println("导出加密公钥：");
    PrintUtil.printWithHex(encPublicKey);
  }

  /**
   * 
   * Method: SDF_GenerateKeyPair_ECC(byte[] hSessionHandle, int uiAlgID, int uiKeyBits)
   *
   */
  @Test
  public void testSDF_GenerateKeyPair_ECC() throws Exception {
    // The same algorithm ID and 256-bit size are used by testGenKeyPair. The same algorithm ID is
    // also the filter in testGetAllKeyPairSize.
    int uiAlgID = 131328;
    int uiKeyBits = 256;
    // Generates a new ECC key pair for the session and returns it as bytes. Only the hex dump is
    // inspected.
    byte[] encPublicKey = sdfSecurityEngineDeal.SDF_GenerateKeyPair_ECC(sessionHandle,uiAlgID,uiKeyBits);
    System.out.println("生成密钥对：");
    PrintUtil.printWithHex(encPublicKey);
  }

  /**
   *
   * Method: SDF_GenerateKeyPairEx_ECC(byte[] hSessionHandle, int uiAlgID, int uiKeyBits, int keyUsage)
   *
   */
  @Test
  public void testSDF_GenerateKeyPairEx_ECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_ImportKeyPair_ECC(byte[] hSessionHandle, int uiKeyIndex, byte[] eccEncPri, byte[] eccSignPri)
   *
   */
  @Test
  public void testSDF_ImportKeyPair_ECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_ImportEncKeyPair_ECC()
   *
   */
  @Test
  public void testSDF_ImportEncKeyPair_ECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_GenerateKeyWithIPK_ECC(byte[] hSessionHandle, int uiIPKIndex, int uiKeyBits)
   *
   */
  @Test
  public void testSDF_GenerateKeyWithIPK_ECC() throws Exception {
    // Index of the internal public key that wraps the newly generated session key. Bit length 256
    // is passed through unchanged.
    int uiIPKIndex = 1;
    int uiKeyBits = 256;
    // Result is the wrapped session key, not a public key, despite the variable name.
    byte[] encPublicKey = sdfSecurityEngineDeal.SDF_GenerateKeyWithIPK_ECC(sessionHandle, uiIPKIndex, uiKeyBits);
    System.out.println("生成会话密钥并用内部ECC公钥加密：");
    PrintUtil.printWithHex(encPublicKey);
  }

  /**
   *
   * Method: SDF_GenerateKeyWithEPK_ECC(byte[] hSessionHandle, int uiKeyBits, int uiAlgID, byte[] publicKey)
   *
   */
  @Test
  public void testSDF_GenerateKeyWithEPK_ECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_ImportKeyWithISK_ECC(byte[] hSessionHandle, int uiISKIndex, byte[] publicKey)
   *
   */
  @Test
  public void testSDF_ImportKeyWithISK_ECC() throws Exception {
      // Chained round trip: a session key is generated and wrapped, then that exact byte array is
      // handed back to the engine for import.
      int uiKeyBits = 256;
      // The internal public key index is passed as the literal 1. The wrapped key is kept as
      // inputKey for the import step below.
      byte[] inputKey = sdfSecurityEngineDeal.SDF_GenerateKeyWithIPK_ECC(sessionHandle, 1, uiKeyBits);
      System.out.println("生成会话密钥并用内部ECC公钥加密：");
      PrintUtil.printWithHex(inputKey);
      // Base64 copy of the wrapped key, printed so it can be reused as a fixed test vector.
      System.out.println(base64Util.BJS_EncodeBase64(inputKey));
      // Index used both for the access-right request and for the import call. Access right must be
      // obtained before the import step.
      int uiISKIndex = 1;
      // Access right is requested with the password bytes before the import; the result is only
      // printed.
      byte[] accessRight = sdfSecurityEngineDeal.SDF_GetPrivateKeyAccessRight(sessionHandle,uiISKIndex,"11111111".getBytes());
      System.out.println("获取私钥访问控制权限：");
      PrintUtil.printWithHex(accessRight);
      // The wrapped key from the first step is passed unchanged as the import input. The result is
      // only printed.
      byte[] encPublicKey = sdfSecurityEngineDeal.SDF_ImportKeyWithISK_ECC(sessionHandle, uiISKIndex, inputKey);
      System.out.println("导入会话密钥并用内部私钥解密：");
      PrintUtil.printWithHex(encPublicKey);
  }

  /**
   *
   * Method: SDF_GenerateAgreementDataWithECC(byte[] hSessionHandle, byte[] publicKey, int uiAlgID, int uiKeyBits, byte[] clientId, byte[] serverId)
   *
   */
  @Test
  public void testSDF_GenerateAgreementDataWithECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_GenerateAgreementDataAndKeyWithECC(byte[] hSessionHandle, int uiAlgID, byte[] sponPublicKey, byte[] sponsorId, byte[] respPublicKey, int serviceKeyIndex,  byte[] serviceId)
   *
   */
  @Test
  public void testSDF_GenerateAgreementDataAndKeyWithECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_GenerateKeyWithECC()
   *
   */
  @Test
  public void testSDF_GenerateKeyWithECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_ExchangeDigitEnvelopeBaseOnECC()
   *
   */
  @Test
  public void testSDF_ExchangeDigitEnvelopeBaseOnECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_ExternalEncrypt_ECC(byte[] hSessionHandle, int uiAlgID, byte[] publicKey, byte[] plainTextBuffer)
   *
   */
  @Test
  public void testSDF_ExternalEncrypt_ECC() throws Exception {
      // The same algorithm ID value is used by testSDF_CalculateMAC.
      int algId = 133120;
      // Exports the encryption public key at index 1 and reuses it as the external public key, so
      // no key bytes need to be supplied by hand.
      byte[] inputKey = sdfSecurityEngineDeal.SDF_ExportEncPublicKey_ECC(sessionHandle,1);
      System.out.println("导出加密公钥：");
      PrintUtil.printWithHex(inputKey);
      // The method name repeated five times: 27 ASCII characters × 5 = 135 bytes of plaintext,
      // which is not a multiple of any block size.
      byte[] plainTextBuffer = "testSDF_ExternalEncrypt_ECCtestSDF_ExternalEncrypt_ECCtestSDF_ExternalEncrypt_ECCtestSDF_ExternalEncrypt_ECCtestSDF_ExternalEncrypt_ECC".getBytes();
      // Encrypts under the exported key. The output holds ciphertext, not a public key, despite
      // the variable name.
      byte[] encPublicKey = sdfSecurityEngineDeal.SDF_ExternalEncrypt_ECC(sessionHandle,algId,inputKey,plainTextBuffer);
      System.out.println("外部密钥加密：");
      PrintUtil.printWithHex(encPublicKey);
  }

  /**
   *
   * Method: SDF_ReadFile(byte[] hSessionHandle, byte[] fileName, int offset, int readLength)
   *
   */
  @Test
  public void testSDF_ReadFile() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_WriteFile(byte[] hSessionHandle, byte[] fileName, int offset, byte[] buffer)
   *
   */
  @Test
  public void testSDF_WriteFile() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_CreateFile(byte[] hSessionHandle, byte[] fileName, int fileSize)
   *
   */
  @Test
  public void testSDF_CreateFile() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_DeleteFile(byte[] hSessionHandle, byte[] fileName)
   *
   */
  @Test
  public void testSDF_DeleteFile() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_ExternalPrivateKeyOperation_RSA(byte[] hSessionHandle, byte[] privateKey, byte[] plainTextBuffer)
   *
   */
  @Test
  public void testSDF_ExternalPrivateKeyOperation_RSA() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_ExternalPublicKeyOperation_RSA(byte[] hSessionHandle, byte[] publicKey, byte[] plainTextBuffer)
   *
   */
  @Test
  public void testSDF_ExternalPublicKeyOperation_RSA() throws Exception {
    // The public key exported from index 1 becomes the input key for the external RSA operation,
    // so the device does the math with a key taken from its own store.
    byte[] publicKey = sdfSecurityEngineDeal.SDF_ExportEncPublicKey_RSA(sessionHandle,1);
    System.out.println("导出RSA加密公钥：");
    PrintUtil.printWithHex(publicKey);

    // 128 random bytes from the device serve as the input block. This length equals the modulus
    // size of a 1024-bit RSA key.
    byte[] plainTextBuffer = sdfSecurityEngineDeal.SDF_GenerateRandom(sessionHandle,128);
    System.out.println("ramdomTmp:");
    PrintUtil.printWithHex(plainTextBuffer);
    // Zeroing the leading byte makes the 128-byte block, read as a big-endian number, smaller than
    // any 128-byte modulus whose top byte is nonzero. A raw RSA operation needs that: for example,
    // an input starting 0xFF could exceed a modulus starting 0xC0. The random bytes are printed
    // before this change.
    plainTextBuffer[0] = 0;
    // Raw public-key operation on the prepared block; the output is printed as hex and as Base64.
    byte[] outputBuffer = sdfSecurityEngineDeal.SDF_ExternalPublicKeyOperation_RSA(sessionHandle,publicKey,plainTextBuffer);
    System.out.println("外部公钥RSA运算：");
    PrintUtil.printWithHex(outputBuffer);
    System.out.println(base64Util.BJS_EncodeBase64(outputBuffer));
  }

  /**
   * 
   * Method: SDF_InternalPublicKeyOperation_RSA(byte[] hSessionHandle, int uiKeyIndex, byte[] pucDataInput)
   *
   */
  @Test
  public void testSDF_InternalPublicKeyOperation_RSA() throws Exception {
    // Index 1 matches the key used by the private-key RSA tests, so output from one can be fed to
    // another.
    int uiKeyIndex = 1;
    // Fixed input vector decoded from Base64 and passed as is to the internal public-key
    // operation.
    byte[] pucDataInput = base64Util.BJS_DecodeBase64("ioLA1DfkTjmOC4fsLpEdMSlxAKgw4vveqyEuTakHtD9HQKOCS8Hvp8WZEP4ccVTLmYsuBSQvrVXB81+5NMwbPFjNLlSH6t4nsrlFRv6exvJVhRz6mushXzHbfAo+FP3a3l9CAkoWaoONbcnu1m+bgS5sh19PHFvEa5g5nqz8n2w=");
    // Uses the public key stored at uiKeyIndex inside the device; no access right is requested for
    // a public-key operation.
    byte[] encPublicKey = sdfSecurityEngineDeal.SDF_InternalPublicKeyOperation_RSA(sessionHandle, uiKeyIndex,pucDataInput);
    System.out.println("内部公钥RSA运算：");
    PrintUtil.printWithHex(encPublicKey);
  }

  /**
   * 
   * Method: SDF_InternalPrivateKeyOperation_RSA(byte[] hSessionHandle, int uiKeyIndex, byte[] EncDataInput)
   *
   */
  @Test
  public void testSDF_InternalPrivateKeyOperation_RSA() throws Exception {

    // Random 128-byte block used as input to the private-key operation below.
    byte[] plainTextBuffer = sdfSecurityEngineDeal.SDF_GenerateRandom(sessionHandle,128);
    System.out.println("ramdomTmp:");
    PrintUtil.printWithHex(plainTextBuffer);

    int uiKeyIndex = 1;
    // Access right for index 1 is obtained before the private-key call that follows on the same
    // session.
    byte[] accessRight = sdfSecurityEngineDeal.SDF_GetPrivateKeyAccessRight(sessionHandle,uiKeyIndex,"11111111".getBytes());
    System.out.println("获取私钥访问控制权限：");
    PrintUtil.printWithHex(accessRight);

    // Same leading-zero step as in the external public-key test, keeping the block below the
    // modulus for a raw RSA operation.
    plainTextBuffer[0] = 0;
    // Raw private-key operation with the key at index 1. Hex and Base64 outputs are printed so
    // they can be fed into the public-key test as a vector.
    byte[] outputBuffer = sdfSecurityEngineDeal.SDF_InternalPrivateKeyOperation_RSA(sessionHandle,uiKeyIndex,plainTextBuffer);
    System.out.println("内部私钥RSA运算：");
    PrintUtil.printWithHex(outputBuffer);
    System.out.println(base64Util.BJS_EncodeBase64(outputBuffer));

  }

  /**
   *
   * Method: SDF_InternalPrivateKeyDecrypt_RSA(byte[] hSessionHandle, int uiKeyIndex, byte[] EncDataInput)
   *
   */
  @Test
  public void testSDF_InternalPrivateKeyDecrypt_RSA() throws Exception {

    byte[] plainTextBuffer = sdfSecurityEngineDeal.SDF_GenerateRandom(sessionHandle,128);
    System.out.println("ramdomTmp:");
    PrintUtil.printWithHex(plainTextBuffer);

    int uiKeyIndex = 1;
    // Access right on index 1 must precede the decryption call below on this session.
    byte[] accessRight = sdfSecurityEngineDeal.SDF_GetPrivateKeyAccessRight(sessionHandle,uiKeyIndex,"11111111".getBytes());
    System.out.println("获取私钥访问控制权限：");
    PrintUtil.printWithHex(accessRight);

    // Fixed ciphertext vector decoded from Base64 and decrypted with the private key at index 1.
    byte[] EncDataInput = base64Util.BJS_DecodeBase64("MGJyJ5dhHKoNW+CqJJg0cYIGUjaznwsBnBh1lUh8015mU72lmmGA4HUD21bfl8LkqZUsVL0LUNCCZYZiEsS1/4uSlC4pwZYE6kRpJlsmuBStdwglRdxZx9vaaZXYL+0OyFp6dMNgPgN1K8qp/w6IIlNnF61W7v2oIH64FpYoC8Q=");

    // The decrypted output is printed in hex and in Base64 for comparison.
    byte[] outputBuffer = sdfSecurityEngineDeal.SDF_InternalPrivateKeyDecrypt_RSA(sessionHandle,uiKeyIndex,EncDataInput);
    System.out.println("内部私钥RSA运算：");
    PrintUtil.printWithHex(outputBuffer);
    System.out.println(base64Util.BJS_EncodeBase64(outputBuffer));

  }

  /**
   *
   * Method: SDF_ExternalSign_ECC(byte[] hSessionHandle, int uiAlgID, byte[] privateKey, byte[] pucData)
   *
   */
  @Test
  public void testSDF_ExternalSign_ECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_ExternalVerify_ECC(byte[] hSessionHandle, int uiAlgID, byte[] publicKey, byte[] pucData, byte[] pucSignature)
   *
   */
  @Test
  public void testSDF_ExternalVerify_ECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_InternalSign_ECC(byte[] hSessionHandle, int uiISKIndex, byte[] pucData)
   *
   */
  @Test
  public void testSDF_InternalSign_ECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_InternalVerify_ECC(byte[] hSessionHandle, int uiISKIndex, byte[] pucData, byte[] pucSignature)
   *
   */
  @Test
  public void testSDF_InternalVerify_ECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_InternalDecrypt_ECC()
   *
   */
  @Test
  public void testSDF_InternalDecrypt_ECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_ExternalDecrypt_ECC(byte[] hSessionHandle, int uiAlgID, byte[] privateKey, byte[] cipherText)
   *
   */
  @Test
  public void testSDF_ExternalDecrypt_ECC() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_Encrypt(byte[] hSessionHandle, byte[] hKeyHandle, int uiAlgID, byte[] pucIV, byte[] pucData)
   *
   */
  @Test
  public void testSDF_Encrypt() throws Exception {
      // The key handle is the int 1 converted to bytes by ArrayByteUtil.intToByte. The encrypt,
      // decrypt and MAC tests all build it this way.
      byte[] hKeyHandle = ArrayByteUtil.intToByte(1);
      // Same algorithm ID as testSDF_Decrypt, so ciphertext from one can be checked with the
      // other.
      int uiAlgID = 1026;
      byte[] pucIV = new byte[16];
    // Fills the 16-byte IV with 2 through 17: index 0 gets 2 and index 15 gets 17. The decrypt and
    // MAC tests use the same IV.
    for (int i = 0; i < 16; i++) {
        pucIV[i] = (byte)(2 + i);
    }
      // 24 Base64 characters with two padding marks decode to 16 bytes, one 16-byte block.
      byte[] pucData =  base64Util.BJS_DecodeBase64("RG6lmR3gzgZQX7Z7GceCrA==");
      // Output is printed in hex and in Base64 so it can be pasted into the decrypt test's input.
      byte[] outputBuffer = sdfSecurityEngineDeal.SDF_Encrypt(sessionHandle, hKeyHandle, uiAlgID, pucIV, pucData);
      System.out.println("对称加密CBC：");
      PrintUtil.printWithHex(outputBuffer);
      System.out.println(base64Util.BJS_EncodeBase64(outputBuffer));
  }

  /**
   * 
   * Method: SDF_Decrypt(byte[] hSessionHandle, byte[] hKeyHandle, int uiAlgID, byte[] pucIV, byte[] pucEncData)
   *
   */
  @Test
  public void testSDF_Decrypt() throws Exception {
      // Same key handle, algorithm ID and IV as the encrypt test, so decrypting its Base64 output
      // should reproduce that test's input.
      byte[] hKeyHandle = ArrayByteUtil.intToByte(1);
      int uiAlgID = 1026;
      byte[] pucIV = new byte[16];
      for (int i = 0; i < 16; i++) {
          pucIV[i] = (byte)(2 + i);
      }
      // Also 24 Base64 characters with two padding marks, so one 16-byte ciphertext block.
      byte[] pucEncData =  base64Util.BJS_DecodeBase64("8StV8ow4JhkJ2sb5enzp3g==");
      // Decrypts with the key handle and IV built above; the output is printed in hex and Base64.
      byte[] outputBuffer = sdfSecurityEngineDeal.SDF_Decrypt(sessionHandle, hKeyHandle, uiAlgID, pucIV, pucEncData);
      System.out.println("对称解密CBC：");
      PrintUtil.printWithHex(outputBuffer);
      System.out.println(base64Util.BJS_EncodeBase64(outputBuffer));
  }

  /**
   * 
   * Method: SDF_CalculateMAC(byte[] hSessionHandle, byte[] hKeyHandle, int uiAlgID, byte[] pucIV, byte[] pucData)
   *
   */
  @Test
  public void testSDF_CalculateMAC() throws Exception {
      // Same key handle and IV construction as the encrypt and decrypt tests.
      byte[] hKeyHandle = ArrayByteUtil.intToByte(1);
      // The algorithm ID here differs from the one used for encrypt and decrypt. It is the same
      // value as in the external ECC encrypt test.
      int uiAlgID = 133120;
      byte [] pucIV = new byte[16];
    for (int i = 0; i < 16; i++) {
        pucIV[i] = (byte)(2 + i);
    }
      // Three ASCII bytes, shorter than one 16-byte block; any padding is left to the engine.
      byte[] pucData = "abc".getBytes();
      // The MAC is only printed; there is no expected value to compare against.
      byte[] outputBuffer = sdfSecurityEngineDeal.SDF_CalculateMAC(sessionHandle, hKeyHandle, uiAlgID, pucIV, pucData);
      System.out.println("计算MAC：");
      PrintUtil.printWithHex(outputBuffer);
  }

  /**
   * 
   * Method: SDF_HashInit(byte[] hSessionHandle, int uiAlgID, byte[] publicKey, byte[] sId)
   *
   */
  @Test
  public void testSDF_HashInit() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_HashUpdate(byte[] hSessionHandle, byte[] pucData)
   *
   */
  @Test
  public void testSDF_HashUpdate() throws Exception {
    //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_HashFinal(byte[] hSessionHandle)
   *
   */
  @Test
  public void testSDF_HashFinal() throws Exception {
      // 16-byte identifier passed to SDF_HashInit as sId along with the algorithm ID 4.
      byte[] sId = "1234567812345678".getBytes();
      // Init must come first: the update and final calls below rely on the hash state the engine
      // keeps under this session handle.
      byte[] outputBuffer = sdfSecurityEngineDeal.SDF_HashInit(sessionHandle, 4,"".getBytes(), sId);
      System.out.println("Hash初始化：");
      PrintUtil.printWithHex(outputBuffer);
      byte[] pucData = "abc".getBytes();
      // Feeds the three bytes of "abc". More update calls could be chained before the final call.
      byte[] outputBuffer1 = sdfSecurityEngineDeal.SDF_HashUpdate(sessionHandle, pucData);
      System.out.println("多包Hash：");
      PrintUtil.printWithHex(outputBuffer1);

      // Final call that returns the digest of everything passed to update since init.
      byte[] outputBuffer2 = sdfSecurityEngineDeal.SDF_HashFinal(sessionHandle);
      System.out.println("Hash结果：");
      PrintUtil.printWithHex(outputBuffer2);
  }

  /**
   * 
   * Method: SDF_ImportKey(byte[] hSessionHandle, byte[] pucKey)
   *
   */
  @Test
  public void testSDF_ImportKey() throws Exception {
      //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_DestroyKey(byte[] hSessionHandle, byte[] hKeyHandle)
   *
   */
  @Test
  public void testSDF_DestroyKey() throws Exception {
      //TODO: Test goes here...
  }

  /**
   * 
   * Method: findUserByName(String userName)
   *
   */
  @Test
  public void testFindUserByName() throws Exception {
      //TODO: Test goes here...
  }

  /**
   * 
   * Method: saveUser(String userName, String idCard, String mobile, int userType)
   *
   */
  @Test
  public void testSaveUser() throws Exception {
      //TODO: Test goes here...
  }

  /**
   * 
   * Method: importEncryptKeyPair(int userId, byte[] keyIsigature, byte[] encryptPrivateKey, byte[] encryptPublickKey)
   *
   */
  @Test
  public void testImportEncryptKeyPair() throws Exception {
      //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_BackupKeyPair_ECC(byte[] hSessionHandle, byte[] baId, byte[] baPlainTextBuffer, int unKeyUsage, int uiKeyBits, int uiKeyAttribute); 
   *
   */
  @Test
  public void testSDF_BackupKeyPair_ECC() throws Exception {
      //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_GenerateKeyWithKEK(byte[] hSessionHandle, byte[] baId, int uiKEKIndex, int keyUsage);
   *
   */
  @Test
  public void testSDF_GenerateKeyWithKEK() throws Exception {
      //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_ImportKeyWithKEK(byte[] hSessionHandle, byte[] baId, int uiKEKIndex, byte[] baKeyPlainText);
   *
   */
  @Test
  public void testSDF_ImportKeyWithKEK() throws Exception {
      //TODO: Test goes here...
  }

  /**
   * 
   * Method: SDF_ExchangeDigitEnvelopeBaseOnRSA(byte[] hSessionHandle, int keyIndex, byte[] baPublicKey, byte[] baDEInput);
   *
   */
  @Test
  public void testSDF_ExchangeDigitEnvelopeBaseOnRSA() throws Exception {
      // Public key of index 2, the target of the envelope exchange at the end of this test.
      byte[] encPublicKey = sdfSecurityEngineDeal.SDF_ExportEncPublicKey_RSA(sessionHandle,2);
      System.out.println("导出RSA加密公钥：");
      PrintUtil.printWithHex(encPublicKey);

      int keyIndex = 1;
      // Exports index 1 again; the return value is not kept.
      sdfSecurityEngineDeal.SDF_ExportEncPublicKey_RSA(sessionHandle,keyIndex);

      // Access right on private key 1 is obtained before the envelope exchange, which uses that
      // index.
      byte[] accessRight = sdfSecurityEngineDeal.SDF_GetPrivateKeyAccessRight(sessionHandle,1,"11111111".getBytes());
      System.out.println("获取私钥访问控制权限：");
      PrintUtil.printWithHex(accessRight);

      // The same bit length is used in testSDF_GenerateKeyWithIPK_RSA and is passed through
      // unchanged.
      int uiKeyBits = 935;
      // Generates a session key wrapped under internal public key 1. The result is the envelope,
      // despite the variable name.
      byte[] RSAPublicKey = sdfSecurityEngineDeal.SDF_GenerateKeyWithIPK_RSA(sessionHandle,1,uiKeyBits);
      System.out.println("生成会话密钥并用内部RSA公钥加密：");
      PrintUtil.printWithHex(RSAPublicKey);

      // drop the trailing 8 bytes of the generated envelope
      int RSAPublicKeyLength = RSAPublicKey.length - 8;
      // Copies the first length − 8 bytes: a 136-byte result becomes 128 bytes. A result shorter
      // than 8 bytes would make the array size negative and throw NegativeArraySizeException.
      byte[] RSAPublicKey1 = new byte[RSAPublicKeyLength];
      System.arraycopy(RSAPublicKey,0,RSAPublicKey1,0,RSAPublicKeyLength);

      // Re-wraps the trimmed envelope from key 1 to the exported public key of index 2. The result
      // is printed.
      byte[] outputBuffer = sdfSecurityEngineDeal.SDF_ExchangeDigitEnvelopeBaseOnRSA(sessionHandle,1,encPublicKey,RSAPublicKey1);
      System.out.println("RSA转公钥加密：");
      PrintUtil.printWithHex(outputBuffer);
  }

  /**
   * 
   * Method: SDF_GenerateKeyWithEPK_RSA(byte[] hSessionHandle, int uiKeyBits, byte[] baID, int keyIndex);
   *
   */
  @Test
  public void testSDF_GenerateKeyWithEPK_RSA() throws Exception {
    //TODO: Test goes here...
  }

  /**
   *
   * Method: SDF_GenerateKeyWithIPK_RSA(byte[] hSessionHandle, int uiIPKIndex, int uiKeyBits)
   *
   */
  @Test
  public void testSDF_GenerateKeyWithIPK_RSA() throws Exception {
    // Same index and bit length as the first steps of the envelope-exchange test, so the output
    // has the form that test trims.
    int uiIPKIndex = 1;
    int uiKeyBits = 935;
    // The whole returned envelope is printed, including the trailing 8 bytes that the exchange
    // test removes.
    byte[] RSAPublicKey = sdfSecurityEngineDeal.SDF_GenerateKeyWithIPK_RSA(sessionHandle,uiIPKIndex,uiKeyBits);
    System.out.println("生成会话密钥并用内部RSA公钥加密：");
    PrintUtil.printWithHex(RSAPublicKey);
  }

  /**
   * 
   * Method: SDF_ImportKeyWithISK_RSA(byte[] hSessionHandle, int uiISKIndex, byte[] baID, byte[] pucKey); 
   *
   */
  @Test
  public void testSDF_ImportKeyWithISK_RSA() throws Exception {
    //TODO: Test goes here...
  }


  /**
   * genKeyPair: 生成密钥对
   */
  @Test
  public void testGenKeyPair() throws Exception{
      // Generates one key pair per index from 137000 to 200000 inclusive, which is 63,001 calls.
      // Each call passes the same algorithm ID, 256 bits and 2 as the last argument. Expect a long
      // run that fills that whole index range on the device.
      for (int i=137000; i <= 200000; i++){
          boolean saveRes = sdfSecurityEngineDeal.genKeyPair(i,131328,256,2);
          // Only failures are printed, so a silent run means every index returned true.
          if(!saveRes){
              System.out.println("index="+i+",saveRes="+saveRes);
          }
      }
  }

  /**
   * Stores a symmetric key at index 99 with algorithm ID 128 and prints the boolean result.
   */
  @Test
  public void testGenSymmKey() throws Exception{
    int index = 99;
    int algId = 128;
    boolean saveRes = sdfSecurityEngineDeal.genSymmKey(index,algId);
    System.out.println("保存结果："+saveRes);
  }

  /**
   * Deletes the key pair at index 6 using keyType 65536 and algId 1. The printed label describes
   * the key type, but the code only passes these numbers through.
   */
  @Test
  public void testDelKeyPair() throws Exception{
    int index =6;
    int keyType = 65536;
    int algId = 1;
    // Returns a boolean, which is printed with no assertion, so a false result does not fail the
    // test.
    boolean saveRes = sdfSecurityEngineDeal.delKeyPair(index,keyType,algId);
    System.out.println("删除SM2签名密钥对结果："+saveRes);
  }

  /**
   * Lists key pairs for one algorithm ID over indices 1 to 100. The value 65536 is the same number
   * used as keyType in testDelKeyPair.
   */
  @Test
  public void testGetAllKeyPair() throws Exception{
    int algId = 65536;
    int beginIndex= 1;
    int endIndex = 100;
    // The listing comes back as a single String and is printed unparsed.
    String allKeyPair = sdfSecurityEngineDeal.getAllKeyPair(algId,beginIndex,endIndex);
    System.out.println("所有RSA密钥对："+allKeyPair);
  }

  /**
   * Counts stored key pairs for the same algorithm ID used by testGenKeyPair, so its result should
   * reflect that loop's inserts.
   */
  @Test
  public void testGetAllKeyPairSize() throws Exception{
    int algId = 131328;
    // The count is returned as a long.
    long allKeyPair = sdfSecurityEngineDeal.getAllKeyPairSize(algId);
    System.out.println("所有国密密钥对："+allKeyPair);
  }

  @Test
  public void testGetAllSymmKeySize() throws Exception{
    // Count of stored symmetric keys, printed without any expected value.
    long allKeyPair = sdfSecurityEngineDeal.getAllSymmKeySize();
    System.out.println("对称密钥个数："+allKeyPair);
  }
  /**
   * Lists symmetric keys over indices 1 to 30, returned as one String.
   */
  @Test
  public void testGetAllSymmKey() throws Exception{
    int beginIndex = 1;
    int endIndex = 30;
    String allKeyPair = sdfSecurityEngineDeal.getAllSymmKey(beginIndex,endIndex);
    System.out.println("所有对称密钥："+allKeyPair);
  }
  //根据索引值对称密钥是否存在
  @Test
  public void testIsSymmKeyExist() throws Exception{
    // The result is null when the index has no symmetric key; the else branch relies on that to
    // print the "not found" message.
    int index =1000;
    byte[] index_1 = sdfSecurityEngineDeal.isSymmKeyExist(index);
    if(index_1!=null){
      // Builds a String from the raw key bytes using the platform default charset. Non-text bytes
      // may print as replacement characters, so the hex dump below is the reliable view.
      String reString =new String(index_1);
      System.out.println("返回的对称密钥为："+reString);
      PrintUtil.printWithHex(index_1);
    }else {
      System.out.println(index + " 号索引不存在对称密钥");
    }
  }

  /**
   * 删除对称密钥
   * Method: delSymmKey(int index)
   */
  @Test
  public void testDelSymmKey() throws Exception{
    //TODO: Test goes here
  }
  /**
   * 修改密钥对PIN
   * Method: changeKeyPairPin(int index, int keyType,String oldPin, String newPin)
   *
   */
  @Test
  public void testChangeKeyPairPin() throws Exception{
    //TODO: Test goes here
  }

}
