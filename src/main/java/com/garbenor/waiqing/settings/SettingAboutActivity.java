/*
 * About: the app's name and version.
 */
package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;

public class SettingAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tvName)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.setting_version, SystemUtils.getVersionName(this)));
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.setting_about;
		ba.mActivityLayoutId = R.layout.wq_setting_activity_about;
	}
}
