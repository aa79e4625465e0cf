/*
 * Titles the function screen with the home name the company set (kept at login), else the app
 * name.
 */
package com.garbenor.waiqing.activity.main;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.WQSharedPreferenceDefine;

public class HomeNameActivityPlugin extends ActivityPlugin<BaseActivity> {

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		String name = WQSharedPreferenceDefine.getStringValue(WQSharedPreferenceDefine.KEY_HomeName, null);
		if (TextUtils.isEmpty(name)) {
			name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		}
		if (activity.getTextViewTitle() != null) {
			activity.getTextViewTitle().setText(name);
		}
	}
}
