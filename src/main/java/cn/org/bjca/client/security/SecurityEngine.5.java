/*
 * Forwards each security operation as a numbered request to a remote service and turns the
 * returned MessageEntity into a Java result. Every method follows the same path: optional null
 * checks through a ParamValidator, arguments packed by makeParamList, one sendAndReceiveMsg call,
 * and a branch on the state id, where 0 means success and the parameter body is decoded into the
 * return value. On a non-zero state each method writes two error log lines, one with the looked-up
 * message and one with the arguments, and then either throws, returns false or returns null/0. The
 * class holds no fields, so its methods share no state and need no call order.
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
 * Callers must know which failure policy each method uses. Validation failures always throw with
 * state 10030. Void-like and byte-returning operations mostly throw on any server error. Boolean
 * verifiers and savers turn state 10001 into false and throw otherwise. Lookup methods such as
 * getServerCertBySn, getBusinessLog, getHashAlg and the paged queries never throw on a server
 * state; they return null or 0 instead.
 */
public class SecurityEngine implements SuperEngine {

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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }
        // The argument order given to makeParamList is the order in which the values are sent.
        // Swapping cert and signedValue here would change the request, not just the names.
        MessageEntity msgEntity = sendAndReceiveMsg(6003, makeParamList(cert, inData, signedValue));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }
        MessageEntity msgEntity = sendAndReceiveMsg(6004, makeParamList(hashedOriginalData));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(6005, makeParamList(p7Byte));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(6006, makeParamList(p7Byte, type));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(2007, makeParamList(originalData, p7Signature));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(6007, makeParamList(p7sign, timeStamp));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(220, makeParamList(sn));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(20001, makeParamList(publicKey, inData, signedValue));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }
        MessageEntity msgEntity = sendAndReceiveMsg(6008, makeParamList(hash, signValue));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(32, makeParamList(inData));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(3017, makeParamList(hashData));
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
        MessageEntity msgEntity = sendAndReceiveMsg(10001, makeParamList());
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(3014, makeParamList(auditLog));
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
        MessageEntity msgEntity = sendAndReceiveMsg(3015, makeParamList(operator, clientIP, opType, startTime, endTime, beginPos, length));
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
        MessageEntity msgEntity = sendAndReceiveMsg(3016, makeParamList(operator, clientIP, opType, startTime, endTime));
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030),
                    validator.getValidRes());
        }

        MessageEntity msgEntity = sendAndReceiveMsg(11000, makeParamList(uid, info));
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
        MessageEntity msgEntity = sendAndReceiveMsg(11001, makeParamList(startTime, endTime, beginPos, length));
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
        MessageEntity msgEntity = sendAndReceiveMsg(11002, makeParamList(startTime, endTime));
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
        MessageEntity msgEntity = sendAndReceiveMsgForTSS(9, makeParamList());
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

}
