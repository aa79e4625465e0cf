/*
 * Defines the abstract signing, verification, encryption and timestamp engine API and the static
 * factory that hands out engines, one per application name. Configuration comes in through
 * SOF_setProperties and SOF_setProfilePath. These must run before the first SOF_getInstance,
 * because init reads the profile directory and properties only while the listApp cache is empty.
 * SOF_getInstance(appName) runs that setup, creates an engine, probes the server once with it, and
 * caches the engine only if the probe succeeds; the other two factory overloads delegate to it.
 * All state is static, so the cache, logger settings, server address list and last error code are
 * shared by every engine and thread.
 */
package cn.org.bjca.client.sof.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_AppNotFoundException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ExceptionCode;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_InitException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ParameterNotSupportException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ReadFileException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_SVSConnectException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_WriteFileException;
import cn.org.bjca.client.framework.SVSAddress;
import cn.org.bjca.client.framework.transport.Transport;
import cn.org.bjca.client.utils.GetPathUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * 标准接口
 *
 */
public abstract class SOFSecurityEngineDeal {
	/**
	 * 程序版本号
	 */
	final private static String version = "BJCA Client Version:SOF0020 build201812101400";
	/**
	 * Cache of engines keyed by application name, so all callers share one engine per name.
	 * Whether it is empty also decides whether init must run. It is separate from
	 * SuperEngine.listApp despite the same name. Hashtable rejects null keys, so a null appName
	 * fails with NullPointerException at the first lookup.
	 */
	private static Hashtable listApp = new Hashtable();

	static {
        // Runs once at class load, so the debug, system and error log file names are fixed before
        // any factory or configuration method can write a log entry.
        LoggerUtil.setDebugName("SVSClient_debug.log");
        LoggerUtil.setSystemName("SVSClient_system.log");
        LoggerUtil.setErrorName("SVSClient_error.log");
    }

    /**
     * 此方法用于设置系统参数。传入自行构造的Properties参数进行动态配置。
     * 
     * @param properties Properties配置参数
     * @return 参数为空则返回:false,否则:true
     */
    public synchronized static boolean SOF_setProperties(Properties properties) {
        // A null argument throws NullPointerException here. An empty one returns false and leaves
        // the stored configuration untouched, so init still calls PropertiesConfig.loadConfig
        // itself later.
        if (properties.size() == 0) {
            return false;
        }
        // The properties are stored first, then loadConfig is called. Its boolean result is not
        // consulted, so true here only reports that the argument had at least one entry.
        PropertiesConfig.setProperties(properties);
        PropertiesConfig.loadConfig();
        return true;
    }

    /**
     * 设置配置文件所在路径，日志目录为该路径下的logs目录。
     * 
     * @param profilePath 配置文件路径（将会用于获取配置目录、日志目录等）
     */
    public static synchronized void SOF_setProfilePath(String profilePath) {
        // Sets the profile directory and a log directory ending in /logs/ under it; for example
        // "/opt/svs" gives "/opt/svs/logs/". The factory uses this path only if the call comes
        // before the first engine is cached, since init reads GetPathUtil.getProfileDir() only
        // then.
        GetPathUtil.setProfileDir(profilePath);
        LoggerUtil.setLogPath(profilePath + "/logs/", false);
    }


    /**
     * One-time setup, called only while the engine cache is empty. It points logging at the
     * profile directory, loads configuration unless properties were already supplied, applies the
     * debug flag, then builds the connection pool. It returns false at the first failing step,
     * leaving later steps undone, and the caller turns that false into SOR_InitException.
     */
    private static boolean init() {
        LoggerUtil.setLogPath(GetPathUtil.getProfileDir() + "/logs/");
        // Non-empty properties mean SOF_setProperties already stored and loaded them, so they are
        // not loaded a second time.
        if (PropertiesConfig.getProperties().size() == 0) {
            boolean load = PropertiesConfig.loadConfig();
            if (!load) {
                return false;
            }
        }
        // Read only after configuration is in place, because the debug flag comes from the loaded
        // properties.
        LoggerUtil.setDebug(PropertiesConfig.isDebug());
        // The pool is built after configuration and logging are set. On failure init returns
        // before the version is printed, so the version line in the system log marks a completed
        // setup.
        if (!Transport.initConnectionPool()) {
            return false;
        }
        // Printed to standard output as well as to the system log, once per successful init.
        System.out.println(version);
        LoggerUtil.systemlog(version);
        return true;
    }

