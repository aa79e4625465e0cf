/*
 * Told when the keep/retake view of a picked picture shows or hides.
 */
package com.garbenor.camera;

public interface OnChooseViewListener {
	void onChooseViewVisiableChanged(boolean visible);
}
