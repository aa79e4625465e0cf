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
import cn.org.bjca.client.constants.BusinessConstant;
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
import java.util.List;
import cn.org.bjca.client.constants.StateConstant;
import cn.org.bjca.client.entity.P10Info;
import cn.org.bjca.client.utils.PDFUtil;
import java.util.HashMap;
import java.util.Map;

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

		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.genRandom,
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
			MessageEntity svsReceiveMessage= sendAndReceiveMsg(BusinessConstant.getActiveThreadNum, param);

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
				MessageEntity tssReceiveMessage = sendAndReceiveMsgForTSS(BusinessConstant.getActiveThreadNum, param);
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
			MessageEntity svsReceiveMessage = sendAndReceiveMsg(BusinessConstant.getCompletedTaskNum,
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
		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.getLogLevel,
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
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		}
		ArrayList param = this.makeParamList(level);

		MessageEntity svsReceiveMessage;

		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.setLogLevel,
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
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		}
		// Sent as two arguments, the address string followed by the port as an Integer.
		ArrayList param = this.makeParamList(ipAdd,port);

		MessageEntity svsReceiveMessage;

		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.setSyslog,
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

		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.setMetricsLog,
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
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		}
		byte[] resultData;
		MessageEntity svsReceiveMessage;

		// A byte[] is not an Object[], so the varargs call wraps inData as one argument rather
		// than spreading its bytes.
		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.signData,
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
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		}
		byte[] resultData;
		MessageEntity svsReceiveMessage;

		// Same request shape as signData but business id 13101; the server returns the signature
		// without DER encoding.
		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.SIGNDATA_NODER,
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
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		}
		byte[] resultData;
		MessageEntity svsReceiveMessage;

		// Business id 2006; the reply body is returned unchanged, exactly as in signData.
		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.signDataAndTime,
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
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		}
		boolean resultData;
		MessageEntity svsReceiveMessage;

		// Arguments are sent in the fixed order cert, inData, signedValue; swapping them changes
		// what the server verifies.
		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.verifySignedData,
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
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		}
		boolean resultData;
		MessageEntity svsReceiveMessage;

		// Business id 13102 pairs with signDataNoDER, whose signatures carry no DER encoding.
		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.VERIFY_SIGNDATA_NODER,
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
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		}
		MessageEntity svsReceiveMessage;

		// The certificate is Base64-decoded on the client before sending, so the server receives
		// raw certificate bytes, not the string.
		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.verifySignedDataAndcert, makeParamList(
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
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		}
		byte[] resultData;
		MessageEntity svsReceiveMessage;

		// Business id 3 requests an attached PKCS#7 signature; the reply body is returned
		// unchanged.
		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.signDataByP7Attach,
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
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		}
		byte[] resultData;
		MessageEntity svsReceiveMessage;

		// Business id 2004 requests a detached PKCS#7 signature; error handling is the same as in
		// signDataByP7Attach.
		svsReceiveMessage = this.sendAndReceiveMsg(BusinessConstant.signDataByP7Detach,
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


    /**
     * 验证签名(p7签名数据中解出原文)
     * @param pkcs7SignedData   PKCS#7签名数据
     * @return true：验签成功；false：验签失败
     */
    public boolean verifySignedDataByP7Attach(byte[] pkcs7SignedData) throws CommonClientException {
        // If pkcs7SignedData fails its check (a null array, for example), notValid() is true and
        // the thrown exception carries getValidRes() as its detail, so nothing is sent.
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("pkcs7SignedData", pkcs7SignedData);
        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.verifySignedDataByP7Attach;

        // Service 4 receives only the signed data, because in the attached form the original
        // content travels inside the PKCS#7 structure itself.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(pkcs7SignedData));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();
        //如果stateId为0，则将返回值转换为boolean后返回
        if (stateId == 0) {
            // On success the body is decoded by ArrayByteUtil.byteToBoolean, so the service's
            // verdict, not the state id alone, decides the result.
            return ArrayByteUtil.byteToBoolean(paramBody);
        } else {
            //根据返回的stateId获取对应的错误信息

            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            // paramStr is the reply body read as text in the platform default charset, or null
            // when no body came back; it feeds both the error log and the exception detail.
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }
            // Both log lines are written before the outcome is chosen, so even the soft 10001 case
            // below leaves an error log with the state id, message, body text and method
            // signature, plus the argument.
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "verifySignedDataByP7Attach(byte[] pkcs7SignedData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(pkcs7SignedData));

            // Only state id 10001 becomes a plain false; any other non-zero id, for example 10002,
            // is thrown. A false return therefore comes either from a 0 reply whose body decodes
            // to false or from id 10001.
            switch (stateId) {
                case 10001:
                    return false;
                default:
                    throw new CommonClientException(stateId, errorMsg, paramStr);
            }
        }
    }

    /**
     * 验证PKCS#7签名（原文摘要方式）
     * @param data  原文
     * @param pkcs7SignedData   PKCS#7签名数据
     * @return 服务端返回的结果
     */
    public String verifySignedDataByP7Detach(byte[] data, byte[] pkcs7SignedData) throws CommonClientException {
        // If either the original data or the signature fails its check, the call stops with state
        // id 10030 before anything is sent.
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("originalData", data).
                checkBytesNotNull("pkcs7SignedData", pkcs7SignedData);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.verifySignedDataByP7Detach;

        // Service 2005 receives the original data first and the signature second, the same order
        // as the arguments.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(data, pkcs7SignedData));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();
        //如果stateId正常返回，则将返回值转换为字符串后返回
        if (stateId == 0) {
            // The result is a String rather than a boolean, decoded with the platform default
            // charset. This differs from the attached variant, so callers must read the text to
            // learn the outcome.
            return new String(paramBody);
        } else {
            //如果stateId为非零值，就由stateId获取相应的错误描述信息
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            //定义paramStr，由paramBody转换得到
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "verifySignedDataByP7Detach(byte[] originalData, byte[] pkcs7SignedData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(data, pkcs7SignedData));

            // No state id is softened here: 10001, which the attached variant maps to false, is
            // thrown like every other non-zero id.
            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }

    /**
     * 获取PKCS#7签名数据的签名者信息
     * @param pkcs7SignedData   PKCS#7签名数据
     * @param signerInfo 获取指定信息标签
     * @return 返回签名者信息；出错时返回null
     */
    public byte[] getP7SignatureInfo(byte[] pkcs7SignedData, int signerInfo) throws CommonClientException {
        // Only the signed data is checked; signerInfo is an int and is forwarded whatever its
        // value.
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("pkcs7SignedData", pkcs7SignedData);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.getP7SignatureInfo;

        // Service 16 receives the signed data and the signerInfo selector, which chooses the item
        // of signer information returned.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(pkcs7SignedData, signerInfo));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();
        // The body is returned as raw bytes with no charset decoding, so the caller interprets it
        // according to the requested item.
        if (stateId == 0) {
            //正常情况直接返回解析得到的签名者信息
            return paramBody;
        } else {
            //根据stateId获取对应的错误信息
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramstr;
            if (null != paramBody) {
                paramstr = new String(paramBody);
            } else {
                paramstr = null;
            }

            // Errors are logged but never thrown here: after logging, control leaves the else
            // branch and reaches the final return null.
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramstr, "getP7SignatureInfo(byte[] pkcs7SignedData, int type)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(pkcs7SignedData, signerInfo));

        }
        // A null result therefore stands for every non-zero state id alike, and the cause can be
        // told apart only from the error log.
        return null;
    }

    /**
     * 对xml数据签名
     * @param xmlData   xml数据
     * @return  返回签名结果
     */
    public String signDataByXML(byte[] xmlData) throws CommonClientException {
        // The check is reported under the label inData rather than xmlData, so validation messages
        // and the logged method signature both show inData.
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("inData", xmlData);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.signDataByXml;

        // Service 5 receives the XML document as its only parameter, and the reply body holds the
        // signed result.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(xmlData));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //返回正常，直接返回paramBody解析之后的字符串数据
        if (stateId == 0) {
            // This is decoded with the platform default charset, not with
            // PropertiesConfig.getEncoding() as the info getters below use, so non-ASCII output
            // follows the JVM default.
            return new String(paramBody);
        } else {//返回stateId参数为非零值
            //获取stateId对应的错误信息
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            //由paramBody获取返回信息
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "signDataByXML(byte[] inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(xmlData));

            // Every non-zero state id is thrown; signing has no soft failure case.
            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }

    /**
     * 验证xml签名
     * @param xmlData   xml数据
     * @return  验签结果
     */
    public boolean verifySignedDataByXML(byte[] xmlData) throws CommonClientException {
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("inData", xmlData);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.verifySignedDataByXml;

        // Service 6 receives only the document, since the XML carries its own signature.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(xmlData));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //返回正常，直接转换paramBody接收得到的byte数组为Boolean类型返回
        if (stateId == 0) {
            return ArrayByteUtil.byteToBoolean(paramBody);
        } else {//返回stateId为非零值
            //根据stateId获取相应的错误信息
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "verifySignedDataByXML(byte[] inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(xmlData));
            // The mapping matches the attached PKCS#7 check: state id 10001 yields false and any
            // other non-zero id is thrown.
            switch (stateId) {
                case 10001:
                    return false;
                default:
                    throw new CommonClientException(stateId, errorMsg, paramStr);
            }
        }
    }

    /**
     * 获取xml签名证书信息
     * @param xmlSignedData   数据
     * @return  返回xml签名信息
     */
    public String getXMLSignatureInfo(byte[] xmlSignedData, int signerInfo) throws CommonClientException {
        // Only the document is checked; signerInfo is forwarded unchecked as the selector.
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("xmlSignedData", xmlSignedData);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.getXMLSignatureInfo;

        // Service 17 receives the signed XML and the signerInfo selector in that order.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(xmlSignedData, signerInfo));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //正常返回，直接返回由byte数组转换得到的字符串
        if (stateId == 0) {

            // The success body is decoded with the configured encoding from PropertiesConfig,
            // while error bodies below still use the platform default. Text can therefore decode
            // differently on the two paths when the configured encoding is not the JVM default.
            return new String(paramBody, Charset.forName(PropertiesConfig.getEncoding()));
        } else {//返回为stateId非零值
            //获取错误提示信息
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "getXMLSignatureInfo(byte[] xmlSignedData, int type)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(xmlSignedData, signerInfo));

            // Unlike getP7SignatureInfo, which returns null on error, this method throws for every
            // non-zero state id.
            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }

    /**
     * 证书签名文件
     * @param srcFile   签名文件的路径
     * @return  签名值
     */
    public byte[] signFile(String srcFile) throws CommonClientException {
        // Only the path string is checked here; whether the file can be read is left to hashFile
        // below.
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkStringNotNull("inFile", srcFile);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.signFile;
        //在这里先把原文进行摘要
        ArrayByteUtil arrayByteUtil = new ArrayByteUtil();
        // The file is digested locally and only the digest is sent as service 7's single
        // parameter, so the file contents never travel. The "RSA" and null arguments go to
        // hashFile exactly as written.
        byte[] stringToBesign = arrayByteUtil.hashFile("RSA", srcFile, null);


        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(stringToBesign));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //正常返回
        if (stateId == 0) {

            return paramBody;
        } else {//返回为stateId为非零值
            //根据stateId获取对应错误信息
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);

            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "signFile(String inFile)"));
            // The log records the digest bytes rather than the path, so the file name does not
            // appear in the parameter log.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(stringToBesign));

            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }

    /**
     * 验证证书签名
     * @param base64EncodeCert  Base64String(证书)
     * @param srcFile   待验签文件路径
     * @param signature Base64String(签名结果)
     * @return  成功true，失败false
     */
    public boolean verifySignedFile(String base64EncodeCert, String srcFile, String signature) throws CommonClientException {
        // All three strings must pass their checks before any Base64 decoding or file hashing
        // starts.
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkStringNotNull("base64EncodeCert", base64EncodeCert).
                checkStringNotNull("inFile", srcFile).
                checkStringNotNull("signedValue", signature);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.verifySignedFile;

        Base64Util base64Util = new Base64Util();
        // The certificate and the signature arrive as Base64 text and are decoded with Base64Util,
        // so the service receives raw bytes.
        byte[] cert = base64Util.BJS_DecodeBase64(base64EncodeCert);

        ArrayByteUtil arrayByteUtil = new ArrayByteUtil();
        // The file is digested with the same "RSA" and null arguments as in signFile, so a
        // signature from signFile is checked against a digest computed the same way.
        byte[] hashFile = arrayByteUtil.hashFile("RSA", srcFile, null);

        byte[] signBuffer = base64Util.BJS_DecodeBase64(signature);

        // Service 8 receives the certificate, the digest and the signature, in that order.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(cert, hashFile, signBuffer));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //正常返回
        if (stateId == 0) {
            return ArrayByteUtil.byteToBoolean(paramBody);
        } else {//stateId为非零
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "verifySignedFile(String base64EncodeCert, String inFile, String signedValue)"));
            // The parameter log mixes forms: the certificate and signature appear as the caller's
            // Base64 strings, the digest as bytes.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(base64EncodeCert, hashFile, signature));

            // State id 10001 gives false and any other non-zero id is thrown, as in the other
            // boolean verifiers.
            switch (stateId) {
                case 10001:
                    return false;
                default:
                    throw new CommonClientException(stateId, errorMsg, paramStr);
            }
        }
    }

    /**
     * 获取服务器端的签名证书
     * @return 返回位于服务器上的证书
     */
    public byte[] getServerCertificate() throws CommonClientException {
        // There is nothing to check, so service 9 is called at once with an empty parameter list,
        // and the body is returned raw as the certificate.
        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.getServerCert, makeParamList());
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();
        //stateId为0正常返回
        if (stateId == 0) {
            return paramBody;
        } else {//否则即为出错信息
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);

            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "getServerCertificate()"));
            // The parameter log line is still written, with an empty list, so every failure here
            // produces the usual pair of log entries.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog());

            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }

    /**
     * 获取证书有效信息
     * @param cert  证书
     * @param getParam  指定信息标签
     * @return  获取信息并返回
     */
    public String getCertInfo(byte[] cert, int getParam)throws CommonClientException{
        // Only the certificate is checked; getParam is forwarded unchecked as the selector.
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("cert", cert);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        int serviceNum = BusinessConstant.getCertInfo;

        // Service 10 receives the certificate followed by the getParam selector.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(cert, getParam));
        int stateId = msgEntity.getStateId();
        byte[] paramBody = msgEntity.getParamBody();

        String errorMsg;
        String paramStr;
        if (stateId == 0) {
            // Decoded with the configured encoding from PropertiesConfig, the same as
            // getXMLSignatureInfo and getCertInfoByOid.
            return new String(paramBody, Charset.forName(PropertiesConfig.getEncoding()));
        } else {
            errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "getCertInfo(byte[] cert, int type)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, getParam));

            // Here the soft case is state id 10003, not 10001: it returns null, and every other
            // non-zero id is thrown. Because new String never yields null, a null result from this
            // method always means the service replied 10003.
            switch (stateId) {
                case 10003:
                    return null;
                default:
                    throw new CommonClientException(stateId, errorMsg, paramStr);
            }
        }
    }

    /**
     * 获取证书有效信息(根据证书扩展字段)
     * @param cert  证书
     * @param oid   扩展字段的oid
     * @return  获取信息并返回
     */
    public String getCertInfoByOid(byte[] cert, String oid) throws CommonClientException{

        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("cert", cert).
                checkStringNotNull("oid", oid);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        int serviceNum = BusinessConstant.getCertInfoByOid;

        // Service 11 receives the certificate followed by the OID string; both were checked above.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(cert, oid));
        int stateId = msgEntity.getStateId();
        byte[] paramBody = msgEntity.getParamBody();

        String errorMsg;
        String paramStr;
        if (stateId == 0) {
            return new String(paramBody, Charset.forName(PropertiesConfig.getEncoding()));
        } else {
            errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "getCertInfoByOid(byte[] cert, String oid)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog( cert, oid));

            // The same 10003-to-null mapping as getCertInfo, so a null return again means only
            // that state id.
            switch (stateId) {
                case 10003:
                    return null;
                default:
                    throw new CommonClientException(stateId, errorMsg, paramStr);
            }
        }
    }

    /**
     * 验证证书是否有效
     * @param cert  证书
     * @return 返回验证结果
     */
    public int validateCert(byte[] cert) throws CommonClientException{
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("cert", cert);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.validateCert;

        // Service 12 receives the certificate as its only parameter.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(cert));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //返回正常，将返回值转换之后返回
        if (stateId == 0) {
            // The body is converted with ArrayByteUtil.byteToInt, so the service's verdict is the
            // returned int, not an exception, whenever the state id is 0.
            return ArrayByteUtil.byteToInt(paramBody);
        } else {//返回值为非零值
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "validateCert(byte[] cert)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert));

            // No state id is softened: every non-zero reply is thrown, so an int return always
            // comes from a 0 reply.
            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }

    /**
     * 对称加密
     * @param key   加密密钥
     * @param data  待加密数据
     * @return  加密结果
     */
    public byte[] symmEncryptData(byte[] key, byte[] data) throws CommonClientException {
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("key", key).
                checkBytesNotNull("inData", data);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.symmEncryptData;

        // Service 14 receives only the key and the data; unlike the three-argument overload, no
        // algorithm id is sent.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(key, data));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //返回正常，直接返回结果
        if (stateId == 0) {

            return paramBody;
        } else {//返回值为非零值
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "symmEncryptData(byte[] key, byte[] inData)"));
            // The parameter log is written with an empty list, so neither the key nor the data
            // reaches the log when encryption fails.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog());

            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }
    /**
     * 对称加密
     * @param key   加密密钥
     * @param data  待加密数据
     * @param algid   加密算法类型
     * @return  加密结果
     */
    public byte[] symmEncryptData(byte[] key, byte[] data,int algid) throws CommonClientException {
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("key", key).
                checkBytesNotNull("inData", data);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.symmEncryptDataByType;

        // Service 1401 receives the key, the data and algid, in that order; algid is not checked.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(key, data, algid));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //返回正常，直接返回结果
        if (stateId == 0) {

            return paramBody;
        } else {//返回值为非零值
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "symmEncryptData(byte[] key, byte[] inData, int encryptType)"));
            // Only algid is logged, not the key or the data.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(algid));

            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }
    /**
     * 对称加密
     * @param key   加密密钥
     * @param data  待加密数据
     * @param algid   加密算法类型
     * @param iv   初始向量
     * @param padding   是否做自动补位,true：是；false：否
     * @return  加密结果
     */
    public byte[] symmEncryptDataIsPadding(byte[] key, byte[] data,int algid,byte[]iv,boolean padding) throws CommonClientException {
        // The iv must also pass its check; padding is a primitive boolean and is always sent as
        // given.
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("key", key).
                checkBytesNotNull("inData", data)
                .checkBytesNotNull("iv",iv);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.symmEncryptDataByTypeIsPadding;

        // Service 1402 receives the key, the data, algid, iv and padding, in that order.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(key, data, algid,iv,padding));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //返回正常，直接返回结果
        if (stateId == 0) {

            return paramBody;
        } else {//返回值为非零值
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "symmEncryptDataIsPadding(byte[] key, byte[] inData, int encryptType, byte[]iv, boolean isPadding)"));
            // The log holds algid, iv and the padding flag but leaves out the key and the data.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(algid,iv,padding));

            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }
    /**
     * 对称加密（无填充）
     * @param key   加密密钥
     * @param data  待加密数据
     * @return  加密结果
     */
    public byte[] symmEncryptDataNoPadding(byte[] key, byte[] data) throws CommonClientException {
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("key", key)
                .checkBytesNotNull("inData", data);


        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.symmEncryptDataNoPadding;

        // Service 141 receives the same two-parameter list as symmEncryptData; only the service
        // number differs between them.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(key, data));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();
        //返回正常，直接返回结果
        if (stateId == 0) {

            return paramBody;
        } else {//返回值为非零值
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "symmEncryptDataNoPadding(byte[] key, byte[] inData)"));
            // As in symmEncryptData, the parameter log is empty, so no key or data is written out.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog());

            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }



    /**
     * 对称解密
     * @param key   解密密钥
     * @param enckey    被加密数据
     * @return  解密结果
     */
    public byte[] symmDecryptData(byte[] key, byte[] enckey) throws CommonClientException {
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("key", key).
                checkBytesNotNull("inData", enckey);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.symmDecryptData;

        // Service 15 receives the key followed by the encrypted data.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(key, enckey));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //返回正常，直接返回结果
        if (stateId == 0) {
            return paramBody;
        } else {//返回值为非零值
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "symmDecryptData(byte[] key, byte[] inData)"));
            // Only the encrypted data is logged; the key is left out.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(enckey));

            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }

    /**
     * 对称解密
     * @param key   解密密钥
     * @param enckey    被加密数据
     * @param algid   加密算法类型
     * @return  解密结果
     */
    public byte[] symmDecryptData(byte[] key, byte[] enckey,int algid) throws CommonClientException {
        ParamValidator params_validator = MsgUtil.makeParamValidator().
                checkBytesNotNull("key", key).
                checkBytesNotNull("inData", enckey);

        if(params_validator.notValid()){
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = BusinessConstant.symmDecryptDataByType;

        // Service 1501 receives the key, the encrypted data and algid, in that order; algid is not
        // checked.
        MessageEntity msgEntity = sendAndReceiveMsg(serviceNum, makeParamList(key, enckey, algid));
        //定义stateId变量用于保存返回的stateId
        int stateId = msgEntity.getStateId();
        //定义paramBody变量用于保存返回的paramBody
        byte[] paramBody = msgEntity.getParamBody();

        //返回正常，直接返回结果
        if (stateId == 0) {
            return paramBody;
        } else {//返回值为非零值
            String errorMsg = MsgUtil.getErrMsgByStateId(stateId);
            String paramStr;
            if (null != paramBody) {
                paramStr = new String(paramBody);
            } else {
                paramStr = null;
            }

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errorMsg, paramStr, "symmDecryptData(byte[] key, byte[] inData, int encryptType)"));
            // The encrypted data and algid are logged, but the key is not.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(enckey,algid));

            throw new CommonClientException(stateId, errorMsg, paramStr);
        }
    }


	/**
	 * 对称解密数据 (Symmetric decryption of data)
	 * 
	 * @param key
	 *            解密密钥 (symmetric key)
	 * @param inData
	 *            待解密数据 (Data to be decrypted)
	 * @param encryptType
	 *            加密类型 (encryption type)
	 * @param iv
	 *            IV向量（IV vector）
	 * @param isPkcs5Padding
	 *            是否PKCS5填充 (whether PKCS5 padding is used)
	 * @return 解密数据(Decrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmDecryptDataIsPadding(byte[] key, byte[] inData, int encryptType, byte[] iv, boolean isPkcs5Padding)
			throws CommonClientException {
		// Only the three arrays are checked for null. encryptType and isPkcs5Padding are
		// primitives and go out with no range or value check in this method.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("inData", inData).checkBytesNotNull("iv", iv);
		// A failed check throws state 10030 with the validator's result as detail. No message is
		// sent and this method writes no log line, so bad arguments leave no error log here.
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// The list follows the signature order: key, inData, encryptType, iv, flag. Unlike the CBC
		// wrappers below, the IV comes after the data here, so parameter order is set per command
		// rather than shared.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.symmDecryptDataByTypeIsPadding,
				makeParamList(key, inData, encryptType, iv, isPkcs5Padding));

		// State 0 is the only success value. The body is returned directly, so a null or empty
		// body reaches the caller unchanged.
		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		// A failed reply's body is taken as error text and decoded with the platform default
		// charset. A null body leaves detail null rather than an empty string.
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil
				.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "symmDecryptDataIsPadding"
						+ "(byte[] key, byte[] inData, int encryptType, byte[] iv, boolean isPkcs5Padding)"));
		// Only the key's length reaches the log through describeBytes. The ciphertext, type, IV
		// and padding flag are passed to makeParamsLog as they are.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), inData, encryptType, iv, isPkcs5Padding));

		// The exception carries the reply's own state, so callers can tell argument errors (10030)
		// from failures reported in the reply.
		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称解密数据(不填充) (Symmetric decryption data: Not padding)
	 * 
	 * @param key
	 *            解密密钥(symmetric key)
	 * @param inData
	 *            待解密数据(Data to be decrypted)
	 * @return 解密数据(Decrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmDecryptDataNoPadding(byte[] key, byte[] inData) throws CommonClientException {
		// This variant takes no IV, type or padding argument. Only key and inData are checked and
		// sent.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// Key then data, under command 151. Nothing else distinguishes the request.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.symmDecryptDataNoPadding,
				makeParamList(key, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		// The method signature is written into the log text by hand, so renaming or changing
		// parameters means editing this string too.
		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "symmDecryptDataNoPadding(byte[] key, byte[] inData)"));
		// As in the padded variant, the key is reduced to its length while the ciphertext is
		// logged as passed.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), inData));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称加密数据(填充，SM4,CBC) Symmetric encryption data (padding, SM4, CBC)
	 * 
	 * @param key
	 *            加密密钥 （Symmetric key）
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待加密数据（Data to be encrypted）
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmEncryptDataCBCSM4(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		// key, iv and inData are all required. The check runs before anything is sent, so a single
		// null argument aborts the whole call.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// Order is key, iv, inData, which differs from symmDecryptDataIsPadding where iv follows
		// the data.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.symmEncryptDataCBCSM4,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(
				MsgUtil.makeErrorLog(state, msg, detail, "symmEncryptDataCBCSM4(byte[] key, byte[] iv, byte[] inData)"));
		// For encryption both the key and the plaintext are reduced to lengths, and only the IV is
		// written as passed. For example, a 16-byte key and 100-byte input log as byte[16] and
		// byte[100].
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称加密数据(无填充，SM4,CBC) Symmetric encryption data (NoPadding, SM4, CBC)
	 * 
	 * @param key
	 *            加密密钥（Symmetric key）
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待加密数据 (data to be encrypted)
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmEncryptDataCBCSM4NoPadding(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// This differs from symmEncryptDataCBCSM4 only in command 145 versus 144. Arguments,
		// checks and error handling match, so a change to one usually belongs in both.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.symmEncryptDataCBCSM4NoPadding,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"symmEncryptDataCBCSM4NoPadding(byte[] key, byte[] iv, byte[] inData)"));
		// Same masking as the padded SM4 encryption: key and plaintext appear as lengths only.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称解密数据(填充,SM4,CBC) Decryption of symmetric data (padding, SM4, CBC)
	 * 
	 * @param key
	 *            解密密钥(Symmetric key)
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待解密数据(data to be decrypted)
	 * @return 解密数据(Decrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmDecryptDataCBCSM4(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());
		}

		// Command 154 is the decrypt side of the SM4 group, with the same key, iv, inData order as
		// the encrypt side.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.symmDecryptDataCBCSM4,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(
				MsgUtil.makeErrorLog(state, msg, detail, "symmDecryptDataCBCSM4(byte[] key, byte[] iv, byte[] inData)"));
		// Decrypt wrappers pass inData to makeParamsLog whole; only the key goes through
		// describeBytes.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, inData));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称解密数据(无填充,SM4,CBC) Decryption of symmetric data (NoPadding, SM4, CBC)
	 * 
	 * @param key
	 *            解密密钥（symmetric key）
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待解密数据（data to be decrypted）
	 * @return 解密数据(Decrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmDecryptDataCBCSM4NoPadding(byte[] key, byte[] iv, byte[] inData)
			throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// 155 here against 154 for the padded SM4 decryption. No argument selects padding, only
		// the command code does.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.symmDecryptDataCBCSM4NoPadding,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"symmDecryptDataCBCSM4NoPadding(byte[] key, byte[] iv, byte[] inData)"));
		// Logging matches the padded SM4 decryption: key by length, IV and ciphertext as passed.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, inData));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称加密数据(填充，CBC) Symmetric encryption data (padding, CBC)
	 * 
	 * @param key
	 *            加密密钥 (symmetric key)
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待加密数据 (data to be encrypted)
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmEncryptDataCBC(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// No argument picks an algorithm, so this and the SM4 wrapper differ only in command 142
		// versus 144.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.symmEncryptDataCBC,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(
				MsgUtil.makeErrorLog(state, msg, detail, "symmEncryptDataCBC(byte[] key, byte[] iv, byte[] inData)"));
		// As with other encryption wrappers, plaintext and key are logged as lengths only.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称加密数据(无填充，CBC) Symmetric encryption data (NoPadding, CBC)
	 * 
	 * @param key
	 *            加密密钥 (symmetric key)
	 * @param iv
	 *            IV向量（IV vector）
	 * @param inData
	 *            待加密数据 (data to be encrypted)
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] symmEncryptDataCBCNoPadding(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());
		}

		// Command 143 pairs with 142 as the unpadded form; the checks and parameter order are the
		// same.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.symmEncryptDataCBCNoPadding,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"symmEncryptDataCBCNoPadding(byte[] key, byte[] iv, byte[] inData)"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称解密数据(填充，CBC) Symmetric decryption data (padding, CBC)
	 */
	public byte[] symmDecryptDataCBC(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// Command 152 is the padded decryption paired with 142, taking the same three arrays in
		// the same order.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.symmDecryptDataCBC,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(
				MsgUtil.makeErrorLog(state, msg, detail, "symmDecryptDataCBC(byte[] key, byte[] iv, byte[] inData)"));
		// The ciphertext and IV are logged whole, the key by length only.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, inData));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 对称解密数据(无填充，CBC) Symmetric decryption data (NoPadding, CBC)
	 */
	public byte[] symmDecryptDataCBCNoPadding(byte[] key, byte[] iv, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv).checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// Command 153 pairs with 152 as the unpadded form, so only the code distinguishes them.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.symmDecryptDataCBCNoPadding,
				makeParamList(key, iv, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"symmDecryptDataCBCNoPadding(byte[] key, byte[] iv, byte[] inData)"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(describeBytes(key), iv, inData));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 私钥解密数据 Private key decryption of data
	 * 
	 * @param inData
	 *            待解密数据 (data to be decrypted)
	 * @return 解密数据(Decrypted data)
	 * @throws CommonClientException
	 */
	public byte[] priKeyDecrypt(byte[] inData) throws CommonClientException {
		// Only the data is taken and sent. No key or certificate argument exists on this call.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// The single array is wrapped explicitly in an Object[] so it travels as one list element.
		// The same pattern is used for every one-argument call below.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.priKeyDecrypt,
				makeParamList(new Object[]{inData}));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "priKeyDecrypt(byte[] inData)"));
		// The whole input appears in the log, since nothing here goes through describeBytes.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{inData}));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 公钥加密 Public key encryption
	 * 
	 * @param cert
	 *            用来加密的证书 (The certificate used for encryption)
	 * @param inData
	 *            待加密数据 (Data to be encrypted)
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] pubKeyEncrypt(byte[] cert, byte[] inData) throws CommonClientException {
		// cert and inData are both required. Apart from non-null, no format check is made on the
		// certificate bytes.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("cert", cert)
				.checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// Certificate first, data second, under command 18.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.pubKeyEncrypt,
				makeParamList(cert, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "pubKeyEncrypt(byte[] cert, byte[] inData)"));
		// The certificate is logged as passed and the plaintext by length, matching the symmetric
		// encryption wrappers.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 数字信封加密(EnvelopeData Encrypt) Digital envelope encryption (EnvelopeData Encrypt)
	 * 
	 * @param cert
	 *            用来加密的证书 (certificate for encryption)
	 * @param inData
	 *            待加密数据(data to be encrypted)
	 * @return 加密数据(Encrypted data)
	 * @throws CommonClientException
	 */
	public byte[] encodeEnvelopedData(byte[] cert, byte[] inData) throws CommonClientException {
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("cert", cert)
				.checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// This takes the same arguments, checks and log masking as pubKeyEncrypt; only command 30
		// differs.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.encodeEnvelopedData,
				makeParamList(cert, inData));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "encodeEnvelopedData(byte[] cert, byte[] inData)"));
		// The certificate is written whole and the data as byte[n].
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, describeBytes(inData)));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 数字信封解密(EnvelopeData Decrypt) Digital Envelope decryption(EnvelopeData Decrypt)
	 * 
	 * @param inData
	 *            待解密数据 (Data to be decrypted)
	 * @return 解密后的数据
	 * @throws CommonClientException
	 */
	public byte[] decodeEnvelopedData(byte[] inData) throws CommonClientException {
		// This is the counterpart of encodeEnvelopedData and takes only the envelope bytes.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// Command 31 sits next to 30, the encoding call.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.decodeEnvelopedData,
				makeParamList(new Object[]{inData}));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "decodeEnvelopedData(byte[] inData)"));
		// The envelope bytes are logged whole through the explicit Object[] wrapper.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{inData}));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 用指定密钥和IV做数字信封加密 Digital envelope encryption with a given key and IV
	 */
	public byte[] encodeEnvelopedDataByKeyAndIV(byte[] cert, byte[] inData, byte[] key,
			byte[] iv) throws CommonClientException {
		// All four arrays must be non-null; a caller-chosen key and IV are required, not optional.
		final ParamValidator validator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("cert", cert)
				.checkBytesNotNull("inData", inData).checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());
		}

		// Order is cert, inData, key, iv, so the caller's key and IV follow the data rather than
		// preceding it as in the symmetric wrappers.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.encodeEnvelopedDataByKeyAndIV,
				makeParamList(cert, inData, key, iv));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"encodeEnvelopedDataByKeyAndIV" + "(byte[] cert, byte[] inData, byte[] key, byte[] iv)"));
		// Certificate and IV are logged as passed, while data and key are reduced to lengths, for
		// example byte[32] for a 32-byte key.
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, describeBytes(inData), describeBytes(key), iv));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 按数据长度和指定密钥、IV生成P7数字信封 Builds a P7 envelope from the data length, key and IV
	 */
	public byte[] encodeP7EnvelopedDataByInDataLenAndKeyIV(byte[] cert, long inDataLength,
			byte[] key, byte[] iv) throws CommonClientException {
		// inDataLength is a primitive and is not validated. Zero or a negative length is passed on
		// as is, and only the three arrays are checked.
		final ParamValidator validator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("cert", cert)
				.checkBytesNotNull("key", key)
				.checkBytesNotNull("iv", iv);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());
		}

		// The length travels as the bytes from ArrayByteUtil.longToByte in the second slot, where
		// encodeEnvelopedDataByKeyAndIV places the data itself.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.encodeP7EnvelopedDataByInDataLenAndKeyIV,
				makeParamList(cert, ArrayByteUtil.longToByte(inDataLength),
						key, iv));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			return msgBody;
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail,
				"encodeP7EnvelopedDataByInDataLenAndKeyIV(byte[] cert, long inDataLength,"
						+ "byte[] key, byte[] iv)"));
		// The log takes the raw long, not its byte form, so a length of 1024 appears as the number
		// 1024.
		LoggerUtil.errorlog(
				MsgUtil.makeParamsLog(cert, inDataLength, describeBytes(key), iv));

		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * 保存证书 Saves a certificate
	 */
	public boolean saveCert(byte[] base64Cert) throws CommonClientException {

		// The name suggests Base64 text, but only non-null is checked here; the content is not
		// decoded or inspected before sending.
		final ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("base64Cert", base64Cert);
		if (validator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), validator.getValidRes());// 校验参数
		}

		// The single certificate array is wrapped in an Object[] and sent under command 3001.
		final MessageEntity msgEntity = this.sendAndReceiveMsg(BusinessConstant.saveCert, makeParamList(new Object[]{base64Cert}));

		final int state = msgEntity.getStateId();
		final byte[] msgBody = msgEntity.getParamBody();

		if (state == 0) {
			// On success the body is read through ArrayByteUtil.byteToBoolean, so a reply with
			// state 0 can still yield false without any exception.
			return ArrayByteUtil.byteToBoolean(msgBody);
		}

		final String msg = MsgUtil.getErrMsgByStateId(state);
		final String detail = (msgBody != null) ? new String(msgBody) : null;

		LoggerUtil.errorlog(MsgUtil.makeErrorLog(state, msg, detail, "saveCert(byte[] base64Cert)"));
		LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{base64Cert}));

		// state 10001 is reported as false instead of an exception
		if (state == 10001) {
			// Logging has already run by this point, so a 10001 reply still leaves two error lines
			// even though the caller only sees false.
			return false;
		}
		// Any state other than 0 or 10001 throws, so callers must handle both a false result and
		// an exception.
		throw new CommonClientException(state, msg, detail);
	}

	/**
	 * This reduces an array to its length for logging. A 16-byte key becomes "byte[16]", an empty
	 * array "byte[0]", and null stays null rather than becoming text.
	 */
	private static String describeBytes(byte[] data) {
		return (data == null) ? null : "byte[" + data.length + "]";
	}


	// 3002
	/**
	 * Description :
	 * <p>通过证书SN码索引猎取，证书二进制信息。</p> 
	 * @param sn  证书sn值
	 * @return byte[] 证书二进制信息,若没有找到证书返回null；
	 * @throws CommonClientException
	 *             <br>10030 入参值无效
	 */
	public byte[] getCert(byte[] sn) throws CommonClientException {
		// The validator chains one check per argument; if a check fails, its collected result from
		// getValidRes becomes the detail of a 10030 exception and no request is sent at all.
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("sn", sn);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		// sendAndReceiveMsg runs only after validation has passed, so a null sn never reaches
		// request 3002, which carries the serial number as its only parameter.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.getCert, this
				.makeParamList(new Object[] { sn }));
		// The state id is read first because the body means different things depending on it: the
		// payload when the state is 0, error text otherwise.
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		// Only state 0 counts as success; the body is returned unchanged, so whatever the reply
		// carries, including null, reaches the caller.
		if (stateId == 0) {
			return result;
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				// On failure the body is decoded as text with the platform default charset; when
				// the body is null the detail stays null and the exception carries only the
				// looked-up message.
				detailedErrMsg = new String(result);
			}
			// Both log lines are written before the throw-or-return decision, so even the states
			// mapped to null below leave an error entry and a dump of the serial number.
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "getCert(byte[] sn)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(sn));
			// Example: state 10003 or 50101 is logged and returns null, the same value a caller
			// sees for a missing certificate; state 10030 or any other non-zero id throws with
			// that id and message.
			if (stateId == 10003 || stateId == 50101) {
				// 这两个错误码不抛出异常，返回null
				return null;
			} else {
				throw new CommonClientException(stateId, errMsg, detailedErrMsg);
			}
		}
	}

	// 3003
	/**
	 * Description :
	 * <p>证书仓库中，是否包含指定SN码的证书信息。</p>
	 * @param sn 证书sn值
	 * @return boolean 包含该证书返回true，否则返回false
	 * @throws CommonClientException
	 *             <br>10030 入参值无效
	 */
	public boolean containsCert(byte[] sn) throws CommonClientException {
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("sn", sn);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		// Request 3003 uses the same single-parameter layout as getCert, with the serial number
		// alone in the list.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.containsCert, this
				.makeParamList(new Object[] { sn }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// The success body is a flag decoded by ArrayByteUtil.byteToBoolean; how true and
			// false are encoded is up to that utility.
			return ArrayByteUtil.byteToBoolean(result);
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "containsCert(byte[] sn)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(sn));
			// State 10001 becomes false after logging, so a caller sees the same value as a
			// successful negative answer; every other non-zero state still throws.
			if (stateId == 10001) {
				// 该错误码不抛出异常，返回false
				return false;
			} else {
				throw new CommonClientException(stateId, errMsg, detailedErrMsg);
			}
		}
	}

	// 3004
	/**
	 * Description :
	 * <p> 验证由证书p7签名数据（原文，签名）</p>
	 * @param sn 证书sn值
	 * @param inData 原值
	 * @param signedValue 签名值p7
	 * @return int 验证结果。
	 * 验证签名成功返回 10101；
	 * 使用用于校验签名的证书虽然不在证书仓库，但验签成功 返回 10104
	 * @throws CommonClientException
	 *             <br>10031 输入的原文值为空
	 *             <br>10032 输入的签名值为空
	 *             <br>10033 读取证书出现意外错误 
	 *             <br>10034 证书已经过期 
	 *             <br>10035 证书已经被注销
	 *             <br>10036 证书还未生效 
	 *             <br>10037 证书类型与算法标识不一致 
	 *             <br>10062 验证签名失败 
	 *             <br>10063 获取证书详细信息是出现意外错误 
	 *             <br>10064 证书存在，但无效 
	 *             <br>10065 未设置证书链
	 */
	public int verifySignatureByCertSN(byte[] sn, byte[] inData,
			byte[] signedValue) throws CommonClientException {

		// All three arrays must be non-null; the checks run on one validator, and a failure in any
		// of them produces a single 10030 exception.
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("sn", sn).checkBytesNotNull("inData", inData)
				.checkBytesNotNull("signedValue", signedValue);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		// The parameter array holds sn, inData and signedValue in that order, the same order as
		// the method's arguments.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.verifySignatureByCertSN, this
				.makeParamList(new Object[] { sn, inData, signedValue }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// byteToInt turns the success body into the verification code that the javadoc lists
			// (10101 or 10104), so the caller must inspect the returned value.
			return ArrayByteUtil.byteToInt(result);
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil
					.errorlog(MsgUtil
							.makeErrorLog(
									stateId,
									errMsg,
									detailedErrMsg,
									"verifySignatureByCertSN(byte[] sn, byte[] inData, byte[] signedValue)"));
			// The parameter log includes the signed data and the signature as well as the serial
			// number, so large inputs produce large log entries.
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(sn, inData, signedValue));
			// No state is mapped to a return value here: every non-zero state, including 10062 for
			// a failed signature, becomes an exception.
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}
	}

	// 3005
	/**
	 * Description :
	 * <p>保存证书</p>
	 * @param cert    证书
	 * @return int 保存证书结果<br>
	 *               0：保存成功
	 * @throws CommonClientException
	 *             <br>10030 入参值无效
	 *             <br>10031 输入的值为空
	 *             <br>10033 读取证书出现意外错误
	 *             <br>10034 证书已经过期
	 *             <br>10035 证书已经被注销
	 *             <br>10036 证书还未生效
	 *             <br>10041 证书已经存在于证书仓库中
	 *             <br>10096 保存个性化证书信息出错
	 */
	public int validateAndSaveCert(byte[] cert) throws CommonClientException {
		// Only the null check runs locally before request 3005 is sent; problems with the
		// certificate's content come back as non-zero states.
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("cert", cert);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.validateAndSaveCert, this
				.makeParamList(new Object[] { cert }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// A successful save returns the decoded body, documented as 0; a certificate already
			// in the store arrives as a non-zero state such as 10041 and throws.
			return ArrayByteUtil.byteToInt(result);
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "validateAndSaveCert(byte[] cert)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert));
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}
	}

	// 3006
	/**
	 * Description :
	 * <p>验证由证书签名的数据(原文，签名)</p>
	 * @param cert        证书
	 * @param inData      原文
	 * @param signedValue 签名值
	 * @param sn          证书sn值，如未提供传入null
	 * @return int 验证签名成功返回 10101；
	 *         使用用于校验签名的证书虽然不在证书仓库，但验签成功 返回 10104；
	 *         使用用于校验签名的证书不在证书仓库，验签失败。返回10105；
	 * @throws CommonClientException
	 *             <br>10031 输入的原文值为空
	 *             <br>10032 输入的签名值为空
	 *             <br>10033 读取证书出现意外错误
	 *             <br>10034 证书已经过期
	 *             <br>10035 证书已经被注销
	 *             <br>10036 证书还未生效
	 *             <br>10037 证书类型与算法标识不一致
	 *             <br>10062 验证签名失败
	 *             <br>10063 获取证书详细信息时出现意外错误
	 */
	public int verifySignedDataByCertSN(byte[] cert, byte[] inData,
			byte[] signedValue, byte[] sn) throws CommonClientException {

		// Only inData and signedValue are checked; cert and sn are passed on even when null, and
		// the javadoc allows sn to be null when it is not known.
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("inData", inData)
				.checkBytesNotNull("signedValue", signedValue);

		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		// The parameter array always has four slots, in the order cert, inData, signedValue, sn,
		// whether or not cert and sn are null.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.verifySignedDataByCertSN, this
				.makeParamList(new Object[] { cert, inData, signedValue, sn }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// Success decodes an int; per the javadoc even 10105, a failed check against a
			// certificate outside the store, comes back here as a return value, so callers must
			// test the code and not rely on exceptions alone.
			return ArrayByteUtil.byteToInt(result);
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil
					.errorlog(MsgUtil
							.makeErrorLog(
									stateId,
									errMsg,
									detailedErrMsg,
									"verifySignedDataByCertSN(byte[] cert, byte[] inData, byte[] signedValue, byte[] sn)"));
			// All four arguments are logged, including a cert or sn that may be null.
			LoggerUtil
					.errorlog(MsgUtil.makeParamsLog(cert, inData, signedValue,
							sn));
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}
	}

	// 3007
	/**
	 * Description :
	 * <p>获取证书仓库中所有证书</p> 
	 * @return byte[] 包含所有证书的byte[],当证书仓库为空，或出现异常时返回null；
	 * @throws CommonClientException
	 *             无异常抛出
	 */
	public byte[] getAllCert() throws CommonClientException {
		// makeParamList with no arguments sends request 3007 with an empty parameter list.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.getAllCert, this
				.makeParamList());
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// The body is returned as received, so its layout on success is whatever the reply
			// carries.
			return result;
		} else {
			// 出现错误，记录日志后返回null，不抛出异常
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "getAllCert()"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog());
			// Errors end as null, so null covers both an empty store and a failed request; only
			// the error log tells them apart.
			return null;
		}
	}

	// 3011
	/**
	 * Description :
	 * <p>从证书仓库中分页检索证书。</p>
	 * @param beginPos   所需要查询记录的起始位置
	 * @param length     所需要查询记录的长度
	 * @return byte[]    查询的结果，是一个字节序列，在使用之前，需将此返回的字节序列，按照一定的格式拼接成字节数组。
	 * 如果返回null,则可能为：1 证书仓库为空，2 beginPos无效，可能小于1或者大于证书总数量
	 * @throws CommonClientException 无异常抛出
	 */
	public byte[] getPageCerts(int beginPos, int length)
			throws CommonClientException {
		// beginPos and length are not range-checked locally; per the javadoc an invalid start,
		// such as 0 or one past the total count, comes back as an error state and ends in null.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.getPageCerts, this
				.makeParamList(beginPos, length));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();

		if (stateId == 0) {
			return result;
		} else {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "getPageCerts(int beginPos, int length)"));
			// Example: getPageCerts(0, 10) with a rejected start logs the state and both ints,
			// then returns null instead of throwing.
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(beginPos, length));
			return null;
		}
	}

	// 3012
	/**
	 * Description :
	 * <p>从证书仓库中根据指定的条件检索证书。</p>
	 * @param userName  证书用户名称，分页模糊检索
	 * @param uniqId    证书唯一标识，分页模糊检索
	 * @param serialNum 证书系列号，分页模糊检索
	 * @param beginPos  所需要查询记录的起始位置
	 * @param length    所需要查询记录的长度
	 * @return byte[] 查询的结果，是一个字节序列，在使用之前，需将此返回的字节序列，按照一定的格式拼接成字节数组。
	 * <p>
	 * 如果返回null,则可能为：1 证书仓库为空，2 beginPos无效，可能小于1或者大于证书总数量,3
	 * 输入的模糊条件，匹配不到证书返回null。
	 * 
	 * @throws CommonClientException
	 *             无异常抛出
	 */

	public byte[] getConditionCerts(byte[] userName, byte[] uniqId,
			byte[] serialNum, int beginPos, int length)
			throws CommonClientException {
		// The three filters are not validated and may be null; they are sent as is, followed by
		// the two paging ints, five parameters in this order.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.getConditionCerts, this
				.makeParamList(userName, uniqId, serialNum, beginPos, length));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();

		if (stateId == 0) {
			return result;
		} else {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil
					.errorlog(MsgUtil
							.makeErrorLog(
									stateId,
									errMsg,
									detailedErrMsg,
									"getConditionCerts(byte[] userName, byte[] uniqId, byte[] serialNum, int beginPos int length)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(userName, uniqId,
					serialNum, beginPos, length));
			// As with the other listing calls, no error throws: a filter that matches nothing and
			// a failed request both end as null.
			return null;
		}
	}

	// 3013
	/**
	 * Description :
	 * <p>获取证书仓库中满足检索条件证书数量。
	 * 如果检索条件为null,则从证书仓库中检索所有的证书。</p>
	 * 注意，建议检索参数中，至少输入一个字段，过多的使用模糊，可能导致服务器资源耗尽
	 * @param userName   证书用户名称，分页条件查询<br>
	 * @param uniqId     证书唯一标识，分页条件查询<br>
	 * @param serialNum  证书系列号，分页条件查询<br>
	 * @return int 证书仓库中满足指定条件证书数量<br>
	 *             1、  当未给定检索条件，获取的返回值表示证书仓库中所有证书的数量<br>
	 *             2、  当给定检索条件，获取的返回值是证书仓库中匹配的证书数量<br>
	 *             3、  如输入的检索条件，无法匹配证书，则返回值为0<br>
	 */
	public int getConditionCertsLength(byte[] userName, byte[] uniqId,
			byte[] serialNum) throws CommonClientException {
		// Uses the same three filters as getConditionCerts but no paging values; null filters are
		// passed through unchanged.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.getConditionCertsLength, this
				.makeParamList(userName, uniqId, serialNum));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// On success the count is decoded from the body with byteToInt.
			return ArrayByteUtil.byteToInt(result);
		} else {
			// 出现异常
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil
					.errorlog(MsgUtil
							.makeErrorLog(
									stateId,
									errMsg,
									detailedErrMsg,
									"getConditionCertsLength(byte[] userName, byte[] uniqId, byte[] serialNum)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(userName, uniqId,
					serialNum));
			// Errors collapse to 0, the same value as no matches, so the log entry is the only
			// trace of the failure.
			return 0;
		}
	}

	// 4001
	/**
	 * Description :
	 * <p>使用私钥签名数据</p>
	 * @param inData 难签名值
	 * @return byte[],由验签信息的各个部分组成，元素0为签名般证书，元素1为CA证书，元素2签名值，验签时，结构不一致, 将导致验签失败,异常抛出
	 *         <br>10022 获取证书口令失败.
	 *         <br>10031 签名原文为null
	 *         <br>10033 读取证书出现意外错误
	 *         <br>10034 证书已经过期   
	 *         <br>10114 设备不存在  
	 *         <br>10115 卡内证书为null
	 */
	public byte[] signDataReAllInfo(byte[] inData) throws CommonClientException {
		// Only inData is required; no parameter here selects which key or certificate does the
		// signing.
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("inData", inData);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.signDataReAllInfo, this
				.makeParamList(new Object[] { inData }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// The body is returned undecoded; per the javadoc it bundles the signing certificate,
			// the CA certificate and the signature, the shape verifySignedDataByAllInfo documents
			// as its input.
			return result;
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "signDataReAllInfo(byte[] inData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
			// Every signing failure, such as a missing device, reaches the caller as an exception
			// carrying the reply's state id.
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}

	}

	// 4002
	/**
	 * Description :
	 * <p>校验由用户证书、根证书、签名结果构成的签名数据</p>
	 * @param verifySignedData 签名值，信息
	 *            <br>0  verifySignedData = null
	 *            <br>10030  verifySignedData.length != 4 
	 *            <br>10031 verifySignedData[2] == null
	 *            <br>10032 verifySignedData[1] == null
	 *            <br>10033 读取证书出现意外错误
	 *            <br>10034 证书已经过期
	 *            <br>10035 证书已经被注销
	 *            <br>10036 证书还未生效
	 *            <br>1010 验签成功
	 */
	public int verifySignedDataByAllInfo(byte[] verifySignedData)
			throws CommonClientException {

		// The bundle is checked only for null; its inner structure is not inspected before request
		// 4002 is sent.
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("verifySignedData", verifySignedData);

		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.verifySignedDataByAllInfo, this
				.makeParamList(new Object[] { verifySignedData }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// The verification result is an int decoded from the success body; failures arrive as
			// non-zero states and throw below.
			return ArrayByteUtil.byteToInt(result);
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "verifySignedDataByAllInfo(byte[] verifySignedData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(verifySignedData));
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}
	}

	// 3008
	/**
	 * Description :
	 * <p>从证书仓库中删除一个证书</p>
	 * @param sn 证书sn值
	 * @return int 删除证书成功则返回1，不成功则返回0
	 * @throws CommonClientException
	 *             <br>10041 证书已经存在于证书仓库中
	 */
	public int deleteCert(byte[] sn) throws CommonClientException {
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("sn", sn);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		// Request 3008 targets the certificate store; deleteTempCert sends the same single sn
		// parameter under request 3010.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.deleteCert, this
				.makeParamList(new Object[] { sn }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// The decoded int is returned as is: the javadoc gives 1 for deleted and 0 otherwise,
			// so a 0 is a successful reply that removed nothing, distinct from an exception.
			return ArrayByteUtil.byteToInt(result);
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "deleteCert(byte[] sn)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(sn));
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}

	}

	// 5002
	/**
	 * Description :
	 * <p>保存证书卡号与用户秘钥密文</p>
	 * @param oldCardId 旧证书卡号
	 * @param newCertInfo 新证书卡号
	 * @return boolean 保存状态<br>
	 *         true 成功<br>
	 *         false 失败<br> 
	 * @throw CommonClientException
	 *        <br>10030 入参值无效<br> 
	 *        <br>10003 证书未找到<br>
	 *        <br>10037 证书类型与算法标识不一致<br>
	 *        <br>10101 输入数据超出限定长度<br>
	 *        <br>10096 保存个性化证书信息出错<br>
	 *        <br>10013 未指定证书服务器地址<br>
	 *        <br>10015 未指定通讯端口<br>
	 *        <br>50101 上线成功，获取证书时没有找到对应的sn证书<br>
	 *                  上线失败，获取证书时没有找到对应的sn证书<br>
	 *        <br>50102 上线成功，获取证书时与服务器交互出现错误<br>
	 *                  上线失败，获取证书时与服务器交互出现错误<br>
	 */
	public boolean saveKeyCertInfo(byte[] oldCardId, byte[] newCertInfo)
			throws CommonClientException {
		// Both arrays must be non-null before request 5002 is sent.
		ParamValidator pValidator = MsgUtil.makeParamValidator()
		        .checkBytesNotNull("oldCardId", oldCardId)
				.checkBytesNotNull("newCertInfo", newCertInfo);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		// Arguments go in the order oldCardId, then newCertInfo.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.saveKeyCertInfo, this
				.makeParamList( oldCardId, newCertInfo));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// Success decodes a boolean from the body with byteToBoolean.
			return ArrayByteUtil.byteToBoolean(result);
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "saveKeyCertInfo(byte[] oldCardId, byte[] newCertInfo)"));
			LoggerUtil
					.errorlog(MsgUtil.makeParamsLog( oldCardId, newCertInfo));
			// State 10001 becomes false after logging, the same mapping containsCert uses; all
			// other non-zero states throw.
			if (stateId == 10001) {
				return false;
			} else {
				throw new CommonClientException(stateId, errMsg, detailedErrMsg);
			}
		}
	}

	// 5001
	/**
	 * Description :
	 * <p>获取用户加密证书密文</p>
	 * @param oldKeyNum 旧证书卡号
	 * @return byte[] 新证书信息
	 * @throws CommonClientException
	 *             <br>0 成功 <br>
	 *             <br>10030 失败 <br>
	 *             <br>50001 请求head有错误 <br>
	 *             <br>50103 签名验证错误 <br>
	 *             <br>50104 签名内容验证错误 <br>
	 *             <br>50105 秘钥不存在 <br>
	 *             <br>50106 证书详情与证书信息不对应 <br>
	 *             <br>50107 生成新秘钥与证书出错 <br>
	 *             <br>50108 获取新秘钥与证书出错 <br>
	 *             <br>50109 上次获取的秘钥未过期 <br>
	 *             <br>50110 注册证书与本地证书不匹配 <br>
	 *             <br>50111 新证书与本地证书不匹配 <br>
	 *             <br>50112 web通信错误 <br>
	 */
	public byte[] updateKeyCert(byte[] oldKeyNum) throws CommonClientException {

		// oldKeyNum is the only input and must be non-null.
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("oldKeyNum", oldKeyNum);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.updateKeyCert, this
				.makeParamList(new Object[] { oldKeyNum }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// The new certificate information is returned as raw bytes; decoding it is left to the
			// caller.
			return result;
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "updateKeyCert(byte[] oldKeyNum)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(oldKeyNum));
			// No state is treated as a soft failure here, so every error code listed in the
			// javadoc reaches the caller as an exception.
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}
	}

	// 3010
	/**
	 * Description :
	 * <p>从点位仓库中删除一个证书</p>
	 * @param sn 证书sn值
	 * @return int型，删除成功则返回1，不成功则返回0
	 * @throws CommonClientException
	 *             <br>10041 证书已经存在于证书仓库中
	 */

	public int deleteTempCert(byte[] sn) throws CommonClientException {
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("sn", sn);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		// Same flow as deleteCert, with request 3010 instead of 3008, so the two deletes differ
		// only in the code sent.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.deleteTempCert, this
				.makeParamList(new Object[] { sn }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// Per the javadoc the decoded int is 1 when the delete happened and 0 when it did not.
			return ArrayByteUtil.byteToInt(result);
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "deleteTempCert(byte[] sn)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(sn));
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}

	}

	// 5004
	/**
	 * Description :
	 * <p>删除临时证书上在证书与卡号映射关系</p>
	 * @param oldCardId  证书卡号
	 * @return int if(int == 1), 删除成功, 其他值删除失败
	 * @throws CommonClientException
	 *             <br>0 成功 <br>
	 *             <br>10030 失败 <br>
	 *             <br>50201 秘钥不存在
	 */
	public int deleteTempKeyCertInfo(byte[] oldCardId)
			throws CommonClientException {
		ParamValidator pValidator = MsgUtil.makeParamValidator()
				.checkBytesNotNull("oldCardId", oldCardId);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}

		// Request 5004 carries the card id alone as its only parameter.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.deleteTempKeyCertInfo, this
				.makeParamList(new Object[] { oldCardId }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// Per the javadoc only a returned 1 means the mapping was deleted; any other decoded
			// value counts as not deleted, while a non-zero state throws instead.
			return ArrayByteUtil.byteToInt(result);
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "deleteTempKeyCertInfo(byte[] oldCardId)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(oldCardId));
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}
	}

	// 3009
	/**
	 * Description :
	 * <p>获取仓库中所有证书</p>
	 * @return byte[] 包含所有证书的byte[], null不存在证书
	 * @throws CommonClientException
	 *             无异常抛出
	 */

	public byte[] getAllTempCert() throws CommonClientException {
		// Mirrors getAllCert with request 3009 and no parameters; errors also end as null.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.getAllTempCert, this
				.makeParamList());
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			return result;
		} else {
			// 出现错误，记录日志后返回null，不抛出异常
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "getAllTempCert()"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog());
			// Null here means either no certificates or a failed request; the log entry separates
			// the two cases.
			return null;
		}

	}

	// 5003
	/**
	 * Description :
	 * <p>获取临时证书上在证书与卡号映射关系表</p>
	 * @return 用户卡号到用户证书的映射关系<br>
	 * 出现错误时返回null。
	 */
	public byte[] getAllTempKeyCertInfo() throws CommonClientException {
		// Requests the mapping table with code 5003 and no parameters; the body is passed back
		// undecoded.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.getAllTempKeyCertInfo, this
				.makeParamList());
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			return result;
		} else {
			// 出现错误，记录日志后返回null，不抛出异常
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "getAllTempKeyCertInfo()"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog());
			// On failure the state id and any detail text are kept only in the log; the caller
			// receives null.
			return null;
		}
	}
	
	// 6001
	/**
	 * Description :
	 * <p>使用默认签名方法嵌套
	 * （签名值、证书、待签名值做摘要）
	 * 不是p7签名。</p>
	 * @param inData 需要签名的值
	 * @return byte[] 签名值在以下情况会签名失败，抛出异常：
	 *              <br>10030 input参数为空
	 *              <br>10038 使用指定key进行签名，出现错误
	 *              <br>10039 指定key存在，但无效
	 *              <br>10033 读取证书出现意外错误
	 *              <br>10034 证书已经过期
	 *              <br>10035 证书已经被注销
	 *              */
	public byte[] signHashedData(byte[] inData)
			throws CommonClientException {

		// Only a null inData is rejected locally; no argument selects the key used to sign.
		ParamValidator pValidator = MsgUtil.makeParamValidator()
		        .checkBytesNotNull("inData", inData);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}
		
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.signHashedData, this
				.makeParamList(new Object[] { inData }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			// Per the javadoc this result is not a PKCS#7 structure, unlike
			// signHashedDataPkcs7_detach, which takes the same input under request 6002.
			return result;
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "signHashedData(byte[] inData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
			// Every non-zero state throws, with the reply's error text as the detail when a body
			// was returned.
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}

	}

	// 6002
	/**
	 * Description :
	 * <p>使用默认签名方法P7签名本地签名值
	 * 返回p7分离签名。</p>
	 * @param inData 需要签名的值
	 * @return byte[] 签名值在以下情况会签名失败，抛出异常：
	 *              <br>10030 input参数为空
	 *              <br>10038 使用指定key进行签名，出现错误
	 *              <br>10039 指定key存在，但无效
	 *              <br>10033 读取证书出现意外错误
	 *              <br>10034 证书已经过期
	 *              <br>10035 证书已经被注销
	 *              */
	public byte[] signHashedDataPkcs7_detach(byte[] inData)
			throws CommonClientException {

		ParamValidator pValidator = MsgUtil.makeParamValidator()
		        .checkBytesNotNull("inData", inData);
		if (pValidator.notValid()) {
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil
					.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pValidator.getValidRes());
		}
		
		// Identical to signHashedData except for request code 6002; per the javadoc the body is a
		// detached PKCS#7 signature, so the signed data must be supplied separately when it is
		// verified.
		MessageEntity mEntity = this.sendAndReceiveMsg(BusinessConstant.signHashedDataPkcs7_detach, this
				.makeParamList(new Object[] { inData }));
		int stateId = mEntity.getStateId();
		byte[] result = mEntity.getParamBody();
		if (stateId == 0) {
			return result;
		} else {
			// 出现错误
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			String detailedErrMsg = null;
			if (result != null) {
				detailedErrMsg = new String(result);
			}
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					detailedErrMsg, "signHashedDataPkcs7_detach(byte[] inData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
			// Every failure throws, matching signHashedData; there is no null or default return on
			// this path.
			throw new CommonClientException(stateId, errMsg, detailedErrMsg);
		}

	}



    /**
     * Sends request 6003 with cert, inData and signedValue. On state 0 the body is decoded with
     * ArrayByteUtil.byteToBoolean, so a successful exchange can still yield false.
     */
    public boolean verifySignatureByHashedData(byte[] cert, byte[] inData, byte[] signedValue) throws CommonClientException {
        // The chained checks run before any request is built, so a null argument never reaches
        // sendAndReceiveMsg. The validator's report becomes the exception data.
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("cert", cert)
                .checkBytesNotNull("inData", inData)
                .checkBytesNotNull("signedValue", signedValue);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }
        // The argument order given to makeParamList is the order in which the values are sent.
        // Swapping cert and signedValue here would change the request, not just the names.
        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.verifySignatureByHashedData, makeParamList(cert, inData, signedValue));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return ArrayByteUtil.byteToBoolean(res);
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            // The error body is decoded with the platform default charset only for logging and the
            // exception. A missing body gives null data rather than an empty string.
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "verifySignatureByHashedData(byte[] cert, byte[] inData, byte[] signedValue)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, inData, signedValue));
            // state 10001 is reported as a plain "false" result instead of an exception
            if (code == 10001) {
                return false;
            } else {
                // Any non-zero state other than 10001 propagates with the server's state id, its
                // looked-up message and the body text.
                throw new CommonClientException(code, msg, data);
            }
        }
    }

    /**
     * Sends the hash alone as request 6004 and returns the body bytes exactly as received. Every
     * non-zero state throws; there is no false or null fallback.
     */
    public byte[] createP7DetachedAndTimeStampedData(byte[] hashedOriginalData) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("hashedOriginalData", hashedOriginalData);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }
        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.createP7DetachedAndTimeStampedData, makeParamList(hashedOriginalData));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return res;
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "createP7DetachedAndTimeStampedData(byte[] hashedOriginalData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(hashedOriginalData));
            throw new CommonClientException(code, msg, data);
        }
    }

    /**
     * Request 6005. The success body is converted with ArrayByteUtil.byteToInt. Unlike the boolean
     * verifiers, state 10001 is not special-cased here and throws like any other failure.
     */
    public int verifyP7DetachedAndTimeStampedData(byte[] p7Byte) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("p7Byte", p7Byte);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.verifyP7DetachedAndTimeStampedData, makeParamList(p7Byte));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return ArrayByteUtil.byteToInt(res);
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "verifyP7DetachedAndTimeStampedData(byte[] p7Byte)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(p7Byte));
            throw new CommonClientException(code, msg, data);
        }
    }

    /**
     * Request 6006 carries p7Byte and the int type. Only the byte array is null-checked; type is
     * forwarded unchecked, so range rules for it are enforced only by the receiving side's state
     * id.
     */
    public String getP7DetachedAndTimeStampedDataInfo(byte[] p7Byte, int type) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("p7Byte", p7Byte);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.getP7DetachedAndTimeStampedDataInfo, makeParamList(p7Byte, type));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            // The success text is decoded with the charset named by
            // PropertiesConfig.getEncoding(), while the error path below uses the platform
            // default. The two can differ for non-ASCII content.
            return new String(res, Charset.forName(PropertiesConfig.getEncoding()));
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "getP7DetachedAndTimeStampedDataInfo(byte[] p7Byte, int type)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(p7Byte, type));
            throw new CommonClientException(code, msg, data);
        }
    }

    /**
     * Request 2007 sends the original data first and the detached signature second. It uses the
     * same policy as verifySignatureByHashedData: state 10001 yields false, other failures throw.
     */
    public boolean verifyP7DetachedSignature(byte[] originalData, byte[] p7Signature) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("originalData", originalData)
                .checkBytesNotNull("p7Signature", p7Signature);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.verifyP7DetachedSignature, makeParamList(originalData, p7Signature));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return ArrayByteUtil.byteToBoolean(res);
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "verifyP7DetachedSignature(byte[] originalData, byte[] p7Signature)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(originalData, p7Signature));
            // The same 10001-to-false rule as in verifySignatureByHashedData, logged before
            // returning.
            if (code == 10001) {
                return false;
            } else {
                throw new CommonClientException(code, msg, data);
            }
        }
    }

    /**
     * Request 6007 sends the signature bytes followed by the time-stamp bytes and returns the
     * combined result body unchanged. Any failure throws.
     */
    public byte[] generateP7DetachedByP7AndTimeStampedData(byte[] p7sign, byte[] timeStamp) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("p7sign", p7sign)
                .checkBytesNotNull("timeStamp", timeStamp);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.generateP7DetachedByP7AndTimeStampedData, makeParamList(p7sign, timeStamp));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return res;
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "generateP7DetachedByP7AndTimeStampedData(byte[] p7sign, byte[] timeStamp)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(p7sign, timeStamp));
            throw new CommonClientException(code, msg, data);
        }
    }

    /**
     * Request 220 looks up a certificate by serial number. A null sn still throws through the
     * validator, but a server-side failure only logs and returns null. Callers must null-check the
     * result rather than catch an exception.
     */
    public byte[] getServerCertBySn(byte[] sn) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("sn", sn);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.GET_SERVER_CERT_BY_SN, makeParamList(sn));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return res;
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "getServerCertBySn(byte[] sn)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(sn));
            // The failure is swallowed here, so a missing certificate and a failed request look
            // the same to the caller.
            return null;
        }
    }

    /**
     * Request 20001 with publicKey, inData and signedValue in that order. State 10001 yields
     * false, other states throw, and success decodes the body as a boolean.
     */
    public boolean verifySignedDataByPubKey(byte[] publicKey, byte[] inData, byte[] signedValue) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("publicKey", publicKey)
                .checkBytesNotNull("inData", inData)
                .checkBytesNotNull("signedValue", signedValue);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.VERIFY_SIGNEDDATA_BYPUBKEY, makeParamList(publicKey, inData, signedValue));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return ArrayByteUtil.byteToBoolean(res);
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "verifySignedDataByPubKey(byte[] publicKey, byte[] inData, byte[] signedValue)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(publicKey, inData, signedValue));
            if (code == 10001) {
                return false;
            } else {
                throw new CommonClientException(code, msg, data);
            }
        }
    }

    /**
     * Request 6008 sends the hash then the signature value, under the same boolean policy as the
     * other verifiers.
     */
    public boolean verifySignHashedDataPkcs7_detach(byte[] hash, byte[] signValue) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("hash", hash)
                .checkBytesNotNull("signValue", signValue);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }
        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.VERIFYSIGN_P7_DETACH_HASH, makeParamList(hash, signValue));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return ArrayByteUtil.byteToBoolean(res);
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "verifySignHashedDataPkcs7_detach(byte[] hash,byte[] signValue)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(hash, signValue));
            if (code == 10001) {
                return false;
            } else {
                throw new CommonClientException(code, msg, data);
            }
        }
    }

    /**
     * Request 32 sends the enveloped bytes and returns the decoded body as received. Every
     * non-zero state throws.
     */
    public byte[] decodeEnvelopedData_MOF(byte[] inData) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("inData", inData);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.decodeEnvelopedData_MOF, makeParamList(inData));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return res;
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "decodeEnvelopedData_MOF(byte[] inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
            throw new CommonClientException(code, msg, data);
        }
    }

    /**
     * Request 3017. The raw List holds Strings cut from one '#'-separated body. Both a failed
     * request and a successful reply with no body return null, so null does not signal an error on
     * its own.
     */
    public List getBusinessLog(byte[] hashData) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("hashData", hashData);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.GET_BUSINESSLOG, makeParamList(hashData));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            if (res != null) {
                // the log entries come back as one '#'-separated string
                String busiData = new String(res, Charset.forName(PropertiesConfig.getEncoding()));
                // String.split drops trailing empty pieces but keeps inner ones. "a#b#c" gives 3
                // entries [a, b, c]; "a##b" gives [a, "", b]; "a#b#" gives 2 entries; an empty
                // body gives one empty string.
                int num = busiData.split("#").length;
                List result = new ArrayList(num);
                for (int i = 0; i < num; i++) {
                    // The string is split again on each pass. busiData never changes, so index i
                    // always picks the same piece that was counted above.
                    result.add(busiData.split("#")[i]);
                }
                return result;
            }
            return null;
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "getBusinessLog(byte[] hashData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(hashData));
            // Server failure is logged and returned as null, matching the no-body case above.
            return null;
        }
    }

    /**
     * Takes no arguments, so there is no validation and makeParamList gets an empty argument list
     * for request 10001. On failure it logs an empty parameter record and returns null.
     */
    public byte[] getHashAlg() throws CommonClientException {
        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.HASH_ALG, makeParamList());
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return res;
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "getHashAlg()"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog());
            return null;
        }
    }

    /**
     * Request 3014 stores the audit record and reports success as a boolean. State 10001 yields
     * false; other states throw.
     */
    public boolean saveAuditLog(byte[] auditLog) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkBytesNotNull("auditLog", auditLog);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.saveAuditLog, makeParamList(auditLog));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return ArrayByteUtil.byteToBoolean(res);
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "saveAuditLog(byte[] auditLog)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(auditLog));
            if (code == 10001) {
                return false;
            } else {
                throw new CommonClientException(code, msg, data);
            }
        }
    }

    /**
     * Request 3015 has no validator, so null filter arrays are handed to makeParamList as they
     * are. beginPos and length are forwarded without range checks. Failure returns null.
     */
    public byte[] getConditionAuditLog(byte[] operator, byte[] clientIP, byte[] opType, byte[] startTime, byte[] endTime, int beginPos, int length) throws CommonClientException {
        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.getConditionAuditLog, makeParamList(operator, clientIP, opType, startTime, endTime, beginPos, length));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return res;
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "getConditionAuditLog(byte[] operator, byte[] clientIP, byte[] opType byte[] startTime, byte[] endTime, int beginPos, int length)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(operator, clientIP, opType, startTime, endTime, beginPos, length));
            return null;
        }
    }

    /**
     * Request 3016 takes the same five filters as getConditionAuditLog without the paging pair and
     * returns the body as an int. On failure it returns 0, which looks the same as a query
     * matching nothing.
     */
    public int getConditionAuditLogLength(byte[] operator, byte[] clientIP, byte[] opType, byte[] startTime, byte[] endTime) throws CommonClientException {
        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.getConditionAuditLogLength, makeParamList(operator, clientIP, opType, startTime, endTime));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return ArrayByteUtil.byteToInt(res);
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "getConditionAuditLogLength(byte[] operator, byte[] clientIP, byte[] opType byte[] startTime, byte[] endTime)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(operator, clientIP, opType, startTime, endTime));
            return 0;
        }
    }

    /**
     * The only validator that uses checkStringNotNull: uid and info must be non-null Strings, and
     * both are sent as request 11000. State 10001 yields false.
     */
    public boolean saveSystemInfo(String uid, String info) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator()
                .checkStringNotNull("uid", uid)
                .checkStringNotNull("info", info);

        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.SAVE_SYSTEM_INFO, makeParamList(uid, info));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return ArrayByteUtil.byteToBoolean(res);
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "saveSystemInfo(String uid, String info)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(uid, info));
            if (code == 10001) {
                return false;
            } else {
                throw new CommonClientException(code, msg, data);
            }
        }
    }

    /**
     * Request 11001 with an unchecked time range and paging values. Success decodes the body with
     * the platform default charset rather than PropertiesConfig.getEncoding(). Failure returns
     * null.
     */
    public String getSystemInfo(String startTime, String endTime, int beginPos, int length) throws CommonClientException {
        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.GET_SYSTEM_INFO, makeParamList(startTime, endTime, beginPos, length));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return new String(res);
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "getSystemInfo(String startTime, String endTime, int beginPos, int length)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(startTime, endTime, beginPos, length));
            return null;
        }
    }

    /**
     * Request 11002 returns the count as an int. On failure it returns 0, which is
     * indistinguishable from an empty range.
     */
    public int getSystemInfoLength(String startTime, String endTime) throws CommonClientException {
        MessageEntity msgEntity = sendAndReceiveMsg(BusinessConstant.SYSTEM_INFO_LENGTH, makeParamList(startTime, endTime));
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return ArrayByteUtil.byteToInt(res);
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "getSystemInfoLength(String startTime, String endTime)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(startTime, endTime));
            return 0;
        }
    }

    /**
     * The only method that goes through sendAndReceiveMsgForTSS instead of sendAndReceiveMsg,
     * sending request 9 with no arguments. Its error text still comes from the same MsgUtil state
     * table, and failure returns null.
     */
    public byte[] getTSServerCertificate() throws CommonClientException {
        MessageEntity msgEntity = sendAndReceiveMsgForTSS(BusinessConstant.getServerCert, makeParamList());
        int code = msgEntity.getStateId();
        byte[] res = msgEntity.getParamBody();
        if (code == 0) {
            return res;
        } else {
            String msg = MsgUtil.getErrMsgByStateId(code);
            String data = res != null ? new String(res) : null;
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(code, msg, data, "getTSServerCertificate()"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog());
            return null;
        }
    }



    /**
     * 通过证书和类型获取信息<br/>
     *
     * @param cert 证书
     * @param type 类型
     * @return 出错时返回null;否则返回提取的内容
     * @throws CommonClientException
     */
    public String getCertInfoForTSS(byte[] cert, int type) throws CommonClientException {

        // The check runs before any message is built, so a cert that fails checkBytesNotNull never
        // reaches the service. The exception carries state 10030, its mapped message and the
        // validator's result as detail.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("cert", cert);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 10; the parameter list keeps the argument order, cert first and then the
        // int type.
        MessageEntity recvMsg = sendAndReceiveMsgForTSS(
                BusinessConstant.getCertInfo,
                makeParamList(cert, type));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        // On success the body is decoded with the charset named by PropertiesConfig.getEncoding().
        // getTSInfo does the same, but most other methods here decode with the platform default
        // charset.
        if (0 == stateId) {
            return new String(receiveData,
                    Charset.forName(PropertiesConfig.getEncoding()));
        } else {
            // On failure the body is decoded only for the log, with the platform default charset.
            // The null check lets a reply without a body still be logged.
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,
                    MsgUtil.getErrMsgByStateId(stateId), null != receiveData ? new String(
                            receiveData) : null,
                    "getCertInfoForTSS(byte[] cert, int type)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, type));
            // A service failure yields null rather than an exception, so callers must null-check
            // the result. Only invalid arguments throw from this method.
            return null;
        }
    }

    /**
     * 创建时间戳请求<br/>
     *
     * @param inData 需要加密的数据
     * @return 创建出来的时间戳请求
     * @throws CommonClientException
     */
    public String createTimeStampRequest(byte[] inData) throws CommonClientException {

        // Only a non-null byte array is required here; the content is not inspected before
        // sending.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 20 with inData as the single parameter.
        MessageEntity recvMsg = sendAndReceiveMsgForTSS(
                BusinessConstant.createTimeStampRequest,
                makeParamList(inData));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // Decoded with the platform default charset, not the configured encoding used by
            // getCertInfoForTSS.
            return new String(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "createTimeStampRequest(byte[] inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{inData}));
            // Unlike getCertInfoForTSS, a failure here is rethrown with the reply's own state id,
            // message and decoded body, after both log entries have been written.
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 创建时间戳
     *
     * @param inData 原文作hex转码后的密文信息
     * @return return 创建出来的时间戳
     * @throws CommonClientException
     */
    public String createTimeStamp(String inData) throws CommonClientException {

        // The String is checked for null and then turned into bytes with getBytes(), which uses
        // the platform default charset.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 21. createTimeStampNoCert sends the same single parameter under code 210,
        // so the two calls differ only in the operation code.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.createTimeStamp,
                        makeParamList(inData.getBytes()));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // The body is returned as text in the platform default charset.
            return new String(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "createTimeStamp(String inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
            // Every nonzero state throws, so a returned value always comes from a state-0 reply.
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 功能: 创建不携带证书的时间戳
     *
     * @param inData 参数inData:原文作hex转码后的密文信息
     * @return 创建出来的时间戳
     * @throws CommonClientException
     */
    public String createTimeStampNoCert(String inData) throws CommonClientException {

        // Same argument rule as createTimeStamp: only null is rejected, with state 10030.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 210 with the String's default-charset bytes as the only parameter.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.createTimeStampNoCert,
                        makeParamList(inData.getBytes()));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            return new String(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "createTimeStampNoCert(String inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
            // Failure handling matches createTimeStamp: log twice, then throw with the reply
            // state.
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 通过原文获得时间戳<br/>
     *
     * @param inData 原文
     * @return 获取的时间戳
     * @throws CommonClientException
     */
    public String createTSByOriginalData(byte[] inData) throws CommonClientException {

        // Takes raw bytes directly, whereas createTimeStamp takes a String and converts it first.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 22 with inData unchanged as the single parameter.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.createTSByOriginalData,
                        makeParamList(inData));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            return new String(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "createTSByOriginalData(byte[] inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{inData}));
            // The arguments log wraps inData in an Object array so that the byte array is logged
            // as one argument.
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 提取时间戳信息<br/>
     * 通过时间戳和类型获取信息<br/>
     *
     * @param timeStamp 时间戳
     * @param type      类型
     * @return 获取的时间戳信息，出错时返回null
     * @throws CommonClientException
     */
    public String getTimeStampInfo(String timeStamp, int type) throws CommonClientException {

        // Only timeStamp is checked; the int type is sent as given, with no range check here.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("timeStamp", timeStamp);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 24 with the time stamp's default-charset bytes followed by type.
        // getTSInfo is the byte-array counterpart and uses code 217.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.getTimeStampInfo, makeParamList(
                        timeStamp.getBytes(), type));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // Decoded with the platform default charset. getTSInfo decodes with the configured
            // encoding instead.
            return new String(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "getTimeStampInfo(String timeStamp, int type)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(timeStamp, type));
            // Like getCertInfoForTSS, a service failure returns null instead of throwing.
            return null;
        }
    }

    /**
     * 验证时间戳<br/>
     *
     * @param timeStamp 时间戳
     * @return 验证结果
     * @throws CommonClientException
     */
    public boolean verifyTimeStamp(String timeStamp) throws CommonClientException {

        // Null timeStamp is rejected with state 10030 before sending.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("timeStamp", timeStamp);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 23 with the time stamp's default-charset bytes as the only parameter.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.verifyTimeStamp,
                        makeParamList(timeStamp.getBytes()));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // The result on state 0 comes from converting the reply body with
            // ArrayByteUtil.byteToBoolean; it is not fixed to true.
            return ArrayByteUtil.byteToBoolean(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "verifyTimeStamp(String timeStamp)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(timeStamp));
            // 状态 10001 表示验证未通过，其余为调用出错
            if (10001 != stateId) {
                throw new CommonClientException(stateId, errMsg, data);
            }
            return false;
        }
    }

    /**
     * 验证时间戳<br/>
     *
     * @param timeStamp 时间戳
     * @param cert      原文签名者证书
     * @return 验证结果
     * @throws CommonClientException
     */
    public boolean verifyTimeStampByCert(String timeStamp, String cert)
            throws CommonClientException {

        // Both strings are checked in one chain before sending. If either fails, the call throws
        // state 10030 with the validator's combined result.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("timeStamp", timeStamp)
                .checkStringNotNull("cert", cert);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 230 with the time-stamp bytes, then the cert bytes, both from getBytes()
        // in the default charset.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.verifyTimeStampByCert, makeParamList(
                        timeStamp.getBytes(), cert.getBytes()));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // As in verifyTimeStamp, a successful reply's body decides the boolean.
            return ArrayByteUtil.byteToBoolean(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "verifyTimeStampByCert(String timeStamp, String cert)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(timeStamp, cert));
            // 状态 10001 表示验证未通过，其余为调用出错
            if (10001 != stateId) {
                throw new CommonClientException(stateId, errMsg, data);
            }
            return false;
        }
    }


    /**
     * 通过证书的序列号获取服务端证书<br/>
     *
     * @param sn 证书的序列号
     * @return 服务端证书，出错时返回null
     * @throws CommonClientException
     */
    public byte[] getCertForTSS(byte[] sn) throws CommonClientException {

        // Only a null serial number is rejected; its format is left to the service.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("sn", sn);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // 组织报文
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.getCert, makeParamList(sn));

        // Sent under operation code 3002. getServerCertBySnForTSS sends the same single parameter
        // under code 220.
        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // The reply body is returned as raw bytes with no decoding.
            return receiveData;
        } else {
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,
                    MsgUtil.getErrMsgByStateId(stateId), null != receiveData ? new String(
                            receiveData) : null, "getCertForTSS(byte[] sn)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(sn));
            // A failure returns null, so a null result cannot be told apart from other failure
            // kinds without the log.
            return null;
        }
    }

    /**
     * 验证时间戳<br/>
     *
     * @param timeStamp    时间戳
     * @param originalData 原文
     * @return 验证结果
     * @throws CommonClientException
     */
    public int verifyTimeStamp(String timeStamp, byte[] originalData) throws CommonClientException {

        // Only timeStamp is checked. originalData goes into the parameter list exactly as passed.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("timeStamp", timeStamp);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 211 with the time-stamp bytes followed by originalData.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.verifyTimeStampAndOriginalData,
                        makeParamList(timeStamp.getBytes(), originalData));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // The result is an int from ArrayByteUtil.byteToInt on the body. Unlike the boolean
            // overload, state 10001 gets no special treatment here, and every nonzero state
            // throws.
            return ArrayByteUtil.byteToInt(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "verifyTimeStamp(String timeStamp, byte[] originalData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(timeStamp, originalData));
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 验证时间戳<br/>
     *
     * @param timeStamp    时间戳
     * @param cert         原文签名者证书
     * @param originalData 原文
     * @return 验证结果
     * @throws CommonClientException
     */
    public int verifyTimeStampByCert(String timeStamp, String cert, byte[] originalData)
            throws CommonClientException {

        // timeStamp and cert are both required; originalData is passed through without a check.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("timeStamp", timeStamp)
                .checkStringNotNull("cert", cert);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 212; the parameter order is time stamp, cert, then originalData.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.verifyTimeStampAndOriginalDataByCert, makeParamList(
                        timeStamp.getBytes(), cert.getBytes(), originalData));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // The int result is decoded from the body, as in the two-argument int overload.
            return ArrayByteUtil.byteToInt(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "verifyTimeStamp(String timeStamp, byte[] originalData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(timeStamp, cert, originalData));
            // Every nonzero state is thrown with the reply's state, message and decoded body.
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 通过原文获得时间戳请求文<br/>
     *
     * @param inData         原文
     * @param isAttachedCert 是否携带证书
     * @return 获取的时间戳请求
     * @throws CommonClientException
     */
    public byte[] createTSRequest(byte[] inData, boolean isAttachedCert) throws CommonClientException {

        // Only inData is checked; the boolean is always present and is appended as the second
        // parameter.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 213. createTSRequestByHashedData sends the same parameter shape under
        // code 218.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.createTSRequest,
                        makeParamList(inData, isAttachedCert));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // The request is returned as raw reply bytes, not decoded into a String.
            return receiveData;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "createTSRequest(byte[] inData, boolean isAttachCert)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData, isAttachedCert));
            // The arguments log records both inData and the isAttachedCert flag.
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 通过携带时间戳信息的原文获得时间戳<br/>
     *
     * @param inData 原文
     * @return 获取的时间戳
     * @throws CommonClientException
     */
    public byte[] createTS(byte[] inData) throws CommonClientException {

        // Only a null inData is rejected before sending.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // 组织报文
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.createTS, makeParamList(inData));

        // The reply to operation code 214, with inData as the only parameter, is read here.
        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // Returns the body bytes unchanged.
            return receiveData;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "createTS(byte[] inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(inData));
            // Unlike the null-returning lookups, failure here always throws.
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 验证时间戳<br/>
     *
     * @param timeStamp    拥有时间戳信息的原文
     * @param originalData 制定原文
     * @return 验证结果
     * @throws CommonClientException
     */
    public int verifyTS(byte[] timeStamp, byte[] originalData) throws CommonClientException {

        // timeStamp is required as bytes here, with no String conversion; originalData is not
        // checked.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("timeStamp", timeStamp);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 215 with timeStamp, then originalData.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.verifyTS,
                        makeParamList(timeStamp, originalData));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // The int result is decoded from the reply body with ArrayByteUtil.byteToInt.
            return ArrayByteUtil.byteToInt(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "verifyTS(byte[] timeStamp, byte[] originalData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(timeStamp, originalData));
            // All failure states throw; none are turned into a return value.
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 通过签名者证书验证时间戳<br/>
     *
     * @param timeStamp    拥有时间戳信息的原文
     * @param cert         签名者证书
     * @param originalData 制定原文/原文Hash值
     * @return 验证结果
     * @throws CommonClientException
     */
    public int verifyTSByCert(byte[] timeStamp, byte[] cert, byte[] originalData)
            throws CommonClientException {
        // timeStamp and cert are checked in one chain. originalData, which the javadoc allows to
        // be either the data or its hash, is passed unchecked.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("timeStamp", timeStamp)
                .checkBytesNotNull("cert", cert);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 216 with the three byte arrays in the order time stamp, cert, data.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.verifyTSByCert, makeParamList(
                        timeStamp, cert, originalData));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // The int result is decoded from the reply body.
            return ArrayByteUtil.byteToInt(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "verifyTSByCert(byte[] timeStamp, byte[] cert, byte[] originalData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(timeStamp, cert, originalData));
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 提取时间戳信息<br/>
     * 通过时间戳和类型获取信息<br/>
     *
     * @param timeStamp 时间戳
     * @param type      类型
     * @return 获取的时间戳信息，出错时返回null
     * @throws CommonClientException
     */
    public String getTSInfo(byte[] timeStamp, int type) throws CommonClientException {

        // Byte-array counterpart of getTimeStampInfo: only timeStamp is checked and type is sent
        // as given.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("timeStamp", timeStamp);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 217 with the time-stamp bytes followed by the int type.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.getTSInfo, makeParamList(timeStamp, type));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // Decoded with the configured encoding from PropertiesConfig, not the platform
            // default.
            return new String(receiveData, Charset.forName(PropertiesConfig.getEncoding()));
        } else {
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,
                    MsgUtil.getErrMsgByStateId(stateId), null != receiveData ? new String(
                            receiveData) : null, "getTSInfo(byte[] timeStamp, int type)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(timeStamp, type));
            // A service failure returns null after logging, as getTimeStampInfo does.
            return null;
        }
    }

    /**
     * 用于通过证书序列号获取服务端证书<br/>
     *
     * @param sn 证书序列号
     * @return 证书，出错时返回null
     * @throws CommonClientException
     */
    public byte[] getServerCertBySnForTSS(byte[] sn) throws CommonClientException {

        // Only a null serial number is rejected.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("sn", sn);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 220, whereas getCertForTSS sends the same single parameter under code
        // 3002.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.GET_SERVER_CERT_BY_SN,
                        makeParamList(sn));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // Returns the raw certificate bytes from the reply.
            return receiveData;
        } else {
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,
                    MsgUtil.getErrMsgByStateId(stateId), null != receiveData ? new String(
                            receiveData) : null, "getServerCertBySnForTSS(byte[] sn)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(sn));
            // A failure returns null rather than throwing.
            return null;
        }
    }

    /**
     * 通过hash值获得时间戳请求文
     *
     * @param hashedData     原文hash
     * @param isAttachedCert 是否创建时间戳请求文时携带证书
     * @return 时间戳请求文
     * @throws CommonClientException
     */
    public byte[] createTSRequestByHashedData(byte[] hashedData, boolean isAttachedCert)
            throws CommonClientException {

        // The caller supplies a precomputed digest instead of the original data. Otherwise the
        // call matches createTSRequest, including the appended isAttachedCert flag.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", hashedData);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 218; the operation code is the only difference from createTSRequest in
        // what is sent.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.CREAT_TS_REQUEST_BY_HASHED_DATA,
                        makeParamList(hashedData, isAttachedCert));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // The request is returned as raw bytes.
            return receiveData;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "createTSRequestByHashedData(byte[] inData, boolean isAttachCert)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(hashedData, isAttachedCert));
            // Failure throws with the reply state after both log entries.
            throw new CommonClientException(stateId, errMsg, data);
        }
    }

    /**
     * 待校验时间戳的验证<br/>
     * 验证时间戳<br/>
     *
     * @param serverCert 服务端证书
     * @param tsByte     待校验的时间戳
     * @param hashedData 待校验的数据
     * @return 验证结果
     * @throws CommonClientException
     */
    public int verifyTSByHashedData(byte[] serverCert, byte[] tsByte, byte[] hashedData)
            throws CommonClientException {

        // All three arrays are required, which makes this the only verify method here that checks
        // every input before sending.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("serverCert", serverCert)
                .checkBytesNotNull("tsByte", tsByte)
                .checkBytesNotNull("hashValue", hashedData);
        if (validator.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Operation code 219 with server cert, time stamp and hashed data, in that order.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(BusinessConstant.VERIFY_TS_BY_HASHED_DATA, makeParamList(
                        serverCert, tsByte, hashedData));

        int stateId = recvMsg.getStateId();
        byte[] receiveData = recvMsg.getParamBody();

        if (0 == stateId) {
            // The int result is decoded from the reply body with ArrayByteUtil.byteToInt.
            return ArrayByteUtil.byteToInt(receiveData);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateId);
            String data = null != receiveData ? new String(receiveData) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg, data,
                    "verifyTSByHashedData(byte[] serverCert, byte[] tsByte, byte[] hashValue)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(serverCert, tsByte, hashedData));
            // Every nonzero state is thrown with the reply's state, message and decoded body.
            throw new CommonClientException(stateId, errMsg, data);
        }
    }


	/************************************************************************************************************************/
	/**
	 * 功能简述： 取TSS系统业务日志。<br/>
	 * 接口操作员可根据交易信息查询业务日志信息。
	 * 
	 * 
	 * @param hashData
	 * 业务唯一标识的hash值。
	 * @return
	 * 响应内容按 # 分隔后的各字段列表；失败或无数据时返回 null。
	 * @throws CommonClientException
	 */
	public List getTssBusinessLog(byte[] hashData) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("hashData", hashData);
		// A null hashData fails validation before anything is sent. The exception carries state
		// 10030 and the validator's report, the same code every method here uses for rejected
		// input.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性
		// 装入参数
		ArrayList<?> params = makeParamList(hashData);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsgForTSS(
				BusinessConstant.GET_TSS_BUSINESSLOG, params);
		// This method sends code 221 through sendAndReceiveMsgForTSS, like the other TSS methods
		// below. The state id read here decides the branch, and only 0
		// counts as success.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId != 0) {
			// On failure the body, if present, is decoded with the platform default charset only
			// to build the log line. The success path instead uses the configured encoding.
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,
					MsgUtil.getErrMsgByStateId(stateId),
					pBody != null ? new String(pBody) : null,
					"getTssBusinessLog(byte[] hashData)"));
			// The arguments are logged as a separate entry after the error entry. Null is then
			// returned instead of throwing, so a server error and a successful reply with no body
			// look the same to the caller.
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(hashData));
			return null;

		}
		// A successful reply with no body also yields null.
		if (pBody != null) {

			// The charset name comes from PropertiesConfig.getEncoding(). Charset.forName throws
			// an unchecked exception if that name is not supported.
			String sinfo=new String(pBody,Charset.forName(PropertiesConfig.getEncoding()));
			// String.split treats "#" as a regex and drops trailing empty fields. So "a#b##" gives
			// 2 fields, "#a" gives an empty first field plus "a", and an empty body gives one
			// empty field.
			int len = sinfo.split("#").length;
			
			// The list is sized to the field count. For the body "x#y#z", len is 3 and the list
			// ends as [x, y, z].
			List<String> al = new ArrayList<String>(len);
			for (int i = 0; i < len ; i++){
				// Each pass splits the whole string again and takes field i. Since sinfo never
				// changes, the list matches the split array element for element, in order.
				al.add(sinfo.split("#")[i]);
			}
			
			// 处理响应结果
			return al;
		} else
			return null;
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 取TSS系统的hash算法信息。
	 * @return
	 * 失败时返回 null。
	 * @throws CommonClientException
	 */
	public byte[] getHashAlgForTSS() throws CommonClientException {
		// 装入参数
		ArrayList<?> params = makeParamList();
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsgForTSS(
				BusinessConstant.HASH_ALG, params);
		// Code 10001 is sent over the TSS channel with an argument list built from no values.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId != 0) {
			// Failures log the state, its message and the body decoded with the default charset,
			// followed by an empty parameter log.
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,
					MsgUtil.getErrMsgByStateId(stateId),
					pBody != null ? new String(pBody) : null,
					"getHashAlgForTSS()"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog());
			return null;

		}
		// The body bytes are returned as received, so a successful reply with no body also gives
		// null.
		return pBody;
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 保存TSS系统信息
	 * @param uid
	 * 业务唯一标识。
	 * @param info
	 * 要保存的系统信息。
	 * @return
	 * @throws CommonClientException
	 */
	public boolean saveTssSystemInfo(String uid, String info)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkStringNotNull("uid", uid)
				.checkStringNotNull("info", info);
		// Both uid and info must pass checkStringNotNull. Any failure throws state 10030 before a
		// request is built.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(uid, info);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsgForTSS(
				BusinessConstant.TSS_SAVE_SYSTEM_INFO, params);
		// Code 12000 goes over the TSS channel. On state 0 the body becomes a boolean through
		// ArrayByteUtil.byteToBoolean.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0) {// 处理返回数据
			return ArrayByteUtil.byteToBoolean(pBody);
		} else {
			// errMsg and strBody are built once and used for both the log entry and the exception,
			// so the thrown exception carries the same text that was logged. strBody stays null
			// when the reply had no body.
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"saveTssSystemInfo(String uid, String info)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(uid,info));
			// State 10001 is turned into false after logging. Every other non-zero state becomes
			// an exception, so false only ever stands for that one code or for byteToBoolean's own
			// result.
			if(stateId==10001)
				return false;
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 取 TSS 系统信息。
	 * @param startTime
	 * 查询起始时间
	 * @param endTime
	 * 查询的结束时间
	 * @param beginPos
	 * 取出起点序号
	 * @param length
	 * 取出数量
	 * @return
	 * 失败时返回 null。
	 * @throws CommonClientException
	 */
	public String getTssSystemInfo(String startTime, String endTime, int beginPos, int length)
			throws CommonClientException {
		// 装入参数
		ArrayList<?> params = makeParamList(startTime, endTime, beginPos, length);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsgForTSS(
				BusinessConstant.TSS_GET_SYSTEM_INFO, params);
		// Code 12001 carries the two time strings and the two ints, in that order. None of them is
		// validated, and on success the body is decoded with the platform default charset, not the
		// configured encoding.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId != 0) {
			// Failures are logged together with all four arguments, and null is returned instead
			// of throwing.
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,
					MsgUtil.getErrMsgByStateId(stateId),
					pBody != null ? new String(pBody) : null,
					"getTssSystemInfo(String startTime, String endTime, int beginPos, int length)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(startTime,endTime,beginPos,length));
			return null;

		};

		// 处理响应结果
		return new String(pBody);
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 取 TSS 系统信息长度。
	 * @param startTime
	 * 起始时间
	 * @param endTime
	 * 截止时间
	 * @return
	 * 失败时返回 0。
	 * @throws CommonClientException
	 */
	public int getTssSystemInfoLength(String startTime, String endTime) throws CommonClientException {
		// 装入参数
		ArrayList<?> params = makeParamList(startTime, endTime);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsgForTSS(
				BusinessConstant.TSS_SYSTEM_INFO_LENGTH, params);
		// Code 12002 goes over the TSS channel, and on success byteToInt converts the body.
		// Failure returns 0, so a real length of 0 and a failure reach the caller as the same
		// value.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId != 0) {
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,
					MsgUtil.getErrMsgByStateId(stateId),
					pBody != null ? new String(pBody) : null,
					"getTssSystemInfoLength(String startTime, String endTime)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(startTime,endTime));
			return 0;

		};

		// 处理响应结果
		return ArrayByteUtil.byteToInt(pBody);
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 创建时间戳请求串。
	 * @param tohash
	 * 签名明文。
	 * @param useNonce
	 * 是否需要使用随机数，true 使用，false 不使用。
	 * @return
	 * @throws CommonClientException
	 */
	public byte[] createStandardTSRequest(byte[] tohash, boolean useNonce) throws CommonClientException{
		// Both arguments are passed straight to createTSRequest and its result is returned
		// unchanged. This method does no validation and no message exchange of its own.
		return createTSRequest(tohash, useNonce);
	}

	/**
	 * Sends a prepared time-stamp request under code 2140001 and returns the reply body as
	 * received. Any non-zero state is logged and thrown, never turned into null.
	 */
	public byte[] createStandardTS(byte[] tsReqBytes)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("tsReqBytes", tsReqBytes);
		// Only a null tsReqBytes is rejected; its content is not inspected before sending.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(tsReqBytes);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				BusinessConstant.createTS0033, params);
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0)// 处理返回数据
			return pBody;
		else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			// The error entry and the exception both use strBody, which is null when the reply had
			// no body.
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"createStandardTS(byte[] tsReqBytes)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(tsReqBytes));
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}

	/**
	 * Sends a time-stamp response, together with originalData, under code 2150001. On success it
	 * returns the int that byteToInt reads from the body. Every non-zero state is thrown, so the
	 * int is only ever a success result.
	 */
	public int verifyStandardTS(byte[] tsRespBytes, byte[] originalData)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("tsRespBytes", tsRespBytes);
		// Only tsRespBytes is validated. originalData reaches makeParamList as given, null
		// included.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(tsRespBytes, originalData);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				BusinessConstant.verifyTS0033, params);
		// Unlike the boolean methods, there is no 10001 special case here; that state throws like
		// any other.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0)// 处理返回数据
			return ArrayByteUtil.byteToInt(pBody);
		else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"verifyStandardTS(byte[] tsRespBytes, byte[] originalData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(tsRespBytes,originalData));
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}

	/**
	 * Sends a time-stamp response with infoType as the second argument under code 2170001. A
	 * failure returns null, and a success is decoded with the configured encoding.
	 */
	public String getStandardTSInfo(byte[] tsRespBytes, int infoType)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("tsRespBytes", tsRespBytes);
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(tsRespBytes, infoType);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				BusinessConstant.getTSInfo0033, params);
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId != 0) {
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,
					MsgUtil.getErrMsgByStateId(stateId),
					pBody != null ? new String(pBody) : null,
					"getStandardTSInfo(byte[] tsRespBytes, int type)"));
			// The parameter log includes infoType, so a failed lookup can be matched to the value
			// that was requested.
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(tsRespBytes,infoType));
			return null;

		}
		// 处理返回数据
		return new String(pBody,Charset.forName(PropertiesConfig.getEncoding()));
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 生成北京通身份识别号。
	 * @param sfz
	 * 身份证号码
	 * @return
	 * 返回北京通身份识别号。
	 * @throws CommonClientException
	 */
	public byte[] genBJTSN(byte[] sfz) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("sfz", sfz);
		// sfz is checked only for null; this class performs no format check on it.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(sfz);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(BusinessConstant.genBJTSN, params);
		// Code 8041 returns the body bytes unchanged on success. There is no null fallback, and
		// every non-zero state ends in CommonClientException.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0)// 处理返回数据
			return pBody;
		else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"genBJTSN(byte[] sfz)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(sfz));
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 生成北京通身份识别号。
	 * @param birth
	 * @return
	 * 返回北京通身份识别号。
	 * @throws CommonClientException
	 */
	public byte[] genBJTSNwithoutSFZ(byte[] birth) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("birth", birth);
		// Same flow as genBJTSN, but it sends the birth bytes under code 8042.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(birth);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(BusinessConstant.genBJTSNwithoutSFZ, params);
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0)// 处理返回数据
			return pBody;
		else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"genBJTSNwithoutSFZ(byte[] birth)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(birth));
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}

	/**
	 * Like genBJTSN, but it also sends recount as a second argument under code 8043. recount is
	 * not validated, so any int, negatives included, is passed on.
	 */
	public byte[] genBJTSNRecount(byte[] sfz, int recount)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("sfz", sfz);
		// Only sfz is checked before the request is built.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(sfz, recount);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(BusinessConstant.genBJTSNRecount,
				params);
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0)// 处理返回数据
			return pBody;
		else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"genBJTSNRecount(byte[] sfz, int recount)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(sfz,recount));
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 生成北京通身份识别号。
	 * @param birth
	 * @param recount
	 * @return
	 * 返回北京通身份识别号。
	 * @throws CommonClientException
	 */
	public byte[] genBJTSNwithoutSFZRecount(byte[] birth, int recount)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("birth", birth);
		// Only birth is checked; recount is passed unvalidated with code 8044.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(birth, recount);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				BusinessConstant.genBJTSNwithoutSFZRecount, params);
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0)// 处理返回数据
			return pBody;
		else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"genBJTSNwithoutSFZRecount(byte[] birth, int recount)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(birth,recount));
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 生成北京通密钥。
	 * @param rand
	 * @return
	 * @throws CommonClientException
	 */
	public boolean genBJTKey(byte[] rand) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("kf", rand);
		// A null rand fails validation under the label kf, so the validator's report names kf
		// rather than rand.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(rand);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(BusinessConstant.genBJTKey, params);
		// Code 8045; on success the body is converted by byteToBoolean.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0)// 处理返回数据
			return ArrayByteUtil.byteToBoolean(pBody);
		else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"genBJTKey(byte[] kf)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(rand));
			// As in the other boolean methods, state 10001 gives false after logging, and any
			// other non-zero state throws.
			if(stateId==10001)
				return false;
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 上传证书申请或更新信息到中心系统保存。
	 * @param uuid
	 * @param reqInfo
	 * @return
	 * @throws CommonClientException
	 */
	public boolean saveCertReqInfo(String uuid, String reqInfo)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkStringNotNull("uuid", uuid)
				.checkStringNotNull("certReqInfo", reqInfo);
		// A null reqInfo is reported under the label certReqInfo in the validation result.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(uuid, reqInfo);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				BusinessConstant.DSVS_SAVE_CERTREQINFO_OTHER_CA, params);
		// Code 13001; on state 0 the body is converted by byteToBoolean.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0) {// 处理返回数据
			return ArrayByteUtil.byteToBoolean(pBody);
		} else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"saveCertReqInfo(String uuid, String certReqInfo)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(uuid,reqInfo));
			// State 10001 returns false, and any other failure throws with the logged message and
			// body.
			if(stateId==10001)
				return false;
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}

	/**
	 * Sends uuid, beginnum and infolength unvalidated under code 13002 and returns the body as
	 * text. Any non-zero state is logged with all three arguments and thrown.
	 */
	public String getCertReqInfoList(String uuid,
			int beginnum, int infolength) throws CommonClientException {
		// 装入参数
		ArrayList<?> params = makeParamList(uuid, beginnum,
				infolength);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				BusinessConstant.DSVS_GET_CERTREQINFO_OTHER_CA, params);
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0) {// 处理返回数据
			// On success the body is decoded with the platform default charset.
			return new String(pBody);
		} else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"getCertReqInfoList(String uuid, int start, int end)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(uuid,beginnum,infolength));
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 根据证书唯一标识对指定数据签名。
	 * @param certIdentify
	 * 证书的唯一标识
	 * @param strData
	 * 签名原文
	 * @return
	 * 签名串
	 * @throws CommonClientException
	 */
	public String signDataByID(String certIdentify, String strData) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkStringNotNull("id", certIdentify)
				.checkStringNotNull("data", strData);
		// The labels id and data name the failing arguments in the validator's report.
		if (pv.notValid())
			throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(certIdentify, strData);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(BusinessConstant.SIGN_DATA_BY_ID, params);
		// Code 13003 sends the identifier and the text. On success the body is decoded with the
		// platform default charset into the returned string.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0) {// 处理返回数据
			return new String(pBody);
		} else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"signDataByID(String id, String data)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(certIdentify,strData));
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 根据证书唯一标识对指定数据 hash 值签名。
	 * @param certIdentify
	 * 证书的唯一标识
	 * @param digestData
	 * 待签原文的 hash 值
	 * @return
	 * 签名串
	 * @throws CommonClientException
	 */
	public String signHashDataByID(String certIdentify, byte[] digestData)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkStringNotNull("id", certIdentify)
				.checkBytesNotNull("hash", digestData);
		// digestData must be non-null, but its length is not checked here.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(certIdentify, digestData);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(BusinessConstant.SIGN_HASHDATA_BY_ID,
				params);
		// Code 13004; on success the body is decoded with the default charset, and any failure
		// throws.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0) {// 处理返回数据
			return new String(pBody);
		} else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"signHashDataByID(String id, byte[] hash)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(certIdentify,digestData));
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 根据签名的请求数据和证书验证签名有效性。
	 * @param signCert
	 * 签名者的证书
	 * @param strData
	 * 原始待验证明文
	 * @param strSignature
	 * 待验证的签名串
	 * @return
	 * @throws CommonClientException
	 */
	public boolean verifySignedDataByID(String signCert, String strData,
			String strSignature) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkStringNotNull("cert", signCert)
				.checkStringNotNull("data", strData)
				.checkStringNotNull("signValue", strSignature);
		// All three strings must be non-null before code 13005 is sent.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(signCert, strData,
				strSignature);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(BusinessConstant.VERIFY_SIGNDATA_BY_ID, params);
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0) {// 处理返回数据
			// On state 0 the verdict comes from byteToBoolean; a failure takes the branch below.
			return ArrayByteUtil.byteToBoolean(pBody);
		} else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"verifySignedDataByID(String cert, String data, String signValue)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(signCert,strData,strSignature));
			// State 10001 becomes false after logging, so callers get false either from this state
			// or from the decoded body.
			if(stateId==10001)
				return false;
			throw new CommonClientException(stateId,errMsg,strBody);
		}
		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/

	/**
	 * 功能简述： 根据签名的请求数据和证书验证签名有效性。
	 * @param signCert
	 * 签名者的证书
	 * @param digestData
	 * 原始待验证明文的摘要值字节数组
	 * @param strSignature
	 * 待验证的签名串
	 * @return
	 * @throws CommonClientException
	 */
	public boolean verifySignedHashDataByID(String signCert,
			byte[] digestData, String strSignature)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkStringNotNull("cert", signCert)
				.checkBytesNotNull("hash", digestData).checkStringNotNull(
						"signValue", strSignature);
		// The three checks are chained, and any failure among them throws state 10030 with the
		// combined report.
		if (pv.notValid())
			throw new CommonClientException(
					StateConstant.ERR_PARAM_NOT_VALID,
					MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(signCert, digestData,
				strSignature);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(BusinessConstant.VERIFY_SIGNHASHDATA_BY_ID,params);
		// Code 13006 carries the certificate, the digest bytes and the signature string, in that
		// order.
		int stateId = msg.getStateId();
		byte[] pBody = msg.getParamBody();
		// 发送并获取响应数据

		// 处理响应结果 异常处理
		if (stateId == 0) {// 处理返回数据
			return ArrayByteUtil.byteToBoolean(pBody);
		} else {
			String errMsg=MsgUtil.getErrMsgByStateId(stateId);
			String strBody=null;
			if (pBody != null)
				strBody=new String(pBody);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId,errMsg,strBody,"verifySignedHashDataByID(String cert, byte[] hash, String signValue)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(signCert,digestData,strSignature));
			// State 10001 becomes false, and every other non-zero state throws with the same text
			// that was logged.
			if(stateId==10001)
				return false;
			throw new CommonClientException(stateId,errMsg,strBody);
		}

		// 处理响应结果 异常处理
	}
	/************************************************************************************************************************/




    /**
     * 根据ID取回一个具体的证书字符串
     *
     * @param id 要取证书的ID
     * @return 获取到的String类型证书
     */
    public String getCertByID(String id) throws CommonClientException {
        // A null id makes notValid true, so the method throws state 10030 with getValidRes as the
        // detail text before sendAndReceiveMsg is ever reached.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("id", id);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Request code 13007 picks the operation, and the id is the only parameter in the list.
        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.GET_CERT_BY_ID,
                makeParamList(id));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        // On state 0 the body bytes are decoded with the JVM default charset, so non-ASCII text
        // comes out right only when that charset matches the encoding of the reply.
        if (stateid == 0) {
            return new String(body);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            // The body may be null on failure, so it is decoded only when present; the final
            // argument is the method label written into the log entry.
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "getCertByID(String id)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(id));
            // A failed lookup is not thrown here. Callers get null and must check for it, because
            // the state id and message are kept only in the error log.
            return null;
        }
    }

    /**
     * Sends transId under code 13008 with no argument check before the call. A non-zero state is
     * logged and mapped to null, as in getCertByID.
     */
    public String getCertReqInfoTotal(String transId) throws CommonClientException {
        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.GET_CERTREQINFO_TOTAL,
                makeParamList(transId));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return new String(body);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "getCertReqInfoTotal(String uuid)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(transId));
            return null;
        }
    }

    /**
     * Follows the same shape as getCertReqInfoTotal but uses request code 13009. There is no
     * argument check, and a failure yields null rather than an exception.
     */
    public String getCertReqInfoByID(String transId) throws CommonClientException {
        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.GET_CERTREQINFO_BY_ID,
                makeParamList(transId));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return new String(body);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "getCertReqInfoByID(String uuid)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(transId));
            return null;
        }
    }

    /**
     * Sends the bytes to be signed under code 6024. On state 0 it returns the body bytes exactly
     * as received, without decoding them.
     */
    public byte[] signDataByP7DetachForMOFJit(byte[] data) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", data);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // The array goes into a one-element Object[] so that makeParamList receives it as a single
        // parameter.
        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.SIGN_P7_DETACH_MOFJit,
                makeParamList(new Object[]{data}));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return body;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "signDataByP7DetachForMOFJit(byte[] inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{data}));
            // Failures are thrown with the remote state id, its message and the body text, so a
            // successful return always carries the body of a state-0 reply.
            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * Verification runs under code 6025. The original bytes and the detached signature string go
     * as two parameters in that order, and on state 0 the body is returned as text.
     */
    public String verifySignDataByP7DetachForMOFJit(byte[] originalData, String pkcs7_detach_signeddata)
            throws CommonClientException {
        // Both checks run in one chain before notValid is asked, so a single 10030 exception
        // covers either or both null arguments.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("originalData", originalData)
                .checkStringNotNull("pkcs7SignedData", pkcs7_detach_signeddata);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.VERIFY_P7_DETACH_MOFJit,
                makeParamList(originalData, pkcs7_detach_signeddata));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return new String(body);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "verifySignDataByP7DetachForMOFJit(byte[] originalData, String pkcs7SignedData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(originalData, pkcs7_detach_signeddata));
            // Any non-zero state is thrown rather than returned, so callers need a
            // CommonClientException handler to see why verification did not succeed.
            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * Matches signDataByP7DetachForMOFJit step for step. Only the request code (6020) and the
     * label written to the log differ.
     */
    public byte[] signDataByP7DetachForJit(byte[] data) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", data);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.SIGN_P7_DETECH_FOR_JIT,
                makeParamList(new Object[]{data}));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return body;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "signDataByP7DetachForJit(byte[] inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{data}));
            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * Pairs with signDataByP7DetachForJit under code 6021. Argument order, text decoding and
     * throwing on failure all match verifySignDataByP7DetachForMOFJit.
     */
    public String verifySignedDataByP7DetachForJit(byte[] originalData, String pkcs7_detach_signeddata)
            throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("originalData", originalData)
                .checkStringNotNull("pkcs7SignedData", pkcs7_detach_signeddata);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.VERIFY_P7_DETECH_FOR_JIT,
                makeParamList(originalData, pkcs7_detach_signeddata));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return new String(body);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "verifySignedDataByP7DetachForJit(byte[] originalData, String pkcs7SignedData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(originalData, pkcs7_detach_signeddata));
            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * cert comes first both in the signature and in the list sent under 6022. The validator checks
     * originalData first, but that order only changes how the detail text reads.
     */
    public byte[] encodeEnvelopedDataForJit(String cert, byte[] originalData) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", originalData)
                .checkStringNotNull("base64EncodeCert", cert);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // The parameter order in this list is what the receiver sees, so swapping cert and
        // originalData here would change the request itself, not just its form.
        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.ENVELOP_FOR_JIT,
                makeParamList(cert, originalData));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return body;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "encodeEnvelopedDataForJit(String base64EncodeCert, byte[] inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(cert, originalData));
            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * Sends the enveloped bytes alone under code 6023 and returns the opened content as bytes. Any
     * non-zero state is thrown.
     */
    public byte[] decodeEnvelopedDataForJit(byte[] cryptedData) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", cryptedData);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.DEVELOP_FOR_JIT,
                makeParamList(new Object[]{cryptedData}));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return body;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "decodeEnvelopedDataForJit(byte[] inData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{cryptedData}));
            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * Both inputs are byte arrays here, unlike the Jit verifiers, which take the signature as a
     * String. The validator labels the first one hashedData, and that label appears in its detail
     * text.
     */
    public String verifySignedDataPkcs7_detach_hash_ForCPIC(byte[] originalData, byte[] pkcs7_detach_signeddata)
            throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("hashedData", originalData)
                .checkBytesNotNull("pkcs7SignedData", pkcs7_detach_signeddata);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // Request code 4003 carries the two arrays in declaration order, first originalData and
        // then pkcs7_detach_signeddata.
        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.verifySignedDataP7ForCPIC,
                makeParamList(originalData, pkcs7_detach_signeddata));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            // As with the other verifiers, success yields the body decoded as text with the
            // default charset.
            return new String(body);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "verifySignedDataPkcs7_detach_hash_ForCPIC(byte[] hashedData, byte[] pkcs7SignedData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(originalData, pkcs7_detach_signeddata));
            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * Only ukeyId is checked. hashType and certPolicy are plain ints, so they are passed through
     * with whatever value the caller gives, including 0 or negatives.
     */
    public byte[] generateCert(byte[] ukeyId, int hashType, int certPolicy) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("uid", ukeyId);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        // All three values go into one list under code 90001, in the order ukeyId, hashType,
        // certPolicy.
        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.GENERATEKEYPAIR,
                makeParamList(ukeyId, hashType, certPolicy));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return body;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "generateCert(byte[] uid, int type, int length)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(ukeyId, hashType, certPolicy));
            // Failure returns null instead of throwing, so callers must test for null, and the
            // cause is only in the log.
            return null;
        }
    }

    /**
     * Reads back bytes for ukeyId under code 90002 and returns the body as is. A non-zero state is
     * logged and yields null.
     */
    public byte[] getPubKey(byte[] ukeyId) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("uid", ukeyId);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.GETPUBKEY,
                makeParamList(new Object[]{ukeyId}));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return body;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "getPubKey(byte[] uid)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{ukeyId}));
            return null;
        }
    }

    /**
     * Has three outcomes: state 0 returns whatever boolean byteToBoolean decodes from the body,
     * state 10001 returns false, and any other state throws.
     */
    public boolean savePubKey(byte[] ukeyId, byte[] data) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("uid", ukeyId)
                .checkBytesNotNull("pubKey", data);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.SAVEPUBKEY,
                makeParamList(ukeyId, data));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            // The result comes from the body contents, not from the state alone, so a state-0
            // reply can still decode to false.
            return ArrayByteUtil.byteToBoolean(body);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "savePubKey(byte[] uid, byte[] pubKey)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(ukeyId, data));
            // state 10001 is reported as a plain false instead of an exception
            if (stateid == 10001) {
                return false;
            }
            // Only states other than 0 and 10001 reach this point, and they carry the remote body
            // text as detail.
            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * Same request shape as getPubKey but with code 90003. On failure it logs and returns null
     * rather than throwing.
     */
    public byte[] getPriKey_Bidding(byte[] ukeyId) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("uid", ukeyId);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.GETPRIKEY_BIDDING,
                makeParamList(new Object[]{ukeyId}));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return body;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "getPriKey_Bidding(byte[] uid)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{ukeyId}));
            return null;
        }
    }

    /**
     * Stores data for ukeyId under code 90007 and follows the same three-way outcome as
     * savePubKey.
     */
    public boolean savePriKey_Bidding(byte[] ukeyId, byte[] data) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("uid", ukeyId)
                .checkBytesNotNull("priKey", data);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.SAVEPRIKEY_BIDDING,
                makeParamList(ukeyId, data));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return ArrayByteUtil.byteToBoolean(body);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "savePriKey_Bidding(byte[] uid, byte[] priKey)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(ukeyId, data));
            // As in savePubKey, state 10001 is mapped to false, and every other non-zero state
            // falls through to the exception below.
            if (stateid == 10001) {
                return false;
            }

            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * Fetches bytes for ukeyId under code 90004. Like the other getters keyed by ukeyId, it
     * returns null instead of throwing when the state is non-zero.
     */
    public byte[] getGenerateCert(byte[] ukeyId) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("uid", ukeyId);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.GETGENERATECERT,
                makeParamList(new Object[]{ukeyId}));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return body;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "getGenerateCert(byte[] uid)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{ukeyId}));
            return null;
        }
    }

    /**
     * Stores data for ukeyId under code 90008 and shares the savePubKey outcome rules: the decoded
     * body on success, false on 10001, an exception otherwise.
     */
    public boolean saveGenerateCert(byte[] ukeyId, byte[] data) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("uid", ukeyId)
                .checkBytesNotNull("genCert", data);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.SAVEGENERATECERT,
                makeParamList(ukeyId, data));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return ArrayByteUtil.byteToBoolean(body);
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "saveGenerateCert(byte[] uid, byte[] genCert)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(ukeyId, data));
            // Checked only after both log lines are written, so even the quiet false result leaves
            // a full trace in the error log.
            if (stateid == 10001) {
                return false;
            }

            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * controlMsg and signedP7EnvData are sent in that order under code 90005. The validator labels
     * controlMsg as uid, so that label, not the parameter name, appears in validation errors.
     */
    public byte[] decodeP7Envelope(byte[] controlMsg, byte[] signedP7EnvData) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("uid", controlMsg)
                .checkBytesNotNull("encodeData", signedP7EnvData);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.DECODEP7ENVELOPE,
                makeParamList(controlMsg, signedP7EnvData));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return body;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "decodeP7Envelope(byte[] uid, byte[] encodeData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(controlMsg, signedP7EnvData));
            // Unlike the getters keyed by ukeyId, a failed decode is always thrown, never reported
            // as null.
            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }

    /**
     * Sends ukeyId and the data to decrypt under code 90009 and returns the body bytes on success.
     * Any non-zero state becomes a CommonClientException carrying the remote body text.
     */
    public byte[] priKeyDecryptByUid(byte[] ukeyId, byte[] data) throws CommonClientException {
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("uid", ukeyId)
                .checkBytesNotNull("encodeData", data);
        if (validator.notValid()) {
            throw new CommonClientException(
                    StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(BusinessConstant.PRIVATEKEY_DECRYPT_BYUID,
                makeParamList(ukeyId, data));
        int stateid = resultEntity.getStateId();
        byte[] body = resultEntity.getParamBody();
        if (stateid == 0) {
            return body;
        } else {
            String errMsg = MsgUtil.getErrMsgByStateId(stateid);
            LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateid, errMsg, (body != null) ? new String(body) : null,
                    "priKeyDecryptByUid(byte[] uid, byte[] encodeData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(ukeyId, data));
            throw new CommonClientException(
                    stateid, errMsg,
                    (body != null) ? new String(body) : null);
        }
    }




    /**
     * Returns the success body deserialized by ArrayByteUtil.bytesToObject and cast to byte[][].
     * The body must hold a serialized two-dimensional byte array, otherwise the cast fails with
     * ClassCastException, which is one reason this method declares the broad Exception.
     */
    public byte[][] verifyAndDecodeP7SignEnvelop(byte[] uidBytes,
                                                 byte[] p7SignEnvelopeBytes) throws Exception {

        // The checks run before anything is sent, so a null argument never costs a round trip. The
        // chained checks feed one validator whose result text becomes the exception reason.
        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("uidBytes", uidBytes)
                .checkBytesNotNull("p7SignEnvelopeBytes", p7SignEnvelopeBytes);

        if (pv.notValid()) {
            // 10030 is the state used throughout this class for a failed argument check; its
            // message text comes from MsgUtil and the validator result is attached as the reason.
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }

        // Operation code 90010 selects the request on the remote side; the uid array is packed
        // first and the envelope second, and that order is part of the request.
        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.VERIFY_AND_DECODE_P7ENVELOPE, makeParamList(uidBytes, p7SignEnvelopeBytes));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        // Only state 0 counts as success; every other value, positive or negative, takes the error
        // branch.
        if (resultStateId == 0) {

            return (byte[][]) ArrayByteUtil.bytesToObject(dataBytes);

        } else {
            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            // The error body, when present, is read as text in the platform default charset and
            // becomes the exception's reason; a null body gives a null reason instead of failing.
            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule, errorReason,
                    "verifyAndDecodeP7SignEnvelop(byte[] uidBytes, byte[] p7SignEnvelopeBytes)"));

            // A second log line records the arguments that led to the failure, so the failed
            // request can be matched to its inputs in the log.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(uidBytes, p7SignEnvelopeBytes));

            throw new CommonClientException(resultStateId, errorModule, errorReason);
        }

    }

    /**
     * Sends one attached PKCS#7 signed message under code 90011 and returns the int that
     * ArrayByteUtil.byteToInt decodes from the success body. A failure state is always thrown,
     * never returned, so the int is only ever the service's success payload.
     */
    public int verifySignedDataByP7AttachWithHash(byte[] pkcs7SignedData)
            throws CommonClientException {

        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("pkcs7SignedData", pkcs7SignedData);
        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.VERIFY_P7SIGN_ATTACH_WITH_HASH, makeParamList(new Object[]{pkcs7SignedData}));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {

            return ArrayByteUtil.byteToInt(dataBytes);

        } else {

            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "verifySignedDataByP7AttachWithHash(byte[] pkcs7SignedData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{pkcs7SignedData}));

            throw new CommonClientException(resultStateId, errorModule, errorReason);
        }

    }

    /**
     * Sends a Base64 PKCS#7 text and a certificate text under code 7003 and hands back the success
     * body unchanged. The validator and the log refer to these arguments as p7sign and oids.
     */
    public byte[] generatP7CounterSignYbq(String oldb64P7, String cert) throws CommonClientException {
        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkStringNotNull("p7sign", oldb64P7)
                .checkStringNotNull("oids", cert);
        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }

        // Both strings are passed as they are; unlike getSignData, they are not converted to bytes
        // before packing.
        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.GENERATE_P7_COUNTER_SIGN_YBQ, makeParamList(oldb64P7, cert));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {

            return dataBytes;

        } else {
            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "generatP7CounterSignYbq(String p7sign, String oids)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(oldb64P7, cert));

            throw new CommonClientException(resultStateId, errorModule, errorReason);
        }

    }

    /**
     * Verifies counter-signatures under code 7004 and returns the success body decoded as UTF-8.
     * Error bodies, in this method and every other, are decoded with the platform default charset
     * instead.
     */
    public String verifyP7CounterSignYbq(byte[] p7sign, byte[] oids)
            throws CommonClientException {

        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("p7sign", p7sign)
                .checkBytesNotNull("p7CounterSignData", oids);
        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.VERIFY_P7_COUNTER_SIGN_YBQ,
                makeParamList(p7sign, oids));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {

            return new String(dataBytes, Charset.forName("UTF-8"));

        } else {

            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "verifyP7CounterSignYbq(byte[] p7sign, byte[] p7CounterSignData)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(p7sign, oids));

            throw new CommonClientException(resultStateId, errorModule, errorReason);
        }

    }

    /**
     * Single-argument form of the counter-signature pair. Code 7001 builds the result from an
     * existing PKCS#7 and returns the raw body, while verifyP7CounterSign checks one under code
     * 7002.
     */
    public byte[] generatP7CounterSign(byte[] oldP7) throws CommonClientException {
        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("p7sign", oldP7);

        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.GENERATE_P7_COUNTER_SIGN,
                makeParamList(new Object[]{oldP7}));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {

            return dataBytes;

        } else {

            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "generatP7CounterSign(byte[] p7sign)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{oldP7}));

            throw new CommonClientException(resultStateId, errorModule,
                    errorReason);
        }

    }

    /**
     * Returns whatever text the service sends on success, decoded as UTF-8; no parsing of that
     * text happens here, so callers interpret its content.
     */
    public String verifyP7CounterSign(byte[] p7sign) throws CommonClientException {

        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("p7sign", p7sign);
        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.VERIFY_P7_COUNTER_SIGN,
                makeParamList(new Object[]{p7sign}));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {

            return new String(dataBytes, Charset.forName("UTF-8"));

        } else {

            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "verifyP7CounterSign(byte[] p7sign)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{p7sign}));

            throw new CommonClientException(resultStateId, errorModule,
                    errorReason);
        }
    }

    /**
     * Fetches a keystore by application name under code 4051. The bytes are returned exactly as
     * received, so loading the keystore is left to the caller.
     */
    public byte[] getJksByAppName(String appName) throws CommonClientException {

        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkStringNotNull("appName", appName);
        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }
        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.GET_JKS_BY_APP_NAME,
                makeParamList(appName));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {

            return dataBytes;

        } else {
            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "getJksByAppName(String appName)"));

            LoggerUtil.errorlog(MsgUtil.makeParamsLog(appName));

            throw new CommonClientException(resultStateId, errorModule, errorReason);
        }

    }

    /**
     * Same flow as getJksByAppName under code 4052, returning the raw bytes for the application
     * name.
     */
    public byte[] getP7bByAppName(String appName) throws CommonClientException {
        ParamValidator pv = MsgUtil.makeParamValidator().checkStringNotNull("appName", appName);
        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }
        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.GET_P7B_BY_APP_NAME,
                makeParamList(appName));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {

            return dataBytes;

        } else {

            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "getP7bByAppName(String appName)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(appName));

            throw new CommonClientException(resultStateId, errorModule,
                    errorReason);
        }
    }

    /**
     * Reports failure through rv[0] instead of an exception, so rv must have at least one slot. It
     * receives PARAMETERS_IS_NULL_ERROR_CODE for a null argument or the service's state id on
     * failure, and is left untouched on success.
     */
    public Map getP10(byte[] strPfxUserId, byte[] strPfxPubKey,
                      int[] rv) throws CommonClientException {

        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("image", strPfxUserId)
                .checkBytesNotNull("pdfHash", strPfxPubKey);

        if (pv.notValid()) {
            rv[0] = StateConstant.PARAMETERS_IS_NULL_ERROR_CODE;
            return null;
        }

        // The local IP is sent as a third parameter, as its default-charset bytes, and is also
        // written to the log on failure.
        String clientIP = PDFUtil.getLocalIP();

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.getP10,
                makeParamList(strPfxUserId, strPfxPubKey, clientIP.getBytes()));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        Map map = new HashMap();

        if (resultStateId == 0) {

            // The success body is text in the configured encoding, with three fields separated by
            // ###: certificate SN, key pair id and Base64 P10 data. For example, A###B###QUJD
            // yields a map from A to a P10Info with key pair id B and the bytes decoded from QUJD.
            String[] ret = new String(dataBytes, Charset.forName(PropertiesConfig.getEncoding())).split("###");

            P10Info info = new P10Info();

            // Fields after the third are ignored, and the returned map always holds exactly one
            // entry, keyed by the first field.
            String strCertSN = ret[0];
            info.setKeyPairID(ret[1]);
            info.setP10Data(base64Decode(ret[2]));
            map.put(strCertSN, info);
            return map;

        } else {

            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "getP10(byte[] image, byte[] pdfHash, int[] rv)"));

            LoggerUtil.errorlog(MsgUtil.makeParamsLog(strPfxUserId, strPfxPubKey, clientIP));

            rv[0] = resultStateId;
            return null;
        }
    }

    /**
     * Unlike most of its neighbours, this method turns a failure state into a null return after
     * logging it, so callers must treat null as failure; only a null argument throws.
     */
    public byte[] getPriKey(byte[] strPfxCertSN) throws CommonClientException {
        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("uid", strPfxCertSN);
        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }
        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.getPriKey,
                makeParamList(new Object[]{strPfxCertSN}));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {
            return dataBytes;
        } else {

            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "getPriKey(byte[] uid)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{strPfxCertSN}));

            return null;
        }
    }

    /**
     * Stores key material under an identifier with code 5006. Success returns the boolean decoded
     * from the body, state 10001 returns false, and every other failure throws.
     */
    public boolean savePriKey(byte[] strPfxCertSN, byte[] strPfxCertContent)
            throws CommonClientException {

        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("uid", strPfxCertSN)
                .checkBytesNotNull("priKey", strPfxCertContent);

        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.savePriKey, makeParamList(strPfxCertSN, strPfxCertContent));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {
            return ArrayByteUtil.byteToBoolean(dataBytes);

        } else {
            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "savePriKey(byte[] uid, byte[] priKey)"));
            // the private key itself is masked in the log
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(strPfxCertSN, "******"));

            // 10001 is the one failure state that comes back as a plain false rather than an
            // exception; it is still logged first.
            if (resultStateId == 10001) {
                return false;
            }

            throw new CommonClientException(resultStateId, errorModule,
                    errorReason);
        }
    }

    /**
     * Uses the same rv out-parameter convention as getP10. The string argument is turned into
     * default-charset bytes and sent with the two arrays and the local IP, in that order, under
     * code 5009.
     */
    public byte[] getSignData(String strPfxCertSN, byte[] encTempKey,
                              byte[] encPfx, int[] rv) throws CommonClientException {

        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkStringNotNull("respSessionID", strPfxCertSN)
                .checkBytesNotNull("realHash", encTempKey)
                .checkBytesNotNull("onceCert", encPfx);

        if (pv.notValid()) {
            rv[0] = StateConstant.PARAMETERS_IS_NULL_ERROR_CODE;
            return null;
        }

        String clientIP = PDFUtil.getLocalIP();

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.getSignData,
                makeParamList(strPfxCertSN.getBytes(), encTempKey, encPfx, clientIP.getBytes()));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {
            return dataBytes;

        } else {

            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "getSignData(String respSessionID, byte[] realHash, byte[] onceCert, int[] rv)"));

            LoggerUtil.errorlog(MsgUtil.makeParamsLog(strPfxCertSN, encTempKey, encPfx, clientIP));

            rv[0] = resultStateId;
            return null;
        }
    }

    /**
     * Differs from getSignData only in operation code 5010. The arguments, the rv convention and
     * the logging are the same.
     */
    public byte[] getSignDataForGm(String strPfxCertSN,
                                   byte[] encTempKey, byte[] encPfx, int[] rv)
            throws CommonClientException {

        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkStringNotNull("respSessionID", strPfxCertSN)
                .checkBytesNotNull("realHash", encTempKey)
                .checkBytesNotNull("onceCert", encPfx);

        if (pv.notValid()) {
            rv[0] = StateConstant.PARAMETERS_IS_NULL_ERROR_CODE;
            return null;
        }

        String clientIP = PDFUtil.getLocalIP();

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.getSignData4GuomiJiance,
                makeParamList(strPfxCertSN.getBytes(),
                        encTempKey, encPfx, clientIP.getBytes()));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {

            return dataBytes;

        } else {

            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "getSignDataForGm(String respSessionID, byte[] realHash, byte[] onceCert, int[] rv)"));

            LoggerUtil.errorlog(MsgUtil.makeParamsLog(strPfxCertSN, encTempKey, encPfx, clientIP));

            rv[0] = resultStateId;
            return null;
        }
    }

    /**
     * Deletes stored key material under code 5008 and returns the int decoded from the success
     * body; any failure state throws.
     */
    public int deletePriKey(byte[] strPfxCertSN) throws CommonClientException {

        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("uid", strPfxCertSN);

        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID,
                    MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.deletePriKey, makeParamList(new Object[]{strPfxCertSN}));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {
            return ArrayByteUtil.byteToInt(dataBytes);

        } else {
            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "deletePriKey(byte[] uid)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(new Object[]{strPfxCertSN}));

            throw new CommonClientException(resultStateId, errorModule,
                    errorReason);
        }
    }

    /**
     * 国密证书
     */
    public byte[] SG_generateKeyPair() throws CommonClientException {

        // Takes no arguments, so there is no validation step and the parameter list is empty. The
        // body returned for code 12240001 is handed back raw, and its layout is set by the
        // service.
        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.SG_generateKeyPair, makeParamList());

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {
            return dataBytes;

        } else {
            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule, errorReason, "SG_generateKeyPair()"));
            // makeParamsLog is still called, with nothing, so every failure in this class produces
            // the same pair of log lines.
            LoggerUtil.errorlog(MsgUtil.makeParamsLog());

            throw new CommonClientException(resultStateId, errorModule, errorReason);
        }
    }

    /**
     * SG 加密数据
     *
     * @param publicKey SG_generateKeyPair()生成出的公钥
     * @param data      要加密的数据
     * @throws CommonClientException
     */
    public byte[] SG_SM2EncData(byte[] publicKey, byte[] data) throws CommonClientException {


        // Encrypts under code 12240002, with the public key packed first. As in savePriKey, state
        // 10001 is logged and then returned as null, so null means that failure, and every other
        // failure state throws.
        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("publicKey", publicKey)
                .checkBytesNotNull("data", data);

        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.SG_SM2EncData, makeParamList(publicKey, data));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {
            return dataBytes;
        } else {
            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "SG_SM2EncData(byte[] publicKey, byte[] data)"));
            LoggerUtil.errorlog(MsgUtil.makeParamsLog(publicKey, data));

            if (resultStateId == 10001) {
                return null;
            }

            throw new CommonClientException(resultStateId, errorModule,
                    errorReason);
        }


    }

    /**
     * SG 解密数据
     *
     * @param privateKey    SG_generateKeyPair()生成出的私钥
     * @param encryptedData 已加密的数据
     * @return 解密出的原文
     * @throws CommonClientException
     */
    public byte[] SG_SM2DecData(byte[] privateKey, byte[] encryptedData) throws CommonClientException {

        // Decryption under code 12240003 mirrors SG_SM2EncData: the private key is packed first,
        // state 10001 returns null, and any other failure throws.
        ParamValidator pv = MsgUtil.makeParamValidator()
                .checkBytesNotNull("privateKey", privateKey)
                .checkBytesNotNull("encryptedData", encryptedData);

        if (pv.notValid()) {
            throw new CommonClientException(StateConstant.ERR_PARAM_NOT_VALID, MsgUtil.getErrMsgByStateId(StateConstant.ERR_PARAM_NOT_VALID), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(BusinessConstant.SG_SM2DecData, makeParamList(privateKey, encryptedData));

        int resultStateId = me.getStateId();

        byte[] dataBytes = me.getParamBody();

        if (resultStateId == 0) {
            return dataBytes;
        } else {
            String errorModule = MsgUtil.getErrMsgByStateId(resultStateId);

            String errorReason = dataBytes != null ? new String(dataBytes) : null;

            LoggerUtil.errorlog(MsgUtil.makeErrorLog(resultStateId, errorModule,
                    errorReason, "SG_SM2DecData(byte[] privateKey, byte[] encryptedData)"));
            // the private key itself is masked in the log
            LoggerUtil.errorlog(MsgUtil.makeParamsLog("******", encryptedData));

            if (resultStateId == 10001) {
                return null;
            }

            throw new CommonClientException(resultStateId, errorModule,
                    errorReason);
        }
    }

    /**
     * sm3Update
     *
     * @param bytes
     */
    public void SG_SM3UpDate(byte[] bytes) {

        // Each thread gets its own SM3Digest lazily on its first update, so one thread's input
        // never mixes into another's hash. The digest stays attached to the thread across calls
        // until SG_SM3Final removes it.
        SM3Digest sm3Digest = sm3Local.get();

        if (sm3Digest == null) {
            sm3Digest = new SM3Digest();
            sm3Local.set(sm3Digest);
        }

        // For null the length passed is 0 instead of reading bytes.length. Because the digest
        // already exists at this point, even an update with no data makes a later SG_SM3Final
        // usable.
        sm3Digest.update(bytes, 0, bytes == null ? 0 : bytes.length);

    }

    public byte[] SG_SM3Final() throws CommonClientException {

        // The final step must run on the thread that did the updates. A thread with no update
        // since its last final gets state 1 with the message shown.
        SM3Digest sm3Digest = sm3Local.get();

        if (sm3Digest == null) {
            throw new CommonClientException(1, "SM3Digest has no data updated!", "");
        }

        // SM3 produces a 256-bit digest, hence the fixed 32-byte buffer filled from offset 0.
        byte[] result = new byte[32];

        sm3Digest.doFinal(result, 0);

        // Removing the digest ends the stream. The next SG_SM3UpDate on this thread starts a fresh
        // hash, and a second final without new updates throws.
        sm3Local.remove();

        return result;

    }

}
