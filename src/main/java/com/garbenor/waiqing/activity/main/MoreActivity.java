/*
 * The main screen's "more" tab: the settings. Back leaves to the home screen as the other tabs do.
 */
package com.garbenor.waiqing.activity.main;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.settings.SettingActivity;

public class MoreActivity extends SettingActivity {

	@Override
	public void onXBackPressed() {
		SystemUtils.launchHome(this);
	}
}
