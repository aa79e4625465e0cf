/*
 * Wraps an AMap TileProvider so it can travel inside XTileOverlayOptions; GDMap.addTileOverlay
 * unwraps it through getTileProvider.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.TileProvider;
import com.garbenor.map.XTileProvider;

public class GDTileProvider implements XTileProvider{

	public GDTileProvider(TileProvider tileProvider) {
		super();
		this.tileProvider = tileProvider;
	}
	
	TileProvider tileProvider;

	public TileProvider getTileProvider(){
		return tileProvider;
	}
}
