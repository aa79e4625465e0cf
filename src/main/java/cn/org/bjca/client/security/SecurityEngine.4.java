/*
 * Wraps each certificate-store, signing and key-card operation in a single request-and-reply call.
 * Every public method checks its byte-array inputs with a ParamValidator, then sends a fixed
 * request code and the arguments through sendAndReceiveMsg. It reads back a MessageEntity that
 * holds a state id and a body. State 0 means success: the body is returned as is, or decoded by
 * ArrayByteUtil into an int or boolean. Any other state is looked up with MsgUtil and logged twice
 * (error summary, then parameters), then becomes a CommonClientException, or a null, false or 0
 * result for listing calls and a few chosen codes. The class has no fields, so calls share no
 * state and need no particular order.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;
import cn.org.bjca.client.entity.MessageEntity;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.MsgUtil;
import cn.org.bjca.client.utils.ParamValidator;

/**
 * 
 * 证书操作引擎类
 * 
 */
public class SecurityEngine implements SuperEngine{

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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		// sendAndReceiveMsg runs only after validation has passed, so a null sn never reaches
		// request 3002, which carries the serial number as its only parameter.
		MessageEntity mEntity = this.sendAndReceiveMsg(3002, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		// Request 3003 uses the same single-parameter layout as getCert, with the serial number
		// alone in the list.
		MessageEntity mEntity = this.sendAndReceiveMsg(3003, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		// The parameter array holds sn, inData and signedValue in that order, the same order as
		// the method's arguments.
		MessageEntity mEntity = this.sendAndReceiveMsg(3004, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		MessageEntity mEntity = this.sendAndReceiveMsg(3005, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		// The parameter array always has four slots, in the order cert, inData, signedValue, sn,
		// whether or not cert and sn are null.
		MessageEntity mEntity = this.sendAndReceiveMsg(3006, this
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
		MessageEntity mEntity = this.sendAndReceiveMsg(3007, this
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
		MessageEntity mEntity = this.sendAndReceiveMsg(3011, this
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
		MessageEntity mEntity = this.sendAndReceiveMsg(3012, this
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
		MessageEntity mEntity = this.sendAndReceiveMsg(3013, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		MessageEntity mEntity = this.sendAndReceiveMsg(4001, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		MessageEntity mEntity = this.sendAndReceiveMsg(4002, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		// Request 3008 targets the certificate store; deleteTempCert sends the same single sn
		// parameter under request 3010.
		MessageEntity mEntity = this.sendAndReceiveMsg(3008, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		// Arguments go in the order oldCardId, then newCertInfo.
		MessageEntity mEntity = this.sendAndReceiveMsg(5002, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		MessageEntity mEntity = this.sendAndReceiveMsg(5001, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		// Same flow as deleteCert, with request 3010 instead of 3008, so the two deletes differ
		// only in the code sent.
		MessageEntity mEntity = this.sendAndReceiveMsg(3010, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}

		// Request 5004 carries the card id alone as its only parameter.
		MessageEntity mEntity = this.sendAndReceiveMsg(5004, this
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
		MessageEntity mEntity = this.sendAndReceiveMsg(3009, this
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
		MessageEntity mEntity = this.sendAndReceiveMsg(5003, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}
		
		MessageEntity mEntity = this.sendAndReceiveMsg(6001, this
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
			throw new CommonClientException(10030, MsgUtil
					.getErrMsgByStateId(10030), pValidator.getValidRes());
		}
		
		// Identical to signHashedData except for request code 6002; per the javadoc the body is a
		// detached PKCS#7 signature, so the signed data must be supplied separately when it is
		// verified.
		MessageEntity mEntity = this.sendAndReceiveMsg(6002, this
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

}
