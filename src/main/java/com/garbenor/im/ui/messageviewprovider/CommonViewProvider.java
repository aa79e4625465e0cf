/*
 * A bubble row: inflates the left (received) or right (sent) bubble, lets the subclass put its
 * content view in it, then fills avatar and nickname and lets the subclass update the content.
 * The warning mark and the row's button both report a tap to the warning listener.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatMessagePlugin;

public abstract class CommonViewProvider<H extends CommonViewHolder> extends IMMessageViewProvider {

	protected final boolean mRight;
	protected View.OnClickListener mOnWarningClickListener;

	public CommonViewProvider(boolean right) {
		mRight = right;
	}

	public void setOnWarningClickListener(View.OnClickListener l) {
		mOnWarningClickListener = l;
	}

	protected abstract H onCreateViewHolder();

	protected abstract View onCreateContentView(Context context, H holder);

	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		H holder = convertView == null ? null : (H) convertView.getTag(R.id.tag_holder);
		if (holder == null || convertView.getTag(R.id.tag_provider) != this) {
			Context context = parent.getContext();
			convertView = LayoutInflater.from(context).inflate(
					mRight ? R.layout.xlibrary_message_right : R.layout.xlibrary_message_left, parent, false);
			holder = onCreateViewHolder();
			holder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
			holder.mTextViewNickname = (TextView) convertView.findViewById(R.id.tvNickname);
			holder.mContentView = (FrameLayout) convertView.findViewById(R.id.viewContent);
			holder.mViewWarning = convertView.findViewById(R.id.ivWarning);
			holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.pb);
			holder.mButton = (Button) convertView.findViewById(R.id.btn);
			holder.mTextViewTime = (TextView) convertView.findViewById(R.id.tvTime);
			View content = onCreateContentView(context, holder);
			if (content != null) {
				holder.mContentView.addView(content);
			}
			convertView.setTag(R.id.tag_holder, holder);
			convertView.setTag(R.id.tag_provider, this);
			onSetViewHolder(convertView, holder, message);
		}
		holder.mViewWarning.setTag(message);
		holder.mViewWarning.setOnClickListener(mOnWarningClickListener);
		holder.mButton.setTag(message);
		holder.mButton.setOnClickListener(mOnWarningClickListener);
		setShowWarningView(holder.mViewWarning, false);
		// a sender still named by his id is named as soon as the roster or his card knows him
		String name = message.getDisplayName();
		holder.mTextViewNickname.setText(!message.isFromSelf() && TextUtils.equals(name, message.getUserId())
				? ChatMessagePlugin.nameOf(name) : name);
		XApplication.setBitmap(holder.mImageViewAvatar, null, R.drawable.avatar_user);
		onUpdateView(holder, message);
		return convertView;
	}

	protected void onSetViewHolder(View v, H holder, XMessage message) {
	}

	protected abstract void onUpdateView(H holder, XMessage message);

	protected void setShowWarningView(View warning, boolean show) {
		warning.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
