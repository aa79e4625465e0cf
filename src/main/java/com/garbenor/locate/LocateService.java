/*
 * The track service (set with LocateManager.setLocateService): a foreground service that, while
 * the server's locate settings (LocateInfo, fetched with GetLocateInfo unless a start carries
 * them) say locating is on, takes one fix per round and uploads it (UploadLocation), then sets
 * the alarm of the next round (timeparam seconds later, AlarmDelayUploadReceiver). Settings that
 * wait for the user's consent open UploadLocationAgreeActivity; settings with locating off stop
 * the service. The LocateServiceListener managers hear of creation, each round and destruction.
 */
package com.garbenor.locate;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.garbenor.compat.FocegroundService;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.map.LocationListener;
import com.garbenor.map.LocationManagerProxy;
import com.garbenor.map.XLocation;

public class LocateService extends FocegroundService {

	/** Whether this build locates at all; off, the settings request answers "no locating". */
	public static boolean UseLocate = true;

	public static final String ACTION_LOCATE_START = "com.garbenor.locate.action.LOCATE_START";

	private static final FileLogger Logger = FileLogger.getInstance("locate");

	/** Milliseconds between two uploads, from the last settings (timeparam seconds). */
	private static long sShareDelayLocateTime = 300 * 1000L;

	public static long getShareDelayLocateTime() {
		return sShareDelayLocateTime;
	}

	/** Gets the fixes of a round. */
	public interface XBLocationProcessor {
		void onRequestLocationUpdates();

		void onRemoveLocationUpdates();

		void onLocationChanged(XLocation location);
	}

	/** One uploaded point: the fix and the device's state when it came; the id is the upload time. */
	public static class LocationInfo extends IDObject {
		private static final long serialVersionUID = 1L;

		public double lng;
		public double lat;
		public String city;
		public String location;
		public String locationType;
		public long phone_time;
		public float accuracy;
		public float bear;
		public long loc_time;
		public long get_time;
		public float speed;
		public double altitude;
		public String wifi_fingerprint;
		public boolean wifi_open;
		public boolean wifi_connect;
		public boolean gps_open;
		public boolean data_open;
		public int power;

		public LocationInfo(Context context, XLocation location) {
			super(String.valueOf(XApplication.getFixSystemTime() / 1000));
			lng = location.getLongitude();
			lat = location.getLatitude();
			city = location.getCity();
			this.location = location.getAddress();
			locationType = LocateUtils.getLocationTypeHttpParam(location);
			phone_time = System.currentTimeMillis() / 1000;
			accuracy = location.getAccuracy();
			bear = location.getBearing();
			loc_time = location.getTime();
			get_time = XApplication.getFixSystemTime();
			speed = location.getSpeed();
			altitude = location.getAltitude();
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifi_open = wm != null && wm.isWifiEnabled();
			wifi_fingerprint = wifi_open && wm.getConnectionInfo() != null ? wm.getConnectionInfo().getBSSID() : "";
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
			wifi_connect = ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
			data_open = ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			gps_open = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			power = BatteryManager.getCurrentBatteryLevel();
		}
	}

	private LocationManagerProxy mLocationManager;
	private final RoundListener mListener = new RoundListener();
	private XBLocationProcessor mProcessor;
	private LocateInfo mLocateInfo;
	private boolean mLocating;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = LocationManagerProxy.getInstance(this);
		mProcessor = new UploadProcessor();
		LocateManager.setUploadAlarmReceiver(this); // the daily 00:01 restart (AlarmUploadReceiver)
		for (LocateServiceListener l : XApplication.getManagers(LocateServiceListener.class)) {
			l.onLocateServiceCreated(this);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		LocateInfo info = intent == null ? null : (LocateInfo) intent.getSerializableExtra("data");
		boolean force = intent != null && intent.getBooleanExtra("force_get_locate_info", false);
		if (info != null) {
			onLocateInfo(info);
		} else if (force || mLocateInfo == null) {
			requestLocateInfo();
		} else {
			onLocateInfo(mLocateInfo);
		}
		return START_STICKY;
	}

	private void requestLocateInfo() {
		AndroidEventManager.getInstance().pushEventEx(LocateUrl.GetLocateInfo, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				LocateInfo info = event.findReturnParam(LocateInfo.class);
				if (event.isSuccess() && info != null) {
					onLocateInfo(info);
				} else {
					Logger.log("get locate info failed");
				}
			}
		}, XApplication.GetLocalUser());
	}

	/** Applies the server's settings: locate a round, ask for consent, or stop. */
	void onLocateInfo(LocateInfo info) {
		mLocateInfo = info;
		if (info.timeparam > 0) {
			sShareDelayLocateTime = info.timeparam * 1000L;
		}
		if (info.islocation == LocateInfo.Location_need) {
			startRound();
		} else if (info.islocation == LocateInfo.Location_Wait) {
			UploadLocationAgreeActivity.launch(this, info);
		} else {
			stopSelf();
		}
	}

	private void startRound() {
		for (LocateServiceListener l : XApplication.getManagers(LocateServiceListener.class)) {
			l.onLocateStarted(this);
		}
		if (!mLocating) {
			mLocating = true;
			// fallback: a round that never gets a fix sets no next alarm, this one starts the next
			AlarmDelayUploadReceiver2.setDelayUploadAlarmReceiver2(this);
			mProcessor.onRequestLocationUpdates();
			mLocationManager.requestLocationData("network", 2000, 0, mListener);
		}
	}

	private void endRound() {
		if (mLocating) {
			mLocating = false;
			mLocationManager.removeUpdates(mListener);
			mProcessor.onRemoveLocationUpdates();
		}
		// the alarm receivers hold their wake locks until the round is over
		AlarmUploadReceiver.wakelockRelease();
		AlarmDelayUploadReceiver.wakelockRelease();
	}

	@Override
	public void onDestroy() {
		endRound();
		super.onDestroy();
		for (LocateServiceListener l : XApplication.getManagers(LocateServiceListener.class)) {
			l.onLocateServiceDestroyed(this);
		}
	}

	private class RoundListener implements LocationListener {
		@Override
		public void onLocationChanged(XLocation location) {
			if (location != null && location.getException() != null) {
				mProcessor.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	/** Uploads the round's first good fix, ends the round and sets the next one's alarm. */
	private class UploadProcessor extends BaseLocationProcessor {
		@Override
		protected void onLocationSuccess(XLocation location) {
			endRound();
			AndroidEventManager.getInstance().pushEvent(LocateUrl.UploadLocation, new LocationInfo(LocateService.this, location));
			AlarmDelayUploadReceiver.setDelayUploadAlarmReceiver(LocateService.this);
		}

		@Override
		protected void onLocationFail(XLocation location) {
			Logger.log("round failed");
		}
	}
}
