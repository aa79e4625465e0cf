/*
 * The video player follows the device's rotation (sensor orientation) while it is shown.
 */
package com.garbenor.gallery.video;

import android.content.pm.ActivityInfo;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

public class VideoSensorActivityPlugin extends ActivityPlugin<BaseActivity> {

	@Override
	protected void onResume() {
		super.onResume();
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
