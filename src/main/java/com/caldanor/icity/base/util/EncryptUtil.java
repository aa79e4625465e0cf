package com.caldanor.icity.base.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要与 Base64 工具
 */
public class EncryptUtil {

    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        return hex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getSHA(String text) {
        if (text == null) {
            return "";
        }
        return hex(digest("SHA-256", text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String base64Decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String getFileMD5(InputStream in) {
        try {
            return fileMd5(in);
        } catch (IOException e) {
            LogProxy.e("EncryptUtil", "getFileMD5", e);
            return "";
        }
    }

    /**
     * 读取失败时抛出 UncheckedIOException
     */
    public static String getFileMD5NoCatch(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return fileMd5(in);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String fileMd5(InputStream in) throws IOException {
        MessageDigest md = newDigest("MD5");
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            md.update(buf, 0, n);
        }
        return hex(md.digest());
    }

    private static byte[] digest(String alg, byte[] data) {
        return newDigest(alg).digest(data);
    }

    private static MessageDigest newDigest(String alg) {
        try {
            return MessageDigest.getInstance(alg);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
