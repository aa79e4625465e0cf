/*
 * Abstract security engine with a static factory that hands out one engine per application code,
 * cached in a shared table. The first request while the table is empty runs setup: log path,
 * configuration load if no properties were given, debug flag, then the connection pool. Later
 * requests return the cached engine or create a new SDFDefaultSecurityEngine for an unseen code.
 * SDF_setProfilePath and SDF_setProperties must run before that first request for setup to see
 * their values, and the IP-and-port factories overwrite the shared address list and properties
 * before delegating. The abstract methods are the operations each engine implements.
 */
package cn.org.bjca.client.sdf.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_AppNotFoundException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ExceptionCode;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_InitException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_SVSConnectException;
import cn.org.bjca.client.framework.SVSAddress;
import cn.org.bjca.client.framework.transport.Transport;
import cn.org.bjca.client.utils.GetPathUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public abstract class SDFSecurityEngineDeal {

   /**
    * Maps application code to its engine; an empty table means setup has not yet succeeded, so a
    * failed init leaves it empty and the next request retries setup.
    */
   private static Hashtable listApp = new Hashtable();
   private static final String version = "BJCA Client Version:SDF0018build20190828";

   static {
      // Runs at class load, so these log file names are in place before any setup or log call made
      // through this class.
      LoggerUtil.setDebugName("SVSClient_debug.log");
      LoggerUtil.setSystemName("SVSClient_system.log");
      LoggerUtil.setErrorName("SVSClient_error.log");
   }

   /**
    * Returns false and changes nothing when the set is empty; otherwise installs the properties
    * and loads the configuration at once. A null argument throws NullPointerException from size().
    */
   public static synchronized boolean SDF_setProperties(Properties props) {
      if (props.size() == 0) return false;
      PropertiesConfig.setProperties(props);
      PropertiesConfig.loadConfig();
      return true;
   }

   /**
    * Sets the profile directory and the log folder beneath it; call this before the first engine
    * request, since init builds the log path from the profile directory.
    */
   public static synchronized void SDF_setProfilePath(String profilePath) {
      GetPathUtil.setProfileDir(profilePath);
      LoggerUtil.setLogPath(profilePath + "/logs/",false);
   }

   /**
    * Called only while no engine is cached. loadConfig runs here only when the property set is
    * still empty, so after SDF_setProperties or the IP-and-port factories fill it this step is
    * skipped. Returns false if loading or connection pool setup fails, leaving the caller to raise
    * the error.
    */
   private static boolean init() {
      LoggerUtil.setLogPath(GetPathUtil.getProfileDir() + "/logs/");
      if (PropertiesConfig.getProperties().size() == 0) {
         boolean isInitOK = PropertiesConfig.loadConfig();
         if (!isInitOK) return false;
      }
      // The flag comes from PropertiesConfig, so it is read only after configuration is in place.
      LoggerUtil.setDebug(PropertiesConfig.isDebug());
      // A failed pool start ends setup before the version banner is printed or logged.
      if (!Transport.initConnectionPool()) return false;
      System.out.println("BJCA Client Version:" + "SDF0018build20190828");
      LoggerUtil.systemlog("BJCA Client Version:" + "SDF0018build20190828");
      return true;
   }

   /**
    * Points the client at a single server: the address list is cleared and refilled with just this
    * IP and port, then a fixed property set replaces the current properties. If appCode is already
    * cached, that engine is returned unchanged; and because init runs only while the cache is
    * empty, these settings take part in setup only when no engine exists yet.
    */
   public static SDFSecurityEngineDeal SDF_getInstance(String appCode, String ip, int port) throws SOR_SVSConnectException, SOR_AppNotFoundException, SOR_InitException {
      SVSAddress svsAddress = new SVSAddress();
      svsAddress.setIp(ip);
      svsAddress.setPort(port);
      ArrayList listAddress = PropertiesConfigForSVS.getAddressList();
      listAddress.clear();
      listAddress.add(svsAddress);
      PropertiesConfigForSVS.setAddressList(listAddress);
      Properties props = new Properties();
      props.setProperty("serverNum", "1");
      props.setProperty("address1", "20");
      props.setProperty("minConnNum", "20");
      props.setProperty("minConnNum", "20");
      props.setProperty("maxConnNum", "50");
      props.setProperty("timeout", "20000");
      props.setProperty("isDebug", "false");
      props.setProperty("encoding", "GBK");
      props.setProperty("connectionMode", "0");
      PropertiesConfig.setProperties(props);
      return listApp.containsKey(appCode) ? (SDFSecurityEngineDeal)listApp.get(appCode) : SDF_getInstance(appCode);
   }

   /**
    * Same single-address setup as the three-argument SDF_getInstance but for the fixed code
    * BJCADevice, with a different timeout value and without the serverNum and address entries.
    */
   public static SDFSecurityEngineDeal SDF_OpenDeviceEx(String ip, int port) throws SOR_SVSConnectException, SOR_AppNotFoundException, SOR_InitException {
      SVSAddress svsAddress = new SVSAddress();
      svsAddress.setIp(ip);
      svsAddress.setPort(port);
      ArrayList listAddress = PropertiesConfigForSVS.getAddressList();
      listAddress.clear();
      listAddress.add(svsAddress);
      PropertiesConfigForSVS.setAddressList(listAddress);
      Properties props = new Properties();
      props.setProperty("minConnNum", "20");
      props.setProperty("maxConnNum", "50");
      props.setProperty("timeout", "2000000");
      props.setProperty("isDebug", "false");
      props.setProperty("encoding", "GBK");
      props.setProperty("connectionMode", "0");
      PropertiesConfig.setProperties(props);
      return listApp.containsKey("BJCADevice") ? (SDFSecurityEngineDeal)listApp.get("BJCADevice") : SDF_getInstance("BJCADevice");
   }

   /**
    * Shorthand for the default code BJCADevice; SDF_OpenDevice below does exactly the same.
    */
   public static SDFSecurityEngineDeal SDF_getInstance() throws SOR_SVSConnectException, SOR_InitException, SOR_AppNotFoundException {
      return SDF_getInstance("BJCADevice");
   }

   public static SDFSecurityEngineDeal SDF_OpenDevice() throws SOR_SVSConnectException, SOR_InitException, SOR_AppNotFoundException {
      return SDF_getInstance("BJCADevice");
   }

   /**
    * Returns the cached engine for appCode or creates one; when setup is needed and fails, it
    * logs, sets SOR_ExceptionCode.lastErrorCode and throws SOR_InitException.
    */
   public static SDFSecurityEngineDeal SDF_getInstance(String appCode) throws SOR_SVSConnectException, SOR_AppNotFoundException, SOR_InitException {
      // init runs only until the first engine is cached; after that, requests for new codes skip
      // it.
      if (listApp.size() == 0 && !init()) {
         LoggerUtil.errorlog("连接服务端错误!检查网络连接!");
         SOR_ExceptionCode.lastErrorCode = 184550404;
         throw new SOR_InitException("SDFSecurityEngineDeal initialization error! Please check connection configure!");
      }
      // Fast path without taking the class lock; each Hashtable call is synchronized on its own.
      if (listApp.containsKey(appCode)) {
         return (SDFSecurityEngineDeal)listApp.get(appCode);
      }
      SDFDefaultSecurityEngine engine = null;
      // Checks again under the class lock so two threads asking for the same new code at once end
      // up with one engine: the later thread returns the engine the first one stored.
      synchronized(SDFSecurityEngineDeal.class) {
         SDFSecurityEngineDeal tmpSDFDefaultSecurityEngine;
         if (listApp.containsKey(appCode)) {
        	tmpSDFDefaultSecurityEngine = (SDFSecurityEngineDeal)listApp.get(appCode);
            return tmpSDFDefaultSecurityEngine;
         }
         // Creating and storing inside the lock means no thread ever sees this code mapped to a
         // different instance.
         engine = new SDFDefaultSecurityEngine(appCode);
         listApp.put(appCode, engine);
      }
      return engine;
    }

   /**
    * The only abstract call here besides the key-management ones that reports a boolean rather
    * than bytes.
    */
   public abstract boolean SDF_finalizeEngine();

   /**
    * From here through SDF_GetDeviceInfo, every operation except SDF_CloseDevice and
    * SDF_OpenSession takes a sessionHandle byte array first, returns a raw byte array, and may
    * throw SOR_CommonClientException or UnsupportedEncodingException.
    */
   public abstract byte[] SDF_CloseDevice() throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_OpenSession() throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_CloseSession(byte[] sessionHandle) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GetPrivateKeyAccessRight(byte[] sessionHandle, int keyIndex, byte[] password) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ReleasePrivateKeyAccessRight(byte[] sessionHandle, int keyIndex) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExportSignPublicKey_ECC(byte[] sessionHandle, int keyIndex) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExportEncPublicKey_ECC(byte[] sessionHandle, int keyIndex) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExportSignPublicKey_RSA(byte[] sessionHandle, int keyIndex) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExportEncPublicKey_RSA(byte[] sessionHandle, int keyIndex) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateKeyPair_ECC(byte[] sessionHandle, int algId, int keyBits) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateKeyWithIPK_ECC(byte[] sessionHandle, int keyIndex, int keyBits) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateKeyWithEPK_ECC(byte[] sessionHandle, int keyBits, int algId, byte[] publicKey) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ImportKeyWithISK_ECC(byte[] sessionHandle, int keyIndex, byte[] cipherKey) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateAgreementDataWithECC(byte[] sessionHandle, int keyIndex, int keyBits, byte[] sponsorId) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateKeyWithECC(byte[] sessionHandle, byte[] responseId, byte[] responsePublicKey, byte[] responseTmpPublicKey, byte[] agreementHandle) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateAgreementDataAndKeyWithECC(byte[] sessionHandle, int keyIndex, int keyBits, byte[] responseId, byte[] sponsorId, byte[] sponsorPublicKey, byte[] sponsorTmpPublicKey) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExternalVerify_ECC(byte[] sessionHandle, int algId, byte[] publicKey, byte[] data, byte[] signature) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExternalSign_ECC(byte[] sessionHandle, int algId, byte[] privateKey, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_InternalSign_ECC(byte[] sessionHandle, int keyIndex, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_InternalVerify_ECC(byte[] sessionHandle, int keyIndex, byte[] data, byte[] signature) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExternalEncrypt_ECC(byte[] sessionHandle, int algId, byte[] publicKey, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExternalDecrypt_ECC(byte[] sessionHandle, int algId, byte[] privateKey, byte[] cipherData) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_InternalDecrypt_ECC(byte[] sessionHandle, int keyIndex, int keyUsage, byte[] cipherData) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateKeyPair_RSA(byte[] sessionHandle, int keyBits) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateKeyWithIPK_RSA(byte[] sessionHandle, int keyIndex, int keyBits) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateKeyWithEPK_RSA(byte[] sessionHandle, int keyBits, byte[] publicKey) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ImportKeyWithISK_RSA(byte[] sessionHandle, int keyIndex, byte[] cipherKey) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExchangeDigitEnvelopeBaseOnRSA(byte[] sessionHandle, int keyIndex, byte[] publicKey, byte[] cipherKey) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExternalPublicKeyOperation_RSA(byte[] sessionHandle, byte[] publicKey, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   /**
    * The only RSA operation here that takes an explicit dataLength next to the data array; how it
    * relates to data.length is up to the implementation.
    */
   public abstract byte[] SDF_ExternalPrivateKeyOperation_RSA(byte[] sessionHandle, byte[] privateKey, byte[] data, int dataLength) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_InternalPublicKeyOperation_RSA(byte[] sessionHandle, int keyIndex, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_InternalPrivateKeyDecrypt_RSA(byte[] sessionHandle, int keyIndex, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_InternalPrivateKeyOperation_RSA(byte[] sessionHandle, int keyIndex, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateRandom(byte[] sessionHandle, int length) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateKeyWithKEK(byte[] sessionHandle, int keyBits, int algId, int kekIndex) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_Encrypt(byte[] sessionHandle, byte[] keyHandle, int algId, byte[] iv, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_Decrypt(byte[] sessionHandle, byte[] keyHandle, int algId, byte[] iv, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_CalculateMAC(byte[] sessionHandle, byte[] keyHandle, int algId, byte[] iv, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ImportKeyWithKEK(byte[] sessionHandle, int algId, int kekIndex, byte[] cipherKey) throws SOR_CommonClientException, UnsupportedEncodingException;

   /**
    * The file operations name files by a String, and read and write take an int offset;
    * SDF_ReadFile also takes a length, and SDF_CreateFile a size.
    */
   public abstract byte[] SDF_CreateFile(byte[] sessionHandle, String fileName, int fileSize) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ReadFile(byte[] sessionHandle, String fileName, int offset, int length) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_WriteFile(byte[] sessionHandle, String fileName, int offset, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_DeleteFile(byte[] sessionHandle, String fileName) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GenerateKeyPairEx_ECC(byte[] sessionHandle, int keyIndex, int keyUsage, int algId, int keyBits) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ImportKeyPair_ECC(byte[] sessionHandle, int keyIndex, int keyUsage, int algId, byte[] keyPair) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ExchangeDigitEnvelopeBaseOnECC(byte[] sessionHandle, int keyIndex, int algId, byte[] publicKey, byte[] cipherData) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_BackupKeyPair_ECC(byte[] sessionHandle, int keyIndex, int keyUsage, int algId, byte[] publicKey) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ImportEncKeyPair_ECC(byte[] sessionHandle, int keyIndex, byte[] envelopedKey) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_ImportKey(byte[] sessionHandle, byte[] key) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_DestroyKey(byte[] sessionHandle, byte[] keyHandle) throws SOR_CommonClientException, UnsupportedEncodingException;

   /**
    * Only SDF_HashInit receives algId, publicKey and id; SDF_HashUpdate and SDF_HashFinal take
    * just the session handle and data, so they carry no algorithm of their own.
    */
   public abstract byte[] SDF_HashInit(byte[] sessionHandle, int algId, byte[] publicKey, byte[] id) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_HashUpdate(byte[] sessionHandle, byte[] data) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_HashFinal(byte[] sessionHandle) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] SDF_GetDeviceInfo(byte[] sessionHandle) throws SOR_CommonClientException, UnsupportedEncodingException;

   /**
    * Key-management calls from here on take no session handle and report success as a boolean or
    * return data; from isSymmKeyExist onward they declare plain Exception.
    */
   public abstract boolean genKeyPair(int keyIndex, int keyUsage, int algId, int keyBits) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract boolean genSymmKey(int keyIndex, int keyBits) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract boolean delKeyPair(int keyIndex, int keyUsage, int algId) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract boolean delSymmKey(int keyIndex) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract boolean changeKeyPairPin(int keyIndex, int keyUsage, byte[] oldPin, byte[] newPin) throws SOR_CommonClientException, UnsupportedEncodingException;

   public abstract byte[] isSymmKeyExist(int keyIndex) throws Exception;

   /**
    * Returns a String for algId with start and count arguments; getAllKeyPairSize takes the same
    * algId and returns a long.
    */
   public abstract String getAllKeyPair(int algId, int start, int count) throws Exception;

   public abstract long getAllKeyPairSize(int algId) throws Exception;

   public abstract String getAllSymmKey(int start, int count) throws Exception;

   public abstract long getAllSymmKeySize() throws Exception;

   public abstract boolean importEncryptKeyPair(int keyIndex, int keyUsage, int algId, byte[] keyPair) throws Exception;

   /**
    * saveUser and findUserByName share the userName key; the lookup returns bytes rather than the
    * String that was saved.
    */
   public abstract boolean saveUser(String userName, String userInfo) throws Exception;

   public abstract byte[] findUserByName(String userName) throws Exception;
}
