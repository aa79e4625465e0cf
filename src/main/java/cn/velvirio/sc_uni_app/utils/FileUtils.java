/*
 * File helpers that classify files by the MIME type the JDK's file name map guesses from the path,
 * write and read line-based CSV files, format and parse human-readable sizes in 1024-based units,
 * compute MD5 hex digests, and copy streams into files. Every method that opens a stream closes it
 * through closeIO in a finally block. I/O failures are logged and reported as false or null
 * instead of being thrown.
 */
package cn.velvirio.sc_uni_app.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    public static final String TAG = FileUtils.class.getName();
    /**
     * Sizes use 1024 steps, so ONE_M is 1048576 bytes and ONE_G is 1073741824 bytes.
     */
    public static final long ONE_K = 1024L;
    public static final long ONE_M = ONE_K * 1024L;
    public static final long ONE_G = ONE_M * 1024L;

    /**
     * Each set holds the exact MIME strings accepted by one of the is...File checks; membership is
     * a whole-string match, not a prefix test.
     */
    private static final HashSet<String> PREFIX_VIDEO = new HashSet<>();
    private static final HashSet<String> PREFIX_IMAGE = new HashSet<>();
    private static final HashSet<String> PREFIX_PDF = new HashSet<>();
    private static final HashSet<String> PREFIX_MS_WORD = new HashSet<>();
    private static final HashSet<String> PREFIX_MS_EXCEL = new HashSet<>();
    private static final HashSet<String> PREFIX_MS_PPT = new HashSet<>();

    static {
        PREFIX_VIDEO.add("video/mp4");

        PREFIX_IMAGE.add("image/jpeg");
        PREFIX_IMAGE.add("application/x-jpg");
        PREFIX_IMAGE.add("image/png");
        PREFIX_IMAGE.add("application/x-png");

        PREFIX_PDF.add("application/pdf");

        PREFIX_MS_WORD.add("application/msword");
        PREFIX_MS_WORD.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        PREFIX_MS_EXCEL.add("application/vnd.ms-excel");
        PREFIX_MS_EXCEL.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        PREFIX_MS_PPT.add("application/vnd.ms-powerpoint");
        PREFIX_MS_PPT.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    public static String getMimeType(String filePath){
        // The type is looked up from the name's extension only and file contents are never read;
        // an unknown extension yields null, which the is...File checks treat as false.
        return URLConnection.getFileNameMap().getContentTypeFor(filePath);
    }

    public static boolean isVideoFile(String filePath) {
        String mimeType = getMimeType(filePath);
        return !TextUtils.isEmpty(mimeType) && PREFIX_VIDEO.contains(mimeType);
    }

    public static boolean isImageFile(String filePath) {
        String mimeType = getMimeType(filePath);
        return !TextUtils.isEmpty(mimeType) && PREFIX_IMAGE.contains(mimeType);
    }

    public static boolean isPdfFile(String filePath) {
        String mimeType = getMimeType(filePath);
        return !TextUtils.isEmpty(mimeType) && PREFIX_PDF.contains(mimeType);
    }

    public static boolean isWordFile(String filePath) {
        String mimeType = getMimeType(filePath);
        return !TextUtils.isEmpty(mimeType) && PREFIX_MS_WORD.contains(mimeType);
    }

    public static boolean isExcelFile(String filePath) {
        String mimeType = getMimeType(filePath);
        return !TextUtils.isEmpty(mimeType) && PREFIX_MS_EXCEL.contains(mimeType);
    }

    public static boolean isPptFile(String filePath) {
        String mimeType = getMimeType(filePath);
        return !TextUtils.isEmpty(mimeType) && PREFIX_MS_PPT.contains(mimeType);
    }

    /**
     * Writes each record as one line ending in CRLF, without quoting, in the platform default
     * charset, and replaces any existing file; returns false if the path is a directory, if the
     * parent folder cannot be created, or if a write fails.
     */
    public static boolean exportCsv(File csvFile, List<String> callRecords) {
        if (csvFile.isDirectory()) {
            return false;
        }
        if (csvFile.getParentFile() != null && !csvFile.getParentFile().exists() && !csvFile.getParentFile().mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        BufferedWriter bw = null;
        try {
            out = new FileOutputStream(csvFile);
            bw = new BufferedWriter(new OutputStreamWriter(out));
            for (String s : callRecords) {
                bw.append(s).append("\r\n");
            }
            bw.flush();
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return false;
        } finally {
            // closeIO ignores nulls, so both closes stay harmless even when opening the stream
            // failed.
            closeIO(bw);
            closeIO(out);
        }
        return true;
    }

    /**
     * Returns the file's lines without their terminators and an empty list for an empty file;
     * returns null when the file is missing, is a directory or cannot be read.
     */
    public static List<String> importCsv(File csvFile) {
        if (!csvFile.exists() || csvFile.isDirectory()) {
            return null;
        }

        FileInputStream in = null;
        BufferedReader br = null;

        try {
            in = new FileInputStream(csvFile);
            br = new BufferedReader(new InputStreamReader(in));
            List<String> callRecords = new ArrayList<>();
            String temp;
            while ((temp = br.readLine()) != null) {
                callRecords.add(temp);
            }
            return callRecords;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            closeIO(br);
            closeIO(in);
        }
    }


    public static String getFileSize(File file) {
        if (file == null) {
            return "0B";
        }
        long length = file.length();
        return getSizeByLength(length);
    }

    /**
     * Picks the largest unit the length reaches and prints two decimals. For example, 1023 gives
     * 1023B and 1536 gives 1536/1024 = 1.50KB. Locale.CHINA fixes '.' as the decimal separator
     * regardless of the device locale.
     */
    public static String getSizeByLength(long length) {
        if (length < ONE_K) {
            return String.format(Locale.CHINA,"%dB", length);
        }
        if (length < ONE_M) {
            return String.format(Locale.CHINA,"%.2fKB", length / (double) ONE_K);
        }

        if (length < ONE_G) {
            return String.format(Locale.CHINA,"%.2fMB",length / (double) ONE_M);
        }
        return String.format(Locale.CHINA,"%.2fGB", length / (double) ONE_G);
    }

    /**
     * Parses text such as 1.5MB back into bytes when it starts with a digit. The split on letters
     * (the class also matches '|') leaves the leading number in strings[0], and the rest of the
     * text is the unit. For example, 1.5MB gives round(1.5 * 1048576) = 1572864, and 512 with no
     * unit gives 512.
     */
    public static long converSize2Length(String size){
        String[] strings = size.split("[a-z|A-Z]");
        if(strings.length > 0 && !TextUtils.isEmpty(strings[0])){
            double len=0;
            try{
                len= Double.valueOf(strings[0]);
            }catch(Exception e){
                e.printStackTrace();
            }
            String unit=size.substring(strings[0].length());
            // One-letter units match only in lower case, while two-letter units match in any case;
            // any other unit falls through to return 0.
            if(TextUtils.equals("", unit) || TextUtils.equals("b", unit.toLowerCase())){
                return Math.round(len);
            }else if(TextUtils.equals("k", unit) || TextUtils.equals("kb", unit.toLowerCase())){
                return Math.round(len*ONE_K);
            }else if(TextUtils.equals("m", unit) || TextUtils.equals("mb", unit.toLowerCase())){
                return Math.round(len*ONE_M);
            }else if(TextUtils.equals("g", unit) || TextUtils.equals("gb", unit.toLowerCase())){
                return Math.round(len*ONE_G);
            }
        }
        return 0;
    }

    /**
     * Returns null if the file does not exist; the stream opened here is closed by the InputStream
     * overload.
     */
    public static String md5Hex(File f) {
        if (!f.exists()) {
            return null;
        }
        try {
            return md5Hex(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks and feeds each chunk to the digest; the stream is
     * always closed afterwards, including one the caller passed in.
     */
    public static String md5Hex(InputStream inputStream) {
        byte[] buffer = new byte[8192];
        int length;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            while ((length = inputStream.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, length);
            }
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        } finally {
            closeIO(inputStream);
        }
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first, and keeps leading zeros. For
     * example, byte 0x0A becomes 0a, so a 16-byte MD5 digest becomes 32 characters.
     */
    public static String toHex(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xf0 before the shift drops the sign extension of negative bytes, so -1
            // (0xFF) gives 15 rather than -1.
            sb.append(Character.forDigit((b[i] & 0xf0) >> 4, 16));
            sb.append(Character.forDigit(b[i] & 0x0f, 16));
        }
        return sb.toString();
    }

    /**
     * Copies in 128 KB chunks (1024 << 7 = 131072 bytes) and replaces any existing target. Returns
     * false if the source is missing or any read or write fails, and in that case the target may
     * be left partly written.
     */
    public static boolean copyFile(File oldFile, File targetFile) {
        if (!oldFile.exists()) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(oldFile);
            fos = new FileOutputStream(targetFile);
            int len = -1;
            byte[] buffer = new byte[1024 << 7];
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return false;
        } finally {
            closeIO(fis);
            closeIO(fos);
        }
        return true;
    }

    /**
     * Uses the same copy loop as the File overload, but also closes the caller's stream when done,
     * so the stream cannot be reused afterwards.
     */
    public static boolean copyFile(InputStream inputStream, File targetFile) {
        if (inputStream == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);
            int len = -1;
            byte[] buffer = new byte[1024 << 7];
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return false;
        } finally {
            closeIO(inputStream);
            closeIO(fos);
        }
        return true;
    }

    /**
     * Closes a possibly null stream and logs and swallows any IOException, so a finally block can
     * close several streams in turn without one failure skipping the rest.
     */
    public static final void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
