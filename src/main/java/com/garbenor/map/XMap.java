/*
 * Wraps a map backend that can be swapped out, behind one facade. A static MapCreator builds the
 * MapInterface from a fragment that is either found by id or inflated into a container. Every add
 * call returns a wrapper that records itself in a registry shared with clear() and the remove
 * listeners. The backend's single load, marker-click and camera callbacks are replaced with relays
 * that fan out to listener lists held here. clear() either wipes the backend completely or, when
 * some items are marked to survive, removes every other item one at a time. setMapCreator must run
 * before any XMap is constructed, because the constructor reads the static creator without
 * checking it.
 */
package com.garbenor.map;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMap {
	
	public enum CoorType{
		National,//国测
		BD//百度
	}
	
	/**
	 * Static, so it is shared by every XMap instance; it starts as National.
	 */
	public static CoorType locationCoorType = CoorType.National;
	
	
	/**
	 * The constructor and setOfflineDataPath both dereference this creator directly, so it has to
	 * be set before either is used.
	 */
	public static void setMapCreator(MapCreator creator){
		XMap.creator = creator;
	}
	
	public static MapCreator getMapCreator(){
		return creator;
	}
	
	public static void setLocateCreator(LocateCreator creator){
		XMap.locateCreator = creator;
	}
	
	public static LocateCreator getLocateCreator(){
		return locateCreator;
	}
	
	/**
	 * Backend map produced by the creator; all drawing, camera and UI-settings calls are forwarded
	 * to it.
	 */
	private MapInterface impl;
	private View mMapView;
	private OnMapLoadedListener mMapLoadedListener;
	/**
	 * These listener lists are created on first add, which is why every relay checks them for null
	 * before looping.
	 */
	private List<OnMarkerClickListener> mOnMarkerClickListeners;
	private List<OnCameraChangeListener> mOnCameraChangeListeners;
	private List<OnMapClearListener> mOnMapClearListeners;
	private List<OnMapItemRemoveListener> mOnMapItemRemoveListeners;
	
	/**
	 * Separate lock object, needed because mMapIgnoreClearItems is created lazily and cannot
	 * itself be locked on while it is still null.
	 */
	private Object mMapIgnoreClearItemsSync = new Object();
	/**
	 * Key and value are always the same item, so the map is used as a set.
	 */
	private HashMap<XMapItem,XMapItem> mMapIgnoreClearItems;//clear()时保留的地图元素
	/**
	 * Holds every wrapper returned by the add methods except tile overlays; guarded by locking on
	 * the map itself.
	 */
	private HashMap<XMapItem, XMapItem> mMapAllItems = new HashMap<XMapItem, XMapItem>();
	
	
	
	private static MapCreator creator;
	private static LocateCreator locateCreator;
	
	@SuppressLint("InflateParams")
	public XMap(FragmentActivity activity,int xMapId){
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment mapFragment = fm.findFragmentById(xMapId);
		if(mapFragment == null){
			mMapView = activity.findViewById(xMapId);
			// Inflating with a parent attaches the layout, so the fragment declared in it is
			// registered with fm before the lookup on the next line.
			activity.getLayoutInflater().inflate(creator.getFragmentLayoutId(),
					(ViewGroup) mMapView);
			
			mapFragment = fm.findFragmentById(creator.getFragmentLayoutMapId());
			impl = creator.createMap(mapFragment);
		}else{
			mMapView = mapFragment.getView();
			impl = creator.createMap(mapFragment);
		}
		
		
		// The user listener runs first; then every XMapPlugin manager is notified, but only when
		// the activity is a BaseActivity.
		impl.setOnMapLoadedListener(new OnMapLoadedListener() {
			
			@Override
			public void onMapLoaded() {
				if(mMapLoadedListener != null){
					mMapLoadedListener.onMapLoaded();
				}
				
				if(activity instanceof BaseActivity){
					for(XMapPlugin plugin : XApplication.getManagers(XMapPlugin.class)){
						plugin.onXMapLoaded(XMap.this,(BaseActivity) activity);
					}
				}
			}
		});
		// Listeners are asked in insertion order, and the first one that returns true consumes the
		// click and stops the loop. If no listener consumes it, or none are registered, the result
		// is false.
		impl.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(XMarker marker) {
				if(mOnMarkerClickListeners != null){
					for(OnMarkerClickListener l : mOnMarkerClickListeners){
						if(l.onMarkerClick(marker)){
							return true;
						}
					}
				}
			    return false;
			}
		});
		// Unlike marker clicks, camera events cannot be consumed: every listener receives both the
		// in-progress and the finished events.
		impl.setOnCameraChangeListener(new OnCameraChangeListener() {

            @Override
            public void onCameraChangeFinish(XCameraPosition cameraPosition) {
                if(mOnCameraChangeListeners != null){
                    for(OnCameraChangeListener l : mOnCameraChangeListeners){
                        l.onCameraChangeFinish(cameraPosition);
                    }
                }
            }
            
            @Override
            public void onCameraChange(XCameraPosition cameraPosition) {
                if(mOnCameraChangeListeners != null){
                    for(OnCameraChangeListener l : mOnCameraChangeListeners){
                        l.onCameraChange(cameraPosition);
                    }
                }
            }
        });
	}
	
	public void clearDefaultMap(){
	    impl.clearDefaultMap(false);
	}
	
	public static void setOfflineDataPath(String path){
		getMapCreator().setOfflineDataPath(path);
	}
	
	public View getView(){
		return mMapView;
	}
	
	/**
	 * 解决部分手机地图zoom变为0需要放大的问题
	 * @param activity
	 */
	public void handleZoomBug(BaseActivity activity){
		// Ties the zoom restore to the activity lifecycle by registering a FixBugPlugin.
		if(activity != null && activity instanceof BaseActivity){
			activity.registerPlugin(new FixBugPlugin());
		}
	}
	
	/**
	 * Saves the zoom level on pause and, on resume, posts itself to the main thread to put that
	 * zoom back. For example, if the map is paused at zoom 15 and the backend reports 0 after
	 * resume, run keeps reposting until the zoom is above 0 (say 3), then moves to the same target
	 * at 15. A saved zoom of 0 or less skips the restore entirely.
	 */
	private class FixBugPlugin extends ActivityPlugin<BaseActivity> implements Runnable{
		
		private float mMapSaveZoom;
		
		@Override
		protected void onResume() {
			super.onResume();
			if(mMapSaveZoom > 0){
				XApplication.getMainThreadHandler().post(this);
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Drops any pending run so the repost loop cannot outlive the activity.
			XApplication.getMainThreadHandler().removeCallbacks(this);
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			final XCameraPosition cameraPosition = getCameraPosition();
			mMapSaveZoom = cameraPosition.getZoom();
		}
		
		@Override
		public void run() {
			final XCameraPosition cameraPosition = getCameraPosition();
			if(cameraPosition != null){
				// A zoom of 0 is treated as not ready yet, so the task polls once per main-loop
				// pass. A null camera position ends the loop without restoring anything.
				if(cameraPosition.getZoom() > 0){
					if(cameraPosition.getZoom() != mMapSaveZoom){
						moveCamera(XCameraUpdateFactory.newLatLngZoom(cameraPosition.getTarget(), mMapSaveZoom));
					}
				}else{
					XApplication.getMainThreadHandler().post(this);
				}
			}
		}
	}
	
	/**
	 * The ignore set is created on first use, under the same lock that clear() and onRemoved use.
	 */
	public void addToIgoneClearMapItem(XMapItem item){
		synchronized (mMapIgnoreClearItemsSync) {
			if(mMapIgnoreClearItems == null){
				mMapIgnoreClearItems = new HashMap<XMapItem, XMapItem>();
			}
			mMapIgnoreClearItems.put(item, item);
		}
	}
	
	public XCircle addCircle(XCircleOptions option){
		return addCircle(option,false);
	}
	
	/**
	 * The conversion only applies when XMapManager reports an active convertor. It rewrites the
	 * center inside the caller's option object, so the converted value is also what a later
	 * rebuild re-adds.
	 */
	public XCircle addCircle(XCircleOptions option,boolean convert){
		if(convert && XMapManager.getInstance().isMapConvertor()){
			option.center(XMapManager.convert2Map(option.getCenter()));
		}
		XCircle circle = impl.addCircle(option);
		return proxyMapItem(new XCircleWrapper(circle, option));
	}
	
	public XMarker addMarker(XMarkerOptions option){
		return addMarker(option, false);
	}
	
	public XMarker addMarker(XMarkerOptions option,boolean convert){
		if(convert && XMapManager.getInstance().isMapConvertor()){
			option.position(XMapManager.convert2Map(option.getPos()));
		}
		XMarker marker = impl.addMarker(option);
		return proxyMapItem(new XMarkerWrapper(marker, option));
	}
	
	public XPolyline addPolyline(XPolylineOptions option){
		return addPolyline(option, false);
	}
	
	public XPolyline addPolyline(XPolylineOptions option,boolean convert){
		// The polyline's z-index is always forced to 3, overriding whatever the caller set;
		// polygons get the same treatment.
		option.zIndex(3);
		if(convert && XMapManager.getInstance().isMapConvertor()){
			option.replace(XMapManager.convert2Map(option.getPoints()));
		}
		XPolyline line = impl.addPolyLine(option);
		return proxyMapItem(new XPolylineWrapper(line, option));
	}
	
	public XPolygon addPolygon(XPolygonOptions option){
		return addPolygon(option, false);
	}
	
	public XPolygon addPolygon(XPolygonOptions option,boolean convert){
	    option.setZIndex(3);
		if(convert && XMapManager.getInstance().isMapConvertor()){
			option.replace(XMapManager.convert2Map(option.getPoints()));
		}
		XPolygon polygon = impl.addPolygon(option);
		return proxyMapItem(new XPolygonWrapper(polygon, option));
	}
	
	public XGroundOverlay addGroundOverlay(XGroundOverlayOptions option){
		XGroundOverlay gp = impl.addGroundOverlay(option);
		return proxyMapItem(new XGroundOverlayWrapper(gp, option));
	}
	
	/**
	 * Tile overlays come back unwrapped and are never recorded. As a result, the selective clear
	 * never removes them, and remove listeners never hear about them.
	 */
	public XTileOverlay addTileOverlay(XTileOverlayOptions option){
		return impl.addTileOverlay(option);
	}
	
	@SuppressWarnings("unchecked")
	private <T extends XMapItem,Option> T proxyMapItem(XMapItemWrapper<T, Option> instance){
		synchronized (mMapAllItems) {
			mMapAllItems.put(instance, instance);
		}
		return (T) instance;
	}
	
	/**
	 * Pairs a backend item with the options it was built from. The registry and the ignore set
	 * both hold the wrapper, not the backend object, so callers must keep using the returned
	 * wrapper.
	 */
	abstract class XMapItemWrapper<T extends XMapItem,Option> implements XMapItem{
		protected T mWrapper;
		protected Option mOption;
		
		public XMapItemWrapper(T wrapper,Option option){
			mWrapper = wrapper;
			mOption = option;
		}
		
		/**
		 * Re-adds the item from its stored options and swaps in the new backend object, while the
		 * wrapper instance held by the registry stays the same.
		 */
		final void rebuildWrapper(){
			mWrapper = onRebuildWrapper();
		}
		
		protected abstract T onRebuildWrapper();
		
		@Override
		public void remove() {
			mWrapper.remove();
			onRemoved();
		}
		
		/**
		 * Removes the item from the ignore set and the registry, then notifies remove listeners
		 * while still holding the registry lock.
		 */
		protected void onRemoved(){
			synchronized (mMapIgnoreClearItemsSync) {
				if(mMapIgnoreClearItems != null){
					mMapIgnoreClearItems.remove(this);
				}
			}
			synchronized (mMapAllItems) {
				mMapAllItems.remove(this);
				if(mOnMapItemRemoveListeners != null){
					for(OnMapItemRemoveListener l : mOnMapItemRemoveListeners){
						l.onMapItemRemoved(this);
					}
				}
			}
		}
		
		@Override
		public void setVisible(boolean visible) {
			mWrapper.setVisible(visible);
		}
		
		
		@Override
		public boolean isVisible() {
			return mWrapper.isVisible();
		}
	}
	
	class XCircleWrapper extends XMapItemWrapper<XCircle,XCircleOptions> implements XCircle{

		@Override
		protected XCircle onRebuildWrapper() {
			return impl.addCircle(mOption);
		}
		
		public XCircleWrapper(XCircle c,XCircleOptions o){
			super(c,o);
		}
		
		
		@Override
		public void setCenter(XLatLng latLng) {
			mWrapper.setCenter(latLng);
		}

		@Override
		public void setCenter(XLatLng latLng, boolean convert) {
			mWrapper.setCenter(latLng, convert);
		}

		@Override
		public XLatLng getCenter() {
			return mWrapper.getCenter();
		}

		@Override
		public void setRadius(float radius) {
			mWrapper.setRadius(radius);
		}

		@Override
		public double getRadius() {
			return mWrapper.getRadius();
		}
		
		@Override
		public void destroy() {
			// Calls the backend's destroy instead of remove, but updates the bookkeeping exactly
			// as remove() does.
			mWrapper.destroy();
			onRemoved();
		}
	}
	
	class XMarkerWrapper extends XMapItemWrapper<XMarker,XMarkerOptions> implements XMarker{

		public XMarkerWrapper(XMarker wrapper,XMarkerOptions option) {
			super(wrapper, option);
		}
		
		@Override
		protected XMarker onRebuildWrapper() {
			// Re-adding a marker from its options does not carry over the attached object, so that
			// object is copied from the old marker.
			XMarker marker = impl.addMarker(mOption);
			marker.setObject(mWrapper.getObject());
			return marker;
		}

		@Override
		public void setPosition(XLatLng latlon) {
			mWrapper.setPosition(latlon);
		}

		@Override
		public void setPosition(XLatLng latlon, boolean convert) {
			mWrapper.setPosition(latlon, convert);
		}

		@Override
		public void setAnchor(float u, float v) {
			mWrapper.setAnchor(u, v);
		}

		@Override
		public void setIcon(XBitmapDescriptor icon) {
			mWrapper.setIcon(icon);
		}

		@Override
		public void setTitle(String title) {
			mWrapper.setTitle(title);
		}

		@Override
		public void setSnippet(String snippet) {
			mWrapper.setSnippet(snippet);
		}

		@Override
		public void setDraggable(boolean draggable) {
			mWrapper.setDraggable(draggable);
		}

		@Override
		public void setPerspective(boolean perspective) {
			mWrapper.setPerspective(perspective);
		}

		@Override
		public void setRotateAngle(int degree) {
			mWrapper.setRotateAngle(degree);
		}

		@Override
		public void setFlat(boolean flat) {
			mWrapper.setFlat(flat);
		}

		@Override
		public void setObject(Object obj) {
			mWrapper.setObject(obj);
		}

		@Override
		public void setToTop() {
			mWrapper.setToTop();
		}

		@Override
		public XLatLng getPosition() {
			return mWrapper.getPosition();
		}

		@Override
		public List<XBitmapDescriptor> getIcons() {
			return mWrapper.getIcons();
		}

		@Override
		public Object getObject() {
			return mWrapper.getObject();
		}

		@Override
		public void destroy() {
			mWrapper.destroy();
			onRemoved();
		}
	}
	
	class XPolylineWrapper extends XMapItemWrapper<XPolyline,XPolylineOptions> implements XPolyline{

		public XPolylineWrapper(XPolyline wrapper,XPolylineOptions option) {
			super(wrapper,option);
		}

		@Override
		protected XPolyline onRebuildWrapper() {
			return impl.addPolyLine(mOption);
		}
		
		@Override
		public float getWidth() {
			return mWrapper.getWidth();
		}
		@Override
		public void setWidth(float width) {
			mWrapper.setWidth(width);
		}
		@Override
		public int getColor() {
			return mWrapper.getColor();
		}
		@Override
		public void setColor(int color) {
			mWrapper.setColor(color);
		}
		@Override
		public float getZIndex() {
			return mWrapper.getZIndex();
		}
		@Override
		public void setZIndex(float zIndex) {
			mWrapper.setZIndex(zIndex);
		}
		@Override
		public boolean isDottedLine() {
			return mWrapper.isDottedLine();
		}
		@Override
		public List<XLatLng> getPoints() {
			return mWrapper.getPoints();
		}
		
	}
	
	class XPolygonWrapper extends XMapItemWrapper<XPolygon,XPolygonOptions> implements XPolygon{

		public XPolygonWrapper(XPolygon wrapper,XPolygonOptions option) {
			super(wrapper,option);
		}
		@Override
		protected XPolygon onRebuildWrapper() {
			return impl.addPolygon(mOption);
		}
		
		@Override
		public void setFillColor(int fillColor) {
			mWrapper.setFillColor(fillColor);
		}
		@Override
		public int getFillColor() {
			return mWrapper.getFillColor();
		}
		@Override
		public void setStrokeColor(int strokeColor) {
			mWrapper.setStrokeColor(strokeColor);
		}
		@Override
		public int getStrokeColor() {
			return mWrapper.getStrokeColor();
		}
		@Override
		public void setStrokeWidth(float width) {
			mWrapper.setStrokeWidth(width);
		}
		@Override
		public float getStrokeWidth() {
			return mWrapper.getStrokeWidth();
		}
		@Override
		public float getZIndex() {
			return mWrapper.getZIndex();
		}
		@Override
		public void setZIndex(float zIndex) {
		    mWrapper.setZIndex(zIndex);
		}
		@Override
		public void setPoints(List<XLatLng> points) {
			mWrapper.setPoints(points);
		}
		@Override
		public List<XLatLng> getPoints() {
			return mWrapper.getPoints();
		}
		@Override
		public boolean contains(XLatLng point) {
			return mWrapper.contains(point);
		}
	}
	
	class XGroundOverlayWrapper extends XMapItemWrapper<XGroundOverlay,XGroundOverlayOptions> implements XGroundOverlay{

		public XGroundOverlayWrapper(XGroundOverlay wrapper,XGroundOverlayOptions option) {
			super(wrapper,option);
		}
		@Override
		protected XGroundOverlay onRebuildWrapper() {
			return impl.addGroundOverlay(mOption);
		}
	}
	
	/**
	 * Despite its name, this appends to the list, and previously added listeners stay active.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener l){
		addOnMarkerClickListener(l);
	}
	
	/**
	 * Unlike the other add methods there is no duplicate check, so a listener added twice is asked
	 * twice per click.
	 */
	void addOnMarkerClickListener(OnMarkerClickListener l){
		if(mOnMarkerClickListeners == null){
			mOnMarkerClickListeners = new ArrayList<OnMarkerClickListener>();
		}
		mOnMarkerClickListeners.add(l);
	}
	
	public void setOnCameraChangeListener(OnCameraChangeListener listener){
		addOnCameraChangeListener(listener);
	}
	
	void addOnCameraChangeListener(OnCameraChangeListener listener){
		if(mOnCameraChangeListeners == null){
			mOnCameraChangeListeners = new ArrayList<OnCameraChangeListener>();
		}
		if(!mOnCameraChangeListeners.contains(listener)){
			mOnCameraChangeListeners.add(listener);
		}
	}
	
	public void addOnMapClearListener(OnMapClearListener listnerer){
		if(mOnMapClearListeners == null){
			mOnMapClearListeners = new ArrayList<OnMapClearListener>();
		}
		if(!mOnMapClearListeners.contains(listnerer)){
			mOnMapClearListeners.add(listnerer);
		}
	}
	
	public void addOnMapItemRemoveListener(OnMapItemRemoveListener l){
		if(mOnMapItemRemoveListeners == null){
			mOnMapItemRemoveListeners = new ArrayList<OnMapItemRemoveListener>();
		}
		if(!mOnMapItemRemoveListeners.contains(l)){
			mOnMapItemRemoveListeners.add(l);
		}
	}
	
	/**
	 * Passed straight to the backend with no fan-out, so each call replaces the previous listener.
	 */
	public void setOnMapClickListener(OnMapClickListener l){
		impl.setOnMapClickListener(l);
	}
	
	/**
	 * A single slot: a later call replaces the earlier listener.
	 */
	public void setOnMapLoadedListener(OnMapLoadedListener l){
		mMapLoadedListener = l;
	}
	
	public XUISettings getUiSettings() {
		return impl.getUiSettings();
	}
	
	public void setLoadOfflineData(boolean load){
		impl.setLoadOfflineData(load);
	}

	public void animateCamera(XCameraUpdate update) {
		impl.animateCamera(update);
	}


	public void animateCamera(XCameraUpdate update, long durationMs,CancelableCallback callback) {
		impl.animateCamera(update,durationMs,callback);
	}
	
	public void moveCamera(XCameraUpdate update) {
		impl.moveCamera(update);
	}
	
	public XCameraPosition getCameraPosition(){
		return impl.getCameraPosition();
	}
	
	public XProjection getProjection(){
		return impl.getProjection();
	}
	
	public float getScalePerPixel(){
		return impl.getScalePerPixel();
	}
	
	public void setPointToCenter(int x , int y){
		impl.setPointToCenter(x, y);
	}
	
	public void clear(){
		// While a convertor is active, clear() returns with nothing removed and no clear listeners
		// notified.
		if(XMapManager.getInstance().isMapConvertor()){
			//切换投影时不进行清除地图内容
			return;
		}
		// Selective path. Survivors are found under both locks, and removal happens only after the
		// loop, because remove() runs onRemoved, which changes mMapAllItems. Removing inside the
		// loop would alter the map being iterated. For example, with registry {A,B,C} and ignore
		// set {B}, A and C are removed and B stays. Clear listeners are not notified on this path.
		if(hasIgnoreClearMapItems()){
			List<XMapItem> list = new ArrayList<XMapItem>();
			synchronized (mMapAllItems) {
				for(Map.Entry<XMapItem, XMapItem> entry : mMapAllItems.entrySet()){
					synchronized (mMapIgnoreClearItemsSync) {
						if(!mMapIgnoreClearItems.containsKey(entry.getKey())){
							list.add(entry.getKey());
						}
					}
				}
			}
			for(XMapItem item : list){
				item.remove();
				mMapAllItems.remove(item);
			}
		}else{
			// Full path: the backend is wiped first, then the registry is emptied, and only then
			// are clear listeners told.
			impl.clear();
			synchronized (mMapAllItems) {
				mMapAllItems.clear();
			}
			
			if(mOnMapClearListeners != null){
				for(OnMapClearListener l : mOnMapClearListeners){
					l.onMapCleared(XMap.this);
				}
			}
		}
	}
	
	/**
	 * True only when the ignore set exists and holds at least one item.
	 */
	private boolean hasIgnoreClearMapItems(){
		synchronized (mMapIgnoreClearItemsSync) {
			return mMapIgnoreClearItems != null && mMapIgnoreClearItems.size() > 0;
		}
	}
}
