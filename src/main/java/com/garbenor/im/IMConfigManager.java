/*
 * Per-chat IM settings of the signed-in user (whether a chat's messages are notified) and how an
 * IM notification alerts (sound and vibration).
 */
package com.garbenor.im;

import android.app.Notification;

import com.garbenor.common.UserSharedPreferenceDefine;

public class IMConfigManager {

	private static final IMConfigManager sInstance = new IMConfigManager();

	public static IMConfigManager getInstance() {
		return sInstance;
	}

	/** Whether messages of the chat id are notified; defValue until the user chose. */
	public boolean isNotify(String id, boolean defValue) {
		return UserSharedPreferenceDefine.getBoolValue("im_notify_" + id, defValue);
	}

	public static void initNotificationSoundAndVibrate(Notification n) {
		n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
	}
}
