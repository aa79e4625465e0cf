/*
 * Keeps the user's arrangement of a function's find panel (each filter item's position and
 * whether it is shown), per function, in the shared preferences "find_settings".
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.a.filteritem.FilterItemInfo;
import com.garbenor.waiqing.utils.WUtils;

public class FindSettingsHelper{

	private static SharedPreferences prefs(){
		return XApplication.getApplication().getSharedPreferences("find_settings", Context.MODE_PRIVATE);
	}

	public static String getFindId(Activity activity){
		return "find_" + WUtils.getFunId(activity);
	}

	public static void updateOrInsert(String findId,FilterItemInfo info){
		prefs().edit().putString(findId + "." + info.getId(), info.mPosition + "," + info.mVisible).commit();
	}

	/** The saved {position, visible(0)/hidden(1)} of a filter item, or null when none. */
	public static int[] getSetting(String findId,String filterId){
		String value = prefs().getString(findId + "." + filterId, null);
		if(value == null){
			return null;
		}
		String[] parts = value.split(",");
		try{
			return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
		}catch(RuntimeException e){
			return null;
		}
	}
}
