/*
 * Client-side facade that turns each call into one numbered request for a remote service. Each
 * method checks its arguments with a ParamValidator, packs them with makeParamList and sends them
 * with an operation code through sendAndReceiveMsg, then reads the state id and body of the
 * returned MessageEntity. State 0 means success, and the body is returned raw or converted to the
 * method's result type. Any other state is mapped to a message by MsgUtil, logged with the
 * arguments, and then either thrown as CommonClientException or reported as a null, false or rv[0]
 * result. The only shared state is a per-thread SM3 digest, which callers feed with SG_SM3UpDate
 * and must close with SG_SM3Final on the same thread.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.constants.StateConstant;
import cn.org.bjca.client.entity.MessageEntity;
import cn.org.bjca.client.entity.P10Info;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.MsgUtil;
import cn.org.bjca.client.utils.PDFUtil;
import cn.org.bjca.client.utils.ParamValidator;
import cn.org.bjca.client.utils.sm3Util.SM3Digest;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Every method except the two SM3 ones is a single round trip that keeps nothing between calls.
 * The SM3 pair keeps its running digest in a ThreadLocal, so concurrent threads each hash their
 * own stream without interfering.
 */
public class SecurityEngine implements SuperEngine {

    /**
     * threadlocal sm3 digest
     */
    ThreadLocal<SM3Digest> sm3Local = new ThreadLocal<SM3Digest>();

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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }

        // Operation code 90010 selects the request on the remote side; the uid array is packed
        // first and the envelope second, and that order is part of the request.
        MessageEntity me = this.sendAndReceiveMsg(90010, makeParamList(uidBytes, p7SignEnvelopeBytes));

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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(90011, makeParamList(new Object[]{pkcs7SignedData}));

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }

        // Both strings are passed as they are; unlike getSignData, they are not converted to bytes
        // before packing.
        MessageEntity me = this.sendAndReceiveMsg(7003, makeParamList(oldb64P7, cert));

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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(7004,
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(7001,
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(7002,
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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }
        MessageEntity me = this.sendAndReceiveMsg(4051,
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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }
        MessageEntity me = this.sendAndReceiveMsg(4052,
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

        MessageEntity me = this.sendAndReceiveMsg(5005,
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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }
        MessageEntity me = this.sendAndReceiveMsg(5007,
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(5006, makeParamList(strPfxCertSN, strPfxCertContent));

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

        MessageEntity me = this.sendAndReceiveMsg(5009,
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

        MessageEntity me = this.sendAndReceiveMsg(5010,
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
            throw new CommonClientException(10030,
                    MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(5008, makeParamList(new Object[]{strPfxCertSN}));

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
        MessageEntity me = this.sendAndReceiveMsg(12240001, makeParamList());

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(12240002, makeParamList(publicKey, data));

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030), pv.getValidRes());
        }

        MessageEntity me = this.sendAndReceiveMsg(12240003, makeParamList(privateKey, encryptedData));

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
