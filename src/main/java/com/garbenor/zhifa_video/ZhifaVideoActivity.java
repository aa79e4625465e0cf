/*
 * Main screen of the recorder plug-in build: the live camera screen, with the recorder's login and
 * module runners registered when it opens.
 */
package com.garbenor.zhifa_video;

import android.os.Bundle;

import com.garbenor.waiqing.vediolive.OnLiveCameraActivity;

public class ZhifaVideoActivity extends OnLiveCameraActivity {

	static {
		ZhifaVideoApplication.setup();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ZhifaVideoApplication.registerRunners();
		super.onCreate(savedInstanceState);
	}
}
