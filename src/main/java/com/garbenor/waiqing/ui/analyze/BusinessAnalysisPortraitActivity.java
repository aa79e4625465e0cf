/*
 * An analysis page shown full screen in portrait, without title.
 */
package com.garbenor.waiqing.ui.analyze;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.garbenor.waiqing.ui.a.web.WebViewActivity;

public class BusinessAnalysisPortraitActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}
}
