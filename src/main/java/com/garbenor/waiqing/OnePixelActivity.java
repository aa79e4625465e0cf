/*
 * A one-pixel, invisible screen KeepAliveManager shows while the screen is off so that the app
 * counts as in the foreground; it closes when the user is back.
 */
package com.garbenor.waiqing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class OnePixelActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setGravity(Gravity.START | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = 1;
		params.height = 1;
		window.setAttributes(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (((android.os.PowerManager) getSystemService(POWER_SERVICE)).isInteractive()) {
			finish();
		}
	}
}
