/*
 * Holds fixed client limits: a version marker, status values, four maximum input lengths from
 * 1,000,000 to 10,000,000, the large-file envelope range from 5 × 1024 × 1024 = 5,242,880 bytes up
 * to 1024³ = 1,073,741,824 bytes, and IV lengths of 8 and 16 bytes for RSA and ECC.
 */
package cn.org.bjca.client.constants;

public class SVSConstant {
	/**
	 * 版本判断常量
	 */
	public static final int SVS_VERSION = 2;
	/**
	 * 客户端状态正常
	 */
	public static final int CLIENT_STATE_SUCCESS = 0;
	/**
	 * 服务端不支持此方法
	 */
	public static final int SERVER_NotSupportThisMethod = 3;

	/**
	 * 接口输入参数的长度级别1
	 */
	public static final int parameter_largest_length_1 = 1000000;
	/**
	 * 接口输入参数的长度级别2
	 */
	public static final int parameter_largest_length_2 = 2000000;
	/**
	 * 接口输入参数的长度级别3
	 */
	public static final int parameter_largest_length_3 = 5000000;
	/**
	 * 接口输入参数的长度级别4
	 */
	public static final int parameter_largest_length_4 = 10000000;
	/**
	 * 大文件加密，最小文件长度
	 */
	public static final int ENVELOPE_LARGEFILE_MIN = 1024 * 1024 * 5;
	/**
	 * 大文件加密，最大文件长度
	 */
	public static final int ENVELOPE_LARGEFILE_MAX = 1024 * 1024 * 1024;
	/**
	 * 解密RSA信封文件EncMethod为2时需要传入的IV长度(byte)
	 */
	public static final int DECODE_ENVELOPE_FILE_IV_LEN_RSA = 8;
	/**
	 * 解密ECC信封文件EncMethod为2时需要传入的IV长度(byte)
	 */
	public static final int DECODE_ENVELOPE_FILE_IV_LEN_ECC = 16;
}
