/*
 * The SDK's logger: every line goes to logcat and, once a LogConfig is set, is appended to a log
 * file. setDefaultLogConfig gives the file for all callers; initLogConfig adds a file for the
 * classes of one package (the SIP layer's raw messages go through toFile into it). Daily configs
 * write one file per day and drop files older than their retention period when set.
 */
package velvirio.cn.sc_base.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SCLog {

    private static volatile LogConfig defaultConfig;
    private static final Map<String, LogConfig> packageConfigs = new ConcurrentHashMap<>();

    public static void setDefaultLogConfig(LogConfig config) {
        defaultConfig = config;
        cleanOldFiles(config);
    }

    public static void initLogConfig(LogConfig config) {
        if (config.getPackageName() != null) {
            packageConfigs.put(config.getPackageName(), config);
        }
        cleanOldFiles(config);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    /**
     * Appends the text only to the file of the caller's package (or the default file).
     */
    public static void toFile(String content) {
        write(null, null, content);
    }

    private static void write(String level, String tag, String msg) {
        LogConfig config = configFor(callerPackage());
        File file = fileFor(config, new Date());
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        String line = level == null ? time + " " + msg + "\n" : time + " " + level + "/" + tag + ": " + msg + "\n";
        synchronized (SCLog.class) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(line);
            } catch (IOException e) {
                Log.w("SCLog", "write log failed: " + e);
            }
        }
    }

    private static String callerPackage() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String cls = element.getClassName();
            if (cls.startsWith("java.") || cls.startsWith("dalvik.") || cls.startsWith(SCLog.class.getPackage().getName())
                    || cls.equals("velvirio.cn.sc_base.SCLog")) {
                continue;
            }
            int dot = cls.lastIndexOf('.');
            return dot > 0 ? cls.substring(0, dot) : "";
        }
        return "";
    }

    private static LogConfig configFor(String pkg) {
        for (Map.Entry<String, LogConfig> entry : packageConfigs.entrySet()) {
            if (pkg.equals(entry.getKey()) || pkg.startsWith(entry.getKey() + ".")) {
                return entry.getValue();
            }
        }
        return defaultConfig;
    }

    private static File directoryOf(LogConfig config) {
        if (config == null || config.getDirectory() == null) {
            return null;
        }
        File dir = new File(config.getDirectory());
        if (!dir.isAbsolute()) {
            Context context = config.getContext() != null ? config.getContext()
                    : (defaultConfig != null ? defaultConfig.getContext() : null);
            if (context == null) {
                return null;
            }
            dir = new File(context.getFilesDir(), config.getDirectory());
        }
        return dir;
    }

    static File fileFor(LogConfig config, Date day) {
        File dir = directoryOf(config);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        String name = config.getFileNamePrefix();
        if (config.isDaily()) {
            name += (name.isEmpty() ? "" : "_") + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
        }
        if (name.isEmpty()) {
            name = "log";
        }
        if (config.getFileNameSuffix() != null && !config.getFileNameSuffix().isEmpty()) {
            name += "." + config.getFileNameSuffix();
        }
        return new File(dir, name);
    }

    private static void cleanOldFiles(LogConfig config) {
        File dir = directoryOf(config);
        if (dir == null || !config.isDaily() || config.getRetentionPeriodDay() <= 0) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - config.getRetentionPeriodDay() * 24L * 3600L * 1000L;
        for (File f : files) {
            if (f.isFile() && f.lastModified() < limit) {
                f.delete();
            }
        }
    }
}
