/*
 * Turns each SOF and STF security call into a binary request to a remote signing server and maps
 * the reply back to a Java result. sendAndReceiveMsg serialises a list of ParamEntity values under
 * a business id, while the lower-level helpers lay out length-prefixed arrays by hand and compute
 * their own package length; every body starts with the application name the constructor prepares.
 * The static sign and encrypt methods are shared by all instances and must be set before signing,
 * verifying or encrypting. Failures set SOR_ExceptionCode.lastErrorCode, then throw or return
 * null, false or -6. Large files become an envelope header plus 1 MB CBC chunks, which decFileCBC
 * reverses.
 */
package cn.org.bjca.client.sof.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.constants.BusinessConstant;
import cn.org.bjca.client.entity.MessageEntity;
import cn.org.bjca.client.entity.ParamEntity;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_AppNotFoundException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_CommonClientException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ExceptionCode;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_InitException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ParameterNotSupportException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_ReadFileException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_SVSConnectException;
import cn.org.bjca.client.exceptions.sor.exceptions.SOR_WriteFileException;
import cn.org.bjca.client.framework.transport.TransportTool;
import cn.org.bjca.client.protocol.SVSClientRecevieMessage;
import cn.org.bjca.client.protocol.SVSClientSendMessage;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p>标题: SOFDefaultSecurityEngine</p>
 * <p>描述: 默认方式的安全引擎，按当前设置的签名方法与加密方法处理各种业务<br>
 * 例如：调用接口 SOF_SignData（byte bytes）时采用当前设置的签名方法进行签名<br>
 * </p>
 */
public class SOFDefaultSecurityEngine extends SOFSecurityEngineDeal
{
    /** 当前的签名方法 */
    private static int signMethod;

    /** 当前的加密方法 */
    private static int encryptMethod;

    /** 业务名称Byte数组 */
    private byte[] appNameByte;

    /** 业务名称长度 */
    private int appNameLength;

    /** 业务名称长度Byte数组 */
    private byte[] appNameLengthByte;

    /**
     * Static, so one value is shared by every engine instance; 15 * 1000 evaluates to 15000 as a
     * long.
     */
    private static long updateInterval = 15 * 1000;

