/*
 * Runs AMap location updates with one AMapLocationClient per listener, kept in a map from listener
 * to client. requestLocationData builds and starts a client for a listener made by
 * createXLocationListener, and that listener's callbacks turn AMap fixes into GDLocation results
 * or GDMapException failures. removeUpdates stops and destroys the listener's client. Reverse
 * geocoding runs on a shared background pool and reports its result on the main thread.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.garbenor.core.XApplication;
import com.garbenor.core.XThreadFactory;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GDLocationManager extends XLocationManager{
	
	/**
	 * Allows ten threads at most, with an unbounded queue, so extra geocode tasks wait in line
	 * instead of being rejected; letting core threads time out ends idle threads after 30 seconds.
	 */
	private static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(10, 10, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new XThreadFactory("GDLocationThread"));
	static{
		threadPoolExecutor.allowCoreThreadTimeOut(true);
	}
	
	/**
	 * Keyed by listener, so a repeated request for the same listener is ignored and removeUpdates
	 * can find the client it must stop.
	 */
	private HashMap<XLocationListener, AMapLocationClient> mMapListenerToClient = new HashMap<XLocationManager.XLocationListener, AMapLocationClient>();
	
	@Override
	public XLocationListener createXLocationListener(OnGetLocationListener listener, LocateParamBuilder builder) {
		return new GDLocationListener(listener,builder);
	}
	
	@Override
	public void requestLocationData(long minTime, float minDistance, XLocationListener listener) {
		try{
			XLocationListener l = listener;
			if(mMapListenerToClient.get(l) == null){
				
				// The listener must be a GDLocationListener made by createXLocationListener,
				// because it is registered directly as the AMap callback; any other type throws
				// ClassCastException, which is rethrown unchanged.
				GDLocationListener gdListener = (GDLocationListener)l;
				AMapLocationClient amapLocationClient = new AMapLocationClient(XApplication.getApplication());
				amapLocationClient.setLocationListener(gdListener);
				
				AMapLocationClientOption locationOption = new AMapLocationClientOption();
				locationOption.setInterval(minTime);
				locationOption.setMockEnable(false);
				locationOption.setNeedAddress(listener.needDesc());
				// OnlyGPS limits the client to device-sensor mode; otherwise high-accuracy mode is
				// used.
				if(OnlyGPS){
					locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
				}else{
					locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				}
				
				
				amapLocationClient.setLocationOption(locationOption);
				
				amapLocationClient.startLocation();
				
				// The client is stored only after startLocation returns, so a failure leaves no
				// entry and a later request for the same listener tries again.
				mMapListenerToClient.put(l, amapLocationClient);
			}
		}catch(Throwable e){
			throw rethrow(e);
		}
	}
	
	@Override
	public void removeUpdates(XLocationListener listener) {
		AMapLocationClient client = mMapListenerToClient.remove(listener);
		if(client != null){
			client.stopLocation();
			client.onDestroy();
		}
	}
	
	private static class GDLocationListener extends XLocationListener implements AMapLocationListener{

		public GDLocationListener(OnGetLocationListener l,LocateParamBuilder builder) {
			super(l,builder);
		}
		
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Null callbacks are dropped. Error code 0 means success, and any other code is
			// reported as a failure with AMap's error text.
			if(location != null){
				if(location.getErrorCode() == 0){
					handleLocation(new GDLocation(location));
				}else{
					handleLocationFail(new GDMapException(location.getErrorCode(), location.getErrorInfo()));
				}
			}
		}
	}

	@Override
	protected void onGetAddress(final double lat, final double lgt,
			final OnGetAddressListener listener) {
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try{
					GeocodeSearch geocodeSearch = new GeocodeSearch(XApplication.getApplication());
					LatLonPoint center = null;
					// In BD mode the point is converted back to GCJ-02 before the query, undoing
					// the conversion that GDLocation applies to reported fixes.
					if(XMap.locationCoorType == XMap.CoorType.BD){
						XLatLng gcjlatlng = MapUtils.bd09_To_Gcj02(lat, lgt);
						center = new LatLonPoint(gcjlatlng.latitude, gcjlatlng.longitude);
					}else{
						center = new LatLonPoint(lat, lgt);
					}
					RegeocodeQuery query = new RegeocodeQuery(center, 200,GeocodeSearch.AMAP);
					try{
						// getFromLocation blocks until the search finishes, so it runs on the
						// pool. Every outcome is posted to the main thread, and a result without a
						// formatted address counts as a failure.
						final RegeocodeAddress regeocodeAddress = geocodeSearch.getFromLocation(query);
						if(regeocodeAddress != null && regeocodeAddress.getFormatAddress() != null){
							XApplication.getMainThreadHandler().post(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null){
										// The result carries the caller's original coordinates,
										// not the converted ones.
										listener.onGetAddressFinished( new GDRegeocodeAddress(lat,lgt,regeocodeAddress), true);
									}
								}
							});
						}else{
							XApplication.getMainThreadHandler().post(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null){
										listener.onGetAddressFinished( null, false);
									}
								}
							});
						}
					}catch(Exception e){
						e.printStackTrace();
						XApplication.getMainThreadHandler().post(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null){
									listener.onGetAddressFinished( null, false);
								}
							}
						});
					}
				}catch(Throwable e){
					throw rethrow(e);
				}
			}
		});
		
		
	}

	@Override
	protected XLocation internalGetLastKnownLocation() {
		// HashMap order is unspecified, so with several listeners the last fix may come from any
		// one client. The result is null when there are no clients or when the chosen client has
		// no cached fix.
		Iterator<AMapLocationClient> iter = mMapListenerToClient.values().iterator();
		if(iter.hasNext()){
			AMapLocationClient client = iter.next();
			AMapLocation lastLocation = client.getLastKnownLocation();
			if(lastLocation != null){
				return new GDLocation(lastLocation);
			}
		}
		
		return null;
	}

	// Rethrows any throwable, including checked ones, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
