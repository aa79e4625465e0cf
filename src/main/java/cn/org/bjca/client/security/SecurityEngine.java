/*
 * Client-side engine that turns signing, verification, random-number, hashing and
 * server-administration calls into numbered business requests to a remote service. Every request
 * goes through sendAndReceiveMsg (or its TSS twin), which frames the encoded app name and the
 * arguments built by makeParamList into one message and hands it to TransportTool. Each public
 * method then reads the reply's state id: 0 means the body holds the result, and any other value
 * is looked up with MsgUtil, logged together with the arguments, and usually thrown as
 * CommonClientException. The only per-instance state is the encoded app name, fixed in the
 * constructor and reused by every request.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.entity.MessageEntity;
import cn.org.bjca.client.entity.ParamEntity;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.framework.transport.Transport;
import cn.org.bjca.client.framework.transport.TransportTool;
import cn.org.bjca.client.protocol.SVSClientRecevieMessage;
import cn.org.bjca.client.protocol.SVSClientSendMessage;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.HashUtil;
import cn.org.bjca.client.utils.MsgUtil;
import cn.org.bjca.client.utils.ParamValidator;
import cn.org.bjca.client.utils.sm3Util.SM3Digest;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 签名签名验证，随机数,Hash
 */
public class SecurityEngine implements SuperEngine {
	
	private static long updateInterval = 15 * 1000L;
	
	ThreadLocal<SM3Digest> sm3Local = new ThreadLocal<SM3Digest>();

	/**
	 * Byte length of the encoded app name, not its character count; the framing arithmetic in both
	 * send methods adds it to the body length.
	 */
	private int appNameLength;

	/**
	 * App name encoded once with the configured charset; the shown code assigns these three fields
	 * only in the constructor and every request reuses them.
	 */
	private byte[] appNameByte;

