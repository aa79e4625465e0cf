/*
 * Runs the client's security functions one after another against a single engine obtained by the
 * name "SVSDefault", printing each result to standard output. Most steps pair an operation with
 * its inverse (sign then verify, encrypt then decrypt, encode then decode), so the second call
 * takes the first call's output as input. The certificate from getServerCertificate is reused
 * throughout as the verifying, encrypting or queried certificate. Several steps read or write
 * files at fixed paths, and the certificate lookups by serial rely on the save step that comes
 * just before them. Nothing is caught, so the first exception ends the run and skips every later
 * step.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.entity.P10Info;
import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.UnkownException;
import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.FileUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 接口测试类，可以通过该类测试各个功能接口
 */
public class InterfaceTest {

    /**
     * Every checked exception the engine calls can raise is passed out of main rather than
     * handled, so a failing step prints a stack trace from the JVM and stops the remaining steps.
     */
    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws SVSConnectException,
            ApplicationNotFoundException, InitException, ParameterTooLongException,
            ParameterInvalidException, UnkownException, ParameterOutRangeException,
            CommonClientException, UnsupportedEncodingException {
        // 获取实例
        SecurityEngineDeal securityEngineDeal = SecurityEngineDeal.getInstance(
                "SVSDefault");
        //2.签名数据
        String signature = securityEngineDeal.signData("test");
        /**3.验证P1签名
         * 参数：serverCert-签名证书(Base64编码的字符串)
         *       plainData-签名原文
         *        signatureData-签名值(Base64编码的字符串)
         * 返回：验证结果：true/false
         */
        boolean isVerify =
                securityEngineDeal.verifySignedData(
                        securityEngineDeal.getServerCertificate(), "test", signature);
        // The verify call gets the same certificate, the same plain text "test" and the Base64
        // signature just produced, so any mismatch between the text signed and the text verified
        // would make isVerify false.
        System.out.println("signDate() = " + signature + "\nverifySignedData() = " +
                isVerify);
        System.out.println("\n");
        //6.p7attach签名
        String rd = securityEngineDeal.signDataByP7Attach("test");
        //7.验证p7attach签名
        boolean verifySignedDataByP7Attach =
                securityEngineDeal.verifySignedDataByP7Attach(rd);
        // An attached P7 signature carries the signed content inside it, which is why verification
        // is given only rd and no plain text.
        System.out.println("signDataByP7Attach() = " + rd +
                "\nverifySignedDataByP7Attach = " +
                verifySignedDataByP7Attach);
        System.out.println("\n");
        //8.P7 detach签名
        byte[] abc = "abc".getBytes();
        // A detached signature does not contain the data, so the same abc bytes must be passed
        // again at verification; because both calls use one array, the platform charset used by
        // getBytes cannot cause a mismatch.
        String gString = securityEngineDeal.signDataByP7Detach(abc);
        //9.验证P7detach签名
        boolean verifyP7DetachedSignature =
                securityEngineDeal.verifyP7DetachedSignature(abc, securityEngineDeal.base64Decode(gString));
        System.out.println("signDataByP7Detach() = " + gString +
                "\nverifyP7DetachedSignature() = " +
                verifyP7DetachedSignature);
        System.out.println("\n");
        //10.xml签名
        String xmlSign =
                securityEngineDeal.signDataByXML("<?xml version=\"1.0\" encoding=\"gbk\"?><test>test</test>");
        //11.xml签名验证
        boolean verifySignedDataByXML =
                securityEngineDeal.verifySignedDataByXML(xmlSign);
        // As with the attached P7 case, the XML signature is verified from the signed document
        // alone; the GBK declaration in the input header is part of the data that is signed.
        System.out.println("signDataByXML() = " + xmlSign +
                "\nverifySignedDataByXML() = " + verifySignedDataByXML);
        System.out.println("\n");
        //12.文件签名
        String fileSign = securityEngineDeal.signFile("./src/cn/org/bjca/client/test/test.txt");
        //13.验证文件签名
        boolean verifySignedFile =
                securityEngineDeal.verifySignedFile(securityEngineDeal.getServerCertificate(),
                        "./src/cn/org/bjca/client/test/test.txt", fileSign);
        // The file signature is checked against the same relative path that was signed; that path
        // is resolved from the working directory, so the run must start where ./src is reachable.
        System.out.println("signFile() = " + fileSign + "\nverifySignedFile() = " +
                verifySignedFile);
        System.out.println("\n");
        //15.获取签名证书
        String serverCert = securityEngineDeal.getServerCertificate();
        System.out.println("getServerCertificate() = " + serverCert);
        System.out.println("\n");
        //16.获取证书中的信息(已知信息标识)
        String certInfo =
                securityEngineDeal.getCertInfo(securityEngineDeal.getServerCertificate(), 2);
        System.out.println("getCertInfo() =  " + certInfo);
        System.out.println("\n");
        //17.根据OID获取证书中的扩展信息
        String certInfoByOid =
                securityEngineDeal.getCertInfoByOid(securityEngineDeal.getServerCertificate(),
                        "2.16.840.1.113732.2");
        // The extension is looked up by the OID string exactly as given.
        System.out.println("getServerCertificate() = " + certInfoByOid);
        System.out.println("\n");
        //18.证书验证--1
        int confirmServerCert =
                securityEngineDeal.validateCert(securityEngineDeal.getServerCertificate());
        // The validation result is an int status code rather than a boolean, so the printed value
        // must be read against the engine's code table.
        System.out.println("validateCert() = " + confirmServerCert);
        System.out.println("\n");
        //22.生成随机数
        String random = securityEngineDeal.genRandom(24);
        System.out.println("genRandom() = " + random);
        System.out.println("\n");
        //23.1采用对称密钥加密数据
        String random2 = securityEngineDeal.genRandom(24);
        String encodeString =
                securityEngineDeal.symmEncryptData(random2, "test");
        String decodeString = securityEngineDeal.symmDecryptData(random2, encodeString);
        System.out.println("symmEncryptData() = " + encodeString +
                "\nsymmDecryptData() = " + decodeString);
        System.out.println("\n");
        //23.2采用指定算法对称密钥加密数据
        String key = securityEngineDeal.genRandom(24);
        byte[] plainData = "test".getBytes();
        // The algorithm identifier 102 is passed to both encryption and decryption; the two values
        // must match for the plain bytes to come back.
        byte[] en_ = securityEngineDeal.symmEncryptData(securityEngineDeal.base64Decode(key),
                plainData, 102);
        byte[] d_ = securityEngineDeal.symmDecryptData(securityEngineDeal.base64Decode(key), en_,
                102);
        // Decoding with the default charset mirrors the getBytes call that produced plainData, so
        // "test" is restored.
        String d = new String(d_);
        System.out.println(
                "根据指定算法：" + "\nsymmEncryptData() = " + securityEngineDeal.base64Encode(en_) +
                        "\nsymmDecryptData() = " + d);
        System.out.println("\n");
        //根据PKCS#7签名结构获取签名信息
        String aa = securityEngineDeal.signDataByP7Attach("test");
        // Info type 1 is requested from the P7 structure, and the returned bytes are turned into a
        // String with the default charset.
        String Signature = new String(securityEngineDeal.getP7SignatureInfo(securityEngineDeal.base64Decode(aa), 1));
        System.out.println("getP7SignatureInfo() = ".concat(Signature));
        System.out.println("\n");
        //根据XML签名结构获取签名信息
        String sign = securityEngineDeal.signDataByXML("<?xml version=\"1.0\" encoding=\"gbk\"?><test>test</test>");
        // For XML the signature is passed as the document string itself, and type 1 comes back
        // directly as a String.
        String cert = securityEngineDeal.getXMLSignatureInfo(sign, 1);
        System.out.println("getXMLSignatureInfo() = " + cert);
        System.out.println("\n");
        //24.1公钥加密
        String outDataStr = securityEngineDeal.pubKeyEncrypt(
                securityEngineDeal.getServerCertificate(), "test");
        //24.2私钥解密
        String plainDataStr = securityEngineDeal.priKeyDecrypt(outDataStr);
        // The ciphertext was produced with the server certificate's public key, which is why the
        // engine's own private-key decryption is the step that pairs with it.
        System.out.println("pubKeyEncrypt()  = " + outDataStr +
                "\npriKeyDecrypt() = " + plainDataStr);
        System.out.println("\n");
        // Plain bytes for the digital envelope, again encrypted to the server certificate so the
        // engine can open it.
        byte[] plainData2 = "test".getBytes();
        //25.1数据数字信封加密
        byte[] out = securityEngineDeal.encodeEnvelopedData(
                securityEngineDeal.getServerCertificate(), plainData2);
        //25.2数据数字信封解密
        byte[] decoded = securityEngineDeal.decodeEnvelopedData(out);
        String a = new String(decoded);
        System.out.println("encodeEnvelopedData() = " + securityEngineDeal.base64Encode(out) + "\ndecodeEnvelopedData() = " + a);
        System.out.println("\n");
        //26.文件数字信封加密
        boolean encodeEnvelopedFile =
                securityEngineDeal.encodeEnvelopedFile(securityEngineDeal.getServerCertificate(),
                        "./test.txt",
                        "./test.txt.env");
        // The envelope is written to ./test.txt.env, and the next step decrypts it back into
        // ./test.txt, overwriting the input file with the decrypted copy.
        System.out.println("encodeEnvelopedFile() = " + encodeEnvelopedFile);
        //27.文件数字信封解密
        boolean decodeEnvelopedFile =
                securityEngineDeal.decodeEnvelopedFile("./test.txt.env",
                        "./test.txt");
        System.out.println("decodeEnvelopedFile() = " + decodeEnvelopedFile);
        System.out.println("\n");
        //28.文件对称加密
        String key2 = securityEngineDeal.genRandom(24);
        // One random key is used for both directions; the encrypted and decrypted paths begin with
        // a slash, so they resolve from the filesystem root, unlike the relative ./ paths used
        // elsewhere.
        boolean encryptFile = securityEngineDeal.encryptFile(key2, "./test.txt",
                "/test_enc.txt");
        boolean decryptFile = securityEngineDeal.decryptFile(key2, "/test_enc.txt",
                "/test_dec.txt");
        System.out.println("encryptFile() = " + encryptFile + "\ndecryptFile() = " +
                decryptFile);
        System.out.println("\n");
        //29.1Base64编码
        String encode32 = securityEngineDeal.base64Encode("test".getBytes());
        //29.2Base64解码
        byte[] plainData3 = securityEngineDeal.base64Decode(encode32);
        // Decoding with the default charset turns the round-tripped bytes back into "test".
        String s = new String(plainData3);
        System.out.println("base64Encode() = " + encode32 + "\nbase64Decode() = " +
                s);
        System.out.println("\n");
        //30.验证并保存证书
        int saveResult = securityEngineDeal.validateAndSaveCert("MIIFJTCCBA2gAwIBAgIKQAAAAAAAABV0ZTANBgkqhkiG9w0BAQUFADBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMjAeFw0xMzA0MTExNjAwMDBaFw0yMzA0MTIxNTU5NTlaMFoxCzAJBgNVBAYTAkNOMRkwFwYDVQQKDBBEU1ZT6K6+5aSH6K+B5LmmMRkwFwYDVQQLDBBEU1ZT6K6+5aSH6K+B5LmmMRUwEwYDVQQDDAzorr7lpIfor4HkuaYwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKHIFxJQVK+BIx6uIG9CHDzCQUABWIsL9td/+t6ySRDyMZqvl0ZkomS6GFfeqcPjqs0/CDnWcyq7nfK3fmMrc9/Mf76p85eUfGxFCT2DPfvdZh0vuWKrHkoyEIlK34COgdYRPZ2yX82YLS9d5KlxG5JyfW2JKJMvpW79LD01iCZNAgMBAAGjggJ3MIICczAfBgNVHSMEGDAWgBT7t9RWF1iMI33V+EIB1O13m1fr6TAMBgNVHQ8EBQMDB/gAMCsGA1UdEAQkMCKADzIwMTMwNDEyMDAwMDAwWoEPMjAyMzA0MTIyMzU5NTlaMAkGA1UdEwQCMAAwga8GA1UdHwSBpzCBpDBtoGugaaRnMGUxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMRgwFgYDVQQLDA9QdWJsaWMgVHJ1c3QgQ0ExGjAYBgNVBAMMEVB1YmxpYyBUcnVzdCBDQS0yMREwDwYDVQQDEwhjYTRjcmwyNTAzoDGgL4YtaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vY3JsL3B0Y2EvY2E0Y3JsMjUuY3JsMBEGCWCGSAGG+EIBAQQEAwIA/zAqBgtghkgBZQMCATAJCgQbaHR0cDovL2JqY2Eub3JnLmNuL2JqY2EuY3J0MBQGBSpWCwcJBAtKSjEyMzQ1Njc4OTAXBghghkgBhvhEAgQLSkoxMjM0NTY3ODkwGwYIKlaGSAGBMAEEDzAxMTAwMDEwMDA0ODkzMDAaBgYqVgsHAQgEEDE1MENASkoxMjM0NTY3ODkwgbAGA1UdIASBqDCBpTA1BgkqgRwBxTiBFQEwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUCMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAzAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBgkqhkiG9w0BAQUFAAOCAQEADjI8yTkJPNNfjPnHtK3EwHUs1OtvcQWTdCZLlvr6zRiZTScPocvTJfyOX7RaAOhaZ0DzTKjpB/se+X6WUPDmaMaU74x+9KEXK7lyiidl5niiaV5ahV2ykH890je34Q2ILAn6k5b7nKOEoEeoQ0pzthKrTZnlbdm0MNU59Lnu4ePN2F+cyfXowrGiVSw3akglFoyeJ9b317gmsEBQ7VSVLJDhkcPyH4ygzwrMIzD9+e2fYJFyjJ4C+EdyV2mtk+3nOpeGasQtYKxaqiaqpg8eJP86tIKhWBnPzIr7Z4LN96+k8kkUJyTl0pQ+9lXmBF2pja5TrHkQNmdrp7+nW+5Mcg==");
        // The save step returns an int status; the lookups that follow find the certificate only
        // if one with the given serial string is stored locally.
        System.out.println("validateAndSaveCert() = " + saveResult);
        System.out.println("\n");
        //30.获取本地证书
        String keystr = securityEngineDeal.getCert("40000000000000157465");
        System.out.println("getCert() = " + keystr);
        System.out.println("\n");
        //31.判断本地是否包含指定的证书（输入证书序列号）
        boolean isCert = securityEngineDeal.containsCert("40000000000000157465");
        System.out.println("containsCert() = " + isCert);
        System.out.println("\n");
        //40.根据证书序列号验签
        String c_sign = securityEngineDeal.signData("test");
        // The type 2 certificate info, not the whole certificate, is what the by-serial
        // verification receives as its first argument.
        String c_serverCert = securityEngineDeal.getCertInfo(securityEngineDeal.getServerCertificate()
                , 2);
        int result1 = securityEngineDeal.verifySignatureBySN(c_serverCert
                , "test", c_sign);
        System.out.println("verifySignatureBySN() = " + result1);
        System.out.println("\n");
        //41.根据P10或证书通用验签
        String sign2 = securityEngineDeal.signData("test");
        // The last argument is an empty string, and the full certificate is passed as the first.
        int result3 = securityEngineDeal.verifySignatureByCertOrSN(securityEngineDeal
                .getServerCertificate(), "test", sign2, "");
        System.out.println("verifySignatureByCertOrSN() = " + result3);
        System.out.println("\n");
        //42.1获取全信息的签名值
        String full_sign = securityEngineDeal.signDataReAllInfo("test");
        System.out.println("signDataReAllInfo() = " + full_sign);
        System.out.println("\n");
        //42.2全信息签名验签
        int result4 =
                securityEngineDeal.verifySignedDataByAllInfo(securityEngineDeal.signDataReAllInfo("test"));
        // The value verified here comes from a second signDataReAllInfo call, not from full_sign
        // printed above.
        System.out.println("verifySignedDataByAllInfo() = " + result4);
        System.out.println("\n");
        //43.生成密钥对P10请求
        String challenge = "123abcABC\u6d4b\u8bd5~!@#$%^&()__+\u65fb\u73fa\u73a5\u5f22";
        // The challenge contains non-ASCII characters, so the bytes from getBytes depend on the
        // platform default charset.
        byte[] challenge_data = challenge.getBytes();
        // The whole PDF is read into memory, and its hash is used both for the P10 request and for
        // getSignData below.
        byte[] hashResult =
                securityEngineDeal.hashData(new FileUtil().readFile("./src/cn/org/bjca/client/test/test" +
                                                                ".pdf"));
        // A one-element array works as an out-parameter that getP10 can fill, and the same array
        // is then handed to getSignData.
        int[] result9 = new int[1];
        // The raw Map is read by the key "p10info"; if that entry were missing or of another type,
        // the cast or getKeyPairID would throw.
        Map map = securityEngineDeal.getP10(challenge_data, hashResult, result9);
        P10Info p10Info = (P10Info) map.get("p10info");
        // The key pair ID identifies the key pair made for this P10 request and is what
        // getSignData receives to choose the signing key.
        String keyPairId = p10Info.getKeyPairID();
        byte[] bytes = p10Info.getP10Data();
        String p10String = securityEngineDeal.base64Encode(bytes);
        System.out.println("getP10() = " + p10String);
        System.out.println("\n");
        // getSignData is given the key pair ID, the same hash, the decoded bytes of a fixed Base64
        // certificate and the shared result array.
        byte[] signData =
                securityEngineDeal.getSignData(keyPairId, hashResult, securityEngineDeal.base64Decode("MIIEajCCA9OgAwIBAgIKEAAAAAAAAAATgDANBgkqhkiG9w0BAQUFADBbMQswCQYDVQQGEwJDTjELMAkGA1UECAwCQkoxCzAJBgNVBAcMAkJKMQ0wCwYDVQQKDARBWFRYMQ0wCwYDVQQLDARCSkNBMRQwEgYDVQQDDAtCSkNBIENBLVJTQTAeFw0xNDEwMDgwNTAwMDBaFw0xNjEwMDkwNDU5NTlaME8xCzAJBgNVBAYMAkNOMQ0wCwYDVQQKDARiamNhMTEwLwYDVQQDDCg3MzkyYTYwNjA5ZWM0ZjkzYjIyYWE5N2U2OWQ3NDVkMmI1YzQ4NDRkMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCB0U5BUuh8Y8h6SYPUUik/GJ6OAbmIFo98g1B/O/lP4yZbY3HWF2a7gI+ZPnXhDSVYGwJA1ZnjfQWpFhpjrj36XTROirwJ8b+Gt59AowMlLStA212SausnbPVtK/nNhCY6ssx2p8ohXECVP6qH89Xjm119WBIUcCQq9Co6eDDRsQIDAQABo4ICPzCCAjswHwYDVR0jBBgwFoAUE+HxRvN0jvzfmLXUitiPf3+OAwcwgbcGA1UdHwSBrzCBrDB2oHSgcqRwMG4xCzAJBgNVBAYTAkNOMQswCQYDVQQIDAJCSjELMAkGA1UEBwwCQkoxDTALBgNVBAoMBEFYVFgxDTALBgNVBAsMBEJKQ0ExFDASBgNVBAMMC0JKQ0EgQ0EtUlNBMREwDwYDVQQDEwhjYTIyY3JsMTAyoDCgLoYsaHR0cDovLzE5Mi4xNjguMTM2LjI0MDo4MDAwL2NybC9jYTIyY3JsMS5jcmwwCQYDVR0TBAIwADARBglghkgBhvhCAQEEBAMCAP8wEgYIYIZIAYb4RAIEBkpKYmpjYTAbBggqVoZIAYEwAQQPODA3MDAwMTAwMDAxMjAyMA8GBSpWCwcJBAZKSmJqY2EwEgYGKlYLBwEIBAgxQEpKYmpjYTAqBgtghkgBZQMCATAJCgQbaHR0cDovL2JqY2Eub3JnLmNuL2JqY2EuY3J0MIGwBgNVHSAEgagwgaUwNQYJKoEcAcU4gRUBMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAjAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczA1BgkqgRwBxTiBFQMwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwCwYDVR0PBAQDAgP4MA0GCSqGSIb3DQEBBQUAA4GBAA85kDUJ+wNsvywaeAhVZe1EA2v4C7W4j+iWcxRdCWogUwPbwGdpJTlUlZLg4hA/cPfIX8EsuqRkzpavYNau8EqfUbTddjLvxNQi0FliH0wu3HlhEY7I4t7b8kKfKyTzrJrk5yYLlrOeDl877THdm/8J9Ge0XUsdO0jMhGrnxUbj"), result9);
        System.out.println("getSignData() = " + securityEngineDeal.base64Encode(signData));
    }
}
