/*
 * The camera screen's view of the storage: follows StorageManager while the screen lives and
 * tells the screen's OnStorageChangedPlugins when storage becomes usable or unusable.
 */
package com.garbenor.videolive.video;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;

public class StoragePlugin extends ActivityPlugin<BaseActivity> implements StorageManager.StorageChangedListener {

	public interface OnStorageChangedPlugin extends ActivityBasePlugin {
		void onStorageChanged(StoragePlugin sp);
	}

	/** The screen's plug-in (registered on first use). */
	public static StoragePlugin get(BaseActivity activity) {
		for (StoragePlugin p : activity.getPlugins(StoragePlugin.class)) {
			return p;
		}
		StoragePlugin p = new StoragePlugin();
		activity.registerPlugin(p);
		return p;
	}

	private Boolean mEnable;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		StorageManager.get().addStorageChangedListener(this);
		StorageManager.get().refreshStorage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		StorageManager.get().removeStorageChangedListener(this);
	}

	public boolean isStorageEnable() {
		return StorageManager.get().isStorageEnable();
	}

	@Override
	public void onStorageChanged(StorageManager sm, long available) {
		final boolean enable = sm.isStorageEnable();
		if (mEnable == null || mEnable != enable) {
			mEnable = enable;
			XApplication.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (mActivity != null) {
						for (OnStorageChangedPlugin p : mActivity.getPlugins(OnStorageChangedPlugin.class)) {
							p.onStorageChanged(StoragePlugin.this);
						}
					}
				}
			});
		}
	}
}
