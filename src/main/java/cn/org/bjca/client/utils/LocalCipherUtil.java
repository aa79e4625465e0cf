/*
 * Decrypts a file with a Base64-encoded Triple DES key, and checks a signature against a Base64
 * certificate. The signature check uses RSA digest variants or SM3withSM2, depending on what
 * SecurityUtil reports about the certificate. The two methods share no state.
 */
package cn.org.bjca.client.utils;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.security.SecurityUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class LocalCipherUtil {

    /**
     * Decrypts srcFilePath into dstFilePath with DESede in ECB mode with PKCS5 padding, and the
     * decoded key needs at least 24 bytes for DESedeKeySpec. Every failure, such as a bad key or
     * an I/O error, is logged and rethrown as CommonClientException, so the method only ever
     * returns true.
     */
    public static boolean decryptFileLocal(String key, String srcFilePath, String dstFilePath) throws CommonClientException {
        Base64Util base64 = new Base64Util();
        FileOutputStream file = null;
        FileInputStream fis = null;
        CipherInputStream myCipherInputStream = null;
        try {
            DESedeKeySpec p = new DESedeKeySpec(base64.BJS_DecodeBase64(key));
            SecretKeyFactory s = SecretKeyFactory.getInstance("DESede");
            SecretKey secretKey = s.generateSecret(p);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            fis = new FileInputStream(srcFilePath);
            file = new FileOutputStream(dstFilePath);
            // The CipherInputStream decrypts as data is read, and the padding is removed when the
            // final block is processed.
            myCipherInputStream = new CipherInputStream(fis, cipher);
            byte[] arrayOfByte = new byte[1024];
            int b = 0;
            // read returns -1 at end of stream, which ends the loop, and each chunk's b bytes are
            // written as they arrive.
            while ((b = myCipherInputStream.read(arrayOfByte)) > 0) {
                file.write(arrayOfByte, 0, b);
            }
        } catch (Exception e) {
            LoggerUtil.errorlog("文件本地解密失败", e);
            throw new CommonClientException("文件解密失败：" + e.getMessage());
        } finally {
            // Each stream is closed in its own try and close errors are ignored, so one failed
            // close does not skip the others.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
            if (myCipherInputStream != null) {
                try {
                    myCipherInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Returns true when the signature verifies against the certificate's key and false when no
     * attempted algorithm accepts it.
     */
    public static boolean verifySignedDataLocal(String certBase64, byte[] data, String signature)
        throws Exception {
        SecurityUtil instance = SecurityUtil.getInstance();
        // The string returned for item 31 of the certificate decides the branch, and only the
        // exact value "RSA" takes the RSA path.
        String sign_alg = instance.getCertInfo(certBase64, 31);
        // In the RSA branch, an exception from either attempt is printed to stderr, and the
        // SHA1withRSA attempt still runs after a failed SHA256withRSA one. In the other branch, an
        // exception from the SM3withSM2 check is not caught and reaches the caller.
        if ("RSA".equals(sign_alg)) {
            // 先尝试SHA256withRSA 查验签名值
            try {
                boolean result = instance.verifyP1Sign(data, signature, certBase64, "SHA256withRSA");
                if (result) {
                    return true;
                }
            } catch (Exception e) {
                System.err.println("SHA256withRSA verify exp=" + e.getMessage());
            }
            // 再尝试SHA1withRSA
            try {
                boolean result = instance.verifyP1Sign(data, signature, certBase64, "SHA1withRSA");
                if (result) {
                    return true;
                }
            } catch (Exception e) {
                System.err.println("SHA1withRSA verify exp=" + e.getMessage());
            }
        } else {
            // 非RSA证书使用SM3withSM2
            boolean result = instance.verifyP1Sign(data, signature, certBase64, "SM3withSM2");
            if (result) {
                return true;
            }
        }
        return false;
    }
}
