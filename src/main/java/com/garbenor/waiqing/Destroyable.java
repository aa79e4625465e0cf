/*
 * A screen others can ask to be told of its end.
 */
package com.garbenor.waiqing;

public interface Destroyable {
	void addDestroyListener(DestroyListener l);
}
