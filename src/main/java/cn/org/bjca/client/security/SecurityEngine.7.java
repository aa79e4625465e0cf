/*
 * Turns each public call into one exchange with a remote service. Each method null-checks its
 * inputs and packs the arguments with makeParamList. It then sends them under a numeric message
 * code through sendAndReceiveMsg or sendAndReceiveMsgForTSS and decodes the returned body, where
 * state id 0 is the only success. On failure a method either returns null or 0, returns false for
 * state 10001, or logs and throws CommonClientException with the state id, its message and the
 * body text. The class holds no fields, so calls share no state here and need no particular order.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.entity.MessageEntity;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.MsgUtil;
import cn.org.bjca.client.utils.ParamValidator;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 引擎类
 */

public class SecurityEngine implements SuperEngine{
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
	@Override
	public List getTssBusinessLog(byte[] hashData) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("hashData", hashData);
		// A null hashData fails validation before anything is sent. The exception carries state
		// 10030 and the validator's report, the same code every method here uses for rejected
		// input.
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性
		// 装入参数
		ArrayList<?> params = makeParamList(hashData);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				221, params);
		// This method sends code 221 through sendAndReceiveMsg, while the other TSS methods below
		// use sendAndReceiveMsgForTSS. The state id read here decides the branch, and only 0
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
	@Override
	public byte[] getHashAlgForTSS() throws CommonClientException {
		// 装入参数
		ArrayList<?> params = makeParamList();
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsgForTSS(
				10001, params);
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
	@Override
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
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(uid, info);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsgForTSS(
				12000, params);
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
	@Override
	public String getTssSystemInfo(String startTime, String endTime, int beginPos, int length)
			throws CommonClientException {
		// 装入参数
		ArrayList<?> params = makeParamList(startTime, endTime, beginPos, length);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsgForTSS(
				12001, params);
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
	@Override
	public int getTssSystemInfoLength(String startTime, String endTime) throws CommonClientException {
		// 装入参数
		ArrayList<?> params = makeParamList(startTime, endTime);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsgForTSS(
				12002, params);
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
	@Override
	public byte[] createStandardTSRequest(byte[] tohash, boolean useNonce) throws CommonClientException{
		// Both arguments are passed straight to createTSRequest and its result is returned
		// unchanged. This method does no validation and no message exchange of its own.
		return createTSRequest(tohash, useNonce);
	}

	/**
	 * Sends a prepared time-stamp request under code 2140001 and returns the reply body as
	 * received. Any non-zero state is logged and thrown, never turned into null.
	 */
	@Override
	public byte[] createStandardTS(byte[] tsReqBytes)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("tsReqBytes", tsReqBytes);
		// Only a null tsReqBytes is rejected; its content is not inspected before sending.
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(tsReqBytes);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				2140001, params);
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
	@Override
	public int verifyStandardTS(byte[] tsRespBytes, byte[] originalData)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("tsRespBytes", tsRespBytes);
		// Only tsRespBytes is validated. originalData reaches makeParamList as given, null
		// included.
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(tsRespBytes, originalData);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				2150001, params);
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
	@Override
	public String getStandardTSInfo(byte[] tsRespBytes, int infoType)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("tsRespBytes", tsRespBytes);
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(tsRespBytes, infoType);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				2170001, params);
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
	@Override
	public byte[] genBJTSN(byte[] sfz) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("sfz", sfz);
		// sfz is checked only for null; this class performs no format check on it.
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(sfz);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(8041, params);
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
	@Override
	public byte[] genBJTSNwithoutSFZ(byte[] birth) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("birth", birth);
		// Same flow as genBJTSN, but it sends the birth bytes under code 8042.
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(birth);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(8042, params);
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
	@Override
	public byte[] genBJTSNRecount(byte[] sfz, int recount)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("sfz", sfz);
		// Only sfz is checked before the request is built.
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(sfz, recount);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(8043,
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
	@Override
	public byte[] genBJTSNwithoutSFZRecount(byte[] birth, int recount)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("birth", birth);
		// Only birth is checked; recount is passed unvalidated with code 8044.
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(birth, recount);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				8044, params);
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
	@Override
	public boolean genBJTKey(byte[] rand) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkBytesNotNull("kf", rand);
		// A null rand fails validation under the label kf, so the validator's report names kf
		// rather than rand.
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(rand);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(8045, params);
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
	@Override
	public boolean saveCertReqInfo(String uuid, String reqInfo)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkStringNotNull("uuid", uuid)
				.checkStringNotNull("certReqInfo", reqInfo);
		// A null reqInfo is reported under the label certReqInfo in the validation result.
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(uuid, reqInfo);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				13001, params);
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
	@Override
	public String getCertReqInfoList(String uuid,
			int beginnum, int infolength) throws CommonClientException {
		// 装入参数
		ArrayList<?> params = makeParamList(uuid, beginnum,
				infolength);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(
				13002, params);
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
	@Override
	public String signDataByID(String certIdentify, String strData) throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkStringNotNull("id", certIdentify)
				.checkStringNotNull("data", strData);
		// The labels id and data name the failing arguments in the validator's report.
		if (pv.notValid())
			throw new CommonClientException(10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(certIdentify, strData);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(13003, params);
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
	@Override
	public String signHashDataByID(String certIdentify, byte[] digestData)
			throws CommonClientException {
		// 检查参数合法性
		ParamValidator pv = MsgUtil.makeParamValidator()
				.checkStringNotNull("id", certIdentify)
				.checkBytesNotNull("hash", digestData);
		// digestData must be non-null, but its length is not checked here.
		if (pv.notValid())
			throw new CommonClientException(
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(certIdentify, digestData);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(13004,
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
	@Override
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
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(signCert, strData,
				strSignature);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(13005, params);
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
	@Override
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
					10030,
					MsgUtil.getErrMsgByStateId(10030),
					pv.getValidRes());
		// 检查参数合法性

		// 装入参数
		ArrayList<?> params = makeParamList(signCert, digestData,
				strSignature);
		// 装入参数

		// 发送并获取响应数据
		MessageEntity msg = sendAndReceiveMsg(13006,params);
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


}
