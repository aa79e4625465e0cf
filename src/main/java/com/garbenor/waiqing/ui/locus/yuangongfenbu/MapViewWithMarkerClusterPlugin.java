/*
 * Draws employee locations on an XMap as clustered avatar markers, using MarkerClusterManager for
 * the grouping and this plugin for the marker views. Data arrives through replaceAll, add or the
 * loading-finished callback; drawing is queued in batches and stored in mClipRunnable so later
 * clears can cancel it. Camera changes redraw markers and re-cluster only when the scale per pixel
 * shifts noticeably. Pause and resume remove and rebuild all markers. Optional listeners can
 * replace the marker view or observe marker creation and clearing.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.bmp.XBitmapProvider;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseSubordinateLocationDataManager.SubordinateLocationFilter;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MarkerClusterManager.MarkerCluster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapViewWithMarkerClusterPlugin extends ActivityPlugin<XMapActivity>
            implements MapViewMarkerDetailPluginWithListView.MapViewMarkerCreater,
                XMapActivity.OnMapCameraChangeFinishPlugin,LookSubordinatePlugin.LookSubordinateViewAnimateListener{
	
	private OnMarkerChangeObserver mOnMarkerChangeObserver;
	
	/**
	 * Scale per pixel when clustering last ran; 0 means none is recorded, so the next camera
	 * change always re-clusters.
	 */
	private float mLastScale = 0;
	
	/**
	 * Returns the one instance stored in the activity's id tags under this class name, creating,
	 * registering and tagging it on first use.
	 */
	public static MapViewWithMarkerClusterPlugin get(XMapActivity activity){
		MapViewWithMarkerClusterPlugin plugin = (MapViewWithMarkerClusterPlugin) activity.getIdTag(MapViewWithMarkerClusterPlugin.class.getName());
        if(plugin == null){
        	plugin = new MapViewWithMarkerClusterPlugin();
        	activity.registerPlugin(plugin);
        	activity.setIdTag(MapViewWithMarkerClusterPlugin.class.getName(), plugin);
        }
        return plugin;
	}
	
	private MapMarkerViewCreateListener	markerViewCreateListener;
	public MapViewWithMarkerClusterPlugin setMapMarkerViewCreateListener(MapMarkerViewCreateListener markerViewCreateListener){
		this.markerViewCreateListener = markerViewCreateListener;
		return this;
	}
	public MapViewWithMarkerClusterPlugin setOnMarkerChangeObserver(OnMarkerChangeObserver observer){
		mOnMarkerChangeObserver = observer;
		return this;
	}
	private boolean moveMapWhenDataReplace;
	public MapViewWithMarkerClusterPlugin setMoveMapWhenDataReplace(boolean moveMapWhenDataReplace){
		this.moveMapWhenDataReplace = moveMapWhenDataReplace;
		return this;
	}
	private int markerbg;
	private int multimarkerbg;
	public MapViewWithMarkerClusterPlugin setBackgroundResource(int single){
		markerbg = single;
		return this;
	}
	public MapViewWithMarkerClusterPlugin setBackgroundResource(int single,int multi){
		markerbg = single;
		multimarkerbg = multi;
		return this;
	}

	private MarkerClusterManager<SubordinateLocation> markercluster;
	private boolean needRefreshWhenMoveMap = true; //当移动地图时，是否刷新标记；当为true时，移动地图时只重新绘制可见区域内的标记。
	public MapViewWithMarkerClusterPlugin setNeedRefreshWhenMoveMap(boolean needRefresh){
		needRefreshWhenMoveMap = needRefresh;
		return this;
	}
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		activity.setIdTag(MapViewWithMarkerClusterPlugin.class.getName(), this);
		markercluster = new MarkerClusterManager<LookSubordinatePlugin.SubordinateLocation>(mActivity.getMap());
	}
	
	public void setFilter(SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> filter){
		markercluster.setFilter(filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after super so the activity is resumed first; passing true forces a re-cluster,
		// since the zoom may have changed while paused.
		resumeMarker();
	}
	@Override
	protected void onPause() {
		// Markers are removed before super.onPause, and the paused flag makes
		// isNeedRefreshWhenMoveMap report false until resumeMarker.
		pauseMarker();
		super.onPause();
	}
	
	public void resumeMarker(){
		pause = false;
		updateAllMarkerUI(true);
	}
	public void pauseMarker(){
		pause = true;
		cleanAllMarkerUI();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending batches are cancelled first so none can add a marker after the cluster data is
		// cleared.
		if(mClipRunnable != null){
			mClipRunnable.cancel();
		}
		markercluster.cleanAll();
	}
	public void replaceAllWithMoveMap(List<SubordinateLocation> list){
		replaceAll(list);
		// The camera move is posted so it runs after the current call returns, once replaceAll has
		// swapped the data; moveMap reads the new clusters.
		mActivity.post(new Runnable() {
			@Override
			public void run() {
				moveMap();
			}
		});
	}
	public void moveMap(){
		XCameraUpdate update = changeMapViewSize();
    	// A null update, meaning there are no clusters, or a map that is not loaded yet leaves the
    	// camera where it is.
    	if(update != null && mActivity.isMapLoaded()){
    		mActivity.getMap().moveCamera(update);
    	}
	}
	public void replaceAll(List<SubordinateLocation> list){
		// Markers must be removed while the old clusters are still listed, because
		// cleanAllMarkerUI reaches markers only through the clusters the manager currently holds.
		cleanAllMarkerUI();
		
		markercluster.replaceAll(list);
		// Recording the current scale stops the next camera-change event from forcing a second
		// re-cluster at the same zoom.
		mLastScale = mActivity.getMap().getScalePerPixel();
		
		mActivity.post(new Runnable() {
			@Override
			public void run() {
				// Passes false, so drawing uses the clusters as they stand after replaceAll
				// without forcing updateMarkerClusters.
				updateAllMarkerUI(false);
			}
		});
	}
	public List<SubordinateLocation> getAll(){
		return markercluster.getAll();
	}
	public void add(List<SubordinateLocation> list){
		for(SubordinateLocation l : list){
			add(l);
		}
	}
	public void add(SubordinateLocation location){
		// Only the cluster returned by the manager for this location is redrawn, not the whole
		// map.
		updateMarkerUI(markercluster.add(location));
	}
	
	public void cleanMap(){
		cleanAllMarkerUI();
		markercluster.cleanAll();
	}

	@Override
	public void onMapCameraChangeFinish(XCameraPosition cameraPosition) {
		boolean flag = false;
		XMap map = mActivity.getMap();
		float scale = map.getScalePerPixel();
		// re-cluster only when the zoom level changed noticeably
		if(mLastScale == 0 || Math.abs(mLastScale - scale) / scale >= 0.08){
			flag = true;
		}
		mLastScale = scale;
		// With refresh on move, every camera change redraws, because the visible region decides
		// which clusters get markers; otherwise only a zoom change past the threshold redraws.
		if(isNeedRefreshWhenMoveMap()){
			cleanAllMarkerUI();
			updateAllMarkerUI(flag);
		}else if(flag){
			cleanAllMarkerUI();
			updateAllMarkerUI(true);
		}
	}
	
	private boolean pause;
	public boolean isNeedRefreshWhenMoveMap(){
		// While paused this reports false even if refresh on move was requested; updateMarkerUI
		// reads the field directly and ignores the paused state.
		if(pause){
			return false;
		}
		return needRefreshWhenMoveMap;
	}
	
	/**
	 * Removes the map markers but leaves the cluster data in place, then tells the observer.
	 */
	protected void cleanAllMarkerUI(){
		if(mClipRunnable != null){
			mClipRunnable.cancel();
		}
		List<MarkerCluster<SubordinateLocation>> list = markercluster.getMarkerClusters();
		for(MarkerCluster<SubordinateLocation> mc : list){
			if(mc.marker != null){
				mc.marker.remove();
			}
		}
		onMarkerClear(markercluster);
	}
	
	public void update(){
		updateAllMarkerUI(true);
	}

	protected void updateAllMarkerUI(boolean forceCheckMarkerCluster){
		// Ten clusters per batch is the default slice size.
		updateAllMarkerUI(forceCheckMarkerCluster,10);
	}
	
	protected void updateAllMarkerUI(boolean forceCheckMarkerCluster,int batch){
		if(forceCheckMarkerCluster){
			// Re-clusters only when asked; otherwise the current cluster list is redrawn as is.
			markercluster.updateMarkerClusters();
		}
		// The list is captured now, so every batch draws slices of this snapshot even if
		// clustering runs again before the batches finish.
		final List<MarkerCluster<SubordinateLocation>> initList = markercluster.getMarkerClusters();
		mClipRunnable = new ClipRunnable(XApplication.getMainThreadHandler(), initList.size(), batch) {
			
			@Override
			public void run(int start, int end) {
				List<MarkerCluster<SubordinateLocation>> temp = new ArrayList<MarkerCluster<SubordinateLocation>>();
				// The slice is copied into a new list, so drawing does not hold a subList view of
				// initList.
				temp.addAll(initList.subList(start, end));
				updateMarkerUI(temp);
			}
		};
		mClipRunnable.run();
	}
	
	ClipRunnable mClipRunnable;
	
	private void updateMarkerUI(final List<MarkerCluster<SubordinateLocation>> list){
		for(MarkerCluster<SubordinateLocation> mc : list) {
			// Stops the whole batch once the activity is finishing, so no markers are added to a
			// map that is closing.
			if(mActivity.isFinishing()){
				return;
			}
			updateMarkerUI(mc);
		}
	}

	
	protected View createMarkerView(MarkerCluster<SubordinateLocation> markercluster,int groupSize){
		// A size of 0 or 1 uses the single-avatar layout; larger groups use the layout with a
		// count badge.
		if(groupSize <= 1){
			return LayoutInflater.from(WQApplication.getApplication()).inflate(R.layout.locus_realtimereview_ampview_avatarmarker, null);
		}
		return LayoutInflater.from(WQApplication.getApplication()).inflate(R.layout.locus_ampview_multiavatarmarker, null);
	}
	
	protected void updateMarkerUI(MarkerCluster<SubordinateLocation> markercluster){
		
		if (markercluster == null)
			return;

		// Any previous marker is removed first, so redrawing a cluster never leaves a duplicate on
		// the map.
		if (markercluster.marker != null){
			markercluster.marker.remove();
			markercluster.marker = null;
		}
		if (needRefreshWhenMoveMap) {
			XLatLngBounds my_visibleRegion = mActivity.getMap().getProjection().getVisibleRegion().getBounds();
			// Clusters whose bounds lie outside the visible region get no marker until a later
			// camera change brings them into view.
			if (!my_visibleRegion.intersects(markercluster.bounds)) {
				return;
			}
		}
		// showUserInMarker, when set, chooses whose name and avatar appear on the marker; the
		// count is always includeUsers.size().
		if(markercluster.showUserInMarker != null){
			updateMarkerCluster(markercluster,
					createMarkerView(markercluster.showUserInMarker.subordinate.getName(),
							markercluster.showUserInMarker.subordinate.getPicUrl(),
							markercluster.includeUsers.size(), markercluster, markercluster.showUserInMarker));
		}else{
			updateMarkerCluster(markercluster,
					createMarkerView(markercluster.showUser.subordinate.getName(),
							markercluster.showUser.subordinate.getPicUrl(),
							markercluster.includeUsers.size(), markercluster, markercluster.showUser));
		}
		
	}

	@Override
	public View createMarkerView(String name, String catalog, int size,MarkerCluster<SubordinateLocation> markercluster,SubordinateLocation showUser) {
		View interruptView = null;
		if(markerViewCreateListener != null){
			interruptView = markerViewCreateListener.interrupteMapMarkerViewCreate(
					name, catalog, size,showUser, markercluster);
		}
		// A non-null view from the listener is used unchanged, which skips inflation, the avatar,
		// the count badge and the background.
		if(interruptView != null){
			return interruptView;
		}
		View inflate = createMarkerView(markercluster,size);
		ImageView head = inflate.findViewById(R.id.head);
		TextView number = inflate.findViewById(R.id.number);
		TextView namee = inflate.findViewById(R.id.name);

		final String file = catalog;
		// catalog is used as the image key. When a disk-cached file exists, the avatar is decoded
		// synchronously at 100x100, so the bitmap is ready before the view is turned into a marker
		// icon.
		File head_bitmap = XBitmapProvider.getImageLoader().getDiskCache().get(file);
		boolean check = false;
		// use the cached avatar synchronously, otherwise load it asynchronously
		if (head_bitmap != null && head_bitmap.exists()) {
			Bitmap bitmap = XBitmapProvider.getImageLoader().loadImageSync(file, new ImageSize(100, 100),
					XBitmapProvider.getDisplayImageOptions(head, file, R.drawable.avatar_user));
			if (bitmap != null) {
				head.setImageBitmap(bitmap);
				check = true;
			}

		} 
		// Covers both a cache miss and a failed synchronous decode, falling back to the
		// asynchronous loader with the default avatar.
		if (!check){
			XApplication.setBitmap(head, file, R.drawable.avatar_user);
		}
		namee.setText(name);
		// For one person the badge background is hidden rather than showing a count of 1.
		if(size > 1){
			number.setText(String.valueOf(size));
		}else{
			inflate.findViewById(R.id.numberbg).setVisibility(View.GONE);
		}
		// A background of 0 means none was set, so the layout's own background stays.
		int bg = (size > 1 && multimarkerbg != 0) ? multimarkerbg : markerbg;
		if(bg != 0){
			final View marker = inflate.findViewById(R.id.marker);
			marker.setBackgroundResource(bg);
		}
		return inflate;
	}

	protected void updateMarkerCluster(MarkerCluster<SubordinateLocation> c,
			View icon) {
		try {
			// If the map is not loaded yet, nothing is added and c.marker stays null.
			if (mActivity.isMapLoaded()) {
				onMarkerFlag(c);
				XMarker marker = mActivity.getMap().addMarker(new XMarkerOptions()
						.position(new XLatLng(c.showUser.lr.lat, c.showUser.lr.lng))
						.icon(XBitmapDescriptorFactory.fromView(icon)));
				// Anchors at the bottom centre, so the tip of the marker sits on the location.
				marker.setAnchor(0.5f, 1f);
				// The cluster is attached to the marker so a marker event can be traced back to
				// its cluster.
				marker.setObject(c);
				c.marker = marker;
				onMarkerAdded(marker, c);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	protected XCameraUpdate changeMapViewSize() {
		if (markercluster.getMarkerClusters().size() == 1) {
			// A single cluster only re-centres the camera and keeps the current zoom.
			return XCameraUpdateFactory.changeLatLng(markercluster.getMarkerClusters().get(0).showUserPointLatLng);
		} else if (markercluster.getMarkerClusters().size() > 1) {
			// The bounds start as the first point and grow to include every cluster's point; the
			// camera then fits them with 100 pixels of padding.
			XLatLngBounds bounds = new XLatLngBounds(markercluster.getMarkerClusters().get(0).showUserPointLatLng,markercluster.getMarkerClusters().get(0).showUserPointLatLng);
			for (MarkerCluster<SubordinateLocation> latlng : markercluster.getMarkerClusters()) {
				bounds = bounds.including(latlng.showUserPointLatLng);
			}
			return XCameraUpdateFactory.newLatLngBounds(bounds, 100);
		}
		return null;
	}

 	public static Bitmap getViewBitmap(View view) {
		// Measuring with UNSPECIFIED lets the view take its natural size, which the layout call
		// then applies before the drawing cache is built.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	@Override
	public void startLoadingProgressAnimate() {
		// The map is emptied while data loads, so markers from the previous data are not shown
		// with the new results.
		cleanMap();
	}
	@Override
	public void stopLoadingProgressAnimate() {
		if(mActivity.isFinishing()){
			return;
		}
		// Only the first BaseLocusTabDataListener plugin supplies data, fetched under the
		// activity's class name; the loop breaks after it.
		for(BaseLocusTabDataListener b : mActivity.getPlugins(BaseLocusTabDataListener.class)){
			if(!moveMapWhenDataReplace){
				replaceAll(b.getSubordinateLocation(mActivity.getClass().getName()));
			}else{
				replaceAllWithMoveMap(b.getSubordinateLocation(mActivity.getClass().getName()));
			}
			break;
		}
	}
	
	/**
	 * Called just before each marker is added, while c.marker still holds no marker.
	 */
	public void onMarkerFlag(MarkerCluster<SubordinateLocation> c){
		if(mOnMarkerChangeObserver != null){
			mOnMarkerChangeObserver.onMarkerFlag(mActivity.getMap(), c);
		}
	}
	public void onMarkerAdded(XMarker marker,MarkerCluster<SubordinateLocation> c){
		if(mOnMarkerChangeObserver != null){
			mOnMarkerChangeObserver.onMarkerAdded(mActivity.getMap(),marker, c);
		}
	}
	public void onMarkerClear(MarkerClusterManager<SubordinateLocation> manager){
		if(mOnMarkerChangeObserver != null){
			mOnMarkerChangeObserver.onMarkerClear(mActivity.getMap(),manager);
		}
	}
	
	/**
	 * Hook that can supply a complete marker view in place of the default avatar layout.
	 */
	public interface MapMarkerViewCreateListener{
		/**
		 * 拦截buildView操作
		 * @param name
		 * @param catalog
		 * @param size
		 * @param showUser
		 * @param cluster
		 * @return 如果返回了值,则不会调用createMarkerView(cluster,size);
		 */
		View interrupteMapMarkerViewCreate(
				String name,
				String catalog,
				int size,
				SubordinateLocation showUser,
				MarkerCluster<SubordinateLocation> cluster);
	}
	/**
	 * Receives marker events together with the map so an observer can add or remove its own
	 * overlays alongside the markers.
	 */
	public interface OnMarkerChangeObserver{
		void onMarkerFlag(XMap map,MarkerCluster<SubordinateLocation> c);
		void onMarkerAdded(XMap map,XMarker marker,MarkerCluster<SubordinateLocation> c);
		void onMarkerClear(XMap map,MarkerClusterManager<SubordinateLocation> manager);
	}
}
