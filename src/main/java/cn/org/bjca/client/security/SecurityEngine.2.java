/*
 * Client-side wrappers that send signing, verification, certificate and symmetric-cipher requests
 * to a remote service and turn its replies into Java values. Every public method follows one path:
 * check the required arguments with a ParamValidator, pick a fixed service number, pack the
 * arguments with makeParamList, exchange them through sendAndReceiveMsg, then read the reply's
 * state id and body. A state id of 0 means success, and the body is converted to the method's
 * return type. Any other id is looked up for a message and logged twice through LoggerUtil, then
 * either thrown as CommonClientException or turned into a soft result such as false or null. The
 * methods keep no fields, so each call is independent of the others.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.entity.MessageEntity;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.MsgUtil;
import cn.org.bjca.client.utils.ParamValidator;

import java.nio.charset.Charset;

/**
 * The class declares no fields; sendAndReceiveMsg and makeParamList come through SuperEngine and
 * carry all traffic. The argument check always runs before any message is built, so input that
 * fails it ends with state id 10030 and the service is never contacted.
 */
public class SecurityEngine implements SuperEngine{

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 4;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 2005;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 16;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 5;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 6;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 17;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 7;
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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 8;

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
        MessageEntity msgEntity = sendAndReceiveMsg(9, makeParamList());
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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        int serviceNum = 10;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        int serviceNum = 11;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 12;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 14;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 1401;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 1402;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 141;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 15;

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
            throw new CommonClientException(10030, MsgUtil.getErrMsgByStateId(10030),
                    params_validator.getValidRes());
        }
        //定义服务名
        int serviceNum = 1501;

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
}
