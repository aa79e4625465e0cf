/*
 * Desktop notice of the talk on devices with a talk key (X1): while another member speaks, a
 * notification names the speaker; it goes when they stop, on clean, and on release.
 */
package com.garbenor.duijiang.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.qcloud.suixinbo.utils.Constants;

public class ZuoMianNotifyManager {

	private static final int NOTIFY_ID = 0x2062;
	private static final String CHANNEL = "duijiang_speak";

	private final LiveService mService;
	private final NotificationManager mNotificationManager;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.BD_REMOTE_SPEACK_START.equals(intent.getAction())) {
				show(intent.getStringExtra("nickname"));
			} else {
				clean();
			}
		}
	};

	public ZuoMianNotifyManager(LiveService service) {
		mService = service;
		mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		IntentFilter filter = new IntentFilter(Constants.BD_REMOTE_SPEACK_START);
		filter.addAction(Constants.BD_REMOTE_SPEACK_STOP);
		service.registerReceiver(mReceiver, filter);
	}

	private void show(String nickname) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(mService, CHANNEL);
		} else {
			builder = new Notification.Builder(mService);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_speakerphone)
				.setContentTitle(nickname == null ? "" : nickname)
				.setOngoing(true);
		mNotificationManager.notify(NOTIFY_ID, builder.build());
	}

	public void clean() {
		mNotificationManager.cancel(NOTIFY_ID);
	}

	public void release() {
		mService.unregisterReceiver(mReceiver);
		clean();
	}
}
