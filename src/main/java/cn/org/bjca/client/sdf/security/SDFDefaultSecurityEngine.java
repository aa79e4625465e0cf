/*
 * Turns each device-style call into one request to a remote server and unpacks the reply. Every
 * operation wraps its arguments as ParamEntity objects and hands them to sendAndReceiveMsg. That
 * method puts the encoded application name first, computes the total message length and sends the
 * request through TransportTool.dealMessageForSVS. The reply's state id then decides between
 * returning the body and throwing. The name bytes and their length prefix are computed once in the
 * constructor and reused by every request. Failures record a code in the shared static
 * SOR_ExceptionCode.lastErrorCode before throwing, so a caller can read it after catching.
 */
package cn.org.bjca.client.sdf.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.constants.BusinessConstant;
import cn.org.bjca.client.entity.MessageEntity;
import cn.org.bjca.client.entity.ParamEntity;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ExceptionCode;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ParameterNotSupportException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_SVSConnectException;
import cn.org.bjca.client.framework.transport.TransportTool;
import cn.org.bjca.client.protocol.SVSClientRecevieMessage;
import cn.org.bjca.client.protocol.SVSClientSendMessage;
import cn.org.bjca.client.utils.ArrayByteUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Extends SDFSecurityEngineDeal and overrides its SDF_ and key-management methods. Each instance
 * is bound to one application name for its whole life, because the name fields are assigned only
 * in the constructor.
 */
public class SDFDefaultSecurityEngine extends SDFSecurityEngineDeal
{

	private static long			updateInterval	= 15000L;

	private static int			encryptMethod	= 0;

	private static int			signMethod		= 0;

	/**
	 * Application name in the configured encoding; it is the second entry of every request, right
	 * after its length prefix.
	 */
	private byte[]				appNameByte;

	/**
	 * Byte count of appNameByte, not the character count of the name, so a multi-byte encoding
	 * makes it larger than appName.length().
	 */
	private int					appNameLength;

	/**
	 * appNameLength converted by ArrayByteUtil.intToByte; it is always the first entry of every
	 * request's parameter list.
	 */
	private byte[]				appNameLengthByte;

