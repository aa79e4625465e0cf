package com.garbenor.core;

/** A callback with one value. */
public interface Listener<T> {
	void onListenCallback(T value);
}
