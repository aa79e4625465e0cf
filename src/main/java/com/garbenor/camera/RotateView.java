/*
 * A view that turns with the device orientation.
 */
package com.garbenor.camera;

public interface RotateView {
	void setDegree(int degree);
}
