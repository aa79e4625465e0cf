/*
 * Holds algorithm names, numeric algorithm identifiers, key and IV lengths in bytes, and two fixed
 * byte sequences, all as static constants with no behavior. The SGD_* numbers equal the fields of
 * the same name in EncryptMethodConstant, so a value taken from either class compares equal. Each
 * IV length equals the block size of its cipher: 16 bytes for SM4 and 8 for 3DES.
 */
package cn.org.bjca.client.constants;

public class AlgConst {
	public static final String RSA = "RSA";
	public static final String ECC = "ECC";
	public static final String SHA1 = "SHA1";
	public static final String SM3 = "SM3";
	public static final String SHA256 = "SHA256";
	/**
	 * SGD_SM4_ECB
	 * */
	public final static int SGD_SM4_ECB = 0x00000401; // SM4 ECB加密算法标识
	/**
	 * SGD_SM4_CBC
	 * */
	public final static int SGD_SM4_CBC = 0x00000402; // SM4 CBC加密
	/**
	 * SGD_SM1_ECB
	 * */
	public final static int SGD_SM1_ECB = 0x00000101; // SM1 ECB加密算法标识
	/**
	 * SGD_SM1_CBC
	 * */
	public final static int SGD_SM1_CBC = 0x00000102; // SM1 CBC加密
	/**
	 * SGD_RSA
	 * */
	public static final int SGD_RSA = 0x00010000;
	/**
	 * SGD_SM2
	 * */
	public final static int SGD_SM2 = 0x00020100;
	/**
	 * SGD_SM2_1
	 * */
	public final static int SGD_SM2_1 = 0x00020200;
	/**
	 * SGD_SM2_3
	 * */
	public final static int SGD_SM2_3 = 0x00020800;
	/**
	 * SM3
	 * */
	public final static int SGD_SM3 = 1;
	/**
	 * SYMM_KEY_LENGTH_SM4
	 * */
	public static final int SYMM_KEY_LENGTH_SM4 = 16;
	/**
	 * SYMM_KEY_LENGTH_3DES
	 * */
	public static final int SYMM_KEY_LENGTH_3DES = 24;
	/**
	 * IV_LENGTH_SM4
	 * */
	public static final int IV_LENGTH_SM4 = 16;
	/**
	 * IV_LENGTH_3DES
	 * */
	public static final int IV_LENGTH_3DES = 8;
	
	/**
	 * Both arrays are 11 bytes long and start with the same three bytes; they differ from the
	 * fourth byte onward.
	 */
	public static final byte [] ENVELOPE_RSA_ALG_ID = new byte[] {0x06, 0x09, 0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 0x0d, 0x01, 0x01, 0x01};
	public static final byte [] ENVELOPE_SM2_ALG_ID = new byte[] {0x06, 0x09, 0x2a, (byte)0x81, 0x1c, (byte)0xcf, 0x55, 0x01, (byte)0x82, 0x2d, 0x03};
}
