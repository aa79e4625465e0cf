/*
 * A guide page: its start button leads to the next screen of the splash (main screen, or login).
 */
package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;

public class Guide2Activity extends BaseActivity {

	public static final int GuideVersion = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btnStart).setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.wq_activity_guide;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnStart) {
			StartActivity.launchNext(this);
		} else {
			super.onClick(v);
		}
	}
}
