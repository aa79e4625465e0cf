/*
 * The camera screen's settings button: opens the recorder settings.
 */
package com.garbenor.videolive;

import android.content.Intent;
import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.video.R;
import com.garbenor.videolive.settings.VideoLiveSettingsActivity;

public class SettingsActivityPlugin extends ActivityPlugin<BaseActivity> implements View.OnClickListener {

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		View v = activity.findViewById(R.id.settings);
		if (v != null) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		mActivity.startActivity(new Intent(mActivity, VideoLiveSettingsActivity.class));
	}
}
