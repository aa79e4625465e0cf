/*
 * Registered by the main screen when it shows its own "more" tab (MoreActivity, the settings).
 * Once the tabs are loaded it opens the "more" tab when the main screen was started with the
 * extra "tab" naming it ("more").
 */
package com.garbenor.waiqing.settings;

import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.activity.main.MoreActivity;

public class MoreTabLoadPlugin implements MainActivity.MainTabLoadFinishPlugin {

	@Override
	public void onMainTabLoadFinish(MainActivity activity) {
		if ("more".equals(activity.getIntent().getStringExtra("tab"))) {
			activity.setCurrentTabByClass(MoreActivity.class);
		}
	}
}
