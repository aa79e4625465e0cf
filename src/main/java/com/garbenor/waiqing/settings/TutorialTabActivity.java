/*
 * The tutorials: the mobile-client tutorial list the server publishes, hosted as a tab once it
 * has come. createIntent opens it at a tab.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.BaseTabActivity;

import java.util.List;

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
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.GetSafetyPackages,
				new SimpleGetListRunner<SafetyDetail>(URLUtils.GetSafetyPackages, SafetyDetail.class));
		AndroidEventManager.getInstance().pushEventEx(URLUtils.GetSafetyPackages, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isEventCode(URLUtils.GetSafetyPackages)) {
			// the server's tutorials travel in this screen's extras, which its tab takes
			List<SafetyDetail> list = event.isSuccess() ? event.findReturnParam(List.class) : null;
			getIntent().putExtras(TutorialListActivity.createIntent(this, list, null));
			addTab(TutorialListActivity.class, getString(R.string.tutorial_mobile_tab_title), R.drawable.tab_btn_more);
			int tab = getIntent().getIntExtra(EXTRA_TAB, 0);
			if (tab > 0 && tab < mTabClasses.size()) {
				mTabHost.setCurrentTab(tab);
			}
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
