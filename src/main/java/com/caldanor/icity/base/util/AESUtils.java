package com.caldanor.icity.base.util;

import android.text.TextUtils;
import android.util.Base64;

import org.bouncycastle.crypto.digests.SM3Digest;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES / RSA / SM3 加解密工具
 */
public class AESUtils {
    private static final String TAG = "AESUtils";
    /**
     * 本地加密用的密钥（不随代码公开）
     */
    private static final String LOCAL_KEY = "AES_KEY_PLACEHOLDER";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * 生成 16 位随机 AES 密钥
     */
    public static String getKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private static SecretKeySpec keySpec(String key) {
        byte[] raw = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        return new SecretKeySpec(raw, "AES");
    }

    /**
     * AES/ECB/PKCS5Padding，结果 Base64
     */
    public static String Encrypt(String content, String key) {
        if (content == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogProxy.e(TAG, "Encrypt", e);
            return null;
        }
    }

    public static String Decrypt(String content, String key) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogProxy.e(TAG, "Decrypt", e);
            return null;
        }
    }

    public static String idCardEncrypt(String idCard) {
        return Encrypt(idCard, LOCAL_KEY);
    }

    public static String DecryptIDCard(String idCard) {
        return Decrypt(idCard, LOCAL_KEY);
    }

    public static String userInfoEncrypt(String json) {
        return Encrypt(json, LOCAL_KEY);
    }

    public static String userInfoDecrypt(String json) {
        return Decrypt(json, LOCAL_KEY);
    }

    public static String walletEncrypt(String content) {
        return Encrypt(content, LOCAL_KEY);
    }

    public static PublicKey getPublicKey(String base64Key) {
        try {
            byte[] bytes = Base64.decode(base64Key, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
        } catch (Exception e) {
            LogProxy.e(TAG, "getPublicKey", e);
            return null;
        }
    }

    /**
     * RSA 公钥加密，结果 Base64
     */
    public static String publicEncrypt(String content, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogProxy.e(TAG, "publicEncrypt", e);
            return null;
        }
    }

    /**
     * SM3 摘要，十六进制小写
     */
    public static String sm3Encrypt(String content) {
        byte[] data = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return EncryptUtil.hex(out);
    }
}
