/*
 * One-off and repeated location requests of the framework's screens and services, handed on to
 * the map implementation (AMap: GDLocationManager, made by the LocateCreator). A request is a
 * listener with its parameters: by default it ends after the first fix (auto clear) and fails when
 * no fix comes within its time-out. Also reverse geocoding, the last known fix and the location
 * text helpers.
 */
package com.garbenor.map;

import android.location.Location;
import android.text.TextUtils;

import com.garbenor.core.XApplication;

import java.util.HashMap;

public abstract class XLocationManager {

	/** Locate by the device's GPS only. */
	public static boolean OnlyGPS = false;

	public static final String NEARBY = "附近";

	private static XLocationManager sInstance;

	public static synchronized XLocationManager getInstance() {
		if (sInstance == null) {
			sInstance = XMap.getLocateCreator().createLocationManager();
		}
		return sInstance;
	}

	public interface OnGetLocationListener {
		void onGetLocationFinished(XLocation location, boolean success);
	}

	/** Also told why a request failed. */
	public interface OnGetLocationListener2 extends OnGetLocationListener {
		void onGetLocationFail(MapException e);
	}

	public interface OnGetAddressListener {
		void onGetAddressFinished(XRegeocodeAddress address, boolean success);
	}

	public static class LocateParamBuilder {
		boolean mAutoClear = true;
		boolean mBackgroundPause = true;
		boolean mNeedDesc;
		long mTimeOut = 30000;
		long mMinTime = 2000;

		/** true: the request ends after the first fix. */
		public LocateParamBuilder setAutoClear(boolean autoClear) {
			mAutoClear = autoClear;
			return this;
		}

		public LocateParamBuilder setBackgroundPause(boolean pause) {
			mBackgroundPause = pause;
			return this;
		}

		public LocateParamBuilder setNeedDesc(boolean needDesc) {
			mNeedDesc = needDesc;
			return this;
		}

		/** Time allowed for the first fix; negative: none. */
		public LocateParamBuilder setTimeOut(long timeOut) {
			mTimeOut = timeOut;
			return this;
		}

		public LocateParamBuilder setMinTime(long minTime) {
			mMinTime = minTime;
			return this;
		}
	}

	/** A running request: hands fixes and failures to its listener on the main thread. */
	public abstract static class XLocationListener implements Runnable {

		private final OnGetLocationListener mListener;
		private final LocateParamBuilder mBuilder;
		private boolean mGotLocation;

		public XLocationListener(OnGetLocationListener listener, LocateParamBuilder builder) {
			mListener = listener;
			mBuilder = builder;
		}

		public boolean needDesc() {
			return mBuilder.mNeedDesc;
		}

		public OnGetLocationListener getListener() {
			return mListener;
		}

