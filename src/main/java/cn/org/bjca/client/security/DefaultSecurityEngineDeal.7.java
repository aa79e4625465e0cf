/*
 * Adapts string and Base64 arguments to the byte-array calls of the SecurityEngine held in
 * safeEng. It turns the engine's byte results back into Base64 or into text in the configured
 * encoding. The two timestamp methods do the most work: each reads a certificate's algorithm type
 * and picks a hash algorithm, which is the configured one or else SHA1 for RSA and SM3 for ECC.
 * Each then hashes the file locally and hands only the digest to the engine. Most other methods
 * are one-line delegations. Failures are mostly logged and turned into null, false, 0 or a
 * negative code; generateCert and verifySignHashedDataPkcs7_detach instead rethrow them as
 * ParameterTooLongException.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.FileUtil;
import cn.org.bjca.client.utils.HashUtil;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * SecurityEngineDeal whose every operation works through the single engine in safeEng; the class
 * keeps no other state between calls.
 */
public class DefaultSecurityEngineDeal extends SecurityEngineDeal {

    /**
     * The engine every method calls. It must refer to a live SecurityEngine before any method
     * runs, since each method dereferences it without a null check.
     */
    private SecurityEngine safeEng = null;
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
            hashAlg = new String(tssHashAlg);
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
}
