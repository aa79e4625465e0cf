/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): the map: holds its markers, circles, lines, polygons and
 * overlays, its camera (moves tell the camera listeners) and settings. Nothing is rendered.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MapItem;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap implements MapItem.Owner {

	static final float MAX_ZOOM = 20;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<MapItem> mItems = new ArrayList<MapItem>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private float mMinZoom = 3;
	private float mMaxZoom = MAX_ZOOM;
	private View mView;
	private boolean mLoaded;
	private boolean mShowMapText = true;
	private boolean mLoadOfflineData;
	private boolean mShowIndoorMap;
	private boolean mShowBuildings = true;
	private boolean mRoadArrow = true;
	private CustomMapStyleOptions mStyle;
	private int mCenterX = -1;
	private int mCenterY = -1;

	private OnMarkerClickListener mMarkerClickListener;
	private OnCameraChangeListener mCameraChangeListener;
	private OnMapLoadedListener mMapLoadedListener;
	private OnMapClickListener mMapClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mInfoWindowClickListener;

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
		mInfoWindowClickListener = l;
	}

	/** A tap on a marker's info window: handed to the listener set for it. */
	public void performInfoWindowClick(Marker marker) {
		if (mInfoWindowClickListener != null) {
			mInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	void attachView(View view) {
		mView = view;
	}

	void notifyLoaded() {
		mLoaded = true;
		if (mMapLoadedListener != null) {
			mMapLoadedListener.onMapLoaded();
		}
	}

	private int width() {
		return mView != null && mView.getWidth() > 0 ? mView.getWidth() : 480;
	}

	private int height() {
		return mView != null && mView.getHeight() > 0 ? mView.getHeight() : 800;
	}

	// ---------------- elements ----------------

	public Marker addMarker(MarkerOptions options) {
		return add(new Marker(this, options));
	}

	public Circle addCircle(CircleOptions options) {
		return add(new Circle(this, options));
	}

	public Polyline addPolyline(PolylineOptions options) {
		return add(new Polyline(this, options));
	}

	public Polygon addPolygon(PolygonOptions options) {
		return add(new Polygon(this, options));
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		return add(new GroundOverlay(this, options));
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		return add(new TileOverlay(this, options));
	}

	private synchronized <T extends MapItem> T add(T item) {
		mItems.add(item);
		return item;
	}

	/** What the map holds now, in drawing order (last on top). */
	public synchronized List<MapItem> getMapItems() {
		return new ArrayList<MapItem>(mItems);
	}

	@Override
	public synchronized void removeItem(MapItem item) {
		mItems.remove(item);
	}

	@Override
	public synchronized void toTop(MapItem item) {
		if (mItems.remove(item)) {
			mItems.add(item);
		}
	}

	public void clear() {
		for (MapItem i : getMapItems()) {
			i.remove();
		}
	}

	// ---------------- camera ----------------

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera, width(), height());
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition c = update.apply(mCamera, width(), height());
		float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, c.zoom));
		mCamera = new CameraPosition(c.target, zoom, c.tilt, c.bearing);
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCamera);
			mCameraChangeListener.onCameraChangeFinish(mCamera);
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	/** Metres a screen pixel spans at the camera target. */
	public float getScalePerPixel() {
		return (float) (156543.03392 * Math.cos(Math.toRadians(mCamera.target.latitude)) / Math.pow(2, mCamera.zoom));
	}

	public void setPointToCenter(int x, int y) {
		mCenterX = x;
		mCenterY = y;
	}

	public void setMinZoomLevel(float zoom) {
		mMinZoom = zoom;
	}

	public void setMaxZoomLevel(float zoom) {
		mMaxZoom = zoom;
	}

	public float getMinZoomLevel() {
		return mMinZoom;
	}

	public float getMaxZoomLevel() {
		return mMaxZoom;
	}

	// ---------------- settings ----------------

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void showMapText(boolean show) {
		mShowMapText = show;
	}

	public void setLoadOfflineData(boolean load) {
		mLoadOfflineData = load;
	}

	public void showIndoorMap(boolean show) {
		mShowIndoorMap = show;
	}

	public void showBuildings(boolean show) {
		mShowBuildings = show;
	}

	public void setRoadArrowEnable(boolean enable) {
		mRoadArrow = enable;
	}

	public void setCustomMapStyle(CustomMapStyleOptions options) {
		mStyle = options;
	}

	/** Nothing is drawn, so reloading only tells the load listener again. */
	public void reloadMap() {
		if (mLoaded) {
			notifyLoaded();
		}
	}

	// ---------------- listeners ----------------

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		mMarkerClickListener = l;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		mCameraChangeListener = l;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener l) {
		mMapLoadedListener = l;
		if (mLoaded && l != null) {
			l.onMapLoaded();
		}
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mMapClickListener = l;
	}

	/** A tap at a screen point: the top visible marker within 24 px of it, else the map. */
	public void performClick(int x, int y) {
		List<MapItem> items = getMapItems();
		Projection p = getProjection();
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i) instanceof Marker) {
				Marker m = (Marker) items.get(i);
				android.graphics.Point pt = p.toScreenLocation(m.getPosition());
				if (m.isVisible() && Math.abs(pt.x - x) <= 24 && Math.abs(pt.y - y) <= 24) {
					if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(m)) {
						return;
					}
					break;
				}
			}
		}
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(p.fromScreenLocation(new android.graphics.Point(x, y)));
		}
	}
}
