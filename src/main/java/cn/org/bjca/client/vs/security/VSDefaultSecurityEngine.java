/*
 * Frames requests to a remote service and turns the replies into results or exceptions. The
 * constructor encodes the application name once. sendAndReceiveMsg puts that name, with its
 * length, at the start of every request, adds each parameter as a length followed by its bytes,
 * and hands the message to TransportTool. Each KMS_ and SVS_ method builds a fixed, ordered
 * parameter list and calls sendAndReceiveMsg with its own service number. Most of them treat a
 * non-zero state id as failure: they log it and throw SOR_CommonClientException. The device handle
 * returned by KMS_OpenDevice is the first parameter of most later calls, and when the transport
 * returns no reply, a code is stored in the static SOR_ExceptionCode.lastErrorCode before the
 * exception is thrown.
 */
package cn.org.bjca.client.vs.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.entity.MessageEntity;
import cn.org.bjca.client.entity.ParamEntity;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ExceptionCode;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ParameterNotSupportException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_SVSConnectException;
import cn.org.bjca.client.framework.transport.TransportTool;
import cn.org.bjca.client.protocol.SVSClientRecevieMessage;
import cn.org.bjca.client.protocol.SVSClientSendMessage;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.MsgUtil;
import cn.org.bjca.phoenix.assemb.exception.PkiException;
import cn.org.bjca.phoenix.assemb.param.AlgPolicy;
import cn.org.bjca.phoenix.assemb.param.BjcaKey;
import cn.org.bjca.phoenix.assemb.security.Phoenix;
import cn.org.bjca.phoenix.assemb.util.sem.SemSm2Util;
import cn.org.bjca.phoenix.util.encoders.Base64;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The only instance state is the encoded application name, set in the constructor, so one instance
 * always speaks for one application.
 */
public class VSDefaultSecurityEngine extends VSSecurityEngineDeal{

	private static long updateInterval = 1000 * 15;


	/**
	 * The name bytes, their count and the byte form of that count; every request body starts with
	 * the length bytes and then the name bytes.
	 */
	private byte[] appNameByte = null;
	private int appNameLength = 0;
	private byte[] appNameLengthByte = null;

