/*
 * Map helpers: position of a location, distance between two positions, conversion between the
 * national (GCJ-02) and BD-09 coordinate systems, and applying marker options to a marker that
 * is already on the map.
 */
package com.garbenor.map;

public class MapUtils {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double EARTH_RADIUS = 6378137.0;

	public static XLatLng toLatLng(XLocation<?> location) {
		return new XLatLng(location.getLatitude(), location.getLongitude());
	}

	/** Great-circle distance in metres. */
	public static float calculateLocationDistance(XLatLng a, XLatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	public static XLatLng gcj02_To_Bd09(double lat, double lng) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new XLatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	public static XLatLng bd09_To_Gcj02(double lat, double lng) {
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new XLatLng(z * Math.sin(theta), z * Math.cos(theta));
	}

	/** Gives a marker on the map the set values of options. */
	public static void setMarkerOptions(XMarker marker, XMarkerOptions options) {
		if (options.getPos() != null) {
			marker.setPosition(options.getPos(), false);
		}
		if (options.getIcon() != null) {
			marker.setIcon(options.getIcon());
		}
		if (options.getAnchorX() != null && options.getAnchorY() != null) {
			marker.setAnchor(options.getAnchorX(), options.getAnchorY());
		}
		if (options.getDraggable() != null) {
			marker.setDraggable(options.getDraggable());
		}
		if (options.getFlat() != null) {
			marker.setFlat(options.getFlat());
		}
		if (options.getPerspective() != null) {
			marker.setPerspective(options.getPerspective());
		}
		if (options.getVisible() != null) {
			marker.setVisible(options.getVisible());
		}
		if (options.getTitle() != null) {
			marker.setTitle(options.getTitle());
		}
		if (options.getSnippet() != null) {
			marker.setSnippet(options.getSnippet());
		}
	}
}
