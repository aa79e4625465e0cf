/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): camera moves (to a target and zoom, to fit bounds, zoom steps).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition c, int w, int h) {
				return new CameraPosition(target, zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition c, int w, int h) {
				return position;
			}
		};
	}

	public static CameraUpdate changeLatLng(final LatLng target) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition c, int w, int h) {
				return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition c, int w, int h) {
				return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1);
	}

	public static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition c, int w, int h) {
				return new CameraPosition(c.target, c.zoom + amount, c.tilt, c.bearing);
			}
		};
	}

	/** Centres the bounds and takes the largest zoom at which they fit inside the padded view. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition c, int w, int h) {
				LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				double dx = Projection.worldX(bounds.northeast.longitude, 0) - Projection.worldX(bounds.southwest.longitude, 0);
				double dy = Projection.worldY(bounds.southwest.latitude, 0) - Projection.worldY(bounds.northeast.latitude, 0);
				double zx = dx <= 0 ? AMap.MAX_ZOOM : log2((w - 2.0 * padding) / dx);
				double zy = dy <= 0 ? AMap.MAX_ZOOM : log2((h - 2.0 * padding) / dy);
				return new CameraPosition(center, (float) Math.min(zx, zy), c.tilt, c.bearing);
			}
		};
	}

	private static double log2(double v) {
		return Math.log(Math.max(v, 1e-9)) / Math.log(2);
	}
}
