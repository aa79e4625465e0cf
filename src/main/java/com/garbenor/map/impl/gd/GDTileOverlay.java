/*
 * Holds the AMap TileOverlay returned by GDMap.addTileOverlay, exposing the native overlay through
 * getTileOverlay.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.TileOverlay;
import com.garbenor.map.XTileOverlay;

public class GDTileOverlay implements XTileOverlay {

	public GDTileOverlay(TileOverlay tileOverlay) {
		super();
		this.mTileOverlay = tileOverlay;
	}
	
	TileOverlay mTileOverlay;
	
	public TileOverlay getTileOverlay(){
		return mTileOverlay;
	}
}
