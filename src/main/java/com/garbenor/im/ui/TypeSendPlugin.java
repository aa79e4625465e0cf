/*
 * A send entry that hands its type to the chat screen (1: a photo from the gallery or camera).
 */
package com.garbenor.im.ui;

public class TypeSendPlugin extends SendPlugin {

	private final int mType;

	public TypeSendPlugin(String name, int icon, int type) {
		super(name, icon);
		mType = type;
	}

	public int getType() {
		return mType;
	}

	@Override
	public void onSend(ChatActivity activity) {
		activity.onSendPluginType(mType);
	}
}
