/*
 * A recorder of camera preview frames (see PreviewVideoEncoder).
 */
package com.garbenor.videolive.video.preview;

import com.garbenor.camera.video.VideoEngine;

public interface PreviewVideoEngine extends VideoEngine {
}
