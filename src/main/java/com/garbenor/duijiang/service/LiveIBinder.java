/*
 * Binder referring back to LiveService weakly, so getService returns null once the service is
 * collected.
 */
package com.garbenor.duijiang.service;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class LiveIBinder extends Binder {

	private WeakReference<LiveService> service;

	public LiveIBinder(LiveService service) {
		this.service = new WeakReference<LiveService>(service);
	}

	public LiveService getService() {
		return this.service.get();
	}
}
