/*
 * Holds the SOR layer's numeric error codes as public long constants, plus one mutable static slot
 * for the latest code. Nothing here ties a code to an exception class. Callers compare against
 * these values themselves.
 */
package cn.org.bjca.client.exceptions.sor.exceptions;

public class SOR_ExceptionCode {
	/**
	 * As static final fields with constant initialisers, these values are inlined into the calling
	 * classes at compile time, so changing one needs those callers recompiled.
	 */
	public static final long SOR_FileErr = 184549378L;

	/**
	 * 其他异常
	 */
	public static final long SOR_UNKNOW_ERR = 184549377L;

	/**
	 * 无效的文件
	 */
	public static final long SOR_FIlE_ERR = 184549379L;

	/**
	 * 该功能不支持
	 */
	public static final long SOR_NOT_SUPPORT_YET_ERR = 184549378L;

	/**
	 * 没有初始化
	 */
	public static final long SOR_NOT_INITALIZE_ERR = 184549393L;

	/**
	 * 无效的算法标识
	 */
	public static final long SOR_ALGO_TYPE_ERR = 184549383L;

	/**
	 * 签名时的原文数据过长
	 */
	public static final long SOR_INDATA_LENGTH_ERR = 184549888L;

	public static final long SOR_TIME_OUT_ERR = 184549633L;

	/**
	 * appname 长度超过 64
	 */
	public static final long SOR_NAME_LENGTH_ERR = 184549384L;

	/**
	 * 无效的提供商标识
	 */
	public static final long SOR_PROVIDER_TYPE_ERR = 184549380L;

	/**
	 * Codes further down written without an L suffix are int literals widened to long. Because
	 * they fit in int range, the resulting values are the same.
	 */
	public static final long SOR_GEN_RANDOM_ERR = 184550144L;

	/**
	 * hash运算失败
	 */
	public static final long SOR_HASH_ERR = 184550146L;

	/**
	 * 外出加密证书找不到
	 */
	public static final long SOR_CERT_NOT_FOUNT_ERR = 184550160L;

	/**
	 * RSA 加密失败
	 */
	public static final long SOR_RSA_ENC_ERR = 184550150L;

	/**
	 * rsa解密失败
	 */
	public static final long SOR_RSA_DEC_ERR = 184550151L;

	/**
	 * 参数错误
	 */
	public static final long SOR_PARAMETER_ERR = 184550425L;

	/**
	 * 签名错误
	 */
	public static final long SOR_SIGN_ERR = 184550409L;

	/**
	 * 验签错误
	 */
	public static final long SOR_VERIFY_SIGN_ERR = 184550416L;

	/**
	 * 根据appName找不到应用
	 */
	public static final long SOR_APP_NOT_FOUNT_ERR = 184550404L;

	/**
	 * 初始化sdk，配置文件读取错误
	 */
	public static final long SOR_INIT_ERR = 184550404L;

	/**
	 * 证书文件读取失败
	 */
	public static final long SOR_CERT_NOT_FOUND_ERR = 184550420L;

	/**
	 * 初始化、执行操作发生连接错误
	 */
	public static final long SOR_CONNECT_ERR = 184550434L;

	/**
	 * 服务器端错误
	 */
	public static final long SOR_COMMON_CLIENT_ERR = 184550419;

	/**
	 * xml 封装错误
	 */
	public static final long SOR_XML_ENCODE_ERR = 184550424;

	/**
	 * pkcs7封装错误
	 */
	public static final long SOR_PKCS7_ENCODE_ERR = 184550423;

	/************************异常码************************************/
	// 解析时间戳错误
	public static final long CODE_ParseTSError = 1003001;

	// 数据库操作异常
	public static final long CODE_DBOperateError = 1003002;

	// 应用名称不存在
	public static final long CODE_AppNameNotExist = 184550404;

	// 参数不足
	public static final long CODE_ParamNotEnough = 184549380;

	// 参数不合法
	public static final long CODE_ParamNotValid = 184549380;

	// 服务器返回空
	public static final long CODE_ServerReturnNull = 1002001;

	// 服务器端异常
	public static final long CODE_ServerRunException = 1002002;

	/**
	 * Public, static and not final, so a single value is shared by every caller and thread using
	 * this class. It starts at 0, and nothing in this class updates it. Reads and writes get no
	 * volatile or synchronized ordering.
	 */
	public static long lastErrorCode = 0;
}
