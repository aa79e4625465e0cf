/*
 * A manager (XApplication.addManager) that opens the screen of a recent chat it owns; returning
 * true stops the default chat screen from opening.
 */
package com.garbenor.im.recentchat;

import com.garbenor.core.BaseActivity;

public interface RecentChatLaunchPlugin {
	boolean onLaunchRecentChat(BaseActivity activity, RecentChat recentChat);
}
