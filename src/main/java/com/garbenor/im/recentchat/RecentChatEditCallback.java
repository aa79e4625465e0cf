/*
 * Changes one recent chat in place (RecentChatManager.editRecentChat); returning true saves it.
 */
package com.garbenor.im.recentchat;

public interface RecentChatEditCallback {
	boolean onEditRecentChat(RecentChat recentChat);
}
