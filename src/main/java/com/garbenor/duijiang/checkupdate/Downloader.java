/*
 * Downloads one file over HTTP into a directory, naming it after the last path segment of the URL
 * and reporting progress through an optional DownloadProgressListener. download() runs on the
 * caller's thread and writes into a temporary ".td" sibling. When the byte count matches the
 * server's Content-Length, the file is renamed back to its final name; otherwise it is deleted.
 * stop() ends the read loop early, which leaves the download short, so it is reported as failed.
 */
package com.garbenor.duijiang.checkupdate;

import android.content.Context;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {
	/**
	 * url
	 */
	String downloadUrl;

	/**
	 * fileSize 
	 */
	int fileSize = -1;

	/**
	 * context
	 */
	Context context;
	/**
	 * downLoadFile
	 */
	File mApkFile;

	/**
	 * downLoadListener
	 */
	DownloadProgressListener listener;

	private final static int BUFFER_SIZE = 1024;

	private boolean stop = false;

	public Downloader(Context context, String urlStr, File root,
			int versionCode) {
		downloadUrl = urlStr;
		this.context = context;

		mApkFile = new File(root, getFileName());

	}

	private String getFileName() {
		return downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
	}

	/**
	 * Returns the number of bytes written, or -1 when the server reports no length; success or
	 * failure reaches callers through the listener, not the return value.
	 */
	public int download() {
	
		URL url = null;
		int downloadSize = 0;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
	     String removeApk=null,removeApkTd=null;
		

		try {
			url = new URL(downloadUrl);
			try {
				conn = (HttpURLConnection) url.openConnection();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			if (conn != null) {
				fileSize = conn.getContentLength();
			}

			// getContentLength gives -1 for an unknown length, and the field also stays -1 when no
			// connection opened; without a size the completeness check below is impossible, so the
			// download is abandoned.
			if (fileSize == -1) {
				if (listener != null) {
					listener.onHttpException(new IOException("fileSize -1"));
				}
				if (conn != null) {
					conn.disconnect();
				}
				return -1;
			}
			VedioLiveDebugLog.write("down download:  fileSize->"+fileSize);
			try {
				inputStream = conn.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A leftover x.apk.td from an earlier run is removed before the current file is moved
			// onto that name.
			File f = new File(mApkFile.getAbsolutePath() + ".td");
			if (f.exists())
				f.delete();
			removeApk = mApkFile.getAbsolutePath();
			removeApkTd = removeApk;

			if (!mApkFile.exists()) {
				
				
					try {
						mApkFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				
			}
			// download into the ".td" file while in progress
			if (mApkFile.renameTo(f))
				mApkFile = f;
			try {
				fileOutputStream = new FileOutputStream(
						mApkFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			byte[] buffer = new byte[BUFFER_SIZE];

			int size = 0;
			if (inputStream != null && fileOutputStream != null) {
				try {
					// Each chunk of at most BUFFER_SIZE bytes is appended and the running total
					// reported, so onDownloadSize receives cumulative bytes, not chunk sizes.
					while (!stop && (size = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
						fileOutputStream.write(buffer, 0, size);
						downloadSize += size;
						if (listener != null) {
							listener.onDownloadSize(downloadSize);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
			if (removeApk != null) {
				// Only an exact match with the reported length counts as complete; removeApkTd
				// holds the original path, so x.apk.td is moved back to x.apk.
				if (fileSize == downloadSize) {
					mApkFile.renameTo(new File(removeApkTd));
				} else {
					mApkFile.delete();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// When sizes match, the finished path is the original name if a file exists there,
		// otherwise the current mApkFile path.
		if (listener != null && fileSize != -1 && fileSize == downloadSize) {
			if (removeApk != null) {
				File player = new File(removeApk);
				if (player.exists()) {
					listener.onDownloadFinish(removeApk);
				} else {
					listener.onDownloadFinish(mApkFile.getAbsolutePath());
				}
			} else {
				listener.onDownloadFinish(mApkFile.getAbsolutePath());
			}

		} else if (listener != null) {
			listener.onHttpException(new Exception("download fail"));
		}

		return downloadSize;
	}

	

	
	public void setListener(DownloadProgressListener listener) {
		this.listener = listener;
	}

	public int getFileSize() {
		return fileSize;
	}

	public interface DownloadProgressListener {
		public void onDownloadSize(int size);

		public void onHttpException(Exception e);

		public void onDownloadFinish(String path);
	}

	public void stop() {
		stop = true;
	}
}
