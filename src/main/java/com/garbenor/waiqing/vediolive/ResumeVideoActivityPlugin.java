/*
 * Plug-in of the live camera screen told when the screen asks its video views to come back.
 */
package com.garbenor.waiqing.vediolive;

import com.garbenor.core.ActivityBasePlugin;

public interface ResumeVideoActivityPlugin extends ActivityBasePlugin {
	void onResumeVideo();
}
