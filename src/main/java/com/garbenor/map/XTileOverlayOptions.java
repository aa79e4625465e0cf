/*
 * Options for a tile overlay; they carry the tile provider, which stays null until it is set.
 */
package com.garbenor.map;

public class XTileOverlayOptions {

    XTileProvider mXTileProvider;

    public XTileProvider getXTileProvider() {
        return mXTileProvider;
    }

    public void setXTileProvider(XTileProvider xTileProvider) {
        this.mXTileProvider = xTileProvider;
    }

}
