/*
 * The views of one voice-message row of the talk-group record: avatar, nickname, the voice icon
 * and its seconds, the transfer progress, the warning of a failed transfer and the unread mark.
 */
package com.garbenor.duijiang.uis.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class VoiceViewHolder {
	public ImageView mImageViewAvatar;
	public TextView mTextViewNickname;
	public ImageView mImageViewVoice;
	public TextView mTextViewVoice;
	public ProgressBar mProgressBar;
	public View mViewWarning;
	public View mViewUnread;
}
