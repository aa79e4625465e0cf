/*
 * A camera move, made by the map implementation (XCameraUpdateFactory).
 */
package com.garbenor.map;

public interface XCameraUpdate {
}
