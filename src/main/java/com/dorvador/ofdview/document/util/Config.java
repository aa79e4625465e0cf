/*
 * Collects the settings handed to the native OFD engine at start-up: log level, logger choice,
 * temp directory, product name, license code, and the OES path and version used for signatures.
 * Callers fill it through license, signature and log, or through the single setters, then call
 * data to get a nested map with Config, Plugins and License sections. copyTo moves the settings
 * into another Config instance.
 */
package com.dorvador.ofdview.document.util;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.dorvador.ofdview.document.cmd.Dom;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Config {

    /**
     * tempDir ends up in the Config section of data, while productName and licCode go into the
     * License section.
     */
    public void license(String tempDir, String productName, String licCode){
        this.setProductName(productName);
        this.setLicCode(licCode);
        this.setTempDir(tempDir);
    }

    public void signature(String oesPath, String oesVersion){
        this.setOesPath(oesPath);
        this.setOesVersion(oesVersion);
    }

    public void setLogLevel(LogLevel logLevel) {
        LogLevel_2 = logLevel;
    }

    public void setUseDefaultLogger(boolean useDefaultLogger) {
        UseDefaultLogger = useDefaultLogger;
    }

    public void log(LogLevel level, boolean useDefaultLogger){
        this.setLogLevel(level);
        this.setUseDefaultLogger(useDefaultLogger);
    }

    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR, FATAL;

        /**
         * Matches against the constant names ignoring case, so "warn" gives WARN; null or an
         * unknown name such as "TRACE" falls back to DEBUG.
         */
        public static LogLevel of(String level) {
            if (level == null) return DEBUG;
            level = level.toUpperCase();
            for (LogLevel e : LogLevel.values()) {
                if (e.toString().equals(level)) return e;
            }
            return DEBUG;
        }

        /**
         * Maps a null level to "DEBUG", so data reports DEBUG when setLogLevel was never called.
         */
        public static String toString(LogLevel level) {
            if (level == null) return "DEBUG";
            switch (level) {
                case DEBUG:
                    return "DEBUG";
                case INFO:
                    return "INFO";
                case WARN:
                    return "WARN";
                case ERROR:
                    return "ERROR";
                case FATAL:
                    return "FATAL";
                default:
                    return "DEGUB";
            }
        }
    }

    //日志等级
    private LogLevel LogLevel_2;
    //是否使用默认logger
    private boolean UseDefaultLogger;
    //临时文件路径
    private String TempDir;
    //产品名称
    private String ProductName;
    //授权文件
    private String LicFile;
    //授权码
    private String LicCode;
    // OESPath
    private String oesPath;
    //  OESVersion
    private String oesVersion;
    /**
     * Plugin names listed under Plugins in data; the array itself is put into the map, so the map
     * and this object share it rather than holding copies.
     */
    private String[] Plugin = new String[]{
            "swrender",
            "swannot",
            "swsign",
            "swconvert",
            "swinvoice",
            "swcertificate"
    };

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setTempDir(String tempDir) {
        TempDir = tempDir;
    }

    public void setLicFile(String licFile) {
        LicFile = licFile;
    }

    public void setLicCode(String licCode) {
        LicCode = licCode;
    }

    public void setOesPath(String oesPath) {
        this.oesPath = oesPath;
    }

    public void setOesVersion(String oesVersion) {
        this.oesVersion = oesVersion;
    }

    /**
     * LinkedHashMap keeps insertion order, so the sections and keys come out in the order written
     * here if the map is serialized.
     */
    public Map<String, ?> data() {
        Map<String, Object> map = new LinkedHashMap<>();
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("LogLevel", LogLevel.toString(LogLevel_2));
        config.put("UseDefaultLogger", UseDefaultLogger);
        config.put("TempDir", TempDir);
        // When Dom.oecPath is null or empty, AppOecDir falls back to the app's native library
        // directory, which requires Dom.appContext to be set beforehand.
        if (TextUtils.isEmpty(Dom.oecPath)) {
            ApplicationInfo applicationInfo = Dom.appContext.getApplicationInfo();
            File file = new File(applicationInfo.nativeLibraryDir);
            config.put("AppOecDir", file.getAbsolutePath());
        } else {
            config.put("AppOecDir", Dom.oecPath);
        }
        map.put("Config", config);
        map.put("Plugins", Plugin);
        Map<String, Object> license = new LinkedHashMap<>();
        license.put("ProductName", ProductName);
        // 使用授权码
        license.put("LicCode", LicCode);
        map.put("License", license);
        return map;
    }

    /**
     * Copies the log level, logger choice, product name, license file and OES settings into the
     * target, overwriting the values it held.
     */
    public void copyTo(Config config) {
        config.setLogLevel(this.LogLevel_2);
        config.setUseDefaultLogger(this.UseDefaultLogger);
        config.setProductName(this.ProductName);
        config.setLicFile(this.LicFile);
        config.setOesPath(this.oesPath);
        config.setOesVersion(this.oesVersion);
    }
}