    /**
     * 构建实例方法，指定服务器地址及端口。
     * 
	 * @param appName 用于指定证书使用场景,必须预先在签名验签服务器中安装好，推荐使用TSSDefault
	 * @param ip 服务器地址
	 * @param port 服务器端口
	 * @return 引擎对象实例
	 * @throws SOR_SVSConnectException  服务端错误
	 * @throws SOR_AppNotFoundException 应用名不存在
	 * @throws SOR_InitException 初始化引擎错误
	 */
	public static SOFSecurityEngineDeal SOF_getInstance(String appName,
			String ip, int port) throws SOR_SVSConnectException,
			SOR_AppNotFoundException, SOR_InitException {
		// The profile is read first, as init would, so that its server list cannot replace the
		// address given here.
		if (PropertiesConfig.getProperties().size() == 0) PropertiesConfig.loadConfig();
		SVSAddress sa = new SVSAddress();
		sa.setIp(ip);
		sa.setPort(port);
		ArrayList SVSListConn = PropertiesConfigForSVS.getAddressList();
		SVSListConn.clear();
		SVSListConn.add(sa);
		PropertiesConfigForSVS.setAddressList(SVSListConn);
		// Reuses a cached engine when one exists. Otherwise the single-argument overload may run
		// init and probes the server with the address applied above.
		SOFSecurityEngineDeal sefd;
		if (listApp.containsKey(appName)) {
			sefd = (SOFSecurityEngineDeal) listApp.get(appName);
		} else {
			sefd = SOF_getInstance(appName);
		}
		return sefd;
	}

	/**
	 * 默认的构造方法。默认采用的应用名为TSSDefault。
	 * 
	 * @return 引擎对象实例
	 * @throws SOR_SVSConnectException
	 *             服务端错误
	 *@throws SOR_InitException 初始化引擎错误
	 * @throws SOR_AppNotFoundException
	 *             应用名不存在
	 */
	public static SOFSecurityEngineDeal SOF_getInstance()
			throws SOR_SVSConnectException, SOR_InitException,
			SOR_AppNotFoundException {
		// Delegates with the fixed name TSSDefault, so it shares a cache entry with explicit calls
		// that pass that name.
		return SOF_getInstance("TSSDefault");
	}

	/**
	 * 此方法用于获取SOFSecurityEngine的实例对象。通过ApplicationName定义服务器端对应证书验证的方式。
	 * 
	 * @param appName
	 *            用于指定证书使用场景,必须预先在签名验签服务器中安装好，推荐使用TSSDefault
	 * @return 引擎对象实例
	 * @throws SOR_SVSConnectException
	 *             服务端错误
	 * @throws SOR_AppNotFoundException
	 *             应用名不存在
	 * @throws SOR_InitException
	 *             初始化引擎错误
	 */
	public static SOFSecurityEngineDeal SOF_getInstance(String appName)
			throws SOR_SVSConnectException, SOR_AppNotFoundException,
			SOR_InitException {
		boolean apiinit = true;
		// An empty cache is the only sign that setup has not run. So init repeats on each call
		// until the first engine is cached, and a failed probe below leaves the cache empty for
		// the next call to retry setup. This check runs outside the class lock.
		if (listApp.size() == 0) {
			apiinit = init();
			if (!apiinit) {
				LoggerUtil.errorlog("连接服务端错误!检查网络连接!");
				// The code is stored in the shared static field before throwing so that
				// SOF_GetLastError can report it. The same value is used in the
				// unknown-application case below.
				SOR_ExceptionCode.lastErrorCode = 184550404L;
				throw new SOR_InitException(
						"SOFSecurityEngineDeal initialization error! Please check connection configure!");
			}
		}
		// Fast path without the class lock. Each Hashtable method is synchronized on its own, so
		// this single lookup is consistent.
		if (listApp.containsKey(appName)) {
			return (SOFSecurityEngineDeal) listApp.get(appName);
		} else {
			synchronized (SOFSecurityEngineDeal.class) {
				// Checked again under the class lock because another thread may have created and
				// cached the same name between the first check and taking the lock. Without it,
				// two engines could be probed and the later put would replace the first.
				if (listApp.containsKey(appName)) {
					return (SOFSecurityEngineDeal) listApp.get(appName);
				} else {
					// Created as SOFDefaultSecurityEngine, the only concrete type this factory
					// produces.
					SOFSecurityEngineDeal sefd = new SOFDefaultSecurityEngine(
							appName);
					try {
						// 通过一次服务端请求检查连接和应用名是否可用
						((SOFDefaultSecurityEngine) sefd).getActiveThreadNum();
					} catch (SOR_SVSConnectException e) {
						// A connection failure is logged, its error code recorded, and rethrown as
						// a new SOR_SVSConnectException with a fixed message.
						LoggerUtil.errorlog("连接服务端错误!检查网络连接!");
						SOR_ExceptionCode.lastErrorCode = 184550434L;
						throw new SOR_SVSConnectException(
								"Connection error! Please check network connections!");
					} catch (SOR_ParameterNotSupportException e) {
						// The server rejecting the probe with SOR_ParameterNotSupportException is
						// taken to mean the application name is unknown. It is reported as
						// SOR_AppNotFoundException.
						LoggerUtil.errorlog("应用名不存在!");
						SOR_ExceptionCode.lastErrorCode = 184550404L;
						throw new SOR_AppNotFoundException(
								"The application name is not exist!");
					}
					// Cached only after the probe succeeded, so a name that failed is retried in
					// full on the next call. Nothing in this class ever removes an entry.
					listApp.put(appName, sefd);
					return sefd;
				}
			}
		}
	}

