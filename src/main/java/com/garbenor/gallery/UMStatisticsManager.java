/*
 * Registers for user login/logout and activity resume/pause callbacks, but every handler body is
 * empty, so these events do nothing here.
 */
package com.garbenor.gallery;

import android.app.Activity;

import com.garbenor.core.module.ActivityPauseListener;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;

public class UMStatisticsManager implements UserInitialListener,UserReleaseListener,
	ActivityResumeListener,ActivityPauseListener{
	
	@Override
	public void onUserInitial(String userId, boolean isAutoLogin) {
    }
    
	@Override
	public void onUserRelease(String userId) {
    }

	@Override
	public void onActivityResume(Activity act) {
	}

	@Override
	public void onActivityPause(Activity act) {
	}
    
}
