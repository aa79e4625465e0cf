/*
 * A short lock that throttles picture and video requests.
 */
package com.garbenor.camera;

public interface LockListener {
	void setLock(long delay);

	boolean isLocked();

	/** true when locked already; else locks for delay ms. */
	boolean checkAndLocked(long delay);
}