	/**
	 * 此方法用于获取程序执行中最后一次错误的错误码
	 * 
	 * @see SOR_ExceptionCode
	 */
	public long SOF_GetLastError() {

		// Reads one static field shared by every engine and thread. The value is whatever error
		// was recorded most recently anywhere, not necessarily by this instance or by the caller's
		// last call.
		return SOR_ExceptionCode.lastErrorCode;
	}

	/**
	 * 使用此方法可以对原文进行签名。
	 * 
	 * @param originData	原文数据
	 * @return String
	 *            签名数据
	 * @throws SOR_CommonClientException 通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract String SOF_SignData(byte[] originData)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法请求服务端生成签名数据，返回签名值。
	 * 
	 * @param message
	 *            原文数据
	 * @return 签名值
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 * @see #SOF_SignData(byte[] )
	 */
	public abstract String SOF_SignMessage(byte[] message)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 使用此方法可以按照私钥证书的签名算法验证签名数据。
	 * 
	 * @param signatureValue
	 * 				签名值
	 * @param originData
	 *            原文
	 * @param signCert
	 *            签名证书(base64编码)
	 * @return 验证成功返回true，验证失败返回false
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract boolean SOF_VerifySignedData(String signatureValue,
                                                 String originData, String signCert)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 使用此方法可以验证XML文档中包含的签名数据。
	 * 
	 * @param XMLFile
	 *            XML文件（包含签名部分）
	 * @return 验证成功返回true，验证失败返回false。
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract boolean SOF_VerifySignedDataXml(String XMLFile)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 使用此方法使用私钥对文件进行签名。
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 签名数据signedData
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract String SOF_signFile(String filePath)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 使用此方法对XML数据进行签名。
	 * 
	 * @param XMLData
	 *            XML源数据
	 * @return 签名数据signedXML（XML格式）
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract String SOF_signDataXML(String XMLData) throws SOR_CommonClientException,
			UnsupportedEncodingException;

	/**
	 * 使用此方法可以验证包含签名数据文件。
	 * 
	 * @param originFile
	 *            原始文件
	 * @param signedFile
	 *            签名文件
	 * @param voucher
	 *            验证证书(base64编码)
	 * @return 验证成功返回true，验证失败返回false。
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract boolean SOF_VerifySignedFile(String originFile,
                                                 String signedFile, String voucher)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 使用此方法可以验证包含原文数据的签名数据。
	 * 
	 * @param signature
	 *            签名数据（包含原文）
	 * @return 验证成功返回true，验证失败返回false。
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 * @see #SOF_VerifySignedData(String, String, String)
	 */
	public abstract boolean SOF_verifySignedMessage(String signature)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * Base64解码
	 * 
	 * @param signdata
	 *            base64编码的数据
	 * @return 解码后的数据
	 */
	public abstract byte[] base64Decode(String signdata);

