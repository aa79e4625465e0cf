/*
 * Sends each security request to a remote service and turns the reply into a Java result. Every
 * public method follows one round trip: it checks its arguments with a ParamValidator, packs them
 * with makeParamList, sends them under a fixed numeric request code through sendAndReceiveMsg, and
 * then reads the state id and body from the returned MessageEntity. A state id of 0 means success,
 * and the body comes back as raw bytes, as a String built with the platform default charset, or as
 * a boolean through ArrayByteUtil.byteToBoolean. Any other state is logged twice, once with the
 * translated error text and once with the call arguments. Depending on the method, that failure
 * then becomes a CommonClientException, a null return or a false return. The methods share no
 * state and need no particular call order.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;
import cn.org.bjca.client.entity.MessageEntity;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.MsgUtil;
import cn.org.bjca.client.utils.ParamValidator;

/**
 * Declares no fields: each method builds its own validator and parameter list, so nothing from one
 * call feeds into the next.
 */
public class SecurityEngine implements SuperEngine {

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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Request code 13007 picks the operation, and the id is the only parameter in the list.
        MessageEntity resultEntity = sendAndReceiveMsg(13007,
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
        MessageEntity resultEntity = sendAndReceiveMsg(13008,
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
        MessageEntity resultEntity = sendAndReceiveMsg(13009,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // The array goes into a one-element Object[] so that makeParamList receives it as a single
        // parameter.
        MessageEntity resultEntity = sendAndReceiveMsg(6024,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(6025,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(6020,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(6021,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // The parameter order in this list is what the receiver sees, so swapping cert and
        // originalData here would change the request itself, not just its form.
        MessageEntity resultEntity = sendAndReceiveMsg(6022,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(6023,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // Request code 4003 carries the two arrays in declaration order, first originalData and
        // then pkcs7_detach_signeddata.
        MessageEntity resultEntity = sendAndReceiveMsg(4003,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        // All three values go into one list under code 90001, in the order ukeyId, hashType,
        // certPolicy.
        MessageEntity resultEntity = sendAndReceiveMsg(90001,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(90002,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(90006,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(90003,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(90007,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(90004,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(90008,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(90005,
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
                    10030, MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity resultEntity = sendAndReceiveMsg(90009,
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

}