	/**
	 * appName must not be null, since getBytes is called on it directly. The encoding is read from
	 * PropertiesConfig once, here, so a later change to the configured encoding does not re-encode
	 * the name this instance sends.
	 */
	public SDFDefaultSecurityEngine(String appName){

		try
		{
			appNameByte = appName.getBytes(cn.org.bjca.client.config.PropertiesConfig.getEncoding());
		}
		catch (UnsupportedEncodingException e)
		{
			LoggerUtil.errorlog("获取配置文件中编码出现问题:"+cn.org.bjca.client.config.PropertiesConfig.getEncoding(), e);
			appNameByte = appName.getBytes();
		}
		appNameLength = appNameByte.length;
		appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);
	}

	/**
	 * Asks the server for a count using business id 1002 and returns the int decoded from the
	 * reply body. Only the application name is sent, so the list holds exactly two entries, which
	 * matches the paramSize argument 2. Any reply state other than 0 or 10021 returns 0 instead of
	 * throwing.
	 */
	public int getActiveThreadNum() throws SOR_SVSConnectException, SOR_ParameterNotSupportException{
		// Same layout as sendAndReceiveMsg with no extra parameters: 16, plus 4 for the single
		// length prefix, plus the name bytes. A name that encodes to 5 bytes gives 25.
		int messageLength = 20 + appNameLength;
		ArrayList<byte[]> params = new ArrayList<byte[]>();
		params.add(appNameLengthByte);
		params.add(appNameByte);
		// Built here rather than through sendAndReceiveMsg, which would throw
		// SOR_CommonClientException on a null reply and would not branch on state 10021.
		SVSClientRecevieMessage svsClientRecevieMessage = TransportTool.dealMessageForSVS(new SVSClientSendMessage(
				messageLength, 2, 1002, 0, 2, params));

		// A null reply means the exchange itself failed. The error code is recorded before the
		// throw so that a caller that catches the exception can still read it.
		if (svsClientRecevieMessage == null) {
		    LoggerUtil.errorlog("连接服务器失败,服务端返回为空!");
			SOR_ExceptionCode.lastErrorCode = 184550434L;
			throw new SOR_SVSConnectException("exchange data with server error");
		}else if(svsClientRecevieMessage.getStateId() == 0) {
			// On success the reply body is read as a single int by ArrayByteUtil.byteToInt.
			return ArrayByteUtil.byteToInt(svsClientRecevieMessage.getParamBody());
		}else if(svsClientRecevieMessage.getStateId() == 10021) {
			// the signature server does not know the application; retry against the timestamp server
			params.clear();
			// The same two entries are added back after clear(), so the second request carries
			// exactly the same body as the first.
			params.add(appNameLengthByte);
			params.add(appNameByte);
			// Goes through dealMessageForTSS with an identical message; the length and paramSize
			// stay unchanged.
			SVSClientRecevieMessage tssReMsg = TransportTool.dealMessageForTSS(new SVSClientSendMessage(
					messageLength, 2, 1002, 0, 2, params));
			// A null reply from the fallback is reported with the same error code and exception
			// type as a null first reply, but without a log line.
			if (tssReMsg == null){
				SOR_ExceptionCode.lastErrorCode = 184550434L;
				throw new SOR_SVSConnectException("exchange data with server error");
			}else if (tssReMsg.getStateId() == 0) {
				return ArrayByteUtil.byteToInt(tssReMsg.getParamBody());
			} else if (tssReMsg.getStateId() == 10021) {
				SOR_ExceptionCode.lastErrorCode = 184550425L;
				throw new SOR_ParameterNotSupportException("The application name is not exist !");
			} else {
				return 0;
			}
		}else
			return 0;
	}

	/**
	 * Frames one request for businessId and returns the reply's state and body as they are. It
	 * never checks the state, so every caller must test getStateId itself. paramsList must hold
	 * only ParamEntity objects, or the cast in the loop throws ClassCastException. An empty list
	 * sends just the application name.
	 */
	@SuppressWarnings("rawtypes")
	public MessageEntity sendAndReceiveMsg(int businessId, ArrayList paramsList) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		// The name length and the name always lead the list, so the server reads them before any
		// caller parameter.
		ArrayList<byte[]> params = new ArrayList<byte[]>();
		params.add(appNameLengthByte);
		params.add(appNameByte);
		// Starts from 16, plus one 4-byte length slot per entry pair (the name's included), plus
		// the name bytes; each parameter's byte length is added in the loop. For a 3-byte name and
		// two parameters of 5 and 4 bytes: 16 + 4*3 + 3 = 31, then 31 + 5 + 4 = 40.
		int messageLength = 16 + 4 * (paramsList.size() + 1) + appNameLength;
		// Counts list entries, not parameters: the name and each parameter contribute a length
		// entry and a data entry. Two parameters give 2*3 = 6, which equals params.size() at send
		// time.
		int paramSize = 2 * (paramsList.size() + 1);
		for (int i = 0; i < paramsList.size(); i++) {
			// toBytes is called once per parameter and its result feeds both the length prefix and
			// the data entry, so the prefix always matches the bytes sent.
			byte[] param = ((ParamEntity) paramsList.get(i)).toBytes();
			byte[] paramlength = ArrayByteUtil.intToByte(param.length);
			// Only the data length is added here; the 4-byte prefix was already counted in the
			// initial 4 * (size + 1) term.
			messageLength += param.length;
			params.add(paramlength);
			params.add(param);
		}


		// The constants 2 and 0 are the same ones getActiveThreadNum passes; only the length,
		// businessId, paramSize and params change from call to call.
		SVSClientRecevieMessage svsClientRecevieMessage = TransportTool.dealMessageForSVS(new SVSClientSendMessage(
				messageLength, 2, businessId, 0, paramSize, params));


		// A null reply is the only failure handled here and it always throws. Any non-null reply,
		// error states included, is returned to the caller.
		if (svsClientRecevieMessage == null) {
			LoggerUtil.errorlog("businessId = " + businessId + " " + "服务端返回为空!");
			SOR_ExceptionCode.lastErrorCode = 184550419L;
			throw new SOR_CommonClientException("businessId = " + businessId + "exchange data with server error");
		}else
			return new MessageEntity(svsClientRecevieMessage.getStateId(), svsClientRecevieMessage.getParamBody());
	}

	/**
	 * Sends business id 120018002 with no caller parameters, so the request carries only the
	 * application name. Every method below follows this shape: build the ParamEntity list in
	 * argument order, call sendAndReceiveMsg, then branch on the reply state.
	 */
	@Override
	public byte[] SDF_CloseDevice() throws SOR_CommonClientException, UnsupportedEncodingException{
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_CloseDevice, new ArrayList());
		int stateId = messageEntity.getStateId();
		// A nonzero state means the server reported failure, and the body is decoded to text for
		// both the log and the exception message. new String(byte[]) uses the platform default
		// charset, not PropertiesConfig.getEncoding().
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			// The server's state id becomes the shared lastErrorCode, widened from int to long.
			// None of these methods resets it on success, so it keeps the most recent failure.
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			// On state 0 the body is returned as getParamBody gives it, with no parsing here;
			// making sense of it is left to the caller.
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018003 with no caller parameters, giving paramSize 2 and a fixed part of 20 bytes
	 * before the name.
	 */
	@Override
	public byte[] SDF_OpenSession() throws SOR_CommonClientException, UnsupportedEncodingException{
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_OpenSession, new ArrayList());
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018004 with param0 as the only ParamEntity. One parameter makes paramSize 4 and a
	 * fixed overhead of 16 + 4*2 = 24 bytes, followed by the name and param0's encoded bytes.
	 */
	@Override
	public byte[] SDF_CloseSession(byte[] param0) throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_CloseSession, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018005 with the single parameter param0; the request is laid out exactly like
	 * SDF_CloseSession's and differs only in the business id.
	 */
	@Override
	public byte[] SDF_GetDeviceInfo(byte[] param0) throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GetDeviceInfo, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018006 sends param0 and then the int param1, each wrapped in ParamEntity in that
	 * order. Two parameters give paramSize 6 and 28 fixed bytes.
	 */
	@Override
	public byte[] SDF_GenerateRandom(byte[] param0, int param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GenerateRandom, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018007 with three parameters in the order param0, int param1, param2; paramSize is 8
	 * and the fixed overhead is 32 bytes.
	 */
	@Override
	public byte[] SDF_GetPrivateKeyAccessRight(byte[] param0, int param1, byte[] param2)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GetPrivateKeyAccessRight,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018008 sends param0 and the int param1; unlike SDF_GetPrivateKeyAccessRight it has no
	 * third byte array.
	 */
	@Override
	public byte[] SDF_ReleasePrivateKeyAccessRight(byte[] param0, int param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ReleasePrivateKeyAccessRight,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018009 with param0 and the int param1. The successful body comes back exactly as
	 * received, so any structure inside it must be parsed by the caller.
	 */
	@Override
	public byte[] SDF_ExportSignPublicKey_ECC(byte[] param0, int param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExportSignPublicKey_ECC,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018010. The request has the same two parameters as SDF_ExportSignPublicKey_ECC, so
	 * only the business id tells the two apart.
	 */
	@Override
	public byte[] SDF_ExportEncPublicKey_ECC(byte[] param0, int param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExportEncPublicKey_ECC,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018011 with three parameters: param0 followed by the ints param1 and param2; paramSize
	 * is 8.
	 */
	@Override
	public byte[] SDF_GenerateKeyPair_ECC(byte[] param0, int param1, int param2) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GenerateKeyPair_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018012. The parameters have the same shape as in SDF_GenerateKeyPair_ECC: a byte
	 * array, then two ints.
	 */
	@Override
	public byte[] SDF_GenerateKeyWithIPK_ECC(byte[] param0, int param1, int param2) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GenerateKeyWithIPK_ECC,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018013 sends param0, the ints param1 and param2, then the byte array param3. Four
	 * parameters give paramSize 10 and 36 fixed bytes.
	 */
	@Override
	public byte[] SDF_GenerateKeyWithEPK_ECC(byte[] param0, int param1, int param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GenerateKeyWithEPK_ECC,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018014 with param0, the int param1 and param2. Entries carry no labels, only lengths
	 * and bytes, so the server can tell them apart by position alone.
	 */
	@Override
	public byte[] SDF_ImportKeyWithISK_ECC(byte[] param0, int param1, byte[] param2) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ImportKeyWithISK_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018015 with two byte arrays, param0 and param1, and no int parameters.
	 */
	@Override
	public byte[] SDF_ImportKey(byte[] param0, byte[] param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ImportKey, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018016; the request has the same shape as SDF_ImportKey, two byte arrays in argument
	 * order.
	 */
	@Override
	public byte[] SDF_DestroyKey(byte[] param0, byte[] param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_DestroyKey, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018017 with five parameters: param0, the int param1, then param2, param3 and param4.
	 * paramSize is 12 and there are 40 fixed bytes before the name and the five encoded
	 * parameters.
	 */
	@Override
	public byte[] SDF_ExternalVerify_ECC(byte[] param0, int param1, byte[] param2, byte[] param3, byte[] param4)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		params.add(new ParamEntity(param4));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExternalVerify_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018018 sends param0, the int param1 and param2; on state 0 the server's body is passed
	 * back untouched.
	 */
	@Override
	public byte[] SDF_InternalSign_ECC(byte[] param0, int param1, byte[] param2) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_InternalSign_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018019 with four parameters, the int in second place as in the other _ECC calls.
	 */
	@Override
	public byte[] SDF_InternalVerify_ECC(byte[] param0, int param1, byte[] param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_InternalVerify_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018020 with four parameters: param0, the int param1, param2 and param3; paramSize is
	 * 10.
	 */
	@Override
	public byte[] SDF_ExternalEncrypt_ECC(byte[] param0, int param1, byte[] param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExternalEncrypt_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018021 sends the byte arrays param0 and param1, the int param2, then the byte arrays
	 * param3 and param4. Five parameters give paramSize 12.
	 */
	@Override
	public byte[] SDF_Encrypt(byte[] param0, byte[] param1, int param2, byte[] param3, byte[] param4)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		params.add(new ParamEntity(param4));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_Encrypt, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018022, with exactly the same five-parameter layout as SDF_Encrypt; only the business
	 * id differs.
	 */
	@Override
	public byte[] SDF_Decrypt(byte[] param0, byte[] param1, int param2, byte[] param3, byte[] param4)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		params.add(new ParamEntity(param4));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_Decrypt, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018023 with param0, the int param1, param2 and param3.
	 */
	@Override
	public byte[] SDF_HashInit(byte[] param0, int param1, byte[] param2, byte[] param3) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_HashInit, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018024 sends param0 and the byte array param1. A large param1 grows messageLength by
	 * its whole encoded size, since there is no chunking here.
	 */
	@Override
	public byte[] SDF_HashUpdate(byte[] param0, byte[] param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_HashUpdate, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018025 with param0 alone. The three hash calls are separate requests, and this class
	 * keeps no hash state between them.
	 */
	@Override
	public byte[] SDF_HashFinal(byte[] param0) throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_HashFinal, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018999 sends param0, the three ints param1 to param3, then the byte array param4. Five
	 * parameters give paramSize 12.
	 */
	@Override
	public byte[] SDF_ImportKeyPair_ECC(byte[] param0, int param1, int param2, int param3, byte[] param4)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		params.add(new ParamEntity(param4));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ImportKeyPair_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018998 with param0 followed by four ints. The fixed overhead is 40 bytes, plus the
	 * name and the encoded parameters.
	 */
	@Override
	public byte[] SDF_GenerateKeyPairEx_ECC(byte[] param0, int param1, int param2, int param3, int param4)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		params.add(new ParamEntity(param4));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GenerateKeyPairEx_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018996; the argument types and order are the same as in SDF_ImportKeyPair_ECC.
	 */
	@Override
	public byte[] SDF_BackupKeyPair_ECC(byte[] param0, int param1, int param2, int param3, byte[] param4)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		params.add(new ParamEntity(param4));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_BackupKeyPair_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018995 sends param0, the int param1 and the byte array param2.
	 */
	@Override
	public byte[] SDF_ImportEncKeyPair_ECC(byte[] param0, int param1, byte[] param2) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ImportEncKeyPair_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018994 with param0, the ints param1 and param2, then param3.
	 */
	@Override
	public byte[] SDF_InternalDecrypt_ECC(byte[] param0, int param1, int param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_InternalDecrypt_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018046 sends param0, the String param1 wrapped directly in ParamEntity, and the int
	 * param2. ParamEntity.toBytes decides how the string becomes bytes.
	 */
	@Override
	public byte[] SDF_CreateFile(byte[] param0, String param1, int param2) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_CreateFile, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018047 sends param0, the String param1, then the ints param2 and param3; the
	 * successful reply body is returned raw.
	 */
	@Override
	public byte[] SDF_ReadFile(byte[] param0, String param1, int param2, int param3) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ReadFile, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018048 sends param0, the String param1, the int param2 and the byte array param3. The
	 * full length of param3 is added to messageLength.
	 */
	@Override
	public byte[] SDF_WriteFile(byte[] param0, String param1, int param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_WriteFile, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018049 with only param0 and the String param1.
	 */
	@Override
	public byte[] SDF_DeleteFile(byte[] param0, String param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_DeleteFile, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018026 with param0 and the int param1, the same shape as the _ECC export at 120018009.
	 */
	@Override
	public byte[] SDF_ExportSignPublicKey_RSA(byte[] param0, int param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExportSignPublicKey_RSA,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018027 with two parameters: param0 and the int param1.
	 */
	@Override
	public byte[] SDF_ExportEncPublicKey_RSA(byte[] param0, int param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExportEncPublicKey_RSA,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018028 with param0 and the int param1; unlike SDF_GenerateKeyPair_ECC there is no
	 * second int.
	 */
	@Override
	public byte[] SDF_GenerateKeyPair_RSA(byte[] param0, int param1) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GenerateKeyPair_RSA, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018029 sends param0 and the ints param1 and param2.
	 */
	@Override
	public byte[] SDF_GenerateKeyWithIPK_RSA(byte[] param0, int param1, int param2) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GenerateKeyWithIPK_RSA,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018030 sends param0, the int param1 and the byte array param2. That is one int fewer
	 * than the _ECC call at 120018013.
	 */
	@Override
	public byte[] SDF_GenerateKeyWithEPK_RSA(byte[] param0, int param1, byte[] param2)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GenerateKeyWithEPK_RSA,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018031 with param0, the int param1 and param2, the same types as the _ECC import at
	 * 120018014.
	 */
	@Override
	public byte[] SDF_ImportKeyWithISK_RSA(byte[] param0, int param1, byte[] param2) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ImportKeyWithISK_RSA, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018032 sends param0, the int param1, then the byte arrays param2 and param3.
	 */
	@Override
	public byte[] SDF_ExchangeDigitEnvelopeBaseOnRSA(byte[] param0, int param1, byte[] param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExchangeDigitEnvelopeBaseOnRSA,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018033 sends param0, the ints param1 and param2, and the byte array param3; paramSize
	 * is 10.
	 */
	@Override
	public byte[] SDF_GenerateAgreementDataWithECC(byte[] param0, int param1, int param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(
				BusinessConstant.SDF_GenerateAgreementDataWithECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018034 with five byte arrays in argument order and no ints.
	 */
	@Override
	public byte[] SDF_GenerateKeyWithECC(byte[] param0, byte[] param1, byte[] param2, byte[] param3, byte[] param4)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		params.add(new ParamEntity(param4));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GenerateKeyWithECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018035 carries the most parameters in this class, seven: param0, the ints param1 and
	 * param2, then the byte arrays param3 to param6. paramSize is 2*8 = 16, and the fixed part of
	 * messageLength is 16 + 4*8 = 48 bytes.
	 */
	@Override
	public byte[] SDF_GenerateAgreementDataAndKeyWithECC(byte[] param0, int param1, int param2, byte[] param3,
			byte[] param4, byte[] param5, byte[] param6) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		params.add(new ParamEntity(param4));
		params.add(new ParamEntity(param5));
		params.add(new ParamEntity(param6));
		MessageEntity messageEntity = sendAndReceiveMsg(
				BusinessConstant.SDF_GenerateAgreementDataAndKeyWithECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018036 sends param0, the ints param1 and param2, and the byte arrays param3 and
	 * param4.
	 */
	@Override
	public byte[] SDF_ExchangeDigitEnvelopeBaseOnECC(byte[] param0, int param1, int param2, byte[] param3, byte[] param4)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		params.add(new ParamEntity(param4));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExchangeDigitEnvelopeBaseOnECC,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018037 with param0 followed by three ints.
	 */
	@Override
	public byte[] SDF_GenerateKeyWithKEK(byte[] param0, int param1, int param2, int param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_GenerateKeyWithKEK, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018038 sends param0, the ints param1 and param2, then the byte array param3.
	 */
	@Override
	public byte[] SDF_ImportKeyWithKEK(byte[] param0, int param1, int param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ImportKeyWithKEK, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018039 with three byte arrays, param0 to param2.
	 */
	@Override
	public byte[] SDF_ExternalPublicKeyOperation_RSA(byte[] param0, byte[] param1, byte[] param2)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExternalPublicKeyOperation_RSA,
				params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018040 sends three byte arrays and then the int param3 last, unlike most methods here,
	 * where the int comes second.
	 */
	@Override
	public byte[] SDF_ExternalPrivateKeyOperation_RSA(byte[] param0, byte[] param1, byte[] param2, int param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(
				BusinessConstant.SDF_ExternalPrivateKeyOperation_RSA, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018041 sends param0, the int param1 and param2.
	 */
	@Override
	public byte[] SDF_InternalPublicKeyOperation_RSA(byte[] param0, int param1, byte[] param2)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(
				BusinessConstant.SDF_InternalPublicKeyOperation_RSA, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018042, with the same three-parameter layout as SDF_InternalPublicKeyOperation_RSA.
	 */
	@Override
	public byte[] SDF_InternalPrivateKeyOperation_RSA(byte[] param0, int param1, byte[] param2)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(
				BusinessConstant.SDF_InternalPrivateKeyOperation_RSA, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018050, again with param0, the int param1 and param2.
	 */
	@Override
	public byte[] SDF_InternalPrivateKeyDecrypt_RSA(byte[] param0, int param1, byte[] param2)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(
				BusinessConstant.SDF_InternalPrivateKeyDecrypt_RSA, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018043 sends param0, the int param1, and the byte arrays param2 and param3.
	 */
	@Override
	public byte[] SDF_ExternalSign_ECC(byte[] param0, int param1, byte[] param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExternalSign_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018044, with four parameters laid out as in SDF_ExternalSign_ECC.
	 */
	@Override
	public byte[] SDF_ExternalDecrypt_ECC(byte[] param0, int param1, byte[] param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_ExternalDecrypt_ECC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018045 with five parameters and the int in third place, the same layout as
	 * SDF_Encrypt.
	 */
	@Override
	public byte[] SDF_CalculateMAC(byte[] param0, byte[] param1, int param2, byte[] param3, byte[] param4)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		params.add(new ParamEntity(param4));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SDF_CalculateMAC, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018993 with four ints. Unlike the SDF_ methods it returns a boolean: on state 0 the
	 * body is converted by ArrayByteUtil.byteToBoolean, so a false result comes from the body, not
	 * from the state.
	 */
	@Override
	public boolean genKeyPair(int param0, int param1, int param2, int param3) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.genKeyPair, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return ArrayByteUtil.byteToBoolean(messageEntity.getParamBody());
		}
	}

	/**
	 * Id 120018992 with two ints. A nonzero state throws, so only a zero state reaches the boolean
	 * conversion.
	 */
	@Override
	public boolean genSymmKey(int param0, int param1) throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.genSymmKey, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return ArrayByteUtil.byteToBoolean(messageEntity.getParamBody());
		}
	}

	/**
	 * Id 120018991 with three ints; on success the body is read as a boolean.
	 */
	@Override
	public boolean delKeyPair(int param0, int param1, int param2) throws SOR_CommonClientException,
			UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.delKeyPair, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return ArrayByteUtil.byteToBoolean(messageEntity.getParamBody());
		}
	}

	/**
	 * Id 120018990 with a single int, so paramSize is 4.
	 */
	@Override
	public boolean delSymmKey(int param0) throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.delSymmKey, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return ArrayByteUtil.byteToBoolean(messageEntity.getParamBody());
		}
	}

	/**
	 * Id 120018989 sends the ints param0 and param1, then the byte arrays param2 and param3, and
	 * returns the boolean decoded from the body.
	 */
	@Override
	public boolean changeKeyPairPin(int param0, int param1, byte[] param2, byte[] param3)
			throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		params.add(new ParamEntity(param3));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.changeKeyPairPin, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return ArrayByteUtil.byteToBoolean(messageEntity.getParamBody());
		}
	}

	/**
	 * Id 120018988 with three ints. On success the body is decoded with
	 * PropertiesConfig.getEncoding(), the same encoding used for the application name, unlike the
	 * error text.
	 */
	@Override
	public String getAllKeyPair(int param0, int param1, int param2) throws Exception{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		params.add(new ParamEntity(param2));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.getAllKeyPair, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			// If the configured encoding is not supported, this line throws
			// UnsupportedEncodingException even after a successful exchange.
			return new String(messageEntity.getParamBody(), PropertiesConfig.getEncoding());
		}
	}

	/**
	 * Id 120018983 with one int; the body is read as a long by ArrayByteUtil.byteToLong.
	 */
	@Override
	public long getAllKeyPairSize(int param0) throws Exception{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.getAllKeyPairSize, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return ArrayByteUtil.byteToLong(messageEntity.getParamBody());
		}
	}

	/**
	 * Id 120018987 with two ints; the body is returned as text in the configured encoding.
	 */
	@Override
	public String getAllSymmKey(int param0, int param1) throws Exception{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(param0));
		params.add(new ParamEntity(param1));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.getAllSymmKey, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return new String(messageEntity.getParamBody(), PropertiesConfig.getEncoding());
		}
	}

	/**
	 * Id 120018982 with no caller parameters; the body is decoded as a long.
	 */
	@Override
	public long getAllSymmKeySize() throws Exception{
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.getAllSymmKeySize,
				new ArrayList());
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return ArrayByteUtil.byteToLong(messageEntity.getParamBody());
		}
	}

	/**
	 * Id 120018986 sends keypairId, userId and type as ints, then password as bytes, in that
	 * order. The result is the boolean decoded from the body.
	 */
	@Override
	public boolean importEncryptKeyPair(int keypairId, int userId, int type, byte[] password) throws Exception{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(keypairId));
		params.add(new ParamEntity(userId));
		params.add(new ParamEntity(type));
		params.add(new ParamEntity(password));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.importEncryptKeyPair, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return ArrayByteUtil.byteToBoolean(messageEntity.getParamBody());
		}
	}

	/**
	 * Id 120018985 with the String system_name; on success the raw body is returned.
	 */
	@Override
	public byte[] findUserByName(String system_name) throws Exception{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(system_name));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.findUserByName, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Id 120018984 sends system_name and then system_value, both Strings; success is read as a
	 * boolean from the body.
	 */
	@Override
	public boolean saveUser(String system_name, String system_value) throws Exception{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(system_name));
		params.add(new ParamEntity(system_value));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.saveUser, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return ArrayByteUtil.byteToBoolean(messageEntity.getParamBody());
		}
	}

	/**
	 * Id 120018981 with the int keypairId. It returns the raw body bytes rather than a decoded
	 * boolean, so the caller must interpret them.
	 */
	@Override
	public byte[] isSymmKeyExist(int keypairId) throws Exception{
		ArrayList params = new ArrayList();
		params.add(new ParamEntity(keypairId));
		MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.isSymmKeyExist, params);
		int stateId = messageEntity.getStateId();
		if (stateId != 0) {
			LoggerUtil.errorlog(new String(messageEntity.getParamBody()));
			SOR_ExceptionCode.lastErrorCode = stateId;
			throw new SOR_CommonClientException(new String(messageEntity.getParamBody()));
		} else {
			return messageEntity.getParamBody();
		}
	}

	/**
	 * Sends no request and always returns true; no state in this instance is released or changed.
	 */
	@Override
	public boolean SDF_finalizeEngine(){
		return true;
	}

}
