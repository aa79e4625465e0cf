/*
 * Wraps a single SecurityEngine and exposes its signing, verification-info, encryption, digest,
 * timestamp and random-number calls in String and byte[] forms. String inputs are turned into
 * bytes with the encoding from PropertiesConfig.getEncoding(), and certificates, keys and
 * ciphertexts passed as strings are Base64-decoded with Base64Util. Binary engine results are
 * Base64-encoded before being returned as strings. An unsupported encoding is logged and turned
 * into a null return, not an exception. signFile and encryptFile do more than delegate: they hash
 * a file or encrypt it in chunks.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.FileUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.utils.sm3Util.SM3Digest;
import cn.org.bjca.client.utils.HashUtil;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.List;
import cn.org.bjca.client.utils.LocalCipherUtil;
import cn.org.bjca.security.SecurityUtil;

/**
 * Description:默认加密、签名以及验签处理
 *
 */
public class DefaultSecurityEngineDeal extends SecurityEngineDeal {

    /**
     * The engine that every method in this class delegates to; it is created once in the
     * constructor and shared by all calls on this instance.
     */
    private SecurityEngine safeEng = null;

    /**
     * The type string is handed unchanged to the SecurityEngine constructor; it selects nothing in
     * this class itself.
     */
    public DefaultSecurityEngineDeal(String type) {
        safeEng = new SecurityEngine(type);
    }

    /**
     * base64解码
     */
    @Override
    public byte[] base64Decode(String base64Str
    ) {

        // Base64 calls go to the engine's own codec, while the other methods below use a new
        // Base64Util each time.
        return safeEng.base64Decode(base64Str);
    }

    /**
     * base64编码
     */
    @Override
    public String base64Encode(byte[] data
    ) {
        return safeEng.base64Encode(data);
    }

    /**
     * 申请一个本地时间戳
     */
    @Override
    public String createTSByOriginalData(String
                                                 originalData

    ) throws CommonClientException {
        // The text is encoded with the configured charset, so the same string can give different
        // timestamp input under a different PropertiesConfig encoding.
        byte[] data = null;
        try {
            data = originalData.
                    getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            // A bad configured encoding gives null rather than CommonClientException, so callers
            // must check for null as well as catch.
            return null;
        }
        return safeEng.createTSByOriginalData(data);
    }

    /**
     * 申请一个本地时间戳
     */
    @Override
    public String createTSByOriginalData(byte[] originalData

    ) throws CommonClientException {

        return safeEng.createTSByOriginalData(originalData);
    }

    /**
     * 申请时间戳
     */
    @Override
    public String createTimeStamp(
            String sFile
    ) throws CommonClientException {
        // The path string is passed on unchanged; it is not encoded into bytes the way
        // createTimeStampRequest(String) does with its argument.
        return safeEng.createTimeStamp(sFile);
    }

    /**
     * 签发时间戳-不带证书
     */
    @Override
    public String createTimeStampNoCert(
            String sFile
    ) throws CommonClientException {
        return safeEng.createTimeStampNoCert(sFile);
    }

    /**
     * 申请时间戳请求原文
     */
    @Override
    public String createTimeStampRequest(
            String sFile

    ) throws CommonClientException {


        byte[] data = null;

        try {
            // Although the parameter is named like a file, its text content itself is encoded and
            // used as the request data; no file is read here.
            data = sFile.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }
        return safeEng.createTimeStampRequest(data);
    }

    /**
     * 申请时间戳请求原文
     */
    @Override
    public String createTimeStampRequest(
            byte[] sFile

    ) throws CommonClientException {

        return safeEng.createTimeStampRequest(sFile);
    }

    /**
     * 注销
     */
    @Override
    public boolean finalizeEngine() {
        // Calls the engine's finalizeAllEngine and returns its result unchanged.
        return safeEng.finalizeAllEngine();
    }

    /**
     * 获取随机数，生成以base64编码的随机数字符串。
     *
     * @param len 随机数的长度【字节数】
     */
    @Override
    public String genRandom(int len) throws CommonClientException {

        // A null result from the engine is passed on as null, so Base64Util is never given a null
        // array here.
        byte[] rand = safeEng.genRandom(len);
        if (rand == null) return null;
        return new Base64Util().BJS_EncodeBase64(rand);
    }

    /**
     * 获取证书信息
     */
    @Override
    public String getCertInfo(
            String inCert, int type) throws CommonClientException {

        // The certificate is taken as Base64 text and decoded to DER bytes before the engine reads
        // the field chosen by type.
        byte[] cert = new Base64Util().BJS_DecodeBase64(inCert);
        return safeEng.getCertInfo(cert, type);
    }

    /**
     * 获取自定义拓展项的内容
     */
    @Override
    public String getCertInfoByOid(String inCert, String pOID) throws CommonClientException {

        byte[] cert = new Base64Util().BJS_DecodeBase64(inCert);
        return safeEng.getCertInfoByOid(cert, pOID);
    }

    /**
     * Decodes the Base64 PKCS#7 signature, pulls out one item through the byte[] overload, then
     * picks the string form from type. Type 1 is returned as text and types 2 to 4 as Base64; any
     * other type gives null.
     */
    @Override
    public String getP7SignatureInfo(String
                                             inSign, int type
    ) throws CommonClientException {
        Base64Util base64Util = new Base64Util();

        byte[] dVerify = getP7SignatureInfo(base64Util.
                BJS_DecodeBase64(inSign), type);
        // Type 1 is treated as text in the configured charset; for example, an original text of
        // "abc" comes back as "abc", not as Base64.
        if (type == 1) {
            try {
                return new String(dVerify
                        , PropertiesConfig.getEncoding());
            } catch (UnsupportedEncodingException e) {
                LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                return null;
            }
        } else if (type == 2 || type == 3 || type == 4) {
            // Type 4 reaches the engine as type 1 (see the byte[] overload), so it gives the same
            // bytes as type 1, but Base64-encoded instead of decoded as text.
            return base64Util.BJS_EncodeBase64(dVerify);
        } else {
            return null;
        }
    }

    @Override
    public byte[] getP7SignatureInfo(byte[]
                                             inSign, int type
    ) throws CommonClientException {
        // Only types 1 to 4 are accepted; any other value returns null without calling the engine.
        if (type == 1 || type == 2 || type == 3) {
            return safeEng.getP7SignatureInfo(inSign, type);
        } else if (type == 4) {
            // Type 4 is forwarded to the engine as type 1, so the engine only ever sees the values
            // 1, 2 and 3.
            return safeEng.getP7SignatureInfo(inSign, 1);
        } else {
            return null;
        }
    }

    /**
     * 获取服务器证书
     */
    @Override
    public String getServerCertificate(
    ) throws CommonClientException {
        // The server certificate is fetched fresh from the engine on every call and returned
        // Base64-encoded.
        byte[] scert = safeEng.getServerCertificate();
        return new Base64Util().BJS_EncodeBase64(scert);
    }

    /**
     * 获得时间戳签名证书  Base64编码形式返回
     */
    @Override
    public String getTSServerCertificate() throws CommonClientException {

        byte[] tsscert = safeEng.getTSServerCertificate();

        return new Base64Util().BJS_EncodeBase64(tsscert);
    }

    /**
     * 获取时间戳信息
     */
    @Override
    public String getTimeStampInfo(
            String inTS, int type
    ) throws CommonClientException {

        // Unlike the certificate methods, the timestamp string is handed to the engine as it is,
        // with no Base64 decoding here.
        return safeEng.getTimeStampInfo(inTS, type);
    }

    /**
     * 获取XML签名信息
     */
    @Override
    public String getXMLSignatureInfo(
            String doc,
            int certNo

    ) throws CommonClientException {
        byte[] data = null;
        try {
            // The XML document is encoded with the configured charset before parsing, so its bytes
            // must match the encoding that was signed.
            data = doc.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }
        return safeEng.getXMLSignatureInfo(data, certNo);
    }

    /**
     * 获取XML签名信息
     */
    @Override
    public String getXMLSignatureInfo(
            byte[] doc,
            int certNo

    ) throws CommonClientException {

        return safeEng.getXMLSignatureInfo(doc, certNo);
    }

    /**
     * 计算原文摘要
     */
    @Override
    public byte[] hashData(String doc

    ) {

        byte[] data = null;
        try {
            data = doc.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }
        // The digest algorithm is whatever the engine's hash_byte uses; this class does not choose
        // it.
        return safeEng.hash_byte(data);
    }

    /**
     * 计算原文摘要
     */
    @Override
    public byte[] hashData(byte[] doc

    ) {
        return safeEng.hash_byte(doc);
    }

