/*
 * Groups markers that lie close together on screen so that one real map marker stands for each
 * group, and hands callers a lightweight XMarker delegate for each added item. addMarker puts an
 * item into the first cluster whose bounds contain it, or opens a new cluster backed by a newly
 * added map marker. When a finished camera move changes the zoom, every cluster's bounds are
 * recomputed around its marker and all visible delegates are reassigned; clusters left without a
 * visible member are hidden. The cluster list and the param-to-delegate map are shared state, each
 * guarded by locking on the collection itself.
 */
package com.garbenor.map;

import android.graphics.Point;

import com.garbenor.core.Creator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MarkerClusterManager implements OnCameraChangeListener{
	
	/**
	 * Half the side, in screen pixels, of the square a cluster covers; with 100, a cluster spans
	 * 200 by 200 pixels around its marker.
	 */
	private int mGridSize = 100;
	
	/**
	 * One real map marker, plus the geographic box derived from the screen grid and the set of
	 * creator params the marker currently represents.
	 */
	private static class MarkerCluster{
		private XLatLngBounds mBounds;
		
		/**
		 * Cleared for every cluster at the start of a regroup and set again when a delegate lands
		 * in the cluster; clusters still false afterwards get their marker hidden.
		 */
		private boolean mUsed = true;
		
		/**
		 * Used as a set: each param is stored as both key and value, so adding the same param
		 * twice keeps one entry. ConcurrentHashMap rejects null keys, so creator params must be
		 * non-null.
		 */
		private Map<Object, Object> mMarkerOptionCreatorParam = new ConcurrentHashMap<Object, Object>();
		
		private XMarker mMarker;
		
		/**
		 * The delegate whose options the real marker is showing; only this delegate's setVisible
		 * and setObject calls reach the marker.
		 */
		private XMarkerDelegate mCurrentMarkerDelegate;
		
		/**
		 * Builds options from the creator for this param. It then adds a new marker to the map
		 * when marker is null, or restyles the given marker, and finally sizes the bounds around
		 * pos.
		 */
		public MarkerCluster(XLatLng pos,Object creatorParam,MarkerClusterManager manager,XMarker marker) {
			super();
			XMarkerOptions markerOptions = manager.createMarkerOptions(creatorParam);
			if(marker == null){
				mMarker = manager.mMap.addMarker(markerOptions);
			}else{
				MapUtils.setMarkerOptions(marker, markerOptions);
				mMarker = marker;
			}
			updateLatLngBounds(pos, manager);
			addMarkerOptionCreatorParam(creatorParam);
		}

		public void setCurrentMarkerDelegate(XMarkerDelegate currentMarkerDelegate) {
			this.mCurrentMarkerDelegate = currentMarkerDelegate;
		}

		/**
		 * Projects pos to the screen, offsets it by the grid size on both axes, and projects the
		 * corners back. Screen y grows downward, so for a point at (500, 800) with grid 100 the
		 * first corner is (400, 900), the south-west one, and the second is (600, 700), the
		 * north-east one. At higher zoom the same grid covers a smaller geographic box.
		 */
		private void updateLatLngBounds(XLatLng pos,MarkerClusterManager manager){
			XProjection projection = manager.mMap.getProjection();
			Point p = projection.toScreenLocation(pos);
			Point leftTop = new Point(p.x - manager.mGridSize, p.y + manager.mGridSize);
			Point rightBottom = new Point(p.x + manager.mGridSize,p.y - manager.mGridSize);
			mBounds = new XLatLngBounds(projection.fromScreenLocation(leftTop),
										projection.fromScreenLocation(rightBottom));
		}
		
		public boolean contains(XLatLng pos){
			return mBounds.contains(pos);
		}
		
		public void addMarkerOptionCreatorParam(Object creatorParam){
			mMarkerOptionCreatorParam.put(creatorParam, creatorParam);
		}
		
	}
	
	private List<MarkerCluster> mMarkerClusters = new ArrayList<MarkerCluster>();
	
	private XMap mMap;
	private HashMap<Object, XMarkerDelegate> mMapParamToXMarker = new HashMap<Object, MarkerClusterManager.XMarkerDelegate>();
	/**
	 * -1 makes the first finished camera move always trigger a regroup.
	 */
	private float mZoom = -1;
	private Creator<XMarkerOptions, Object> mMarkerOptionsCreator;
	
	public MarkerClusterManager(XMap map,Creator<XMarkerOptions, Object> createor) {
		mMap = map;
		mMarkerOptionsCreator = createor;
		map.addOnCameraChangeListener(this);
	}
	
	/**
	 * Only new clusters pick up the size at once; existing bounds change only at the next zoom
	 * change. Returns this so calls can be chained.
	 */
	public MarkerClusterManager setGridSize(int gridSize) {
		mGridSize = gridSize;
		return this;
	}
	
	
	/**
	 * Joins the first cluster in list order whose bounds contain pos, so a point inside
	 * overlapping boxes goes to the earliest cluster. Joining leaves the shown delegate unchanged,
	 * and only a newly opened cluster makes this delegate current. Adding a param that is already
	 * present replaces its delegate in mMapParamToXMarker.
	 */
	public XMarker addMarker(Object creatorParam,XLatLng pos){
		MarkerCluster markerCluster = null;
		boolean isFound = false;
		synchronized (mMarkerClusters) {
			for(MarkerCluster cluster:mMarkerClusters){
				if(cluster.contains(pos)){
					markerCluster = cluster;
					markerCluster.addMarkerOptionCreatorParam(creatorParam);
					isFound = true;
					break;
				}
			}
		}
		if(!isFound){
			markerCluster = new MarkerCluster(pos, creatorParam, this, null);
			synchronized (mMarkerClusters) {
				mMarkerClusters.add(markerCluster);
			}
		}
		XMarkerDelegate xDelegate = new XMarkerDelegate(markerCluster,creatorParam,pos);
		synchronized (mMapParamToXMarker) {
			mMapParamToXMarker.put(creatorParam, xDelegate);
		}
		if(!isFound){
			markerCluster.setCurrentMarkerDelegate(xDelegate);
		}
		return xDelegate;
	}

	@Override
	public void onCameraChange(XCameraPosition position) {
	}

	/**
	 * Does nothing unless the zoom differs from the last one seen, so pans keep the current
	 * grouping.
	 */
	@Override
	public void onCameraChangeFinish(XCameraPosition position) {
		float zoom = position.getZoom();
		if(mZoom!=zoom){
			mZoom = zoom;
			synchronized (mMarkerClusters) {
				for(MarkerCluster cluster:mMarkerClusters){
					// Memberships are rebuilt from scratch below, so the old ones are dropped
					// before the bounds are recomputed at the new zoom.
					cluster.mMarkerOptionCreatorParam.clear();
					cluster.updateLatLngBounds(cluster.mMarker.getPosition(), this);
					cluster.mUsed = false;
				}
			}
			synchronized (mMapParamToXMarker) {
				for(Map.Entry<Object, XMarkerDelegate> e:mMapParamToXMarker.entrySet()){
					XMarkerDelegate xDelegate = e.getValue();
					// Hidden delegates are not reassigned and keep their previous mCluster.
					if(!xDelegate.isVisible()){
						continue;
					}
					
					XLatLng latLng = xDelegate.mPos;
					boolean isFound = false;
					MarkerCluster markerCluster = null;
					Object creatorParam = e.getKey();
					synchronized (mMarkerClusters) {
						for(MarkerCluster cluster:mMarkerClusters){
							if(cluster.contains(latLng)){
								// The marker is restyled for this delegate only when the delegate
								// it currently shows is hidden, so a visible item keeps its
								// cluster's marker.
								if(!cluster.mCurrentMarkerDelegate.isVisible() && 
										!creatorParam.equals(cluster.mCurrentMarkerDelegate.mCreatorParam)){
									MapUtils.setMarkerOptions(cluster.mMarker, createMarkerOptions(creatorParam));
									cluster.setCurrentMarkerDelegate(xDelegate);
								}
								cluster.mMarker.setVisible(true);
								cluster.mUsed = true;
								cluster.addMarkerOptionCreatorParam(e.getKey());
								isFound = true;
								markerCluster = cluster;
								break;
							}
						}
					}
					// No cluster covers this point at the new zoom, so a new cluster with its own
					// marker is opened, and it copies the delegate's object and visibility.
					if(!isFound){
						XMarker marker = null;
						markerCluster = new MarkerCluster(latLng, creatorParam, this, marker);
						synchronized (mMarkerClusters) {
							mMarkerClusters.add(markerCluster);
						}
						markerCluster.setCurrentMarkerDelegate(xDelegate);
						markerCluster.mMarker.setObject(xDelegate.getObject());
						markerCluster.mMarker.setVisible(xDelegate.isVisible());
					}
					e.getValue().mCluster = markerCluster;
				}
			}
			synchronized (mMarkerClusters) {
				for(MarkerCluster mc:mMarkerClusters){
					if(!mc.mUsed){
						mc.mMarker.setVisible(false);
					}
				}
			}
		}
	}
	
	private XMarkerOptions createMarkerOptions(Object creatorParam){
		return mMarkerOptionsCreator.createObject(creatorParam);
	}
	
	/**
	 * Compares by reference against each cluster's real marker; a delegate returned by addMarker
	 * never matches.
	 */
	public boolean isClusterMarker(XMarker marker){
		synchronized (mMarkerClusters) {
			for(MarkerCluster mc:mMarkerClusters){
				if(mc.mMarker == marker){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The XMarker handed to callers. It keeps its own position, object and visibility, and drives
	 * the shared marker only while it is the current delegate; its other setters do nothing.
	 */
	private class XMarkerDelegate implements XMarker{

		Object mCreatorParam;
		XLatLng mPos;
		Object mObject;
		
		boolean mIsVisible = true;
		
		MarkerCluster mCluster;
		
		public XMarkerDelegate(MarkerCluster cluster,Object creatorParam,XLatLng pos){
			mCreatorParam = creatorParam;
			mPos = pos;
			mCluster = cluster;
		}
		
		@Override
		public void remove() {
			synchronized (mMapParamToXMarker) {
				if(mCluster.mMarkerOptionCreatorParam.remove(mCreatorParam)!=null){
					if(mCluster.mMarkerOptionCreatorParam.size()==0){
						synchronized (mMarkerClusters) {
							mMarkerClusters.remove(mCluster);
						}
					}
				}
				mMapParamToXMarker.remove(mCreatorParam);
			}	
		}

		@Override
		public void destroy() {
			remove();
		}

		@Override
		public void setVisible(boolean visible) {
			// The flag is always stored because regrouping reads it; since equals is not
			// overridden, the check below is an identity test.
			mIsVisible = visible;
			if(mCluster.mCurrentMarkerDelegate.equals(this)){
				mCluster.mMarker.setVisible(visible);
			}
		}

		@Override
		public boolean isVisible() {
			return mIsVisible;
		}

		@Override
		public void setObject(Object object) {
			if(mCluster.mCurrentMarkerDelegate.equals(this)){
				mCluster.mMarker.setObject(object);
			}
			// Stored even when this delegate is not current, so a regroup that opens a cluster for
			// it can copy the object onto the new marker.
			mObject = object;
		}

		@Override
		public XLatLng getPosition() {
			return mPos;
		}
		
		@Override
		public Object getObject() {
			return mObject;
		}

		@Override
		public void setToTop() {
		}

		@Override
		public void setPerspective(boolean perspective) {
		}

		@Override
		public void setAnchor(float anchorU, float anchorV) {
		}

		@Override
		public void setSnippet(String snippet) {
		}

		@Override
		public void setPosition(XLatLng posotion) {
		}

		@Override
		public void setTitle(String title) {
		}

		@Override
		public void setRotateAngle(int degree) {
		}

		@Override
		public void setIcon(XBitmapDescriptor iconDesc) {
		}

		@Override
		public void setFlat(boolean flat) {
		}

		@Override
		public void setDraggable(boolean draggable) {
		}

		@Override
		public List<XBitmapDescriptor> getIcons() {
			return null;
		}

		@Override
		public void setPosition(XLatLng position, boolean autoAdd) {
		}
		
	}
}
