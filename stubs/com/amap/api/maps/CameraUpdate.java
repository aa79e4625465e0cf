/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): a camera move: computes the new camera from the current one and the view size.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

	abstract CameraPosition apply(CameraPosition current, int width, int height);
}