	public VSDefaultSecurityEngine(String applicationName) {
		try {
			// Uses the configured encoding rather than the platform default, so the name bytes
			// depend on PropertiesConfig and not on the JVM.
			appNameByte = applicationName.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("\u947e\u5cf0\u5f47\u95b0\u5d87\u7586\u93c2\u56e6\u6b22\u6d93\ue160\u7d2a\u942e\u4f78\u56ad\u941c\u4f34\u68f6\u68f0\ufffd:"+PropertiesConfig.getEncoding(), e);
		}
		appNameLength = appNameByte.length;
		// Computed once and reused unchanged by every request, so the name cannot change after
		// construction.
		appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);
	}
	/**
	 * Holds no connection or resource of its own, so finishing the engine always reports success.
	 */
	@Override
	public boolean VS_finalizeEngine() {
		return true;
	}

	/**
	 * Asks service 1002 for a number tied to this application and decodes the reply body as an
	 * int. A 10021 state from the SVS transport causes one retry through the TSS transport, a
	 * second 10021 throws, and any other non-zero state returns 0.
	 */
	public int getActiveThreadNum() throws SOR_SVSConnectException, SOR_ParameterNotSupportException {
		//计算报文的总长度
		int bodyLength = 4 + 4 + 4 + appNameLength + 4 + 4;
		// The body length is a fixed 20 bytes plus the name; with a three-byte name it is 23, and
		// the retry reuses this value because its body is rebuilt with the same two entries.
		ArrayList<byte[]> dataBody = new ArrayList<byte[]>();
		dataBody.add(appNameLengthByte);
		dataBody.add(appNameByte);

		//新建请求SVS数据
		SVSClientSendMessage msg = new SVSClientSendMessage(bodyLength, 2, 1002, 0, 2, dataBody); 

		// A null reply means the exchange itself failed; the code goes into the shared static
		// lastErrorCode before the throw, so a caller can read it afterwards.
		SVSClientRecevieMessage svsMessage = TransportTool.dealMessageForSVS(msg);
		if(svsMessage == null) {
			LoggerUtil.errorlog("\u6769\u70b4\u5e34\u93c8\u5d85\u59df\u9363\u3125\u3051\u7490\ufffd,\u93c8\u5d85\u59df\u7ed4\ue21d\u7e51\u9365\u70b0\u8d1f\u7ecc\ufffd!");
			SOR_ExceptionCode.lastErrorCode = 184550434L;
			throw new SOR_SVSConnectException("exchange data with server error");
		}else {
			if(svsMessage.getStateId() == 0) {
				return ArrayByteUtil.byteToInt(svsMessage.getParamBody());
			}
			else if(svsMessage.getStateId() == 10021) {
				//如果没有这个应用， 则发送SVS调度指令
				dataBody.clear();
				dataBody.add(appNameLengthByte);
				dataBody.add(appNameByte);
				msg = new SVSClientSendMessage(bodyLength, 2, 1002, 0, 2, dataBody); 

				// The list was cleared and refilled with the same length and name, so the retry
				// sends the same body, only through dealMessageForTSS.
				svsMessage = TransportTool.dealMessageForTSS(msg);
				if(svsMessage == null) {
					SOR_ExceptionCode.lastErrorCode = 184550434L;
					throw new SOR_SVSConnectException("exchange data with server error");
				}else {
					if(svsMessage.getStateId() == 0) {
						return ArrayByteUtil.byteToInt(svsMessage.getParamBody());
					}
					else if(svsMessage.getStateId() == 10021) {
						SOR_ExceptionCode.lastErrorCode = 184550425L;
						throw new SOR_ParameterNotSupportException("The application name is not exist !");
					}
				}
			}
		}
		// Reached for any state other than 0 or 10021, so a caller cannot tell this case from a
		// real result of zero.
		return 0;
	}

	/**
	 * Frames one request and returns the raw state and body without checking the state; success
	 * checks are left to the caller, and the method throws only when the transport returns null.
	 */
	public MessageEntity sendAndReceiveMsg(int serviceID, ArrayList<ParamEntity> params) throws SOR_CommonClientException, UnsupportedEncodingException {
		ArrayList<byte[]> dataBody = new ArrayList<byte[]>();
		dataBody.add(appNameLengthByte);
		dataBody.add(appNameByte);
		//计算报文总长度
		int bodyLength = 4 + 4*(params.size()+1) + 4 + 4 + 4 + appNameLength;
		// 4*(n+1) covers one length prefix for the name and one per parameter, the fixed 12 bytes
		// and the name are added now, and each parameter's bytes are added in the loop. Example: a
		// 3-byte name and parameters of 5 and 10 bytes give 4+12+12+3+15 = 46, and rmiLength is
		// 2*(2+1) = 6.
		int rmiLength = 2 * (params.size()+1);
		for(int i = 0; i < params.size(); i++) {
			ParamEntity param = params.get(i);
			// Parameters carry no names, only positions: each goes out as a length prefix and then
			// its bytes, in the order the caller built the list.
			byte[] paramBytes = param.toBytes();
			int paramLength = paramBytes.length;
			byte[] lenByte = ArrayByteUtil.intToByte(paramLength);
			bodyLength += paramLength;
			dataBody.add(lenByte);
			dataBody.add(paramBytes);
		}

		//新建请求SVS数据
		SVSClientSendMessage msg = new SVSClientSendMessage(bodyLength, 2, serviceID, 0, rmiLength, dataBody); 

		// Unlike the count request there is no TSS retry here; a null reply stores its own error
		// code and throws.
		SVSClientRecevieMessage svsMessage = TransportTool.dealMessageForSVS(msg);
		if(svsMessage == null) {
			LoggerUtil.errorlog("businessId = "+serviceID +" \u93c8\u5d85\u59df\u7ed4\ue21d\u7e51\u9365\u70b0\u8d1f\u7ecc\ufffd!");
			SOR_ExceptionCode.lastErrorCode = 184550419L;
			throw new SOR_CommonClientException("businessId = "+serviceID + "exchange data with server error");
		}else {
			return new MessageEntity(svsMessage.getStateId(), svsMessage.getParamBody());
		}
	}



	/**
	 * Sends no parameters, so the body holds only the name section; the reply body comes back
	 * unchanged as the device handle that later calls pass first.
	 */
	@Override
	public byte[] KMS_OpenDevice() throws SOR_CommonClientException, UnsupportedEncodingException{
		MessageEntity msg = this.sendAndReceiveMsg(35114001, new ArrayList<ParamEntity>());

		int stateId = msg.getStateId();
		byte[] devHandle = msg.getParamBody();
		
		// The state id is mapped to a message through MsgUtil, the reply body is logged as text,
		// and the same message becomes the exception text; the methods below repeat this and also
		// log their inputs.
		if(stateId!=0) {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					msg.getParamBody()!=null?new String(devHandle):null,
					"KMS_OpenDevice()"));
					
			throw new SOR_CommonClientException(errMsg);
		}
		return devHandle;


	}


	/**
	 * Sends the handle, then the cipher, and turns the reply body into a boolean through
	 * ArrayByteUtil.
	 */
	@Override
	public boolean KMS_SetVEMK(byte[] devHandle, byte[] vemkCipher) throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(devHandle));
		params.add(new ParamEntity(vemkCipher));

		MessageEntity msg = this.sendAndReceiveMsg(35114007, params);
		int stateId = msg.getStateId();
		byte[] ret = msg.getParamBody();
		if(stateId!=0) {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					ret!=null?new String(ret):null,
					"KMS_SetVEMK(byte[] kmsHandle, byte[] vemk)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(devHandle,vemkCipher));
					
			throw new SOR_CommonClientException(errMsg);
		}

		return ArrayByteUtil.byteToBoolean(ret);
	}

	/**
	 * The parameter order is handle, id, signing certificate, encryption certificate.
	 */
	@Override
	public boolean KMS_RegistDev(byte[] devHandle, String devID, byte[] devSignCert, byte[] devEncCert) throws SOR_CommonClientException, UnsupportedEncodingException{
		//若加密证书为空，限制成空字节
		if(devEncCert == null) {
			// With an empty array the fourth slot is still sent, with length zero, and this
			// replaced value is also what gets logged on failure.
			devEncCert = "".getBytes();
		}
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(devHandle));
		params.add(new ParamEntity(devID));
		params.add(new ParamEntity(devSignCert));
		params.add(new ParamEntity(devEncCert));		
		MessageEntity msg = this.sendAndReceiveMsg(35114003, params);
		int stateId = msg.getStateId();
		byte[] ret = msg.getParamBody();
		if(stateId!=0) {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					ret!=null?new String(ret):null,
					"KMS_RegistDev(byte[] kmsHandle,String devId,byte[] signCet,byte[] encCert)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(devHandle,devID,devSignCert,devEncCert));
			throw new SOR_CommonClientException(errMsg);
		}

		return ArrayByteUtil.byteToBoolean(msg.getParamBody());
	}

	/**
	 * Returns the reply body bytes as they arrive, with no decoding.
	 */
	@Override
	public byte[] KMS_GenVKEK(byte[] devHandle, String uid, String companyCode) throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(devHandle));
		params.add(new ParamEntity(uid));
		params.add(new ParamEntity(companyCode));

		MessageEntity msg = this.sendAndReceiveMsg(35114004, params);
		int stateId = msg.getStateId();
		byte[] ret = msg.getParamBody();
		if(stateId!=0) {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					ret!=null?new String(ret):null,
					"KMS_GenVKEK(byte[] kmsHandle,String devId,String keyVersion)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(devHandle,uid,companyCode));
					
			throw new SOR_CommonClientException(errMsg);
		}

		return msg.getParamBody();
	}
	
	/**
	 * Adds vkekID after the company code; since only positions identify parameters, this order
	 * must match the server's.
	 */
	@Override
	public byte[] KMS_QueryVKEK(byte[] devHandle, String uid, String companyCode, String vkekID) throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(devHandle));
		params.add(new ParamEntity(uid));
		params.add(new ParamEntity(companyCode));
		params.add(new ParamEntity(vkekID));
		
		MessageEntity msg = this.sendAndReceiveMsg(35114005, params);
		int stateId = msg.getStateId();
		byte[] ret = msg.getParamBody();
		if(stateId!=0) {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					ret!=null?new String(ret):null,
					"KMS_QueryVKEK(byte[] kmsHandle,String devId,String keyVersion,String pubDevId)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(devHandle,uid,companyCode,vkekID));
			throw new SOR_CommonClientException(errMsg);
		}

		return msg.getParamBody();
	}

	/**
	 * Dates are sent as text in the yyyy-MM-dd HH:mm:ss pattern in the JVM default time zone, with
	 * a new formatter built for each value.
	 */
	@Override
	public String KMS_QueryVKEKList(byte[] devHandle,String uid,Date begin,Date end,String companyCode) throws SOR_CommonClientException, UnsupportedEncodingException{	
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(devHandle));
		params.add(new ParamEntity(uid));
		params.add(new ParamEntity(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(begin)));
		params.add(new ParamEntity(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end)));
		params.add(new ParamEntity(companyCode));
		MessageEntity msg = this.sendAndReceiveMsg(35114006, params);

		int stateId = msg.getStateId();
		byte[] ret = msg.getParamBody();
		if(stateId!=0) {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					ret!=null?new String(ret):null,
					"KMS_QueryVKEKList(byte[] kmsHandle, String devId, Date timeStart, Date timeEnd, String pubDevId)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(devHandle,uid,begin,end,companyCode));
			throw new SOR_CommonClientException(errMsg);
		}
		String ss = null;
		// Decodes with the platform default charset, not the configured encoding; any exception is
		// only logged, and null is returned instead.
		try{
			ss = new String(msg.getParamBody());
		}catch(Exception e){
			LoggerUtil.errorlog(e.getMessage(), e);
		}

		return ss;
	
	}

	/**
	 * Sends the same parameters as KMS_QueryVKEKList but to service 35114009, and reads the reply
	 * as a count.
	 */
	@Override
	public int KMS_QueryVKEKListSize(byte[] devHandle,String uid,Date begin,Date end,String companyCode) throws SOR_CommonClientException, UnsupportedEncodingException{	
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(devHandle));
		params.add(new ParamEntity(uid));
		params.add(new ParamEntity(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(begin)));
		params.add(new ParamEntity(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end)));
		params.add(new ParamEntity(companyCode));
		MessageEntity msg = this.sendAndReceiveMsg(35114009, params);

		int stateId = msg.getStateId();
		byte[] ret = msg.getParamBody();
		if(stateId!=0) {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					ret!=null?new String(ret):null,
					"KMS_QueryVKEKListSize(byte[] kmsHandle, String devId, Date timeStart, Date timeEnd, String pubDevId)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(devHandle,uid,begin,end,companyCode));
			throw new SOR_CommonClientException(errMsg);
		}
		int size = 0;
		// If decoding fails, the error is only logged and 0 is returned, the same as an empty
		// count.
		try{
			size = ArrayByteUtil.byteToInt(msg.getParamBody());
		}catch(Exception e){
			LoggerUtil.errorlog(e.getMessage(), e);
		}

		return size;
	
	}

	/**
	 * Returns the raw reply bytes; the broad throws clause makes callers catch Exception even
	 * though only the client exceptions come from here.
	 */
	@Override
	public byte[] KMS_GenSonKey(byte[] devHandle, String uid, String factor) throws Exception
	{
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(devHandle));
		params.add(new ParamEntity(uid));
		params.add(new ParamEntity(factor));
		
		MessageEntity msg = this.sendAndReceiveMsg(35114011, params);
        int stateId = msg.getStateId();
		byte[] ret = msg.getParamBody();
		if(stateId!=0) {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					ret!=null?new String(ret):null,
					"KMS_GenSonKey(byte[] kmsHandle,String devId,String keyFactor)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(devHandle,uid,factor));
			throw new SOR_CommonClientException(errMsg);
		}
		
		return msg.getParamBody();
	}
	
	/**
	 * Sends handle, nonce, cipher and uid, and returns the reply body as Base64 text rather than
	 * as raw bytes.
	 */
	@Override
	public String SVS_HASHDATA(byte[] devHandle, String nonce, byte[] vkekCipher, String uid) throws SOR_CommonClientException, UnsupportedEncodingException{	
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(devHandle));
		params.add(new ParamEntity(nonce));
		params.add(new ParamEntity(vkekCipher));
		params.add(new ParamEntity(uid));
		
		MessageEntity msg = this.sendAndReceiveMsg(35114008, params);

		int stateId = msg.getStateId();
		byte[] ret = msg.getParamBody();
		Base64Util base64 = new Base64Util();
		if(stateId!=0) {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					ret!=null?new String(ret):null,
					"SVS_HASHDATA(byte[] kmsHandle, String keyLable, byte[] vkekCipher, String plainData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(devHandle,nonce,vkekCipher,uid));
			throw new SOR_CommonClientException(errMsg);
		}
		String ss = null;
		// An encoding failure is logged and yields null, so null here means the state was 0 but
		// the body could not be encoded.
		try{
			ss = base64.BJS_EncodeBase64(msg.getParamBody());
		}catch(Exception e){
			LoggerUtil.errorlog(e.getMessage(), e);
		}
		return ss;
	}
	
	/**
	 * The time value goes in as an int parameter between the nonce and the cipher, and the reply
	 * is Base64-encoded as in SVS_HASHDATA.
	 */
	@Override
	public String SVS_TransEncryptVKEK(byte[] devHandle, String nonce, int transEncryptVKEKTime, byte[] vkekCipher, byte[] factor) throws SOR_CommonClientException, UnsupportedEncodingException{	
		//若分量为空，限制成空字节
		if(factor == null) {
			// The fifth slot is always sent, with zero length when no factor is given.
			factor = "".getBytes();
		}
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(devHandle));
		params.add(new ParamEntity(nonce));
		params.add(new ParamEntity(transEncryptVKEKTime));
		params.add(new ParamEntity(vkekCipher));
		params.add(new ParamEntity(factor));
		
		MessageEntity msg = this.sendAndReceiveMsg(35114010, params);

		int stateId = msg.getStateId();
		byte[] ret = msg.getParamBody();
		Base64Util base64 = new Base64Util();
		if(stateId!=0) {
			String errMsg = MsgUtil.getErrMsgByStateId(stateId);
			LoggerUtil.errorlog(MsgUtil.makeErrorLog(stateId, errMsg,
					ret!=null?new String(ret):null,
					"SVS_HASHDATA(byte[] kmsHandle, String keyLable, byte[] vkekCipher, String plainData)"));
			LoggerUtil.errorlog(MsgUtil.makeParamsLog(devHandle,nonce,transEncryptVKEKTime,vkekCipher,factor));
			throw new SOR_CommonClientException(errMsg);
		}
		String ss = null;
		try{
			ss = base64.BJS_EncodeBase64(msg.getParamBody());
		}catch(Exception e){
			LoggerUtil.errorlog(e.getMessage(), e);
		}
		return ss;
	}
	
	/**
	 * Unlike the methods above, a non-zero state does not throw: the inputs are debug-logged, the
	 * state and body are error-logged, and an empty string is returned, which a caller cannot tell
	 * from an empty result.
	 */
	@Override
	public String KMS_CommonBdbQuery(String bdbtablename, String param) throws SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(bdbtablename));
		params.add(new ParamEntity(param));
		MessageEntity msg = this.sendAndReceiveMsg(35114901, params);
		int stateId = msg.getStateId();
		if(stateId==0){
			// Decoded with the platform default charset.
			return new String(msg.getParamBody());
		} else {
			LoggerUtil.debuglog("KMS_CommonBdbQuery:tableName="+bdbtablename);
			LoggerUtil.debuglog("KMS_CommonBdbQuery:pageParam="+param);
			LoggerUtil.errorlog("35114\u93ba\u30e5\u5f5b\u951b\u6c36\ufffd\u6c31\u6564\u93cd\u89c4\u5d41bdbtablename\u93cc\u30e8\ue1d7\u6fb6\u8fab\u89e6,\u93c8\u5d85\u59df\u7ed4\ue21d\u7e51\u9365\u70b5\u59f8\u93ac\u4f7a\u721c:"+stateId+" \u95bf\u6b12\ue1e4\u6dc7\u2103\u4f05\u6d93\ufffd:"+new String(msg.getParamBody()));
			return "";
		}
	}
	
	/**
	 * Same non-throwing pattern: success returns the body as a boolean, and any non-zero state
	 * returns false.
	 */
	@Override
	public Boolean KMS_CommonBdbDeleteByKey(String bdbtablename, String key) throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException, SOR_CommonClientException, UnsupportedEncodingException{
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		params.add(new ParamEntity(bdbtablename));
		params.add(new ParamEntity(key));
		MessageEntity msg = this.sendAndReceiveMsg(35114902, params);
		int stateId = msg.getStateId();
		if(stateId==0){
			return ArrayByteUtil.byteToBoolean(msg.getParamBody());
		} else {
			LoggerUtil.debuglog("KMS_CommonBdbDeleteByKey:tableName="+bdbtablename);
			LoggerUtil.debuglog("KMS_CommonBdbDeleteByKey:key="+key);
			LoggerUtil.errorlog("35114\u93ba\u30e5\u5f5b\u951b\u6c36\ufffd\u6c31\u6564\u93cd\u89c4\u5d41bdb \u9352\u72bb\u6ace\u93cd\u89c4\u5d41Key\u93cc\u30e8\ue1d7\u6fb6\u8fab\u89e6,\u93c8\u5d85\u59df\u7ed4\ue21d\u7e51\u9365\u70b5\u59f8\u93ac\u4f7a\u721c:"+stateId+" \u95bf\u6b12\ue1e4\u6dc7\u2103\u4f05\u6d93\ufffd:"+new String(msg.getParamBody()));
			return false;
		}
	}

	@Override
	public boolean KMS_SmpcAll() throws SVSConnectException, ParameterTooLongException, ParameterOutRangeException, CommonClientException, SOR_CommonClientException, UnsupportedEncodingException {
		byte[] clientPri = SemSm2Util.generateSEMSM2PrivateKey();
		byte[] clientPub = SemSm2Util.generateSM2PublicKeyPoint(clientPri);
		ArrayList<ParamEntity> params = new ArrayList<ParamEntity>();
		
		System.out.println(clientPub.length);
		
		params.add(new ParamEntity("test123"));
		
		params.add(new ParamEntity(clientPub));
		
		MessageEntity msg = this.sendAndReceiveMsg(35114021, params);
		
		if(msg.getStateId()!=0){
			System.out.println("KMS_GenSmpcSM2Factor fail");
			return false;
		}
		
		byte[] jointPublicKey = msg.getParamBody();
		System.out.println("truePub="+Base64.toBase64String(msg.getParamBody()));
		byte[][] sign =SemSm2Util.clientSign();
		
		byte[] r= sign[0];
		byte[] s = sign[1];
	
		byte[] hashdata = "01234567890123456789012345678901".getBytes();
		params.clear();
		
		params.add(new ParamEntity("test123"));
		params.add(new ParamEntity(s));
		
		
		params.add(new ParamEntity(hashdata));

		
		
		msg= this.sendAndReceiveMsg(35114022, params);
		if(msg.getStateId()!=0){
			System.out.println("KMS_SmpcSM2Calculate fail");
			return false;
		}
		 System.out.println("sign2="+""+new String(msg.getParamBody()));
		 // 应答内容以 "###" 分隔，第1~3段为Base64编码的签名分量
		 String tmp = new String(msg.getParamBody());
		 byte[] br =Base64.decode( tmp.split("###")[1]);
		 byte[] er =Base64.decode( tmp.split("###")[2]);
		 byte[] ef = Base64.decode(tmp.split("###")[3]);
		 byte[] sig = SemSm2Util.clientSemSign(br, er, ef, clientPri,r);
		 
		 System.out.println(Base64.toBase64String(sig));
		 
		 Phoenix ph = Phoenix.getInstance();
			
			try {
				ph.initProvider("BJCAJE");//初始化Provider
				boolean verifyHashedMessage = ph.openProvider("BJCAJE").verifySignHashedData(
						new AlgPolicy("SM3WithSM2"),
						hashdata, 
						sig, 
						new BjcaKey("SM2_Public",jointPublicKey)
						);
				System.out.println("verify ret ="+verifyHashedMessage);
				return verifyHashedMessage;
			} catch (PkiException e) {
				LoggerUtil.errorlog(e.getMessage(), e);
			}

		return false;
	}
	
	/**
	 * Sends no request and always returns true.
	 */
	@Override
	public boolean KMS_CloseDevice() throws SVSConnectException, CommonClientException 
	{
		return true;
	}

}
