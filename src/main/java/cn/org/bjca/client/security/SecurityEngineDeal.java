/*
 * Defines the client-side security engine API and the static entry point that configures it and
 * hands out one engine per application name. Callers may first call setProperties, setProfilePath,
 * setProfilePath_M or setLogPath to fix connection settings and log locations. While the shared
 * listApp map is empty, getInstance runs init, which loads configuration if none was set, applies
 * the debug flag and opens the Transport connection pool. getInstance then builds a
 * DefaultSecurityEngineDeal for each new app name, probes it once with getActiveThreadNum and
 * caches it in listApp, so later calls with the same name return the same object. The many
 * abstract methods cover hashing, signing and verification, timestamps, envelopes, symmetric and
 * SM2 operations, key and certificate storage and paged queries, all supplied by that concrete
 * subclass.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.UnkownException;
import cn.org.bjca.client.framework.SVSAddress;
import cn.org.bjca.client.framework.transport.Transport;
import cn.org.bjca.client.utils.GetPathUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 安全引擎接口
 * 支持多线程获取实例，并根据应用名区分实例
 *
 */
public abstract class SecurityEngineDeal implements SuperEngine {

	//设置日志文件名
	static {
		// Runs once, when the class is first loaded and before any static method here runs, so the
		// three log file names are in place before init, setLogPath or any engine writes a log
		// line.
		LoggerUtil.setDebugName("SVSClient_debug.log");
		LoggerUtil.setSystemName("SVSClient_system.log");
		LoggerUtil.setErrorName("SVSClient_error.log");
	}

	/**
	 * Set by setLogPath, so init keeps the log directory chosen there.
	 */
	private static boolean isLogPathSet = false;

	/**
	 * 在初始化前，设置连接信息
	 * @param properties ： 连接配置
	 * @return 配置为空时返回false
	 */
	public synchronized static boolean setProperties(Properties properties) {
		// An empty Properties returns false and leaves PropertiesConfig untouched; a null argument
		// throws NullPointerException here, since size() is called on it directly.
		if (properties.size() == 0) {
			return false;
		}
		// Stores the given properties and then loads from them. init later calls loadConfig itself
		// only when PropertiesConfig.getProperties() is empty, so values set here take priority
		// over the configuration file.
		PropertiesConfig.setProperties(properties);
		PropertiesConfig.loadConfig();
		return true;
	}


	/**
	 * 在初始化前，设置Sdk配置信息（配置文件）及日志所在的路径
	 * @param configDir Sdk配置文件及日志所在的路径
	 */
	public synchronized static void setProfilePath(String configDir) {
		// Setting the profile directory here also decides where init looks for the configuration
		// file and log directory, because init derives the log path from
		// GetPathUtil.getProfileDir(); so this call must come before the first getInstance.
		GetPathUtil.setProfileDir(configDir);
		String logPath = LoggerUtil.getLogPath();
		// Sets a log path only when none is set yet, so an earlier setLogPath call wins over this
		// one. Example: with no log path set, configDir "/opt/svs" gives "/opt/svs/logs/".
		if(logPath == null || "".equals(logPath))
			LoggerUtil.setLogPath(configDir+"/logs/", false);
	}

	public synchronized static void setProfilePath_M(String configDir) {
		// Unlike setProfilePath, the log path is set unconditionally, and it is built from
		// whatever GetPathUtil.getProfileDir() returns after setProfileDir_M rather than from
		// configDir itself.
		GetPathUtil.setProfileDir_M(configDir);
		// Joins the parts with the OS file separator; with a separator of "/" and a profile
		// directory of "/opt/svs", the result is "/opt/svs/logs/".
		LoggerUtil.setLogPath(GetPathUtil.getProfileDir() + GetPathUtil.getOsFileSeparator() + "logs" + GetPathUtil.getOsFileSeparator());
	}

	/**
	 * 私有方法，初始化配置，加载Sdk配置属性
	 * @return
	 */
	private static boolean init() {

		LoggerUtil.getLogPath();
		// Unless setLogPath chose a log directory, builds it from the profile directory plus
		// "/logs/", so it reflects any setProfilePath or setProfilePath_M call made before the
		// first getInstance.
		if (!isLogPathSet)
			LoggerUtil.setLogPath(GetPathUtil.getProfileDir() + "/logs/");
		//优先加载已设置的值，再加载配置文件中的值
		if (PropertiesConfig.getProperties().size() == 0) {
			// Only reached when setProperties has stored nothing. A failed load makes init return
			// false, which getInstance turns into an InitException, and nothing is cached.
			if (!PropertiesConfig.loadConfig()) {
				return false;
			}
		}

		// Must come after the configuration is loaded, because isDebug reads the loaded values.
		LoggerUtil.setDebug(PropertiesConfig.isDebug());
		// A pool that cannot be set up also fails init, so a bad address or port shows up as an
		// InitException at the first getInstance rather than at a later engine call.
		if (!Transport.initConnectionPool()) {
			return false;
		}
		// Printed to standard output and the system log on every successful init. Because init
		// runs whenever listApp is empty, this can appear more than once if earlier getInstance
		// calls failed.
		System.out.println("BJCA Client Version:2.0 build201812121600");
		LoggerUtil.systemlog("BJCA Client Version:2.0 build201812121600");
		return true;
	}

