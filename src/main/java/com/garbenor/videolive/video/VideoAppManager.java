/*
 * Manager of a recorder build: makes the video-back (live push) plug-in of the camera service.
 */
package com.garbenor.videolive.video;

import com.garbenor.core.module.AppBaseListener;
import com.garbenor.videolive.video.videoback.VideoBackServicePlugin;

public interface VideoAppManager extends AppBaseListener {
	VideoBackServicePlugin createVideoBackServicePlugin();
}
