/*
 * Provides static entry points that write messages to six separately configured loggers, each held
 * in its own field and built on the first call that needs it from a LoggerRes filled with the
 * current static settings. The log directory comes from GetPathUtil's configuration root plus a
 * logs folder, and getLogPath creates it when missing. Because a logger is cached once built,
 * path, file-name, size, count and remote settings only take effect if set before the first
 * message to that logger. Debug messages are written only while setDebug(true) is in force.
 */
package bjca.org.util;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import bjca.org.util.exceptions.LoggerException;
import bjca.org.util.log.AccessLogger;
import bjca.org.util.log.DebugLogger;
import bjca.org.util.log.ErrorLogger;
import bjca.org.util.log.LoggerRes;
import bjca.org.util.log.ManageLogger;
import bjca.org.util.log.SyslogLogger;
import bjca.org.util.log.SystemLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

public class LoggerUtil {
	/**
	 * Volatile so that the unlocked null check in each log method sees a fully constructed logger
	 * that another thread published under the lock.
	 */
	private static volatile AccessLogger accessLog;
	private static volatile DebugLogger debugLog;
	private static volatile ErrorLogger errorLog;
	private static volatile ManageLogger manageLog;
	private static volatile SyslogLogger syslogLog;
	private static volatile SystemLogger systemLog;
	/**
	 * Must end with a separator because every file name is appended directly; after
	 * setLogPath("c:/test") the error logger would write to "c:/testerror.log".
	 */
	private static String logPath = "";
	private static boolean isDebug = false;
	/**
	 * Size limits and backup counts are copied into LoggerRes only when the matching logger is
	 * first created; the size text is passed on as given.
	 */
	private static String maxDebugLogFileSize = "10000kb";
	private static int maxDebugLogFileNumber = 100;
	private static String maxManageLogFileSize = "10000kb";
	private static int maxManageLogFileNumber = 100;
	private static String maxSystemLogFileSize = "10000kb";
	private static int maxSystemLogFileNumber = 100;
	private static String maxErrorLogFileSize = "10000kb";
	private static int maxErrorLogFileNumber = 100;
	private static String maxAccessLogFileSize = "10000kb";
	private static int maxAccessLogFileNumber = 100;
	private static String maxSyslogLogFileSize = "10000kb";
	private static int maxSyslogLogFileNumber = 100;
	/**
	 * The four remote settings below are read only by sysloglog.
	 */
	private static String remoteLoggerIP = "127.0.0.1";
	private static int remoteLoggerFacility = 152;
	private static Priority remoteThreshold = Level.INFO;
	private static String retmoteConversionPattern = "[%d{yyyy-MM-dd HH:mm:ss S}] %m%n";
	/**
	 * File names for four of the loggers; the access and manage loggers use fixed names inside
	 * their methods.
	 */
	private static String systemName = "system.log";
	private static String debugName = "debug.log";
	private static String errorName = "error.log";
	private static String syslogName = "syslog.log";
	/**
	 * One lock per logger, so the first-time creation of one logger never waits on another's.
	 */
	private static Object objLockSyslog = new Object();
	private static Object objLockDebug = new Object();
	private static Object objLockSystem = new Object();
	private static Object objLockError = new Object();
	private static Object objLockAccess = new Object();
	private static Object objLockManage = new Object();

	static {
		String ls = GetPathUtil.getOsFileSeparator();
		String cp = GetPathUtil.getConfigPath();

		// On a system whose separator is a slash this yields "/usr/BJCAROOT/logs/".
		logPath = cp + ls + "logs" + ls;
	}

