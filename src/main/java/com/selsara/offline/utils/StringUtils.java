/*
 * Converts between strings and bytes while tolerating null: a null input yields null instead of
 * throwing. Encoding uses UTF-8, and decoding uses UTF-8 or US-ASCII.
 */
package com.selsara.offline.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringUtils {
    private static byte[] getBytes(String string, Charset charset) {
        return string == null ? null : string.getBytes(charset);
    }

    public static byte[] getBytesUtf8(String string) {
        return getBytes(string, StandardCharsets.UTF_8);
    }

    private static String newString(byte[] bytes, Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }

    /**
     * Bytes above 127 decode to the replacement character rather than throwing, because this
     * String constructor never rejects malformed input.
     */
    public static String newStringUsAscii(byte[] bytes) {
        return newString(bytes, StandardCharsets.US_ASCII);
    }

    public static String newStringUtf8(byte[] bytes) {
        return newString(bytes, StandardCharsets.UTF_8);
    }

}
