/*
 * Knows the mock-location apps (the server's black list): a location counts as mocked while one
 * of them is installed.
 */
package com.garbenor.map;

import android.content.pm.PackageManager;

import com.garbenor.core.XApplication;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MockLocationCheckManager {

	private static final MockLocationCheckManager sInstance = new MockLocationCheckManager();

	public static MockLocationCheckManager getInstance() {
		return sInstance;
	}

	private final Set<String> mMockSoftWares = new CopyOnWriteArraySet<String>();

	public void addMockSoftWare(String packageName) {
		mMockSoftWares.add(packageName);
	}

	public boolean isMockSoftWareInstalled() {
		PackageManager pm = XApplication.getApplication().getPackageManager();
		for (String p : mMockSoftWares) {
			try {
				pm.getPackageInfo(p, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}
}