	/**
	 * Builds the syslog logger on first use with the remote address, facility, threshold and
	 * pattern as well as the file settings. If construction throws LoggerException the trace goes
	 * to standard error, the message is dropped and the next call tries again.
	 */
	public static void sysloglog(String msg) {
		if (syslogLog == null) {
			synchronized (objLockSyslog) {
				// The LoggerRes is filled before the inner check, so a thread that lost the
				// creation race builds one and discards it.
				LoggerRes loggerRes = new LoggerRes();

				// getLogPath also creates the log directory if it does not exist yet.
				loggerRes.setLogFile(getLogPath() + syslogName);
				loggerRes.setLoggerName("syslog");
				loggerRes.setMaxFileSize(maxSyslogLogFileSize);
				loggerRes.setMaxBackupIndex(maxSyslogLogFileNumber);
				loggerRes.setHeader("");
				loggerRes.setRemoteLoggerIP(remoteLoggerIP);
				loggerRes.setRemoteLoggerFacility(remoteLoggerFacility);
				loggerRes.setRemoteThreshold(remoteThreshold);
				loggerRes.setConversionPattern(retmoteConversionPattern);

				try {
					// Rechecked under the lock so two threads that both passed the outer check
					// create only one logger.
					if (syslogLog == null) syslogLog = new SyslogLogger(loggerRes);
				} catch (LoggerException e) {
					e.printStackTrace();
				}
			}
		}

		// Still null here when construction failed.
		if (syslogLog != null) {
			syslogLog.Log(msg);
		}
	}

	/**
	 * Returns before building anything while debugging is off, so no debug logger is created until
	 * setDebug(true) and a later call.
	 */
	public static void debuglog(String msg) {
		if (!isDebug) {
			return;
		}

		if (debugLog == null) {
			synchronized (objLockDebug) {
				LoggerRes loggerRes = new LoggerRes();

				// Unlike the other loggers, no header is set here.
				loggerRes.setLogFile(getLogPath() + debugName);
				loggerRes.setLoggerName("debug");
				loggerRes.setMaxFileSize(maxDebugLogFileSize);
				loggerRes.setMaxBackupIndex(maxDebugLogFileNumber);

				try {
					if (debugLog == null) debugLog = new DebugLogger(loggerRes);
				} catch (LoggerException e) {
					e.printStackTrace();
				}
			}
		}

		if (debugLog != null) {
			debugLog.Log(msg);
		}
	}

	/**
	 * Checks isDebug first so the stack trace is not rendered when it would be discarded; the
	 * message and the trace become two separate entries.
	 */
	public static void debuglog(String msg, Throwable e) {
		if (!isDebug) {
			return;
		}

		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(ba);

		e.printStackTrace(out);
		debuglog(msg);
		debuglog(ba.toString());
	}

	public static void systemlog(String msg) {
		if (systemLog == null) {
			synchronized (objLockSystem) {
				LoggerRes loggerRes = new LoggerRes();

				loggerRes.setLogFile(getLogPath() + systemName);
				loggerRes.setLoggerName("system");
				loggerRes.setMaxFileSize(maxSystemLogFileSize);
				loggerRes.setMaxBackupIndex(maxSystemLogFileNumber);
				loggerRes.setHeader("");

				try {
					if (systemLog == null) systemLog = new SystemLogger(loggerRes);
				} catch (LoggerException e) {
					e.printStackTrace();
				}
			}
		}

		if (systemLog != null) {
			systemLog.Log(msg);
		}
	}

	/**
	 * Renders the throwable's stack trace into an in-memory buffer and logs it as a second entry
	 * after the message; unlike the debug variant there is no flag check.
	 */
	public static void systemlog(String msg, Throwable e) {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(ba);

		e.printStackTrace(out);
		systemlog(msg);
		systemlog(ba.toString());
	}

	/**
	 * Same two-entry pattern as systemlog, written to the error logger.
	 */
	public static void errorlog(String msg, Throwable e) {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(ba);

		e.printStackTrace(out);
		errorlog(msg);
		errorlog(ba.toString());
	}

