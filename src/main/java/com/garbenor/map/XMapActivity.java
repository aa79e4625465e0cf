/*
 * Hosts a map screen: it builds the map through registered creators, can find the device location,
 * draws a dot and an accuracy circle there, and moves the camera to it. Map events such as marker
 * clicks, taps, load and camera moves arrive through the listener interfaces this class
 * implements, and are passed to the matching plugin interfaces declared here. Locating must be
 * turned on with setIsLocate before onPostCreate, which shows a progress dialog and starts the
 * request; the result comes back to onGetLocationFinished. Subclasses change behavior by
 * overriding isAddMyLocationMarker, isContinueLocate and getDefaultZoom, and can widen the camera
 * target with addMoveCameraToMyLocationContain.
 */
package com.garbenor.map;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class XMapActivity extends BaseActivity 
							implements View.OnClickListener,
							XLocationManager.OnGetLocationListener,
							OnCameraChangeListener,OnMarkerClickListener,OnMapLoadedListener,
							OnMapClickListener{
	
	/**
	 * Id of the view that triggers locateMy when clicked; it stays 0 until setLocateMyViewId is
	 * called, and onClick compares it against the clicked view's id.
	 */
	private int mLocateMyViewId;
	private boolean mIsLocate;
	private XMap mMap;
	private boolean mLocateNeedDesc = true;
	private boolean mIsMapLoaded;
	/**
	 * True only while onClick runs locateMy, so code reached from there can tell a button press
	 * from an automatic locate.
	 */
	private boolean mIsLocateByClickBtn;
	/**
	 * Makes sure setUpMapIfNeeded runs on the first onResume only, so listeners and the last known
	 * location are applied once per activity instance.
	 */
	private boolean mHasResumeLocate;
	private View mMapView;
	private XMarker mMyLocationMarker;
    private XCircle mMyLocationCircle;
	private XLocation mMyLocation;
	/**
	 * False until the camera first moves to my location; after that the current zoom is kept
	 * instead of getDefaultZoom.
	 */
	private boolean mHasSetZoom;
	/**
	 * Extra points the camera must keep in view together with my location; null until the first
	 * add.
	 */
	private List<XLatLng> mMoveCameraContainLocations;

    /**
     * Plugins are fetched with getPlugins on every event; for marker clicks the first one
     * returning true consumes the click and the rest are skipped.
     */
    public static interface OnMarkerClickPlugin extends ActivityBasePlugin{
        public boolean onMarkerClicked(XMarker marker);
    }

    public static interface OnMapLoadedPlugin extends ActivityBasePlugin{
        public void onMapLoaded();
    }

    public static interface OnMapClickPlugin extends ActivityBasePlugin{
        public void onMapClick(XLatLng xLatLng);
    }

    public static interface OnMapCameraChangePlugin extends ActivityBasePlugin{
        public void onMapCameraChange(XCameraPosition position);
    }

    public static interface OnMapCameraChangeFinishPlugin extends ActivityBasePlugin{
        public void onMapCameraChangeFinish(XCameraPosition position);
    }

    /**
     * Any implementation returning false cancels the camera move in onMoveCameraToMyLocation; it
     * receives the point already converted to map coordinates.
     */
    public static interface OnCheckMoveCameraToMyLocationPlugin extends ActivityBasePlugin{
        public boolean onCheckMoveCameraToMyLocation(XLatLng toMoveLatLng);
    }

    public static interface MapVisibleChangePlugin extends ActivityBasePlugin{
        public void onMapVisibleChange(boolean visible);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMap();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A listener is registered in onPostCreate only for a locating activity, so only then is
		// there one to cancel.
		if(isLocate()){
			XLocationManager.cancelLocationListener(this);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId = R.layout.activity_map;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(isLocate()){
			PermissionManager.getInstance().checkAndRequestLocation(this);
			showXProgressDialog(getString(R.string.locating));
			// Auto-clear is off, and onGetLocationFinished cancels the listener itself unless
			// isContinueLocate returns true.
			XLocationManager.requestGetLocation(this, 
					new XLocationManager.LocateParamBuilder()
						.setAutoClear(false)
						.setTimeOut(30000)
						.setNeedDesc(mLocateNeedDesc));
		}
	}
	
	protected void initMap(){
		// Both onCreate and setUpMapIfNeeded call this, so the map and its view are created only
		// once.
		if(mMap == null){
			mMap = createXMap();
			mMapView = mMap.getView();
		}
	}

	protected XMap createXMap(){
        // The first registered creator that returns a map wins; when none does, a default XMap is
        // bound to the map view id.
        Collection<XMapCreator> list = XApplication.getManagers(XMapCreator.class);
        for(XMapCreator xMapCreator : list){
            XMap xMap = xMapCreator.createXMap(this);
            if(xMap != null){
                return xMap;
            }
        }
        return new XMap(this,R.id.map);
    }

    public void moveCamera(XLatLng xLatLng){
	    // Keeps the current zoom: at zoom 15 the camera moves to the new center and stays at 15.
	    moveCamera(xLatLng,getMap().getCameraPosition().getZoom(),false);
    }

    public void moveCamera(XLatLng xLatLng,boolean isNeedConvert){
        moveCamera(xLatLng,getMap().getCameraPosition().getZoom(),isNeedConvert);
    }

    public void moveCamera(XLatLng xLatLng,float zoom){
	    moveCamera(xLatLng,zoom,false);
    }

	public void moveCamera(XLatLng xLatLng,float zoom,boolean isNeedConvert){
        // Converts only when the caller asks for it and the manager's convertor flag is also on;
        // otherwise the point is used as given.
        if(isNeedConvert && XMapManager.getInstance().isMapConvertor()){
            XLatLng toLatLng = XMapManager.convert2Map(xLatLng);
            getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(toLatLng,zoom));
        }else{
            getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(xLatLng,zoom));
        }
    }

    public void animateCamera(XLatLng xLatLng,float zoom){
        animateCamera(xLatLng,zoom,false);
    }

    public void animateCamera(XLatLng xLatLng,float zoom,boolean isNeedConvert){
        if(isNeedConvert && XMapManager.getInstance().isMapConvertor()){
            XLatLng toLatLng = XMapManager.convert2Map(xLatLng);
            getMap().animateCamera(XCameraUpdateFactory.newLatLngZoom(toLatLng,zoom));
        }else{
            getMap().animateCamera(XCameraUpdateFactory.newLatLngZoom(xLatLng,zoom));
        }
    }

    @Override
	protected void onResume() {
		super.onResume();
		if(!mHasResumeLocate){
			mHasResumeLocate = true;
			setUpMapIfNeeded();
		}
	}
	
	public void setIsLocate(boolean locate){
		mIsLocate = locate;
	}
	
	public void setLocateNeedDesc(boolean locateNeedDesc){
		mLocateNeedDesc = locateNeedDesc;
	}
	
	public final boolean isLocate(){
		return mIsLocate;
	}
	
	/**
	 * Does nothing before the map exists or before a location has been received.
	 */
	public void addMyLocationMarker(){
		if(mMap != null && mMyLocation != null){
            addMyLocationMarker(mMyLocation);
		}
	}
	
	public void addMoveCameraToMyLocationContain(XLatLng xLatLng){
		if(mMoveCameraContainLocations == null){
			mMoveCameraContainLocations = new ArrayList<XLatLng>();
		}
		mMoveCameraContainLocations.add(xLatLng);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	protected void setUpMapIfNeeded() {
		initMap();
		if(isLocate()){
			// Uses the last known fix so the map can center at once, without waiting for the fresh
			// request started in onPostCreate.
			XLocation location = XLocationManager.getLastKnownLocation();
			if(location != null){
				XLatLng xLatLng = new XLatLng(location.getLatitude(), location.getLongitude());
				onSetMyLocation(location);
				onMoveCameraToMyLocation(xLatLng);
			}
		}
		// Zoom buttons are hidden, and all map events are routed through this activity to its
		// plugins.
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMapLoadedListener(this);
		mMap.setOnMapClickListener(this);
	}

    @Override
    public boolean onMarkerClick(XMarker marker) {
        Collection<OnMarkerClickPlugin> list = getPlugins(OnMarkerClickPlugin.class);
        for(OnMarkerClickPlugin onMarkerClickPlugin : list){
            if(onMarkerClickPlugin.onMarkerClicked(marker)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMapClick(XLatLng xLatLng) {
	    Collection<OnMapClickPlugin> list = getPlugins(OnMapClickPlugin.class);
	    for(OnMapClickPlugin onMapClickPlugin : list){
            onMapClickPlugin.onMapClick(xLatLng);
        }
    }

    @Override
    public void onMapLoaded() {
        // Set before the plugins are told, so a plugin calling isMapLoaded already sees true.
        mIsMapLoaded = true;
        Collection<OnMapLoadedPlugin> list = getPlugins(OnMapLoadedPlugin.class);
        for (OnMapLoadedPlugin onMapLoadedPlugin : list) {
            onMapLoadedPlugin.onMapLoaded();
        }
    }

    /**
     * The view must already be in the layout, because the click listener is attached only if
     * findViewById finds it now.
     */
    public void setLocateMyViewId(int viewId){
		mLocateMyViewId = viewId;
		View view = findViewById(mLocateMyViewId);
		if(view != null){
			view.setOnClickListener(this);
		}
	}
	
	public boolean isMapLoaded(){
		return mIsMapLoaded;
	}
	
	@Override
	public void onClick(View v) {
		if(mLocateMyViewId == v.getId()){
			// The flag is reset right after the call, so it is true only for code that runs
			// synchronously inside locateMy.
			mIsLocateByClickBtn = true;
			locateMy();
			mIsLocateByClickBtn = false;
		}
	}
	
	public boolean isLocateByClickBtn(){
		return mIsLocateByClickBtn;
	}
	
	public void locateMy(){
		// Re-applies the stored fix; nothing happens before the first location arrives.
		if(mMyLocation != null){
			onSetMyLocation(mMyLocation);
			onMoveCameraToMyLocation(MapUtils.toLatLng(mMyLocation));
		}
	}

	public XMap getMap(){
	    return mMap;
    }

    /**
     * The marker and circle references are dropped along with the map contents, so that
     * addMyLocationMarker creates new ones next time.
     */
    public void clear(){
        mMap.clear();
        mMyLocationMarker = null;
        mMyLocationCircle = null;
    }

	public View getMapView(){
		return mMapView;
	}
	
	public XLocation getMyLocation(){
		return mMyLocation;
	}

    @Override
    public void onCameraChange(XCameraPosition cameraPosition) {
        Collection<OnMapCameraChangePlugin> list = getPlugins(OnMapCameraChangePlugin.class);
        for (OnMapCameraChangePlugin onMapCameraChangePlugin : list) {
            onMapCameraChangePlugin.onMapCameraChange(cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinish(XCameraPosition cameraPosition) {
        Collection<OnMapCameraChangeFinishPlugin> list = getPlugins(OnMapCameraChangeFinishPlugin.class);
        for (OnMapCameraChangeFinishPlugin onMapCameraChangePlugin : list) {
            onMapCameraChangePlugin.onMapCameraChangeFinish(cameraPosition);
        }

    }

	protected void onSetMyLocation(XLocation location){
		// A null location is ignored and the previous fix is kept.
		if(location != null){
			mMyLocation = location;
			if(isAddMyLocationMarker()){
                addMyLocationMarker(location);
			}
		}
	}

    /**
     * The dot and the accuracy circle are created once and then updated in place; the marker moves
     * without animation because setPosition gets false.
     */
    public void addMyLocationMarker(XLocation location) {
        XLatLng xLatLng =  MapUtils.toLatLng(location);
        // Unlike onMoveCameraToMyLocation, this converts only when the manager's isMapConvertor
        // flag is on.
        if(XMapManager.getInstance().isMapConvertor()){
            xLatLng = XMapManager.convert2Map(xLatLng);
        }
        if(mMyLocationMarker == null){
            mMyLocationMarker = mMap.addMarker(new XMarkerOptions()
                    .position(xLatLng)
                    .anchor(0.5f, 0.5f)
                    .icon(XBitmapDescriptorFactory.fromResource(R.drawable.track_map_dot)),false);
        }else{
            mMyLocationMarker.setPosition(xLatLng,false);
        }
        if(mMyLocationCircle == null){
            mMyLocationCircle = mMap.addCircle(new XCircleOptions()
                    .center(xLatLng)
                    .radius(location.getAccuracy())
                    .fillColor(Color.argb(76, 115, 194, 255))
                    .strokeColor(Color.rgb(32, 138, 220))
                    .strokeWidth(2),false);
        }else{
            mMyLocationCircle.setCenter(xLatLng,false);
            // The radius follows the reported accuracy, so a fix with accuracy 50 gives a circle
            // of radius 50 in the units getAccuracy returns.
            mMyLocationCircle.setRadius(location.getAccuracy());
        }
    }

    @Override
	public void onGetLocationFinished(XLocation location, boolean success) {
        dismissXProgressDialog();
        // On failure a toast is shown and the listener stays registered.
        if(success == true){
            onSetMyLocation(location);
            onMoveCameraToMyLocation(MapUtils.toLatLng(location));
            if(!isContinueLocate()){
                XLocationManager.cancelLocationListener(this);
            }
        }else{
            mToastManager.show(R.string.toast_locate_fail);
        }
	}

    /**
     * By default locating stops after the first successful fix; override to keep receiving
     * updates.
     */
    public boolean isContinueLocate() {
	    return false;
    }

    public void moveCameraToContainMyLocation(){
        onMoveCameraToMyLocation(MapUtils.toLatLng(getMyLocation()));
    }

    public boolean hasMoveCameraToMyLocationContainPositions(){
	    return !isCollectionEmpty(mMoveCameraContainLocations);
    }

    public static boolean isCollectionEmpty(Collection<?> collection){
        return collection == null || collection.isEmpty();
    }

    /**
     * Returns a read-only view of the list, or an empty list when no point was added.
     */
    public List<XLatLng> getMoveCameraContainLocations(){
	    if(mMoveCameraContainLocations != null){
	        return Collections.unmodifiableList(mMoveCameraContainLocations);
        }
        return Collections.emptyList();
    }

    protected void onMoveCameraToMyLocation(XLatLng xLatLng){
        if(xLatLng != null) {
            // Converts to map coordinates through the manager whatever the isMapConvertor flag
            // says.
            xLatLng = XMapManager.convert2Map(xLatLng);
        }
        if(xLatLng != null) {
            // Any plugin returning false ends the whole method early, leaving mHasSetZoom
            // unchanged.
            Collection<OnCheckMoveCameraToMyLocationPlugin> list = getPlugins(OnCheckMoveCameraToMyLocationPlugin.class);
            for (OnCheckMoveCameraToMyLocationPlugin onCheckMoveCameraToMyLocationPlugin : list) {
                if (!onCheckMoveCameraToMyLocationPlugin.onCheckMoveCameraToMyLocation(xLatLng)) {
                    return;
                }
            }
        }
		if(isCollectionEmpty(mMoveCameraContainLocations)){
			if(xLatLng != null) {
                XCameraPosition cameraPosition = mMap.getCameraPosition();
                if (cameraPosition != null) {
                    // The first move uses getDefaultZoom (12) and later moves keep the current
                    // zoom; the move is skipped if the map reports no camera position.
                    animateCamera(xLatLng, mHasSetZoom ? cameraPosition.getZoom() : getDefaultZoom(),false);
                }
            }
		}else{
			// The bounds cover my location, if any, plus every added point, with 40 dp of padding
			// converted to pixels for the screen density.
			XLatLngBounds.Builder builder = new XLatLngBounds.Builder();
			if(xLatLng != null){
				builder.include(xLatLng);
			}
			for(XLatLng into : mMoveCameraContainLocations){
				builder.include(into);
			}
			mMap.animateCamera(XCameraUpdateFactory.newLatLngBounds(builder.build(), SystemUtils.dipToPixel(this, 40)));
		}
		// Set even when no move happened because the point or the camera position was null.
		mHasSetZoom = true;
	}

    public void notifyMapVisibleChange(boolean visible){
	    Collection<MapVisibleChangePlugin> list = getPlugins(MapVisibleChangePlugin.class);
	    for(MapVisibleChangePlugin mapVisibleChangePlugin : list){
            mapVisibleChangePlugin.onMapVisibleChange(visible);
        }
    }

	public float getDefaultZoom(){
		return 12f;
	}

	/**
	 * By default no marker is drawn; override to return true so onSetMyLocation draws the dot and
	 * circle.
	 */
	public boolean isAddMyLocationMarker(){
		return false;
	}

}