	/**
	 * 获取安全引擎实例，并将服务地址设为指定的IP和端口
	 *
	 * @param appName
	 * @param ip
	 * @param port
	 * @return
	 */
	public static SecurityEngineDeal getInstance(String appName, String ip, int port) throws InitException, CommonClientException, SVSConnectException, ApplicationNotFoundException {
		// The profile is read first, as init would, so that its server list cannot replace the
		// address given here.
		if (PropertiesConfig.getProperties().size() == 0) PropertiesConfig.loadConfig();
		SVSAddress svsAddress = new SVSAddress();
		svsAddress.setIp(ip);
		svsAddress.setPort(port);
		// PropertiesConfigForSVS is accessed statically, so clearing this list and leaving only
		// the given ip and port changes the service address for every app name, not just the one
		// passed in.
		ArrayList addressList = PropertiesConfigForSVS.getAddressList();
		addressList.clear();
		addressList.add(svsAddress);
		// The list is written back through setAddressList, so the single-address change holds
		// whether or not getAddressList returned the stored list itself.
		PropertiesConfigForSVS.setAddressList(addressList);
		// Reuses the cached engine for this name if there is one; otherwise getInstance(appName)
		// creates it, running init and the connection probe, now on the given address, when
		// needed.
		SecurityEngineDeal ret;
		if (listApp.containsKey(appName)) {
			ret = (SecurityEngineDeal) listApp.get(appName);
		} else {
			ret = getInstance(appName);
		}
		return ret;
	}


	/**
	 * 获取安全引擎实例
	 *
	 * @param appName
	 * @return
	 */
	public static SecurityEngineDeal getInstance(String appName) throws SVSConnectException, ApplicationNotFoundException, InitException {
		// Example: on the first call listApp is empty, so init runs; if it returns false an
		// InitException is thrown and no engine is cached. If the probe below throws instead,
		// listApp stays empty, so the next call runs init again.
		if (listApp.size() == 0) {
			if (!init()) {
				throw new InitException("SecurityEngineDeal initialization error! " +
						"Please check connection configure!");
			}
		}
		// Fast path without taking the class lock, for names already cached.
		if (listApp.containsKey(appName)) {
			return (SecurityEngineDeal) listApp.get(appName);
		} else {
			// Locks on the class object, the same monitor used by the synchronized static setters,
			// so configuration changes through those setters cannot run at the same time as an
			// engine is being created.
			synchronized (SecurityEngineDeal.class) {
				// Checks again under the lock, so two threads that both missed the fast path
				// create and cache only one engine for the same name.
				if (listApp.containsKey(appName)) {
					return (SecurityEngineDeal) listApp.get(appName);
				} else {
					// Every engine handed out by this class is a DefaultSecurityEngineDeal, so the
					// bodies of all the abstract methods below come from that class.
					DefaultSecurityEngineDeal ret = new DefaultSecurityEngineDeal(appName);
					try {
						// The returned count is discarded; the call serves only to reach the
						// server and to have the app name checked before the engine is cached.
						ret.getActiveThreadNum();
					} catch (SVSConnectException se) {
						se.printStackTrace();
						// Replaces the original exception with one carrying a fixed network
						// message, after printing the original stack trace.
						throw new SVSConnectException("Connection error! Please check network connections!");
					} catch (ParameterOutRangeException poe) {
						// A ParameterOutRangeException from the probe is reported as an unknown
						// application name, and the engine is not cached.
						throw new ApplicationNotFoundException("The application name is not exist!");
					} catch (CommonClientException e) {
						// Any other CommonClientException is only printed; the engine is still
						// cached and returned below.
						e.printStackTrace();
					}
					// Nothing in this class ever removes entries from listApp, so once cached,
					// this object is returned for this name from then on.
					listApp.put(appName, ret);
					return ret;
				}
			}
		}
	}

	/**
	 * 在初始化前，设定日志路径，日志写入该路径下的logs目录
	 *
	 * @param logPath 日志路径
	 */
	public synchronized static void setLogPath(String logPath) {
		// Appends "/logs/" to the given directory, so "/data/app" becomes "/data/app/logs/".
		// Because setProfilePath only sets a log path when none exists, calling this first makes
		// this path take precedence there.
		LoggerUtil.setLogPath(logPath + "/logs/");
		isLogPathSet = true;
	}

	/**
	 * Takes the same five filters as getConditionAuditLogLength, plus the int values totallong and
	 * start.
	 */
	public abstract String getConditionAuditLog(String fileName, String serverType, String serviceType, String user,
									   String begin, int totallong, int start) throws SVSConnectException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Takes no input; the key pair comes back as a single byte array.
	 */
	public abstract byte[] SG_generateKeyPair() throws SVSConnectException, CommonClientException, UnsupportedEncodingException;

	/**
	 * Names the recipient certificate by inCertName and works on file paths, with the result
	 * reported as a boolean.
	 */
	public abstract boolean encodeEnvelopedFile(String inCertName, String inFilePath, String outFilePath) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, ParameterOutRangeException, InitException, CommonClientException;

