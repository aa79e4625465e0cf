/*
 * Lets the messages of one recent-chat id notify only while the new-message setting of the given
 * key is on.
 */
package com.garbenor.waiqing.im;

import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;

public class SimpleMessageNotifyProvider implements XMessageRecentChatProvider.MessageNotifyProvider {

	private final String mKey;

	public SimpleMessageNotifyProvider(String key) {
		mKey = key;
	}

	@Override
	public boolean isNotify(XMessage message) {
		return SettingNewMessageNotifyActivity.isNotify(mKey);
	}
}
