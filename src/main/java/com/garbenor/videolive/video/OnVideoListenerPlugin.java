/*
 * Screen plug-in told when recording or pushing starts and stops.
 */
package com.garbenor.videolive.video;

import com.garbenor.core.ActivityBasePlugin;

public interface OnVideoListenerPlugin extends ActivityBasePlugin {
	void onVideoRuning(boolean running);
}
