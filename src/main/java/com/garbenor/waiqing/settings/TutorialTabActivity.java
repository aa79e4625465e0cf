/*
 * The tutorials: the mobile-client tutorial list hosted as a tab. createIntent opens it at a tab.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.waiqing.activity.BaseTabActivity;

public class TutorialTabActivity extends BaseTabActivity {

	public static final String EXTRA_TAB = "tab";

	public static Intent createIntent(Activity activity, int tab) {
		Intent intent = new Intent(activity, TutorialTabActivity.class);
		intent.putExtra(EXTRA_TAB, tab);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab(TutorialListActivity.class, getString(R.string.tutorial_mobile_tab_title), R.drawable.tab_btn_more);
		int tab = getIntent().getIntExtra(EXTRA_TAB, 0);
		if (tab > 0 && tab < mTabClasses.size()) {
			mTabHost.setCurrentTab(tab);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = true;
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.setting_tutorial;
	}
}
