/*
 * Static helpers for activities and views: reading proximity and flag extras from the launching
 * intent, vibrating, parsing size strings, toggling views by text and moving a task to the front.
 */
package com.garbenor.media.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;

public class XUtils {

	public static float getProximityValue(Activity activity){
		return activity.getIntent().getFloatExtra("proximity", 1.0f);
	}
	
	/**
	 * True only when the "proximity" extra is exactly 0; a missing extra reads as 1.0, giving
	 * false.
	 */
	public static boolean isPowerClose(Activity activity){
		return getProximityValue(activity) == 0.0f;
	}
	
	public static void vibrate(long milliseconds){
		((Vibrator)XApplication.getApplication().getSystemService(Context.VIBRATOR_SERVICE))
			.vibrate(milliseconds);
	}
	
	public static boolean isNearOpened(BaseActivity activity){
		return activity.getIntent().getBooleanExtra("near_opened", false);
	}
	
	public static boolean isRedOpened(BaseActivity activity){
		return activity.getIntent().getBooleanExtra("red_opened", false);
	}
	
	/**
	 * Splits on the first "x": "1280x720" gives {1280, 720}; a string without "x" makes substring
	 * throw, and non-numeric parts make parseInt throw.
	 */
	public static int[] parseSize(String strSize){
		int[] size = new int[2];
		int x_index = strSize.indexOf("x");
		size[0] = Integer.parseInt(strSize.substring(0, x_index));
		size[1] = Integer.parseInt(strSize.substring(x_index + 1, strSize.length()));
		return size;
	}
	
	/**
	 * When the text is empty or null, viewGone is hidden and the TextView keeps whatever text it
	 * had.
	 */
	public static void setTextEmptyGone(TextView textView,CharSequence text,View viewGone){
		if(TextUtils.isEmpty(text)){
			viewGone.setVisibility(View.GONE);
		}else{
			viewGone.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}
	
	public static String safeText(String str){
		return TextUtils.isEmpty(str) ? "" : str;
	}
	
	/**
	 * Uses MOVE_TASK_NO_USER_ACTION so the move is not treated as a user action.
	 */
	public static void resumeActivity(Activity activity){
		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
	}
}
