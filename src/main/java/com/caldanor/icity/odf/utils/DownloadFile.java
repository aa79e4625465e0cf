/*
 * Static fields that hold a document's bytes, path and type for the whole app.
 */
package com.caldanor.icity.odf.utils;

public class DownloadFile {
    public static byte[] ofdBytes;
    public static String path;
    public static String fileType;
}
