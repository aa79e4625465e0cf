/*
 * Shows a member's department and duty on a list row's text view, loaded once per user id with
 * the user-detail request (WQEventCode.HTTP_GetUserDetail) and kept for the other rows.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.widget.TextView;

import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.model.UserDetail;

public class UserDetailAdapterViewValueLoader extends AdapterViewValueLoader<TextView, String, UserDetail> {

	@Override
	protected UserDetail doInBackground(String userId) {
		Event e = AndroidEventManager.getInstance().runEvent(WQEventCode.HTTP_GetUserDetail, userId);
		return e.isSuccess() ? e.findReturnParam(UserDetail.class) : null;
	}

	@Override
	public void onUpdateEmpty(TextView tv, String userId) {
		tv.setText(null);
	}

	@Override
	public void onUpdateView(TextView tv, String userId, UserDetail detail) {
		tv.setText(detail.getInfo());
	}
}
