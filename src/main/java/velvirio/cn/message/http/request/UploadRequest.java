/*
 * Holds the settings and live state of one file upload and passes its outcome to the listeners
 * given at construction. The constructor requires an existing file and records its length as the
 * total size. Callers read the URLs, offsets and timeout, advance sendedSize, and call
 * fireProgress while sending, then either fireFinished or one of the fireError overloads. Each of
 * those two ending calls sets its flag, notifies the listener while catching anything it throws,
 * and then calls notifyAll so threads waiting on this request wake. cancel only raises a flag that
 * the sending code must poll.
 */
package velvirio.cn.message.http.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import velvirio.cn.message.exception.MessageFileError;

public class UploadRequest {
	private static final String TAG = UploadRequest.class.getName();
	protected String uuid;
	protected String target;
	protected File file;
	protected String fileName;
	protected String url;
	/**
	 * Default timeout is 600 * 1000 = 600000 ms, which is ten minutes, unless setTimeoutMs changes
	 * it.
	 */
	protected int timeoutMs = 600 * 1000;
	protected String prepareUrl;
	protected Listener listener;
	protected ErrorListener errorListener;
	protected boolean canceled = false;
	protected boolean failed = false;
	protected boolean finished = false;
	/**
	 * Starting offset supplied by the caller; the seven-argument constructor passes 0.
	 */
	protected long breakAt = 0;
	protected long prepareSize = 0;
	/**
	 * Fixed at construction from file.length(), so later growth or shrinking of the file is not
	 * reflected.
	 */
	protected long totalSize;
	public long sendedSize;
	public Context context;

	public interface Listener {
		public void onProgress(File file, long sended, long total);

		public void onFinished(File file, String targetUuid);
	}

	public interface ErrorListener {
		public void onError(File file, MessageFileError cause);
	}

	public UploadRequest(String uuid, String target, File file, String url,
			String prepareUrl, Listener listener, ErrorListener errorListener) {
		this(uuid, target, file, url, prepareUrl, listener, errorListener, 0);
	}

	public UploadRequest(String uuid, String target, File file, String url,
			String prepareUrl, Listener listener, ErrorListener errorListener,
			long breakAt) {
		// The null test comes first so that exists() is never called on null; a missing file fails
		// here instead of during sending.
		if (file == null || !file.exists()) {
			throw new IllegalArgumentException("file not exists!");
		}
		this.uuid = uuid;
		this.target = target;
		this.file = file;
		this.listener = listener;
		this.errorListener = errorListener;
		this.breakAt = breakAt;
		this.url = url;
		this.prepareUrl = prepareUrl;
		totalSize = file.length();
		sendedSize = 0;
	}

	public String getUUID() {
		return uuid;
	}

	public String getTarget() {
		return target;
	}

	public File getFile() {
		return file;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * An explicit name is used only when it is non-empty and contains a dot: "photo.jpg" is
	 * returned as set, while "photo" or null falls back to the file's own name.
	 */
	public String getFileName() {
		return !TextUtils.isEmpty(fileName) && fileName.contains(".") ? fileName
				: getFile().getName();
	}

	public void setFileName(String name) {
		fileName = name;
	}

	public String getPrepareUrl() {
		return prepareUrl;
	}

	public ErrorListener getErrorListener() {
		return errorListener;
	}

	public Listener getListener() {
		return listener;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isFailed() {
		return failed;
	}

	public int getTimeoutMs() {
		return timeoutMs;
	}

	public void setTimeoutMs(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getSendedSize() {
		return sendedSize;
	}

	public long getPrepareSize() {
		return prepareSize;
	}

	public long getBreakAt() {
		return breakAt;
	}

	public void fireProgress(long sended, long total) {
		if (listener != null) {
			try {
				listener.onProgress(file, sended, total);
			} catch (Exception e) {
				Log.e(TAG, "notify progress failed.", e);
			}
		}
	}

	public void fireFinished(String target) {
		finished = true;
		if (listener != null) {
			try {
				listener.onFinished(file, target);
			} catch (Exception e) {
				Log.e(TAG, "notify finished failed.", e);
			}
		}
		// notifyAll must run while holding this object's monitor, and it comes after finished is
		// set so a woken waiter sees the new flag.
		synchronized (this) {
			notifyAll();
		}
	}

	protected void fireError(MessageFileError error) {
		// Set before the listener runs, so isFailed is already true inside onError.
		failed = true;
		if (errorListener != null) {
			try {
				errorListener.onError(file, error);
			} catch (Exception e) {
				Log.e(TAG, "notify error failed.", e);
			}
		}
		synchronized (this) {
			notifyAll();
		}
	}

	public void fireError(Throwable e) {
		// Reports the throwable with code 0.
		fireError(0, e);
	}

	public void fireError(int combox, String e) {
		fireError(new MessageFileError(combox, e));
	}

	public void fireError(int combox, Throwable e) {
		// Requires a non-null throwable; its message may be null and is passed on as is.
		fireError(new MessageFileError(combox, e.getMessage(), e));
	}
}