	/**
	 * Declares no checked exceptions, like base64Decode, so implementations cannot report failures
	 * through SOR_CommonClientException here.
	 */
	public abstract String base64Encode(byte[] originData);

	/**
	 * The original data is passed as raw bytes alongside the signature string, whereas
	 * SOF_verifySignedMessage takes the signature alone.
	 */
	public abstract boolean SOF_verifySignedMessageDetach(byte[] oriData, String signData)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于创建时间戳请求。
	 * 
	 * @param oriData 需要做时间戳的数据
	 * @return base64编码的时间戳请求。
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract String SOF_createTimeStampRequest(byte[] oriData)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于创建一个时间戳响应(应答)信息。
	 * 
	 * @param timeStampReq  base64编码的时间戳请求
	 * @return base64编码的应答结果,即TSResponse格式数据的数据。
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract String SOF_createTimeStampResponse(String timeStampReq)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于验证时间戳对应的摘要值是否正确。
	 * 
	 * @param timeStamp base64编码的时间戳应答结果
	 * @param value 需要验证的摘要值
	 * @return 验证成功或失败
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */

	public abstract boolean SOF_verifyTimeStamp(String timeStamp, String value)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于获取时间戳对应的信息。
	 * 
	 * @param timeStamp base64编码的时间戳应答结果
	 * @param flag 所需要提取的信息类型。
	 * @return 指定的时间戳信息。
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */

	public abstract String SOF_getTimeStampInfo(String timeStamp, short flag)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 使用此方法可以获取签名数据中的信息。
	 * 
	 * @param signData
	 *            base64编码的签名数据
	 * @param type
	 *            要提取的信息类型
	 * @return 对应type的信息
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract byte[] SOF_getInfoFromSignedMessage(String signData, short type)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于验证证书的有效性。
	 * 
	 * @param voucher
	 *            证书
	 * @return 验证信息
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract int SOF_validateCert(String voucher)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于返回当前保存信任证书列表
	 * 
	 * @return 返回当前信任的证书列表
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */

	public abstract String SOF_getCertTrustListAltNames()
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于保存受信任的证书信息，和证书列表对应的证书标识
	 * 
	 * @param voucher
	 *            受信证书。
	 * @param certAltName
	 *            证书列表对应的证书标识
	 * @return 保存成功返回true，失败则返回false。
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract boolean SOF_setCertTrustList(String voucher, String certAltName)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于返回一个信任列表证书标识对应的证书
	 * 
	 * @param certAltName
	 *            在证书信任列表中的名字
	 * @return 返回证书原文Base64编码
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract String SOF_getCertTrustList(String certAltName)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于删除信任列表中已有的证书
	 * 
	 * @param certAltName
	 *            在证书信任列表中的名字
	 * @return 删除成功返回true，失败则返回false。
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */
	public abstract boolean SOF_delCertTrustList(String certAltName)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于获得证书信息。
	 * 
	 * @param voucher
	 *            证书
	 * @param type
	 *            证书信息类型。
	 * @return 对应type的证书信息。
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */

	public abstract String SOF_getCertInfo(String voucher, int type)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于获得证书扩展项信息。
	 * 
	 * @param voucher
	 *            证书
	 * @param oid
	 *            证书信息对应的oid号
	 * @return 证书对应的证书扩展项信息
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */

	public abstract String SOF_getCertInfoByOid(String voucher, String oid)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于获得服务器的公钥证书
	 * 
	 * @return 公钥证书
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 * @see #SOF_getServerCertificateByUsage(short)
	 */

	public abstract String SOF_getServerCertificate()
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于按用途获得服务器的公钥证书
	 * 
	 * @param usage
	 *            证书用途
	 * @return 公钥证书
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */

	public abstract String SOF_getServerCertificateByUsage(short usage)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于生成指定长度的随机数。
	 * 
	 * @param desKeyLength
	 *            长度
	 * @return 随机数
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */

	public abstract String SOF_genRandom(short desKeyLength)
			throws SOR_CommonClientException, UnsupportedEncodingException;



