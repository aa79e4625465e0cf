/*
 * Appends timestamped lines to a per-day file, debugparentpath/yy-MM-dd/imlog_MM-dd.txt, encoded
 * as GBK. The synchronized write keeps one cached BufferedWriter and its target file. It
 * recomputes the name at most once a minute and reopens the file when the date changes, when the
 * file vanishes or after any failed write. writeThrow and printStackTraceElement pass their text
 * through write.
 */
package org.jivesoftware.smack;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugLog {
    public static String debugparentpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xbcx/duijiang";
    public static boolean UseLog = true;

    private static BufferedWriter writer;
    private static File dir = null;
    private static long checkfiletime = 0;

    private static String currentName;

    public static synchronized void write(String s) {
        if (!UseLog) {
            return;
        }
        try {
            long time = System.currentTimeMillis();
            String name = "";
            Date d = new Date();
            // The date check runs at most once per 60000 ms, so a new day is noticed up to a
            // minute late. For example, after a check at 23:59:30, lines written until 00:00:30
            // still go to the old file.
            if( (time - checkfiletime) > 60000){
                String timename = new SimpleDateFormat("MM-dd").format(d);
                String timedate = new SimpleDateFormat("yy-MM-dd").format(d);
                name = debugparentpath + "/" + timedate + "/imlog_" + timename + ".txt";
                // A different name means the day changed, and closing here lets the block below
                // open the new file. If writer is still null, the exception is swallowed.
                if (!name.equals(currentName)) {
                    try {
                        writer.flush();
                        writer.close();

                    } catch (Exception e) {

                    }
                    writer = null;

                }
                checkfiletime = time;
            }
            if (writer == null) {
                String timename = new SimpleDateFormat("MM-dd").format(d);
                String timedate = new SimpleDateFormat("yy-MM-dd").format(d);
                // name is empty when this call skipped the minute check, so it is built here and
                // the check timer restarts.
                if (TextUtils.isEmpty(name)) {
                    name = debugparentpath + "/" + timedate + "/imlog_" + timename + ".txt";
                    checkfiletime = time;
                }
                dir = new File(name);
                if (!dir.getParentFile().exists()) {
                    dir.getParentFile().mkdirs();
                }
                // Append mode keeps lines written earlier on the same day.
                OutputStreamWriter fo = new OutputStreamWriter(new FileOutputStream(dir, true), "gbk");
                writer = new BufferedWriter(fo);
                currentName = name;
            } else {
                // If the file was deleted while open, the writer is dropped and write calls itself
                // again. That second call takes the reopen branch and recreates the directory and
                // file.
                if (dir == null || !dir.exists()) {
                    try {
                        writer.close();
                    } catch (Exception e) {

                    }
                    writer = null;
                    write(s);
                    return;
                }
            }
            String timestring = new SimpleDateFormat("HH:mm:ss.SSS").format(d);
            writer.write(timestring + "-" + s);
            writer.write("\n");
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                writer.close();
            } catch (Exception ignored) {

            }
            writer = null;
        }

    }

    public static void writeThrow(Exception e) {
        if (!UseLog) {
            return;
        }
        StringBuffer res = new StringBuffer();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = stringWriter.toString();
        // Line ends become CRLF before the whole trace is written as one entry.
        result = result.replaceAll("\n", "\r\n");
        res.append(result);
        write(res.toString());
    }

    public static void printStackTraceElement() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTraceElements) {
            write(element.toString());
        }
    }

}
