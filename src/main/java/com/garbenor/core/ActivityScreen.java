package com.garbenor.core;

import android.app.Activity;

/** The screen frame of an activity; modules register their own subclass with XScreenFactory. */
public class ActivityScreen extends BaseScreen {

	public ActivityScreen(Activity activity, BaseActivity.BaseAttribute attribute) {
		super(activity, attribute);
	}
}
