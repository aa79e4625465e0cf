/*
 * Foreground service that keeps pushing the bulk UploadUnusual event until the runner reports no
 * stored records remain, then stops itself. A failed upload is retried after one minute if a
 * network is available, otherwise when NetworkManager next reports one.
 */
package com.garbenor.locate;

import android.content.Intent;
import android.os.IBinder;

import com.garbenor.common.NetworkManager;
import com.garbenor.compat.FocegroundService;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

public class UnusualUploadService extends FocegroundService
implements EventManager.OnEventListener,Runnable,NetworkManager.OnNetworkChangeListener{

	@Override
	public void onCreate() {
		super.onCreate();
		XApplication.RequestAutoLogin();
		if(!XApplication.IsLogined()){
			// Stopping is posted to the main thread rather than done here, so it happens after
			// onCreate returns. The event listener below is still added, and onDestroy removes it
			// again.
			XApplication.getMainThreadHandler().post(new Runnable() {
				@Override
				public void run() {
					stopSelf();
				}
			});
		}
		AndroidEventManager.getInstance().addEventListener(
				LocateUrl.UploadUnusual, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		XApplication.getMainThreadHandler().removeCallbacks(this);
		NetworkManager.getInstance().removeNetworkListener(this);
		AndroidEventManager.getInstance().removeEventListener(
				LocateUrl.UploadUnusual, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestUpload();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(LocateUrl.UploadUnusual.equals(event.getStringCode())){
			if(event.isSuccess()){
		        Boolean b = event.findReturnParam(Boolean.class);
		        // A true return parameter is added only when the table was empty; any other
		        // success means rows were just sent, so another round checks for more.
		        if(b != null && b.booleanValue()){
		        	stopSelf();
		        }else{
		        	requestUpload();
		        }
			}else{
				if(SystemUtils.isNetworkAvailable(this)){
					// Posts this service itself as the Runnable, so run() re-requests the upload;
					// onDestroy removes it if the service stops first.
					XApplication.getMainThreadHandler().postDelayed(this, 1L * 60L * 1000L);
				}else{
					NetworkManager.getInstance().addNetworkListener(this);
				}
			}
		}
	}

	@Override
	public void run() {
		requestUpload();
	}

	protected void requestUpload(){
		AndroidEventManager.getInstance().pushEvent(LocateUrl.UploadUnusual);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onNetworkChanged() {
	}

	@Override
	public void onNetworkAvailable() {
		NetworkManager.getInstance().removeNetworkListener(this);
		requestUpload();
	}
}
