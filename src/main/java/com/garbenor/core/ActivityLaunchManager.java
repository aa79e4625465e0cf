/*
 * Keeps the stack of live activities and lets intercepters see (and change) every intent a
 * framework activity starts that names its activity (camera, gallery and other system requests name
 * none).
 */
package com.garbenor.core;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLaunchManager {

	public interface LaunchIntercepter {
		void onInterceptLaunchActivity(Intent intent, Activity activity);
	}

	private static final ActivityLaunchManager sInstance = new ActivityLaunchManager();

	public static ActivityLaunchManager getInstance() {
		return sInstance;
	}

	private final List<Activity> mActivities = new ArrayList<Activity>();
	private final CopyOnWriteArrayList<LaunchIntercepter> mIntercepters = new CopyOnWriteArrayList<LaunchIntercepter>();

	public void registerLaunchIntercepter(LaunchIntercepter i) {
		mIntercepters.addIfAbsent(i);
	}

	public void unregisterLaunchIntercepter(LaunchIntercepter i) {
		mIntercepters.remove(i);
	}

	public synchronized void onActivityCreate(Activity activity) {
		mActivities.add(activity);
	}

	public synchronized void onActivityDestory(Activity activity) {
		mActivities.remove(activity);
	}

	public void onStartActivity(Intent intent, Activity activity) {
		if (intent.getComponent() == null) {
			return;
		}
		for (LaunchIntercepter i : mIntercepters) {
			i.onInterceptLaunchActivity(intent, activity);
		}
	}

	/** The activity created last that is still alive, or null. */
	public synchronized Activity getCurrentActivity() {
		return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
	}

	public synchronized List<Activity> getActivities() {
		return new ArrayList<Activity>(mActivities);
	}
}
