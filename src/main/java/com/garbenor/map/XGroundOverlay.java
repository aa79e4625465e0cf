/*
 * An image laid on the ground of the map.
 */
package com.garbenor.map;

public interface XGroundOverlay extends XMapItem {
}
