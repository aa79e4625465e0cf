/*
 * Listener whose onMapCleared receives the XMap that was cleared.
 */
package com.garbenor.map;

public interface OnMapClearListener {

	public void onMapCleared(XMap map);
}
