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
        // The plaintext bytes become a String with the JVM default charset, not
        // PropertiesConfig.getEncoding().
        return new String(buf);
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
        } else {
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
        // JVM default charset.
        byte[] sym = util.BJS_DecodeBase64(key);
        byte[] sin = util.BJS_DecodeBase64(input);
        byte[] buf = safeEng.symmDecryptData(sym, sin);
        if (buf == null) return null;
        return new String(buf);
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
        if (len >= 5 * 1024 * 1024) {
            if (len > 1024 * 1024 * 1024) {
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

}
