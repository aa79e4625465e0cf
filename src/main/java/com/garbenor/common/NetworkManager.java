/*
 * Watches connectivity and tells its listeners when the network changes and when it becomes
 * available.
 */
package com.garbenor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkManager {

	public interface OnNetworkChangeListener {
		void onNetworkChanged();

		void onNetworkAvailable();
	}

	private static NetworkManager sInstance;

	public static synchronized NetworkManager getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkManager();
		}
		return sInstance;
	}

	private final CopyOnWriteArrayList<OnNetworkChangeListener> mListeners = new CopyOnWriteArrayList<OnNetworkChangeListener>();
	private BroadcastReceiver mReceiver;

	private NetworkManager() {
	}

	public synchronized void addNetworkListener(OnNetworkChangeListener l) {
		mListeners.addIfAbsent(l);
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					notifyChanged(SystemUtils.isNetworkAvailable(context));
				}
			};
			XApplication.getApplication().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public synchronized void removeNetworkListener(OnNetworkChangeListener l) {
		mListeners.remove(l);
		if (mListeners.isEmpty() && mReceiver != null) {
			XApplication.getApplication().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	void notifyChanged(boolean available) {
		for (OnNetworkChangeListener l : mListeners) {
			l.onNetworkChanged();
			if (available) {
				l.onNetworkAvailable();
			}
		}
	}
}
