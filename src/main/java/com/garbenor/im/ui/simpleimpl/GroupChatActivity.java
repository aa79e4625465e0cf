/*
 * The chat of an IM group (extras id: the group, name); messages go to the group's room.
 */
package com.garbenor.im.ui.simpleimpl;

import com.garbenor.im.ui.ChatActivity;

public class GroupChatActivity extends ChatActivity {

	@Override
	protected boolean isGroupChat() {
		return true;
	}
}
