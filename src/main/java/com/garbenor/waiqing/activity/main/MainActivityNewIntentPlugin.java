/*
 * A function's plugin that handles the main screen's intent to jump to that function; true when
 * handled.
 */
package com.garbenor.waiqing.activity.main;

import android.content.Intent;

public interface MainActivityNewIntentPlugin {
	boolean onHandleMainActivityNewIntent(MainActivity activity, Intent intent);
}
