/*
 * Client calls to a time-stamp and certificate service. Each public method checks its required
 * arguments, packs them into a parameter list, sends them under a fixed numeric operation code
 * through sendAndReceiveMsgForTSS, and turns the reply's state id and body into a result. Missing
 * input is rejected with state 10030 before anything is sent. After that, state 0 means success
 * and any other state means failure. Every failure is written to the error log twice: once with
 * the state, message, decoded reply body and method signature, and once with the call's arguments.
 * The method then returns null, returns false or throws CommonClientException, depending on which
 * method it is.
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

/**
 * The class has no fields, so calls share no state, need no setup and can be made in any order.
 * Each method builds its own request and reads only its own reply.
 */
public class SecurityEngine implements SuperEngine {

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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 10; the parameter list keeps the argument order, cert first and then the
        // int type.
        MessageEntity recvMsg = sendAndReceiveMsgForTSS(
                10,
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
    @Override
    public String createTimeStampRequest(byte[] inData) throws CommonClientException {

        // Only a non-null byte array is required here; the content is not inspected before
        // sending.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 20 with inData as the single parameter.
        MessageEntity recvMsg = sendAndReceiveMsgForTSS(
                20,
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
    @Override
    public String createTimeStamp(String inData) throws CommonClientException {

        // The String is checked for null and then turned into bytes with getBytes(), which uses
        // the platform default charset.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 21. createTimeStampNoCert sends the same single parameter under code 210,
        // so the two calls differ only in the operation code.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(21,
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
    @Override
    public String createTimeStampNoCert(String inData) throws CommonClientException {

        // Same argument rule as createTimeStamp: only null is rejected, with state 10030.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 210 with the String's default-charset bytes as the only parameter.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(210,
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
    @Override
    public String createTSByOriginalData(byte[] inData) throws CommonClientException {

        // Takes raw bytes directly, whereas createTimeStamp takes a String and converts it first.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 22 with inData unchanged as the single parameter.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(22,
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
    @Override
    public String getTimeStampInfo(String timeStamp, int type) throws CommonClientException {

        // Only timeStamp is checked; the int type is sent as given, with no range check here.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("timeStamp", timeStamp);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 24 with the time stamp's default-charset bytes followed by type.
        // getTSInfo is the byte-array counterpart and uses code 217.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(24, makeParamList(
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
    @Override
    public boolean verifyTimeStamp(String timeStamp) throws CommonClientException {

        // Null timeStamp is rejected with state 10030 before sending.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("timeStamp", timeStamp);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 23 with the time stamp's default-charset bytes as the only parameter.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(23,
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
    @Override
    public boolean verifyTimeStampByCert(String timeStamp, String cert)
            throws CommonClientException {

        // Both strings are checked in one chain before sending. If either fails, the call throws
        // state 10030 with the validator's combined result.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("timeStamp", timeStamp)
                .checkStringNotNull("cert", cert);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 230 with the time-stamp bytes, then the cert bytes, both from getBytes()
        // in the default charset.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(230, makeParamList(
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // 组织报文
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(3002, makeParamList(sn));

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
    @Override
    public int verifyTimeStamp(String timeStamp, byte[] originalData) throws CommonClientException {

        // Only timeStamp is checked. originalData goes into the parameter list exactly as passed.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("timeStamp", timeStamp);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 211 with the time-stamp bytes followed by originalData.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(211,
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
    @Override
    public int verifyTimeStampByCert(String timeStamp, String cert, byte[] originalData)
            throws CommonClientException {

        // timeStamp and cert are both required; originalData is passed through without a check.
        ParamValidator validator = MsgUtil.makeParamValidator().checkStringNotNull("timeStamp", timeStamp)
                .checkStringNotNull("cert", cert);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 212; the parameter order is time stamp, cert, then originalData.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(212, makeParamList(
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
    @Override
    public byte[] createTSRequest(byte[] inData, boolean isAttachedCert) throws CommonClientException {

        // Only inData is checked; the boolean is always present and is appended as the second
        // parameter.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 213. createTSRequestByHashedData sends the same parameter shape under
        // code 218.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(213,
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
    @Override
    public byte[] createTS(byte[] inData) throws CommonClientException {

        // Only a null inData is rejected before sending.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("inData", inData);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // 组织报文
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(214, makeParamList(inData));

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
    @Override
    public int verifyTS(byte[] timeStamp, byte[] originalData) throws CommonClientException {

        // timeStamp is required as bytes here, with no String conversion; originalData is not
        // checked.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("timeStamp", timeStamp);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 215 with timeStamp, then originalData.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(215,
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
    @Override
    public int verifyTSByCert(byte[] timeStamp, byte[] cert, byte[] originalData)
            throws CommonClientException {
        // timeStamp and cert are checked in one chain. originalData, which the javadoc allows to
        // be either the data or its hash, is passed unchecked.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("timeStamp", timeStamp)
                .checkBytesNotNull("cert", cert);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 216 with the three byte arrays in the order time stamp, cert, data.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(216, makeParamList(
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
    @Override
    public String getTSInfo(byte[] timeStamp, int type) throws CommonClientException {

        // Byte-array counterpart of getTimeStampInfo: only timeStamp is checked and type is sent
        // as given.
        ParamValidator validator = MsgUtil.makeParamValidator().checkBytesNotNull("timeStamp", timeStamp);
        if (validator.notValid()) {
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 217 with the time-stamp bytes followed by the int type.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(217, makeParamList(timeStamp, type));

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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 220, whereas getCertForTSS sends the same single parameter under code
        // 3002.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(220,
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 218; the operation code is the only difference from createTSRequest in
        // what is sent.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(218,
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Operation code 219 with server cert, time stamp and hashed data, in that order.
        MessageEntity recvMsg =
                sendAndReceiveMsgForTSS(219, makeParamList(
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

}
