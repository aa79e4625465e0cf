package cn.org.bjca.client.constants;

public interface SignMethodConstant {

	/**
	 * SM3 杂凑算法 签名算法 
	 */
	public static final int SGD_SM3_RSA = (1<<16) | 0x0001;
	
	
	/**
	 * SHA1 杂凑算法 签名算法
	 */
	public static final int SGD_SHA1_RSA = (1<<16)|2;
	
	
	/**
	 * SHA256 杂凑算法 签名算法
	 */
	public static final int SGD_SHA256_RSA = (1<<16)|3;
	
	/**
	 * Sm3杂凑算法 Sm2签名算法
	 */
	public static final int SGD_SM3_SM2 = (1<<16) | 0x4;
	
}
