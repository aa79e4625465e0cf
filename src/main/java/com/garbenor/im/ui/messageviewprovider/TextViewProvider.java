/*
 * Text messages (type 1), received on the left, sent on the right; a sent message that did not
 * reach the server carries the warning mark.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.im.XMessage;

public class TextViewProvider extends CommonViewProvider<TextViewProvider.TextViewHolder> {

	public static class TextViewHolder extends CommonViewHolder {
		public TextView mTextViewContent;
	}

	public TextViewProvider(boolean right) {
		super(right);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == XMessageTypes.TEXT && message.isFromSelf() == mRight;
	}

	@Override
	protected TextViewHolder onCreateViewHolder() {
		return new TextViewHolder();
	}

	@Override
	protected View onCreateContentView(Context context, TextViewHolder holder) {
		holder.mTextViewContent = new TextView(context);
		return holder.mTextViewContent;
	}

	@Override
	protected void onUpdateView(TextViewHolder holder, XMessage message) {
		holder.mTextViewContent.setText(message.getContent());
		if (mRight) {
			setShowWarningView(holder.mViewWarning, !message.isSendSuccess());
		}
	}
}
