/*
 * Told when an animated camera move ends or is cancelled.
 */
package com.garbenor.map;

public interface CancelableCallback {
	void onFinish();

	void onCancel();
}
