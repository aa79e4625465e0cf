/*
 * The chat panel's video entry: records a short video with the system camera app; the chat screen
 * sends the recorded file as a file message.
 */
package com.garbenor.im.message.video;

import android.content.Intent;
import android.provider.MediaStore;

import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;

public class VideoSendPlugin extends SendPlugin {

	public VideoSendPlugin(String name, int icon) {
		super(name, icon);
	}

	@Override
	public void onSend(ChatActivity activity) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
		activity.startActivityForResult(intent, ChatActivity.RequestCode_SendFile);
	}
}
