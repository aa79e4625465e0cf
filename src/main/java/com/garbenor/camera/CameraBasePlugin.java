/*
 * Empty interface that declares no methods for implementers.
 */
package com.garbenor.camera;

public interface CameraBasePlugin {

}
