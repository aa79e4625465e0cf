/*
 * Adapts an AMap instance to the library's MapInterface, so callers deal only with X-prefixed
 * types. Each add method copies a portable options object into the matching AMap options object,
 * copying only the fields the caller set. It then hands the result to AMap and wraps the returned
 * object in a GD wrapper. Listener setters wrap the caller's listener in an AMap listener that
 * converts each argument back into an X type. The static helpers convert coordinates, bitmaps and
 * bounds in both directions and are shared with the other GD classes in this package.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.AMap;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.garbenor.core.XApplication;
import com.garbenor.map.CancelableCallback;
import com.garbenor.map.MapInterface;
import com.garbenor.map.OnCameraChangeListener;
import com.garbenor.map.OnMapClickListener;
import com.garbenor.map.OnMapLoadedListener;
import com.garbenor.map.OnMarkerClickListener;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCircle;
import com.garbenor.map.XCircleOptions;
import com.garbenor.map.XGroundOverlay;
import com.garbenor.map.XGroundOverlayOptions;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.XPolygon;
import com.garbenor.map.XPolygonOptions;
import com.garbenor.map.XPolyline;
import com.garbenor.map.XPolylineOptions;
import com.garbenor.map.XProjection;
import com.garbenor.map.XTileOverlay;
import com.garbenor.map.XTileOverlayOptions;
import com.garbenor.map.XUISettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GDMap implements MapInterface{
	
	public GDMap(AMap map){
		mMap = map;
	}
	
	/**
	 * The wrapped map; every method delegates to it and none checks it for null, so the
	 * constructor must receive a live AMap.
	 */
	private AMap mMap;
	
	/**
	 * Reads a whole asset file into an array sized by available(). If opening fails it logs and
	 * returns null. If reading fails it returns the already allocated array. The stream is closed
	 * in the finally block either way.
	 */
	private static byte[] getAssetsStyle(String file){
		byte[] styleData = null;
		InputStream inputStream = null;
        try {
            inputStream = XApplication.getApplication().getResources().getAssets().open(file);
            styleData = new byte[inputStream.available()];
            inputStream.read(styleData);
        } catch (IOException e) {
        	e.printStackTrace();
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                	closeError.printStackTrace();
                }
            }
        }
        return styleData;
	}
	
	/**
	 * Applies a fixed setup: text labels follow hasText, offline data is on, and indoor maps,
	 * buildings and road arrows are off. Zoom is limited to 3 through 18, and rotate and tilt
	 * gestures are disabled.
	 */
	@Override
	public void clearDefaultMap(boolean hasText) {
		mMap.showMapText(hasText);
		mMap.setLoadOfflineData(true);// 本地离线数据
		mMap.showIndoorMap(false); 
		mMap.showBuildings(false);
		mMap.setRoadArrowEnable(false);
		mMap.setMinZoomLevel(3);// 范围
		mMap.setMaxZoomLevel(18);
		final UiSettings ui = mMap.getUiSettings();
		ui.setLogoBottomMargin(-50);
		ui.setRotateGesturesEnabled(false);
		ui.setTiltGesturesEnabled(false);
		
		// The custom style goes last inside a catch-all, so any Throwable from reading or applying
		// the style files is only logged and the settings above stay in force.
		try{
			mMap.setCustomMapStyle(new CustomMapStyleOptions()
					.setEnable(true)
					.setStyleData(getAssetsStyle("style.data"))
					.setStyleExtraData(getAssetsStyle("style_extra.data")));
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Center and radius are always copied. Fill colour, stroke colour and stroke width are copied
	 * only when the caller set them, so otherwise AMap's defaults apply.
	 */
	@Override
	public XCircle addCircle(XCircleOptions options) {
		CircleOptions copt = new CircleOptions().center(toLatLng(options.getCenter()))
		.radius(options.getRadius());
	 		if(options.isSetFillColor()){
		 		copt.fillColor(options.getFillColor());
		 	}
	 		if(options.isSetStrokeColor()){
		 		copt.strokeColor(options.getStrokeColor());
		 	}
	 		if(options.isSetStrokeWidth()){
		 		copt.strokeWidth(options.getStrokeWidth());
		 	}
		return new GDCircle(mMap.addCircle(copt));
	}

	/**
	 * Icon and position are required. The icon must be a GDBitmapDescriptor or the cast throws
	 * ClassCastException. Every other field is copied only when non-null, so unset fields keep
	 * AMap's defaults.
	 */
	@Override
	public XMarker addMarker(XMarkerOptions xoptions) {
		MarkerOptions options = new MarkerOptions().icon(((GDBitmapDescriptor)xoptions.getIcon()).mBd)
		.position(toLatLng(xoptions.getPos()));
		Float anchorX = xoptions.getAnchorX();
		Float anchorY = xoptions.getAnchorY();
		// The anchor is applied only when both coordinates are given; a lone X or Y is ignored.
		if(anchorX != null && anchorY != null){
			options.anchor(anchorX, anchorY);
		}
		Boolean draggable = xoptions.getDraggable();
		if(draggable != null){
			options.draggable(draggable);
		}
		Boolean flat = xoptions.getFlat();
		if(flat != null){
			options.setFlat(flat);
		}
		Boolean perspective = xoptions.getPerspective();
		if(perspective != null){
			options.perspective(perspective);
		}
		Boolean visible = xoptions.getVisible();
		if(visible != null){
			options.visible(visible);
		}
		options.rotateAngle(xoptions.getRotateAngle());
		String snippet = xoptions.getSnippet();
		if(snippet != null){
			options.snippet(snippet);
		}
		String title = xoptions.getTitle();
		if(title != null){
			options.title(title);
		}
		return new GDMarker(mMap.addMarker(options));
	}

	/**
	 * Points and the dotted-line flag are always copied; the other fields follow the same
	 * only-if-set pattern. A custom texture must be a GDBitmapDescriptor.
	 */
	@Override
	public XPolyline addPolyLine(XPolylineOptions xoptions) {
		PolylineOptions polylineOptions = new PolylineOptions().addAll(toLatLngs(xoptions.getPoints()))
		.setDottedLine(xoptions.isDottedLine());
		if(xoptions.isSetColor()){
			polylineOptions.color(xoptions.getColor());
		}
		if(xoptions.isSetGeodesic()){
			polylineOptions.geodesic(xoptions.isGeodesic());
		}
		if(xoptions.isSetVisible()){
			polylineOptions.visible(xoptions.isVisible());
		}
		if(xoptions.isSetWidth()){
			polylineOptions.width(xoptions.getWidth());
		}
		if(xoptions.isSetZIndex()){
			polylineOptions.zIndex(xoptions.getzIndex());
		}
		
		Boolean useTexture = xoptions.getUseTexture();
		if(useTexture != null){
			polylineOptions.setUseTexture(useTexture);
		}
		if(xoptions.getCustomTexture() != null){
			polylineOptions.setCustomTexture(((GDBitmapDescriptor)xoptions.getCustomTexture()).mBd);
		}
		return new GDPolyline(mMap.addPolyline(polylineOptions));
	}

	/**
	 * Each click builds a fresh GDMarker around AMap's marker, so the listener gets a new wrapper
	 * object every time. Its boolean result goes straight back to AMap.
	 */
	@Override
	public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
		mMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return listener.onMarkerClick(new GDMarker(marker));
			}
		});
	}

	/**
	 * Both in-progress and finished camera changes are forwarded, each wrapped in a new
	 * GDCameraPosition.
	 */
	@Override
	public void setOnCameraChangeListener(
			final OnCameraChangeListener listener) {
		mMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				listener.onCameraChange(new GDCameraPosition(position));
			}
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				listener.onCameraChangeFinish(new GDCameraPosition(position));
			}
		});
	}

	@Override
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		mMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				listener.onMapLoaded();
			}
		});
	}

	/**
	 * The clicked point is copied field by field into an XLatLng with no further conversion.
	 */
	@Override
	public void setOnMapClickListener(final OnMapClickListener listener) {
		mMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latlng) {
				listener.onMapClick(new XLatLng(latlng.latitude, latlng.longitude));
			}
		});
	}

	@Override
	public void clear() {
		mMap.clear();
	}

	@Override
	public void reloadMap() {
		mMap.reloadMap();
	}

	/**
	 * This, getCameraPosition and getProjection each return a new wrapper on every call, around
	 * whatever AMap currently holds.
	 */
	@Override
	public XUISettings getUiSettings() {
		return new GDUISettings(mMap.getUiSettings());
	}

	@Override
	public XCameraPosition getCameraPosition() {
		return new GDCameraPosition(mMap.getCameraPosition());
	}

	@Override
	public XProjection getProjection() {
		return new GDProjection(mMap.getProjection());
	}

	/**
	 * The update must come from the GD camera update creator; any other XCameraUpdate fails the
	 * cast.
	 */
	@Override
	public void moveCamera(XCameraUpdate update) {
		mMap.moveCamera(((GDCameraUpdate)update).mUpdate);
	}

	@Override
	public void animateCamera(XCameraUpdate update) {
		mMap.animateCamera(((GDCameraUpdate)update).mUpdate);
	}

	/**
	 * The duration is passed on unchanged, and the adapter relays AMap's finish or cancel to the
	 * caller's callback.
	 */
	@Override
	public void animateCamera(XCameraUpdate update, 
			long duration, final CancelableCallback callback) {
		mMap.animateCamera(((GDCameraUpdate)update).mUpdate, duration, new AMap.CancelableCallback() {
			@Override
			public void onFinish() {
				callback.onFinish();
			}
			@Override
			public void onCancel() {
				callback.onCancel();
			}
		});
	}

	@Override
	public float getScalePerPixel() {
		return mMap.getScalePerPixel();
	}

	@Override
	public void setLoadOfflineData(boolean enabled) {
		mMap.setLoadOfflineData(enabled);
	}

	@Override
	public void setPointToCenter(int x, int y) {
		mMap.setPointToCenter(x, y);
	}

	/**
	 * Points are always copied; fill, stroke, visibility and z-index are copied only when set.
	 */
	@Override
	public XPolygon addPolygon(XPolygonOptions xoptions) {
		PolygonOptions polygonOptions = new PolygonOptions().addAll(toLatLngs(xoptions.getPoints()));
		if(xoptions.isSetFillColor()){
			polygonOptions.fillColor(xoptions.getFillColor());
		}
		if(xoptions.isSetStrokeColor()){
			polygonOptions.strokeColor(xoptions.getStrokeColor());
		}
		if(xoptions.isSetStrokeWidth()){
			polygonOptions.strokeWidth(xoptions.getStrokeWidth());
		}
		if(xoptions.isSetVisible()){
			polygonOptions.visible(xoptions.isVisible());
		}
		if(xoptions.isSetZIndex()){
			polygonOptions.zIndex(xoptions.getzIndex());
		}
		return new GDPolygon(mMap.addPolygon(polygonOptions));
	}

	/**
	 * The image is always set and must be a GDBitmapDescriptor. Placement comes from position when
	 * one is given, otherwise from the bounds, which must then be GD bounds.
	 */
	@Override
	public XGroundOverlay addGroundOverlay(XGroundOverlayOptions xoptions) {
		GroundOverlayOptions overlayOptions = new GroundOverlayOptions();
		Float anchorX = xoptions.getAnchorX();
		// The Y anchor is read only when the X anchor is non-null, so an X anchor must be paired
		// with a Y anchor.
		if(anchorX != null){
			overlayOptions.anchor(anchorX, xoptions.getAnchorY());
		}
		Float bearing = xoptions.getBearing();
		if(bearing != null){
			overlayOptions.bearing(bearing);
		}
		Float transparency = xoptions.getTransparency();
		if(transparency != null){
			overlayOptions.transparency(transparency);
		}
		overlayOptions.image(getBitmapDescriptor(xoptions.getImage()));
		XLatLng position = xoptions.getPosition();
		if(position != null){
			Integer positionWidth = xoptions.getPositionWidth();
			Integer positionHeight = xoptions.getPositionHeight();
			// With a height, both width and height are passed to AMap; without one, only the width
			// is passed.
			if(positionHeight != null){
				overlayOptions.position(toLatLng(position), positionWidth, positionHeight);
			}else{
				overlayOptions.position(toLatLng(position), positionWidth);
			}
		}else{
			overlayOptions.positionFromBounds(getBounds(xoptions.getPositionBounds()));
		}
		return new GDGroundOverlay(mMap.addGroundOverlay(overlayOptions));
	}

	/**
	 * Only the tile provider is copied, and it must be a GDTileProvider.
	 */
	@Override
	public XTileOverlay addTileOverlay(XTileOverlayOptions xoptions) {
		TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
		tileOverlayOptions.tileProvider(((GDTileProvider)xoptions.getXTileProvider()).getTileProvider());
		return new GDTileOverlay(mMap.addTileOverlay(tileOverlayOptions));
	}
	
	static BitmapDescriptor getBitmapDescriptor(XBitmapDescriptor b){
		return ((GDBitmapDescriptor)b).mBd;
	}
	
	/**
	 * The bounds object must wrap a GDLatLngBounds, as built by GDMapCreator.
	 */
	static LatLngBounds getBounds(XLatLngBounds b){
		return ((GDLatLngBounds)b.getBoundsInterface()).mBounds;
	}
	
	/**
	 * Copies latitude and longitude straight across with no coordinate conversion.
	 */
	static LatLng toLatLng(XLatLng latlng){
		return new LatLng(latlng.getLat(), latlng.getLng());
	}
	
	/**
	 * Builds a new list in iteration order; an empty iterable gives an empty list.
	 */
	static List<LatLng> toLatLngs(Iterable<XLatLng> iter){
		List<LatLng> list = new ArrayList<LatLng>();
		for(XLatLng latlng : iter){
			list.add(toLatLng(latlng));
		}
		return list;
	}
	
	static XLatLng toXLatLng(LatLng latlng){
		return new XLatLng(latlng.latitude, latlng.longitude);
	}
	
	/**
	 * Produces the same result as applying toXLatLng to each element, keeping the order.
	 */
	static List<XLatLng> toXLatLngs(Iterable<LatLng> iter){
		List<XLatLng> list = new ArrayList<>();
		for(LatLng latlng : iter){
			list.add(new XLatLng(latlng.latitude, latlng.longitude));
		}
		return list;
	}
}
