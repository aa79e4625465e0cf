/*
 * The company notices: a row of their own among the recent chats (its id is Id), which opens the
 * notice list.
 */
package com.garbenor.waiqing.im;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatLaunchPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.ui.activity.NoticeBulletinActivity;

public class NoticeBulletinManager implements RecentChatLaunchPlugin {

	public static final String Id = "notice_bulletin";

	public NoticeBulletinManager() {
		RecentChatManager.getInstance().registerConstantId(Id, XApplication.getApplication().getString(R.string.notice_bulletin));
	}

	@Override
	public boolean onLaunchRecentChat(BaseActivity activity, RecentChat recentChat) {
		if (Id.equals(recentChat.getId())) {
			SystemUtils.launchActivity(activity, NoticeBulletinActivity.class);
			return true;
		}
		return false;
	}
}