	/**
	 * @param inFilePath  输入文件的完整路径
	 * @param outFilePath 输出文件的完整路径
	 * @return true 或 false
	 */
	public abstract boolean decodeEnvelopedFile(String inFilePath, String outFilePath) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, ParameterOutRangeException, InitException, CommonClientException;

	/**
	 * 文件加解密
	 *
	 * @return true 或 false
	 */
	public abstract boolean encryptFile(String inFile, String outFile, String passString) throws ParameterTooLongException, InitException, CommonClientException;

	/**
	 * @param inFile     待解密文件
	 * @param outFile    解密后文件
	 * @param passString 口令
	 * @return true 或 false
	 */
	public abstract boolean decryptFile(String inFile, byte[] signByte, String outFile, String passString) throws ParameterTooLongException, InitException, CommonClientException;

	/**
	 * Differs from the other encryptFile overload only by the certBRSA byte array, which sits
	 * between inFile and outFile.
	 */
	public abstract boolean encryptFile(String inFile, byte[] certBRSA, String outFile, String passString) throws ParameterTooLongException, InitException, CommonClientException;

	/**
	 * Unlike the decryptFile overload above, it takes no signByte array; both declare the same
	 * exceptions.
	 */
	public abstract boolean decryptFile(String inFile, String outFile, String passString) throws ParameterTooLongException, InitException, CommonClientException;

	/**
	 * 在本地实现的文件解密
	 */
	public abstract boolean decryptFileLocal(String inFile, String outFile, String passString) throws CommonClientException;

	/**
	 * Declares no checked exceptions and returns a boolean. This class never removes the engine
	 * from listApp, so a later getInstance with the same name still returns this object.
	 */
	public abstract boolean finalizeEngine();

	//-------------算法运算-------------------
	/********************************杂凑算法*******************************************/
	public abstract byte[] hashData(String clientInfo);

	/**
	 * hashData overloads declare no checked exceptions, so any failure in the implementation can
	 * reach the caller only through the returned array or an unchecked exception.
	 */
	public abstract byte[] hashData(byte[] clientInfo);

	/**
	 * The only hashData overload that takes a hashEncode name and a charSetName along with the
	 * byte input.
	 */
	public abstract byte[] hashData(String hashEncode, byte[] clientInfo, String charSetName);

	/********************************签名算法*******************************************/

	/**
	 * 签名
	 */
	public abstract String signData(String signData) throws SVSConnectException, ParameterTooLongException, CommonClientException, UnsupportedEncodingException;

	/**
	 * Same checked exceptions as the String overload, including UnsupportedEncodingException, even
	 * though the input is already bytes.
	 */
	public abstract String signData(byte[] signData) throws SVSConnectException, ParameterTooLongException, CommonClientException, UnsupportedEncodingException;

	/**
	 * 获取随机数
	 */
	public abstract String genRandom(int randomLength) throws SVSConnectException, ParameterOutRangeException, CommonClientException;

	/**
	 * Takes no arguments; the answer comes back as a String.
	 */
	public abstract String getHashAlg() throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * getJksByAppName and getP7bByAppName take an app name of their own, which need not match the
	 * name this engine was created for.
	 */
	public abstract byte[] getJksByAppName(String appName) throws UnsupportedEncodingException, CommonClientException, ParameterTooLongException;

	public abstract byte[] getP7bByAppName(String appName) throws UnsupportedEncodingException, CommonClientException, ParameterTooLongException;

