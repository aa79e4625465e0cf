/*
 * An entry of the chat screen's "more" panel (photo, video, location ...): its name and icon, and
 * what it does when chosen.
 */
package com.garbenor.im.ui;

public abstract class SendPlugin {

	protected String mName;
	protected int mIcon;

	public SendPlugin(String name, int icon) {
		mName = name;
		mIcon = icon;
	}

	public String getName() {
		return mName;
	}

	public int getIcon() {
		return mIcon;
	}

	public abstract void onSend(ChatActivity activity);
}