		protected void handleLocation(final XLocation location) {
			XApplication.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					mGotLocation = true;
					sLastLocation = location;
					XApplication.getMainThreadHandler().removeCallbacks(XLocationListener.this);
					if (mBuilder.mAutoClear) {
						cancelLocationListener(mListener);
					}
					mListener.onGetLocationFinished(location, true);
				}
			});
		}

		protected void handleLocationFail(final MapException e) {
			XApplication.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (mBuilder.mAutoClear || !mGotLocation) {
						cancelLocationListener(mListener);
					}
					if (mListener instanceof OnGetLocationListener2) {
						((OnGetLocationListener2) mListener).onGetLocationFail(e);
					}
					mListener.onGetLocationFinished(null, false);
				}
			});
		}

		/** The time-out: no fix came in time. */
		@Override
		public void run() {
			if (!mGotLocation) {
				cancelLocationListener(mListener);
				mListener.onGetLocationFinished(null, false);
			}
		}
	}

	private final HashMap<OnGetLocationListener, XLocationListener> mRequests = new HashMap<OnGetLocationListener, XLocationListener>();
	private static XLocation sLastLocation;
	private OnGetAddressListener mAddressListener;

	public abstract XLocationListener createXLocationListener(OnGetLocationListener listener, LocateParamBuilder builder);

	public abstract void requestLocationData(long minTime, float minDistance, XLocationListener listener);

	public abstract void removeUpdates(XLocationListener listener);

	protected abstract void onGetAddress(double lat, double lng, OnGetAddressListener listener);

	protected abstract XLocation internalGetLastKnownLocation();

	public static void requestGetLocation(OnGetLocationListener listener) {
		requestGetLocation(listener, new LocateParamBuilder());
	}

	public static void requestGetLocation(OnGetLocationListener listener, long timeOut, boolean needDesc) {
		requestGetLocation(listener, new LocateParamBuilder().setTimeOut(timeOut).setNeedDesc(needDesc));
	}

	/** Starts a request for listener; a listener that has one running keeps it. */
	public static void requestGetLocation(final OnGetLocationListener listener, LocateParamBuilder builder) {
		XLocationManager m = getInstance();
		XLocationListener l;
		synchronized (m.mRequests) {
			if (m.mRequests.containsKey(listener)) {
				return;
			}
			l = m.createXLocationListener(listener, builder);
			m.mRequests.put(listener, l);
		}
		if (builder.mTimeOut > 0) {
			XApplication.getMainThreadHandler().postDelayed(l, builder.mTimeOut);
		}
		try {
			m.requestLocationData(builder.mMinTime, 0, l);
		} catch (RuntimeException e) {
			cancelLocationListener(listener);
			throw e;
		}
	}

	public static void cancelLocationListener(OnGetLocationListener listener) {
		XLocationManager m = getInstance();
		XLocationListener l;
		synchronized (m.mRequests) {
			l = m.mRequests.remove(listener);
		}
		if (l != null) {
			XApplication.getMainThreadHandler().removeCallbacks(l);
			m.removeUpdates(l);
		}
	}

	public static boolean isLocating(OnGetLocationListener listener) {
		XLocationManager m = getInstance();
		synchronized (m.mRequests) {
			return m.mRequests.containsKey(listener);
		}
	}

	/** The last fix any request got, else the implementation's last known one. */
	public static XLocation getLastKnownLocation() {
		if (sLastLocation != null) {
			return sLastLocation;
		}
		return getInstance().internalGetLastKnownLocation();
	}

	/** Looks the address of a position up; a listener waiting for an earlier one is not told of it. */
	public void requestGetAddressCancelPreListener(double lat, double lng, final OnGetAddressListener listener) {
		mAddressListener = listener;
		onGetAddress(lat, lng, new OnGetAddressListener() {
			@Override
			public void onGetAddressFinished(XRegeocodeAddress address, boolean success) {
				if (mAddressListener == listener) {
					mAddressListener = null;
					listener.onGetAddressFinished(address, success);
				}
			}
		});
	}

	public void requestGetAddress(double lat, double lng, OnGetAddressListener listener) {
		onGetAddress(lat, lng, listener);
	}

	/** A fix is mocked when its provider says so or a known mock-location app is installed. */
	public static boolean isMockLocation(XLocation location) {
		if (location == null) {
			return false;
		}
		Object o = location.get();
		if (o instanceof Location && ((Location) o).isFromMockProvider()) {
			return true;
		}
		return MockLocationCheckManager.getInstance().isMockSoftWareInstalled();
	}

	public static String getLocationDesc(XLocation location) {
		String address = location == null ? null : location.getAddress();
		return address == null ? "" : address;
	}

	public static void addLocationDesc(XLocation location, String desc) {
		location.setAddress(desc);
	}

	/** The address as shown for a fix: "... nearby". */
	public static String modificationLocationDescNearby(String address) {
		if (TextUtils.isEmpty(address) || address.endsWith(NEARBY)) {
			return address;
		}
		return address + NEARBY;
	}
}