	/**
	 * Returns raw bytes, unlike signData, which returns a String.
	 */
	public abstract byte[] signDataAndTime(byte[] signData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * 大数据签名
	 */
	public abstract byte[] signBigData(byte[] signData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * 验证大数据签名
	 */
	public abstract boolean verifySignedBigData(String certName, byte[] hashData, byte[] signData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * 验证包含时间戳的签名
	 */
	public abstract int verifyP7DetachedAndTS(byte[] bOriData, byte[] bSignedDataAndTS) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException, ParameterOutRangeException, ParameterInvalidException, UnkownException;

	/**
	 * Takes only the original data; the int result leaves its codes to the implementation.
	 */
	public abstract int verifyP7DetachedAndTimeStampedData(byte[] bOriData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Verifies oriData against signedData and returns a boolean, while verifyP7DetachedAndTS
	 * returns an int.
	 */
	public abstract boolean verifyP7DetachedSignature(byte[] oriData, byte[] signedData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * 对文件进行签名
	 */
	public abstract String signFile(String inputFilePath) throws SVSConnectException, CommonClientException;

	/**
	 * XML签名（字符串）
	 */
	public abstract String signDataByXML(String inData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * XML签名（二进制串）
	 */
	public abstract String signDataByXML(byte[] inData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * 验证XML签名（字符串）
	 */
	public abstract boolean verifySignedDataByXML(String inData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * 验证XML签名（二进制输入串）
	 */
	public abstract boolean verifySignedDataByXML(byte[] inData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * 获取XML签名信息（字符串）
	 */
    public abstract String getXMLSignatureInfo(String signedXML, int infoType) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * 获取XML签名信息（二进制串）
	 */
	public abstract String getXMLSignatureInfo(byte[] signedXML, int infoType) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/********************************签名验证算法*******************************************/
	public abstract boolean verifySignedData(String certName, String inData, String signData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * Pairs a String certName with a byte[] hashData and a String third argument, named inData
	 * here.
	 */
	public abstract boolean verifySignedData(String certName, byte[] hashData, String inData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * Same certName, hashData, signData order as the previous overloads, with signData as bytes.
	 */
	public abstract boolean verifySignedData(String certName, byte[] hashData, byte[] signData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * All three parameters are byte arrays, in the order signData, hashData, certName, the reverse
	 * of the overload above; swapped arguments still compile, so argument order must be checked by
	 * hand.
	 */
	public abstract boolean verifySignedData(byte[] signData, byte[] hashData, byte[] certName) throws UnsupportedEncodingException, CommonClientException, ParameterTooLongException;

	/**
	 * 验证不带DER的签名
	 */
	public abstract boolean verifySignedDataNoDER(String certName, byte[] base64String, byte[] oriString) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * 验证签名后的文件
	 */
	public abstract boolean verifySignedFile(String inputSourceFilePath, String inputSignedFilePath, String inCertName) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * Returns a String instead of a boolean, and takes the certificate itself as bytes rather than
	 * by name.
	 */
	public abstract String verifySignedDataAndCert(String oriString, byte[] signData, byte[] cert) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * Adds a hashAlg argument to the parameters of verifySignatureBySN and accepts either a
	 * certificate or a serial number in certOrSN; both return an int.
	 */
	public abstract int verifySignatureByCertOrSN(String certOrSN, String inData, String signData, String hashAlg) throws ParameterTooLongException, SVSConnectException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	public abstract int verifySignatureBySN(String certSN, String inData, String signData) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * verifySignedDataByAllInfo has String and byte[] overloads with the same exceptions, matching
	 * the two signDataReAllInfo overloads.
	 */
	public abstract int verifySignedDataByAllInfo(String inDataAllInfo) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	public abstract int verifySignedDataByAllInfo(byte[] inDataAllInfo) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * Same byte input as signData(byte[]), but returns bytes instead of a String.
	 */
	public abstract byte[] signDataReByte(byte[] inData) throws SVSConnectException, ParameterTooLongException, CommonClientException, UnsupportedEncodingException;

	/******************************证书与签名的解析*******************************************/

	public abstract String verifySignedDataByP7Detach(byte[] oriData, String p7Signature) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * Takes only the attached signature, as a String; signDataByP7Attach produces a String.
	 */
	public abstract boolean verifySignedDataByP7Attach(String inBase64P7Signature) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * Combines a signature with the original file data and returns bytes.
	 */
	public abstract byte[] generateP7DetachedByP7AndTimeStampedData(byte[] inBase64P7Signature, byte[] originalFileData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * The int infoType chooses which detail to return; its valid range is enforced by the
	 * implementation, which may throw ParameterOutRangeException.
	 */
	public abstract String getP7DetachedAndTimeStampedDataInfo(byte[] inBase64P7Signature, int infoType) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * verifyAndDecodeP7SignEnvelop 将经过签名加密的包络数据验证并解码
	 * @param encodeEnvelopedDataFilePath 签名加密文件路径
	 * @param certPath 证书路径
	 * @param isOutPutText 如果为true则作为字符串输出, false则不作为字符串输出
	 */
	public abstract byte[][] verifyAndDecodeP7SignEnvelop(String encodeEnvelopedDataFilePath, String certPath, boolean isOutPutText) throws Exception;

	/********************************时间戳算法*******************************************/

	public abstract int verifyTS(String inTimeStampData, byte[] inTimeStamp) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * 无需证书验证时间戳信息
	 */
	public abstract int verifyTimeStamp(String inTimeStampData, byte[] inTimeStamp) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * 申请时间戳信息
	 */
	public abstract String createTS(String inHashData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * Takes inData, whereas createTS takes inHashData; both return a String.
	 */
	public abstract String createTimeStamp(String inData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * The String overload of pubKeyEncrypt; a byte[] overload below takes a certSn instead of a
	 * pubCert.
	 */
	public abstract String pubKeyEncrypt(String pubCert, String inData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException,  CommonClientException;

	/**
	 * priKeyDecrypt overloads return the same type they take: bytes for bytes, String for String.
	 */
	public abstract byte[] priKeyDecrypt(byte[] inEnvelopedData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	public abstract String priKeyDecrypt(String inEnvelopedData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * 获取服务器的签名证书
	 */
	public abstract String getServerCertificate() throws SVSConnectException, CommonClientException;

	/**********************************证书管理************************************************/
	/**
	 * 获取所有证书
	 */
	public abstract String getAllCert() throws SVSConnectException, CommonClientException;

	/**
	 * Shares the certDN, certSN and status filters with getConditionCertsLength and adds start and
	 * totalLength, in that order.
	 */
	public abstract String getConditionCerts(String certDN, String certSN, String status, int start, int totalLength) throws SVSConnectException, CommonClientException;

	/**
	 * Returns an int for the same three filters used by getConditionCerts.
	 */
	public abstract int getConditionCertsLength(String certDN, String certSN, String status) throws SVSConnectException, CommonClientException;

	/*********************************** 工具类 **************************************/

	/**
	 * 获取指定证书的信息
	 *
	 * @param certName
	 * @param type
	 * @return
	 */
	public abstract String getCertInfo(String certName, int type) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * 通过OID获取指定证书中的扩展域信息
	 *
	 * @param oid      扩展域的OID
	 * @return 返回扩展域的信息字符串
	 */
    public abstract String getCertInfoByOid(String certName, String oid) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * Stored by priKeyName and read back with getPriKey; deletePriKey removes by the same name.
	 */
	public abstract boolean savePriKey(String priKeyName, String priKeyValue) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * The _Bidding variants additionally declare UnsupportedEncodingException, unlike savePriKey
	 * and getPriKey.
	 */
	public abstract boolean savePriKey_Bidding(String priKeyName, String priKeyValue) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Takes the same priKeyName as savePriKey_Bidding and returns the value as a String.
	 */
	public abstract String getPriKey_Bidding(String priKeyName) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	public abstract String getPriKey(String priKeyName) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Public keys use their own save and get pair, keyed by pubKeyName.
	 */
	public abstract boolean savePubKey(String pubKeyName, String pubKeyValue) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	public abstract String getPubKey(String pubKeyName) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Returns an int rather than the boolean that savePriKey returns.
	 */
	public abstract int deletePriKey(String priKeyName) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Takes only a key name and reports the result as a boolean.
	 */
	public abstract boolean genBJTKey(String keyName) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Only this overload of genBJTSN declares UnsupportedEncodingException; the int type overload
	 * below does not.
	 */
	public abstract String genBJTSN(String inData) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Adds an int type to the one-argument form.
	 */
	public abstract String genBJTSN(String inData, int type) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * genBJTSNwithoutSFZ mirrors genBJTSN's two overloads, with and without an int type.
	 */
	public abstract String genBJTSNwithoutSFZ(String inData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	public abstract String genBJTSNwithoutSFZ(String inData, int type) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	//---------------------基础服务-----------------------
	public abstract boolean reloadMetricsLog(boolean logEnable) throws CommonClientException;

	/**
	 * @return 是否保存成功
	 */
	public abstract boolean saveSystemInfo(String name, String info) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * @return 是否保存成功
	 */
	public abstract boolean saveTssSystemInfo(String name, String info) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * @return 是否设置成功
	 */
	public abstract boolean setSyslog(String syslogServIP, int syslogServPort) throws CommonClientException, UnsupportedEncodingException;

	/**
	 * 获取调试输出级别
	 */
	public abstract String getLogLevel() throws CommonClientException, UnsupportedEncodingException;

	/**
	 * 设置调试输出级别
	 *
	 * @return 操作结果, true成功, false失败
	 */
	public abstract boolean setLogLevel(String inData) throws CommonClientException, UnsupportedEncodingException;

	/***************************业务系统配置********************************************/
	public abstract String getSystemInfo(String type, String category, int totalLength, int startPos) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Same parameters as getSystemInfo, with totalLength before startPos; both are ints, so
	 * swapping them still compiles.
	 */
	public abstract String getTssSystemInfo(String type, String category, int totalLength, int startPos) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Takes a certSN and returns an int.
	 */
	public abstract int deleteTempKeyCertInfo(String certSN) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * 系统获取查询的总长度
	 *
	 * @param type     查询的系统类型
	 * @param category 关键字过滤
	 */
	public abstract int getSystemInfoLength(String type, String category) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Counterpart of getSystemInfoLength, taking the same type and category filters.
	 */
	public abstract int getTssSystemInfoLength(String type, String category) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * The int array is passed by reference, so the implementation can write values into it that
	 * the caller sees after the call.
	 */
	public abstract byte[] getSignDataForGm(String cert, byte[] oriData, byte[] mode, int[] ret) throws SVSConnectException, UnkownException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * Same parameter list and exceptions as getSignDataForGm.
	 */
	public abstract byte[] getSignData(String cert, byte[] oriData, byte[] mode, int[] ret) throws SVSConnectException, UnkownException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * Returns a raw Map, so callers cast its entries themselves.
	 */
	public abstract Map getP10(byte[] cert, byte[] mode, int[] dn) throws SVSConnectException, UnkownException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * The candidate String is also what deleteTempCert takes.
	 */
	public abstract String getCert(String candidate) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Returns a raw List, selected by the mode bytes.
	 */
	public abstract List getBusinessLog(byte[] mode) throws SVSConnectException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Same shape as getBusinessLog.
	 */
	public abstract List getTssBusinessLog(byte[] mode) throws SVSConnectException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Separate from getServerCertificate; both take no arguments.
	 */
	public abstract String getTSServerCertificate() throws SVSConnectException, CommonClientException;

	/**
	 * Pairs with verifySignedDataByP7DetachForJit, which takes this String result with the
	 * original bytes.
	 */
	public abstract String signDataByP7DetachForJit(byte[] signbyte) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Declares neither SVSConnectException nor ParameterInvalidException.
	 */
	public abstract String verifySignedDataByP7DetachForJit(byte[] inData, String inSignedData) throws CommonClientException, UnsupportedEncodingException, ParameterTooLongException;

	/**
	 * The MOFJit pair declares only CommonClientException.
	 */
	public abstract String signDataByP7DetachForMOFJit(byte[] signbyte) throws CommonClientException;

	/**
	 * Takes the original bytes and the String from signDataByP7DetachForMOFJit.
	 */
	public abstract String verifySignedDataByP7DetachForMOFJit(byte[] inData, String inSignedData) throws CommonClientException;

	/**
	 * Returns bytes; verifySignedDataNoDER takes the certificate name, signature bytes and
	 * original bytes.
	 */
	public abstract byte[] signDataNoDER(byte[] inData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * 获取所有临时证书
	 */
	public abstract String getAllTempCert() throws SVSConnectException, CommonClientException;

    /**
     * 证书公钥加密接口
     */
    public abstract byte[] pubKeyEncrypt(String certSn, byte[] caleData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

    /**
     * 获取服务端证书
     */
    public abstract String getServerCertBySn(String svrCertSN) throws SVSConnectException, ParameterInvalidException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Declares neither CommonClientException nor UnsupportedEncodingException, unlike nearby
	 * certificate methods; keyUsage and inKeyAlg are ints whose meaning is set by the
	 * implementation.
	 */
	public abstract String generateCert(String clientInfo, int keyUsage, int inKeyAlg) throws SVSConnectException, ParameterTooLongException;

	/**
	 * 获取生成的证书
	 */
	public abstract String getGenerateCert(String instruction) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * 保存生成的证书
	 */
	public abstract boolean saveGenerateCert(String cert, String token) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * 证书入库
	 */
	public abstract boolean saveCert(String certName) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * 删除证书
	 */
	public abstract int deleteCert(String certName) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * 检查证书是否存在于数据库
	 *
	 * @return true: 存在, false: 不存在
	 */
	public abstract boolean containsCert(String certName) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Takes no arguments and returns one String.
	 */
	public abstract String getAllTempKeyCertInfo() throws SVSConnectException, CommonClientException;

	/**
	 * Despite the method name, the argument is named certSN.
	 */
	public abstract String getCertByID(String certSN) throws CommonClientException, ParameterTooLongException, UnsupportedEncodingException;

	/**
	 * 保存P10申请信息
	 *
	 * @param applyId  申请ID
	 * @param p10Apply p10申请串
	 */
	public abstract boolean saveCertReqInfo(String applyId, String p10Apply) throws CommonClientException, ParameterTooLongException;

	/**
	 * 获得该申请ID保存的P10申请信息
	 */
	public abstract String getCertReqInfoByID(String applyId) throws CommonClientException, ParameterTooLongException, UnsupportedEncodingException;

	/**
	 * totalLength comes before offset here, while getConditionCerts puts start before totalLength;
	 * all are ints, so the order must be checked by hand.
	 */
	public abstract String getCertReqInfoList(String oid, int totalLength, int offset) throws CommonClientException, ParameterTooLongException;

	/**
	 * The total is returned as a String, not an int, so callers parse it themselves.
	 */
	public abstract String getCertReqInfoTotal(String oid) throws CommonClientException, ParameterTooLongException, UnsupportedEncodingException;

	//对数据进行签名
	public abstract String signDataByID(String applyId, String inData) throws CommonClientException, ParameterTooLongException, UnsupportedEncodingException;

	//对数据的HASH进行签名
	public abstract String signHashDataByID(String applyId, byte hashData[]) throws CommonClientException, ParameterTooLongException, UnsupportedEncodingException;

	/**
	 * Checks a signature made through signDataByID for the same applyId, taking the hash as a
	 * String.
	 */
	public abstract boolean verifySignedDataByID(String applyId, String inHashData, String inSignedData) throws CommonClientException, ParameterTooLongException, UnsupportedEncodingException;

	/**
	 * Takes the hash and signature as bytes and returns a String.
	 */
	public abstract String verifySignedDataPkcs7_detach_hash_ForCPIC(byte[] hash, byte[] signResult) throws CommonClientException, UnsupportedEncodingException, ParameterTooLongException;

	/**
	 * Counterpart to signHashDataByID, taking the hash as bytes.
	 */
	public abstract boolean verifySignedHashDataByID(String applyId, byte[] hash, String inSignedData) throws CommonClientException, ParameterTooLongException, UnsupportedEncodingException;

	/**
	 * Takes the same candidate string as getCert and returns an int.
	 */
	public abstract int deleteTempCert(String candidate) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/***********************************对称加解密****************************************/

	public abstract byte[] symmEncryptData(byte[] mode, byte[] inSymmKey, int flax) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException;

	/**
	 * Adds an iv and an isPadding switch to the mode, key and flax arguments of symmEncryptData.
	 */
	public abstract byte[] symmEncryptDataIsPadding(byte[] clientInfo, byte[] inSymmKey, int flax, byte[] iv, boolean isPadding) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException;

	/**
	 * The only overload that takes both data and key as Strings and returns a String.
	 */
	public abstract String symmEncryptData(String clientInfo, String inSymmKey) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException;

	/**
	 * String data with a byte[] key, returning bytes; symmDecryptData(String, byte[]) takes the
	 * same types.
	 */
	public abstract byte[] symmEncryptData(String clientInfo, byte[] inSymmKey) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException;

	public abstract byte[] symmDecryptData(String clientInfo, byte[] inSymmKey) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException;

	/**
	 * Decrypt counterpart of the String, String overload of symmEncryptData.
	 */
	public abstract String symmDecryptData(String clientInfo, String inSymmKey) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException;

	/**
	 * Shares the flax argument with the byte[] symmEncryptData overload.
	 */
	public abstract byte[] symmDecryptData(byte[] clientInfo, byte[] inSymmKey, int flax) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException;

	/**
	 * Needs the same iv and isPadding values that symmEncryptDataIsPadding used.
	 */
	public abstract byte[] symmDecryptDataIsPadding(byte[] clientInfo, byte[] inSymmKey, int flax, byte[] iv, boolean isPadding) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException;

	/**
	 * SG_EncECBData and SG_DecECBData take the same data and key shape.
	 */
	public abstract byte[] SG_EncECBData(byte[] inData, byte[] key) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException;

	public abstract byte[] SG_DecECBData(byte[] inData, byte[] key) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException;

	/**
	 * The public key goes first here, while SG_SM2DecData takes the private key first.
	 */
	public abstract byte[] SG_SM2EncData(byte[] pubKey, byte[] inData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException;

	public abstract byte[] SG_SM2DecData(byte[] priKey, byte[] inData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException;

	/***********************************工具类****************************************/
	public abstract String base64Encode(byte[] data);

	/**
	 * Declares no checked exceptions, like base64Encode.
	 */
	public abstract byte[] base64Decode(String data);

	/**
	 * The int infoType selects the field; ParameterOutRangeException is declared for values the
	 * implementation rejects.
	 */
	public abstract String getTimeStampInfo(String timeStamp, int infoType) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * Takes a certName; verifyP7CounterSignYbq takes the original bytes and the countersign bytes.
	 */
	public abstract byte[] generatP7CounterSignYbq(byte[] inCounterSignData, String certName) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	public abstract String verifyP7CounterSignYbq(byte[] bOriData, byte[] counterSignData) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Returns a boolean, while the two-argument verifyTimeStamp returns an int.
	 */
	public abstract boolean verifyTimeStamp(String inTimeStampData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * Overloads with verifyTimeStampByCert(String, String, byte[]), which returns an int instead.
	 */
	public abstract boolean verifyTimeStampByCert(String inTimeStampData, String inCertSn) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	public abstract int verifyTimeStampByCert(String timeStamp, String infoType, byte[] cert) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * createTimeStampRequest also has a String overload with the same exceptions.
	 */
	public abstract String createTimeStampRequest(byte[] data) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Takes a single String and returns a String.
	 */
	public abstract String createTimeStampNoCert(String timeStamp) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Takes no input and returns the key as bytes.
	 */
	public abstract byte[] initKey() throws SVSConnectException, ParameterOutRangeException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * Bytes in, bytes out; encodeEnvelopedData produces this kind of input from a certSn.
	 */
	public abstract byte[] decodeEnvelopedData(byte[] inData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * The ForJit pair declares UnsupportedEncodingException and no SVSConnectException.
	 */
	public abstract byte[] decodeEnvelopedDataForJit(byte[] byIn) throws CommonClientException, UnsupportedEncodingException, ParameterTooLongException;

	/**
	 * Takes a file path and a password String and returns bytes.
	 */
	public abstract byte[] decodeP7Envelope(String sigDataFile, String certPwd) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Recipient chosen by certSn.
	 */
	public abstract byte[] encodeEnvelopedData(String certSn, byte[] inData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * Same certSn and byte input as encodeEnvelopedData.
	 */
	public abstract byte[] encodeEnvelopedDataForJit(String certSn, byte[] dataToEncoded) throws CommonClientException, UnsupportedEncodingException, ParameterTooLongException;

	/**
	 * Declares UnsupportedEncodingException, unlike getTimeStampInfo.
	 */
	public abstract String getStandardTSInfo(String timeStamp, int infoType) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException;

	/**
	 * Returns an int for the data and timestamp bytes.
	 */
	public abstract int verifyStandardTS(String inTimeStampData, byte[] inTimeStamp) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException;

	/**
	 * Takes inHashData, like createTS.
	 */
	public abstract String createStandardTS(String inHashData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException;

	/**
	 * The boolean bHash comes after the data bytes.
	 */
	public abstract String createStandardTSRequest(byte[] data, boolean bHash) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException;

	/**************************************** 用户自定义分页查询 ***************************************/
	public abstract int getConditionAuditLogLength(String fileName, String serverType, String serviceType, String user, String begin) throws SVSConnectException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Same start, totalLength order as getConditionCerts, without filters.
	 */
	public abstract String getPageCerts(int start, int totalLength) throws SVSConnectException, CommonClientException;

    /**
     * signDataReAllInfo overloads return a String for byte[] or String input.
     */
    public abstract String signDataReAllInfo(byte[] data) throws SVSConnectException, ParameterTooLongException, CommonClientException;

    public abstract String signDataReAllInfo(String data) throws SVSConnectException, ParameterTooLongException, CommonClientException;

    /**
     * validateCert and validateAndSaveCert take the same certDn and return an int.
     */
    public abstract int validateCert(String certDn) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, ParameterOutRangeException, CommonClientException;

    public abstract int validateAndSaveCert(String certDn) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

    /**
     * Takes a certSn and returns a String.
     */
    public abstract String updateKeyCert(String certSn) throws SVSConnectException, ParameterTooLongException, CommonClientException;

    /**
     * The first parameter is named second and the second is named first; both are Strings, so
     * swapped arguments compile.
     */
    public abstract boolean saveKeyCertInfo(String second, String first) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * The byte[] overload returns bytes, while getP7SignatureInfo(String, int) returns a String.
	 */
	public abstract byte[] getP7SignatureInfo(byte[] pkcs7Signature, int infoType) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * Same String and int infoType shape as getTimeStampInfo.
	 */
	public abstract String getTSInfo(String timeStamp, int infoType) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * Takes the data, a certificate serial and the timestamp bytes.
	 */
	public abstract int verifyTSByCert(String inTimeStampData, String inCertSn, byte[] inTimeStamp) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * Reads the data from inFilePath and declares the widest set of exceptions among the timestamp
	 * checks.
	 */
	public abstract int verifyTSByFile(String inFilePath, String inTimeStamp) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnsupportedEncodingException, CommonClientException, ParameterOutRangeException, UnkownException;

	/**
	 * 获取P7签名信息
	 *
	 * @param pkcs7Signature 签名
	 * @param infoType       类型
	 */
	public abstract String getP7SignatureInfo(String pkcs7Signature, int infoType) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException, CommonClientException;

	/**
	 * Takes one accessPath String and returns a boolean.
	 */
	public abstract boolean saveAuditLog(String accessPath) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Returns bytes; the detached variant below takes the same input.
	 */
	public abstract byte[] signHashedData(byte[] inHashData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

    /**
     * verifySignHashedDataPkcs7_detach checks its output against the original data.
     */
    public abstract byte[] signHashedDataPkcs7_detach(byte[] inHashData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Takes a String, while verifyP7CounterSign takes bytes.
	 */
	public abstract String generatP7CounterSign(String pkcs7Data) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Declares only SVSConnectException and ParameterTooLongException.
	 */
	public abstract boolean verifySignHashedDataPkcs7_detach(byte[] oriData, byte[] signResult) throws SVSConnectException, ParameterTooLongException;

	/**
	 * Returns a String for the countersign bytes.
	 */
	public abstract String verifyP7CounterSign(byte[] pkcs7Data) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Takes a String plus two byte arrays and returns a boolean.
	 */
	public abstract boolean verifySignatureByHashedData(String data, byte[] base64String, byte[] oriString) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException, CommonClientException;

	/**
	 * Takes only the original data String and returns an int.
	 */
	public abstract int verifySignedDataByP7AttachWithHash(String oriData) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException;

	/**
	 * verifyP7DetachedAndTS takes the original data and this method's result.
	 */
	public abstract byte[] signP7DetachedAndTS(byte[] signHashBytes) throws SVSConnectException, ParameterTooLongException, UnsupportedEncodingException, CommonClientException;

	/**
	 * String overload of the byte[] createTimeStampRequest above.
	 */
	public abstract String createTimeStampRequest(String clientInfo) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * The asBase64 flag chooses how the request is returned as a String.
	 */
	public abstract String createTSRequest(byte[] data, boolean asBase64) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException;

	/**
	 * 创建时间戳请求
	 *
	 * @param inFilePath 文件路径
	 */
	public abstract String createTSRequestByFile(String inFilePath, boolean asBase64) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnsupportedEncodingException, CommonClientException;

	/**
	 * createTSByOriginalData has String and byte[] overloads with the same exceptions.
	 */
	public abstract String createTSByOriginalData(String inOriginalData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	public abstract String createTSByOriginalData(byte[] inOriginalData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Verified by verifySignedDataByP7Attach, which takes only this String.
	 */
	public abstract String signDataByP7Attach(String signData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

    /**
     * byte[] overload of signDataByP7Attach.
     */
    public abstract String signDataByP7Attach(byte[] signData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * Related to verifyP7DetachedAndTimeStampedData and generateP7DetachedByP7AndTimeStampedData,
	 * which also work with detached, timestamped data.
	 */
	public abstract byte[] createP7DetachedAndTimeStampedData(byte[] signedContent) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**********************************SG接口*****************************************/

	/**
	 * 更新摘要数据
	 */
	public abstract void SG_SM3UpDate(byte[] input) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException;

	/**
	 * 生成SM3杂凑结果
	 */
	public abstract byte[] SG_SM3Final() throws SVSConnectException, CommonClientException, UnsupportedEncodingException;

    /**
     * Checked by verifySignedDataByP7Detach, which takes the original bytes and this String.
     */
    public abstract String signDataByP7Detach(byte[] byInData) throws SVSConnectException, ParameterTooLongException, CommonClientException;

	/**
	 * The app name goes in as bytes here, unlike the String app names used elsewhere.
	 */
	public abstract byte[] authRequest(byte[] appName, byte[] pack) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, UnsupportedEncodingException, CommonClientException;

	/**
	 * Same byte input and output as decodeEnvelopedData, with identical exceptions.
	 */
	public abstract byte[] decodeEnvelopedData_MOF(byte[] inEnvelopedData) throws SVSConnectException, ParameterTooLongException, CommonClientException;
}
