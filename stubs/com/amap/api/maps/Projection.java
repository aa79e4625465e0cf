/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): screen points to positions and back (Web Mercator, 256-pixel tiles, camera target at the
 * view centre).
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public final class Projection {

	private final CameraPosition mCamera;
	private final int mWidth;
	private final int mHeight;

	Projection(CameraPosition camera, int width, int height) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
	}

	static double worldX(double lng, float zoom) {
		return (lng + 180) / 360 * 256 * Math.pow(2, zoom);
	}

	static double worldY(double lat, float zoom) {
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
	}

	public Point toScreenLocation(LatLng p) {
		double x = worldX(p.longitude, mCamera.zoom) - worldX(mCamera.target.longitude, mCamera.zoom) + mWidth / 2.0;
		double y = worldY(p.latitude, mCamera.zoom) - worldY(mCamera.target.latitude, mCamera.zoom) + mHeight / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point p) {
		double size = 256 * Math.pow(2, mCamera.zoom);
		double wx = worldX(mCamera.target.longitude, mCamera.zoom) + p.x - mWidth / 2.0;
		double wy = worldY(mCamera.target.latitude, mCamera.zoom) + p.y - mHeight / 2.0;
		double lng = wx / size * 360 - 180;
		double n = Math.PI - 2 * Math.PI * wy / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng sw = fromScreenLocation(new Point(0, mHeight));
		LatLng ne = fromScreenLocation(new Point(mWidth, 0));
		return new VisibleRegion(new LatLngBounds(sw, ne));
	}
}
