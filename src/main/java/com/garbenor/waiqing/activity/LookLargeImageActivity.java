/*
 * Shows one picture file of this device (a downloaded large image) full screen.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class LookLargeImageActivity extends LookPhotosActivity2 {

	public static void launch(Activity activity, String filePath) {
		String uri = "file://" + filePath;
		ArrayList<String> pics = new ArrayList<String>();
		pics.add(uri);
		Intent intent = new Intent(activity, LookLargeImageActivity.class);
		intent.putExtra("current", uri);
		intent.putExtra("pics", pics);
		activity.startActivity(intent);
	}
}
