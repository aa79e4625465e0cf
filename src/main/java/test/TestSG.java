/*
 * JUnit tests that exercise SecurityEngineDeal's SM2 key generation, SM2 encryption and
 * decryption, SM3 digest, and SM4 ECB encryption and decryption. Every test uses the engine built
 * in init, which sets the profile path before asking for the SVSDefault instance, and that order
 * must hold. The round-trip tests generate fresh keys or a random key on each run and compare the
 * decrypted bytes with the original text.
 */
package test;

import cn.org.bjca.client.security.SecurityEngineDeal;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestSG {

	private SecurityEngineDeal sed = null;

	@Before
	public void init() throws Exception {
		SecurityEngineDeal.setProfilePath("C:/BJCAROOT");

		sed = SecurityEngineDeal.getInstance("SVSDefault");
	}

	/**
	 * 测试生成 SM2 非对称密钥对
	 */
	@Test
	public void SG_generateKeyPairTest() throws Exception {
		byte[] keyRecord = sed.SG_generateKeyPair();

		Assert.assertNotNull(keyRecord);

		byte[] priKey = new byte[32];
		byte[] pubKey = new byte[65];

		// The key record is split by offset: bytes 0 to 31 become the private key and bytes 32 to
		// 96 the public key, so the record must be at least 97 bytes long or arraycopy throws.
		System.arraycopy(keyRecord, 0, priKey, 0, 32);
		System.arraycopy(keyRecord, 32, pubKey, 0, 65);

		System.out.println("私钥：" + Arrays.toString(priKey));
		System.out.println("公钥：" + Arrays.toString(pubKey));
	}

	/** 测试 公钥加密 */
	@Test
	public void SG_SM2EncDataTest() throws Exception {

		byte[] keyRecord = sed.SG_generateKeyPair();
		Assert.assertNotNull(keyRecord);

		byte[] pubKey = new byte[65];
		System.arraycopy(keyRecord, 32, pubKey, 0, 65);

		byte[] encryptData = sed.SG_SM2EncData(pubKey, "123".getBytes());

		Assert.assertNotNull(encryptData);

		String result = sed.base64Encode(encryptData);

		System.out.println("公钥加密结果：" + result);
	}

	/** 测试 私钥解密 */
	@Test
	public void SG_SM2DecDataTest() throws Exception {
		byte[] keyRecord = sed.SG_generateKeyPair();

		byte[] pubKey = new byte[65];
		byte[] priKey = new byte[32];
		System.arraycopy(keyRecord, 0, priKey, 0, 32);
		System.arraycopy(keyRecord, 32, pubKey, 0, 65);

		byte[] encryptData = sed.SG_SM2EncData(pubKey, "123".getBytes());

		Assert.assertNotNull(encryptData);

		// Decryption only recovers "123" when the private key comes from the same record as the
		// public key used to encrypt.
		byte[] result = sed.SG_SM2DecData(priKey, encryptData);

		Assert.assertNotNull(result);

		Assert.assertTrue("123".equals(new String(result)));

		System.out.println("私钥解密结果：" + "".concat(new String(result)));
	}

	/**
	 * 测试SM3摘要方法--分段进行摘要
	 */
	@Test
	public void SG_SM3DigestTest() throws Exception {
		byte[] data1 = "123".getBytes();
		byte[] data2 = "456".getBytes();

		// The two updates feed one running digest that SG_SM3Final closes. The test then expects a
		// single update of "123456" to give the same bytes, so the final equality check also
		// requires SG_SM3Final to leave the engine ready for a fresh digest.
		sed.SG_SM3UpDate(data1);
		sed.SG_SM3UpDate(data2);

		byte[] digest_multi = sed.SG_SM3Final();

		Assert.assertNotNull(digest_multi);

		System.out.println("分段摘要结果：" + Arrays.toString(digest_multi));

		// 一次摘要
		byte[] data = "123456".getBytes();
		sed.SG_SM3UpDate(data);
		byte[] digest_single = sed.SG_SM3Final();

		Assert.assertNotNull(digest_single);

		System.out.println("一次摘要结果：" + Arrays.toString(digest_single));

		Assert.assertTrue(Arrays.equals(digest_multi, digest_single));
	}

	/** 测试SM4 ECB 加密方法 */
	@Test
	public void SG_EncECBData() throws Exception {
		String key_base64 = sed.genRandom(16);
		// genRandom returns Base64 text, so it is decoded to get the raw key bytes passed to the
		// SM4 calls.
		byte[] key_byte = sed.base64Decode(key_base64);

		byte[] result = sed.SG_EncECBData(key_byte, "123awsd".getBytes());

		Assert.assertNotNull(result);

		System.out.println("SM4-ECB加密值：" + sed.base64Encode(result));
	}

	/** 测试SM4 ECB 解密方法 */
	@Test
	public void SG_DecECBData() throws Exception {
		String key_base64 = sed.genRandom(16);
		byte[] key_byte = sed.base64Decode(key_base64);

		// 加密
		byte[] encData = sed.SG_EncECBData(key_byte, "123awsd".getBytes());
		Assert.assertNotNull(encData);

		// 解密
		byte[] result = sed.SG_DecECBData(key_byte, encData);
		Assert.assertNotNull(result);

		Assert.assertTrue("123awsd".equals(new String(result)));

		System.out.println("SM4-ECB解密原文值：" + "".concat(new String(result)));
	}


}