    /**
     * The application name is encoded once here and reused as the first two body entries of every
     * request, a length prefix followed by the name bytes; the package-length sums in each method
     * count that prefix as 4 bytes. A null appName fails at once with NullPointerException.
     */
    public SOFDefaultSecurityEngine(String appName)
    {
        try
        {
            // If the configured encoding is rejected, the exception is logged and the name is
            // encoded with the platform default charset instead.
            appNameByte = appName.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e)
        {
            LoggerUtil.errorlog("获取配置文件中编码出现问题:" + PropertiesConfig.getEncoding(), e);
            appNameByte = appName.getBytes();
        }
        appNameLength = appNameByte.length;
        // Kept as a field so requests never re-encode the length; with a 6-byte name every request
        // begins with this 4-byte prefix and the 6 name bytes, 10 bytes in all.
        appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);
    }

    /*
     * 获取应用的活动线程数，内部调用
     */
    public int getActiveThreadNum() throws SOR_SVSConnectException, SOR_ParameterNotSupportException
    {
        // Function 1002 asks the SVS server for an int tied to this application; only when SVS
        // answers 10021 is the same request repeated against the TSS server. The package length is
        // the 16-byte header, the 4-byte name prefix and the name itself: a 6-byte name gives 6 +
        // 20 = 26.
        short functionId = 1002;
        ArrayList<byte[]> body = new ArrayList<byte[]>();
        body.add(appNameLengthByte);
        body.add(appNameByte);
        int packageLength = appNameLength + 20;
        // The fifth constructor argument equals the number of arrays in the body list in every
        // call in this class, here 2 for the prefix and the name.
        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength,
                2, functionId, 0, 2, body);
        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);
        // A null reply means the exchange itself failed; the error code is recorded before
        // throwing so callers that only read lastErrorCode still see the failure.
        if (null == recevieMessage)
        {
            LoggerUtil.errorlog("连接服务器失败,服务端返回为空!");
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("exchange data with server error");
        }

        // Every reply carries a state id; 0 is success, and 10021 is the only other value acted
        // on, treated as the name being unknown to this server.
        int stateId = recevieMessage.getStateId();
        if (stateId == 0)
        {
            // The reply body is read as a single int.
            return ArrayByteUtil.byteToInt(recevieMessage.getParamBody());
        } else if (stateId == 10021)
        {
            // 应用名不存在时，再向TSS查询
            body.clear();
            // The cleared list is refilled with the same two entries, so the TSS request carries
            // exactly the bytes sent to SVS and the package length computed earlier still applies.
            body.add(appNameLengthByte);
            body.add(appNameByte);
            SVSClientSendMessage tssSendMessage = new SVSClientSendMessage(packageLength,
                    2, functionId, 0, 2, body);
            SVSClientRecevieMessage tssRecevieMessage = TransportTool.dealMessageForTSS(tssSendMessage);

            if (null == tssRecevieMessage)
            {
                SOR_ExceptionCode.lastErrorCode = 184550434L;
                throw new SOR_SVSConnectException("exchange data with server error");
            }

            int tssStateId = tssRecevieMessage.getStateId();
            if (tssStateId == 0)
            {
                return ArrayByteUtil.byteToInt(tssRecevieMessage.getParamBody());
            } else if (tssStateId == 10021)
            {
                SOR_ExceptionCode.lastErrorCode = 184550425L;
                throw new SOR_ParameterNotSupportException("The application name is not exist !");
            }
        }
        // Reached for any nonzero SVS state other than 10021 and for unhandled TSS states, so a
        // result of 0 does not tell a zero count apart from a refused request.
        return 0;
    }

    /**
     * Generic request path used by every SOF_ and STF_ method: after the application name entries,
     * each ParamEntity is serialised by toBytes and preceded by its 4-byte length. The reply is
     * returned even when its state is nonzero, so callers must test getStateId themselves; only a
     * missing reply throws.
     */
    public MessageEntity sendAndReceiveMsg(int businessId, ArrayList params)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {
        int functionId = businessId;

        ArrayList<byte[]> body = new ArrayList<byte[]>();
        body.add(appNameLengthByte);
        body.add(appNameByte);
        // Two arrays per field, length and data, with the application name counted as a field: two
        // params give 2 * 3 = 6.
        int bodyLengthField = 2 * (params.size() + 1);
        // 16字节报文头，每个字段另带4字节长度
        int packageLength = 16 + appNameLength + 4 * (params.size() + 1);
        // Worked example: a 6-byte name and params serialising to 10 and 4 bytes start
        // packageLength at 16 + 6 + 4 * 3 = 34, and the loop adds 10 and 4 for a total of 48.
        for (int i = 0; i < params.size(); i++)
        {
            // The raw list must hold only ParamEntity objects; anything else fails here with
            // ClassCastException before a request is sent. An empty list sends just the
            // application name.
            ParamEntity param = (ParamEntity) params.get(i);
            byte[] paramByte = param.toBytes();
            int paramLength = paramByte.length;
            byte[] paramLengthByte = ArrayByteUtil.intToByte(paramLength);
            packageLength += paramLength;
            body.add(paramLengthByte);
            body.add(paramByte);
        }

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2,
                functionId, 0, bodyLengthField, body);

        // The reply is parsed by the transport layer; null is treated below as a failed exchange.
        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        if (null == recevieMessage)
        {
            LoggerUtil.errorlog("businessId = " + businessId + " 服务端返回为空!");
            SOR_ExceptionCode.lastErrorCode = 184550419L;
            throw new SOR_CommonClientException("businessId = " + businessId + "exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();

        // The state and raw body are wrapped unchanged; reading the body as a boolean, int, text
        // or Base64 is left to each caller.
        return new MessageEntity(stateID, recevieMessage.getParamBody());
    }

    @Override
    public String base64Encode(byte[] bytes)
    {
        // A fresh Base64Util is created per call, so no encoder instance is shared between calls
        // or threads.
        Base64Util base64 = new Base64Util();
        return base64.BJS_EncodeBase64(bytes);
    }

    @Override
    public byte[] base64Decode(String base64Str)
    {
        Base64Util base64 = new Base64Util();
        return base64.BJS_DecodeBase64(base64Str);
    }

    /**
     * 获取服务器证书
     *
     * @return 服务器证书
     */
    public byte[] getServerCertificate() throws SOR_SVSConnectException
    {
        // Function 9 sends only the application name, so the body holds 2 arrays and the package
        // is 16 + name length + 4. A nonzero state logs and returns null without setting
        // lastErrorCode; SOF_encryptFile and SOF_decryptFile treat that null as an initialisation
        // failure.
        short functionId = 9;
        int packageLength = 16 + appNameLength + 4;
        int bodyLengthField = 2;
        ArrayList<byte[]> body = new ArrayList<byte[]>();
        body.add(appNameLengthByte);
        body.add(appNameByte);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2,
                functionId, 0, bodyLengthField, body);

        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        if (null == recevieMessage)
        {
            LoggerUtil.errorlog("获取服务端证书出错!服务端返回为空!");
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();
        if (stateID == 0)
        {
            // The certificate bytes are returned as received, not Base64-encoded as
            // SOF_getServerCertificate does.
            return recevieMessage.getParamBody();
        } else
        {
            LoggerUtil.errorlog("获取服务端证书出错!服务端返回状态码为:" + stateID);
            return null;
        }
    }

    /**
     * 获取证书部分参数
     *
     * @param param 被获取的证书
     * @param type  获取证书的类型
     * @return type代表的类型
     * @throws SOR_SVSConnectException 网络连接错误
     */

    public String getCertInfo(byte[] param, int type) throws SOR_SVSConnectException, SOR_ParameterNotSupportException

    {
        // Function 10 sends the certificate and an int type code, each length-prefixed, so the
        // body has 6 arrays. In this class type 31 is used to learn the key algorithm name and
        // type 33 before hashing files. A 6-byte name, an 800-byte certificate and a 4-byte type
        // give 16 + 6 + 4 + 4 + 800 + 4 + 4 = 838.
        int length_cert = param.length;
        byte[] cert_cert = ArrayByteUtil.intToByte(length_cert);

        // The type travels as the bytes intToByte produces, and their count is sent before them so
        // the server reads the same width.
        byte[] param_type = ArrayByteUtil.intToByte(type);
        int typeLen = param_type.length;
        byte[] typeLen_type = ArrayByteUtil.intToByte(typeLen);

        short functionId = 10;
        int packageLength = 16 + appNameLength + 4 + 4 + length_cert + 4 + typeLen;
        int bodyLengthField = 6;
        ArrayList<byte[]> body = new ArrayList<byte[]>();
        body.add(appNameLengthByte);
        body.add(appNameByte);
        body.add(cert_cert);
        body.add(param);
        body.add(typeLen_type);
        body.add(param_type);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2,
                functionId, 0, bodyLengthField, body);

        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        if (null == recevieMessage)
        {
            LoggerUtil.errorlog("获取证书信息出错!服务端返回为空!");
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();
        if (stateID == 0)
        {

            byte[] body_body = recevieMessage.getParamBody();
            String cerInfo_info = null;
            try
            {
                // The answer is text in the configured encoding; if that encoding is unsupported
                // the error is logged twice and null is returned instead of throwing.
                cerInfo_info = new String(body_body, PropertiesConfig.getEncoding());
            } catch (UnsupportedEncodingException e)
            {
                LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            }
            return cerInfo_info;
        } else if (stateID >= 10010 && stateID < 10020)
        {
            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            LoggerUtil.errorlog("获取证书信息出错!服务端返回为空!" + errorInfo);
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10020 && stateID < 10030)
        {
            int postion = stateID - 10020;
            String errorInfo = "The " + postion + "the parameter out of range";
            LoggerUtil.errorlog("获取证书信息出错!服务端返回为空!" + errorInfo);
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10030 && stateID < 10040)
        {
            int postion = stateID - 10030;
            String errorInfo = "The " + postion + "the parameter invalid";
            LoggerUtil.errorlog("获取证书信息出错!服务端返回为空!" + errorInfo);
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else
        {
            // Unknown states map to null, so SOF_encryptFile, which compares the result with "RSA"
            // and "ECC", falls into its "cert invalid" path.
            LoggerUtil.errorlog("获取证书信息出错!服务端返回未知的状态码:" + stateID);
            return null;
        }
    }

    /**
     * 使用公钥证书对数据进行PKCS7信封打包
     *
     * @param byteSend       加密证书
     * @param fileLengthLong 填充后的原文长度
     * @param encKey         对称密钥
     * @param encIV          初始向量
     * @return 打包的的信封
     * @throws SOR_SVSConnectException 网络连接错误
     */
    public byte[] encodeP7EnvelopedDataByInDataLenAndKeyIV(byte[] byteSend, long fileLengthLong, byte[] encKey,
            byte[] encIV) throws SOR_SVSConnectException, SOR_ParameterNotSupportException
    {

        // 证书内容
        byte[] cert = byteSend;
        // Function 302 asks the server for an envelope header built for the certificate and
        // carrying the padded plaintext length, key and IV; the body has 10 arrays. A 6-byte name,
        // 900-byte certificate, 8-byte length, 16-byte key and 16-byte IV give 16 + 6 + 4 + 4 +
        // 900 + 4 + 8 + 4 + 16 + 4 + 16 = 982.
        int certLen = cert.length;
        byte[] certLenByte = ArrayByteUtil.intToByte(certLen);

        // 原文件长度
        byte[] inDataLenByte = ArrayByteUtil.longToByte(fileLengthLong);
        // The long is sent with its own length prefix, so whatever width longToByte produces, the
        // server is told how many bytes to read.
        int inDataLenLen = inDataLenByte.length;
        byte[] inDataLen = ArrayByteUtil.intToByte(inDataLenLen);

        // 对称密钥
        byte[] key = encKey;
        int keyLen = key.length;
        byte[] keyLenByte = ArrayByteUtil.intToByte(keyLen);

        // 向量
        byte[] iv = encIV;
        int ivLen = iv.length;
        byte[] ivLenByte = ArrayByteUtil.intToByte(ivLen);

        short functionId = 302;
        int bodyLengthField = 10;
        int bodyLength = 16 + appNameLength + 4 + 4 + certLen + 4 + inDataLenLen + 4 + keyLen + 4
                + ivLen;
        ArrayList<byte[]> params = new ArrayList<byte[]>();
        params.add(appNameLengthByte);
        params.add(appNameByte);
        params.add(certLenByte);
        params.add(cert);
        params.add(inDataLen);
        params.add(inDataLenByte);
        params.add(keyLenByte);
        params.add(key);
        params.add(ivLenByte);
        params.add(iv);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(bodyLength, 2, functionId, 0,
                bodyLengthField, params);

        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        if (null == recevieMessage)
        {
            LoggerUtil.errorlog("encodeP7EnvelopedDataByInDataLenAndKeyIV error! 服务端返回为空!");
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();

        // Only the too-long and invalid ranges are mapped here; an out-of-range state in
        // 10020–10029 reaches the final branch and yields null.
        if (stateID == 0)
        {
            return recevieMessage.getParamBody();
        } else if (stateID >= 10010 && stateID < 10020)
        {

            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            LoggerUtil.errorlog("encodeP7EnvelopedDataByInDataLenAndKeyIV error! 服务端返回为空!" + errorInfo);
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10030 && stateID < 10040)
        {

            int postion = stateID - 10030;
            String errorInfo = "The " + postion + "the parameter invalid";
            LoggerUtil.errorlog("encodeP7EnvelopedDataByInDataLenAndKeyIV error! 服务端返回为空!" + errorInfo);
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else
        {
            LoggerUtil.errorlog("encodeP7EnvelopedDataByInDataLenAndKeyIV error! 服务端返回未知的状态码!" + stateID);
            return null;
        }
    }

    /**
     * SM4不带填充的CBC加密
     *
     * @param encKey   密钥
     * @param encIV    向量
     * @param byteSend 被加密的数据
     * @return 加密后的数据
     * @throws SOR_ParameterNotSupportException 参数不支持
     * @throws SOR_SVSConnectException          网络连接错误
     */
    public byte[] symmEncryptDataCBCSM4NoPadding(byte[] encKey, byte[] encIV, byte[] byteSend)
            throws SOR_SVSConnectException, SOR_ParameterNotSupportException
    {

        // All three inputs are checked locally before any request is built; a null or empty value
        // raises SOR_SVSConnectException with the connection error code even though nothing has
        // been sent.
        if (null == encKey || 0 == encKey.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("key is null!");
        }
        byte[] key = encKey;
        int length_key = key.length;
        byte[] key_length = ArrayByteUtil.intToByte(length_key);

        if (null == encIV || 0 == encIV.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("iv is null!");
        }
        byte[] iv = encIV;
        int ivLength = iv.length;
        byte[] iv_length = ArrayByteUtil.intToByte(ivLength);

        if (null == byteSend || 0 == byteSend.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("inData is null!");
        }
        byte[] body = byteSend;
        int bodyLength = body.length;
        byte[] body_length = ArrayByteUtil.intToByte(bodyLength);

        // Function 145 is the unpadded SM4 call; SOF_encryptFile feeds it full 1 MB chunks, a
        // whole multiple of its 16-byte chaining width. A 6-byte name, 16-byte key and IV and a
        // 1048576-byte chunk give 16 + 6 + 4 + 4 + 16 + 4 + 16 + 4 + 1048576 = 1048646.
        short functionId = 145;
        int packageLength = 16 + appNameLength + 4 + 4 + length_key + 4 + ivLength + 4 + bodyLength;
        int bodyLengthField = 8;
        ArrayList<byte[]> params = new ArrayList<byte[]>();
        params.add(appNameLengthByte);
        params.add(appNameByte);
        params.add(key_length);
        params.add(key);
        params.add(iv_length);
        params.add(iv);
        params.add(body_length);
        params.add(body);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2, functionId, 0,
                bodyLengthField, params);

        // The CBC helpers share this request layout and state handling; they differ in function
        // id, 142–145 for encryption and 152–155 for decryption.
        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        if (null == recevieMessage)
        {
            LoggerUtil.errorlog("symmEncryptDataCBCSM4NoPadding error! 服务端返回为空");
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();

        if (stateID == 0)
        {
            // The raw ciphertext is returned; SOF_encryptFile takes its last bytes as the IV for
            // the next chunk.
            return recevieMessage.getParamBody();
        } else if (stateID >= 10010 && stateID < 10020)
        {
            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            LoggerUtil.errorlog("symmEncryptDataCBCSM4NoPadding error! " + errorInfo);
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10020 && stateID < 10030)
        {
            int postion = stateID - 10020;
            String errorInfo = "The " + postion + "the parameter out of range";
            LoggerUtil.errorlog("symmEncryptDataCBCSM4NoPadding error! " + errorInfo);
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else
        {
            LoggerUtil.errorlog("symmEncryptDataCBCSM4NoPadding error! 服务端返回未知的状态码:" + stateID);
            return null;
        }
    }

    /**
     * 不带填充的CBC加密
     *
     * @param encKey   密钥
     * @param encIV    向量
     * @param byteSend 被加密的数据
     * @return 加密后的数据
     * @throws SOR_ParameterNotSupportException 参数不支持
     * @throws SOR_SVSConnectException          网络连接错误
     */
    public byte[] symmEncryptDataCBCNoPadding(byte[] encKey, byte[] encIV, byte[] byteSend)
            throws SOR_SVSConnectException, SOR_ParameterNotSupportException
    {
        // Function 143 is the unpadded non-SM4 counterpart of 145, used by SOF_encryptFile for RSA
        // certificates, whose chaining width is 8 bytes; a 1 MB chunk is a whole multiple of 8.
        if (null == encKey || 0 == encKey.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("key is null!");
        }
        byte[] key = encKey;
        int length_key = key.length;
        byte[] key_length = ArrayByteUtil.intToByte(length_key);

        if (null == encIV || 0 == encIV.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("iv is null!");
        }
        byte[] iv = encIV;
        int ivLength = iv.length;
        byte[] iv_length = ArrayByteUtil.intToByte(ivLength);

        if (null == byteSend || 0 == byteSend.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("inData is null!");
        }
        byte[] body = byteSend;
        int bodyLength = body.length;
        byte[] body_length = ArrayByteUtil.intToByte(bodyLength);

        short functionId = 143;
        int packageLength = 16 + appNameLength + 4 + 4 + length_key + 4 + ivLength + 4 + bodyLength;
        int bodyLengthField = 8;
        ArrayList<byte[]> params = new ArrayList<byte[]>();
        params.add(appNameLengthByte);
        params.add(appNameByte);
        params.add(key_length);
        params.add(key);
        params.add(iv_length);
        params.add(iv);
        params.add(body_length);
        params.add(body);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2, functionId, 0,
                bodyLengthField, params);

        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        // Unlike the SM4 variant, a missing reply here is reported as
        // SOR_ParameterNotSupportException with the parameter error code, so a caller catching
        // only the connection exception will not see it.
        if (null == recevieMessage)
        {
            LoggerUtil.errorlog("symmEncryptDataCBCNoPadding error! 服务端返回为空");
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();

        if (stateID == 0)
        {
            return recevieMessage.getParamBody();
        } else if (stateID >= 10010 && stateID < 10020)
        {
            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            LoggerUtil.errorlog("symmEncryptDataCBCNoPadding error! " + errorInfo);
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10020 && stateID < 10030)
        {
            int postion = stateID - 10020;
            String errorInfo = "The " + postion + "the parameter out of range";
            LoggerUtil.errorlog("symmEncryptDataCBCNoPadding error! " + errorInfo);
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else
        {
            LoggerUtil.errorlog("symmEncryptDataCBCNoPadding error! 服务端返回未知的状态码:" + stateID);
            return null;
        }
    }

    /**
     * SM4 CBC加密数据
     *
     * @param encKey   密钥
     * @param encIV    向量
     * @param byteSend 被加密的数据
     * @return 加密后的数据
     * @throws SOR_ParameterNotSupportException 参数不支持
     * @throws SOR_SVSConnectException          网络连接错误
     */
    public byte[] symmEncryptDataCBCSM4(byte[] encKey, byte[] encIV, byte[] byteSend)
            throws SOR_SVSConnectException, SOR_ParameterNotSupportException
    {
        // Function 144 is the padded SM4 call; SOF_encryptFile uses it only for the final part, so
        // padding is added once, at the end of the stream. Unlike the other helpers, each empty
        // input is logged before the exception is thrown.
        if (null == encKey || 0 == encKey.length)
        {
            LoggerUtil.errorlog("symmEncryptDataCBCSM4 error! 参数key为空!");
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("key is null!");
        }
        byte[] key = encKey;
        int length_key = key.length;
        byte[] key_length = ArrayByteUtil.intToByte(length_key);

        if (null == encIV || 0 == encIV.length)
        {
            LoggerUtil.errorlog("symmEncryptDataCBCSM4 error! 初始向量为空!");
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("iv is null!");
        }
        byte[] iv = encIV;
        int ivLength = iv.length;
        byte[] iv_length = ArrayByteUtil.intToByte(ivLength);

        if (null == byteSend || 0 == byteSend.length)
        {
            LoggerUtil.errorlog("symmEncryptDataCBCSM4 error! 加密数据为空!");
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("inData is null!");
        }
        byte[] body = byteSend;
        int bodyLength = body.length;
        byte[] body_length = ArrayByteUtil.intToByte(bodyLength);

        short functionId = 144;
        int packageLength = 16 + appNameLength + 4 + 4 + length_key + 4 + ivLength + 4 + bodyLength;
        int bodyLengthField = 8;
        ArrayList<byte[]> params = new ArrayList<byte[]>();
        params.add(appNameLengthByte);
        params.add(appNameByte);
        params.add(key_length);
        params.add(key);
        params.add(iv_length);
        params.add(iv);
        params.add(body_length);
        params.add(body);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2, functionId, 0,
                bodyLengthField, params);

        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        if (null == recevieMessage)
        {
            LoggerUtil.errorlog("symmEncryptDataCBCSM4 error! 初始向量为空!");
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();

        // Only 0 and the two parameter ranges are handled; any other state returns null with no
        // log and no error code.
        if (stateID == 0)
        {
            return recevieMessage.getParamBody();
        } else if (stateID >= 10010 && stateID < 10020)
        {
            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10020 && stateID < 10030)
        {
            int postion = stateID - 10020;
            String errorInfo = "The " + postion + "the parameter out of range";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        }

        return null;
    }

    /**
     * CBC加密数据
     *
     * @param encKey   密钥
     * @param encIV    向量
     * @param byteSend 被加密的数据
     * @return 加密后的数据
     * @throws SOR_ParameterNotSupportException 参数不支持
     * @throws SOR_SVSConnectException          网络连接错误
     */
    public byte[] symmEncryptDataCBC(byte[] encKey, byte[] encIV, byte[] byteSend)
            throws SOR_SVSConnectException, SOR_ParameterNotSupportException
    {

        // Function 142 is the padded non-SM4 call used for the final part of RSA-enveloped files;
        // its checks and state handling match the padded SM4 call, except that a missing reply
        // raises SOR_ParameterNotSupportException.
        if (null == encKey || 0 == encKey.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("key is null!");
        }
        byte[] key = encKey;
        int length_key = key.length;
        byte[] key_length = ArrayByteUtil.intToByte(length_key);

        if (null == encIV || 0 == encIV.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("iv is null!");
        }
        byte[] iv = encIV;
        int ivLength = iv.length;
        byte[] iv_length = ArrayByteUtil.intToByte(ivLength);

        if (null == byteSend || 0 == byteSend.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("inData is null!");
        }
        byte[] body = byteSend;
        int bodyLength = body.length;
        byte[] body_length = ArrayByteUtil.intToByte(bodyLength);

        short functionId = 142;
        int packageLength = 16 + appNameLength + 4 + 4 + length_key + 4 + ivLength + 4 + bodyLength;
        int bodyLengthField = 8;
        ArrayList<byte[]> params = new ArrayList<byte[]>();
        params.add(appNameLengthByte);
        params.add(appNameByte);
        params.add(key_length);
        params.add(key);
        params.add(iv_length);
        params.add(iv);
        params.add(body_length);
        params.add(body);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2, functionId, 0,
                bodyLengthField, params);

        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        if (null == recevieMessage)
        {
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();

        if (stateID == 0)
        {
            return recevieMessage.getParamBody();
        } else if (stateID >= 10010 && stateID < 10020)
        {
            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10020 && stateID < 10030)
        {
            int postion = stateID - 10020;
            String errorInfo = "The " + postion + "the parameter out of range";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        }

        return null;
    }

    /**
     * SM4 CBC不带填充解密数据
     *
     * @param encKey   密钥
     * @param encIV    向量
     * @param byteSend 被解密的数据
     * @return 解密后的数据
     */
    public byte[] symmDecryptDataCBCSM4NoPadding(byte[] encKey, byte[] encIV, byte[] byteSend)
            throws SOR_SVSConnectException, SOR_ParameterNotSupportException
    {
        // Function 155 is the unpadded SM4 decryption; decFileCBC uses it for every full 1 MB
        // chunk of an ECC file and leaves padding removal to the final call.
        if (null == encKey || 0 == encKey.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("key is null!");
        }
        byte[] key = encKey;
        int length_key = key.length;
        byte[] key_length = ArrayByteUtil.intToByte(length_key);

        if (null == encIV || 0 == encIV.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("iv is null!");
        }
        byte[] iv = encIV;
        int ivLength = iv.length;
        byte[] iv_length = ArrayByteUtil.intToByte(ivLength);

        if (null == byteSend || 0 == byteSend.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("inData is null!");
        }
        byte[] body = byteSend;
        int bodyLength = body.length;
        byte[] body_length = ArrayByteUtil.intToByte(bodyLength);

        short functionId = 155;
        int packageLength = 16 + appNameLength + 4 + 4 + length_key + 4 + ivLength + 4 + bodyLength;
        int bodyLengthField = 8;
        ArrayList<byte[]> params = new ArrayList<byte[]>();
        params.add(appNameLengthByte);
        params.add(appNameByte);
        params.add(key_length);
        params.add(key);
        params.add(iv_length);
        params.add(iv);
        params.add(body_length);
        params.add(body);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2, functionId, 0,
                bodyLengthField, params);

        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        // A missing reply here is reported as a connection failure, as in the other decryption
        // helpers.
        if (null == recevieMessage)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();

        if (stateID == 0)
        {
            return recevieMessage.getParamBody();
        } else if (stateID >= 10010 && stateID < 10020)
        {
            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10020 && stateID < 10030)
        {
            int postion = stateID - 10020;
            String errorInfo = "The " + postion + "the parameter out of range";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        }

        return null;
    }

    /**
     * CBC解密数据
     *
     * @param encKey   密钥
     * @param encIV    向量
     * @param byteSend 被解密的数据
     * @return 解密后的数据
     */
    public byte[] symmDecryptDataCBC(byte[] encKey, byte[] encIV, byte[] byteSend)
            throws SOR_ParameterNotSupportException, SOR_SVSConnectException
    {

        // Function 152 is the padded non-SM4 decryption; decFileCBC sends it the final RSA part
        // and also whole RSA files under 5 MB.
        if (null == encKey || 0 == encKey.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("key is null!");
        }
        byte[] key = encKey;
        int length_key = key.length;
        byte[] key_length = ArrayByteUtil.intToByte(length_key);

        if (null == encIV || 0 == encIV.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("iv is null!");
        }
        byte[] iv = encIV;
        int ivLength = iv.length;
        byte[] iv_length = ArrayByteUtil.intToByte(ivLength);

        if (null == byteSend || 0 == byteSend.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("inData is null!");
        }
        byte[] body = byteSend;
        int bodyLength = body.length;
        byte[] body_length = ArrayByteUtil.intToByte(bodyLength);

        short functionId = 152;
        int packageLength = 16 + appNameLength + 4 + 4 + length_key + 4 + ivLength + 4 + bodyLength;
        int bodyLengthField = 8;
        ArrayList<byte[]> params = new ArrayList<byte[]>();
        params.add(appNameLengthByte);
        params.add(appNameByte);
        params.add(key_length);
        params.add(key);
        params.add(iv_length);
        params.add(iv);
        params.add(body_length);
        params.add(body);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2, functionId, 0,
                bodyLengthField, params);

        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        if (null == recevieMessage)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();

        if (stateID == 0)
        {
            return recevieMessage.getParamBody();
        } else if (stateID >= 10010 && stateID < 10020)
        {
            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10020 && stateID < 10030)
        {
            int postion = stateID - 10020;
            String errorInfo = "The " + postion + "the parameter out of range";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        }

        return null;
    }

    /**
     * CBC不带填充解密数据
     *
     * @param encKey   密钥
     * @param encIV    向量
     * @param byteSend 被解密的数据
     * @return 解密后的数据
     */
    public byte[] symmDecryptDataCBCNoPadding(byte[] encKey, byte[] encIV, byte[] byteSend)
            throws SOR_ParameterNotSupportException, SOR_SVSConnectException
    {
        // Function 153 is the unpadded non-SM4 decryption used for every full 1 MB chunk of an
        // RSA-enveloped file.
        if (null == encKey || 0 == encKey.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("key is null!");
        }
        byte[] key = encKey;
        int length_key = key.length;
        byte[] key_length = ArrayByteUtil.intToByte(length_key);

        if (null == encIV || 0 == encIV.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("iv is null!");
        }
        byte[] iv = encIV;
        int ivLength = iv.length;
        byte[] iv_length = ArrayByteUtil.intToByte(ivLength);

        if (null == byteSend || 0 == byteSend.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("inData is null!");
        }
        byte[] body = byteSend;
        int bodyLength = body.length;
        byte[] body_length = ArrayByteUtil.intToByte(bodyLength);

        short functionId = 153;
        int packageLength = 16 + appNameLength + 4 + 4 + length_key + 4 + ivLength + 4 + bodyLength;
        int bodyLengthField = 8;
        ArrayList<byte[]> params = new ArrayList<byte[]>();
        params.add(appNameLengthByte);
        params.add(appNameByte);
        params.add(key_length);
        params.add(key);
        params.add(iv_length);
        params.add(iv);
        params.add(body_length);
        params.add(body);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2, functionId, 0,
                bodyLengthField, params);

        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        if (null == recevieMessage)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();

        if (stateID == 0)
        {
            return recevieMessage.getParamBody();
        } else if (stateID >= 10010 && stateID < 10020)
        {
            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10020 && stateID < 10030)
        {
            int postion = stateID - 10020;
            String errorInfo = "The " + postion + "the parameter out of range";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        }

        return null;
    }

    /**
     * SM4 CBC解密数据
     *
     * @param encKey   密钥
     * @param encIV    向量
     * @param byteSend 被解密的数据
     * @return 解密后的数据
     */
    public byte[] symmDecryptDataCBCSM4(byte[] encKey, byte[] encIV, byte[] byteSend)
            throws SOR_ParameterNotSupportException, SOR_SVSConnectException
    {

        // Function 154 is the padded SM4 decryption used for the final ECC part and for ECC files
        // under 5 MB.
        if (null == encKey || 0 == encKey.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("key is null!");
        }
        byte[] key = encKey;
        int length_key = key.length;
        byte[] key_length = ArrayByteUtil.intToByte(length_key);

        if (null == encIV || 0 == encIV.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("iv is null!");
        }
        byte[] iv = encIV;
        int ivLength = iv.length;
        byte[] iv_length = ArrayByteUtil.intToByte(ivLength);

        if (null == byteSend || 0 == byteSend.length)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("inData is null!");
        }
        byte[] body = byteSend;
        int bodyLength = body.length;
        byte[] body_length = ArrayByteUtil.intToByte(bodyLength);

        short functionId = 154;
        int packageLength = 16 + appNameLength + 4 + 4 + length_key + 4 + ivLength + 4 + bodyLength;
        int bodyLengthField = 8;
        ArrayList<byte[]> params = new ArrayList<byte[]>();
        params.add(appNameLengthByte);
        params.add(appNameByte);
        params.add(key_length);
        params.add(key);
        params.add(iv_length);
        params.add(iv);
        params.add(body_length);
        params.add(body);

        SVSClientSendMessage sendMessage = new SVSClientSendMessage(packageLength, 2, functionId, 0,
                bodyLengthField, params);

        SVSClientRecevieMessage recevieMessage = TransportTool.dealMessageForSVS(sendMessage);

        if (null == recevieMessage)
        {
            SOR_ExceptionCode.lastErrorCode = 184550434L;
            throw new SOR_SVSConnectException("exchange data with server error");
        }

        int stateID = recevieMessage.getStateId();

        // States outside 0 and the two parameter ranges return null, which decFileCBC turns into a
        // false result.
        if (stateID == 0)
        {
            return recevieMessage.getParamBody();
        } else if (stateID >= 10010 && stateID < 10020)
        {
            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        } else if (stateID >= 10020 && stateID < 10030)
        {
            int postion = stateID - 10020;
            String errorInfo = "The " + postion + "the parameter out of range";
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException(errorInfo);
        }

        return null;
    }

    /**
     * CBC方式解密文件
     *
     * @param inFile    被解密的文件
     * @param outFile   解密后的文件
     * @param encKey    解密密钥
     * @param encIV     初始向量
     * @param file_begin 被解密数据块起始位置指针
     * @param file_length    被解密数据块长度
     * @param enc_alg   解密算法
     * @return boolean 解密的结果
     */
    private boolean decFileCBC(String enc_alg, byte[] encKey, byte[] encIV, long file_begin, int file_length,
            String inFile, String outFile)
    {
        // Decrypts the symmetric part of an enveloped file with the key and IV that
        // SOF_decryptFile recovered from the header. file_begin is the offset of the first
        // ciphertext byte and file_length the ciphertext length, both parsed from that header. Any
        // exception, whether a parameter error from the helpers or a runtime error, is caught and
        // turned into false.
        try
        {

            byte[] envelopedData = null;
            int iVLength = 0;
            // The chaining width must match SOF_encryptFile: 16 bytes for ECC and 8 for RSA. Any
            // other algorithm name leaves it 0, no helper is called, envelopedData stays null and
            // the method returns false.
            if ("ECC".equals(enc_alg))
            {
                iVLength = 16;
            } else if ("RSA".equals(enc_alg))
            {
                iVLength = 8;
            }
            File enveloped_file = new File(inFile);

            long enveloped_file_length = enveloped_file.length();
            // Below 5 MB (5242880 bytes) the whole input file is read and decrypted in one padded
            // call, starting from byte 0 rather than from file_begin.
            if (enveloped_file_length < 1024 * 1024 * 5)
            {
                byte[] bytes_encry_all = null;
                FileUtil fileUtil = new FileUtil();
                bytes_encry_all = fileUtil.readFile(inFile);
                if (bytes_encry_all == null)
                {
                    return false;
                }
                // The padded calls are used because the whole file forms a single final part.
                if ("ECC".equals(enc_alg))
                {
                    envelopedData = symmDecryptDataCBCSM4(encKey, encIV, bytes_encry_all);
                } else if ("RSA".equals(enc_alg))
                {
                    envelopedData = symmDecryptDataCBC(encKey, encIV, bytes_encry_all);
                }
                if (envelopedData == null)
                {
                    return false;
                }
                // writeFile reports success as 0; any other value becomes false.
                int write_state = fileUtil.writeFile(envelopedData, outFile);
                if (write_state != 0)
                {
                    return false;
                }
                return true;
            } else
            {
                // Inputs above 1 GB (1073741824 bytes) are refused, the same ceiling
                // SOF_encryptFile enforces.
                if (enveloped_file_length > 1024 * 1024 * 1024)
                {
                    LoggerUtil.errorlog("The file is larger than 1024M");
                    return false;
                }

                // 完整1M数据块的个数
                long count_long = file_length / 1048576;
                // Chunks are exactly 1 MB, the size SOF_encryptFile used; the IV chaining takes
                // the tail of each 1 MB ciphertext chunk, so both sides must agree on this size.
                byte[] byte_encry_1m = new byte[1048576];
                // 不足1M的最后一部分
                int last_1m = file_length % 1048576;
                byte[] byte_encry_last_part = new byte[last_1m];

                // One full chunk is held back and joined to the tail so the padded call always
                // sees at least 1 MB. For file_length 3,500,000: 3 whole chunks and 354,272 left
                // over become 2 loop chunks plus a final part of 1,048,576 + 354,272 = 1,402,848
                // bytes. An exact 5 MB gives 4 loop chunks and a 1 MB final part.
                if (last_1m >= 0)
                {
                    count_long = count_long - 1;
                    byte_encry_last_part = new byte[1048576 + last_1m];
                }
                // Declared outside the try so the finally block can close whichever stream was
                // opened.
                RandomAccessFile fis = null;
                FileOutputStream fos = null;
                try
                {
                    File envelopedFile = new File(outFile);
                    // The output stream is opened in append mode, so an earlier file is deleted
                    // first; otherwise the plaintext would follow its old content.
                    if (envelopedFile.exists())
                    {
                        envelopedFile.delete();
                    }
                    fis = new RandomAccessFile(enveloped_file, "r");
                    fos = new FileOutputStream(envelopedFile, true); // 追加方式
                    // Skips the envelope header so the first read starts at the ciphertext.
                    fis.seek(file_begin);

                    for (int i = 0; i < count_long; i++)
                    {
                        // The count returned by read is not checked; each pass assumes the buffer
                        // was filled with a full 1 MB.
                        fis.read(byte_encry_1m);

                        // 字节数组的前16位
                        byte[] iv_next_byte = new byte[16];
                        System.arraycopy(byte_encry_1m, 0, iv_next_byte, 0, 16);

                        if ("ECC".equals(enc_alg))
                        {
                            // Full chunks use the unpadded calls because only the end of the
                            // stream carries padding.
                            envelopedData = symmDecryptDataCBCSM4NoPadding(encKey, encIV, byte_encry_1m);
                        } else if ("RSA".equals(enc_alg))
                        {
                            envelopedData = symmDecryptDataCBCNoPadding(encKey, encIV, byte_encry_1m);
                        }
                        // After a chunk is written, the last iVLength bytes of its ciphertext
                        // overwrite encIV, so the next chunk is decrypted with the previous
                        // ciphertext block as its IV, matching how SOF_encryptFile chained them.
                        // This writes into the caller's array, and encIV.length must not exceed
                        // iVLength or the copy runs past the chunk's end.
                        if (envelopedData == null)
                        {
                            LoggerUtil.errorlog("解密失败");
                            return false;
                        }

                        // 1M解密结果写入文件
                        fos.write(envelopedData);

                        // 保存本次解密结果的前16位
                        System.arraycopy(envelopedData, 0, iv_next_byte, 0, 16);

                        // 以本块密文的最后iVLength字节作为下一块的IV
                        System.arraycopy(byte_encry_1m, 1024 * 1024 - iVLength, encIV, 0, encIV.length);
                    }

                    // 读取剩余部分（最后1M及不足1M的部分）
                    fis.read(byte_encry_last_part);

                    // 以上一块密文的最后iVLength字节作为IV
                    System.arraycopy(byte_encry_1m, 1024 * 1024 - iVLength, encIV, 0, encIV.length);

                    // The held-back final part goes through the padded call, the one place padding
                    // is removed, so the output ends at the plaintext's true length; its IV was
                    // just taken from the tail of the last full chunk read.
                    if ("ECC".equals(enc_alg))
                    {
                        envelopedData = symmDecryptDataCBCSM4(encKey, encIV, byte_encry_last_part);
                    } else if ("RSA".equals(enc_alg))
                    {
                        envelopedData = symmDecryptDataCBC(encKey, encIV, byte_encry_last_part);
                    }
                    // A null here leaves the earlier plaintext chunks already written to outFile.
                    if (envelopedData == null)
                    {
                        LoggerUtil.errorlog("解密失败");
                        return false;
                    }

                    // 剩余部分的解密结果写进文件
                    fos.write(envelopedData);

                } catch (Exception e)
                {
                    // Read, write and helper failures land here; the finally block still closes
                    // both streams.
                    LoggerUtil.errorlog("读取文件发生异常 :", e);
                    return false;
                } finally
                {
                    if (fis != null)
                    {
                        try
                        {
                            fis.close();
                        } catch (IOException e)
                        {
                            LoggerUtil.errorlog("关闭文件流发生异常 :", e);
                        }
                    }
                    if (fos != null)
                    {
                        try
                        {
                            fos.close();
                        } catch (IOException e)
                        {
                            LoggerUtil.errorlog("关闭文件流发生异常 :", e);
                        }

                    }
                }
            }
        } catch (Exception e)
        {
            LoggerUtil.errorlog("数字信封加密文件发生异常 :", e);
            return false;
        }
        // Reached only after the large-file branch finishes without an early return.
        return true;
    }

    /**
     * 设置签名的证书信任列表
     *
     * @return 返回结果 true/false
     * @throws SOR_CommonClientException
     * @throws UnsupportedEncodingException
     */
    @Override
    public boolean SOF_setCertTrustList(String CTLAltName, String CTLContent)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {
        // The list content arrives as Base64 text and is decoded before sending, while the
        // alternative name goes as a string parameter; business id 14002002 answers with a boolean
        // body.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(CTLAltName);
        ParamEntity param2 = new ParamEntity(base64Decode(CTLContent));
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_SET_CERT_TRUSTLIST, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            // A zero state alone is not enough; the boolean in the body decides the result.
            return ArrayByteUtil.byteToBoolean(body);
        } else
        {
            LoggerUtil.debuglog("SOF_setCertTrustList:CTLAltName=" + CTLAltName);
            LoggerUtil.debuglog("SOF_setCertTrustList:CTLContent=" + CTLContent);
            LoggerUtil.errorlog(
                    "设置证书信任列表失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            // All trust-list failures share this error code, so lastErrorCode alone does not say
            // which call failed.
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return false;
        }
    }

    /**
     * 获取证书信任列表中的所有AltName
     *
     * @return String ctlAltName
     * @throws SOR_CommonClientException
     * @throws UnsupportedEncodingException
     */
    @Override
    public String SOF_getCertTrustListAltNames() throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // An empty list sends only the application name: 2 body arrays and 16 + name length + 4
        // bytes.
        ArrayList params = new ArrayList();

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GET_CERT_TRUSTLIST_ALTNAMES, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            // Decoded with the platform default charset, not PropertiesConfig.getEncoding().
            return new String(body);
        } else
        {
            LoggerUtil.errorlog(
                    "获取证书信任列表失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    /**
     * 获取证书信任列表中的CTL内容
     *
     * @return String CTLContent
     * @throws SOR_CommonClientException
     * @throws UnsupportedEncodingException
     */
    @Override
    public String SOF_getCertTrustList(String CTLAltName) throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // Requested by alternative name; the binary list content is returned Base64-encoded, the
        // same form SOF_setCertTrustList accepts.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(CTLAltName);
        params.add(param1);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GET_CERT_TRUSTLIST, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.debuglog("SOF_setCertTrustList:CTLAltName=" + CTLAltName);
            LoggerUtil.errorlog(
                    "获取证书信任列表失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    /**
     * 删除指定证书列表
     *
     * @return boolean
     * @throws SOR_CommonClientException
     * @throws UnsupportedEncodingException
     */
    @Override
    public boolean SOF_delCertTrustList(String CTLAltName) throws SOR_CommonClientException, UnsupportedEncodingException
    {

        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(CTLAltName);
        params.add(param1);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_DEL_CERT_TRUSTLIST, params);

        int stateID = messageEntity.getStateId();

        // A zero state with a false body and a nonzero state both return false, but only the
        // nonzero state sets lastErrorCode.
        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            if (ArrayByteUtil.byteToBoolean(body))
            {
                return true;
            } else
            {
                LoggerUtil.debuglog("SOF_setCertTrustList:CTLAltName=" + CTLAltName);
                return false;
            }
        } else
        {
            LoggerUtil.debuglog("SOF_setCertTrustList:CTLAltName=" + CTLAltName);
            LoggerUtil.errorlog(
                    "删除证书信任列表失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return false;
        }
    }

    /**
     * 设置原文签名方法
     *
     * @param signMethod 签名方法
     */
    @Override
    public void SOF_setSignMethod(long signMethod)
    {
        LoggerUtil.debuglog("SOF_setSignMethod:SignMethod=" + signMethod);
        // Written to a static field, so every engine instance, on every thread, uses the last
        // value set. The long is narrowed to int; SOF_signFile accepts only 65537 to 65540 and
        // fails on anything else.
        SOFDefaultSecurityEngine.signMethod = (int) signMethod;
    }

    /**
     * 获得当前的原文签名方法
     */
    @Override
    public long SOF_getSignMethod()
    {
        // Returns 0 until a method is set, a value SOF_signFile and SOF_VerifySignedFile reject.
        return signMethod;
    }

    /**
     * 设置当前的加密方法
     *
     * @param encMethod 加密方法
     */
    @Override
    public void SOF_setEncryptMethod(long encMethod)
    {
        LoggerUtil.debuglog("SOF_setEncryptMethod:EncryptMethod=" + encMethod);
        // Static like the sign method; SOF_encryptData and SOF_decryptData send it as their last
        // parameter, and the file paths inherit it through them. Values above Integer.MAX_VALUE
        // wrap when narrowed.
        encryptMethod = (int) encMethod;
    }

    /**
     * 获得当前的加密方法
     */
    @Override
    public long SOF_getEncryptMethod()
    {
        // Returns 0 until a method is set.
        return encryptMethod;
    }

    /**
     * 获取服务器证书
     *
     * @return 服务器证书
     */
    @Override
    public String SOF_getServerCertificate() throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // Goes through business id 14002011 rather than function 9 used by getServerCertificate,
        // and returns the certificate Base64-encoded.
        ArrayList params = new ArrayList();

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GET_SERVER_CERTIFICATE, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.errorlog("获取服务器证书失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550420L;
            return null;
        }
    }

    /**
     * 获取指定密钥用途的的服务器证书 <br>
     * 当前此API不支持应用判断证书用途，只负责封装传送内容
     *
     * @return 服务器证书
     */
    @Override
    public String SOF_getServerCertificateByUsage(short certUsage)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        ArrayList params = new ArrayList();
        // The usage code is sent as a short parameter and the reply comes back as default-charset
        // text, not Base64.
        ParamEntity param1 = new ParamEntity(certUsage);
        params.add(param1);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GET_SERVER_CERTIFICATE_BY_USAGE, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return new String(body);
        } else
        {
            LoggerUtil.debuglog("SOF_getServerCertificateByUsage:certUsage=" + certUsage);
            LoggerUtil.errorlog("获取指定密钥用途的的服务器证书失败,服务端返回状态码:" + stateID + " 错误信息为:"
                    + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550160L;
            return null;
        }
    }

    /**
     * 随机数生成
     *
     * @return 随机数
     */
    @Override
    public String SOF_genRandom(short randomLen) throws SOR_CommonClientException, UnsupportedEncodingException
    {

        ArrayList params = new ArrayList();
        // randomLen is sent as a short; the random bytes come back Base64-encoded, and
        // SOF_encryptFile decodes them again to get 16 or 24 raw key bytes.
        ParamEntity param1 = new ParamEntity(randomLen);
        params.add(param1);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GEN_RANDOM, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.debuglog("SOF_genRandom:RandomLen=" + randomLen);
            LoggerUtil.errorlog("获取随机数失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550144L;
            return null;
        }
    }

    /**
     * 获取证书信息
     *
     * @return type代表的类型
     */
    @Override
    public String SOF_getCertInfo(String encBase64Cert, int type)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        ArrayList params = new ArrayList();
        // Same query as getCertInfo but through business id 14002014 with a Base64 certificate; a
        // failure returns null instead of throwing.
        ParamEntity param1 = new ParamEntity(base64Decode(encBase64Cert));
        ParamEntity param2 = new ParamEntity(type);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GET_CERT_INFO, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return new String(body);
        } else
        {
            LoggerUtil.debuglog("SOF_getCertInfo:Base64EncodeCert=" + encBase64Cert);
            LoggerUtil.debuglog("SOF_getCertInfo:type=" + type);
            LoggerUtil
                    .errorlog("获取证书信息失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    /**
     * 根据OID获取证书扩展信息
     */
    @Override
    public String SOF_getCertInfoByOid(String encBase64Cert, String oid)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        ArrayList params = new ArrayList();
        // The OID is sent as a string parameter; the extension value comes back as default-charset
        // text.
        ParamEntity param1 = new ParamEntity(base64Decode(encBase64Cert));
        ParamEntity param2 = new ParamEntity(oid);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GET_CERT_INFO_BY_OID, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return new String(body);
        } else
        {
            LoggerUtil.debuglog("SOF_getCertInfoByOid:Base64EncodeCert=" + encBase64Cert);
            LoggerUtil.debuglog("SOF_getCertInfoByOid:type=" + oid);
            LoggerUtil.errorlog(
                    "获取证书扩展信息失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    /**
     * 验证证书有效性
     *
     * @return 证书验证结果
     */
    @Override
    public int SOF_validateCert(String encBase64Cert)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(encBase64Cert));
        params.add(param1);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_VALIDATE_CERT, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            // The body is read as an int verdict; a failed request returns -6, so a caller seeing
            // -6 should check lastErrorCode before reading it as a server verdict.
            return ArrayByteUtil.byteToInt(body);
        } else
        {
            LoggerUtil.debuglog("SOF_validateCert:Base64EncodeCert=" + encBase64Cert);
            LoggerUtil.errorlog("验证证书失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550420L;
            return -6;
        }
    }

    /**
     * 原文签名
     *
     * @return 签名值
     */
    @Override
    public String SOF_SignData(byte[] inData) throws SOR_CommonClientException, UnsupportedEncodingException
    {
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(inData);
        // The static sign method is read while the request is built, so a concurrent
        // SOF_setSignMethod changes which method this call sends.
        ParamEntity param2 = new ParamEntity(signMethod);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_SIGN_DATA, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            // The signature comes back as raw bytes and is returned Base64-encoded, the form
            // SOF_VerifySignedData expects.
            return base64Encode(body);
        } else
        {
            LoggerUtil.debuglog("SOF_SignData:inData=" + new String(inData));
            LoggerUtil.debuglog("SOF_SignData:signMethod=" + signMethod);
            LoggerUtil.errorlog("字符串进行数字签名失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550409L;
            return null;
        }
    }

    /**
     * 验证签名原文
     *
     * @return true/false
     */
    @Override
    public boolean SOF_VerifySignedData(String encBase64Cert, String inData, String signValue)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(encBase64Cert));
        // The text is turned into bytes with the platform default charset, so it only matches data
        // signed from those same bytes: non-ASCII text signed from UTF-8 bytes differs here when
        // the default charset is another one.
        ParamEntity param2 = new ParamEntity(inData.getBytes());
        ParamEntity param3 = new ParamEntity(base64Decode(signValue));
        ParamEntity param4 = new ParamEntity(signMethod);
        params.add(param1);
        params.add(param2);
        params.add(param3);
        params.add(param4);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_VERIFY_SIGN_DATA, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            // A zero state with a false body means the signature was checked and rejected; that
            // path logs the inputs but leaves lastErrorCode untouched.
            if (ArrayByteUtil.byteToBoolean(body))
            {
                return true;
            } else
            {
                LoggerUtil.debuglog("SOF_VerifySignedData:base64EncodeCert=" + encBase64Cert);
                LoggerUtil.debuglog("SOF_VerifySignedData:inData=" + new String(inData));
                LoggerUtil.debuglog("SOF_VerifySignedData:signValue=" + signValue);
                LoggerUtil.debuglog("SOF_VerifySignedData:signMethod=" + signMethod);
                return false;
            }
        } else
        {
            LoggerUtil.debuglog("SOF_VerifySignedData:base64EncodeCert=" + encBase64Cert);
            LoggerUtil.debuglog("SOF_VerifySignedData:inData=" + new String(inData));
            LoggerUtil.debuglog("SOF_VerifySignedData:signValue=" + signValue);
            LoggerUtil.debuglog("SOF_VerifySignedData:signMethod=" + signMethod);
            LoggerUtil.errorlog("验证签名失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550416L;
            return false;
        }
    }

    /**
     * 文件签名，先对文件进行摘要运算，再由服务端对摘要签名
     *
     * @param inFile 待签名的文件路径
     * @return 签名结果
     * @throws UnsupportedEncodingException
     * @throws SOR_CommonClientException
     */
    @Override
    public String SOF_signFile(String inFile) throws SOR_CommonClientException, UnsupportedEncodingException
    {
        String hashAlg = "SM3";
        String signAlg = null;
        byte[] hashValue = null;

        // The static sign method picks both the digest and the key family: 65537 and 65540 give
        // SM3 with ECC, 65538 gives SHA1 with RSA, 65539 gives SHA256 with RSA. Any other value,
        // including the default 0, fails before the file is read.
        int getSignAlg = signMethod;
        switch (getSignAlg)
        {
        case 65537:
        case 65540:
            hashAlg = "SM3";
            signAlg = "ECC";
            break;
        case 65538:
            hashAlg = "SHA1";
            signAlg = "RSA";
            break;
        case 65539:
            hashAlg = "SHA256";
            signAlg = "RSA";
            break;
        default:
            LoggerUtil.errorlog("获取摘要算法失败,摘要算法为:" + signMethod);
            SOR_ExceptionCode.lastErrorCode = 184549383L;
            return null;
        }

        ArrayByteUtil arrayByteUtil = new ArrayByteUtil();

        if ("RSA".equals(signAlg))
        {// 对RSA算法进行摘要
            // The RSA digest takes no certificate data, hence the null third argument.
            hashValue = arrayByteUtil.hashFileByAppAlg(hashAlg, inFile, null);
        } else if ("ECC".equals(signAlg))
        {// 对ECC算法进行摘要
            String eccKeyLenInfo = null;
            try
            {
                // For ECC the hasher also receives type 33 information from the server
                // certificate. A failure there is only logged; eccKeyLenInfo stays null and
                // hashing still goes ahead with it.
                byte[] certBytes = getServerCertificate();
                eccKeyLenInfo = getCertInfo(certBytes, 33);// 获取证书信息
            } catch (Exception e)
            {
                LoggerUtil.errorlog("获取摘要算法失败,摘要算法为:" + signMethod, e);
                SOR_ExceptionCode.lastErrorCode = 184549383L;
            }

            hashValue = arrayByteUtil.hashFileByAppAlg(hashAlg, inFile, eccKeyLenInfo);
        } else
        {
            return null;
        }

        ArrayList params = new ArrayList();
        // Only the digest is sent, so the request size does not grow with the file.
        ParamEntity param1 = new ParamEntity(hashValue);
        ParamEntity param2 = new ParamEntity(signMethod);
        params.add(param1);
        params.add(param2);

        // A nonzero state returns null with the signing error code.
        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_SIGN_FILE, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.errorlog(
                    "文件签名失败,返回的状态码为:" + stateID + " 返回的错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550409L;
            return null;
        }
    }

    /**
     * Business id 10001 with an empty list: the body holds only the application name.
     */
    private byte[] getHashAlg() throws ParameterTooLongException, UnsupportedEncodingException,
            SOR_CommonClientException
    {

        ArrayList params = new ArrayList();

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.HASH_ALG, params);

        int stateID = messageEntity.getStateId();

        // Only state 0 returns the body; the too-long range throws ParameterTooLongException, and
        // every other state returns null without an error code.
        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return body;
        } else if (stateID >= 10010 && stateID < 10020)
        {
            int postion = stateID - 10010;
            String errorInfo = "The " + postion + "the parameter too long";
            LoggerUtil.errorlog(
                    "获取摘要信息失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new ParameterTooLongException(errorInfo);
        } else
        {
            return null;
        }
    }

    /**
     * 文件签名验证，先对文件进行摘要运算，再由服务端验证签名
     */
    @Override
    public boolean SOF_VerifySignedFile(String encBase64Cert, String inFile, String signValue)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        String hashAlg = "SM3";
        String signAlg = null;
        byte[] hashValue = null;

        // Must run with the same sign method as at signing time, because the digest algorithm is
        // chosen from it: a file signed under 65539 (SHA256) but verified after setting 65538 is
        // hashed with SHA1 and fails.
        int getSignAlg = signMethod;
        switch (getSignAlg)
        {
        case 65537:
        case 65540:
            hashAlg = "SM3";
            signAlg = "ECC";
            break;
        case 65538:
            hashAlg = "SHA1";
            signAlg = "RSA";
            break;
        case 65539:
            hashAlg = "SHA256";
            signAlg = "RSA";
            break;
        default:
            LoggerUtil.errorlog("获取摘要算法失败,摘要算法为:" + signMethod);
            SOR_ExceptionCode.lastErrorCode = 184549383L;
            return false;
        }

        ArrayByteUtil arrayByteUtil = new ArrayByteUtil();

        if ("RSA".equals(signAlg))
        {// 对RSA算法进行摘要
            hashValue = arrayByteUtil.hashFileByAppAlg(hashAlg, inFile, null);
        } else if ("ECC".equals(signAlg))
        {// 对ECC算法进行摘要
            String eccKeyLenInfo = null;
            try
            {
                byte[] certBytes = getServerCertificate();
                eccKeyLenInfo = getCertInfo(certBytes, 33);// 获取证书信息
            } catch (Exception e)
            {
                LoggerUtil.errorlog("获取摘要算法失败,摘要算法为:" + signMethod, e);
                SOR_ExceptionCode.lastErrorCode = 184549383L;
            }
            // The same ECC preparation as SOF_signFile; the digest must be computed identically or
            // verification fails.
            hashValue = arrayByteUtil.hashFileByAppAlg(hashAlg, inFile, eccKeyLenInfo);
        } else
        {
            LoggerUtil.errorlog("获取摘要算法失败,摘要算法为:" + signMethod);
            SOR_ExceptionCode.lastErrorCode = 184549383L;
            return false;
        }

        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(encBase64Cert));
        ParamEntity param2 = new ParamEntity(hashValue);
        ParamEntity param3 = new ParamEntity(base64Decode(signValue));
        ParamEntity param4 = new ParamEntity(signMethod);
        params.add(param1);
        params.add(param2);
        params.add(param3);
        params.add(param4);

        // The certificate and signature arrive as Base64 and are decoded; the digest stands in for
        // the file, mirroring SOF_signFile.
        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_VERIFY_SIGN_FILE, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return ArrayByteUtil.byteToBoolean(body);// 验签结果
        } else
        {
            LoggerUtil.errorlog(
                    "服务端验签失败,错误码为:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550416L;
            return false;
        }
    }

    /**
     * 数据加密
     *
     * @return 加密的数据
     */
    @Override
    public String SOF_encryptData(String encBase64Cert, byte[] inData)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(encBase64Cert));
        ParamEntity param2 = new ParamEntity(inData);
        // The static encrypt method is sent with the data; the result is the Base64 of the
        // server's output, which SOF_encryptFile writes as text for small files.
        ParamEntity param3 = new ParamEntity(encryptMethod);

        params.add(param1);
        params.add(param2);
        params.add(param3);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_ENCRYPT_DATA, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.debuglog("SOF_encryptData:Cert=" + encBase64Cert);
            LoggerUtil.debuglog("SOF_encryptData:Data=" + inData);
            LoggerUtil.debuglog("SOF_encryptData:encryptMethod=" + encryptMethod);
            LoggerUtil.errorlog("加密数据失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550150L;
            return null;
        }
    }

    /**
     * 数据解密
     *
     * @return 解密后的数据
     */
    @Override
    public String SOF_decryptData(String containerName, String inData)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        ArrayList params = new ArrayList();
        // containerName identifies the private key container; the Base64 input is decoded before
        // sending.
        ParamEntity param1 = new ParamEntity(containerName);
        ParamEntity param2 = new ParamEntity(base64Decode(inData));
        ParamEntity param3 = new ParamEntity(encryptMethod);

        params.add(param1);
        params.add(param2);
        params.add(param3);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_DECRYPT_DATA, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            // Returned as default-charset text. The large-file path of SOF_decryptFile passes this
            // result to base64Decode, so there the body is expected to be Base64 text.
            return new String(body);
        } else
        {
            LoggerUtil.debuglog("SOF_decryptData:ContainerName=" + containerName);
            LoggerUtil.debuglog("SOF_decryptData:inData=" + new String(inData));
            LoggerUtil.errorlog("解密数据失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550151L;
            return null;
        }
    }

    /**
     * 文件加密：小于5M的文件整体做数字信封加密；<br>
     * 其余文件先写入数字信封头，再以CBC方式按1M分块加密文件内容
     *
     * @param encBase64Cert 传入的证书
     * @param inFile        待加密的文件
     * @param outFile       输出加密文件的地址，此地址及文件名可自定义。存在同名文件直接覆盖，请注意！！！
     * @return 加密操作成功 true，反之 false
     * @throws SOR_ReadFileException            读取文件错误
     * @throws SOR_WriteFileException           写文件错误
     * @throws SOR_SVSConnectException          网络连接错误
     * @throws InitException
     * @throws SOR_ParameterNotSupportException 参数不支持错误
     */
    @Override
    public boolean SOF_encryptFile(String encBase64Cert, String inFile, String outFile)
            throws SOR_ReadFileException, SOR_WriteFileException, SOR_SVSConnectException, InitException,
            SOR_ParameterNotSupportException, SOR_CommonClientException, UnsupportedEncodingException
    {

        // The checks run in order: the input exists, the output can be created, the server answers
        // function 9, and the certificate's type 31 info is "RSA" or "ECC"; a failure at any step
        // throws before outFile receives data.
        File enc_file = new File(inFile);
        if (!enc_file.exists())
        {
            SOR_ExceptionCode.lastErrorCode = 184549378L;
            throw new SOR_ReadFileException("inFile is not exist");
        }
        File enc_outFile = new File(outFile);
        if (!enc_outFile.exists())
        {
            try
            {
                enc_outFile.createNewFile();
            } catch (IOException e)
            {
                SOR_ExceptionCode.lastErrorCode = 184549378L;
                throw new SOR_WriteFileException("outFile path is not exist");
            }
        }
        // Used as a reachability check; a null certificate becomes InitException.
        if (getServerCertificate() == null)
        {
            SOR_ExceptionCode.lastErrorCode = 184550404L;
            throw new InitException("Get Instance fail");
        }

        // The certificate is decoded once and reused for the algorithm query and for the envelope
        // header.
        byte[] bytes_cert = base64Decode(encBase64Cert);

        // The algorithm name drives the block width, key size and helper choice below.
        String algorithmID = getCertInfo(bytes_cert, 31);
        if (!"RSA".equals(algorithmID) && !"ECC".equals(algorithmID))
        {
            SOR_ExceptionCode.lastErrorCode = 184550425L;
            throw new SOR_ParameterNotSupportException("cert invalid");
        }

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        // 分组字节长度
        int hexLength = 0;
        long fileLength_long = enc_file.length();
        // 填充后的明文长度
        long inDataLen = 0;
        String inputData = null;
        // 对称密钥
        byte[] iv = null;

        FileUtil fileUtil = new FileUtil();

        // Small files are enveloped in one request; the Base64 text is written as file bytes, the
        // format SOF_decryptFile's small-file branch reads back. A null result from
        // SOF_encryptData makes getBytes throw NullPointerException.
        if (fileLength_long < 1024 * 1024 * 5)// 小于5M
        {
            byte[] byte_encry_all = fileUtil.readFile(inFile);
            inputData = SOF_encryptData(encBase64Cert, byte_encry_all);
            // 写进文件
            int write_state = fileUtil.writeFile(inputData.getBytes(), outFile);
            if (write_state != 0)
            {
                return false;
            }
            return true;
        } else
        {// 不小于5M
            // Files above 1 GB (1073741824 bytes) are refused before any key or header is created.
            if (fileLength_long > 1024 * 1024 * 1024)
            {
                LoggerUtil.errorlog("The file is larger than 1024M");
                SOR_ExceptionCode.lastErrorCode = 184550425L;
                throw new SOR_ParameterNotSupportException("The file is larger than 1024M");
            }


            try
            {
                // inDataLen is the plaintext length after padding: rounded up to the block, or
                // grown by a whole block when already aligned. For ECC, 5,242,890 bytes leave
                // remainder 10 and pad to 5,242,896; 6,000,000 is aligned and becomes 6,000,016.
                // The (int) cast binds before %, narrowing the long first; files reaching here are
                // at most 1 GB and fit an int.
                if ("ECC".equals(algorithmID))
                {
                    hexLength = 16;
                    int left2add = (int) fileLength_long % hexLength;
                    if (left2add != 0)
                    {
                        inDataLen = fileLength_long - left2add + hexLength;
                    } else
                    {
                        inDataLen = fileLength_long + hexLength;
                    }
                } else if ("RSA".equals(algorithmID))
                {
                    // RSA uses an 8-byte block: 6,000,000 is a multiple of 8 and becomes
                    // 6,000,008, while 6,000,003 pads to 6,000,008.
                    hexLength = 8;
                    int left2add = (int) fileLength_long % hexLength;
                    if (left2add != 0)
                    {
                        inDataLen = fileLength_long - left2add + hexLength;
                    } else
                    {
                        inDataLen = fileLength_long + hexLength;
                    }
                }

                if ("ECC".equals(algorithmID))
                {
                    // iv receives the symmetric key: 16 random bytes for ECC, 24 for RSA, fetched
                    // from the server as Base64 and decoded; it is passed as encKey everywhere
                    // below.
                    iv = base64Decode(SOF_genRandom((short) 16));
                } else if ("RSA".equals(algorithmID))
                {
                    iv = base64Decode(SOF_genRandom((short) 24));
                }

                // 初始向量
                byte[] temp = new byte[hexLength];
                // temp is the starting IV, hexLength random bytes made locally; it is overwritten
                // between chunks to chain them.
                new SecureRandom().nextBytes(temp);

                // The header carries the padded length, the key and the starting IV for the
                // certificate holder. It is written first, so SOF_decryptFile finds the algorithm
                // pattern by scanning from the start of the file.
                byte[] encodeEnvelop = encodeP7EnvelopedDataByInDataLenAndKeyIV(bytes_cert, inDataLen, iv, temp);
                
                // Opened without append, so an existing outFile is replaced.
                fileOutputStream = new FileOutputStream(new File(outFile));

                // 写入数字信封头
                fileOutputStream.write(encodeEnvelop);

                // Same chunking as decFileCBC: 6,000,000 bytes hold 5 whole megabytes, which
                // become 4 unpadded loop chunks plus a final part of 1,048,576 + 757,120 =
                // 1,805,696 bytes. If padding adds a whole block to aligned input, as inDataLen
                // assumes, that part yields 1,805,712, and 4,194,304 + 1,805,712 = 6,000,016, the
                // length announced in the header.
                long count_long = fileLength_long / 1048576;
                fileInputStream = new FileInputStream(new File(inFile));
                byte[] byte_encry_1m = new byte[1048576];
                // 不足1M的最后一部分
                int last_1m = (int) (fileLength_long % 1048576);
                byte[] byte_encry_last_part = new byte[last_1m];

                // The hold-back matches decFileCBC, so both sides split the stream identically;
                // exactly 5 MB gives 4 loop chunks and a 1 MB final part.
                if (last_1m >= 0)
                {
                    count_long = count_long - 1;
                    byte_encry_last_part = new byte[1048576 + last_1m];
                }
                byte[] enc_encryptData = null;
                for (int i = 0; i < count_long; i++)
                {
                    // The read count is not checked; each pass assumes a full 1 MB was read.
                    fileInputStream.read(byte_encry_1m);
                    if ("ECC".equals(algorithmID))
                    {
                        // Full chunks use the unpadded calls with the key from iv and the current
                        // IV from temp.
                        enc_encryptData = symmEncryptDataCBCSM4NoPadding(iv, temp, byte_encry_1m);
                    } else if ("RSA".equals(algorithmID))
                    {
                        enc_encryptData = symmEncryptDataCBCNoPadding(iv, temp, byte_encry_1m);
                    }

                    // Each chunk's ciphertext is written and its last hexLength bytes then replace
                    // temp, continuing the CBC chain; decFileCBC takes the same tail, so the
                    // widths (16 for ECC, 8 for RSA) must stay in step. A null from the helper
                    // makes this write throw NullPointerException, which the IOException handler
                    // does not catch.
                    fileOutputStream.write(enc_encryptData);

                    // 保存本次加密结果的前hexLength字节
                    byte[] iv_next_byte = new byte[hexLength];
                    System.arraycopy(enc_encryptData, 0, iv_next_byte, 0, hexLength);

                    // 以本块密文的最后hexLength字节作为下一块的IV
                    System.arraycopy(enc_encryptData, 1048576 - hexLength, temp, 0, temp.length);
                }

                // 读取剩余部分（最后1M及不足1M的部分）
                fileInputStream.read(byte_encry_last_part);

                // 以上一块密文的最后hexLength字节作为IV
                System.arraycopy(enc_encryptData, 1048576 - hexLength, temp, 0, temp.length);

                // The held-back final part is the only padded call, so padding appears once, at
                // the very end; its IV was just set from the tail of the last full chunk.
                if ("ECC".equals(algorithmID))
                {
                    enc_encryptData = symmEncryptDataCBCSM4(iv, temp, byte_encry_last_part);
                } else if ("RSA".equals(algorithmID))
                {
                    enc_encryptData = symmEncryptDataCBC(iv, temp, byte_encry_last_part);
                }

                // 剩余部分的密文写进文件
                fileOutputStream.write(enc_encryptData);
            } catch (IOException e)
            {
                // Only I/O errors become false; parameter, connection and runtime errors reach the
                // caller after the streams are closed.
                LoggerUtil.errorlog("encodeEnvelopedFile exceptions !", e);
                return false;
            } finally
            {
                if (fileInputStream != null)
                {
                    try
                    {
                        fileInputStream.close();
                    } catch (IOException e)
                    {
                        LoggerUtil.errorlog("close fileStream exceptions !", e);
                    }
                }
                if (fileOutputStream != null)
                {
                    try
                    {
                        fileOutputStream.close();
                    } catch (IOException e)
                    {
                        LoggerUtil.errorlog("close fileStream exceptions !", e);
                    }
                }
                File tempFile = new File("");
                if (tempFile.exists())
                {
                    tempFile.delete();
                }
            }
        }

        // Reached after the large-file branch; the small-file branch returns earlier.
        return true;
    }

    /**
     * <pre>完成 InFile 指定的密文文件的解密。<br>
     * <p>
     * 注1：进入接口处理的文件不能大于1024MB
     *
     * @param containerName 私钥容器名称标识
     * @param inFile       待解密的文件
     * @param outFile      输出解密文件的地址，此地址及文件名可自定义。存在同名文件直接覆盖，请注意！！！
     * @return boolean：表示解密操作是否成功，若成功返回 true，反之返回 false</pre>
     */
    @Override
    public boolean SOF_decryptFile(String containerName, String inFile, String outFile)
            throws SOR_ReadFileException, SOR_WriteFileException, SOR_SVSConnectException, SOR_InitException,
            SOR_ParameterNotSupportException
    {

        // Mirrors SOF_encryptFile: the same existence, output and server checks, then the 5 MB
        // split chooses between one-request decryption and header parsing followed by decFileCBC.
        byte[] bytes_decrpt_all = null;
        File inFile_file = new File(inFile);
        if (!inFile_file.exists())
        {
            LoggerUtil.errorlog("文件解密失败:inFile is not exist");
            SOR_ExceptionCode.lastErrorCode = 184549378L;
            throw new SOR_ReadFileException("inFile is not exist");
        }
        File outFile_file = new File(outFile);
        if (!outFile_file.exists())
        {
            try
            {
                outFile_file.createNewFile();
            } catch (IOException e)
            {
                LoggerUtil.errorlog("文件解密失败:outFile path is not exist");
                SOR_ExceptionCode.lastErrorCode = 184549378L;
                throw new SOR_WriteFileException("outFile path is not exist");
            }
        }
        // The same probe as in SOF_encryptFile, reported here as SOR_InitException.
        if (getServerCertificate() == null)
        {
            LoggerUtil.errorlog("文件解密失败:Get Instance fail");
            SOR_ExceptionCode.lastErrorCode = 184550404L;
            throw new SOR_InitException("Get Instance fail");
        }

        long fileLength_long = inFile_file.length();
        FileUtil fileUtil = new FileUtil();

        if (fileLength_long < 1024 * 1024 * 5)// 小于5M
        {
            try
            {
                // The small-file format is the Base64 text SOF_encryptFile wrote, read here as
                // default-charset text.
                String encryptdata = new String(fileUtil.readFile(inFile));
                String decryptdata = SOF_decryptData(containerName, encryptdata);
                // A null from SOF_decryptData makes getBytes throw; the catch below turns that
                // into SOR_InitException.
                bytes_decrpt_all = decryptdata.getBytes();

                // The same decryption is then requested again directly, so the reply bytes are
                // kept as received instead of passing through a String; this second result
                // replaces the first.
                ArrayList params = new ArrayList();
                ParamEntity param1 = new ParamEntity(containerName);
                ParamEntity param2 = new ParamEntity(base64Decode(new String(fileUtil.readFile(inFile))));
                ParamEntity param3 = new ParamEntity(encryptMethod);

                params.add(param1);
                params.add(param2);
                params.add(param3);

                MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_DECRYPT_DATA, params);

                int stateID = messageEntity.getStateId();

                // A failed second request leaves bytes_decrpt_all null, so nothing is written and
                // the method returns false.
                if (stateID == 0)
                {
                    bytes_decrpt_all = messageEntity.getParamBody();
                } else
                {
                    bytes_decrpt_all = null;
                    SOR_ExceptionCode.lastErrorCode = 184550151L;
                }

            } catch (Exception e)
            {
                LoggerUtil.errorlog("文件解密失败:decodeP7Envelope_littleData exceptions : " + e);
                SOR_ExceptionCode.lastErrorCode = 184550404L;
                throw new SOR_InitException("decodeP7Envelope_littleData exceptions : " + e);
            }
            if (bytes_decrpt_all != null)
            {
                return fileUtil.writeFile(bytes_decrpt_all, outFile) == 0;
            } else
            {
                return false;
            }
        } else
        {// 不小于5M

            // The same 1 GB ceiling as encryption; the parsed ciphertext length is later held in
            // an int.
            if (fileLength_long > 1024 * 1024 * 1024)
            {
                LoggerUtil.errorlog("文件解密失败:The file is larger than 1024M");
                SOR_ExceptionCode.lastErrorCode = 184550425L;
                throw new SOR_ParameterNotSupportException("The file is larger than 1024M");
            }

            RandomAccessFile fileInputStream = null;
            String algID = "";
            boolean decryptResult;
            try
            {
                // 查找RSA或ECC算法标识以确定数字信封的算法
                fileInputStream = new RandomAccessFile(inFile_file, "r");
                // The file is scanned one byte at a time for the 11-byte rsa_find or ecc_find
                // pattern, seeking and re-reading at each offset; the first match fixes algID and
                // leaves fileIndex on its first byte.
                long fileIndex = 0;
                byte[] a7_algid = new byte[11];
                byte[] rsa_find = {0x06, 0x09, 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01};
                byte[] ecc_find = {0x06, 0x09, 0x2a, (byte) 0x81, 0x1c, (byte) 0xcf, 0x55, 0x01, (byte) 0x82, 0x2d, 0x03};
                while (true)
                {
                    if (fileIndex < fileInputStream.length())
                    {
                        fileInputStream.seek(fileIndex);
                        fileInputStream.read(a7_algid);
                        if (Arrays.equals(rsa_find, a7_algid))
                        {
                            algID = "RSA";
                            break;
                        } else if (Arrays.equals(ecc_find, a7_algid))
                        {
                            algID = "ECC";
                            break;
                        } else
                        {
                            fileIndex = fileIndex + 1;
                        }
                    } else
                    {
                        // With no match algID stays empty and the final else throws, which the
                        // catch block below turns into false.
                        break;
                    }
                }

                // The offsets below walk the header as DER: the 11 pattern bytes and 2 more are
                // skipped, then the byte after the next tag is a length byte whose low 4 bits say
                // how many length bytes follow.
                if ("RSA".equals(algID))
                {
                    // 跳过最外层的SEQUENCE
                    fileIndex = fileIndex + 11 + 2;

                    // The byte at fileIndex is the tag, so reading starts one byte on, at the
                    // length byte.
                    fileInputStream.seek(fileIndex + 1);
                    byte[] enckey_length = new byte[1];
                    fileInputStream.read(enckey_length);
                    // 长度字节左填充为4字节
                    byte[] temp = new byte[]{0x00, 0x00, 0x00, 0x00};
                    temp[temp.length - 1] = enckey_length[0];
                    int enckey_length_fix = ArrayByteUtil.byteToInt(temp);
                    // 最低4位为加密密钥长度值所占的字节数
                    enckey_length_fix = enckey_length_fix & 0x0F;
                    // Example: a length byte 0x81 means one length byte follows, and if that is
                    // 0x80 the encrypted key is 128 bytes; 0x82 followed by 0x01 0x00 gives 256
                    // bytes.
                    byte[] enckey_length_Byte_temp = new byte[enckey_length_fix];
                    fileInputStream.read(enckey_length_Byte_temp);
                    // 计算出的长度值左填充为4字节
                    byte[] enckey_length_Byte = new byte[]{0x00, 0x00, 0x00, 0x00};
                    if (enckey_length_fix == 2)
                    {
                        enckey_length_Byte[2] = enckey_length_Byte_temp[0];
                        enckey_length_Byte[3] = enckey_length_Byte_temp[1];
                    } else
                    {
                        enckey_length_Byte[3] = enckey_length_Byte_temp[0];
                    }
                    // 经过逻辑换算出的长度值
                    byte[] enc_encodeEnvelopData = new byte[ArrayByteUtil.byteToInt(enckey_length_Byte)];
                    fileInputStream.read(enc_encodeEnvelopData);
                    // The encrypted key goes Base64-encoded to SOF_decryptData with the caller's
                    // container; the returned text is Base64-decoded into the raw symmetric key.
                    byte[] enc_decrypt_cert = base64Decode(SOF_decryptData(containerName, base64Encode(enc_encodeEnvelopData)));

                    // A second scan, starting where the key bytes ended, looks for the 10-byte
                    // find_IV_Byte pattern; if the file ends first, fileIndex falls back to 0.
                    byte[] find_IV_Byte = {0x06, 0x08, 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
                            0x03, 0x07};
                    byte[] iv_find_Byte = new byte[10];
                    fileIndex = fileInputStream.getFilePointer();
                    while (true)
                    {
                        if (fileIndex < fileInputStream.length())
                        {
                            fileInputStream.seek(fileIndex);
                            fileInputStream.read(iv_find_Byte);
                            if (Arrays.equals(find_IV_Byte, iv_find_Byte))
                            {
                                break;
                            } else
                            {
                                fileIndex = fileIndex + 1;
                            }
                        } else
                        {
                            fileIndex = 0;
                            break;
                        }
                    }
                    // After the pattern a tag byte decides the layout: 0x30 puts the 8-byte IV 4
                    // bytes on with its length field at offset 12, 0x04 puts it 2 bytes on with
                    // the field at 10; any other tag reads the IV right after the tag byte, with
                    // offset 0.
                    fileIndex = fileIndex + 10;
                    fileInputStream.seek(fileIndex);
                    // 8 bytes matches the RSA chaining width in decFileCBC.
                    byte[] ivByte = new byte[8];
                    byte[] check = new byte[1];
                    fileInputStream.read(check);

                    byte[] tag_seq = {0x30};
                    byte[] tag_oct = {0x04};
                    // 根据标签判断IV的位置，并得到其后长度字段的偏移
                    int ivEndOffset = 0;
                    if (Arrays.equals(check, tag_seq))
                    {
                        fileInputStream.seek(fileIndex + 4);
                        ivEndOffset = 12;
                    } else if (Arrays.equals(check, tag_oct))
                    {
                        fileInputStream.seek(fileIndex + 2);
                        ivEndOffset = 10;
                    }

                    fileInputStream.read(ivByte);

                    // The ciphertext length is read like the key length and right-aligned into
                    // four bytes: 0x83 followed by 0x5B 0x8D 0x90 gives 0x005B8D90 = 6,000,016,
                    // the padded length of a 6,000,000-byte file.
                    fileInputStream.seek(fileIndex + ivEndOffset + 1);
                    byte[] fileSize_length = new byte[1];
                    fileInputStream.read(fileSize_length);
                    // 长度字节左填充为4字节
                    byte[] fileSizeLength_byte_temp = new byte[]{0x00, 0x00, 0x00, 0x00};

                    fileSizeLength_byte_temp[fileSizeLength_byte_temp.length - 1] = fileSize_length[0];
                    int fileSize_fixlength = ArrayByteUtil.byteToInt(fileSizeLength_byte_temp);
                    // 最低4位为密文长度值所占的字节数
                    fileSize_fixlength = fileSize_fixlength & 0x0F;
                    byte[] fileSize_Byte_temp = new byte[fileSize_fixlength];
                    fileInputStream.read(fileSize_Byte_temp);
                    byte[] fileSize_byte = new byte[]{0x00, 0x00, 0x00, 0x00};
                    // Length bytes are copied right-aligned, last byte to the lowest position, so
                    // 1 to 4 of them fit the int byteToInt reads, most significant byte first.
                    for (int n = 0; n < fileSize_fixlength; n++)
                    {
                        fileSize_byte[fileSize_byte.length - 1 - n] = fileSize_Byte_temp[fileSize_Byte_temp.length - n
                                - 1];
                    }

                    int fileSize = ArrayByteUtil.byteToInt(fileSize_byte);

                    // The ciphertext begins right after the length bytes, so the current pointer
                    // becomes file_begin for decFileCBC.
                    fileIndex = fileInputStream.getFilePointer();

                    decryptResult = decFileCBC("RSA", enc_decrypt_cert, ivByte, fileIndex, fileSize, inFile, outFile);

                } else if ("ECC".equals(algID))
                {
                    // 跳过最外层的SEQUENCE
                    fileIndex = fileIndex + 11 + 2;
                    // ECC uses the same skip, but the key length byte is taken as the length
                    // itself, with no long-form handling: 0x79 reads 121 bytes.
                    fileInputStream.seek(fileIndex + 1);
                    byte[] enckey_length = new byte[1];
                    fileInputStream.read(enckey_length);
                    // 长度字节左填充为4字节
                    byte[] enckey_length_byte = new byte[]{0x00, 0x00, 0x00, 0x00};
                    enckey_length_byte[enckey_length_byte.length - 1] = enckey_length[0];
                    // 经过逻辑换算出的长度值
                    byte[] enc_encodeEnvelopData = new byte[ArrayByteUtil.byteToInt(enckey_length_byte)];
                    fileInputStream.read(enc_encodeEnvelopData);
                    byte[] enc_decrypt_cert = base64Decode(SOF_decryptData(containerName, base64Encode(enc_encodeEnvelopData)));

                    // Two IV markers are accepted, the 9-byte find_IV_Byte and the 10-byte
                    // find_IV_Byte_1, which differ in their second byte and add a trailing byte;
                    // oidLength records which one matched so the IV offset can be computed.
                    byte[] find_IV_Byte = {0x06, 0x07, 0x2a, (byte) 0x81, 0x1c, (byte) 0xcf, 0x55, 0x01, 0x68};
                    byte[] iv_find_Byte = new byte[9];
                    fileIndex = fileInputStream.getFilePointer();
                    // 找到的算法标识长度，未找到时为0
                    int oidLength = 9;
                    byte[] find_IV_Byte_1 = new byte[10];
                    find_IV_Byte_1[0] = 0x06;
                    find_IV_Byte_1[1] = 0x08;
                    find_IV_Byte_1[2] = 0x2a;
                    find_IV_Byte_1[3] = (byte) 0x81;
                    find_IV_Byte_1[4] = 0x1c;
                    find_IV_Byte_1[5] = (byte) 0xcf;
                    find_IV_Byte_1[6] = 0x55;
                    find_IV_Byte_1[7] = 0x01;
                    find_IV_Byte_1[8] = 0x68;
                    find_IV_Byte_1[9] = 0x02;
                    byte[] iv_find_Byte_1 = new byte[10];

                    while (true)
                    {
                        if (fileIndex < fileInputStream.length())
                        {
                            fileInputStream.seek(fileIndex);
                            fileInputStream.read(iv_find_Byte);
                            if (Arrays.equals(find_IV_Byte, iv_find_Byte))
                            {
                                break;
                            } else
                            {
                                fileInputStream.seek(fileIndex);
                                fileInputStream.read(iv_find_Byte_1);
                                if (Arrays.equals(find_IV_Byte_1, iv_find_Byte_1))
                                {
                                    oidLength = 10;
                                    break;
                                } else
                                {
                                    fileIndex = fileIndex + 1;
                                }
                            }
                        } else
                        {
                            // Without either marker, fileIndex and oidLength both become 0, so the
                            // IV is read from byte 2 of the file.
                            fileIndex = 0;
                            oidLength = 0;
                            break;
                        }
                    }
                    byte[] ivByte = new byte[16];
                    // The IV starts after the marker plus a tag and a length byte: a 9-byte marker
                    // at offset p puts the 16-byte IV at p + 11.
                    fileIndex = fileIndex + oidLength + 2;
                    fileInputStream.seek(fileIndex);
                    fileInputStream.read(ivByte);

                    // The byte after the IV and its following tag is the ciphertext length byte,
                    // decoded as in the RSA case.
                    fileIndex = fileIndex + 16 + 1;
                    fileInputStream.seek(fileIndex);
                    byte[] fileSize_length = new byte[1];
                    fileInputStream.read(fileSize_length);
                    // 长度字节左填充为4字节
                    byte[] fileSizeLength_byte_temp = new byte[]{0x00, 0x00, 0x00, 0x00};

                    fileSizeLength_byte_temp[fileSizeLength_byte_temp.length - 1] = fileSize_length[0];
                    int fileSize_fixlength = ArrayByteUtil.byteToInt(fileSizeLength_byte_temp);
                    // 最低4位为密文长度值所占的字节数
                    fileSize_fixlength = fileSize_fixlength & 0x0F;
                    byte[] fileSize_Byte_temp = new byte[fileSize_fixlength];
                    fileInputStream.read(fileSize_Byte_temp);
                    byte[] fileSize_byte = new byte[]{0x00, 0x00, 0x00, 0x00};
                    for (int n = 0; n < fileSize_fixlength; n++)
                    {
                        fileSize_byte[fileSize_byte.length - 1 - n] = fileSize_Byte_temp[fileSize_Byte_temp.length - n
                                - 1];
                    }
                    int fileSize = ArrayByteUtil.byteToInt(fileSize_byte);

                    fileIndex = fileInputStream.getFilePointer();

                    // ECC uses a 16-byte IV, matching decFileCBC's ECC chaining width.
                    decryptResult = decFileCBC("ECC", enc_decrypt_cert, ivByte, fileIndex, fileSize, inFile,
                            outFile);
                } else
                {
                    SOR_ExceptionCode.lastErrorCode = 184550425L;
                    throw new SOR_ParameterNotSupportException("文件解密失败:get Algorithm ID fail");
                }

                return decryptResult;

            } catch (Exception e)
            {
                // Catches everything, including the missing-algorithm exception, so callers of the
                // large-file path see false rather than an exception.
                LoggerUtil.errorlog("文件解密失败:decodeEnvelopedFile exceptions !", e);
                return false;
            } finally
            {
                // The RandomAccessFile is closed on every path, including the return of
                // decryptResult.
                if (fileInputStream != null)
                {
                    try
                    {
                        fileInputStream.close();
                    } catch (IOException e)
                    {
                        LoggerUtil.errorlog("文件解密失败:decodeEnvelopedFile exceptions !", e);
                    }
                }
            }
        }
    }

    // ================CMS==================START

    /**
     * 带原文的消息签名
     *
     * @param inData
     */
    @Override
    public String SOF_SignMessage(byte[] inData) throws SOR_CommonClientException, UnsupportedEncodingException
    {
        // Attached signing: the data and the current static sign method go to 14002025, and the
        // signed message comes back Base64-encoded.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(inData);
        ParamEntity param2 = new ParamEntity(signMethod);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_SIGN_MESSAGE, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.debuglog("SOF_SignMessage:inData=" + new String(inData));
            LoggerUtil.errorlog("消息签名失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550409L;
            return null;
        }
    }

    /**
     * 带原文的消息验签
     *
     * @param signedMessage
     */
    @Override
    public boolean SOF_verifySignedMessage(String signedMessage)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // The decoded message and the current sign method are sent; success is decided by the
        // state alone and the body is not read.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(signedMessage));
        ParamEntity param2 = new ParamEntity(signMethod);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_VERIFY_SIGNED_MESSAGE, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            return true;
        } else
        {
            LoggerUtil.debuglog("SOF_verifySignedMessage:inData=" + signedMessage);
            LoggerUtil.debuglog("SOF_verifySignedMessage:signMethod=" + signMethod);
            LoggerUtil.errorlog("消息验签失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550416L;
            return false;
        }
    }

    /**
     * 从签名消息中获取信息
     *
     * @param signedMessage
     * @param type
     */
    @Override
    public byte[] SOF_getInfoFromSignedMessage(String signedMessage, short type)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // type selects which item to extract; the raw body is returned without decoding, leaving
        // the caller to choose how to read it.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(signedMessage));
        ParamEntity param2 = new ParamEntity(type);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GET_INFO_FROM_SIGNED_MESSAGE, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            return messageEntity.getParamBody();
        } else
        {
            LoggerUtil.debuglog("SOF_getInfoFromSignedMessage:SignedMessage=" + signedMessage);
            LoggerUtil.debuglog("SOF_getInfoFromSignedMessage:type=" + type);
            LoggerUtil.errorlog("消息验签失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    /**
     * 不带原文的消息签名
     *
     * @param inData
     */
    @Override
    public String SOF_signMessageDetach(byte[] inData) throws SOR_CommonClientException, UnsupportedEncodingException
    {
        // Detached signing through 14002028 with the static sign method; the output does not carry
        // inData, so SOF_verifySignedMessageDetach needs it again.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(inData);
        ParamEntity param2 = new ParamEntity(signMethod);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_SIGN_MESSAGE_DETACH, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.debuglog("SOF_signMessageDetach:inData=" + new String(inData));
            LoggerUtil.errorlog("消息签名失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550409L;
            return null;
        }
    }

    /**
     * 不带原文的消息验签
     *
     * @param inData
     * @param signedMessage
     */
    @Override
    public boolean SOF_verifySignedMessageDetach(byte[] inData, String signedMessage)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // Unlike attached verification, no sign method is sent, and a zero state still needs a
        // true body to pass.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(inData);
        ParamEntity param2 = new ParamEntity(base64Decode(signedMessage));
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_VERIFY_SIGN_MESSAGE_DETACH, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            if (ArrayByteUtil.byteToBoolean(body))
            {
                return true;
            } else
            {
                LoggerUtil.debuglog("SOF_verifySignedMessageDetach:inData=" + new String(inData));
                LoggerUtil.debuglog("SOF_verifySignedMessageDetach:SignedMessage=" + signedMessage);
                return false;
            }
        } else
        {
            LoggerUtil.debuglog("SOF_verifySignedMessageDetach:inData=" + new String(inData));
            LoggerUtil.debuglog("SOF_verifySignedMessageDetach:SignedMessage=" + signedMessage);
            LoggerUtil.errorlog("消息验签失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550416L;
            return false;
        }
    }

    // ================CMS==================END

    // ================XML==================START

    /**
     * XML签名
     *
     * @param inData
     */
    @Override
    public String SOF_signDataXML(String inData)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // The XML text is sent as a string parameter with the static sign method; the signed XML
        // comes back as text, not Base64.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(inData);
        ParamEntity param2 = new ParamEntity(signMethod);

        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_SIGN_DATA_XML, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return new String(body);
        } else
        {
            LoggerUtil.debuglog("SOF_signDataXML:inData=" + inData);
            LoggerUtil.errorlog("XML签名失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550409L;
            return null;
        }
    }

    /**
     * XML验证
     *
     * @param xmlSignedData
     */
    @Override
    public boolean SOF_VerifySignedDataXml(String xmlSignedData)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // Only the signed XML is sent; the verdict is the boolean body under a zero state.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(xmlSignedData);

        params.add(param1);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_VERIFY_SIGN_DATA_XML, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            if (ArrayByteUtil.byteToBoolean(body))
            {
                return true;
            } else
            {
                LoggerUtil.debuglog("SOF_VerifySignedDataXml:XMLSignedData=" + xmlSignedData);
                return false;
            }
        } else
        {
            LoggerUtil.debuglog("SOF_VerifySignedDataXml:XMLSignedData=" + xmlSignedData);
            LoggerUtil.errorlog("XML验签失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184550416L;
            return false;
        }
    }

    /**
     * 返回签名XML的签名证书信息
     *
     * @param encXmlSignedData
     * @param type
     */
    @Override
    public String SOF_getXMLSignatureInfo(String encXmlSignedData, short type)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // The type code is a short parameter; the answer is default-charset text.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(encXmlSignedData);
        ParamEntity param2 = new ParamEntity(type);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GET_XML_SIGNATURE_INFO, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return new String(body);
        } else
        {
            LoggerUtil.debuglog("SOF_getXMLSignatureInfo:XMLSignedData=" + encXmlSignedData);
            LoggerUtil.debuglog("SOF_getXMLSignatureInfo:type=" + type);
            LoggerUtil.errorlog("获取XML签名信息失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    // ================XML==================END

    // ================TSA==================START

    /**
     * 构造时间戳请求包
     *
     * @param inData
     */
    @Override
    public String SOF_createTimeStampRequest(byte[] inData)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {
        // The true flag is serialised as a boolean parameter after the data; the request package
        // comes back Base64-encoded.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(inData);
        ParamEntity param2 = new ParamEntity(true);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_CREATE_TIME_STAMP_REQUEST, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.debuglog("SOF_createTimeStampRequest:inData=" + new String(inData));
            LoggerUtil.errorlog("创建时间戳请求失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    /**
     * 构造时间戳响应包
     *
     * @param timeStampRequest
     */
    @Override
    public String SOF_createTimeStampResponse(String timeStampRequest)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // Takes the Base64 request built by SOF_createTimeStampRequest and decodes it before
        // sending.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(timeStampRequest));
        params.add(param1);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_CREATE_TIME_STAMP_RESPONSE, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.debuglog("SOF_createTimeStampResponse:TimeStampRequest=" + timeStampRequest);
            LoggerUtil.errorlog("创建时间戳响应失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    /**
     * 验证时间戳信息
     *
     * @param inData
     * @param tsResponseData
     */
    @Override
    public boolean SOF_verifyTimeStamp(String inData, String tsResponseData)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {
        // inData goes as a string parameter while the response is Base64-decoded first; the
        // verdict is the boolean body under a zero state.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(inData);
        ParamEntity param2 = new ParamEntity(base64Decode(tsResponseData));
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_VERIFY_TIME_STAMP, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            if (ArrayByteUtil.byteToBoolean(body))
            {
                return true;
            } else
            {
                LoggerUtil.debuglog("SOF_verifyTimeStamp:inData=" + inData);
                LoggerUtil.debuglog("SOF_verifyTimeStamp:tsResponseData=" + tsResponseData);
                return false;
            }
        } else
        {
            LoggerUtil.debuglog("SOF_verifyTimeStamp:inData=" + inData);
            LoggerUtil.debuglog("SOF_verifyTimeStamp:tsResponseData=" + tsResponseData);
            LoggerUtil.errorlog("验证时间戳信息失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return false;
        }
    }

    /**
     * 获取时间戳信息
     *
     * @param tsResponseData
     * @param type
     */
    @Override
    public String SOF_getTimeStampInfo(String tsResponseData, short type)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // The response is decoded from Base64; the requested item comes back as default-charset
        // text.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(tsResponseData));
        ParamEntity param2 = new ParamEntity(type);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GET_TIME_STAMP_INFO, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return new String(body);
        } else
        {
            LoggerUtil.debuglog("SOF_getTimeStampInfo:tsResponseData=" + tsResponseData);
            LoggerUtil.debuglog("SOF_getTimeStampInfo:type=" + type);
            LoggerUtil.errorlog("解析时间戳失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    // ================TSA==================END

    // ================STF==================START

    /**
     * 构造时间戳请求包
     *
     * @param inData
     */
    @Override
    public String STF_createTSRequest(byte[] inData)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {
        // Sends the same business id and parameters as SOF_createTimeStampRequest, so both produce
        // the same request.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(inData);
        ParamEntity param2 = new ParamEntity(true);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_CREATE_TIME_STAMP_REQUEST, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.debuglog("SOF_createTimeStampRequest:inData=" + new String(inData));
            LoggerUtil.errorlog("创建时间戳请求失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    /**
     * 构造时间戳响应包
     *
     * @param timeStampRequest
     */
    @Override
    public String STF_createTSResponse(String timeStampRequest)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        // Unlike SOF_createTimeStampResponse, this uses business id 14002038 and adds the static
        // sign method.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(timeStampRequest));
        ParamEntity param2 = new ParamEntity(signMethod);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_CREATE_TIME_STAMP_RESPONSE_0033, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            return base64Encode(body);
        } else
        {
            LoggerUtil.debuglog("STF_createTSResponse:TimeStampRequest=" + timeStampRequest);
            LoggerUtil.errorlog("创建时间戳响应失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    /**
     * 验证时间戳有效性
     *
     * @param tsResponseData
     * @param hashAlgId
     * @param signAlgId
     * @param cert
     */
    @Override
    public boolean STF_verifyTSValidity(String tsResponseData, int hashAlgId, int signAlgId, String cert)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {
        // The algorithm ids travel as int parameters; the certificate is decoded from Base64
        // before sending.
        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(tsResponseData));
        ParamEntity param2 = new ParamEntity(hashAlgId);
        ParamEntity param3 = new ParamEntity(signAlgId);
        ParamEntity param4 = new ParamEntity(base64Decode(cert));
        params.add(param1);
        params.add(param2);
        params.add(param3);
        params.add(param4);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_VERIFY_TIME_STAMP_0033, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            if (ArrayByteUtil.byteToBoolean(body))
            {
                return true;
            } else
            {
                LoggerUtil.debuglog("STF_verifyTSValidity:tsResponseData=" + tsResponseData);
                LoggerUtil.debuglog("STF_verifyTSValidity:hashAlgId=" + hashAlgId);
                LoggerUtil.debuglog("STF_verifyTSValidity:signAlgId=" + signAlgId);
                LoggerUtil.debuglog("STF_verifyTSValidity:cert=" + cert);
                return false;
            }
        } else
        {
            LoggerUtil.debuglog("STF_verifyTSValidity:tsResponseData=" + tsResponseData);
            LoggerUtil.debuglog("STF_verifyTSValidity:hashAlgId=" + hashAlgId);
            LoggerUtil.debuglog("STF_verifyTSValidity:signAlgId=" + signAlgId);
            LoggerUtil.debuglog("STF_verifyTSValidity:cert=" + cert);
            LoggerUtil.errorlog("验证时间戳信息失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return false;
        }
    }

    /**
     * 获取时间戳信息
     *
     * @param tsResponseData
     * @param type
     */
    @Override
    public String STF_getTSInfo(String tsResponseData, short type)
            throws SOR_CommonClientException, UnsupportedEncodingException
    {

        ArrayList params = new ArrayList();
        ParamEntity param1 = new ParamEntity(base64Decode(tsResponseData));
        ParamEntity param2 = new ParamEntity(type);
        params.add(param1);
        params.add(param2);

        MessageEntity messageEntity = sendAndReceiveMsg(BusinessConstant.SOF_GET_TIME_STAMP_INFO_0033, params);

        int stateID = messageEntity.getStateId();

        if (stateID == 0)
        {
            byte[] body = messageEntity.getParamBody();
            // Unlike SOF_getTimeStampInfo, the body is decoded with the configured encoding, which
            // can throw UnsupportedEncodingException.
            return new String(body, PropertiesConfig.getEncoding());
        } else
        {

            LoggerUtil.debuglog("STF_getTSInfo:tsResponseData=" + tsResponseData);
            LoggerUtil.debuglog("STF_getTSInfo:type=" + type);
            LoggerUtil.errorlog("解析时间戳失败,服务端返回状态码:" + stateID + " 错误信息为:" + new String(messageEntity.getParamBody()));
            SOR_ExceptionCode.lastErrorCode = 184549377L;
            return null;
        }
    }

    // ================STF==================END

    /**
     * 初始化环境，实际与SOF_getInstance等效
     *
     * @param appName 签名应用名
     */
    @Override
    public void STF_InitEnvironment(String appName) throws SOR_SVSConnectException, SOR_InitException,
            SOR_AppNotFoundException
    {
        // Delegates to SOF_getInstance with the same name; its exceptions pass straight through.
        SOF_getInstance(appName);
    }

    /**
     * 清理环境，此处无需处理
     */
    @Override
    public void STF_clearEnvironment()
    {

    }

    /**
     * 结束算法引擎
     *
     * @return 始终返回true
     */
    @Override
    public boolean SOF_finalizeEngine()
    {
        // Nothing is released here and the result is always true; the static sign and encrypt
        // methods keep their values.
        return true;
    }

}
