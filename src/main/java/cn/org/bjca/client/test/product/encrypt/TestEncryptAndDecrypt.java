/*
 * Round-trip encryption tests run against the two engine instances and the test bytes inherited
 * from BaseDSVSTest, one RSA1024 and one SM2. Each test fetches the server certificate, encrypts
 * the input against it, decrypts the result and asserts that it matches the original byte for
 * byte. Two paths are covered: the digital envelope (encodeEnvelopedData/decodeEnvelopedData) and
 * direct public-key encryption with private-key decryption. Every step consumes the previous
 * step's output, so the order certificate, encrypt, decrypt, compare cannot be changed. A separate
 * main method signs a UTF-8 string and verifies the returned all-info result outside JUnit.
 */
package cn.org.bjca.client.test.product.encrypt;

import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.test.product.BaseDSVSTest;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class TestEncryptAndDecrypt extends BaseDSVSTest {
	/*数字信封测试 - RSA1024*/
	@Test
	public void testEnvelopeDataRSA1024() throws Exception {
		String serverCertificate = sedRSA1024.getServerCertificate();
		/*非空校验*/
		Assert.assertNotNull(serverCertificate);
		System.out.println("数字信封加密测试(RSA1024)：获取服务器证书成功");
		// The certificate string is passed unchanged as the recipient, and the envelope bytes
		// returned here are exactly what decodeEnvelopedData takes back below.
		byte[] encodeEnevEnvelopeData = sedRSA1024.encodeEnvelopedData(serverCertificate, inDataBytes);
		/*非空校验*/
		Assert.assertNotNull(encodeEnevEnvelopeData);
		System.out.println("数字信封加密测试(RSA1024)：数字信封加密成功");
		byte[] decodeEnevEnvelopeData = sedRSA1024.decodeEnvelopedData(encodeEnevEnvelopeData);
		Assert.assertNotNull(decodeEnevEnvelopeData);
		System.out.println("数字信封解密测试(RSA1024)：数字信封解密成功");
		/*原文与解密数据一致*/
		Assert.assertTrue(Arrays.equals(decodeEnevEnvelopeData, inDataBytes));
		System.out.println("数字信封解密测试(RSA1024)：数字信封解密成功,解密结果和原文一致");
	}
	
	/* 数字信封测试 - SM2*/
	@Test
	public void testEnvelopeDataSM2() throws Exception {
		String serverCertificate = sedSM2.getServerCertificate();
		/*非空校验*/
		Assert.assertNotNull(serverCertificate);
		System.out.println("数字信封加密测试(SM2)：获取服务器证书成功");
		byte[] encodeEnevEnvelopeData = sedSM2.encodeEnvelopedData(serverCertificate, inDataBytes);
		/*非空校验*/
		Assert.assertNotNull(encodeEnevEnvelopeData);
		System.out.println("数字信封加密测试(SM2)：数字信封加密成功");
		byte[] decodeEnevEnvelopeData = sedSM2.decodeEnvelopedData(encodeEnevEnvelopeData);
		Assert.assertNotNull(decodeEnevEnvelopeData);
		System.out.println("数字信封解密测试(SM2)：数字信封解密成功");
		/*原文与解密数据一致*/
		Assert.assertTrue(Arrays.equals(decodeEnevEnvelopeData, inDataBytes));
		System.out.println("数字信封解密测试(SM2)：数字信封解密成功,解密结果和原文一致");
	}
	
	/*公钥加密私钥解密测试 - RSA1024*/
	@Test
	public void testPubkeyAndPriKeyEncodeRSA1024() throws Exception {
		String serverCertificate = sedRSA1024.getServerCertificate();
		/*非空校验*/
		Assert.assertNotNull(serverCertificate);
		System.out.println("公钥加密测试(RSA1024)：获取服务器证书成功");
		byte[] pubKeyEncrypt = sedRSA1024.pubKeyEncrypt(serverCertificate, inDataBytes);
		/*非空校验*/
		Assert.assertNotNull(pubKeyEncrypt);
		System.out.println("公钥加密测试(RSA1024)：公钥加密数据成功");
		// Unlike the envelope tests, there is no null check here, but a null result still fails
		// the comparison below because Arrays.equals returns false against the non-null original.
		byte[] priKeyDecrypt = sedRSA1024.priKeyDecrypt(pubKeyEncrypt);
		System.out.println("私钥解密测试(RSA1024)：私钥解密成功");
		/*原文与解密数据一致*/
		Assert.assertTrue(Arrays.equals(priKeyDecrypt, inDataBytes));
		System.out.println("私钥解密测试(RSA1024)：私钥解密成功,解密结果和原文一致");
	}
	
	/* 公钥加密私钥解密测试 - SM2*/
	@Test
	public void testPubkeyAndPriKeyEncodeSM2() throws Exception {
		String serverCertificate = sedSM2.getServerCertificate();
		/*非空校验*/
		Assert.assertNotNull(serverCertificate);
		System.out.println("公钥加密测试(SM2)：获取服务器证书成功");
		byte[] pubKeyEncrypt = sedSM2.pubKeyEncrypt(serverCertificate, inDataBytes);
		/*非空校验*/
		Assert.assertNotNull(pubKeyEncrypt);
		System.out.println("公钥加密测试(SM2)：公钥加密数据成功");
		// Same flow as the RSA1024 case, with the SM2 engine decrypting what its own pubKeyEncrypt
		// produced from the SM2 server certificate.
		byte[] priKeyDecrypt = sedSM2.priKeyDecrypt(pubKeyEncrypt);
		System.out.println("私钥解密测试(SM2)：私钥解密成功");
		/*原文与解密数据一致*/
		Assert.assertTrue(Arrays.equals(priKeyDecrypt, inDataBytes));
		System.out.println("私钥解密测试(SM2)：私钥解密成功,解密结果和原文一致");
	}
	public static void main(String[] args) throws Exception {

		// 这里的参数为C:/BJCAROOT文件夹所在路径
		SecurityEngineDeal.setProfilePath("C:/BJCAROOT");
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("rsa1024");
		
			// The text is encoded explicitly as UTF-8 so that the signed bytes do not depend on
			// the platform default charset. The returned string is passed unchanged to
			// verifySignedDataByAllInfo.
			String signDataReAllInfo = sed.signDataReAllInfo("123abcABC测试>~!@#$%^&*()__+\u65fb\u73fa\u73a5\u5f22 \u749f\u7424".getBytes("UTF-8"));
			System.out.println(signDataReAllInfo);
			System.out.println(sed.verifySignedDataByAllInfo(signDataReAllInfo));
	}

}
