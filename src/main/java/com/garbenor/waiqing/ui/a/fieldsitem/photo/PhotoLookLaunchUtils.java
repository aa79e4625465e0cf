/*
 * Opens the photos of a detail screen's photo item in the read-only viewer, at the one tapped.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Activity;

import com.garbenor.common.LookPhotosActivity;

import java.util.ArrayList;

public class PhotoLookLaunchUtils {

	public static void launchDetailLookPhotosActivity(Activity activity, String current, ArrayList<String> pics) {
		LookPhotosActivity.launch(activity, current, pics);
	}
}
