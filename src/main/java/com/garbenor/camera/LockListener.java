/*
 * A short lock that throttles picture and video requests.
 */
package com.garbenor.camera;

public interface LockListener {
	void setLock(long delay);

	boolean isLocked();
}
