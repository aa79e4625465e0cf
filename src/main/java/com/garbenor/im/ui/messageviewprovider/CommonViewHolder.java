/*
 * The views every chat bubble row has: avatar, nickname, the content area, the warning mark of a
 * failed transfer, a progress bar and an action button.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CommonViewHolder {

	public ImageView mImageViewAvatar;
	public TextView mTextViewNickname;
	public FrameLayout mContentView;
	public View mViewWarning;
	public ProgressBar mProgressBar;
	public Button mButton;
	public TextView mTextViewTime;
}
