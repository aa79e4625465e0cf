/*
 * Downloads the new version's package (the check answer's url) into the app's download folder on
 * a background thread, one download at a time; reports progress, the end and failures to its
 * listener. Status: 0 ready, 1 downloading, 2 downloaded and waiting to be installed.
 */
package com.garbenor.waiqing.settings;

import android.text.TextUtils;

import com.garbenor.core.XApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {

	public static final int STATUS_PREPARE = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_STOPPED = 2;

	public interface DownloadListener {
		void onCheckError();

		void onProgress(int progress);

		void onFinish(String filePath);

		void onFail();
	}

	private static DownloadHelper sInstance;
	private static boolean sRunningBackground;

	private int mStatus = STATUS_PREPARE;
	private CheckUpdate.Reply mReply;
	private DownloadListener mListener;
	private volatile boolean mStop;

	public static synchronized DownloadHelper getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadHelper();
		}
		return sInstance;
	}

	public static void setRunningBackground(boolean running) {
		sRunningBackground = running;
	}

	public static boolean isRunningBackground() {
		return sRunningBackground;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public boolean isDownloading() {
		return mStatus == STATUS_RUNNING;
	}

	public void setmReply(CheckUpdate.Reply reply) {
		mReply = reply;
	}

	public void setmDownloadListener(DownloadListener l) {
		mListener = l;
	}

	public String getFilePath() {
		String url = mReply == null || mReply.url == null ? "" : mReply.url;
		File dir = new File(XApplication.getApplication().getExternalFilesDir(null), "Download");
		return new File(dir, url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath();
	}

	public void stop() {
		mStop = true;
	}

	public void download() {
		if (mReply == null || TextUtils.isEmpty(mReply.url) || isDownloading()) {
			return;
		}
		mStatus = STATUS_RUNNING;
		mStop = false;
		final String url = mReply.url;
		final String path = getFilePath();
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				File file = new File(path);
				file.getParentFile().mkdirs();
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					if (c.getResponseCode() != 200) {
						mStatus = STATUS_PREPARE;
						notifyCheckError();
						return;
					}
					long total = c.getContentLength();
					long done = 0;
					InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while (!mStop && (n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						if (total > 0 && mListener != null) {
							mListener.onProgress((int) (done * 100 / total));
						}
					}
					out.close();
					in.close();
					if (mStop) {
						mStatus = STATUS_PREPARE;
						file.delete();
						return;
					}
					mStatus = STATUS_STOPPED;
					sRunningBackground = false;
					if (mListener != null) {
						mListener.onFinish(path);
					}
				} catch (Exception e) {
					mStatus = STATUS_PREPARE;
					if (mListener != null) {
						mListener.onFail();
					}
				}
			}
		});
	}

	private void notifyCheckError() {
		if (mListener != null) {
			mListener.onCheckError();
		}
	}
}
