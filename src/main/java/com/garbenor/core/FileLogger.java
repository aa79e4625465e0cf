/*
 * Named loggers that append lines to a daily file per name under the app's files dir (logs/), and
 * optionally to logcat. InfoLogger is the shared "info" log.
 */
package com.garbenor.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FileLogger {

	private static final HashMap<String, FileLogger> sLoggers = new HashMap<String, FileLogger>();
	private static final List<String> sFindClasses = new ArrayList<String>();

	public static final FileLogger InfoLogger = getInstance("info");

	public static synchronized FileLogger getInstance(String name) {
		FileLogger l = sLoggers.get(name);
		if (l == null) {
			l = new FileLogger(name);
			sLoggers.put(name, l);
		}
		return l;
	}

	public static FileLogger getDebugLogger() {
		return getInstance("debug").setLogcat(true);
	}

	/** Classes whose frames are skipped when a record looks for its caller. */
	public static synchronized void addFindClasses(Class<?> c) {
		sFindClasses.add(c.getName());
	}

	private final String mName;
	private boolean mLogcat;

	private FileLogger(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/** Keeps at most num daily files of this log; older ones are deleted. */
	public FileLogger setMaxFileNum(int num) {
		File f = getLogFile();
		File[] files = f == null ? null : f.getParentFile().listFiles();
		if (files != null) {
			java.util.List<File> mine = new ArrayList<File>();
			for (File x : files) {
				if (x.getName().startsWith(mName + "_")) {
					mine.add(x);
				}
			}
			java.util.Collections.sort(mine);
			for (int i = 0; i < mine.size() - num; i++) {
				mine.get(i).delete();
			}
		}
		return this;
	}

	public FileLogger setLogcat(boolean logcat) {
		mLogcat = logcat;
		return this;
	}

	public void log(String msg) {
		write(msg);
	}

	public void log(String format, Object... args) {
		write(args == null || args.length == 0 ? format : String.format(Locale.US, format, args));
	}

	public void log(Throwable e) {
		log(new Record(e));
	}

	public void log(Record record) {
		write(record.toString());
	}

	public File getLogFile() {
		Context c = XApplication.getApplication();
		if (c == null) {
			return null;
		}
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		return new File(new File(c.getFilesDir(), "logs"), mName + "_" + day + ".log");
	}

	private synchronized void write(String msg) {
		if (mLogcat) {
			Log.i(mName, msg);
		}
		File f = getLogFile();
		if (f == null) {
			return;
		}
		f.getParentFile().mkdirs();
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
		try (FileWriter w = new FileWriter(f, true)) {
			w.write(time + " " + msg + "\n");
		} catch (Exception e) {
			Log.w("FileLogger", e);
		}
	}

	/** One log entry: a message, an exception's trace or a call stack. */
	public static class Record {

		private final String mMessage;
		private boolean mPrintCallStack;
		private final StackTraceElement[] mStack;

		public Record(String msg) {
			mMessage = msg;
			mStack = new Throwable().getStackTrace();
		}

		public Record(Throwable e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			mMessage = sw.toString();
			mStack = null;
		}

		public Record(StackTraceElement[] stack) {
			mMessage = "";
			mStack = stack;
			mPrintCallStack = true;
		}

		public Record setPrintCallStack() {
			mPrintCallStack = true;
			return this;
		}

		@Override
		public String toString() {
			if (!mPrintCallStack || mStack == null) {
				return mMessage;
			}
			StringBuilder sb = new StringBuilder(mMessage);
			for (StackTraceElement e : mStack) {
				if (e.getClassName().equals(Record.class.getName()) || sFindClasses.contains(e.getClassName())) {
					continue;
				}
				sb.append("\n\tat ").append(e);
			}
			return sb.toString();
		}
	}
}