	public static void errorlog(String msg) {
		if (errorLog == null) {
			synchronized (objLockError) {
				LoggerRes loggerRes = new LoggerRes();

				loggerRes.setLogFile(getLogPath() + errorName);
				loggerRes.setLoggerName("error");
				loggerRes.setMaxFileSize(maxErrorLogFileSize);
				loggerRes.setMaxBackupIndex(maxErrorLogFileNumber);
				loggerRes.setHeader("");

				try {
					if (errorLog == null) errorLog = new ErrorLogger(loggerRes);
				} catch (LoggerException e) {
					e.printStackTrace();
				}
			}
		}

		if (errorLog != null) {
			errorLog.Log(msg);
		}
	}

	public static void accesslog(String msg) {
		if (accessLog == null) {
			synchronized (objLockAccess) {
				LoggerRes loggerRes = new LoggerRes();

				// The access file name is fixed and cannot be changed through a setter.
				loggerRes.setLogFile(getLogPath() + "access.log");
				loggerRes.setLoggerName("access");
				loggerRes.setMaxFileSize(maxAccessLogFileSize);
				loggerRes.setMaxBackupIndex(maxAccessLogFileNumber);
				loggerRes.setHeader("");

				try {
					if (accessLog == null) accessLog = new AccessLogger(loggerRes);
				} catch (LoggerException e) {
					e.printStackTrace();
				}
			}
		}

		if (accessLog != null) {
			accessLog.Log(msg);
		}
	}

	/**
	 * Differs from the other methods by returning right after a LoggerException, which leaves
	 * manageLog null; otherwise the logger exists by the time Log is called below.
	 */
	public static void managelog(String msg) {
		if (manageLog == null) {
			synchronized (objLockManage) {
				LoggerRes loggerRes = new LoggerRes();

				loggerRes.setLogFile(getLogPath() + "manage.log");
				loggerRes.setLoggerName("manage");
				loggerRes.setMaxFileSize(maxManageLogFileSize);
				loggerRes.setMaxBackupIndex(maxManageLogFileNumber);
				loggerRes.setHeader("");

				try {
					if (manageLog == null) manageLog = new ManageLogger(loggerRes);
				} catch (LoggerException e) {
					e.printStackTrace();
					return;
				}
			}
		}

		manageLog.Log(msg);
	}

	public static boolean isDebug() {
		return isDebug;
	}

	/**
	 * Can be switched at any time; the debug logger is built at the first debuglog call made while
	 * this is true, and turning it off later only stops writes.
	 */
	public static void setDebug(boolean isDebug) {
		LoggerUtil.isDebug = isDebug;
	}

	/**
	 * Called each time a logger is built; mkdir creates only the last path element, its result is
	 * ignored, and the path is returned either way.
	 */
	public static String getLogPath() {
		File dir = new File(logPath);

		if (dir.exists() == false) {
			dir.mkdir();
		}

		return logPath;
	}

	public static String getRemoteLoggerIP() {
		return remoteLoggerIP;
	}

	/**
	 * The remote setters affect only a syslog logger that has not been created yet.
	 */
	public static void setRemoteLoggerIP(String remoteLoggerIP) {
		LoggerUtil.remoteLoggerIP = remoteLoggerIP;
	}

	public static int getRemoteLoggerFacility() {
		return remoteLoggerFacility;
	}

	public static void setRemoteLoggerFacility(int remoteLoggerFacility) {
		LoggerUtil.remoteLoggerFacility = remoteLoggerFacility;
	}

	public static Priority getRemoteThreshold() {
		return remoteThreshold;
	}

	public static void setRemoteThreshold(Priority remoteThreshold) {
		LoggerUtil.remoteThreshold = remoteThreshold;
	}

	public static String getRetmoteConversionPattern() {
		return retmoteConversionPattern;
	}

	public static void setRetmoteConversionPattern(String retmoteConversionPattern) {
		LoggerUtil.retmoteConversionPattern = retmoteConversionPattern;
	}

	/**
	 * Also prints the new path to standard output; loggers already built keep writing to their old
	 * files.
	 */
	public static void setLogPath(String path) {
		logPath = path;
		System.out.println("Default log path == " + path);
	}

