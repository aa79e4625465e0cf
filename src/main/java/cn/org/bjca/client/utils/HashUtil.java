/*
 * Computes message digests of a byte array or of a file's contents, choosing SHA-1, SHA-256 or SM3
 * from a case-insensitive algorithm name, with "ECC" handled the same as SM3. For SM3, an optional
 * key string supplies two integers and an id. The string is split on '#' into three Base64 parts,
 * and these are passed to the digest through addId before any data is fed. The file methods read
 * the file in 128 KiB chunks and close it in a finally block. Errors caught inside their try
 * blocks are logged through LoggerUtil and become a null return, and unknown algorithm names also
 * give null.
 */
package cn.org.bjca.client.utils;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.utils.sm3Util.SM3Digest;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class HashUtil {

    /**
     * Hashes data in one call and returns the raw digest: 20 bytes for SHA1, 32 for SHA256, 32 for
     * SM3 or ECC, and null for any other name. algorithmType must not be null, because it is
     * upper-cased before any check.
     */
    public static byte[] hash(String algorithmType, byte[] data, String encodedPublicKey) {
        if ("SHA1".equals(algorithmType.toUpperCase())) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                messageDigest.update(data);
                return messageDigest.digest();
            } catch (Exception e) {
                LoggerUtil.debuglog("hash error!", e);
                LoggerUtil.errorlog("hash error!", e);
                return null;
            }
        } else if ("SHA256".equals(algorithmType.toUpperCase())) {
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(data);
                return sha.digest();
            } catch (Exception e) {
                LoggerUtil.debuglog("hash error!", e);
                LoggerUtil.errorlog("hash error!", e);
                return null;
            }
        } else if ("SM3".equals(algorithmType.toUpperCase())
            || "ECC".equals(algorithmType.toUpperCase())) {
            Base64Util base64 = new Base64Util();
            List<byte[]> list = new ArrayList<>();
            SM3Digest digest = new SM3Digest();
            // SM3 gives a 256-bit digest, so doFinal fills exactly these 32 bytes from offset 0.
            byte[] b = new byte[32];
            if (encodedPublicKey != null) {
                // StringTokenizer treats each '#' as a separate delimiter and skips empty tokens,
                // so "AA==###BB==###CC==" and "AA==#BB==#CC==" both yield the same three parts.
                StringTokenizer st = new StringTokenizer(encodedPublicKey, "###");
                while (st.hasMoreElements()) {
                    list.add(base64.BJS_DecodeBase64(st.nextElement().toString()));
                }
                // The first two decoded parts become BigIntegers built from their bytes, and the
                // third is kept as raw bytes for the id. At least three parts are needed, and any
                // further parts are ignored.
                byte[] userId = list.get(0);
                BigInteger xs = new BigInteger(userId);
                userId = list.get(1);
                BigInteger ys = new BigInteger(userId);
                userId = list.get(2);
                try {
                    // addId is called before update, so the key values reach the digest ahead of
                    // the message bytes.
                    digest.addId(xs, ys, userId);
                    digest.update(data, 0, data.length);
                    digest.doFinal(b, 0);
                    return b;
                } catch (Exception e) {
                    LoggerUtil.debuglog("Hash error!", e);
                    LoggerUtil.errorlog("Hash error!", e);
                    return null;
                }
            } else {
                // With no key string, the SM3 digest covers only the data. An empty string is not
                // treated like null here and goes through the tokenizing branch instead.
                digest.update(data, 0, data.length);
                digest.doFinal(b, 0);
                return b;
            }
        }
        // Reached for any name other than SHA1, SHA256, SM3 or ECC, in any letter case.
        return null;
    }

    /**
     * Streams the named file through the chosen digest and returns the digest bytes. It returns
     * null for an unknown name or any error, such as a malformed key string, a missing file or a
     * read failure, since the key parsing sits inside the try here.
     */
    public static byte[] hashFile(String algorithmType, String fileName, String encodedPublicKey) {
        algorithmType = algorithmType.toUpperCase();
        if ("SM3".equals(algorithmType.toUpperCase())
            || "ECC".equals(algorithmType.toUpperCase())) {
            byte[] b = new byte[32];
            Base64Util base64 = new Base64Util();
            FileInputStream fis = null;
            byte[] buffer = new byte[1024 * 128];
            int len;
            try {
                b = new byte[32];
                SM3Digest digest = new SM3Digest();
                // Both null and empty key strings skip addId, so "" yields a plain SM3 digest of
                // the file.
                if ((encodedPublicKey != null) && !"".equals(encodedPublicKey)) {
                    List<byte[]> list = new ArrayList<>();
                    StringTokenizer st = new StringTokenizer(encodedPublicKey, "###");
                    while (st.hasMoreElements()) {
                        list.add(base64.BJS_DecodeBase64(st.nextElement().toString()));
                    }
                    byte[] userId = list.get(0);
                    BigInteger xs = new BigInteger(userId);
                    userId = list.get(1);
                    BigInteger ys = new BigInteger(userId);
                    userId = list.get(2);
                    digest.addId(xs, ys, userId);
                }
                // The file is opened only after the key is parsed, so if parsing fails, fis stays
                // null and the finally block has nothing to close.
                fis = new FileInputStream(fileName);
                // read returns -1 at end of file, and only the first len bytes of buffer are fed.
                // For a 132072-byte file, the second pass feeds just 1000 bytes and not the stale
                // rest of the 131072-byte buffer.
                while ((len = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                digest.doFinal(b, 0);
                return b;
            } catch (Exception e) {
                LoggerUtil.debuglog("Hash file error!", e);
                LoggerUtil.errorlog("Hash file error!", e);
                return null;
            } finally {
                // A failed close is only logged and does not replace the digest or null already
                // being returned.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        LoggerUtil.debuglog("Close FileInputStream error!", e);
                        LoggerUtil.errorlog("Close FileInputStream error!", e);
                    }
                }
            }
        } else if ("SHA1".equals(algorithmType) || "SHA256".equals(algorithmType)) {
            // Maps the upper-cased name to the JCA algorithm name: "SHA1" becomes "SHA-1", and the
            // only other name reaching here, "SHA256", becomes "SHA-256".
            String sha = "SHA1".equals(algorithmType) ? "SHA-1" : "SHA-256";
            MessageDigest messageDigest;
            FileInputStream fis = null;
            byte[] buffer = new byte[1024 * 128];
            int len;
            try {
                messageDigest = MessageDigest.getInstance(sha);
                fis = new FileInputStream(fileName);
                while ((len = fis.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
                return messageDigest.digest();
            } catch (Exception e) {
                LoggerUtil.debuglog("Hash file error!", e);
                LoggerUtil.errorlog("Hash file error!", e);
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        LoggerUtil.debuglog("Close FileInputStream error!", e);
                        LoggerUtil.errorlog("Close FileInputStream error!", e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives the same result as hashFile for the same arguments, with the same null returns on
     * unknown names and on errors. It differs only in creating the Base64 decoder when a key
     * string is present.
     */
    public static byte[] hashByFile(String algorithmType, String fileName, String encodedPublicKey) {
        algorithmType = algorithmType.toUpperCase();
        byte[] b;
        if ("SM3".equals(algorithmType.toUpperCase())
            || "ECC".equals(algorithmType.toUpperCase())) {
            b = new byte[32];
            FileInputStream fis = null;
            byte[] buffer = new byte[1024 * 128];
            int len;
            try {
                b = new byte[32];
                SM3Digest digest = new SM3Digest();
                if ((encodedPublicKey != null) && !"".equals(encodedPublicKey)) {
                    Base64Util base64 = new Base64Util();
                    List<byte[]> list = new ArrayList<>();
                    StringTokenizer st = new StringTokenizer(encodedPublicKey, "###");
                    while (st.hasMoreElements()) {
                        list.add(base64.BJS_DecodeBase64(st.nextElement().toString()));
                    }
                    byte[] userId = list.get(0);
                    BigInteger xs = new BigInteger(userId);
                    userId = list.get(1);
                    BigInteger ys = new BigInteger(userId);
                    userId = list.get(2);
                    digest.addId(xs, ys, userId);
                }
                fis = new FileInputStream(fileName);
                while ((len = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                digest.doFinal(b, 0);
                return b;
            } catch (Exception e) {
                LoggerUtil.debuglog("Hash file error!", e);
                LoggerUtil.errorlog("Hash file error!", e);
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        LoggerUtil.debuglog("Close FileInputStream error!", e);
                        LoggerUtil.errorlog("Close FileInputStream error!", e);
                    }
                }
            }
        } else if ("SHA1".equals(algorithmType) || "SHA256".equals(algorithmType)) {
            String sha = "SHA1".equals(algorithmType) ? "SHA-1" : "SHA-256";
            MessageDigest messageDigest;
            FileInputStream fis = null;
            byte[] buffer = new byte[1024 * 128];
            int len;
            try {
                messageDigest = MessageDigest.getInstance(sha);
                fis = new FileInputStream(fileName);
                while ((len = fis.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
                return messageDigest.digest();
            } catch (Exception e) {
                LoggerUtil.debuglog("Hash file error!", e);
                LoggerUtil.errorlog("Hash file error!", e);
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        LoggerUtil.debuglog("Close FileInputStream error!", e);
                        LoggerUtil.errorlog("Close FileInputStream error!", e);
                    }
                }
            }
        }
        // Unknown names give null without opening the file.
        return null;
    }
}
