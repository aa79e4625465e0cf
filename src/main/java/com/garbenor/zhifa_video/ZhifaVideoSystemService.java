/*
 * Daemon of the recorder plug-in, started by the plug-in runtime on install and by the IM manager
 * for each "live_invite" notice: a foreground service that shows the video-back invitation
 * (action, time and JSON content handed on to VideoBackDialogActivity).
 */
package com.garbenor.zhifa_video;

import android.content.Intent;

import com.garbenor.compat.FocegroundService;
import com.garbenor.videolive.VideoBackDialogActivity;

public class ZhifaVideoSystemService extends FocegroundService {

	static {
		ZhifaVideoApplication.setup();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null && "live_invite".equals(intent.getStringExtra("action"))) {
			Intent dialog = new Intent(this, VideoBackDialogActivity.class);
			dialog.putExtras(intent);
			dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialog);
		}
		return START_STICKY;
	}
}