	/**
	 * Length prefix for the app name, sent just before appNameByte so the server can split the
	 * name from the arguments.
	 */
	private byte[] appNameLengthByte;
	
	
	/**
	 *
	 * @param appName 当前应用名称
     */
	public SecurityEngine(String appName) {
		// The charset comes from PropertiesConfig, so the bytes sent for the app name depend on
		// configuration; a null appName fails here with a NullPointerException.
		String encoding = PropertiesConfig.getEncoding();// 当前编码方式
		appNameByte = appName.getBytes(Charset.forName(encoding));
		// Counted in bytes: a two-character name in an encoding that uses three bytes per
		// character gives 6.
		appNameLength = appNameByte.length;
		appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);
	}
	
	/**
	 * 客户端向服务端发送请求数据的方法
	 * 
	 * @param businessId 业务号
	 * @param param 参数列表
	 * @return 服务器端返回信息对象
	 * @throws CommonClientException
	 */
	public MessageEntity sendAndReceiveMsg(int businessId,
			ArrayList param) throws CommonClientException{
		// 首先组装消息
		ArrayList bodyList = new ArrayList();
		// The app name always travels as the first length/bytes pair, ahead of every argument
		// pair.
		bodyList.add(appNameLengthByte);
		bodyList.add(appNameByte);

		// Starts with 4 bytes of length prefix per pair (arguments plus the app name pair), a
		// fixed 16, and the name bytes; each argument's byte length is added in the loop. Example:
		// name of 6 bytes and two arguments of 5 and 10 bytes gives 3*4+16+6 = 34, then 34+5+10 =
		// 49.
		int bodyLength = (param.size() + 1) * 4 + 16 + appNameLength;
		// Counts list entries, two per pair; for two arguments this is 6, which equals the final
		// size of bodyList.
		int bodySum = (param.size() + 1) * 2;
		for (int i = 0; i < param.size(); i++) {
			// Elements of the raw list must be ParamEntity, or the cast throws ClassCastException;
			// makeParamList builds lists of that shape.
			byte[] curBody = (((ParamEntity) param.get(i)).toBytes());
			int curBodyLen = curBody.length;
			byte[] curBodyL = (ArrayByteUtil.intToByte(curBodyLen));
			bodyLength = bodyLength + curBodyLen;
			bodyList.add(curBodyL);
			bodyList.add(curBody);
		}
		// 其次消息发送并返回消息
		SVSClientRecevieMessage svsClientRecevieMessage = (TransportTool
				.dealMessageForSVS(new SVSClientSendMessage(bodyLength, 2,
						businessId,0,bodySum, bodyList)));
		// A null reply means the exchange itself failed; getActiveThreadNum matches the text
		// "exchange data with server error" to turn this into SVSConnectException, so that wording
		// must stay in step with it.
		if (svsClientRecevieMessage == null)
			throw new CommonClientException("businessId = " + businessId + "exchange data with server error");
		// 最后获取返回信息
		return new MessageEntity(svsClientRecevieMessage.getStateId(),
				svsClientRecevieMessage.getParamBody());
	}

	/**
	 * 客户端向TSS服务端发送请求数据的方法
	 *
	 * @param businessId 业务号
	 * @param param 参数列表
	 * @return 服务器端返回信息对象
	 * @throws CommonClientException
	 */
	public MessageEntity sendAndReceiveMsgForTSS(int businessId, ArrayList param) throws CommonClientException {
		// 首先组装消息
		ArrayList bodyList = new ArrayList();
		// Builds the body exactly as sendAndReceiveMsg does, so both servers receive the same
		// layout; only the transport route, dealMessageForTSS, differs.
		bodyList.add(appNameLengthByte);
		bodyList.add(appNameByte);

		int bodyLength = (param.size() + 1) * 4 + 16 + appNameLength;
		int bodySum = (param.size() + 1) * 2;
		for (int i = 0; i < param.size(); i++) {
			byte[] curBody = (((ParamEntity) param.get(i)).toBytes());
			int curBodyLen = curBody.length;
			byte[] curBodyL = (ArrayByteUtil.intToByte(curBodyLen));
			bodyLength = bodyLength + curBodyLen;
			bodyList.add(curBodyL);
			bodyList.add(curBody);
		}
		// 其次消息发送并返回消息
		SVSClientRecevieMessage svsClientRecevieMessage = (TransportTool
				.dealMessageForTSS(new SVSClientSendMessage(bodyLength, 2,
						businessId,0,bodySum, bodyList)));
		// Uses the same failure text as sendAndReceiveMsg, so getActiveThreadNum's conversion to
		// SVSConnectException also covers TSS exchange failures.
		if (svsClientRecevieMessage == null)
			throw new CommonClientException("businessId = " + businessId + "exchange data with server error");
		// 最后获取返回信息
		return new MessageEntity(svsClientRecevieMessage.getStateId(),
				svsClientRecevieMessage.getParamBody());
	}
	/**
	 * 客户端参数组转成ArrayList
	 * 
	 * @param params
	 * @return ArrayList
	 * @throws CommonClientException
	 */
	private ArrayList<ParamEntity> makeParamList(Object... params) throws CommonClientException {
		// A null varargs array and a call with no arguments both yield an empty list, which still
		// produces a valid request holding only the app name.
		int len = params != null ? params.length : 0;
		ArrayList<ParamEntity> list = new ArrayList<ParamEntity>(len);
		if (len == 0) return list;
		for (Object obj : params) {
			ParamEntity paramEntity = null;
			if (obj == null) {
				// A null argument becomes an empty byte payload instead of being dropped, so
				// argument positions seen by the server stay the same.
				paramEntity = new ParamEntity(new byte[0]);
			}
			else if (obj instanceof String) {
				paramEntity = new ParamEntity((String) obj);
			}
			else if (obj instanceof Boolean) {
				// Primitive arguments such as genRandom's int or reloadMetricsLog's boolean reach
				// here autoboxed and are unwrapped for the matching ParamEntity constructor.
				paramEntity = new ParamEntity(((Boolean) obj).booleanValue());
			}
			else if (obj instanceof byte[]) {
				paramEntity = new ParamEntity((byte[]) obj);
			}
			else if (obj instanceof Integer) {
				paramEntity = new ParamEntity(((Integer) obj).intValue());
			}
			else {
				// Any type outside String, Boolean, byte[] and Integer is rejected, for example a
				// Long or an int[], before anything is sent.
				throw new CommonClientException("param convert error:not supported param type[" + obj.getClass() + "]");
			}
			list.add(paramEntity);
		}
		return list;
	}

	/**
	 * 释放资源
	 * 
	 * @return 释放资源的成功与否【boolean】true：成功 false：失败
	 */
	public boolean finalizeAllEngine() {
		// The release result is captured first and listApp is cleared afterwards either way, so
		// the cleanup does not depend on the pool release succeeding.
		boolean resStatus = Transport.releaseConnectionPool();
		listApp.clear();
		return resStatus;
	}

	/**
	 * 生成随机数
	 *
	 * @param len 随机数的长度
	 * @return 生成的随机数
	 * @throws CommonClientException
	 */
	public byte[] genRandom(int len)
			throws CommonClientException {
		// The requested length is sent as a single Integer argument; the length is not
		// range-checked on the client side.
		ArrayList param = this.makeParamList(len);

		MessageEntity svsReceiveMessage;

		svsReceiveMessage = this.sendAndReceiveMsg(13,
				param);

		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		// Error path shared by most methods: the reply body is read as the server's error
		// description, the state id is mapped to a message, both the error and the arguments are
		// logged, and the same three values are thrown.
		if (stateId != 0) {
			byte[] errorByte = svsReceiveMessage.getParamBody();
			// new String without a charset decodes with the platform default, unlike the
			// constructor, which uses the configured encoding.
			String errorDesc = errorByte != null ? new String(errorByte)
					: null;
			String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg,
					errorDesc, "genRandom(int len)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(len));
			throw new CommonClientException(stateId, errorMsg, errorDesc);
		}
		// The random bytes are the reply body as returned; their count is not compared with len
		// here.
		return svsReceiveMessage.getParamBody();
	}

	//engine基础服务方法---------------------------------------------------------------------------------------------
    /**
	 * base64编码
	 * 
	 * @param inData
	 *            需要编码的源数据
	 * @return base64编码的字符串
	 * 
	 * */
	public String base64Encode(byte[] inData) {
		// A fresh Base64Util per call keeps no state between calls.
		return new Base64Util().BJS_EncodeBase64(inData);
	}

	/**
	 * base64解码
	 * 
	 * @param inData
	 *            需要解码的源字符串
	 * @return base64解码后转成字节数组
	 * 
	 * */
	public byte[] base64Decode(String inData) {
		return new Base64Util().BJS_DecodeBase64(inData);
	}

	/**
	 * 获取HASH值的字节数据
	 * 
	 * @param inData
	 *            需要进行HASH运算的数据
	 * @return 将数据转成HASH值
	 */
	public byte[] hash_byte(byte[] inData) {
		try {
			byte[] hashAlg = getHashAlg();
			// The algorithm name is the raw bytes of getHashAlg() decoded with the default
			// charset; when that returns null, "SHA1" is used.
			String algorithmName = hashAlg == null ? "SHA1" : new String(hashAlg);  //默认为SHA1
			return HashUtil.hash(algorithmName, inData, null);
		} catch (Exception e) {
			// Any failure, including an algorithm name HashUtil does not accept, is logged and
			// turned into a null return, so callers must check for null instead of catching.
			LoggerUtil.debuglog("hash_byte error!", e);
			LoggerUtil.errorlog("hash_byte error!", e);
			return null;
		}
	}
	//engine配置信息读取服务方法-------------------------------------------------------------------------------------------


	/**
	 * 获取当前正在使用线程数
	 * @return 当前正在使用线程数
	 * @throws ParameterOutRangeException
	 * @throws SVSConnectException
	 * @throws CommonClientException
	 */
	public int getActiveThreadNum() throws ParameterOutRangeException,
			SVSConnectException, CommonClientException {
		// Takes no arguments, so the request carries only the app name.
		ArrayList param = makeParamList();
		int stateId;
		byte[] errorByte;
		try {

			// The SVS server is asked first; the TSS server is only tried when the SVS reply
			// carries state 10021.
			MessageEntity svsReceiveMessage= sendAndReceiveMsg(1002, param);

			stateId = svsReceiveMessage.getStateId();
			errorByte = svsReceiveMessage.getParamBody();
			if (stateId == 0) {
				// On success the body is read as an int by ArrayByteUtil.byteToInt.
				return ArrayByteUtil
						.byteToInt(errorByte);
			} else if (stateId == 10021) {//TSS服务端 获取活动线程数
				param.clear();
				// Second attempt against the TSS server with the same business id and an empty
				// argument list.
				MessageEntity tssReceiveMessage = sendAndReceiveMsgForTSS(1002, param);
				// stateId is overwritten with the TSS result, while errorByte still holds the SVS
				// reply body, so a failed TSS attempt is logged with the SVS description.
				stateId = tssReceiveMessage.getStateId();
				if (stateId == 0) {
					return ArrayByteUtil
							.byteToInt(tssReceiveMessage.getParamBody());
				}
			}

		} catch (CommonClientException e) {
			// Exchange failures from either server become SVSConnectException by matching the
			// message text; every other CommonClientException is rethrown unchanged.
			if (e.getMessage() != null
					&& e.getMessage().contains("exchange data with server error")) {
				throw new SVSConnectException(e.getMessage());
			} else {
				throw e;
			}
		}
		// Reached only on a nonzero state, since every catch path throws and every success path
		// returns, which is also why stateId and errorByte are known to be assigned here.
		String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
		String errorDesc = errorByte != null ? new String(errorByte)
				: null;
		LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg,
				errorDesc, "getActiveThreadNum()"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog());
		// Only state 10021 throws, which after the fallback means the TSS server also answered
		// 10021; any other failure falls through to 0.
		if (stateId == 10021){
			throw new ParameterOutRangeException(
					"The application name is not exist !");
		}
		// Other failures are logged and reported as 0, the same value as a genuine count of zero
		// threads.
		return 0;
	}


	/**
	 * 获取当前线程完成任务总数
	 * @return 完成任务总数
	 * @throws CommonClientException
	 */
	public long getCompletedTaskNum() throws CommonClientException {
		// 首先组装消息
			MessageEntity svsReceiveMessage = sendAndReceiveMsg(13,
					makeParamList());
			byte[] errorByte;
			int stateId = svsReceiveMessage.getStateId();
			// The count is read as a long from the reply body through ArrayByteUtil.byteToLong.
			if (stateId == 0) {
				errorByte = svsReceiveMessage.getParamBody();
				return ArrayByteUtil.byteToLong(errorByte);
			}

			// A nonzero state is logged but never thrown; the method returns 0 instead.
			errorByte = svsReceiveMessage.getParamBody();
			String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
			String errorDesc = errorByte != null ? new String(errorByte)
					: null;
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg,
					errorDesc, "getCompletedTaskNum()"));

		LoggerUtil.errorlog(MsgUtil.makeParamsLog());
		return 0;
	}

	//engine系统日志管理服务方法--------------------------------------------------------------------------------------

	/**
	 * 获取日志级别
	 * @return 日志级别
	 * @throws CommonClientException
	 */
	public String getLogLevel() throws CommonClientException {
		MessageEntity svsReceiveMessage;
		svsReceiveMessage = this.sendAndReceiveMsg(3018,
				makeParamList());
		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		byte[] b = svsReceiveMessage.getParamBody();
		// The level string is the reply body decoded with the platform default charset.
		if (stateId == 0) {
			return new String(b) ;
		}
		String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
		String errorDesc = b != null ? new String(b) : null;
		LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, errorDesc,
				"getLogLevel()"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog());
		// Unlike the count queries, a failed level query throws rather than returning a default.
		throw new CommonClientException(stateId, errorMsg, errorDesc);
	}

	/**
	 * 设置日志级别
	 * @param level 日志级别
	 * @return 设置结果
	 * @throws CommonClientException
	 */
	public boolean setLogLevel(String level) throws CommonClientException {
		// Validation failures are reported with state 10030 and the validator's message before any
		// request is sent.
		ParamValidator pv = MsgUtil.makeParamValidator().checkStringNotNull(
				"level", level);
		if (pv.notValid()) {
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		}
		ArrayList param = this.makeParamList(level);

		MessageEntity svsReceiveMessage;

		svsReceiveMessage = this.sendAndReceiveMsg(3019,
				param);

		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		byte[] b = svsReceiveMessage.getParamBody();
		if (stateId == 0) {
			// The boolean result is decoded from the reply body by ArrayByteUtil.byteToBoolean; a
			// failure state throws instead of returning false.
			return ArrayByteUtil.byteToBoolean(b);
		}
		String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
		String errorDesc = b != null ? new String(b) : null;
		LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, errorDesc,
				"setLogLevel(String level)"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(level));
		throw new CommonClientException(stateId, errorMsg, errorDesc);
	}

	/**
	 * 设置日志系统ip和端口
	 * @param ipAdd 日志系统ip
	 * @param port 日志系统端口
	 * @return 设置结果
	 * @throws CommonClientException
	 */
	public boolean setSyslog(String ipAdd, int port)
			throws CommonClientException {
		// Only ipAdd is validated; the port is sent as given, without a range check.
		ParamValidator pv = MsgUtil.makeParamValidator().checkStringNotNull(
				"ipAdd", ipAdd);
		if (pv.notValid()) {
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		}
		// Sent as two arguments, the address string followed by the port as an Integer.
		ArrayList param = this.makeParamList(ipAdd,port);

		MessageEntity svsReceiveMessage;

		svsReceiveMessage = this.sendAndReceiveMsg(3020,
				param);

		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		byte[] b = svsReceiveMessage.getParamBody();
		if (stateId == 0) {
			return ArrayByteUtil.byteToBoolean(b);
		}
		String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
		String errorDesc = b != null ? new String(b) : null;
		LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, errorDesc,
				"setSyslog(String ipAdd, int port)"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(ipAdd,port));
		throw new CommonClientException(stateId, errorMsg, errorDesc);
	}

	/**
	 * 打开或关闭metrics日志管理
	 * @param isStart 是否打开
	 * @return 设置结果
	 * @throws CommonClientException
	 */
	public boolean reloadMetricsLog(boolean isStart)
			throws CommonClientException {

		// The flag is sent as a single Boolean argument; a failure state throws instead of
		// returning false.
		ArrayList param = makeParamList(isStart);

		MessageEntity svsReceiveMessage;

		svsReceiveMessage = this.sendAndReceiveMsg(3021,
				param);

		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		byte[] b = svsReceiveMessage.getParamBody();
		if (stateId == 0) {
			return ArrayByteUtil.byteToBoolean(b);
		}
		String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
		String errorDesc = b != null ? new String(b) : null;
		LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, errorDesc,
				"reloadMetricsLog(boolean isStart)"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(isStart));
		throw new CommonClientException(stateId, errorMsg, errorDesc);
	}

	//engine签名验签及加解密服务方法---------------------------------------------------------------------------------

	/**
	 * 原文签名方法
	 * 
	 * @param inData
	 *            需要签名的原文数据
	 * @return 已经签名过的数据
	 * @throws CommonClientException
	 */
	public byte[] signData(byte[] inData) throws CommonClientException {
		// A null inData is rejected locally with state 10030, so the server never receives an
		// empty signing request from this path.
		ParamValidator pv = MsgUtil.makeParamValidator().checkBytesNotNull(
				"inData", inData);
		if (pv.notValid()) {
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		}
		byte[] resultData;
		MessageEntity svsReceiveMessage;

		// A byte[] is not an Object[], so the varargs call wraps inData as one argument rather
		// than spreading its bytes.
		svsReceiveMessage = this.sendAndReceiveMsg(1,
				makeParamList(inData));
		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		// On success the reply body is the signature as returned by the server, with no
		// client-side parsing.
		if (stateId == 0) {
			resultData = svsReceiveMessage.getParamBody();
		} else {
			byte[] errorByte = svsReceiveMessage.getParamBody();
			String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
			String errorDesc = errorByte != null ? new String(errorByte)
					: null;
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg,
					errorDesc, "signData(byte[] inData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
			throw new CommonClientException(stateId, errorMsg, errorDesc);
		}

		return resultData;

	}

	/**
	 * 原文签名方法（签名值没有DER编码）
	 * 
	 * @param inData
	 *            需要签名的原文数据
	 * @return  已经签名过的数据（生成的签名值部分是没有经DER编码过的）
	 * @throws CommonClientException
	 */
	public byte[] signDataNoDER(byte[] inData) throws CommonClientException {
		ParamValidator pv = MsgUtil.makeParamValidator().checkBytesNotNull(
				"inData", inData);
		if (pv.notValid()) {
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		}
		byte[] resultData;
		MessageEntity svsReceiveMessage;

		// Same request shape as signData but business id 13101; the server returns the signature
		// without DER encoding.
		svsReceiveMessage = this.sendAndReceiveMsg(13101,
				makeParamList(inData));
		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		if (stateId == 0) {
			resultData = svsReceiveMessage.getParamBody();
		} else {
			byte[] errorByte = svsReceiveMessage.getParamBody();
			String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
			String errorDesc = errorByte != null ? new String(errorByte)
					: null;
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg,
					errorDesc, "signDataNoDER(byte[] inData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
			throw new CommonClientException(stateId, errorMsg, errorDesc);
		}

		return resultData;

	}

	/**
	 * 原文加时间戳签名方法
	 * 
	 * @param inData
	 *            需要签名的原文数据
	 * @return 已经签名过的数据
	 * @throws CommonClientException
	 */
	public byte[] signDataAndTime(byte[] inData) throws CommonClientException {
		ParamValidator pv = MsgUtil.makeParamValidator().checkBytesNotNull(
				"inData", inData);
		if (pv.notValid()) {
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		}
		byte[] resultData;
		MessageEntity svsReceiveMessage;

		// Business id 2006; the reply body is returned unchanged, exactly as in signData.
		svsReceiveMessage = this.sendAndReceiveMsg(2006,
				makeParamList(inData));

		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		if (stateId == 0) {
			resultData = svsReceiveMessage.getParamBody();
		} else {
			byte[] errorByte = svsReceiveMessage.getParamBody();
			String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
			String errorDesc = errorByte != null ? new String(errorByte)
					: null;
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg,
					errorDesc, "signDataAndTime(byte[] inData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
			throw new CommonClientException(stateId, errorMsg, errorDesc);
		}

		return resultData;

	}

	/**
	 * 验签方法
	 * 
	 * @param cert
	 *            签名者的证书 字节串。
	 * @param inData
	 *            需要签名的原文数据
	 * @param signedValue
	 *            已经签名过的数据
	 * @return 验签的结果 true/false
	 * @throws CommonClientException
	 */
	public boolean verifySignedData(byte[] cert, byte[] inData, byte[] signedValue)
			throws CommonClientException {
		// All three inputs are checked in one chain, and the validator's result text describes
		// whichever check failed.
		ParamValidator pv = MsgUtil.makeParamValidator().checkBytesNotNull(
				"cert", cert).checkBytesNotNull("inData", inData)
				.checkBytesNotNull("signedValue", signedValue);
		if (pv.notValid()) {
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		}
		boolean resultData;
		MessageEntity svsReceiveMessage;

		// Arguments are sent in the fixed order cert, inData, signedValue; swapping them changes
		// what the server verifies.
		svsReceiveMessage = this.sendAndReceiveMsg(2,
				makeParamList(cert, inData, signedValue));
		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		if (stateId == 0) {
			resultData = ArrayByteUtil.byteToBoolean(svsReceiveMessage
					.getParamBody());
		} else {
			byte[] errorByte = svsReceiveMessage.getParamBody();
			String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
			String errorDesc = errorByte != null ? new String(errorByte)
					: null;
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg,
					errorDesc,
					"verifySignedData(byte[] cert, byte[] inData, byte[] signedValue)"));
			LoggerUtil.errorlog(MsgUtil
					.makeParamsLog(cert, inData, signedValue));
			// State 10001 is logged like any error but then reported as false; every other nonzero
			// state throws.
			if (stateId == 10001) {
				return false;
			}
			throw new CommonClientException(stateId, errorMsg, errorDesc);
		}

		return resultData;
	}

	/**
	 * 验签方法（签名值没有DER编码）
	 * 
	 * @param cert
	 *            签名者的证书 字节串。
	 * @param inData
	 *            需要签名的原文数据
	 * @param signedValue
	 *            已经签名过的数据,生成的签名值部分是没有经DER编码过的
	 * @return 验签的结果 true/false
	 * @throws CommonClientException
	 */
	public boolean verifySignedDataNoDER(byte[] cert, byte[] inData,
			byte[] signedValue) throws CommonClientException {
		ParamValidator pv = MsgUtil.makeParamValidator().checkBytesNotNull(
				"cert", cert).checkBytesNotNull("inData", inData)
				.checkBytesNotNull("signedValue", signedValue);
		if (pv.notValid()) {
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		}
		boolean resultData;
		MessageEntity svsReceiveMessage;

		// Business id 13102 pairs with signDataNoDER, whose signatures carry no DER encoding.
		svsReceiveMessage = this.sendAndReceiveMsg(13102,
				makeParamList(cert, inData, signedValue));
		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		if (stateId == 0) {
			resultData = ArrayByteUtil.byteToBoolean(svsReceiveMessage
					.getParamBody());
		} else {
			byte[] errorByte = svsReceiveMessage.getParamBody();
			String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
			String errorDesc = errorByte != null ? new String(errorByte)
					: null;
			LoggerUtil
					.errorlog(MsgUtil
							.makeErrorLog(
									stateId,
									errorMsg,
									errorDesc,
									"verifySignedDataNoDER(byte[] cert, byte[] inData, byte[] signedValue)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, inData, signedValue));
			// Mirrors verifySignedData: 10001 becomes false after logging, and other failures
			// throw.
			if (stateId == 10001) {
				return false;
			}
			throw new CommonClientException(stateId, errorMsg, errorDesc);
		}

		return resultData;
	}

	/**
	 * 用证书验签方法
	 * 
	 * @param base64EncodeCert
	 *            签名者的证书 进行base64编码后的字符串
	 * @param inData
	 *            需要签名的原文数据
	 * @param signedValue
	 *            已经签名过的数据
	 * @return 签名者证书的信息
	 * @throws CommonClientException
	 */
	public String verifySignedDataAndCert(String base64EncodeCert,
			byte[] inData, byte[] signedValue) throws CommonClientException {
		ParamValidator pv = MsgUtil.makeParamValidator().checkStringNotNull(
				"base64EncodeCert", base64EncodeCert).checkBytesNotNull(
				"inData", inData).checkBytesNotNull("signedValue", signedValue);
		if (pv.notValid()) {
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		}
		MessageEntity svsReceiveMessage;

		// The certificate is Base64-decoded on the client before sending, so the server receives
		// raw certificate bytes, not the string.
		svsReceiveMessage = this.sendAndReceiveMsg(2003, makeParamList(
				new Base64Util().BJS_DecodeBase64(base64EncodeCert), inData, signedValue));

		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		byte[] errorByte;
		if (stateId == 0) {
			errorByte = svsReceiveMessage.getParamBody();
			// On success the certificate information is the reply body decoded with the platform
			// default charset.
			return new String(errorByte);
		}
		errorByte = svsReceiveMessage.getParamBody();
		String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
		String errorDesc = errorByte != null ? new String(errorByte)
				: null;
		LoggerUtil
				.errorlog(MsgUtil
						.makeErrorLog(
								stateId,
								errorMsg,
								errorDesc,
								"verifySignedDataAndCert(String base64EncodeCert, byte[] inData, byte[] signedValue)"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(base64EncodeCert, inData,
				signedValue));

		// Any nonzero state throws, so a failed verification never returns a string.
		throw new CommonClientException(stateId, errorMsg, errorDesc);
	}

	/**
	 * PKCS#7带原文签名方法
	 * 
	 * @param inData
	 *            需要签名的原文数据
	 * @return 已经签名过的PKCS#7数据
	 * @throws CommonClientException
	 */

	public byte[] signDataByP7Attach(byte[] inData) throws CommonClientException {
		ParamValidator pv = MsgUtil.makeParamValidator().checkBytesNotNull(
				"inData", inData);
		if (pv.notValid()) {
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		}
		byte[] resultData;
		MessageEntity svsReceiveMessage;

		// Business id 3 requests an attached PKCS#7 signature; the reply body is returned
		// unchanged.
		svsReceiveMessage = this.sendAndReceiveMsg(3,
				makeParamList(inData));

		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		if (stateId == 0) {
			resultData = svsReceiveMessage.getParamBody();
		} else {
			byte[] errorByte = svsReceiveMessage.getParamBody();
			String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
			String errorDesc = errorByte != null ? new String(errorByte)
					: null;
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg,
					errorDesc, "signDataByP7Attach(byte[] inData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
			throw new CommonClientException(stateId, errorMsg, errorDesc);
		}

		return resultData;

	}

	/**
	 * PKCS#7不带原文签名方法
	 * 
	 * @param inData
	 *            需要签名的原文数据
	 * @return 已经签名过的PKCS#7数据
	 * @throws CommonClientException
	 */

	public byte[] signDataByP7Detach(byte[] inData) throws CommonClientException {
		ParamValidator pv = MsgUtil.makeParamValidator().checkBytesNotNull(
				"inData", inData);
		if (pv.notValid()) {
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		}
		byte[] resultData;
		MessageEntity svsReceiveMessage;

		// Business id 2004 requests a detached PKCS#7 signature; error handling is the same as in
		// signDataByP7Attach.
		svsReceiveMessage = this.sendAndReceiveMsg(2004,
				makeParamList(inData));

		// 其次消息发送并返回消息
		int stateId = svsReceiveMessage.getStateId();
		if (stateId == 0) {
			resultData = svsReceiveMessage.getParamBody();
		} else {
			byte[] errorByte = svsReceiveMessage.getParamBody();
			String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
			String errorDesc = errorByte != null ? new String(errorByte)
					: null;
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg,
					errorDesc, "signDataByP7Detach(byte[] inData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
			throw new CommonClientException(stateId, errorMsg, errorDesc);
		}

		return resultData;

	}
}
