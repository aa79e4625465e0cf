/*
 * Appends timestamped lines to a text file per day under external storage, with one folder per
 * day. write keeps one static BufferedWriter open across calls. At most once a minute it rebuilds
 * the date-based file name; if the name differs from the open file, it drops the writer so the
 * next step opens the new file in append mode. Every line is encoded as gbk and flushed at once,
 * and any exception clears the writer so the next call reopens it. UseLog switches logging off.
 */
package org.webrtc.voiceengine;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugLog {
	public static String debugparentpath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xbcx/duijiang";
	private static File dir = null;
	private static BufferedWriter writer = null;
	public static boolean UseLog=true;

	private static String currentName = "";
	
	/**
	 * Time in milliseconds of the last name check; starting at 0 forces a check on the first call.
	 */
	private static long checkfiletime = 0;

	public static synchronized void write(String str) {
		if(!UseLog)
		return;
		try {
			long currtime = System.currentTimeMillis();
			String currentFileName = "";
			Date date = new Date();
			// re-check the daily log file name at most once a minute
			if (currtime - checkfiletime > 60000) {
				String datefileNameZong = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);

				String datefileName = new SimpleDateFormat("yy-MM-dd", Locale.getDefault()).format(date);

				currentFileName = debugparentpath + "/" + datefileName + "/rtclog_" + datefileNameZong + ".txt";

				if (!currentFileName.equals(currentName)) {
					try {
						writer.flush();
						writer.close();
					} catch (Exception e) {

					}
					writer = null;
				}

				checkfiletime = currtime;
			}
        	
			if (writer == null) {
				String datefileNameZong = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);

				String datefileName = new SimpleDateFormat("yy-MM-dd", Locale.getDefault()).format(date);
				// The name is empty when no check ran this call, which happens within the minute
				// after a failure cleared the writer; it is rebuilt here and the check time is
				// reset.
				if (TextUtils.isEmpty(currentFileName)) {
					currentFileName = debugparentpath + "/" + datefileName + "/rtclog_" + datefileNameZong
							+ ".txt";
					checkfiletime = currtime;
				}
				dir = new File(currentFileName);
				if (!dir.getParentFile().exists()) {
					dir.getParentFile().mkdirs();
				}
				OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(dir, true), "gbk");
				writer = new BufferedWriter(out);
				currentName = currentFileName;
			} else {
				// log file was removed meanwhile: reopen it and retry
				if (dir == null || !dir.exists()) {
					closeWriter();
					writer = null;
					// This call re-enters with writer null, so it reaches the open branch and
					// creates the file again.
					write(str);
					return;
				}
			}

			String currdate = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(date);
			writer.write(currdate + "-" + str);
			writer.write("\n");
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			closeWriter();
			writer = null;
		}
	}

	private static void closeWriter() {
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (Exception e) {

		}
	}


}
