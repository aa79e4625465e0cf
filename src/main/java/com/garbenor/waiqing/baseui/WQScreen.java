/*
 * The field-work apps' screen frame: an ActivityScreen whose title takes the background, back
 * button and text colour that a module's theme gives (subclasses set the three fields).
 */
package com.garbenor.waiqing.baseui;

import android.app.Activity;
import android.widget.TextView;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;

public class WQScreen extends ActivityScreen {

	protected int mTitleBgId;
	protected int mBackBtnResId;
	protected int mTextColor;

	public WQScreen(Activity activity, BaseActivity.BaseAttribute attribute) {
		super(activity, attribute);
	}

	@Override
	public void initTitle() {
		super.initTitle();
		if (mTitleBgId != 0 && mViewTitle != null) {
			mViewTitle.setBackgroundResource(mTitleBgId);
		}
	}

	@Override
	public TextView onCreateTitleTextView(String text) {
		TextView tv = super.onCreateTitleTextView(text);
		if (mTextColor != 0) {
			tv.setTextColor(mTextColor);
		}
		return tv;
	}

	/** A screen that keeps its normal title while the app is in offline mode. */
	public static interface OfflineKeepTitle{
	}
}
