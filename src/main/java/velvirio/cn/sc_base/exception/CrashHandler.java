/*
 * Catches exceptions no thread handles, writes the stack trace with time and device data to a
 * crash file under the app's files directory (crash/<package>), logs it, and then hands the
 * exception on to the handler that was installed before.
 */
package velvirio.cn.sc_base.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private String packageName;
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String packageName) {
        this.context = context.getApplicationContext();
        this.packageName = packageName;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File file = saveCrash(thread, ex);
        Log.e(TAG, "uncaught exception in " + thread.getName() + (file != null ? ", saved to " + file : ""), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    File saveCrash(Thread thread, Throwable ex) {
        if (context == null) {
            return null;
        }
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
        File dir = new File(context.getFilesDir(), "crash" + File.separator + packageName);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "crash_" + time + ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("time: " + time + "\nthread: " + thread.getName() + "\nmodel: " + Build.MODEL
                    + "\nsdk: " + Build.VERSION.SDK_INT + "\n\n" + trace);
            return file;
        } catch (Exception e) {
            Log.w(TAG, "save crash failed: " + e);
            return null;
        }
    }
}
