/*
 * Makes an activity's content view, or a given view, lay out as if the navigation bar were hidden.
 */
package com.garbenor.compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

@SuppressLint("InlinedApi")
public class WindowCompat {

	public static void setSystemUiVisibility(Activity activity){
		// The flag only changes layout; the navigation bar stays visible and content may draw
		// beneath it.
		activity.findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	}
	
	public static void setSystemUiVisibility(View view){
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
