/*
 * The map of one implementation, behind XMap.
 */
package com.garbenor.map;

public interface MapInterface {
	void clearDefaultMap(boolean hasText);

	XCircle addCircle(XCircleOptions options);

	XMarker addMarker(XMarkerOptions options);

	XPolyline addPolyLine(XPolylineOptions options);

	XPolygon addPolygon(XPolygonOptions options);

	XGroundOverlay addGroundOverlay(XGroundOverlayOptions options);

	XTileOverlay addTileOverlay(XTileOverlayOptions options);

	void setOnMarkerClickListener(OnMarkerClickListener listener);

	void setOnCameraChangeListener(OnCameraChangeListener listener);

	void setOnMapLoadedListener(OnMapLoadedListener listener);

	void setOnMapClickListener(OnMapClickListener listener);

	void clear();

	void reloadMap();

	XUISettings getUiSettings();

	XCameraPosition getCameraPosition();

	XProjection getProjection();

	void moveCamera(XCameraUpdate update);

	void animateCamera(XCameraUpdate update);

	void animateCamera(XCameraUpdate update, long duration, CancelableCallback callback);

	float getScalePerPixel();

	void setLoadOfflineData(boolean enabled);

	void setPointToCenter(int x, int y);
}
