/*
 * The device's storage volumes (internal and cards) with their mount points and states.
 */
package com.garbenor.videolive.video;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetLocalFileUtils {

	public static class SDCardInfo {
		private final String mMountPoint;
		private final boolean mInternal;
		private final boolean mMounted;

		public SDCardInfo(String mountPoint, boolean internal, boolean mounted) {
			mMountPoint = mountPoint;
			mInternal = internal;
			mMounted = mounted;
		}

		public String getMountPoint() {
			return mMountPoint;
		}

		public boolean isInternal() {
			return mInternal;
		}

		public boolean isMounted() {
			return mMounted;
		}
	}

	public static List<SDCardInfo> getAllSDCard(Context context) {
		List<SDCardInfo> list = new ArrayList<SDCardInfo>();
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (sm != null) {
			for (StorageVolume v : sm.getStorageVolumes()) {
				File dir = v.getDirectory();
				if (dir != null) {
					list.add(new SDCardInfo(dir.getAbsolutePath(), !v.isRemovable(),
							Environment.MEDIA_MOUNTED.equals(v.getState())));
				}
			}
		}
		if (list.isEmpty()) {
			File ext = Environment.getExternalStorageDirectory();
			list.add(new SDCardInfo(ext.getAbsolutePath(), true,
					Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())));
		}
		return list;
	}
}
