/*
 * Told when the screen it was added to is destroyed.
 */
package com.garbenor.waiqing;

public interface DestroyListener {
	void onDestroy(Destroyable destroyable);
}