	/**
	 * Same as setLogPath(String) but prints only when isShow is true.
	 */
	public static void setLogPath(String path, boolean isShow) {
		logPath = path;

		if (isShow) {
			System.out.println("Default log path == " + path);
		}
	}

	/**
	 * The limit accessors below change values read only at a logger's first creation, so later
	 * calls do not affect a logger already built.
	 */
	public static int getMaxAccessLogFileNumber() {
		return maxAccessLogFileNumber;
	}

	public static void setMaxAccessLogFileNumber(int maxAccessLogFileNumber) {
		LoggerUtil.maxAccessLogFileNumber = maxAccessLogFileNumber;
	}

	public static String getMaxAccessLogFileSize() {
		return maxAccessLogFileSize;
	}

	public static void setMaxAccessLogFileSize(String maxAccessLogFileSize) {
		LoggerUtil.maxAccessLogFileSize = maxAccessLogFileSize;
	}

	public static int getMaxDebugLogFileNumber() {
		return maxDebugLogFileNumber;
	}

	public static void setMaxDebugLogFileNumber(int maxDebugLogFileNumber) {
		LoggerUtil.maxDebugLogFileNumber = maxDebugLogFileNumber;
	}

	public static String getMaxDebugLogFileSize() {
		return maxDebugLogFileSize;
	}

	public static void setMaxDebugLogFileSize(String maxDebugLogFileSize) {
		LoggerUtil.maxDebugLogFileSize = maxDebugLogFileSize;
	}

	public static int getMaxErrorLogFileNumber() {
		return maxErrorLogFileNumber;
	}

	public static void setMaxErrorLogFileNumber(int maxErrorLogFileNumber) {
		LoggerUtil.maxErrorLogFileNumber = maxErrorLogFileNumber;
	}

	public static String getMaxErrorLogFileSize() {
		return maxErrorLogFileSize;
	}

	public static void setMaxErrorLogFileSize(String maxErrorLogFileSize) {
		LoggerUtil.maxErrorLogFileSize = maxErrorLogFileSize;
	}

	public static int getMaxManageLogFileNumber() {
		return maxManageLogFileNumber;
	}

	public static void setMaxManageLogFileNumber(int maxManageLogFileNumber) {
		LoggerUtil.maxManageLogFileNumber = maxManageLogFileNumber;
	}

	public static String getMaxManageLogFileSize() {
		return maxManageLogFileSize;
	}

	public static void setMaxManageLogFileSize(String maxManageLogFileSize) {
		LoggerUtil.maxManageLogFileSize = maxManageLogFileSize;
	}

	public static int getMaxSystemLogFileNumber() {
		return maxSystemLogFileNumber;
	}

	public static void setMaxSystemLogFileNumber(int maxSystemLogFileNumber) {
		LoggerUtil.maxSystemLogFileNumber = maxSystemLogFileNumber;
	}

	public static String getMaxSystemLogFileSize() {
		return maxSystemLogFileSize;
	}

	public static void setMaxSystemLogFileSize(String maxSystemLogFileSize) {
		LoggerUtil.maxSystemLogFileSize = maxSystemLogFileSize;
	}

	public static String getSystemName() {
		return systemName;
	}

	/**
	 * Name setters, like the others, matter only before the matching logger's first message.
	 */
	public static void setSystemName(String systemName) {
		LoggerUtil.systemName = systemName;
	}

	public static String getDebugName() {
		return debugName;
	}

	public static void setDebugName(String debugName) {
		LoggerUtil.debugName = debugName;
	}

	public static String getErrorName() {
		return errorName;
	}

	public static void setErrorName(String errorName) {
		LoggerUtil.errorName = errorName;
	}

	public static String getSyslogName() {
		return syslogName;
	}

	public static void setSyslogName(String syslogName) {
		LoggerUtil.syslogName = syslogName;
	}
}
