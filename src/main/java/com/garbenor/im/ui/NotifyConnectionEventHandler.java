/*
 * Shows the chat screen's "not connected" bar while the IM connection is down or logging in, and
 * hides it once logged in.
 */
package com.garbenor.im.ui;

import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;

public class NotifyConnectionEventHandler implements BaseActivity.ActivityEventHandler {

	private final View mViewPromptConnection;

	public NotifyConnectionEventHandler(View viewPromptConnection) {
		mViewPromptConnection = viewPromptConnection;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if (mViewPromptConnection == null) {
			return;
		}
		if (event.getEventCode() == EventCode.IM_Login) {
			mViewPromptConnection.setVisibility(event.isSuccess() ? View.GONE : View.VISIBLE);
		} else {
			mViewPromptConnection.setVisibility(View.VISIBLE);
		}
	}
}