	/**
	 * 此方法用于文件加密
	 * 
	 * @param serverEncData
	 *            密钥
	 * @param oriFile
	 *            原文文件
	 * @param encFile
	 *            加密文件
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 * @return  加密成功返回true
	 */

	public abstract boolean SOF_encryptFile(String serverEncData ,
			String oriFile, String encFile) throws SOR_CommonClientException,
			UnsupportedEncodingException, SOR_InitException, SOR_ReadFileException,
			SOR_WriteFileException, SOR_SVSConnectException, InitException,
			SOR_ParameterNotSupportException;

	/**
	 * Parameter order is key data, then the encrypted file, then the original file, which reverses
	 * the two file arguments of SOF_encryptFile. Copying a call between the two without swapping
	 * them passes the paths in the wrong roles.
	 */
	public abstract boolean SOF_decryptFile(String serverEncData,
			String encFile, String oriFile) throws SOR_CommonClientException,
			UnsupportedEncodingException, SOR_ReadFileException,
			SOR_WriteFileException, InitException, SOR_SVSConnectException,
			SOR_InitException, SOR_ParameterNotSupportException;

	/**
	 * 此方法用于使用证书对数据进行加密。
	 * 
	 * @param voucher
	 *            加密凭证
	 * @param oriData
	 *            明文
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 * @return 密文base64
	 */

	public abstract String SOF_encryptData(String voucher, byte[] oriData)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于使用服务器端的私钥对数据进行解密。
	 * 
	 * @param encData
	 *            密文
	 * @param pinTag
	 *            pintag
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 * @return 解密后的明文
	 * @see #SOF_encryptData(String, byte[])
	 */

	public abstract String SOF_decryptData(String encData, String pinTag)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法获取加密模式
	 * 
	 * @return 加密模式
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */

	public abstract long SOF_getEncryptMethod() throws SOR_CommonClientException,
			UnsupportedEncodingException;

	/**
	 * 此方法用于设置加密模式
	 * 
	 * @param encryptMethod
	 *            加密模式
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */

	public abstract void SOF_setEncryptMethod(long encryptMethod)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于获取签名算法
	 * 
	 * @return 签名算法
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 */

	public abstract long SOF_getSignMethod() throws SOR_CommonClientException,
			UnsupportedEncodingException;

	/**
	 * 此方法用于设置签名算法
	 * 
	 * @param signMethod
	 *            算法
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 * @see #SOF_setEncryptMethod(long)
	 */

	public abstract void SOF_setSignMethod(long signMethod)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * 此方法用于获取指定信息类型的XML的签名信息
	 * 
	 * @param signedXML
	 *            签名的XML
	 * @param infoType
	 *            信息类型
	 * @throws SOR_CommonClientException
	 *             通常的客户端错误
	 * @throws UnsupportedEncodingException 不支持的编码
	 * @return 获取指定信息类型的XML的签名信息
	 */

	public abstract String SOF_getXMLSignatureInfo(String signedXML, short infoType)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	public abstract String SOF_signMessageDetach(byte[] srcOriData)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * Declares the same three exceptions as SOF_getInstance(String), so callers can handle both
	 * the same way.
	 */
	public  abstract void STF_InitEnvironment(String AppName)
			throws SOR_SVSConnectException, SOR_InitException, SOR_AppNotFoundException ;

	public abstract void STF_clearEnvironment();

	public abstract String STF_createTSRequest(byte[] data)
			throws SOR_CommonClientException, UnsupportedEncodingException ;

	public  abstract String STF_createTSResponse(String timerstampReq)
				throws SOR_CommonClientException, UnsupportedEncodingException;

	public abstract String STF_getTSInfo(String timerstampRes, short infoType)
			throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * Besides the timestamp response and the original data, it takes a validity period and its
	 * unit as plain ints. This class defines no constants for the unit.
	 */
	public abstract boolean STF_verifyTSValidity(String timerstampRes, int ValidPeriod, int unit, String originData)
			 throws SOR_CommonClientException, UnsupportedEncodingException;

	/**
	 * Since listApp is private to this class and nothing here removes entries, an engine finalized
	 * through this method is still returned by SOF_getInstance for its application name.
	 */
	public abstract boolean SOF_finalizeEngine();


}