    /**
     * 私钥解密
     */
    @Override
    public String priKeyDecrypt(
            String data) throws CommonClientException {
        Base64Util util = new Base64Util();

        // The Base64 ciphertext is decoded before decryption, and a null plaintext from the engine
        // is passed on as null.
        byte[] buf = safeEng.priKeyDecrypt(util.BJS_DecodeBase64(data));

        if (buf == null)
            return null;
        // The plaintext bytes become a String with the configured charset from
        // PropertiesConfig.getEncoding().
        try {
            return new String(buf, PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }
    }

    /**
     * 私钥解密
     */
    @Override
    public byte[] priKeyDecrypt(
            byte[] data) throws CommonClientException {


        byte[] buf = safeEng.priKeyDecrypt(data);
        return buf;
    }

    /**
     * 公钥加密
     *
     */
    @Override
    public String pubKeyEncrypt(
            String base64Cert,
            String sPlainText) throws CommonClientException {
        Base64Util base64Util = new Base64Util();
        byte[] data = null;
        try {
            data = sPlainText.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }
        // The recipient certificate is Base64-decoded and the plaintext charset-encoded; the
        // ciphertext is returned Base64-encoded.
        byte[] cert = base64Util.BJS_DecodeBase64(base64Cert);
        byte[] buf = safeEng.pubKeyEncrypt(cert, data);

        return base64Util.BJS_EncodeBase64(buf);
    }

    /**
     * 公钥加密
     */
    @Override
    public byte[] pubKeyEncrypt(
            String base64Cert,
            byte[] data) throws CommonClientException {

        byte[] cert = new Base64Util().BJS_DecodeBase64(base64Cert);
        byte[] buf = safeEng.pubKeyEncrypt(cert, data);

        return buf;
    }


    /**
     * 数字信封加密
     *
     * @param base64Cert base64编码的证书
     * @param data       原文
     * @throws CommonClientException
     */
    @Override
    public byte[] encodeEnvelopedData(
            String base64Cert,
            byte[] data) throws CommonClientException {


        // The certificate comes in as Base64 while the data and the returned envelope stay raw
        // bytes.
        byte[] cert = new Base64Util().BJS_DecodeBase64(base64Cert);
        byte[] buf = safeEng.encodeEnvelopedData(cert, data);

        return buf;
    }


    /**
     * 数字信封解密
     *
     * @param data 数字信封
     * @throws CommonClientException
     */
    @Override
    public byte[] decodeEnvelopedData(
            byte[] data) throws CommonClientException {


        byte[] buf = safeEng.decodeEnvelopedData(data);

        return buf;
    }

    /**
     * 私钥签名
     */
    @Override
    public String signData(String
                                   data

    ) throws CommonClientException {

        byte[] para = null;
        try {
            para = data.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }
        // The signature is made over the configured-charset bytes of the text and returned
        // Base64-encoded.
        byte[] sign = safeEng.signData(para);

        return new Base64Util().BJS_EncodeBase64(sign);
    }

    /**
     * 私钥签名
     */
    @Override
    public String signData(byte[]
                                   data

    ) throws CommonClientException {

        byte[] sign = safeEng.signData(data);

        return new Base64Util().BJS_EncodeBase64(sign);
    }

    /**
     * 私钥签名 --- 同时获得时间戳
     */
    @Override
    public byte[] signDataAndTime(byte[]
                                          data

    ) throws CommonClientException {

        // The engine's combined signature and timestamp result is returned as raw bytes, with no
        // Base64 step.
        return safeEng.signDataAndTime(data);
    }

    /**
     * 私钥签名 --- 直接获得byte[]
     */
    @Override
    public byte[] signDataReByte(byte[]
                                         data

    ) throws CommonClientException {
        // Same engine call as signData(byte[]), but the raw signature bytes are returned instead
        // of Base64 text.
        byte[] sign = safeEng.signData(data);

        return sign;
    }

    /**
     * 生成私钥签名 --- 直接获得byte[]-无DER编码
     */
    @Override
    public byte[] signDataNoDER(byte[]
                                        data

    ) throws CommonClientException {
        // Delegates to the engine's signDataNoDER and returns the bytes unchanged.
        byte[] sign = safeEng.signDataNoDER(data);

        return sign;
    }

    /**
     * 生成P7格式的带原文签名
     */
    @Override
    public String signDataByP7Attach(String
                                             data

    ) throws CommonClientException {
        Base64Util base64 = new Base64Util();

        byte[] para = null;
        try {
            para = data.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }
        // The PKCS#7 structure holds the original text, so the charset chosen here decides which
        // bytes a verifier will find inside it.
        byte[] sign = safeEng.signDataByP7Attach(para);
        return base64.BJS_EncodeBase64(sign);
    }

    /**
     * 生成P7格式的带原文签名
     */
    @Override
    public String signDataByP7Attach(
            byte[] data) throws CommonClientException {

        return new Base64Util().BJS_EncodeBase64(safeEng.signDataByP7Attach(data));
    }

    /**
     * 生成P7格式的不带原文签名
     */
    @Override
    public String signDataByP7Detach(
            byte[] data) throws CommonClientException {
        // Only the signature is packed; the verifier must supply the same data bytes separately.
        return new Base64Util().BJS_EncodeBase64(safeEng.signDataByP7Detach(data));
    }

    /**
     * XML签名
     */
    @Override
    public String signDataByXML(String para1
    ) throws CommonClientException {

        byte[] para = null;
        try {
            para = para1.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }
        // The engine returns the XML signature as a String, so no Base64 step is applied.
        return safeEng.signDataByXML(para);
    }

    /**
     * XML签名
     */
    @Override
    public String signDataByXML(byte[] data
    ) throws CommonClientException {
        return safeEng.signDataByXML(data);
    }

    /**
     * 文件签名
     */
    @Override
    public String signFile(String

                                   inPath

    ) throws CommonClientException {

        // Signs a file by hashing it here, then signing the hash. The cert type is read from field
        // 31 of the server certificate, and the digest is either the engine's configured algorithm
        // or a default for that cert type.
        ArrayByteUtil arrayUtil = new ArrayByteUtil();
        Base64Util base64 = new Base64Util();
        byte[] cert = safeEng.getServerCertificate();

        String certType = null;
        try {
            // If reading the cert type fails, the error is only logged; certType stays null and
            // the branch below then returns null.
            certType = safeEng.getCertInfo(cert, 31);
        } catch (Exception e) {

            LoggerUtil.errorlog("The getCertInfo Exception!", e);
            LoggerUtil.debuglog("The getCertInfo Exception!");
        }

        byte[] appAlg = null;
        try {
            // A failure to get the engine's hash algorithm ends the call with null.
            appAlg = safeEng.getHashAlg();
        } catch (Exception e) {
            LoggerUtil.errorlog("get Hash Alg Exception!", e);
            LoggerUtil.debuglog("get Hash Alg Exception!");
            return null;
        }

        String Alg = "";
        // With no configured algorithm, RSA certificates default to SHA1 and ECC certificates to
        // SM3. A configured algorithm is decoded from its bytes with the default charset.
        if (appAlg == null && "RSA".equals(certType)) {
            Alg = "SHA1";
        } else if (appAlg == null && "ECC".equals(certType)) {
            Alg = "SM3";
        } else if (appAlg != null) {
            Alg = new String(appAlg
            );
        }

        byte[] hashValue = null;

        // RSA hashes the file with no user id, while ECC passes the id read below. Any other or
        // unknown cert type returns null without signing.
        if ("RSA".equals(certType)) {
            hashValue = arrayUtil.hashFileByAppAlg(Alg, inPath, null);
        } else if ("ECC".equals(certType)) {
            String UID = null;
            try {
                // Certificate field 33 is read as the id for the ECC hash; if that fails, null is
                // passed on as the id.
                UID = safeEng.getCertInfo(cert, 33);
            } catch (Exception e) {
                LoggerUtil.errorlog("The getCertInfo Exception!", e);
                LoggerUtil.debuglog("The getCertInfo Exception!");
            }
            hashValue = arrayUtil.hashFileByAppAlg(Alg, inPath, UID);
        } else {
            return null;
        }

        // The precomputed digest is signed directly, so the file is read only once, by
        // hashFileByAppAlg.
        byte[] b64c = safeEng.signHashedData(hashValue);

        return base64.BJS_EncodeBase64(b64c);
    }

    /**
     * 对称解密
     */
    @Override
    public String symmDecryptData(String key,
                                  String input

    ) throws CommonClientException {
        Base64Util util = new Base64Util();
        // Both key and ciphertext arrive as Base64; the plaintext is turned into a String with the
        // configured charset.
        byte[] sym = util.BJS_DecodeBase64(key);
        byte[] sin = util.BJS_DecodeBase64(input);
        byte[] buf = safeEng.symmDecryptData(sym, sin);
        if (buf == null) return null;
        try {
            return new String(buf, PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }
    }

    /**
     * 对称解密
     */
    @Override
    public byte[] symmDecryptData(String key,
                                  byte[] data

    ) throws CommonClientException {

        byte[] sym = new Base64Util().BJS_DecodeBase64(key);
        byte[] buf = safeEng.symmDecryptData(sym, data);
        return buf;
    }

    /**
     * 对称加密
     */
    @Override
    public String symmEncryptData(String key,
                                  String
                                          data

    ) throws CommonClientException {
        Base64Util base64 = new Base64Util();
        byte[] keyValue = base64.BJS_DecodeBase64(key);

        byte[] para = null;
        try {
            para = data.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }

        // A null ciphertext from the engine gives null rather than a Base64 encoding of nothing.
        byte[] buf = safeEng.symmEncryptData(keyValue, para);
        if (buf == null) {
            return null;
        }
        return base64.BJS_EncodeBase64(buf);
    }

    /**
     * 对称加密
     */
    @Override
    public byte[] symmEncryptData(String key,
                                  byte[] data

    ) throws CommonClientException {
        byte[] keyValue = new Base64Util().BJS_DecodeBase64(key);

        byte[] buf = safeEng.symmEncryptData(keyValue, data);
        if (buf == null) {
            return null;
        }
        return buf;
    }

    /**
     * 文件加密
     *
     * @param key               base64编码密钥
     * @param transFileAbsolute 待加密文件路径
     * @param transFileEncAfter 加密结果文件路径
     */
    @Override
    public boolean encryptFile(String key,
                               String transFileAbsolute, String transFileEncAfter) throws InitException, CommonClientException, ParameterTooLongException {

        // Encrypts a file with a Base64 symmetric key. A missing input file, an output path that
        // cannot be created, or no server certificate from the engine raises InitException. Files
        // under 5 MB are encrypted in one call, and files from 5 MB up to 1 GB in 128 KB chunks.
        File file_in = new
                File(transFileAbsolute);
        if (file_in.exists() == false)
            throw new InitException(
                    "inFile is not exist");
        File file_out = new File(transFileEncAfter

        );
        if (file_out.exists() == false)
            try {
                // Creating the output file up front checks that its path is writable; the
                // large-file branch later deletes and reopens it.
                file_out.createNewFile();
            } catch (IOException e) {
                throw new InitException(
                        "outFile path is not exist");
            }

        byte[] serverCertificate = safeEng.getServerCertificate();
        // A null server certificate is reported as "Get Instance fail"; the certificate itself is
        // not used by the encryption.
        if (null == serverCertificate) {
            throw new InitException(
                    "Get Instance fail");
        }
        byte[] symmKey = new Base64Util().BJS_DecodeBase64(key);
        long len = file_in.length();

        // The limits are 5,242,880 bytes for chunking and 1,073,741,824 bytes as the upper bound;
        // a file of exactly 1 GB is still accepted.
        if (len >= 5 * mb) {
            if (len > 1024 * mb) {
                LoggerUtil.errorlog("The file is larger than 1024M");
                LoggerUtil.debuglog("The file is larger than 1024M");
                throw new ParameterTooLongException("The file is larger than 1024M");
            }
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                int size = 128 * 1024;
                // count is the number of whole 128 KB blocks and more is the leftover. For
                // example, 5,242,980 bytes gives count 40 and more 100.
                long count = len / size;
                byte[] data = new byte[size];
                int more = (int) (len % size);
                byte[] moredata = new byte[more];

                // the last full block is encrypted together with the remainder, with padding
                if (more >= 0) {
                    // more is never negative, so this always runs. For 5,242,980 bytes, 39 blocks
                    // go without padding and a final 131,172-byte chunk is padded.
                    count--;
                    moredata = new byte[more + size];
                }
                // Deleting the file before opening it in append mode means each run starts the
                // ciphertext in an empty file.
                File file = new File(transFileEncAfter);
                if (file.exists()) {
                    file.delete();
                }
                fileInputStream = new FileInputStream(file_in);
                fileOutputStream = new FileOutputStream(file, true);
                // Middle blocks use the no-padding call so their ciphertexts can simply be joined;
                // only the last call pads.
                for (int i = 0; i < count; i++) {
                    fileInputStream.read(data);
                    fileOutputStream.write(safeEng.symmEncryptDataNoPadding(symmKey, data));
                }
                // The final buffer holds the last full block plus the leftover bytes. When more is
                // 0 it is exactly one 131,072-byte block.
                fileInputStream.read(moredata);
                fileOutputStream.write(safeEng.symmEncryptData(symmKey, moredata));

            } catch (FileNotFoundException e) {
                LoggerUtil.errorlog("读取文件发生异常 :", e);
                LoggerUtil.debuglog("读取文件发生异常 :", e);
                return false;
            } catch (IOException e) {
                LoggerUtil.errorlog("读取文件发生异常 :", e);
                LoggerUtil.debuglog("读取文件发生异常 :", e);
                return false;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        LoggerUtil.errorlog("关闭文件流发生异常 :", e);
                        LoggerUtil.debuglog("关闭文件流发生异常 :", e);
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        LoggerUtil.errorlog(
                                "关闭文件流发生异常 :", e);
                        LoggerUtil.debuglog("关闭文件流发生异常 :", e);
                    }

                }

            }
            // Returns true once every chunk is written; I/O errors are logged and give false, and
            // the streams are closed in finally.
            return true;
        } else {
            FileUtil fileUtil = new FileUtil();
            // Small files are read fully into memory and encrypted with padding in a single call.
            byte[] data = fileUtil
                    .readFile(transFileAbsolute);
            if (data == null)
                return false;
            byte[] cipher = safeEng.symmEncryptData(symmKey, data);
            if (cipher == null)
                return false;
            // writeFile's result is treated as a status code, and any value other than 0 counts as
            // failure.
            if (fileUtil.writeFile(cipher, transFileEncAfter) != 0)
                return false;
        }
        return true;
    }


    private static final int kb = 1024;

    private static final int mb = 1024 * 1024;

    private static final int blockLenSM4 = 128 * kb;


    @Override
    public boolean encryptFile(String symmKey, byte[] IV, String srcFilePath, String destFilePath)
            throws InitException, CommonClientException, ParameterTooLongException
    {
        File inFile = new File(srcFilePath);
        if (!inFile.exists())
        {
            throw new InitException("inFile is not exist");
        }
        File outFile = new File(destFilePath);
        if (!outFile.exists())
        {
            try
            {
                outFile.createNewFile();
            }
            catch (IOException e)
            {
                throw new InitException("outFile path is not exist");
            }
        }

        if (safeEng.getServerCertificate() == null)
        {
            throw new InitException("Get Instance fail");
        }

        byte[] desSymmKey = new Base64Util().BJS_DecodeBase64(symmKey);
        int desKeyLen = desSymmKey == null ? 0 : desSymmKey.length;
        long fileSize = inFile.length();

        if (fileSize >= 5 * mb)
        {
            if (fileSize > 1024 * mb)
            {
                LoggerUtil.errorlog("The file is larger than 1024M");
                LoggerUtil.debuglog("The file is larger than 1024M");
                throw new ParameterTooLongException("The file is larger than 1024M");
            }

            byte[] lastEncryptedIV = IV == null ? null : Arrays.copyOf(IV, 16);

            long count = fileSize / blockLenSM4;
            byte[] buffSM4 = new byte[blockLenSM4];
            int lastBlockLength = (int) (fileSize % blockLenSM4);
            byte[] buff = new byte[lastBlockLength];
            if (lastBlockLength >= 0)
            {
                count--;
                buff = new byte[blockLenSM4 + lastBlockLength];
            }

            FileInputStream fin = null;
            FileOutputStream foutTrue = null;
            try
            {
                File outFileTrue = new File(destFilePath);
                if (outFileTrue.exists())
                {
                    // 删除已经存在的文件
                    outFileTrue.delete();
                }

                fin = new FileInputStream(inFile);
                foutTrue = new FileOutputStream(outFileTrue, true);
                byte[] op4 = null;
                for (int i = 0; i < count; i++)
                {
                    fin.read(buffSM4);
                    if (desKeyLen == 24)
                    {
                        op4 = safeEng.symmEncryptDataNoPadding(desSymmKey, buffSM4);
                    }
                    else if (desKeyLen == 16)
                    {
                        int IVLen = lastEncryptedIV == null ? 0 : lastEncryptedIV.length;
                        if (IVLen != 16)
                        {
                            throw new CommonClientException("SM4_CBC iv len is not 16, iv len = " + IVLen);
                        }
                        op4 = safeEng.symmEncryptDataCBCSM4NoPadding(desSymmKey, lastEncryptedIV, buffSM4);
                        // the last cipher block chains into the next chunk
                        int p = op4.length;
                        lastEncryptedIV = Arrays.copyOfRange(op4, p - 16, p);
                    }
                    else
                    {
                        throw new CommonClientException("unsupported key len = " + desKeyLen);
                    }
                    foutTrue.write(op4);
                }

                fin.read(buff);
                if (desKeyLen == 24)
                {
                    op4 = safeEng.symmEncryptData(desSymmKey, buff);
                }
                else if (desKeyLen == 16)
                {
                    op4 = safeEng.symmEncryptDataCBCSM4(desSymmKey, lastEncryptedIV, buff);
                }
                foutTrue.write(op4);
                return true;

            }
            catch (FileNotFoundException dnfe)
            {
                LoggerUtil.errorlog("读取文件发生异常 :", dnfe);
                LoggerUtil.debuglog("读取文件发生异常 :", dnfe);
            }
            catch (IOException ioe)
            {
                LoggerUtil.errorlog("读取文件发生异常 :", ioe);
                LoggerUtil.debuglog("读取文件发生异常 :", ioe);
            }
            finally
            {
                if (fin != null)
                {
                    try
                    {
                        fin.close();
                    }
                    catch (IOException e)
                    {
                        LoggerUtil.errorlog("关闭文件流发生异常 :", e);
                        LoggerUtil.debuglog("关闭文件流发生异常 :", e);
                    }
                }
                if (foutTrue != null)
                {
                    try
                    {
                        foutTrue.close();
                    }
                    catch (IOException ioe1)
                    {
                        LoggerUtil.errorlog("关闭文件流发生异常 :", ioe1);
                        LoggerUtil.debuglog("关闭文件流发生异常 :", ioe1);
                    }
                }
            }
            return false;
        }
        else
        {
            FileUtil fu = new FileUtil();
            byte[] plainContent = fu.readFile(srcFilePath);
            if (plainContent == null)
            {
                return false;
            }

            byte[] encryptContent = null;
            if (desKeyLen == 24)
            {
                encryptContent = safeEng.symmEncryptData(desSymmKey, plainContent);
            }
            else if (desKeyLen == 16)
            {
                int IVLen = IV == null ? 0 : IV.length;
                if (IVLen != 16)
                {
                    throw new CommonClientException("SM4_CBC iv len is not 16, iv len = " + IVLen);
                }
                encryptContent = safeEng.symmEncryptDataCBCSM4(desSymmKey, IV, plainContent);
            }
            else
            {
                throw new CommonClientException("unsupported key len = " + desKeyLen);
            }

            if (encryptContent == null)
            {
                return false;
            }
            else
            {
                return fu.writeFile(encryptContent, destFilePath) == 0;
            }
        }
    }

    @Override
    public boolean decryptFile(String symmKey, String srcFilePath, String destFilePath)
            throws ParameterTooLongException, InitException, CommonClientException
    {
        File inFile = new File(srcFilePath);
        if (!inFile.exists())
        {
            throw new InitException("inFile is not exist");
        }
        File outFile = new File(destFilePath);
        if (!outFile.exists())
        {
            try
            {
                outFile.createNewFile();
            }
            catch (IOException e)
            {
                throw new InitException("outFile path is not exist");
            }
        }

        if (safeEng.getServerCertificate() == null)
        {
            throw new InitException("Get Instance fail");
        }

        byte[] desSymmKey = new Base64Util().BJS_DecodeBase64(symmKey);

        long fileSize = inFile.length();

        if (fileSize >= 5 * mb)
        {
            if (fileSize > 1024 * mb)
            {
                LoggerUtil.errorlog("The file is larger than 1024M");
                LoggerUtil.debuglog("The file is larger than 1024M");
                throw new ParameterTooLongException("The file is larger than 1024M");
            }
            long blockLen = 65536;
            long count = fileSize / blockLen;
            byte[] buff = new byte[65536];
            int lastBlockLength = (int) (fileSize % blockLen);
            byte[] buff2 = new byte[lastBlockLength];
            if (lastBlockLength >= 0)
            {
                count--;
                buff2 = new byte[lastBlockLength + 65536];
            }

            FileInputStream fin = null;
            FileOutputStream foutTrue = null;
            try
            {
                File outFileTrue = new File(destFilePath);
                if (outFileTrue.exists())
                {
                    // 删除已经存在的文件
                    outFileTrue.delete();
                }

                fin = new FileInputStream(inFile);
                foutTrue = new FileOutputStream(outFileTrue, true);

                for (int i = 0; i < count; i++)
                {
                    fin.read(buff);
                    byte[] op3 = safeEng.symmDecryptDataNoPadding(desSymmKey, buff);
                    if (op3 == null)
                    {
                        LoggerUtil.errorlog("decryptFile fail");
                        return false;
                    }
                    foutTrue.write(op3);
                }

                fin.read(buff2);
                byte[] op5 = safeEng.symmDecryptData(desSymmKey, buff2);
                if (op5 == null)
                {
                    return false;
                }
                foutTrue.write(op5);
                return true;

            }
            catch (FileNotFoundException dnfe)
            {
                LoggerUtil.errorlog("读取文件发生异常 :", dnfe);
                LoggerUtil.debuglog("读取文件发生异常 :", dnfe);
            }
            catch (IOException ioe)
            {
                LoggerUtil.errorlog("读取文件发生异常 :", ioe);
                LoggerUtil.debuglog("读取文件发生异常 :", ioe);
            }
            finally
            {
                if (fin != null)
                {
                    try
                    {
                        fin.close();
                    }
                    catch (IOException e)
                    {
                        LoggerUtil.errorlog("关闭文件流发生异常 :", e);
                        LoggerUtil.debuglog("关闭文件流发生异常 :", e);
                    }
                }

                if (foutTrue != null)
                {
                    try
                    {
                        foutTrue.close();
                    }
                    catch (IOException ioe1)
                    {
                        LoggerUtil.errorlog("关闭文件流发生异常 :", ioe1);
                        LoggerUtil.debuglog("关闭文件流发生异常 :", ioe1);
                    }
                }
            }
            return false;
        }
        else
        {
            FileUtil fu = new FileUtil();
            byte[] desFileContent = fu.readFile(srcFilePath);
            if (desFileContent == null)
            {
                return false;
            }
            byte[] plainContent = safeEng.symmDecryptData(desSymmKey, desFileContent);
            if (plainContent == null)
            {
                return false;
            }
            else
            {
                return fu.writeFile(plainContent, destFilePath) == 0;
            }
        }
    }



	
	/**
	 * @param key     base64编码后的密钥
	 * @param iv      iv向量
	 * @param infile  需要解密的文件
	 * @param outfile 解密之后的文件
	 * @return 成功:true 失败:false
	 */
	@Override
	public boolean decryptFile(String key, byte[] iv, String infile, String outfile)
			throws ParameterTooLongException, InitException, CommonClientException {

		// A missing input file is reported as InitException rather than as a false return.
		File inFile = new File(infile);
		if(!inFile.exists()){
			throw new InitException("inFile is not exist");
		}
		
		// Creating the output file up front makes an unwritable or missing directory fail as
		// InitException before any decryption work starts.
		File outFile = new File(outfile);
		if(!outFile.exists()) {
			try {
				outFile.createNewFile();
			}catch (IOException e) {
				throw new InitException("outFile path is not exist");
			}
			
		}
		// A null server certificate is treated as an engine that was never initialised.
		if(safeEng.getServerCertificate() == null){
            throw new InitException("Get Instance fail");
		}
		
		int keyLen=0;
		Base64Util base64Util = new Base64Util();
		// keyLen stays 0 if the key does not decode, which later falls into the "unsupported key
		// len" branch; 24 bytes selects symmDecryptData and 16 bytes selects SM4 CBC.
		byte[] desKey = base64Util.BJS_DecodeBase64(key);
		if(desKey != null){
			keyLen = desKey.length;
		}
		
		//如果传入的文件，也就是需要解密的文件大于等于5M，则进行分块解密
		long sourceFileLen =inFile.length();
		// 5 MB is 5,242,880 bytes; anything smaller takes the single-call path further down.
		if(sourceFileLen >= 5 * mb){
			//判断传入的加密文件大小，是否在规定范围内
			if(sourceFileLen <= 1024 * mb){
				// A null iv stays null; otherwise copyOf yields exactly 16 bytes, truncating or
				// zero-padding, and works on a copy so the chaining below never alters the caller's iv.
				byte[] tempIv = iv == null ? null : Arrays.copyOf(iv, 16);
				// Example: a 5,242,980-byte file gives major = 80 full chunks and a remainder of
				// 100 bytes.
				long major = sourceFileLen / 65536;
				byte[] sourceFileTrunk = new byte[65536];
				
				//分块进行解密的余数
				int sourceFileTrunkHit = (int)(sourceFileLen % 65536);
		        
		        byte[] decryString = new byte[sourceFileTrunkHit];
		        
		        // The remainder is merged with the last full chunk: the example runs 79 unpadded
		        // chunks and then one final 65,636-byte buffer (79 × 65,536 + 65,636 = 5,242,980).
		        // With a zero remainder, the final buffer is one full chunk. Either way, the
		        // padded final call gets at least 65,536 bytes.
		        if (sourceFileTrunkHit >=0) {
					major = major - 1;
					decryString = new byte[sourceFileTrunkHit + 65536];
				}
		        
		        FileInputStream fis = null;
		        FileOutputStream fos = null;
		        try {
		        	// The output is deleted and reopened in append mode, so it starts empty and
		        	// each decrypted chunk is appended in order.
		        	File desFile = new File(outfile);
		        	if(desFile.exists()){
		        		desFile.delete();
		        	}
					fis = new  FileInputStream(inFile);
					fos = new FileOutputStream(desFile,true);
					
					//分块读文件，进行解密 大于单快65536的部分,进行分块操作
					for (int i = 0;i < major; i++) {
						// Every iteration reuses the same 64 KB buffer and decrypts it without
						// padding, because padding exists only at the end of the ciphertext.
						fis.read(sourceFileTrunk);
						byte[] sourceStringTrunhCh=null;
						//按密钥长度选择解密算法
						if(24 == keyLen){
						//调用安全组件的算法
							sourceStringTrunhCh = safeEng.symmDecryptDataNoPadding(desKey,sourceFileTrunk);
						}else if(16 == keyLen){
							int ivLen=0;
							if(tempIv != null){
								ivLen = tempIv.length;
							}
							//分块的无填充SM4算法只支持CBC算法
							if(16 == ivLen){
								sourceStringTrunhCh = safeEng.symmDecryptDataCBCSM4NoPadding(desKey, tempIv, sourceFileTrunk);
								// CBC chaining: the next chunk's IV is the last 16 ciphertext
								// bytes of this chunk. Chunks therefore decrypt as one continuous
								// stream. The IV must be taken before the next read overwrites the
								// buffer.
								tempIv = Arrays.copyOfRange(sourceFileTrunk,65536 - 16,65536);
							}else{
								throw new CommonClientException("SM4_CBC iv len is not 16, iv len = "+ivLen);	
							}
						}else{
							throw new CommonClientException("unsupported key len = "+keyLen);
						}
						 
						// A null chunk result aborts with false; chunks already written stay in
						// the output file.
						if(sourceStringTrunhCh != null){
							fos.write(sourceStringTrunhCh);
						}else{
							LoggerUtil.errorlog("decryptFile fail");
							return false;
						}
					}
					
					// The final buffer goes to the padded variants, which strip the padding. For
					// SM4 it uses the IV chained from the last full chunk.
					fis.read(decryString);
						byte[] renar=null;
					    //按密钥长度选择解密算法
					    if(24 == keyLen){
						//处理最后一块及余数部分
							renar = safeEng.symmDecryptData(desKey,decryString);
						}else if(16 == keyLen){
							renar = safeEng.symmDecryptDataCBCSM4(desKey,tempIv,decryString);
						}else{
							throw new CommonClientException("unsupported key len = "+keyLen);
						}
						
					    if(renar != null){
							fos.write(renar);
						}else{
							return false;
						}
					
					
				} catch (FileNotFoundException e) {
					LoggerUtil.errorlog("读取文件发生异常 :", e);
					LoggerUtil.debuglog("读取文件发生异常 :", e);
					return false;
				}catch (IOException e) {
					LoggerUtil.errorlog("读取文件发生异常 :", e);
					LoggerUtil.debuglog("读取文件发生异常 :", e);
					return false;
				}finally{
					if(fis != null){
						try {
							fis.close();
						} catch (IOException e) {
							LoggerUtil.errorlog("关闭文件流发生异常 :", e);
							LoggerUtil.debuglog("关闭文件流发生异常 :", e);
						}
					}
					if(fos != null){
						try {
							fos.close();
						} catch (IOException e) {
							LoggerUtil.errorlog("关闭文件流发生异常 :", e);
							LoggerUtil.debuglog("关闭文件流发生异常 :", e);
						}
					}
				}
			}else{
				// Inputs over 1 GB (1,073,741,824 bytes) are rejected with
				// ParameterTooLongException instead of being decrypted.
				LoggerUtil.errorlog("The file is larger than 1024M");
				LoggerUtil.debuglog("The file is larger than 1024M");
				throw new ParameterTooLongException("The file is larger than 1024M");
			}
		}else{
			FileUtil fileUtil = new FileUtil();
			// Small files are read whole into memory and decrypted in one padded call; a failed
			// read returns false.
			byte[] sourceString = fileUtil.readFile(infile);
			if(sourceString == null ){
				return false;
			}
			 byte[] destString =null;
			//按密钥长度选择解密算法
			 if(24 == keyLen){
			 //调用安全组件的算法
				 destString = safeEng.symmDecryptData(desKey,sourceString);
			}else if(16 == keyLen){
				int ivLen=0;
				if(iv!=null){
					ivLen = iv.length;
				}
				if(16 == ivLen){
					destString = safeEng.symmDecryptDataCBCSM4(desKey,iv,sourceString);
				}else{
					throw new CommonClientException("SM4_CBC iv len is not 16, iv len = "+ivLen);	
				}
			}else{
				throw new CommonClientException("unsupported key len = "+keyLen);
			}
			 
			if(destString == null ){
				return false;
			}
			// writeFile signals success with 0.
			return (fileUtil.writeFile(destString, outfile) == 0 ? true : false);
		}
		
		// Reached only after the chunked path has written every chunk.
		return true;
	}
	
	/**
	 *  验证证书 
	 */
	@Override
	public int validateCert(String certificate) throws CommonClientException {
		// Returns the engine's integer result code unchanged.
		Base64Util base64Util = new Base64Util();
		byte[] bytes = base64Util.BJS_DecodeBase64(certificate);
		return safeEng.validateCert(bytes);
	}
	
	/**
	 * @param signature 对data签名的的base64格式数据 
	 * @param data 原文，可以包括中文，进行原文签名
	 * @param certificate 签名证书 base64编码后的数据
	 */
	@Override
	public boolean verifySignedData(String signature, String data,
			String certificate) throws CommonClientException {
		byte[] dataByte = null;
		try {
			// The text is encoded with the configured charset, so verification succeeds only if
			// the signer used the same encoding.
			dataByte = data.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return false;
		}
		Base64Util base64Util = new Base64Util();
		byte[] certByte = base64Util.BJS_DecodeBase64(certificate);
		byte[] signatureByte = base64Util.BJS_DecodeBase64(signature);
		return safeEng.verifySignedData(signatureByte, dataByte,certByte);
	}
	
	/**
	 * Same as the string variant, except the data is already bytes and only the certificate and
	 * signature are decoded.
	 */
	@Override
	public boolean verifySignedData(String signature, byte[] data,
			String certificate) throws CommonClientException  {
		Base64Util base64Util = new Base64Util();
		byte[] cert = base64Util.BJS_DecodeBase64(certificate);
		byte[] signMsg = base64Util.BJS_DecodeBase64(signature);
		return safeEng.verifySignedData(signMsg, data, cert);
	}
	
	/**
	 * The certificate is already DER bytes, so only the signature needs decoding.
	 */
	@Override
	public boolean verifySignedData(String signature, byte[] data, byte[] cert) throws CommonClientException {
		Base64Util base64Util = new Base64Util();
		byte[] signMsg = base64Util.BJS_DecodeBase64(signature);
		return safeEng.verifySignedData(signMsg, data, cert);
	}
	
	/**
	 * Same inputs as verifySignedData but routed to the engine's NoDER verification.
	 */
	@Override
	public boolean verifySignedDataNoDER(String signature, byte[] data,
			byte[] cert) throws CommonClientException {
		Base64Util base64Util = new Base64Util();
		byte[] signMsg = base64Util.BJS_DecodeBase64(signature);
		return safeEng.verifySignedDataNoDER(signMsg, data, cert);
	}
	
	/**
	 * The signature string is passed through undecoded; the engine handles its format and builds
	 * the returned string.
	 */
	@Override
	public String verifySignedDataAndCert(String signature, byte[] data, byte[] certificate) throws CommonClientException {
		return safeEng.verifySignedDataAndCert(signature, data,certificate);
	}
	
	/**
	 * An attached PKCS#7 blob carries its own content, so only the decoded blob is passed.
	 */
	@Override
	public boolean verifySignedDataByP7Attach(String p7) throws CommonClientException {
		Base64Util base64Util = new Base64Util();
		byte[] p7Buf = base64Util.BJS_DecodeBase64(p7);
		return safeEng.verifySignedDataByP7Attach(p7Buf);
	}
	
	/**
	 * For a detached PKCS#7 the signed content is supplied separately as data.
	 */
	@Override
	public String verifySignedDataByP7Detach(byte[] data, String p7) throws CommonClientException {
		Base64Util base64Util = new Base64Util();
		byte[] p7Buf = base64Util.BJS_DecodeBase64(p7);
		return safeEng.verifySignedDataByP7Detach(data, p7Buf);
	}
	
	/**
	 * The XML is encoded with the configured charset before verification; an unsupported charset
	 * yields false.
	 */
	@Override
	public boolean verifySignedDataByXML(String xml) throws CommonClientException {
		byte[] dataByte = null;
		try {
			dataByte = xml.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return false;
		}
		
		return safeEng.verifySignedDataByXML(dataByte);
	}
	
	@Override
	public boolean verifySignedDataByXML(byte[] signData) throws CommonClientException {
		return safeEng.verifySignedDataByXML(signData);
	}
	
	@Override
	public boolean verifySignedFile(String base64Cert, String fileName, String message) throws CommonClientException {
		// Hashes the file locally and verifies the signature against that hash, so the file
		// content is never sent to the engine.
		ArrayByteUtil arrayByteUtil = new ArrayByteUtil();
		byte bHash[];
		String certAlg=null,appAlg=null;
		Base64Util base64Util = new Base64Util();
		byte bCert[] =  base64Util.BJS_DecodeBase64(base64Cert);
		
		try{
			// 31: 证书密钥类型
			certAlg = safeEng.getCertInfo(bCert, 31);
		}catch (Exception e) {
			LoggerUtil.errorlog("The getCertInfo Exception!", e);
			LoggerUtil.debuglog("The getCertInfo Exception!");
			certAlg = null;
		}
		
		byte[] hashAlg = null;
		try{
			hashAlg = safeEng.getHashAlg();
		}catch (Exception e) {
			LoggerUtil.errorlog("get Hash Alg Exception!", e);
			LoggerUtil.debuglog("get Hash Alg Exception!");
			hashAlg = null;
		}
		
		// With no hash algorithm from the engine, the default is SHA1 for RSA certificates and SM3
		// for ECC ones; otherwise the engine's algorithm name is used.
		if(hashAlg== null && "RSA".equals(certAlg)){
			appAlg = "SHA1";
		}else if(hashAlg== null && "ECC".equals(certAlg)){
			appAlg = "SM3";
		}else if(hashAlg != null){
			appAlg = new String(hashAlg);
		}
		// SM3 is never used with an RSA key; it is replaced by SHA1.
		if("RSA".equals(certAlg)){
			if("SM3".equals(appAlg)){
				appAlg ="SHA1";
			}
			bHash=arrayByteUtil.hashFileByAppAlg(appAlg, fileName, null);
		}else if("ECC".equals(certAlg)){
			String curveName=null;
			
			try{
				// 33: ECC 曲线名称
				curveName = safeEng.getCertInfo(bCert, 33);
			}catch (Exception e) {
				LoggerUtil.errorlog("The getCertInfo Exception!", e);
				LoggerUtil.debuglog("The getCertInfo Exception!");
				curveName = null;
			}
			// ECC hashing also receives the curve name, which stays null if it cannot be read.
			bHash=arrayByteUtil.hashFileByAppAlg(appAlg, fileName, curveName);
		}else{
			return false;
		}
		byte bSign[] = base64Util.BJS_DecodeBase64(message);
		boolean bRet=safeEng.verifySignatureByHashedData(bCert, bHash, bSign);
		// An RSA failure is retried once with the other digest, SHA1 → SHA256 or anything else →
		// SHA1. ECC gets no retry.
		if(!bRet){
			
			if("RSA".equals(certAlg)){
				if("SHA1".equals(appAlg)){
					appAlg ="SHA256";
				}else{
					appAlg ="SHA1";
				}
				bHash=arrayByteUtil.hashFileByAppAlg(appAlg, fileName, null);
				bRet=safeEng.verifySignatureByHashedData(bCert, bHash, bSign);
			}
		}
		return bRet;
	}



	/**
	 * Timestamp checks pass the string straight to the engine.
	 */
	@Override
	public boolean verifyTimeStamp(String ts) throws CommonClientException {
		return safeEng.verifyTimeStamp(ts);
	}
	@Override
	public boolean verifyTimeStampByCert(String ts, String certString) throws CommonClientException {
		return safeEng.verifyTimeStampByCert(ts,certString);

	}

	/**
	 * Reports the engine's active thread count; engine connection and range exceptions propagate
	 * to the caller.
	 */
	public int getActiveThreadNum() throws CommonClientException, SVSConnectException, ParameterOutRangeException {
		return this.safeEng.getActiveThreadNum();
	}
	
	/**
	 * The certificate is decoded from Base64 before the engine stores it.
	 */
	@Override
	public boolean saveCert(String cert) throws CommonClientException {
		byte[] certBuf = new Base64Util().BJS_DecodeBase64(cert);
		return safeEng.saveCert(certBuf);
	}
	
	/**
	 * Returns null both when the charset is unsupported and when the engine finds no certificate;
	 * otherwise it returns the certificate Base64-encoded.
	 */
	@Override
	public String getCert(String certId) throws CommonClientException{
		byte[] certIdBuf  = null;
		try {
			certIdBuf = certId.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return null;
		}
		
		byte[] certBuf = safeEng.getCert(certIdBuf);
		
		if (certBuf != null) {
			return new Base64Util().BJS_EncodeBase64(certBuf);
		} else {
			return null;
		}
	}
	
	/**
	 * The id is charset-encoded before lookup; an encoding failure reads as "not contained".
	 */
	@Override
	public boolean containsCert(String certUniqueId) throws CommonClientException {
		byte[] certIdByte = null;
		try {
			certIdByte = certUniqueId.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return false;
		}
		return safeEng.containsCert(certIdByte);
	}
	
	/**
	 * Returns -1 on an encoding failure; otherwise it returns the engine's code for verification
	 * by serial number.
	 */
	@Override
	public int verifySignatureBySN(String certSn, String data,String msg) throws CommonClientException {
		byte[] dataTemp = null;
		Base64Util base64Util = new Base64Util();
		try {
			dataTemp = data.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return -1;
		}
		byte[] msgTemp = base64Util.BJS_DecodeBase64(msg);
		byte[] snTemp = null;
		try {
			snTemp = certSn.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return -1;
		}
		return safeEng.verifySignatureByCertSN(snTemp, dataTemp, msgTemp);
	}
	
	/**
	 * Decodes the certificate and returns the engine's combined validate-and-save code.
	 */
	@Override
	public int validateAndSaveCert(String certBase64) throws CommonClientException {
		byte[] certBuf = new Base64Util().BJS_DecodeBase64(certBase64);
		return safeEng.validateAndSaveCert(certBuf);
	}
	
	/**
	 * An encoding failure returns 9 here, distinct from the -1 used by verifySignatureBySN.
	 */
	@Override
	public int verifySignatureByCertOrSN(String certBase64, String dataPlain, String signData, String certSN) throws CommonClientException {
		byte[] data = null;
		byte[] cert = null;
		byte[] sn = null;
		Base64Util base64Util = new Base64Util();
		byte[] msg = base64Util.BJS_DecodeBase64(signData);
		
		try {
			data = dataPlain.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e1) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
			return 9;
		}
		
		// Null or empty cert and serial number arguments stay null, so the engine receives only
		// whichever identifier was supplied.
		if (certBase64 != null && !certBase64.equals("")) {
			cert = base64Util.BJS_DecodeBase64(certBase64);
		}
		
		if (certSN != null && !certSN.equals("")) {
			try {
				sn = certSN.getBytes(PropertiesConfig.getEncoding());
			} catch (UnsupportedEncodingException e1) {
				LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
				LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e1);
				return 9;
			}
		}
		
		return safeEng.verifySignedDataByCertSN(cert, data, msg, sn);
	}




	@Override
	public String getAllCert() throws CommonClientException {
		byte fromSVS[] = null;
		fromSVS = safeEng.getAllCert();
		if ((fromSVS != null) && (fromSVS.length > 0)) {
			return new String(fromSVS);
		}
		return null;
	}

	@Override
	public String getPageCerts(int pageNo, int pageSize) throws CommonClientException {
		byte fromSVS[] = null;
		fromSVS = safeEng.getPageCerts(pageNo, pageSize);
		if ((fromSVS != null) && (fromSVS.length > 0)) {
			return new String(fromSVS);
		}
		return null;
	}

	@Override
	public String getConditionCerts(String certSN, String name, String validityTime, int pageNo, int pageSize)
			throws CommonClientException {
		byte fromSVS[] = null;
		byte[] bCertSN = null;
		byte[] bName = null;
		byte[] bValidityTime = null;
		try {
			bCertSN = certSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return null;
		}
		try {
			bName = name.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return null;
		}
		try {
			bValidityTime = validityTime.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return null;
		}
		fromSVS = safeEng.getConditionCerts(bCertSN, bName, bValidityTime, pageNo, pageSize);
		if ((fromSVS != null) && (fromSVS.length > 0)) {
			return new String(fromSVS);
		}
		return null;
	}

	@Override
	public int getConditionCertsLength(String certSN, String name, String validityTime) throws CommonClientException {
		byte[] bCertSN = null;
		byte[] bName = null;
		byte[] bValidityTime = null;
		try {
			bCertSN = certSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;

		}
		try {
			bName = name.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;

		}
		try {
			bValidityTime = validityTime.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;

		}
		return safeEng.getConditionCertsLength(bCertSN, bName, bValidityTime);
	}

	@Override
	public String signDataReAllInfo(String toSignData) throws CommonClientException {
		String base64Data = null;
		byte[] baSrc = null;
		try {
			baSrc = toSignData.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			return null;
		}
		byte[] signData = safeEng.signDataReAllInfo(baSrc);
		if (signData != null) {
			base64Data = new String(signData);
		}
		return base64Data;
	}

	@Override
	public String signDataReAllInfo(byte[] toSignData) throws CommonClientException {
		String base64Data = null;
		byte[] signData = safeEng.signDataReAllInfo(toSignData);
		if (signData != null) {
			base64Data = new String(signData);
		}
		return base64Data;
	}

	@Override
	public int verifySignedDataByAllInfo(String toVerify) throws CommonClientException {
		byte[] baToVerify = null;
		try {
			baToVerify = toVerify.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			return 9; // 输入异常
		}
		return safeEng.verifySignedDataByAllInfo(baToVerify);
	}

	@Override
	public int verifySignedDataByAllInfo(byte[] toVerify) throws CommonClientException {
		return safeEng.verifySignedDataByAllInfo(toVerify);
	}

	@Override
	public int deleteCert(String certSN) throws CommonClientException {
		byte[] baCertSN = null;
		try {
			baCertSN = certSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;
		}
		return safeEng.deleteCert(baCertSN);
	}

	@Override
	public String updateKeyCert(String KeyCert) throws CommonClientException {
		String base64Data = "";

		byte[] baKeyCert = null;
		try {
			baKeyCert = KeyCert.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return null;
		}
		byte[] uKeyCert = safeEng.updateKeyCert(baKeyCert);

		if (uKeyCert != null) {
			base64Data = new String(uKeyCert);
		}
		return base64Data;
	}

	@Override
	public boolean saveKeyCertInfo(String keyCertSN, String keyCertInfo) throws CommonClientException {
		byte[] baKeyCertSN = null;
		byte[] baKeyCertInfo = null;
		try {
			baKeyCertSN = keyCertSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return false;
		}
		try {
			baKeyCertInfo = keyCertInfo.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return false;
		}
		return safeEng.saveKeyCertInfo(baKeyCertSN, baKeyCertInfo);
	}

	@Override
	public int deleteTempCert(String certSN) throws CommonClientException {
		byte[] baCertSN = null;
		try {
			baCertSN = certSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;
		}
		return safeEng.deleteTempCert(baCertSN);
	}

	@Override
	public int deleteTempKeyCertInfo(String keyCertSN) throws CommonClientException {
		byte[] baKeyCertSN = null;
		try {
			baKeyCertSN = keyCertSN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
			return 0;
		}
		return safeEng.deleteTempKeyCertInfo(baKeyCertSN);
	}

	@Override
	public String getAllTempCert() throws CommonClientException {
		byte fromSVS[] = null;
		fromSVS = safeEng.getAllTempCert();
		if ((fromSVS != null) && (fromSVS.length > 0)) {
			return new String(fromSVS);
		}
		return null;
	}

	@Override
	public String getAllTempKeyCertInfo() throws CommonClientException {
		byte fromSVS[] = null;
		fromSVS = safeEng.getAllTempKeyCertInfo();
		if ((fromSVS != null) && (fromSVS.length > 0)) {
			return new String(fromSVS);
		}
		return null;
	}


    @Override
    public int verifyTimeStamp(String timeStampRequest, byte[] timeStamp) throws CommonClientException {
        return safeEng.verifyTimeStamp(timeStampRequest, timeStamp);
    }

    @Override
    public int verifyTimeStampByCert(String timeStampRequest, String timeStampRequestCert, byte[] timeStamp)
            throws CommonClientException {
        return safeEng.verifyTimeStampByCert(timeStampRequest, timeStampRequestCert,
                timeStamp);
    }
	@Override
	public byte[] signHashedData(byte[] inHashedData) throws CommonClientException {
		return safeEng.signHashedData(inHashedData);
	}

	@Override
	public byte[] signHashedDataPkcs7_detach(byte[] hashedData) throws CommonClientException {
		return safeEng.signHashedDataPkcs7_detach(hashedData);
	}

	@Override
	public boolean verifySignatureByHashedData(String hashAlg,byte[] hashedData,
			byte[] signature) throws CommonClientException {
		byte[] bHashAlg = new Base64Util().BJS_DecodeBase64(hashAlg);
		return safeEng.verifySignatureByHashedData(bHashAlg,hashedData,signature);
	}

	@Override
	public byte[] createP7DetachedAndTimeStampedData(byte[] signature) throws CommonClientException {
		return safeEng.createP7DetachedAndTimeStampedData(signature);
	}

	@Override
	public byte[] signP7DetachedAndTS(byte[] toSignData)throws SVSConnectException, CommonClientException {
		String hashAlg = null;
		byte[] bHashAlg = safeEng.getHashAlg();
		if(bHashAlg == null){
			hashAlg = "SHA1";
		}else{
			hashAlg = new String(bHashAlg);
			if(hashAlg.equals("SM3")){
				throw new SVSConnectException("SM2 is not support!");
			}
		}
		byte[] hashedData = HashUtil.hash(hashAlg, toSignData, null);
		return safeEng.createP7DetachedAndTimeStampedData(hashedData);
	}

	@Override
	public int verifyP7DetachedAndTimeStampedData(byte[] signature) throws CommonClientException {
		return safeEng.verifyP7DetachedAndTimeStampedData(signature);
	}

	@Override
	public int verifyP7DetachedAndTS(byte[] toVerifyData, byte[] signature)
			throws SVSConnectException, CommonClientException {
		String hashAlg = null;
		byte[] bHashAlg = safeEng.getHashAlg();
		if(bHashAlg == null){
			hashAlg = "SHA1";
		}else{
			hashAlg = new String(bHashAlg);
			if(hashAlg.equals("SM3")){
				throw new SVSConnectException("SM2 is not support!");
			}
		}
		byte[] hashedData = HashUtil.hash(hashAlg, toVerifyData, null);
		String hashHashedData = safeEng.getP7DetachedAndTimeStampedDataInfo(signature, 2);
		if(hashHashedData == null){ //没用时间戳
			if(safeEng.verifySignHashedDataPkcs7_detach(hashedData, signature)){
				return 1;
			}else{
				return -1;
			}
		}else{
			byte[] decodeHashHashedData = safeEng.base64Decode(hashHashedData);
			if(!Arrays.equals(hashedData,decodeHashHashedData)){ //Hash值不匹配则返回错误
				return -1;
			}
			int result = safeEng.verifyP7DetachedAndTimeStampedData(signature);
			return result;
		}
	}

	@Override
	public String getP7DetachedAndTimeStampedDataInfo(byte[] signature, int infoFlag) throws CommonClientException {
		return safeEng.getP7DetachedAndTimeStampedDataInfo(signature,infoFlag);
	}

	@Override
	public boolean verifyP7DetachedSignature(byte[] hashedData, byte[] signature) throws CommonClientException {
		return safeEng.verifyP7DetachedSignature(hashedData,signature);
	}

	@Override
	public String createTSRequest(byte[] dataOrHashedData, boolean isData) throws CommonClientException {
		byte[] timeStampRequest = safeEng.createTSRequest(dataOrHashedData,isData);
		if (timeStampRequest != null) {
			return safeEng.base64Encode(timeStampRequest);
		}
		return null;
	}

	@Override
	public String createTS(String timeStampRequest) throws CommonClientException {
		byte[] baDerTimeRequest = safeEng.base64Decode(timeStampRequest);
		if (baDerTimeRequest != null){
			if (baDerTimeRequest[0] != 0x30){
				// timeStampRequest 不是DER编码类型
				LoggerUtil.errorlog("timeStampRequest format error");
				LoggerUtil.debuglog("timeStampRequest format error");
				return null;
			}
		}
		byte[] timeStamp = safeEng.createTS(baDerTimeRequest);
		if (timeStamp != null){
			return safeEng.base64Encode(timeStamp);
		}
		return null;
	}

	@Override
	public int verifyTS(String timeStamp, byte[] dataOrHashedData) throws ParameterInvalidException, CommonClientException {
		if (timeStamp == null) {
			throw new ParameterInvalidException("timeStamp is null");
		}
		if ((timeStamp != null) && timeStamp.equals("")) {
			throw new ParameterInvalidException("timeStamp is null");
		}
		byte[] signature = safeEng.base64Decode(timeStamp);
		return safeEng.verifyTS(signature, dataOrHashedData);
	}

	@Override
	public int verifyTSByCert(String timeStamp, String timeStampCert, byte[] certHAlg) throws CommonClientException {
		byte[] signature = safeEng.base64Decode(timeStamp);
		byte[] aTimeStampCert = safeEng.base64Decode(timeStampCert);
		return safeEng.verifyTSByCert(signature, aTimeStampCert, certHAlg);
	}

	@Override
	public String getTSInfo(String timeStamp, int flag) throws CommonClientException {
		byte[] signature = safeEng.base64Decode(timeStamp);
		return safeEng.getTSInfo(signature, flag);
	}

	@Override
	public Map getP10(byte[] name, byte[] hashAlg, int[] stuff) throws CommonClientException {
		return safeEng.getP10(name, hashAlg, stuff);
	}

	@Override
	public String getPriKey(String keySN) throws CommonClientException {
		byte[] bytes = null;
		try {
			bytes = keySN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			return null;
		}
		byte[] priKey = safeEng.getPriKey(bytes);
		if (priKey != null) {
			return new Base64Util().BJS_EncodeBase64(priKey);
		}
		return null;
	}

	@Override
	public boolean savePriKey(String keySN, String priKey) throws CommonClientException {
		byte[] bytesKeySN = null;
		try {
			bytesKeySN = keySN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			return false;
		}
		byte[] bytesPriKey = new Base64Util().BJS_DecodeBase64(priKey);

		return safeEng.savePriKey(bytesKeySN, bytesPriKey);
	}

	@Override
	public byte[] getSignData(String algOID, byte[] inData, byte[] keyCert, int[] stuff) throws CommonClientException {
		return safeEng.getSignData(algOID, inData, keyCert, stuff);
	}

	@Override
	public byte[] getSignDataForGm(String algOID, byte[] inData, byte[] keyCert, int[] stuff) throws CommonClientException {
		return safeEng.getSignDataForGm(algOID, inData, keyCert, stuff);
	}

	@Override
	public int deletePriKey(String keySN) throws CommonClientException {
		byte[] bytesKeySN = null;
		try {
			bytesKeySN = keySN.getBytes(PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException ex) {
			LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), ex);
			return -1;
		}
		return safeEng.deletePriKey(bytesKeySN);
	}

	@Override
	public byte[] signBigData(byte[] BigData) throws CommonClientException {
		new ArrayByteUtil();
		Base64Util tempBase64Util = new Base64Util();
		byte[] ptRSA = null;
		byte[] retByte =  null;
		String signBigDataType = null;
		byte[] digest = new byte[32];

		byte[] serverCert = safeEng.getServerCertificate();
		try {
			// 31: key algorithm of the certificate
			signBigDataType = safeEng.getCertInfo(serverCert, 31);
		} catch (Exception ex) {
			LoggerUtil.errorlog("The getCertInfo Exception!", ex);
			LoggerUtil.debuglog("The getCertInfo Exception!");
			signBigDataType = null;
		}
		if("RSA".equals(signBigDataType)){
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("SHA1");
				md.update(BigData);
				ptRSA = md.digest();
			} catch (NoSuchAlgorithmException ex) {
				LoggerUtil.errorlog("No Such Algorithm Exception!",ex);
				LoggerUtil.debuglog("No Such Algorithm Exception!");
			}
			retByte = safeEng.signHashedData(ptRSA);
		}
		else if("ECC".equals(signBigDataType)){
			String EccPubK = null;
			ArrayList L= new ArrayList();
			try {
				// 33: ECC public key as "x###y###id", each part Base64 encoded
				EccPubK = safeEng.getCertInfo(serverCert, 33);
			} catch (Exception ex) {
				LoggerUtil.errorlog("The getCertInfo Exception!", ex);
				LoggerUtil.debuglog("The getCertInfo Exception!");
				EccPubK = null;
				return null;
			}

			StringTokenizer str=new StringTokenizer(EccPubK, "###");
			while(str.hasMoreElements()){
				 L.add(tempBase64Util.BJS_DecodeBase64(str.nextElement().toString()));
			}
			BigInteger bi_xg = new BigInteger((byte[])L.get(0));
	        BigInteger bi_yg = new BigInteger((byte[])L.get(1));
	        byte[] id = (byte[])L.get(2);

		    SM3Digest sm3 = null;
		    ByteArrayInputStream bs = null;
		    try {
		    	sm3 = new SM3Digest();
		    	sm3.addId(bi_xg, bi_yg, id);

		    	bs =  new ByteArrayInputStream(BigData);
		        byte[] buff = new byte[128 * 1024];
		        int bufflen = 0;
		        while ((bufflen = bs.read(buff)) != -1) {
		        	sm3.update(buff, 0, bufflen);
		        }
		        sm3.doFinal(digest, 0);
		    } catch(Exception ex) {
		    	LoggerUtil.debuglog("Hash Big data error!",ex);
		    	LoggerUtil.errorlog("Hash Big data error!",ex);
		    	return null;
		    }
		    finally{
		    	if(bs != null){
		    		try {
						bs.close();
					} catch (Exception ex) {
						LoggerUtil.debuglog("Close FileInputStream error!",ex);
						LoggerUtil.errorlog("Close FileInputStream error!",ex);
					}
		    	}
		    }
		    retByte = safeEng.signHashedData(digest);
		}
		return retByte;
	}

	

	@Override
	public boolean verifySignedBigData(String cert,byte[] inData, byte[] inP7)
			throws CommonClientException {
		Base64Util base64Util = new Base64Util();
		byte[] derCert = base64Util.BJS_DecodeBase64(cert);
		ArrayByteUtil arrayByteUtil = new ArrayByteUtil();
		String certAlg = null;
        try {
            certAlg = safeEng.getCertInfo(derCert, 31);
        } catch (Exception e) {
            LoggerUtil.errorlog("The getCertInfo Exception!", e);
            LoggerUtil.debuglog("The getCertInfo Exception!");
        }
		boolean bRet = false;
		byte[] hashedData = null;
		if ("RSA".equals(certAlg)) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA1");
				md.update(inData);
				hashedData = md.digest();
			} catch (NoSuchAlgorithmException e) {
				LoggerUtil.errorlog("No Such Algorithm Exception!", e);
				LoggerUtil.debuglog("No Such Algorithm Exception!");
			}
			bRet = safeEng.verifySignatureByHashedData(derCert, hashedData, inP7);
		} else if ("ECC".equals(certAlg)) {
			String pubKey = null;
			try {
				pubKey = safeEng.getCertInfo(derCert, 33);
			} catch (Exception e) {
				LoggerUtil.errorlog("The getCertInfo Exception!", e);
				LoggerUtil.debuglog("The getCertInfo Exception!");
			}
			ArrayList<byte[]> keyInfoList = new ArrayList<>();

			// public key info is a "###"-separated list of Base64 parts
			StringTokenizer tokenizer = new StringTokenizer(pubKey, "###");
			while (tokenizer.hasMoreElements()) {
				keyInfoList.add(base64Util.BJS_DecodeBase64(tokenizer.nextElement().toString()));
			}
			byte[] bs0 = keyInfoList.get(0);
			BigInteger bnPOri = new BigInteger(bs0);

			byte[] bs1 = keyInfoList.get(1);
			BigInteger bnAOri = new BigInteger(bs1);

			byte[] bs2 = keyInfoList.get(2);

			ByteArrayInputStream inputStream = null;
			byte[] buffer = null;
				try {
					buffer = new byte[32];
					SM3Digest digestUtil = new SM3Digest();
					digestUtil.addId(bnPOri, bnAOri, bs2);
					inputStream = new ByteArrayInputStream(inData);
					byte[] dataBuffer = new byte[128 * 1024];
					int bytesRead;
					while ((bytesRead = inputStream.read(dataBuffer, 0, dataBuffer.length)) != -1) {
						digestUtil.update(dataBuffer, 0, bytesRead);
					}
					digestUtil.doFinal(buffer, 0);
				} catch (Exception e) {
					LoggerUtil.debuglog("Hash Big data error!", e);
					LoggerUtil.errorlog("Hash Big data error!", e);
					return false;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							LoggerUtil.debuglog("Close FileInputStream error!", e);
							LoggerUtil.errorlog("Close FileInputStream error!", e);
						}
					}
				}
				bRet = safeEng.verifySignatureByHashedData(derCert, buffer, inP7);
		}
		return bRet;
	}
	@Override
	public byte[] generateP7DetachedByP7AndTimeStampedData(byte[] inData,
			byte[] inP7) throws CommonClientException {
		return safeEng.generateP7DetachedByP7AndTimeStampedData(inData,inP7);
	}
	@Override
	public boolean encodeEnvelopedFile(String cert, String inFilePath, String outFilePath)
			throws ParameterTooLongException, ParameterInvalidException,
			InitException, CommonClientException {
		//1、to judge inFile and outFile path is not exist 
		File inFile = new File(inFilePath);
		if(!inFile.exists()) 
			throw new InitException("inFile is not exist");
		File outFile = new File(outFilePath);
		if(!outFile.exists()) {
			try{
				outFile.createNewFile();
			}catch (IOException e) {
				throw new InitException("outFile path is not exist");
			}
		}
		//2、LoadCert
		if(safeEng.getServerCertificate()==null){
			throw new InitException("Get Instance fail");
		}
		byte[] bsCert = safeEng.base64Decode(cert);
		String certAlg = safeEng.getCertInfo(bsCert, 31);
		if(!"RSA".equals(certAlg)&&!"ECC".equals(certAlg)){
			throw new ParameterInvalidException("cert invalid");
		}
		
		FileInputStream fis;
		long fileSize = inFile.length();
		FileUtil fileUtil = new FileUtil();
		if (fileSize < 5 * mb)
		{
			byte[] envelope = this.safeEng.encodeEnvelopedData(this.safeEng.base64Decode(cert),fileUtil.readFile(inFilePath));
			if (envelope == null)
				return false;
			return fileUtil.writeFile(envelope, outFilePath) == 0;
		}
		FileOutputStream fosI = null;
		fis = null;
		long AESKeyLen = fileSize;
		if (AESKeyLen > 1024 * mb)
		{
			LoggerUtil.errorlog("The file is larger than 1024M");
			throw new ParameterTooLongException("The file is larger than 1024M");
		}
		byte[] iv = null;
		try
		{
			int blockSize = 0;
			if ("ECC".equals(certAlg))
			{
				blockSize = 16;
			}
			else if ("RSA".equals(certAlg))
			{
				blockSize = 8;
			}
			if ((int)(fileSize % blockSize) != 0) {
				AESKeyLen = fileSize - (int)(fileSize % blockSize) + blockSize;
			}
			else {
				AESKeyLen += blockSize;
			}
			byte[] bsAesKey = null;
			if ("ECC".equals(certAlg)) {
				bsAesKey = this.safeEng.genRandom(16);
			} else if ("RSA".equals(certAlg)) {
				bsAesKey = this.safeEng.genRandom(24);
			}
			byte[] inDataTemp = new byte[mb];
			long fileGroupNum = 0L;

			iv = this.safeEng.genRandom(blockSize);
			byte[] enveloped = this.safeEng.encodeP7EnvelopedDataByInDataLenAndKeyIV(bsCert, AESKeyLen, bsAesKey, iv);
			

			fosI = new FileOutputStream(new File(outFilePath));
			fosI.write(enveloped);

			fis = new FileInputStream(new File(inFilePath));
			int localOffset = mb;
			int localPad = 0;
			fileGroupNum = fileSize / localOffset;
			localPad = (int)(fileSize % localOffset);
			byte[] tempInB = new byte[localPad];
			// the last full block is encrypted together with the remainder, with padding
			if (localPad >= 0)
			{
				fileGroupNum -= 1L;
				tempInB = new byte[localOffset + localPad];
			}
			int i = 0;
			byte[] inData = null;
			for (;;)
			{
				if (i >= fileGroupNum) {
					break;
				}
				fis.read(inDataTemp);
				if ("ECC".equals(certAlg)) {
					inData = this.safeEng.symmEncryptDataCBCSM4NoPadding(bsAesKey, iv, inDataTemp);
				} else if ("RSA".equals(certAlg)) {
					inData = this.safeEng.symmEncryptDataCBCNoPadding(bsAesKey, iv, inDataTemp);
				}
				fosI.write(inData);
				iv = new byte[blockSize];
				System.arraycopy(inData, 0, iv, 0, iv.length);
				// chain CBC: the last cipher block becomes the next IV
				iv = new byte[blockSize];
				System.arraycopy(inData, inData.length - iv.length, iv, 0, iv.length);
				i++;
			}
			fis.read(tempInB);
			System.arraycopy(inData, mb - iv.length, iv, 0, iv.length);
			if ("ECC".equals(certAlg)) {
				inData = this.safeEng.symmEncryptDataCBCSM4(bsAesKey, iv, tempInB);
			} else if ("RSA".equals(certAlg)) {
				inData = this.safeEng.symmEncryptDataCBC(bsAesKey, iv, tempInB);
			}
			fosI.write(inData);
			return true;
		}
		catch (FileNotFoundException e)
		{
			LoggerUtil.errorlog("encodeEnvelopedFile exception !", e);
			return false;
		}
		catch (IOException e)
		{
			LoggerUtil.errorlog("encodeEnvelopedFile exception !", e);
			return false;
		}
		catch (CommonClientException e)
		{
			e.printStackTrace();
			return false;
		}finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					LoggerUtil.errorlog("close fileStream exception !", e);
				}
			}
			if (fosI != null) {
				try {
					fosI.close();
				} catch (IOException e) {
					LoggerUtil.errorlog("close fileStream exception !", e);
				}
			}
			File FileNull = new File("");
			if (FileNull.exists()) {
				FileNull.delete();
			}
		
		}
	}



	/**
	 * Rejects a length parsed from the file that is negative or longer than the bytes left to
	 * read. Because it throws, the caller's catch turns the failure into a false result.
	 */
	private static void checkLength(long length, long available) throws ParameterInvalidException {
		if (length < 0 || length > available) {
			throw new ParameterInvalidException("envelope length is invalid");
		}
	}

	/**
	 * Returns true only when every chunk decrypts and is written; failures are logged and give
	 * false. pulCipherLen is the file offset where ciphertext starts and outDataEnclen is the
	 * ciphertext length. The contents of pbyIV are overwritten as decryption advances.
	 */
	private boolean decFileCBC(String Algorithm, byte[] pbyPriKey, byte[] pbyIV, long pulCipherLen, int outDataEnclen,
			String InPfilename, String OutPfileName) {
		try {
			byte[] outData = null;
			boolean flag;
			File file;
			// Count of trailing bytes in each chunk that become the next IV. It is 16 for ECC and
			// 8 for RSA, the same as the IV sizes decodeEnvelopedFile builds.
			int rivLen=0;
			try {
				if ("ECC".equals(Algorithm)) {
					rivLen = 16;
				} else if ("RSA".equals(Algorithm)) {
					rivLen = 8;
				}			
				flag = false;
				file = new File(InPfilename);
				// decodeEnvelopedFile only calls this method for inputs of at least 5 MB, so from
				// there only this streaming branch runs.
				if (file.length() >= 5 * mb) {
					if (file.length() > 1024 * mb) {
						LoggerUtil.errorlog("The file is larger than 1024M");
						return false;
					}
					// 按 1M 分块读取
					int bufsize = mb;
					long range = outDataEnclen / bufsize;
					byte[] inByteOne = new byte[bufsize];
					byte[] outByte = null;
					int remainder = outDataEnclen % bufsize;
					byte inByte[] = new byte[remainder];
					// The length is non-negative after checkLength, so this branch always runs:
					// the last full chunk is merged with the remainder. Example: 3,500,000 bytes
					// gives range 3 and remainder 354,272. The loop then handles 2 chunks of
					// 1,048,576 bytes and the final read takes 1,402,848 bytes.
					if (remainder >= 0) {
						range = range - 1;
						inByte = new byte[remainder + bufsize];
					}
					RandomAccessFile in = null;
					FileOutputStream out = null;
					try {
						File outFile = new File(OutPfileName);
						if (outFile.exists()) {
							// The output is opened in append mode, so existing content is removed
							// first.
							outFile.delete();
						}
						in = new RandomAccessFile(file, "r");
						out = new FileOutputStream(outFile, true);
						in.seek(pulCipherLen);
						for (int i = 0; i < range; i++) {
							in.read(inByteOne);
							byte[] ivTmp = new byte[16];
							System.arraycopy(inByteOne, 0, ivTmp, 0, 16);
							if ("ECC".equals(Algorithm)) {
								// Inner chunks are decrypted without padding because padding sits
								// only at the end of the ciphertext.
								outByte = safeEng.symmDecryptDataCBCSM4NoPadding(pbyPriKey, pbyIV, inByteOne);
							} else if ("RSA".equals(Algorithm)) {
								outByte = safeEng.symmDecryptDataCBCNoPadding(pbyPriKey, pbyIV, inByteOne);
							}
							if (outByte == null) {
								LoggerUtil.errorlog("解密失败");
								return false;
							}
							out.write(outByte);
							System.arraycopy(outByte, 0, ivTmp, 0, 16);
							// CBC chaining: the last cipher block of this chunk is the IV for the
							// next chunk.
							System.arraycopy(inByteOne, bufsize-rivLen, pbyIV, 0, pbyIV.length);
						}
						in.read(inByte);
						System.arraycopy(inByteOne, bufsize-rivLen, pbyIV, 0, pbyIV.length);
						if ("ECC".equals(Algorithm)) {
							// The final piece holds the padding, so it uses the padded decrypt
							// call.
							outByte = safeEng.symmDecryptDataCBCSM4(pbyPriKey, pbyIV, inByte);
						} else if ("RSA".equals(Algorithm)) {
							outByte = safeEng.symmDecryptDataCBC(pbyPriKey, pbyIV, inByte);
						}
						if (outByte == null) {
							LoggerUtil.errorlog("解密失败");
							return false;
						}
						out.write(outByte);
						return true;
					} catch (Exception e) {
						LoggerUtil.errorlog("读取文件发生异常 :", e);
						return false;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								LoggerUtil.errorlog("关闭文件流发生异常 :", e);
							}
						}
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								LoggerUtil.errorlog("关闭文件流发生异常 :", e);
							}
						}
					}
				} else {
					// Whole-file path: the entire input file is decrypted with the given IV, with
					// no offset applied.
					FileUtil filUtil = new FileUtil();
					byte[] inData = filUtil.readFile(InPfilename);
					if (inData == null)
						return flag;
					if ("ECC".equals(Algorithm)) {
						outData = safeEng.symmDecryptDataCBCSM4(pbyPriKey, pbyIV, inData);
					} else if ("RSA".equals(Algorithm)) {
						outData = safeEng.symmDecryptDataCBC(pbyPriKey, pbyIV, inData);
					}
					if (outData == null)
						return false;
					// writeFile returning 0 counts as success.
					if (0 == filUtil.writeFile(outData, OutPfileName)) {
						flag = true;
					}

				}
			} catch (Exception e) {
				LoggerUtil.errorlog("数字信封加密文件发生异常 :", e);
				flag = false;
			}
			return flag;
		} catch (Throwable undeclared) {
			// Any throwable is handed to rethrow$ and the result thrown, so checked exceptions
			// pass out without being declared.
			throw rethrow$(undeclared);
		}
	}

	@Override
	public boolean decodeEnvelopedFile(String inFile, String outFile) throws SVSConnectException,
			ParameterTooLongException, ParameterInvalidException, InitException, CommonClientException {
		boolean flag = false;
		// An empty uid makes the three-argument method use the engine's default private key rather
		// than one picked by uid.
		flag = decodeEnvelopedFile("", inFile, outFile);
		return flag;
	}

	public boolean decodeEnvelopedFile(String uid, String inFile, String outFile)
			throws ParameterTooLongException, ParameterInvalidException, InitException, CommonClientException {
		try {
			boolean flag = false;
			File inEnFile = new File(inFile);
			File outFiles = new File(outFile);
			if (!inEnFile.exists()) {
				throw new InitException("inFile is not exist");
			}
			// 输出文件不存在时创建
			if (!outFiles.exists()) {
				try {
					outFiles.createNewFile();
				} catch (IOException e) {
					throw new InitException("outFile path is not exist");
				}
			}
			// Decryption stops with an InitException when the engine returns no server
			// certificate.
			if (safeEng.getServerCertificate() == null) {
				throw new InitException("Get Instance fail");
			}
			long len = inEnFile.length();
			FileUtil filUtil = new FileUtil();
			if (len < 5 * mb) {
				byte[] originData = null;
				if (uid != null && !uid.equals("")) {				
					try {
						// With a uid, the file is Base64-encoded and decoded by
						// decodeP7Envelope_littleData. Any failure there is rethrown as
						// ParameterInvalidException.
						originData = decodeP7Envelope_littleData(uid, base64Encode(filUtil.readFile(inFile)));
					} catch (Exception e) {
						LoggerUtil.errorlog("decodeP7Envelope_littleData exception : " + e);
						throw new ParameterInvalidException("decodeP7Envelope_littleData exception : " + e);
					}
				} else {
					originData = safeEng.decodeEnvelopedData(filUtil.readFile(inFile));
				}			
				if (originData != null) {
					flag = filUtil.writeFile(originData, outFile) == 0;
				}
			} else {
				// Files over 1 GB are refused with an exception, whereas the streaming helper
				// returns false in that case.
				if (len > 1024 * mb) {
					LoggerUtil.errorlog("The file is larger than 1024M");
					throw new ParameterTooLongException("The file is larger than 1024M");
				}
				RandomAccessFile outer = null;
				try {
					outer = new RandomAccessFile(inEnFile, "r");
					String Algorithm = "";
					byte[] pbyPriKey;
					int tag4ID4ENC = 0;
					// Each offset is tried until one of two 11-byte patterns matches. tag4ID4ENC
					// ends at the match offset. With no match, Algorithm stays empty, the
					// exception below is caught, and the method returns false.
					byte[] buffer = new byte[] { (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48,
							(byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x01, (byte) 0x01 };
					byte[] eccBuffer = new byte[] { (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x81, (byte) 0x1C,
							(byte) 0xCF, (byte) 0x55, (byte) 0x01, (byte) 0x82, (byte) 0x2D, (byte) 0x03 };
					byte[] Buffer = new byte[buffer.length];
					for (int i = 0; i < outer.length(); i++) {
						outer.seek(i);
						outer.read(Buffer);
						if (Arrays.equals(buffer, Buffer)) {
							Algorithm = "RSA";
							break;
						} else if (Arrays.equals(eccBuffer, Buffer)) {
							Algorithm = "ECC";
							break;
						}
						tag4ID4ENC++;
					}
					int ridLEN = 0;
					if ("RSA".equals(Algorithm)) {
						byte[] inByteRecipientEncAlg = new byte[1];
						// Skips the 11-byte pattern plus three more bytes to reach the length byte
						// of the encrypted key.
						ridLEN = tag4ID4ENC + 11 + 2 + 1;
						outer.seek(ridLEN);
						outer.read(inByteRecipientEncAlg);
						byte[] byteArrE = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						byteArrE[3] = inByteRecipientEncAlg[0];
						// The low four bits give how many length bytes follow, as in DER long-form
						// lengths. For example 0x82 means two bytes follow.
						int encLen = ArrayByteUtil.byteToInt(byteArrE) & 0x0f; // lengthTag
						byte[] length = new byte[encLen];
						outer.read(length);

						byte[] byteArrC = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						// Example: 0x82 0x01 0x00 gives encLen 2 and c_len 256; 0x81 0x80 gives
						// 128.
						if (encLen == 2) {
							byteArrC[2] = length[0];
							byteArrC[3] = length[1];
						} else {
							byteArrC[3] = length[0];
						}
						int c_len = ArrayByteUtil.byteToInt(byteArrC); // length
						checkLength(c_len, outer.length() - outer.getFilePointer());

						byte[] inByteEnCrptKlue = new byte[c_len];
						outer.read(inByteEnCrptKlue);
						if (uid != null && !uid.equals("")) {
							// With a uid, the key is decrypted with the private key chosen by uid;
							// otherwise the engine's default key is used.
							pbyPriKey = safeEng.priKeyDecryptByUid(uid.getBytes(), inByteEnCrptKlue);
						} else {
							pbyPriKey = safeEng.priKeyDecrypt(inByteEnCrptKlue);
						}
						// Scans forward from the end of the encrypted key for this 10-byte
						// pattern. When it is not found the scan restarts its offsets from zero.
						byte[] encalgBuffter = new byte[] { (byte) 0x06, (byte) 0x08, (byte) 0x2A,
								(byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D,
								(byte) 0x03, (byte) 0x07 };
						byte[] encalgBuffer = new byte[encalgBuffter.length];
						long octealgLen = outer.getFilePointer();
						for (; octealgLen < outer.length(); octealgLen++) {
							outer.seek(octealgLen);
							outer.read(encalgBuffer);
							if (Arrays.equals(encalgBuffter, encalgBuffer)) {
								break;
							}
						}
						// 未找到算法标识时从文件头开始
						if (octealgLen >= outer.length()) {
							octealgLen = 0;
						}
						long pbyIVLen = 0;
						pbyIVLen = octealgLen + encalgBuffter.length;
						// IV
						byte[] pbyIV = new byte[8];
						outer.seek(pbyIVLen);
						byte[] byteOne = new byte[1];
						outer.read(byteOne);
						byte[] asnTag48 = new byte[] { (byte) 0x30 };
						byte[] asnTag4 = new byte[] { (byte) 0x04 };
						// A 0x30 byte puts the 8-byte IV 4 bytes past the pattern and moves the
						// cursor 12 bytes (4 + 8). A 0x04 byte puts it 2 bytes past and moves 10
						// (2 + 8).
						if (Arrays.equals(byteOne, asnTag48)) {
							outer.seek(pbyIVLen + 4);
							pbyIVLen = pbyIVLen + 12;
						} else if (Arrays.equals(byteOne, asnTag4)) {
							outer.seek(pbyIVLen + 2);
							pbyIVLen = pbyIVLen + 10;
						}
						outer.read(pbyIV);

						// 定义密文长度
						long c_pulCipherLen = pbyIVLen + 1;
						outer.seek(c_pulCipherLen);
						byte[] inByteEncryptedContent = new byte[1];
						outer.read(inByteEncryptedContent);
						// C 长度
						byte[] byteArrC1 = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						byteArrC1[3] = inByteEncryptedContent[0];
						int encConentLen = ArrayByteUtil.byteToInt(byteArrC1) & 0x0f; // lengthTag
						byte[] lengthBytes = new byte[encConentLen];
						outer.read(lengthBytes);
						// lengthBytes
						byte[] bytVel = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						// At most four length bytes fit in an int.
						checkLength(lengthBytes.length, bytVel.length);
						// Right-aligns the length bytes big-endian. Example: 0x5B 0x8D 0x80
						// becomes 0x005B8D80 = 6,000,000.
						for (int z = 0; z < lengthBytes.length; z++) {
							bytVel[3 - z] = lengthBytes[lengthBytes.length - 1 - z];
						}
						int c_pulEnCrypedContentLen = ArrayByteUtil.byteToInt(bytVel);
						// The file pointer now sits at the first ciphertext byte; that offset goes
						// to decFileCBC.
						long pulCipherLen = outer.getFilePointer();
						checkLength(c_pulEnCrypedContentLen, outer.length() - pulCipherLen);
						flag = decFileCBC("RSA", pbyPriKey, pbyIV, pulCipherLen, c_pulEnCrypedContentLen, inFile,
								outFile);
					} else if ("ECC".equals(Algorithm)) {
						byte[] inByteRecipientEncAlg = new byte[1];
						ridLEN = tag4ID4ENC + 11 + 2 + 1;
						outer.seek(ridLEN);
						outer.read(inByteRecipientEncAlg);
						// C 解密
						byte[] byteArrE = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						byteArrE[3] = inByteRecipientEncAlg[0];
						// The ECC key length is the single byte itself, not the long form: 0x70
						// gives 112 bytes.
						int c_len = ArrayByteUtil.byteToInt(byteArrE); // length
						checkLength(c_len, outer.length() - outer.getFilePointer());

						byte[] inByteEnCrptKlue = new byte[c_len];
						outer.read(inByteEnCrptKlue);
						if (uid != null && !uid.equals("")) {
							pbyPriKey = safeEng.priKeyDecryptByUid(uid.getBytes(), inByteEnCrptKlue);
						} else {
							pbyPriKey = safeEng.priKeyDecrypt(inByteEnCrptKlue);
						}
						/*
						 * =========================== 遍历开始 ==================================
						 */
						byte[] encalgBuffte = new byte[] { (byte) 0x06, (byte) 0x07, (byte) 0x2A, (byte) 0x81, (byte) 0x1C,
								(byte) 0xCF, (byte) 0x55, (byte) 0x01, (byte) 0x68 };
						byte[] encAlgBuffer = new byte[9];
						byte[] encalgBuffteA = new byte[10];
						encalgBuffteA[0] = (byte) 0x06;
						encalgBuffteA[1] = (byte) 0x08;
						encalgBuffteA[2] = (byte) 0x2A;
						encalgBuffteA[3] = (byte) 0x81;
						encalgBuffteA[4] = (byte) 0x1C;
						encalgBuffteA[5] = (byte) 0xCF;
						encalgBuffteA[6] = (byte) 0x55;
						encalgBuffteA[7] = (byte) 0x01;
						encalgBuffteA[8] = (byte) 0x68;
						int tag4ID4EncLow = 9;
						encalgBuffteA[9] = (byte) 0x02;
						byte[] encalgBuffterB = new byte[10];
						byte[] pbyIV = null;
						long tag4ID4EncPos = outer.getFilePointer();
						for (; tag4ID4EncPos < outer.length(); tag4ID4EncPos++) {
							outer.seek(tag4ID4EncPos);
							outer.read(encAlgBuffer);
							if (Arrays.equals(encalgBuffte, encAlgBuffer)) {
								break;
							}
							outer.seek(tag4ID4EncPos);
							outer.read(encalgBuffterB);
							if (Arrays.equals(encalgBuffteA, encalgBuffterB)) {
								tag4ID4EncLow = 10;
								break;
							}
						}
						// 未找到算法标识时从文件头开始
						if (tag4ID4EncPos >= outer.length()) {
							tag4ID4EncPos = 0;
							tag4ID4EncLow = 0;
						}
						/*
						 * =========================== 遍历结束
						 * ==================================
						 */

						pbyIV = new byte[16];
						// The 16-byte IV starts 2 bytes past the pattern. The content length byte
						// follows at ivPos + 2 + 16 + 1.
						long ivPos = tag4ID4EncPos + tag4ID4EncLow;
						outer.seek(ivPos + 2);
						outer.read(pbyIV);
						long pul_CipherLen = 0;
						pul_CipherLen = ivPos + 18 + 1;
						outer.seek(pul_CipherLen);
						byte[] inByteEncryptedContent = new byte[1];
						outer.read(inByteEncryptedContent);
						// C 长度
						byte[] byteArrC1 = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00 };
						byteArrC1[3] = inByteEncryptedContent[0];
						int encConentLen = ArrayByteUtil.byteToInt(byteArrC1) & 0x0f; // lengthTag
						byte[] lengthBytes = new byte[encConentLen];
						outer.read(lengthBytes);
						// lengthBytes
						byte[] bytVel = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
						checkLength(lengthBytes.length, bytVel.length);
						for (int z = 0; z < lengthBytes.length; z++) {
							bytVel[3 - z] = lengthBytes[lengthBytes.length - 1 - z];
						}
						int len_Data = ArrayByteUtil.byteToInt(bytVel);
						long pulCipherLen = outer.getFilePointer();
						checkLength(len_Data, outer.length() - pulCipherLen);
						// The 16-byte IV and the ciphertext offset are handed to the streaming
						// decryptor.
						flag = decFileCBC("ECC", pbyPriKey, pbyIV, pulCipherLen, len_Data, inFile, outFile);
					} else {
						// Caught just below, so an unrecognised file gives false instead of an
						// exception.
						throw new ParameterInvalidException("get Algorithm ID fail");
					}
				} catch (Exception e) {
					// Any failure in the large-file path, including checkLength rejections, is
					// logged and returns false.
					LoggerUtil.errorlog("decodeEnvelopedFile exception !", e);
					flag = false;
				}finally {
					if (outer != null) {
						try {
							outer.close();
						} catch (IOException e) {
							LoggerUtil.errorlog("decodeEnvelopedFile exception !", e);
						}
					}
				}
			}

			return flag;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * The four symmetric methods pass their arguments to the engine unchanged.
	 */
	@Override
	public byte[] symmEncryptData(byte[] data, byte[] symmKey, int algID) throws CommonClientException {
		return safeEng.symmEncryptData(data, symmKey, algID);
	}

	@Override
	public byte[] symmDecryptData(byte[] encData, byte[] symmKey, int algID) throws CommonClientException {
		return safeEng.symmDecryptData(encData, symmKey, algID);
	}

	@Override
	public byte[] symmEncryptDataIsPadding(byte[] data, byte[] symmKey, int algID, byte[] IV, boolean flag)
			throws CommonClientException {
		return safeEng.symmEncryptDataIsPadding(data, symmKey, algID, IV, flag);
	}

	@Override
	public byte[] symmDecryptDataIsPadding(byte[] encData, byte[] symmKey, int algID, byte[] IV, boolean flag)
			throws CommonClientException {
		return safeEng.symmDecryptDataIsPadding(encData, symmKey, algID, IV, flag);
	}

	/**
	 * With pulDPK, it is Base64-decoded, queried through getCertInfo with 33, and the result goes
	 * to HashUtil.hash as the third argument. Without it, null is passed. Any exception is logged
	 * and null returned.
	 */
	@Override
	public byte[] hashData(String algID, byte[] inData, String pulDPK) {
		byte[] pulDGT = null;
		try {
			if (pulDPK != null) {
				byte[] coreByte = null;
				coreByte = safeEng.base64Decode(pulDPK);
				String PBK1 = safeEng.getCertInfo(coreByte, 33);
				pulDGT = HashUtil.hash(algID, inData, PBK1);
			} else {
				pulDGT = HashUtil.hash(algID, inData, null);
			}
		} catch (Exception e) {
			LoggerUtil.debuglog("hashData exception !", e);
			LoggerUtil.errorlog("hashData exception !", e);
		}
		return pulDGT;
	}

	@Override
	public String generatP7CounterSign(String inDataBase64) throws CommonClientException {
		// A null input returns null; otherwise the input is Base64-decoded for the engine and its
		// output Base64-encoded.
		Base64Util base64Util = new Base64Util();
		if (inDataBase64 == null)
			return null;
		byte[] outData = safeEng.generatP7CounterSign(base64Util.BJS_DecodeBase64(inDataBase64));
		return base64Util.BJS_EncodeBase64(outData);
	}

	@Override
	public String verifyP7CounterSign(byte[] signData) throws CommonClientException {
		// A null signature returns null without calling the engine.
		if (signData == null)
			return null;
		return safeEng.verifyP7CounterSign(signData);
	}


    /**
     * Builds a Base64 timestamp request for a file. It reads the timestamp server certificate,
     * uses its algorithm type to choose the hash algorithm and the hashing utility, hashes the
     * file, and passes the digest with bCert to the engine. Returns null when the path check
     * fails, the certificate info cannot be read, the type is neither RSA nor ECC, or request
     * creation throws.
     */
    @Override
    public String createTSRequestByFile(String filePath,boolean bCert)
            throws CommonClientException {

        ArrayByteUtil arrayByteUtil = new ArrayByteUtil();
        Base64Util b64Util = new Base64Util();
        FileUtil fileUtil = new FileUtil();

        // The server certificate is fetched before the path check, so this engine call happens
        // even when the path turns out to be bad.
        byte[] encTSSCertData = this.safeEng.getTSServerCertificate();

        // A path that fails checkFilePath yields null before any certificate parsing or hashing.
        if(fileUtil.checkFilePath(filePath) == false){
            return null;
        }

        String algType;
        try {
            // 31: certificate algorithm type
            algType = this.safeEng.getCertInfoForTSS(encTSSCertData,31);
        } catch (Exception e) {
            // Each failure in this class is written to both the error and the debug log; here only
            // the error entry carries the exception.
            LoggerUtil.errorlog("The getCertInfo Exception!", e);
            LoggerUtil.debuglog("The getCertInfo Exception!");
            return null;
        }

        byte[] tssHashAlg = this.safeEng.getHashAlgForTSS();
        String hashAlg;
        // A configured hash algorithm name, decoded from bytes with the platform charset, wins
        // over the defaults. Only when none is configured does RSA fall back to SHA1 and ECC to
        // SM3. Example: no configured value and an ECC certificate gives SM3.
        if(tssHashAlg == null && "RSA".equals(algType)){
            hashAlg = "SHA1";
        }else if(tssHashAlg == null && "ECC".equals(algType)){
            hashAlg = "SM3";
        }else{
            hashAlg = tssHashAlg == null ? null : new String(tssHashAlg);
        }

        byte[] hashValue;
        // RSA digests go through ArrayByteUtil and ECC digests through HashUtil; both get the
        // algorithm name, the path and null. Any other type ends the call here, so the engine
        // never receives an unhashed file.
        if("RSA".equals(algType)){
            hashValue = arrayByteUtil.hashFileByAppAlg(hashAlg, filePath,null);
        }else if("ECC".equals(algType)){
            HashUtil hashUtil = new HashUtil();
            hashValue = hashUtil.hashByFile(hashAlg,filePath,null);
        }else{
            LoggerUtil.errorlog("The algType "+algType+" is Unknow!");
            LoggerUtil.debuglog("The algType "+algType+" is Unknow!");
            return null;
        }

        byte[] tssRequestByte =null;
        try {
            // Only the digest crosses to the engine, never the file contents; bCert is passed
            // through unchanged.
            tssRequestByte = this.safeEng.createTSRequestByHashedData(hashValue,bCert);
        } catch(Exception e){
            LoggerUtil.errorlog("Create TSRequest By File Exception!", e);
            LoggerUtil.debuglog("Create TSRequest By File Exception!");
            return null;
        }

        return b64Util.BJS_EncodeBase64(tssRequestByte);
    }

    /**
     * 按文件验证时间戳
     * @param bs64TimeStamp 时间戳
     * @param filePath 文件地址
     * @return 验证结果；参数、文件或证书错误时返回负值
     * @throws CommonClientException
     */
    @Override
    public int verifyTSByFile(String bs64TimeStamp, String filePath)
            throws UnsupportedEncodingException, CommonClientException {
        // A missing or empty timestamp and a failed path check both give -1 before any engine
        // call.
        if(bs64TimeStamp == null || (bs64TimeStamp != null && bs64TimeStamp.equals(""))) {
            LoggerUtil.errorlog("Timestamp is null!");
            LoggerUtil.debuglog("Timestamp is null!");
            return -1;
        }
        FileUtil fileUtil = new FileUtil();
        if (fileUtil.checkFilePath(filePath) == false) {
            return -1;
        }
        ArrayByteUtil arrayByteUtil = new ArrayByteUtil();

        Base64Util b64Util = new Base64Util();

        byte[] serverCert = null;
        // 3: server certificate embedded in the timestamp
        String snBase64 = this.safeEng.getTimeStampInfo(bs64TimeStamp,3);
        // Fallback order: the serial is lower-cased and encoded, then looked up with
        // getServerCertBySnForTSS and, if that gives nothing, with getCertForTSS. If both come
        // back empty the result is -5, the only code in this method other than -1.
        if(snBase64 == null || (snBase64 != null && snBase64.equals(""))){
            // 4: signer serial number
            String signInfo = this.safeEng.getTimeStampInfo(bs64TimeStamp, 4);
            if(signInfo == null || (signInfo != null && signInfo.equals(""))) {
                LoggerUtil.errorlog("get sn from timestamp is null!");
                LoggerUtil.debuglog("get sn from timestamp is null!");
                return -1;
            }
            // Lower-casing means both lookups receive a lowercase key, whatever case the timestamp
            // reports.
            signInfo = signInfo.toLowerCase();
            // An unsupported configured encoding is not caught here; it leaves the method as the
            // UnsupportedEncodingException that the signature declares.
            serverCert = this.safeEng.getServerCertBySnForTSS(signInfo.getBytes(PropertiesConfig.getEncoding()));
            if(serverCert == null || (serverCert != null && serverCert.length <= 0)) {
                serverCert = this.safeEng.getCertForTSS(signInfo.getBytes(PropertiesConfig.getEncoding()));
                if(serverCert == null || (serverCert != null && serverCert.length <= 0)) {
                    LoggerUtil.errorlog("get Cert By Sn is null!");
                    LoggerUtil.debuglog("get Cert By Sn is null!");
                    return -5;
                }
            }
        }else{
            // The embedded certificate arrives as Base64 and is decoded with Base64Util before
            // use.
            serverCert = b64Util.BJS_DecodeBase64(snBase64);
        }
        // From here the hash selection mirrors createTSRequestByFile. The algorithm type, however,
        // comes from the certificate found above and not from the configured server certificate,
        // so request and verification can pick different defaults if those certificates differ.
        String algType;
        try {
            algType = this.safeEng.getCertInfoForTSS(serverCert, 31);
        } catch (Exception e) {
            LoggerUtil.errorlog("The getCertInfo type=31 Exception!", e);
            LoggerUtil.debuglog("The getCertInfo type=31 Exception!");
            return -1;
        }

        byte[] tssHashAlg = this.safeEng.getHashAlgForTSS();
        String hashAlg;

        if(tssHashAlg == null && "RSA".equals(algType)){
            hashAlg = "SHA1";
        }else if(tssHashAlg == null && "ECC".equals(algType)){
            hashAlg = "SM3";
        }else{
            hashAlg = new String(tssHashAlg);
        }

        byte[] hashValue;
        if("RSA".equals(algType)){
            hashValue = arrayByteUtil.hashFileByAppAlg(hashAlg, filePath,null);
        }else if("ECC".equals(algType)){
            HashUtil hashUtil = new HashUtil();
            hashValue = hashUtil.hashByFile(hashAlg,filePath,null);
        }else{
            LoggerUtil.errorlog("The cert alg type is unknown!");
            LoggerUtil.debuglog("The cert alg type is unknown!");
            return -1;
        }

        // The timestamp is decoded with the engine's own base64Decode, unlike the embedded
        // certificate above, which went through Base64Util.
        byte[] tsBytes = this.safeEng.base64Decode(bs64TimeStamp);

        // The engine's result is returned unchanged, so its codes reach the caller alongside the
        // -1 and -5 produced in this method.
        return this.safeEng.verifyTSByHashedData(serverCert,tsBytes, hashValue);
    }

    /**
     * Encodes the serial in the configured encoding, asks the engine for the certificate and
     * returns it Base64-encoded. Returns null for an empty serial, an unsupported encoding or no
     * certificate. Unlike the lookup in verifyTSByFile, the serial is not lower-cased here.
     */
    @Override
    public String getServerCertBySn(String sn) throws CommonClientException {

        if(sn == null || (sn != null && sn.equals(""))) {
            LoggerUtil.errorlog("sn is null!");
            LoggerUtil.debuglog("sn is null!");
            return null;
        }

        byte[] snBytes;
        try {
            snBytes = sn.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
            return null;
        }
        byte[] resultByte = this.safeEng.getServerCertBySn(snBytes);
        if(resultByte != null){
            Base64Util b64Util = new Base64Util();
            return b64Util.BJS_EncodeBase64(resultByte);
        }
        return null;
    }

    /**
     * Returns the engine's bytes as they are, with no checks on appName; getP7bByAppName below
     * follows the same pattern.
     */
    @Override
    public byte[] getJksByAppName(String appName) throws CommonClientException{

        return this.safeEng.getJksByAppName(appName);
    }
    @Override
    public byte[] getP7bByAppName(String appName) throws CommonClientException{

        return this.safeEng.getP7bByAppName(appName);
    }

    /**
     * The source bytes are Base64-encoded before the engine call, so the engine receives text
     * rather than raw bytes; serverCert passes through untouched.
     */
    @Override
    public byte[] generatP7CounterSignYbq(byte[] source, String serverCert) throws CommonClientException{
        Base64Util b64Util = new Base64Util();
        String res = b64Util.BJS_EncodeBase64(source);
        return this.safeEng.generatP7CounterSignYbq(res, serverCert);
    }

    /**
     * Maps straight to the engine's verifySignedDataByPubKey, with the arguments in the same
     * order.
     */
    @Override
    public boolean verifySignedData(byte[] source, byte[] signValue, byte[] cert) throws CommonClientException{
        return this.safeEng.verifySignedDataByPubKey(source, signValue, cert);
    }

    @Override
    public String verifyP7CounterSignYbq(byte[] p7cert, byte[] data) throws CommonClientException{

        return this.safeEng.verifyP7CounterSignYbq(p7cert, data);
    }

    /**
     * 保存审计日志
     * @param log 待保存的日志字符串
     * @return 保存日志成功或失败
     * @throws CommonClientException
     */
    @Override
    public boolean saveAuditLog(String log) throws CommonClientException{

        // The log text is encoded with the platform default charset, not the configured encoding
        // used elsewhere, so the stored bytes for non-ASCII text depend on the JVM default.
        return this.safeEng.saveAuditLog(log.getBytes());

    }

    /**
     * Encodes each condition that has text in the configured encoding and passes null or empty
     * ones as empty byte arrays, so to the engine an absent condition and an empty one look the
     * same. offset and len pass through unchanged. An unsupported encoding on any condition aborts
     * with null, and so does a null or empty engine result.
     */
    @Override
    public String getConditionAuditLog(String condition1,
                                       String condition2,
                                       String condition3,
                                       String condition4,
                                       String condition5,
                                       int offset,
                                       int len) throws CommonClientException{
        // Starts as an empty array and is replaced only when condition1 has text; conditions 2 to
        // 5 below follow the same pattern.
        byte[] conditionStr1Bytes = "".getBytes();

        if(condition1 != null && !condition1.equals("")) {
            try {
                conditionStr1Bytes = condition1.getBytes(PropertiesConfig.getEncoding());
            } catch (UnsupportedEncodingException e) {
                LoggerUtil.errorlog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
                LoggerUtil.debuglog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
                return null;
            }
        }
        byte[] conditionStr2Bytes = "".getBytes();

        if(condition2 != null && !condition2.equals("")) {
            try {
                conditionStr2Bytes = condition2.getBytes(PropertiesConfig.getEncoding());
            } catch (UnsupportedEncodingException e) {
                LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                return null;
            }
        }

        byte[] conditionStr3Bytes = "".getBytes();
        if(condition3 != null && !condition3.equals("")) {
            try {
                conditionStr3Bytes = condition3.getBytes(PropertiesConfig.getEncoding());
            } catch (UnsupportedEncodingException e) {
                LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                return null;
            }
        }

        byte[] conditionStr4Bytes = "".getBytes();
        if(condition4 != null && !condition4.equals("")) {
            try {
                conditionStr4Bytes = condition4.getBytes(PropertiesConfig.getEncoding());
            } catch (UnsupportedEncodingException e) {
                LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                return null;
            }
        }

        byte[] conditionStr5Bytes = "".getBytes();
        if(condition5 != null && !condition5.equals("")) {
            try {
                conditionStr5Bytes = condition5.getBytes(PropertiesConfig.getEncoding());

            } catch (UnsupportedEncodingException e) {
                LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(),e);
                LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                return null;
            }
        }

        byte[] result =this.safeEng.getConditionAuditLog(conditionStr1Bytes,
                conditionStr2Bytes,
                conditionStr3Bytes,
                conditionStr4Bytes,
                conditionStr5Bytes,
                offset,
                len);

        if(result != null && result.length > 0){
            // Decoded with the platform default charset, although the conditions were encoded with
            // the configured one.
            return new String(result);
        }
        return null;
    }

    /**
     * Encodes all five conditions directly, with no null or empty handling. Callers must therefore
     * pass non-null strings here, even though getConditionAuditLog accepts nulls. An unsupported
     * encoding returns 0, the same value an engine reporting no matches would give.
     */
    @Override
    public int getConditionAuditLogLength(String condition1,
                                          String condition2,
                                          String condition3,
                                          String condition4,
                                          String condition5) throws CommonClientException{
        byte[] conditionStr1Bytes ;
        try {
            conditionStr1Bytes = condition1.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            return 0;
        }
        byte[] conditionStr2Bytes ;
        try {
            conditionStr2Bytes = condition2.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            return 0;
        }

        byte[] conditionStr3Bytes ;
        try {
            conditionStr3Bytes = condition3.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            return 0;
        }
        byte[] conditionStr4Bytes;
        try {
            conditionStr4Bytes = condition4.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            return 0;
        }
        byte[] conditionStr5Bytes ;
        try {
            conditionStr5Bytes = condition5.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            return 0;
        }

        int result =this.safeEng.getConditionAuditLogLength(
                conditionStr1Bytes, conditionStr2Bytes, conditionStr3Bytes,conditionStr4Bytes,conditionStr5Bytes);
        return result;
    }

    @Override
    public byte[] decodeEnvelopedData_MOF(byte[] envelopedData) throws CommonClientException{
        return this.safeEng.decodeEnvelopedData_MOF(envelopedData);
    }

    /**
     * Returns the engine's raw List unchanged; this class does not inspect or copy its elements,
     * and getTssBusinessLog below behaves the same way.
     */
    @Override
    public List getBusinessLog(byte[] array) throws CommonClientException{
        return this.safeEng.getBusinessLog(array);
    }

    @Override
    public List getTssBusinessLog(byte[] array) throws CommonClientException{
        return this.safeEng.getTssBusinessLog(array);
    }
    /**
     * Encodes uid, asks the engine for a certificate and returns it as Base64. Every failure is
     * rethrown as ParameterTooLongException with the cause text appended: an unsupported encoding,
     * an engine exception or a null result. None of them is returned as null.
     */
    @Override
    public String generateCert(String uid, int keyUsage, int type) throws ParameterTooLongException {

        // Locks on the class object, so certificate generation is serialised across every instance
        // in the JVM, not only calls on this one.
        synchronized (DefaultSecurityEngineDeal.class) {
            byte[] uidByte = null;
            try {
                uidByte = uid.getBytes(PropertiesConfig.getEncoding());
            } catch (UnsupportedEncodingException e) {
                LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
                throw new ParameterTooLongException("encoding uid fail"+e);
            }
            byte[] resultByteCert = null;
            try {
                resultByteCert = safeEng.generateCert(uidByte, keyUsage, type);
            }catch (Exception e){
                LoggerUtil.errorlog("generateCert fail! ", e);
                throw new ParameterTooLongException("generateCert fail!"+e);
            }
            if(resultByteCert == null){
                LoggerUtil.errorlog("generate cert is null! ");
                throw new ParameterTooLongException("generate cert is null! ");
            }

            Base64Util b64Util = new Base64Util();
            return b64Util.BJS_EncodeBase64(resultByteCert);
        }
    }

    /**
     * Looks up by certSign encoded in the configured encoding and returns the engine's bytes as
     * Base64. Returns null when the encoding fails or the engine finds nothing.
     */
    @Override
    public String getPubKey(String certSign) throws CommonClientException {
        byte[] certSignBytes;
        try{
            certSignBytes = certSign.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            return null;
        }
        byte[] resultByte = this.safeEng.getPubKey(certSignBytes);
        if(resultByte != null){
            Base64Util b64Util = new Base64Util();
            return b64Util.BJS_EncodeBase64(resultByte);
        }
        return null;
    }

    /**
     * Counterpart of getPubKey: cert is Base64-decoded before storage, so a string returned by
     * getPubKey has the form this method expects. An unsupported encoding gives false without
     * calling the engine.
     */
    @Override
    public boolean savePubKey(String certSign, String cert) throws CommonClientException {
        byte[] certSignBytes = null;

        try {
            certSignBytes = certSign.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
            return false;
        }

        Base64Util b64Util = new Base64Util();

        byte[] pubKey = b64Util.BJS_DecodeBase64(cert);

        return this.safeEng.savePubKey(certSignBytes, pubKey);
    }


    /**
     * Same lookup pattern as getPubKey, against the engine's bidding private-key store.
     */
    @Override
    public String getPriKey_Bidding(String certSign) throws CommonClientException {

        byte[] certSignBytes;
        try{
            certSignBytes = certSign.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            return null;
        }
        byte[] resultByte = this.safeEng.getPriKey_Bidding(certSignBytes);
        if(resultByte != null){
            Base64Util b64Util = new Base64Util();
            return b64Util.BJS_EncodeBase64(resultByte);
        }
        return null;
    }

    /**
     * Counterpart of getPriKey_Bidding: the Base64 key is decoded to bytes before it is handed to
     * the engine, and an encoding failure gives false.
     */
    @Override
    public boolean savePriKey_Bidding(String certSign, String priKeyBase64) throws CommonClientException {
        byte[] certSignBytes = null;
        try {
            certSignBytes = certSign.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
            return false;
        }

        Base64Util b64Util = new Base64Util();

        byte[] priKey = b64Util.BJS_DecodeBase64(priKeyBase64);

        return this.safeEng.savePriKey_Bidding(certSignBytes, priKey);
    }

    /**
     * Same lookup pattern as getPubKey, returning the stored generated certificate as Base64, or
     * null.
     */
    @Override
    public String getGenerateCert(String certSign) throws CommonClientException {

        byte[] certSignBytes;
        try{
            certSignBytes = certSign.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            return null;
        }
        byte[] resultByte = this.safeEng.getGenerateCert(certSignBytes);
        if(resultByte != null){
            Base64Util b64Util = new Base64Util();
            return b64Util.BJS_EncodeBase64(resultByte);
        }
        return null;
    }

    /**
     * Counterpart of getGenerateCert: decodes the Base64 certificate before storage and returns
     * false on an encoding failure.
     */
    @Override
    public boolean saveGenerateCert(String certSign, String cert) throws CommonClientException {
        byte[] certSignBytes = null;

        try {
            certSignBytes = certSign.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
            return false;
        }

        Base64Util b64Util = new Base64Util();

        byte[] certArry = b64Util.BJS_DecodeBase64(cert);

        return this.safeEng.saveGenerateCert(certSignBytes, certArry);

    }

    /**
     * Always delegates to decodeP7Envelope_littleData.
     */
    @Override
    public byte[] decodeP7Envelope(String certSign, String P7Str) throws CommonClientException {
        return decodeP7Envelope_littleData(certSign,P7Str);
    }


    /**
     * Decodes the Base64 envelope and hands it to the engine together with certSign in the
     * configured encoding. Unlike the getters above, it returns raw bytes, not Base64. Returns
     * null when the encoding fails or the engine returns null.
     */
    public byte[] decodeP7Envelope_littleData(String certSign, String P7Str) throws CommonClientException {
        byte[] certSignBytes;
        try {
            certSignBytes = certSign.getBytes(PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :" + PropertiesConfig.getEncoding(), e);
            return null;
        }
        Base64Util b64Util = new Base64Util();

        byte[] envelope = b64Util.BJS_DecodeBase64(P7Str);

        byte[] resultByte = this.safeEng.decodeP7Envelope(certSignBytes, envelope);
        if (resultByte != null) {

            return resultByte;
        }
        return null;
    }


    /**
     * The system info methods pass every argument to the engine unchanged; this class does no
     * encoding or range check on key, returnType, startPos or length.
     */
    @Override
    public boolean saveSystemInfo(String key, String value) throws CommonClientException {
        return this.safeEng.saveSystemInfo(key, value);
    }

    @Override
    public String getSystemInfo(String key, String returnType, int startPos, int length) throws CommonClientException {
        return this.safeEng.getSystemInfo(key, returnType, startPos,length);
    }

    @Override
    public int getSystemInfoLength(String key, String returnType) throws CommonClientException {
        return this.safeEng.getSystemInfoLength(key, returnType);

    }


    /**
     * Same pass-through pattern as the system info methods above, against the engine's Tss
     * variants.
     */
    @Override
    public boolean saveTssSystemInfo(String key, String value) throws CommonClientException {
        return this.safeEng.saveTssSystemInfo(key, value);
    }

    @Override
    public String getTssSystemInfo(String key, String returnType, int startPos, int length) throws CommonClientException {
        return this.safeEng.getTssSystemInfo(key, returnType,startPos,length);
    }

    @Override
    public int getTssSystemInfoLength(String key, String returnType) throws CommonClientException {
        return this.safeEng.getTssSystemInfoLength(key, returnType);
    }

    /**
     * Any exception from the engine, checked or runtime, is rethrown as ParameterTooLongException
     * carrying only its message, so the original stack trace is not kept.
     */
    @Override
    public boolean verifySignHashedDataPkcs7_detach(byte[] hash, byte[] signature) throws ParameterTooLongException {
        boolean result = false;
        try {
            result = this.safeEng.verifySignHashedDataPkcs7_detach(hash,signature);
        } catch (Exception e) {
            throw new ParameterTooLongException(e.getMessage());
        }
        return result;
    }

    /**
     * Unlike the overloads below, an unsupported encoding reaches the caller as
     * UnsupportedEncodingException instead of being logged and turned into null. Input and result
     * both use the configured encoding.
     */
    @Override
    public String genBJTSN(String input) throws CommonClientException, UnsupportedEncodingException {

        byte[] result= this.safeEng.genBJTSN(input.getBytes(PropertiesConfig.getEncoding()));
        return new String(result, Charset.forName(PropertiesConfig.getEncoding()));

    }

    /**
     * Encodes the input and decodes the engine result with the same configured encoding. An
     * unsupported encoding is logged and gives null.
     */
    @Override
    public String genBJTSNwithoutSFZ(String input) throws CommonClientException {

        try {
            byte[] result =  this.safeEng.genBJTSNwithoutSFZ(input.getBytes(PropertiesConfig.getEncoding()));
            return new String(result,PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+ PropertiesConfig.getEncoding(), e);
            return null;
        }
    }


    /**
     * Same as genBJTSN(String) but through genBJTSNRecount, with recount passed unchanged. Here an
     * unsupported encoding yields null instead of an exception.
     */
    @Override
    public String genBJTSN(String input, int recount) throws CommonClientException {
        try {
            byte[] result=this.safeEng.genBJTSNRecount(input.getBytes(PropertiesConfig.getEncoding()), recount);
            return new String(result,PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            return null;
        }

    }

    /**
     * Recount variant of genBJTSNwithoutSFZ; recount passes through unchanged, and encoding
     * failures give null as in the single-argument form.
     */
    @Override
    public String genBJTSNwithoutSFZ(String input, int recount) throws CommonClientException {
        try {
            byte[] result  = this.safeEng.genBJTSNwithoutSFZRecount(input.getBytes(PropertiesConfig.getEncoding()), recount);
            return new String(result,PropertiesConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.errorlog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            LoggerUtil.debuglog("Unsupport encoding :"+PropertiesConfig.getEncoding(), e);
            return null;
        }
    }


	@Override
	public boolean genBJTKey(String certSN) throws CommonClientException {
		try {
			byte certSNbyte[] = certSN.getBytes(PropertiesConfig
					.getEncoding());
			return safeEng.genBJTKey(certSNbyte);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getHashAlg()
			throws CommonClientException {
		try {
			byte algres[] = safeEng.getHashAlg();
			if (algres == null)
				return null;
			return new String(algres, PropertiesConfig.getEncoding());
		} catch (UnsupportedEncodingException e) {
			LoggerUtil.errorlog("Unsupport encoding :"
					+ PropertiesConfig.getEncoding(), e);
			LoggerUtil.debuglog("Unsupport encoding :"
					+ PropertiesConfig.getEncoding(), e);
		}
		return null;
	}

	@Override
	public boolean saveCertReqInfo(String reqToEncodeBase64,
			String template)
			throws CommonClientException {
		return safeEng.saveCertReqInfo(reqToEncodeBase64, template);
	}

	@Override
	public String getCertReqInfoList(String templateID,
			int startNum, int pageSize)
			throws CommonClientException {
		return safeEng
				.getCertReqInfoList(templateID, startNum, pageSize);
	}

	@Override
	public String signDataByID(String uid, String srcData)
			throws CommonClientException {
		return safeEng.signDataByID(uid, srcData);
	}

	@Override
	public String signHashDataByID(String uid, byte[] hash)
			throws CommonClientException {
		return safeEng.signHashDataByID(uid, hash);
	}

	@Override
	public boolean verifySignedDataByID(String uid, String unsigned,
			String signed) throws CommonClientException {
		return safeEng.verifySignedDataByID(uid, unsigned, signed);
	}

	@Override
	public boolean verifySignedHashDataByID(String uid, byte[] hash,
			String signed) throws CommonClientException {
		return safeEng.verifySignedHashDataByID(uid, hash, signed);
	}

	@Override
	public String getCertByID(String uid) throws CommonClientException {
		return safeEng.getCertByID(uid);
	}

	@Override
	public String getCertReqInfoTotal(String templateID)
			throws CommonClientException {
		return safeEng.getCertReqInfoTotal(templateID);
	}

	@Override
	public String getCertReqInfoByID(String serialNumber)
			throws CommonClientException {
		return safeEng.getCertReqInfoByID(serialNumber);
	}

	@Override
	public byte[] initKey() throws CommonClientException {
		byte[] randomNumber = safeEng.genRandom(24);
		byte[] cert = safeEng.getServerCertificate();
		byte[] initEnvelopedData = safeEng.encodeEnvelopedData(cert,
				randomNumber);
		return initEnvelopedData;
	}

	@Override
	public byte[] authRequest(byte abyte0[], byte abyte1[])
			throws UnsupportedEncodingException,
			CommonClientException {
		byte cRandomNumber[] = null;
		cRandomNumber = safeEng.decodeEnvelopedData(abyte1);

		String randoms[] = new String(abyte0, "UTF-8").split(",");
		byte buf[] = randoms[0].getBytes("UTF-8");
		byte random1[] = new byte[15];
		if (buf.length > 15)
			System.arraycopy(buf, 0, random1, 0, 15);
		else
			System.arraycopy(buf, 0, random1, 0, buf.length);
		byte buf2[] = randoms[1].getBytes();
		byte random2[] = new byte[15];
		System.arraycopy(buf2, 3, random2, 0, 15);
		byte realData1[] = new byte[15];
		for (int i = 0; i < 15; i++) {
			realData1[i] = (byte) (random2[i] ^ random1[i]);
		}
		return safeEng.symmEncryptData(cRandomNumber, realData1);
	}

	@Override
	public String signDataByP7DetachForMOFJit(byte[] inData)
			throws CommonClientException {
		byte[] outbyte = safeEng.signDataByP7DetachForMOFJit(inData);
		return new String(outbyte);
	}

	@Override
	public String verifySignedDataByP7DetachForMOFJit(byte[] origin,
			String derInSignature) throws CommonClientException {
		return safeEng.verifySignDataByP7DetachForMOFJit(origin,
				derInSignature);
	}

	@Override
	public String signDataByP7DetachForJit(byte[] inData)
			throws CommonClientException {
		byte[] outbyte = safeEng.signDataByP7DetachForJit(inData);
		return new String(outbyte);
	}

	@Override
	public String verifySignedDataByP7DetachForJit(byte[] origin,
			String derInSignature) throws CommonClientException {
		return safeEng.verifySignedDataByP7DetachForJit(origin,
				derInSignature);
	}

	@Override
	public byte[] encodeEnvelopedDataForJit(String derCertInCert,
			byte[] inbyte) throws CommonClientException {
		return safeEng.encodeEnvelopedDataForJit(derCertInCert, inbyte);
	}

	@Override
	public byte[] decodeEnvelopedDataForJit(byte[] inbyte)
			throws CommonClientException {
		return safeEng.decodeEnvelopedDataForJit(inbyte);
	}

	@Override
	public String verifySignedDataPkcs7_detach_hash_ForCPIC(byte[] origin,
			byte[] signed) throws CommonClientException {
		return safeEng.verifySignedDataPkcs7_detach_hash_ForCPIC(origin,
				signed);
	}

	@Override
	public byte[][] verifyAndDecodeP7SignEnvelop(String enc_char,
			String p7SignEnvelope, boolean isHash)
			throws Exception {
		LoggerUtil.debuglog("接口传入参数：[uid=" + enc_char
				+ ",p7SignEnvelope=" + p7SignEnvelope
				+ "]");
		if (enc_char == null || p7SignEnvelope == null
				|| enc_char.length() == 0
				|| p7SignEnvelope.length() == 0) {
			LoggerUtil.errorlog("接口传入参数错误：[uid=" + enc_char
					+ ",p7SignEnvelope=" + p7SignEnvelope
					+ "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		byte[] uid = enc_char.getBytes(PropertiesConfig
				.getEncoding());
		byte[] data2 = base64Decode(p7SignEnvelope);
		byte[][] datas = safeEng.verifyAndDecodeP7SignEnvelop(uid,
				data2);
		if (datas != null && datas[0] != null && isHash) {
			SecurityUtil s = SecurityUtil.getInstance();
			byte[][] hashByP7 = s.getHashDataFromP7Sign(data2);
			if (hashByP7 != null && hashByP7[0] != null) {
				LoggerUtil.debuglog("接口verifyAndDecodeP7SignEnvelop从P7签名信封中获取摘要数据为："
						+ Arrays.toString(hashByP7[0]));
			}
			byte[] hashByData = s.hashByData("SM3", datas[0]);
			LoggerUtil
					.debuglog("接口verifyAndDecodeP7SignEnvelop从数据计算摘要数据为："
							+ Arrays.toString(hashByData));

			if (!Arrays.equals(hashByP7 == null ? null : hashByP7[0], hashByData)) {
				LoggerUtil
						.errorlog("接口verifyAndDecodeP7SignEnvelop从P7签名信封中获取摘要数据"
								+ Arrays.toString(hashByP7)
								+ "和从数据计算所得摘要信息"
								+ Arrays.toString(hashByData) + "不匹配");
				datas = new byte[][] { ArrayByteUtil.intToByte(-17) }; // 摘要与原始数据不匹配
			}
		}
		return datas;
	}

	/**
	 * attachdata验签
	 */
	@Override
	public int verifySignedDataByP7AttachWithHash(String signed_attachdata)
			throws CommonClientException {
		if (signed_attachdata == null || "".equals(signed_attachdata)) {
			LoggerUtil.errorlog("接口传入参数错误：[pkcs7SignedData="
					+ signed_attachdata + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		byte[] signed = base64Decode(signed_attachdata);
		return safeEng.verifySignedDataByP7AttachWithHash(signed);
	}

	// 获取日志级别
	@Override
	public String getLogLevel() throws CommonClientException {
		return safeEng.getLogLevel();
	}

	// 设置日志级别
	@Override
	public boolean setLogLevel(String logLevel) throws CommonClientException {
		return safeEng.setLogLevel(logLevel);
	}

	// 利用系统日志服务方式启用和关闭日志
	@Override
	public boolean setSyslog(String syslogname, int facility)
			throws CommonClientException {
		return safeEng.setSyslog(syslogname, facility);
	}

	// 重新加载metrics日志
	@Override
	public boolean reloadMetricsLog(boolean isClientValueObject)
			throws CommonClientException {
		return safeEng.reloadMetricsLog(isClientValueObject);
	}

	// 标准时间戳请求create接口调用
	@Override
	public String createStandardTSRequest(byte[] pInData, boolean cert)
			throws CommonClientException {
		byte[] result = safeEng.createStandardTSRequest(pInData, cert);
		if (result != null && result.length > 0) {
			return base64Encode(result);
		} else {
			return null;
		}
	}

	// 标准时间戳create接口调用
	@Override
	public String createStandardTS(String inRequest)
			throws CommonClientException {
		String result = null;
		if (inRequest == null || inRequest.length() == 0) {
			LoggerUtil.errorlog("接口createStandardTS调用错误，参数传入为空[inData="
					+ inRequest + "]");
			return result;
		}
		byte[] in = base64Decode(inRequest);
		byte[] out = safeEng.createStandardTS(in);
		if (out != null && out.length > 0) {
			result = base64Encode(out);
		} else {
			LoggerUtil.errorlog("接口createStandardTS调用错误，服务返回数据为空");
		}
		return result;
	}

	// 标准时间戳验证接口调用
	@Override
	public int verifyStandardTS(String ts, byte[] pInData)
			throws CommonClientException {
		if (ts == null || ts.length() == 0 || pInData == null
				|| pInData.length == 0) {
			LoggerUtil.errorlog("接口verifyStandardTS调用错误，参数传入为空[timeStamp="
					+ ts + "，originalData=" + pInData
					+ "]");
			return -1;
		}
		byte[] in = base64Decode(ts);
		return safeEng.verifyStandardTS(in, pInData);
	}

	// 获取标准时间戳相关信息接口
	@Override
	public String getStandardTSInfo(String ts, int type)
			throws CommonClientException {
		if (ts == null || ts.length() == 0) {
			LoggerUtil.errorlog("接口verifyStandardTS调用错误，参数传入为空[timeStamp="
					+ ts + "，type=" + type + "]");
			return null;
		}
		byte[] in = base64Decode(ts);
		return safeEng.getStandardTSInfo(in, type);
	}

	/**
	 * 生成SM2密钥对
	 */
	@Override
	public byte[] SG_generateKeyPair() throws SVSConnectException, CommonClientException,
			UnsupportedEncodingException {
		return safeEng.SG_generateKeyPair();
	}

	/**
	 * SM2公钥加密操作
	 */
	@Override
	public byte[] SG_SM2EncData(byte[] publicKey, byte[] data) throws SVSConnectException,
			ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException {
		if (publicKey == null || "".equals(publicKey) || data == null || "".equals(data)) {
			LoggerUtil
					.errorlog("接口传入参数错误：[publicKey=" + publicKey + "&&data=" + data + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		// 取公钥的64字节（去掉0x04前缀）
		if (publicKey.length == 64) {
		} else if (publicKey.length == 65 && publicKey[0] == 4) {
			byte[] key = new byte[64];
			System.arraycopy(publicKey, 1, key, 0, 64);
			publicKey = key;
		} else {
			throw new IllegalArgumentException("publicKey is wrong format!key length is " + publicKey.length);
		}
		return safeEng.SG_SM2EncData(publicKey, data);
	}

	/**
	 * SM2私钥解密操作
	 */
	@Override
	public byte[] SG_SM2DecData(byte[] privateKey, byte[] encryptedData) throws SVSConnectException,
			ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException {
		if (privateKey == null || "".equals(privateKey) || encryptedData == null || "".equals(encryptedData)) {
			LoggerUtil.errorlog(
					"接口传入参数错误：[privateKey=" + privateKey + "&&encryptedData=" + encryptedData + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		return safeEng.SG_SM2DecData(privateKey, encryptedData);
	}

	/**
	 * SM3摘要的Update过程
	 */
	@Override
	public void SG_SM3UpDate(byte[] in) throws SVSConnectException, ParameterTooLongException, ParameterInvalidException,
			CommonClientException, UnsupportedEncodingException {
		if (in == null || "".equals(in)) {
			LoggerUtil.errorlog("接口传入参数错误：[in=" + in + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		safeEng.SG_SM3UpDate(in);
	}

	/**
	 * SM3摘要的Final过程
	 */
	@Override
	public byte[] SG_SM3Final() throws SVSConnectException, CommonClientException, UnsupportedEncodingException {
		return safeEng.SG_SM3Final();
	}

	/**
	 * SM4ECB加密
	 */
	@Override
	public byte[] SG_EncECBData(byte[] keyBytes, byte[] plainText) throws SVSConnectException,
			ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException {
		if (keyBytes == null || "".equals(keyBytes) || plainText == null || "".equals(plainText)) {
			LoggerUtil.errorlog(
					"接口传入参数错误：[keyBytes=" + keyBytes + "&&plainText=" + plainText + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		return safeEng.symmEncryptData(keyBytes, plainText, 401);
	}

	/**
	 * SM4ECB解密
	 */
	@Override
	public byte[] SG_DecECBData(byte[] keyBytes, byte[] cipherText) throws SVSConnectException,
			ParameterTooLongException, ParameterInvalidException, CommonClientException, UnsupportedEncodingException {
		if (keyBytes == null || "".equals(keyBytes) || cipherText == null || "".equals(cipherText)) {
			LoggerUtil.errorlog(
					"接口传入参数错误：[keyBytes=" + keyBytes + "&&cipherText=" + cipherText + "]，参数不能为空！");
			throw new IllegalArgumentException("参数错误，不能为空");
		}
		return safeEng.symmDecryptData(keyBytes, cipherText, 401);
	}

	@Override
	public boolean decryptFileLocal(String encrptFilePath, String privateKeyPath, String outFilePath)
			throws CommonClientException {
		return LocalCipherUtil.decryptFileLocal(encrptFilePath, privateKeyPath, outFilePath);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
		throw (T) t;
	}
}
