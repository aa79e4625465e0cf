/*
 * Free space of the recorder's storage. While something records it checks every 10 seconds;
 * when free space runs low, the oldest recordings of the camera folder are deleted (loop recording,
 * not during a live push); with nothing left to delete the storage is in error and recording stops.
 * Listeners hear of each check.
 */
package com.garbenor.videolive.video;

import android.os.StatFs;

import com.garbenor.core.XApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageManager implements Runnable {

	public interface StorageChangedListener {
		void onStorageChanged(StorageManager sm, long available);
	}

	/** Below this many free bytes the storage is low. */
	public static long MIN_AVAILABLE = 200L * 1024 * 1024;

	private static final long CHECK_INTERVAL = 10000;

	private static StorageManager sInstance;

	public static synchronized StorageManager get() {
		if (sInstance == null) {
			sInstance = new StorageManager();
		}
		return sInstance;
	}

	private final List<StorageChangedListener> mListeners = new ArrayList<StorageChangedListener>();
	private long mAvailable = Long.MAX_VALUE;
	private boolean mIsVideoBack;
	private boolean mRunning;

	public synchronized void addStorageChangedListener(StorageChangedListener l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	public synchronized void removeStorageChangedListener(StorageChangedListener l) {
		mListeners.remove(l);
	}

	public void setIsVideoBack(boolean videoBack) {
		mIsVideoBack = videoBack;
	}

	private File getRoot() {
		return new File(VideoPath.getAppCameraParentPath(XApplication.getApplication()));
	}

	static long availableBytes(File dir) {
		File d = dir;
		while (d != null && !d.exists()) {
			d = d.getParentFile();
		}
		if (d == null) {
			return 0;
		}
		StatFs fs = new StatFs(d.getAbsolutePath());
		return fs.getAvailableBytes();
	}

	/** Measures the free space (freeing old recordings when low) and tells the listeners. */
	public void refreshStorage() {
		File root = getRoot();
		long available = availableBytes(root);
		if (available < MIN_AVAILABLE && !mIsVideoBack) {
			while (available < MIN_AVAILABLE && deleteOldest(root)) {
				available = availableBytes(root);
			}
		}
		mAvailable = available;
		List<StorageChangedListener> ls;
		synchronized (this) {
			ls = new ArrayList<StorageChangedListener>(mListeners);
		}
		for (StorageChangedListener l : ls) {
			l.onStorageChanged(this, available);
		}
	}

	/** Deletes the oldest recorded file below root; false when there is none. */
	static boolean deleteOldest(File root) {
		File oldest = findOldest(root, null);
		return oldest != null && oldest.delete();
	}

	private static File findOldest(File dir, File oldest) {
		File[] files = dir.listFiles();
		if (files == null) {
			return oldest;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				oldest = findOldest(f, oldest);
			} else if (f.getName().endsWith(".mp4") && (oldest == null || f.lastModified() < oldest.lastModified())) {
				oldest = f;
			}
		}
		return oldest;
	}

	public boolean isStorageError() {
		return mAvailable < MIN_AVAILABLE;
	}

	public boolean isStorageEnable() {
		return !isStorageError();
	}

	/** Checks now and then every 10 seconds until stopStorageLogic. */
	public void runStorageLogic() {
		mRunning = true;
		XApplication.getMainThreadHandler().removeCallbacks(this);
		XApplication.getMainThreadHandler().post(this);
	}

	public void stopStorageLogic() {
		mRunning = false;
		XApplication.getMainThreadHandler().removeCallbacks(this);
	}

	@Override
	public void run() {
		refreshStorage();
		if (mRunning) {
			XApplication.getMainThreadHandler().postDelayed(this, CHECK_INTERVAL);
		}
	}
}
