/*
 * Told when an element is removed from an XMap.
 */
package com.garbenor.map;

public interface OnMapItemRemoveListener {
	void onMapItemRemoved(XMapItem item);
}
