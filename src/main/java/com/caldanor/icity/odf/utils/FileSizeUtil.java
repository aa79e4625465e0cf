/*
 * Reads a file's length in bytes and formats byte counts as text using 1024-based units.
 */
package com.caldanor.icity.odf.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class FileSizeUtil {
    public static final long PER_GB = 1024 * 1024 * 1024L;
    public static final long PER_MB = 1024 * 1024L;
    public static final long PER_KB = 1024L;

    public static long getFileSize(File file) {
        long size = 0;
        try {
            // The size is read from the stream's channel. If the file is missing or an I/O error
            // occurs, the trace is printed and 0 is returned.
            FileInputStream fis = new FileInputStream(file);
            size = fis.getChannel().size();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Chooses a unit by threshold and prints two decimals in the default locale. For example, 1536
     * gives 1536/1024 = "1.50KB" and 5242880 gives "5.00MB". Values from PER_GB up, and negative
     * values, fall to the last branch.
     */
    public static String parse(long size) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (size >= 0 && size < PER_KB) {
            stringBuilder.append(String.format(Locale.getDefault(), "%.2f", size / 1.00f));
            stringBuilder.append("B");
        } else if (size >= PER_KB && size < PER_MB) {
            stringBuilder.append(String.format(Locale.getDefault(), "%.2f", size / (PER_KB / 1.00)));
            stringBuilder.append("KB");
        } else if (size >= PER_MB && size < PER_GB) {
            stringBuilder.append(String.format(Locale.getDefault(), "%.2f", size / (PER_MB / 1.00)));
            stringBuilder.append("MB");
        } else {
            stringBuilder.append(String.format(Locale.getDefault(), "%.2f", size / (PER_GB / 1.00)));
            stringBuilder.append("GB");
        }
        return stringBuilder.toString();
    }
}
