/*
 * Settings of one log file set: the directory (relative to the app's files directory unless
 * absolute), the package whose classes write to it, whether a new file starts each day, how many
 * days old files are kept, and the file name prefix and suffix. Built through Builder.
 */
package velvirio.cn.sc_base.log;

import android.content.Context;

public class LogConfig {

    private Context context;
    private String directory;
    private String packageName;
    private boolean daily;
    private int retentionPeriodDay;
    private String fileNamePrefix = "";
    private String fileNameSuffix = "log";

    private LogConfig() {
    }

    public Context getContext() {
        return context;
    }

    public String getDirectory() {
        return directory;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isDaily() {
        return daily;
    }

    public int getRetentionPeriodDay() {
        return retentionPeriodDay;
    }

    public String getFileNamePrefix() {
        return fileNamePrefix;
    }

    public String getFileNameSuffix() {
        return fileNameSuffix;
    }

    public static class Builder {
        private final LogConfig config = new LogConfig();

        public Builder setContext(Context context) {
            config.context = context == null ? null : context.getApplicationContext();
            return this;
        }

        public Builder setDirectory(String directory) {
            config.directory = directory;
            return this;
        }

        public Builder setPackageName(String packageName) {
            config.packageName = packageName;
            return this;
        }

        public Builder setDaily(boolean daily) {
            config.daily = daily;
            return this;
        }

        public Builder setRetentionPeriodDay(int days) {
            config.retentionPeriodDay = days;
            return this;
        }

        public Builder setFileNamePrefix(String prefix) {
            config.fileNamePrefix = prefix == null ? "" : prefix;
            return this;
        }

        public Builder setFileNameSuffix(String suffix) {
            config.fileNameSuffix = suffix;
            return this;
        }

        public LogConfig build() {
            return config;
        }
    }
}
