/*
 * Application listener type that adds nothing beyond AppBaseListener.
 */
package com.garbenor.camera;

import com.garbenor.core.module.AppBaseListener;

public class CameraAppManager implements AppBaseListener {

}
