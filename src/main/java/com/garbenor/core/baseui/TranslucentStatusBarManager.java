/*
 * Makes an activity's status bar translucent and paints a coloured bar behind it (one manager
 * per top activity).
 */
package com.garbenor.core.baseui;

import android.app.Activity;
import android.view.WindowManager;

import java.util.WeakHashMap;

public class TranslucentStatusBarManager {

	private static final WeakHashMap<Activity, TranslucentStatusBarManager> sManagers = new WeakHashMap<Activity, TranslucentStatusBarManager>();

	public static synchronized TranslucentStatusBarManager getInstance(Activity activity) {
		Activity top = TranslucentStatusBarUtils.getTopActivity(activity);
		TranslucentStatusBarManager m = sManagers.get(top);
		if (m == null) {
			m = new TranslucentStatusBarManager(top);
		}
		return m;
	}

	private final Activity mActivity;

	public TranslucentStatusBarManager(Activity activity) {
		mActivity = TranslucentStatusBarUtils.getTopActivity(activity);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		synchronized (TranslucentStatusBarManager.class) {
			sManagers.put(mActivity, this);
		}
	}

	public void setStatusBarColor(int color) {
		TranslucentStatusBarUtils.setStatusBarColor(mActivity, color);
	}
}
