/*
 * Static Android helpers with no shared state. They cover view sizing, margins and visibility,
 * parsing of numbers, colors and JSON that swallows errors and returns defaults, day-boundary and
 * week arithmetic on timestamps, URL query parsing, and package and system queries, several of
 * them through reflection. Most resource and package lookups go through
 * XApplication.getApplication(), so they need the application object to exist first. A few methods
 * chain together: install hands off to innerinstall, the formatPrice overloads feed through
 * safeParseDouble, and canAutoStart combines the manufacturer check with the two auto-start
 * checks.
 */
package com.garbenor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AppOpsManager;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.broadcast.BootCompletedReceiver;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.RequestPermissionsListener;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.NameProtocol;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class XUtils {

	/**
	 * Destroys the embedded activity with the given id, then reaches into LocalActivityManager's
	 * private fields to drop the record kept under that id from both its map and its list, so
	 * later lookups by that id no longer find it. Returns true whenever the group has a manager,
	 * even if the reflective cleanup threw and was only logged.
	 */
	@SuppressLint("NewApi")
	public static boolean destroy(ActivityGroup activityGroup,String activityId){
		LocalActivityManager lam = activityGroup.getLocalActivityManager();
		if(lam != null){
			lam.destroyActivity(activityId, false);
			try{
				// The field names are private members of the platform class; if a platform build
				// lacks them, getDeclaredField throws and the catch below skips the cleanup.
				Field field = LocalActivityManager.class.getDeclaredField("mActivities");
				if(field != null){
					field.setAccessible(true);
					Map<String, Object> lamAcs = (Map<String, Object>) field.get(lam);
					if (lamAcs != null){
						lamAcs.remove(activityId);
					}
					
					Field field2 = LocalActivityManager.class.getDeclaredField("mActivityArray");
					if (field2 != null){
						field2.setAccessible(true);
						ArrayList<Object> acArray = (ArrayList<Object>) field2.get(lam);
						if(acArray != null){
							for (Object activityRecord : acArray){
								Field field3 = activityRecord.getClass().getDeclaredField("id");
								if(field3 != null){
									field3.setAccessible(true);
									if (activityId.equals(field3.get(activityRecord))){
										// Removing from the list inside a for-each is only
										// tolerable because the loop breaks right after;
										// continuing would make the iterator throw
										// ConcurrentModificationException.
										acArray.remove(activityRecord);
										break;
									}
								}
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	public static String getString(int id){
		return XApplication.getApplication().getString(id);
	}
	
	public static String getString(int id,Object... args){
		return XApplication.getApplication().getString(id, args);
	}
	
	@SuppressWarnings("deprecation")
	public static int getColor(int id){
		return XApplication.getApplication().getResources().getColor(id);
	}
	
	/**
	 * A missing id is ignored rather than throwing, so this is safe to call on layouts that may
	 * lack the view.
	 */
	public static void hideView(Activity activity,int id){
		View v = activity.findViewById(id);
		if(v != null){
			v.setVisibility(View.GONE);
		}
	}
	
	public static void showView(Activity activity,int id){
		View v = activity.findViewById(id);
		if(v != null){
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The view's layout params must be MarginLayoutParams or the cast throws. setLayoutParams,
	 * which requests a new layout, is called only when the value actually changes.
	 */
	public static void setViewMarginLeft(View v,int leftMargin){
		MarginLayoutParams mlp = (MarginLayoutParams) v.getLayoutParams();
		if(mlp.leftMargin != leftMargin){
			mlp.leftMargin = leftMargin;
			v.setLayoutParams(mlp);
		}
	}
	
	public static void setViewMarginRight(View v,int rightMargin){
		MarginLayoutParams mlp = (MarginLayoutParams) v.getLayoutParams();
		if(mlp.rightMargin != rightMargin){
			mlp.rightMargin = rightMargin;
			v.setLayoutParams(mlp);
		}
	}
	
	public static void setViewMarginTop(View v,int topMargin){
		MarginLayoutParams mlp = (MarginLayoutParams) v.getLayoutParams();
		if(mlp.topMargin != topMargin){
			mlp.topMargin = topMargin;
			v.setLayoutParams(mlp);
		}
	}
	
	public static void setViewMarginBottom(View v,int bottomMargin){
		MarginLayoutParams mlp = (MarginLayoutParams) v.getLayoutParams();
		if(mlp.bottomMargin != bottomMargin){
			mlp.bottomMargin = bottomMargin;
			v.setLayoutParams(mlp);
		}
	}
	
	/**
	 * Like the margin setters, this writes back and triggers a layout pass only when the size
	 * differs from what is already set.
	 */
	public static void setViewLayoutParamsHeight(View v,int height){
		LayoutParams lp = v.getLayoutParams();
		if(lp.height != height){
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}
	
	public static void setViewLayoutParamsWidth(View v,int width){
		LayoutParams lp = v.getLayoutParams();
		if(lp.width != width){
			lp.width = width;
			v.setLayoutParams(lp);
		}
	}
	
	public static void setViewLayoutParamsSize(View v,int width,int height){
		LayoutParams lp = v.getLayoutParams();
		if(lp.width != width || lp.height != height){
			lp.width = width;
			lp.height = height;
			v.setLayoutParams(lp);
		}
	}

	/**
	 * The view is measured with no size limits, laid out at the origin at its measured size, and
	 * then rendered into its drawing cache. This lets a view that was never attached to a window
	 * still produce a bitmap.
	 */
	public static Bitmap getViewBitmap(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	
	/**
	 * Compares the global visible rectangles of the two views, so the result is the vertical
	 * distance between their visible tops. A partly clipped view reports the top of its visible
	 * part, not of its full bounds.
	 */
	public static int getViewTop(View v,View parent){
		Rect rectTopParent = new Rect();
		parent.getGlobalVisibleRect(rectTopParent);
		Rect rectThread = new Rect();
		v.getGlobalVisibleRect(rectThread);
		int top = rectThread.top - rectTopParent.top;
		return top;
	}
	
	public static int getViewBottom(Activity activity,View v){
		View parent = activity.findViewById(android.R.id.content);
		return getViewBottom(v, parent);
	}
	/**
	 * Returns how far the visible bottom of v sits above the visible bottom of parent. For
	 * example, a parent bottom of 1920 and a view bottom of 1800 give 120.
	 */
	public static int getViewBottom(View v,View parent){
		Rect rectTopParent = new Rect();
		parent.getGlobalVisibleRect(rectTopParent);
		Rect rectThread = new Rect();
		v.getGlobalVisibleRect(rectThread);
		int bottom = rectTopParent.bottom - rectThread.bottom;
		return bottom;
	}

	/**
	 * Appends to the caller's list without clearing it first. Because String.split returns one
	 * element for input with no comma, an empty string adds a single empty id.
	 */
	public static void userIdsToList(List<String> listUserId,
			String sUserIds) {
		if (sUserIds != null) {
			String[] userIds = sUserIds.split(",");
			if (userIds != null) {
				for (String id : userIds) {
					listUserId.add(id);
				}
			}
		}
	}
	
	public static void sendShortMessage(Activity activity,String tel) {
		try {
			Intent in = new Intent(Intent.ACTION_SENDTO);
			in.setData(Uri.parse("smsto:"+ tel));
			activity.startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * time is in seconds, since it is compared against the current time divided by 1000. The limit
	 * is 30 days, which is 2,592,000 seconds.
	 */
	public static boolean isOverOneMonth(long time){
		long timediff = System.currentTimeMillis() / 1000 - time;
		return timediff > 30 * 24 * 60 * 60L;
	}
	
	/**
	 * The unread value is encoded. A positive value is shown as a count capped at "99+". Zero
	 * hides both views. -1 hides the count and shows the separate marker view. Any other negative
	 * value -n shows the count n-1.
	 */
	public static void updateUnreadUI(TextView tvUnread,View viewUnread,int unread){
		if(unread > 0){
			tvUnread.setVisibility(View.VISIBLE);
			if(unread > 99){
				tvUnread.setText("99+");
			}else{
				tvUnread.setText(String.valueOf(unread));
			}
			if(viewUnread != null){
				viewUnread.setVisibility(View.GONE);
			}
		}else if(unread == 0){
			tvUnread.setVisibility(View.GONE);
			if(viewUnread != null){
				viewUnread.setVisibility(View.GONE);
			}
		}else if(unread == -1){
			tvUnread.setVisibility(View.GONE);
			if(viewUnread != null){
				viewUnread.setVisibility(View.VISIBLE);
			}
		}else{
			tvUnread.setVisibility(View.VISIBLE);
			// For example, -5 gives 4 and shows "4", while -101 gives 100 and shows "99+".
			int iRealUnread = Math.abs(unread) - 1;
			if(iRealUnread > 99){
				tvUnread.setText("99+");
			}else{
				tvUnread.setText(String.valueOf(iRealUnread));
			}
			if(viewUnread != null){
				viewUnread.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Location.distanceBetween writes the distance in meters into results[0]; only that first slot
	 * is requested here.
	 */
	public static float calculateLocationDistance(double lat1, double lng1,
			double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}
	
	public static double calculatePointDistance(Point p1,Point p2){
		return Math.sqrt(Math.pow(p1.x - p2.x,2) + Math.pow(p1.y - p2.y, 2));
	}
	
	public static double calculatePointDistance(PointF p1,PointF p2){
		return Math.sqrt(Math.pow(p1.x - p2.x,2) + Math.pow(p1.y - p2.y, 2));
	}
	
	/**
	 * Returns true only for an XHttpException whose error id is 11000. Every other exception, and
	 * null, gives false.
	 */
	public static boolean isDeleteError(Exception e){
		return e != null && e instanceof XHttpException && ((XHttpException)e).getErrorId() == 11000;
	}
	
	@SuppressWarnings("deprecation")
	public static void launchDevelopmentSetttings(Activity activity){
		Intent intent=new Intent();
	    intent.setAction("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try{
	    	activity.startActivity(intent);
	    }catch(ActivityNotFoundException e){
	    	intent.setAction(Settings.ACTION_SETTINGS);
	    	try{
	    		activity.startActivity(intent);
	    	}catch(Exception e1){}
	    }catch(Exception e2){
	    	intent.setAction(Settings.ACTION_SETTINGS);
	    	try{
	    		activity.startActivity(intent);
	    	}catch(Exception e3){}
	    }
	}
	
	/**
	 * Null or unparsable input gives 0, so callers cannot tell a bad value from a real "0".
	 */
	public static double safeParseDouble(String d){
		try{
			return Double.parseDouble(d);
		}catch(Exception e){
			
		}
		return 0;
	}
	
	public static int safeParseColor(String color){
		return safeParseColor(color, 0);
	}
	
	/**
	 * Color.parseColor throws on null or malformed text such as "red!" or "#12345". The exception
	 * is logged and defaultColor is returned instead.
	 */
	public static int safeParseColor(String color,int defaultColor){
		try{
			return Color.parseColor(color);
		}catch(Exception e){
			e.printStackTrace();
		}
		return defaultColor;
	}
	
	public static float safeParseFloat(String f){
		try{
			return Float.parseFloat(f);
		}catch(Exception e){
			
		}
		return 0;
	}
	
	/**
	 * Joins the ids with commas and trims the trailing separator. For example, ids 3 and 7 build
	 * "3,7," and return "3,7". An empty collection returns "".
	 */
	public static <T extends IDObject> String buildHttpIdsParam(Collection<T> listDynamicType){
		StringBuffer sb = new StringBuffer();
		for(T dt : listDynamicType){
			sb.append(dt.getId()).append(",");
		}
		if(sb.length() > 0){
			return sb.substring(0, sb.length() - 1);
		}
		return "";
	}
	
	/**
	 * Does nothing unless the file exists. On API 26 and above it first asks PackageManager
	 * whether this app may request package installs. If not, and the context is a BaseActivity, it
	 * requests the install permission and installs once any result arrives. Other contexts, and
	 * older API levels, install directly.
	 */
	public static void install(final Context context,final File file){
		if(file != null && file.exists()){
			if(Build.VERSION.SDK_INT >= 26){
				boolean can = false;
				try{
					// canRequestPackageInstalls is called reflectively. If the call fails, can
					// stays false and the permission path is taken.
					Method m = PackageManager.class.getDeclaredMethod("canRequestPackageInstalls");
					m.setAccessible(true);
					can = (Boolean) m.invoke(context.getPackageManager());
				}catch(Exception e){
					e.printStackTrace();
				}
				if(can){
					innerinstall(context, file);
				}else{
					// A one-shot plugin that runs the install on the first permission result,
					// whether granted or denied, and then removes itself. Request code 1 is not
					// checked in the callback.
					if(context instanceof BaseActivity){
						((BaseActivity)context).registerPlugin(new RequestPermissionsListener() {
							
							@Override
							public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
								innerinstall(context, file);
								((BaseActivity)context).removePlugin(this);
							}
						});
						ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 1);
					}else{
						innerinstall(context, file);
					}
				}
				
			}else{
				innerinstall(context, file);
			}
		}
	}
	
	/**
	 * Opens the system package installer on the file, passing a URI prepared by
	 * FileUriPermissionCompat. If starting it throws, the screen for unknown-source installs is
	 * opened instead, and a failure there is only logged.
	 */
	private static void innerinstall(final Context context,final File file){
		try{  
		    Intent intent = new Intent();
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		    intent.setAction(Intent.ACTION_VIEW);
		    intent.setDataAndType(FileUriPermissionCompat.adaptUriAndGrantPermission(context, intent, file), "application/vnd.android.package-archive");
		    context.startActivity(intent);  
		}catch(Exception e){  
			e.printStackTrace();
			try{
	    		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);  
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    context.startActivity(intent);
	    	}catch(Exception ex){  
	    		ex.printStackTrace();
	    	}
		}
	}
	
	/**
	 * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY, which lets
	 * callers check before calling startActivity.
	 */
	public static boolean queryAppInfo(Intent intent,Context context) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return apps.size() != 0;
	}
	
	/**
	 * 获取某天0点时间
	 * @param time 秒或毫秒
	 */
	public static long getDayZeroClockSecond(long time) {
		// Seconds or milliseconds are told apart by digit count. A 10-digit value such as
		// 1700000000 is taken as seconds and multiplied by 1000, while a 13-digit value is used as
		// milliseconds. Either way the result is the local midnight of that day, in seconds.
		if (String.valueOf(time).length() > 10) {
			Calendar c = DateUtils.ThreadLocalCalendar.get();
			c.setTimeInMillis(time);
			setZeroClock(c);
			return c.getTimeInMillis() / 1000;
		} else {
			Calendar c = DateUtils.ThreadLocalCalendar.get();
			c.setTimeInMillis(time * 1000);
			setZeroClock(c);
			return c.getTimeInMillis() / 1000;
		}
	}

	/**
	 * 获取某天0点时间
	 *
	 * @param time 毫秒
	 */
	public static long getDayZeroClockMillis(long time) {
		// Unlike the seconds version, the input must be milliseconds and the result stays in
		// milliseconds.
		Calendar c = DateUtils.ThreadLocalCalendar.get();
		c.setTimeInMillis(time);
		setZeroClock(c);
		return c.getTimeInMillis();
	}

	/**
	 * Only the time-of-day fields are cleared, so the date and time zone the calendar already
	 * holds decide which midnight this gives.
	 */
	public static void setZeroClock(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * 获取某天最后一秒时间
	 */
	public static long getDayLastSecond(long time) {
		// The input is in milliseconds and the result is in seconds: 23:59:59 local time of that
		// day, with the 999 ms dropped by the division. A time of 0 is treated as unset and
		// returns 0.
		if (time == 0){
			return 0;
		}

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * 获取某天最后一秒时间
	 */
	public static long getDayLastMillis(long time) {
		// Same as getDayLastSecond but returns milliseconds, ending at .999. Zero again means
		// unset.
		if (time == 0){
			return 0;
		}

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTimeInMillis();
	}
	
	/**
	 * A coordinate that is exactly 0 counts as missing and yields "". Otherwise the result is the
	 * distance in whole meters as text.
	 */
	public static String getLocationOffset(double lat1, double lng1,double lat2, double lng2){
		if (lat1 != 0 && lng1 != 0 && lat2 != 0 && lng2 != 0) {
			return String.valueOf(Math.round(calculateLocationDistance(lat1, lng1, lat2, lng2)));
		}
		return "";
	}
	
	public static String formatPrice(String price,String pattern){
		return formatPrice(safeParseDouble(price),pattern);
	}
	
	/**
	 * DecimalFormat rounds to the pattern. With "0.00", 3.456 becomes "3.46" and 5 becomes "5.00".
	 * Through the String overload, unparsable text becomes 0 and is shown as "0.00".
	 */
	public static String formatPrice(double price,String pattern){
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(price);
	}
	
	public static String formatPrice(double price){
		return formatPrice(price,"0.00");
	}
	
	public static String formatPrice(String price){
		return formatPrice(price,"0.00");
	}
	
	/**
	 * Null, empty, and any string made only of '0' and '.' count as zero. For example, "0.00" and
	 * "." give true, while "0.01" and "-0" give false.
	 */
	public static boolean isZero(String price){
		if(TextUtils.isEmpty(price)){
			return true;
		}
		char c;
		for(int i = 0,size = price.length();i < size;++i){
			c = price.charAt(i);
			if(c != '0' && c != '.'){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A null b takes defaultValue. For example, null with default true sends "1", and false sends
	 * "0" whatever the default.
	 */
	public static String booleanToHttpValue(Boolean b,boolean defaultValue){
		return  (b == null ? !defaultValue:!b) ? "0" : "1";
	}
	
	/**
	 * Only the exact string "1" is true; "true", " 1" and null are false.
	 */
	public static boolean httpValueToBoolean(String v){
		return "1".equals(v);
	}
	
	public static JSONArray safeToJsonArray(String data){
		try{
			return new JSONArray(data);
		}catch(Exception e){
			return new JSONArray();
		}
	}
	
	public static JSONObject safeToJsonObject(String data){
		try{
			return new JSONObject(data);
		}catch(Exception e){
			return new JSONObject();
		}
	}
	
	public static JSONObject safePutMapToJsonObject(JSONObject json,HashMap<String, String> map){
		return JsonParseUtils.safePutMapToJsonObject(json, map);
	}
	
	/**
	 * Copies map entries into json, skipping values equal to the literal string "null" and keys
	 * json already has, so existing values always win. Any exception stops the remaining copies
	 * without notice.
	 */
	public static void safePutMapToJsonObjectFilter(JSONObject json,HashMap<String, String> map){
		try{
			Iterator<?> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
	            Entry<?, ?> entry = (Entry<?, ?>) iterator.next(); 
	            Object key = entry.getKey();
	            Object val = entry.getValue();
	            if(!"null".equals(val)){
		            if(!json.has(key.toString())){
		            	json.put(key.toString(), val);
		            }
	            }
    		}
		}catch(Exception e){}
	}
	
	public static HashMap<String, String> safePutJsonObjectToMap(HashMap<String, String> map,
			JSONObject json) {
		return JsonParseUtils.safePutJsonObjectToMap(map, json);
	}
	
	/**
	 * Returns null both for a missing key and for an explicit JSON null. Other failures are logged
	 * and also give null.
	 */
	public static String safeGetString(JSONObject json,String key){
		try{
			if(!json.isNull(key)){
				return json.getString(key);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Tries the keys in order and returns the first non-empty value, so aliases for one field can
	 * be passed as a priority list. optString yields "" for a missing key, which moves the search
	 * on to the next key.
	 */
	public static String safeGetString(JSONObject json,String... key){
		for(String k : key){
			try{
				String ret = json.optString(k);
				if(!TextUtils.isEmpty(ret)){
					return ret;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Missing, null, or non-numeric values all give 0.
	 */
	public static int safeGetInt(JSONObject json,String key){
		try{
			if(!json.isNull(key)){
				return json.getInt(key);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}

	public static double safeGetDouble(JSONObject json,String key){
		try{
			if(!json.isNull(key)){
				return json.getDouble(key);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0.0;
	}
	
	/**
	 * The value is read as a string, so only "1" or "true" count. A missing or null key gives
	 * false.
	 */
	public static boolean safeGetBoolean(JSONObject json,String key){
		try{
			if(!json.isNull(key)){
				String value = json.getString(key);
				return "1".equals(value) || "true".equals(value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same rule as above, but defaultValue applies only when the key is missing or null or reading
	 * fails. A present value such as "0" still gives false.
	 */
	public static boolean safeGetBoolean(JSONObject json,String key,boolean defaultValue){
		try{
			if(!json.isNull(key)){
				String value = json.getString(key);
				return "1".equals(value) || "true".equals(value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return defaultValue;
	}
	
	/**
	 * Falls back to a new empty array when JsonParseUtils throws, so callers can iterate without a
	 * null check.
	 */
	public static JSONArray safeGetJsonArray(JSONObject json,String key){
		try {
			return JsonParseUtils.getJSONArray(json, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}

	public static long safeGetLong(JSONObject json,String key){
		try{
			if(!json.isNull(key)){
				return json.getLong(key);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns the same object it was given so calls can be chained. A failing put is logged and
	 * otherwise ignored.
	 */
	public static JSONObject safePut(JSONObject json,String name,Object value){
		try{
			json.put(name, value);
		}catch(Exception e){
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Wraps the map as a JSONObject and builds the object through the same path as jsonToItem.
	 */
	public static <T> T valuesToItem(HashMap<String, String> values,Class<T> cls) {
		return jsonToItem(new JSONObject(values), cls);
	}

	/**
	 * Returns null when JsonParseUtils.buildObject throws, so callers must check for null.
	 */
	public static <T> T jsonToItem(JSONObject json,Class<T> cls){
		try {
			return JsonParseUtils.buildObject(cls, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean getBooleanValue(Boolean b) {
		return getBooleanValue(b, false);
	}

	public static boolean getBooleanValue(Boolean b,boolean d) {
		return b != null ? b.booleanValue() : d;
	}
	
	/**
	 * Walks from the object's class up through every superclass, putting each non-static field by
	 * name. A superclass field with the same name as a subclass field is written later and
	 * overwrites it. A null field value leaves no key, because JSONObject.put with null removes
	 * the name.
	 */
	public static JSONObject itemToJsonObject(Object o){
		JSONObject json = new JSONObject();
		Class<?> clz = o.getClass();
		while(clz != null){
			Field[] fields = clz.getDeclaredFields();
			for(Field f : fields){
				if(!Modifier.isStatic(f.getModifiers())){
					try{
						f.setAccessible(true);
						json.put(f.getName(), f.get(o));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			clz = clz.getSuperclass();
		}
		return json;
	}

	public static String getActivityId(Intent in){
		return getActivityId(in,true);
	}
	
	/**
	 * A non-empty intent action always wins. Otherwise the id is either the target class name, or
	 * a stable key derived from the class name plus all extras, so the same screen opened with
	 * different extras gets a different id.
	 */
	public static String getActivityId(Intent in,boolean createByClassName){
		if(!TextUtils.isEmpty(in.getAction())){
			return in.getAction();
		}
		if(createByClassName){
			return in.getComponent().getClassName();
		}else{
			String id = in.getStringExtra("activity_id");
			if(TextUtils.isEmpty(id)){
				String clsName = in.getComponent().getClassName();
				Bundle bundle = in.getExtras();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("clsName", clsName);
				if(bundle != null){
					for (String key : bundle.keySet()) { 
			            params.put(key,bundle.get(key));
			        }  
				}
				// The derived id is stored back into the intent, so later calls on the same intent
				// return it without recomputing. Those calls also see the new extra in the bundle,
				// which is why the cached value is checked first.
				id = String.valueOf(params.hashCode());
				in.putExtra("activity_id", id);
			}
			return id;
		}
	}

	//是否是小米系统
	public static boolean isXiaoMi(){
		return Build.MANUFACTURER.equals("Xiaomi");
	}

	/**
	 * Reads the system build.prop. A missing property, "V5", or any unknown version gives 5, "V6"
	 * gives 6, and a file read failure gives 0.
	 */
	public static int getMIUIVersiion(){
		try {
			Properties properties = new Properties();
			FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			String version = properties.getProperty("ro.miui.ui.version.name", null);
			if(version == null){
				return 5;
			}
			if(version.equals("V5") || version.equals("v5")){
				return 5;
			}else if(version.equals("V6") || version.equals("v6")){
				return 6;
			}
			return 5;
		}catch (IOException e){

		}
		return 0;
	}
	
	/**
	 * Calendar.add moves by calendar days, so crossing a year boundary or a daylight-saving change
	 * keeps the same local clock time instead of shifting by a fixed number of hours.
	 */
	public static long getTimePrevWeek(long time){
		Date d = new Date(time);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_YEAR, -7);
		return c.getTime().getTime();
	}
	
	public static long getTimeNextWeek(long time){
		Date d = new Date(time);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_YEAR, 7);
		return c.getTime().getTime();
	}
	
	/**
	 * String.split drops trailing empty parts, so "a,b" is multiple but "a," counts as a single
	 * item.
	 */
	public static boolean isMultiItem(String items){
		if(!TextUtils.isEmpty(items)){
			String[] item = items.split(",");
			if(item != null && item.length > 1){
				return true;
			}
		}
		return false;
	}
	
	public static void setTextViewBold(TextView tv){
		tv.getPaint().setFakeBoldText(true);
	}
	
	public static <T> T getFirstItem(List<T> list){
		if(list == null){
			return null;
		}
		return list.size() > 0 ? list.get(0) : null;
	}
	
	public static <T> T getLastItem(List<T> list){
		if(list == null){
			return null;
		}
		int size = list.size();
		return size > 0 ? list.get(size - 1) : null;
	}

	public static boolean isCollectionEmpty(Collection<?> collection){
		return collection == null || collection.isEmpty();
	}

	/**
	 * An out-of-range index or a null list gives null instead of throwing.
	 */
	public static <T> T getItem(int index,List<T> list){
		if(list == null){
			return null;
		}
		if(index >= 0 && index < list.size()){
			return list.get(index);
		}
		return null;
	}
	
	/**
	 * The list itself must not be null; an empty list is left untouched.
	 */
	public static void removeLastItem(List<?> list){
		if(list.size() > 0){
			list.remove(list.size() - 1);
		}
	}
	
	/**
	 * Null-safe equality: two nulls are equal, and otherwise object1's equals decides.
	 */
	public static boolean equals(Object object1,Object object2){
		if(object1 == null){
			return object2 == null;
		}
		return object1.equals(object2);
	}

	/**
	 * Besides setting the right padding, this resets the left, top and bottom padding to 0.
	 * setPaddingTop below keeps the other sides.
	 */
	public static void setPaddingRight(View v,int paddingRight){
		v.setPadding(0, 0, paddingRight, 0);
	}

	public static void setPaddingTop(View v,int padding){
		v.setPadding(v.getPaddingLeft(), padding, v.getPaddingRight(), v.getPaddingBottom());
	}
	
	/**
	 * False when the package lookup fails, as well as when the install-on-external-storage flag is
	 * absent.
	 */
	public static boolean isAppInstallInSDCard(){
	    boolean isInSDCard = false;
	    final PackageManager pm = XApplication.getApplication().getPackageManager();
	    try {
	        final ApplicationInfo applicationInfo = pm.getApplicationInfo(XApplication.getApplication().getPackageName(), 0);
	        if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
	            isInSDCard = true;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return isInSDCard;
	}

	/**
	 * 在文本前加一个图片
	 */
	public static SpannableStringBuilder genPreSpannableText(int left,Context context,CharSequence input){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// A one-character placeholder is appended so the image span has text to cover. The span
		// replaces index 0 to 1 with the drawable, and input follows it.
		ssb.append("x");
		ImageSpan imgSpan = new ImageSpan(context, left, ImageSpan.ALIGN_BASELINE){};
		ssb.setSpan(imgSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(input);
		return ssb;
	}

	/**
	 * A transparent selector and a cache color hint of 0 stop the default highlight and the scroll
	 * background from showing.
	 */
	public static void initAbsListView(AbsListView absListView){
		absListView.setSelector(new ColorDrawable(0));
		absListView.setCacheColorHint(0);
	}

	public static void initListView(ListView listView){
		initAbsListView(listView);
		listView.setDivider(null);
	}

	/**
	 * Finds the first "name=" at the start of the url or right after '?' or '&' and returns the
	 * decoded text up to the next '&' or the end. For "a?x=1&y=2", asking for "y" gives "2", and a
	 * missing name gives null.
	 */
	public static String getUrlParam(String url,String paramName){
		paramName = paramName + "=";
		int index = url.indexOf(paramName);
		while(index > 0 && url.charAt(index - 1) != '?' && url.charAt(index - 1) != '&'){
			index = url.indexOf(paramName, index + 1);
		}
		if(index >= 0){
			int eIndex = url.indexOf("&",index + 1);
			int sIndex = index + paramName.length();
			// With no '&' after the match, indexOf returns -1, which is below the value start, so
			// the value runs to the end of the url.
			if(eIndex <= sIndex){
				eIndex = url.length();
			}
			String v = url.substring(sIndex, eIndex);
			return URLDecoder.decode(v);
		}
		return null;
	}

	/**
	 * 如果text为空设置container为GONE,否则显示container
	 */
	public static void setTextEmptyGone(TextView text,CharSequence charSequence,View container){
		// Text is set only when it is non-empty, so a hidden container keeps its previous text.
		if(TextUtils.isEmpty(charSequence)){
			container.setVisibility(View.GONE);
		}else{
			container.setVisibility(View.VISIBLE);
			text.setText(charSequence);
		}
	}
	
	public static void safeAppendSpan(SpannableStringBuilder ssb,CharSequence span){
		if(!TextUtils.isEmpty(span)){
			ssb.append(span);
		}
	}

	/**
	 * Trims one bad leading character per call, as a TextWatcher would after each edit. For
	 * example, ".5" becomes "5" and "05" becomes "5", while "0.5" and a lone "0" are kept.
	 */
	public static void checkNumberDecimalValid(Editable editable){
		if(TextUtils.isEmpty(editable)){
			return;
		}
		//不能以.开头，不能以0开头（0.除外）
		if(editable.charAt(0) == '.' || (editable.charAt(0) == '0' && editable.length() > 1 && editable.charAt(1) != '.')){
			editable.replace(0, 1, "");
		}
	}

	/**
	 * Cuts any digits beyond decimalDigit after the point. For example, "12.3456" with 2 has the
	 * point at 2, the limit becomes 4, and since 4 is below 6 the text from index 5 is removed,
	 * leaving "12.34".
	 */
	public static void checkNumberDecimalDigit(Editable editable,int decimalDigit){
		String s = editable.toString();
		int position = s.indexOf('.');
		if(position == -1){
			return;
		}
		position += decimalDigit;
		if(position < editable.length() - 1){
			editable.replace(position + 1, editable.length(), "");
		}
	}

	/**
	 * Returns "" when the task list is empty or reading the top activity throws.
	 */
	public static String getTopActivityPackageName(){
		ActivityManager am = (ActivityManager)XApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		String packageName = "";
		try{
			packageName = tasks.get(0).topActivity.getPackageName();
		}catch(Exception e){
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * 获取home
	 */
	public static List<String> getHomes() {
		// Package names of every activity that answers the home intent; one package can appear
		// more than once if it has several home activities.
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = XApplication.getApplication().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	public static  String getSubUrl(String url) {
		if(url.startsWith("http")) {
			int startIndex = url.lastIndexOf("/");
			startIndex = url.lastIndexOf("/",startIndex - 1);
			return url.substring(startIndex);
		}else{
		return url;

		}
	}

	public static void setSoftInputVisibleAndResize(Activity activity){
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public static void setSoftInputAdjustPan(Activity activity){
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * StatusBarManager is not public API, so the service is fetched by its name string and
	 * collapsePanels is called by reflection. Any failure is only logged.
	 */
	public static void collapseStatusBar(){
		try{
			Object statusBarManager = XApplication.getApplication().getSystemService("statusbar"); 
			Class<?> statusbarManager = Class.forName("android.app.StatusBarManager"); 
			if (statusBarManager != null) {
				Method collapse = statusbarManager.getMethod("collapsePanels");
				collapse.setAccessible(true);
				collapse.invoke(statusBarManager);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * There is no try here, so if no app handles the url, the ActivityNotFoundException from
	 * startActivity reaches the caller.
	 */
	public static void openViewUrl(Activity activity, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		activity.startActivity(intent);
	}
	
	public static int dipToPixel(int dip){
		return SystemUtils.dipToPixel(XApplication.getApplication(), dip);
	}
	
	public static float dipToPixel(float dip){
		return SystemUtils.dipToPixel(XApplication.getApplication(), dip);
	}
	
	/**
	 * Assumes any parent is a ViewGroup. A view with no parent is left alone.
	 */
	public static void removeViewFromParent(View view){
		ViewParent vp = view.getParent();
		if(vp != null){
			((ViewGroup)vp).removeView(view);
		}
	}

	/**
	 * The back button comes from the screen and is pinned to the left, vertically centered. A tap
	 * calls onBackPressed on the Activity that owns the button's context.
	 */
	public static void addBackView(BaseScreen screen,FrameLayout container){
		FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		View back = screen.onCreateTitleBackButton();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity)v.getContext()).onBackPressed();
			}
		});
		container.addView(back, backParams);
	}

	/**
	 * Places the screen's image button at the right of a FrameLayout title, using the margins the
	 * screen supplies, and returns it so the caller can attach listeners.
	 */
	public static View addImageButtonInRight(BaseScreen screen,int resId,FrameLayout container){
		FrameLayout.LayoutParams lpSet = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		lpSet.rightMargin = screen.getTitleRightImageButtonRightMargin();
		lpSet.topMargin = screen.getTitleRightImageButtonTopMargin();
		View view = screen.createTitleRightImageButton(resId);
		container.addView(view, lpSet);
		return view;
	}

	public static View addTextButtonInRight(BaseScreen screen,int resId,FrameLayout container){
		FrameLayout.LayoutParams lpSet = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		lpSet.rightMargin = screen.getTitleRightTextButtonRightMargin();
		lpSet.topMargin = screen.getTitleRightTextButtonTopMargin();
		View view = screen.createTitleRightTextButton(resId);
		container.addView(view,lpSet);
		return view;
	}

	/**
	 * The same as the FrameLayout overload, but it aligns the button to the right of the screen's
	 * own title view, which must be a RelativeLayout for these params.
	 */
	public static View addTextButtonInRight(BaseScreen screen,int resId){
		RelativeLayout.LayoutParams lpSet = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpSet.rightMargin = screen.getTitleRightTextButtonRightMargin();
		lpSet.topMargin = screen.getTitleRightTextButtonTopMargin();
		lpSet.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		View view = screen.createTitleRightTextButton(resId);
		screen.getViewTitle().addView(view,lpSet);
		return view;
	}
	
	/**
	 * Compares only runtime classes, never contents. Two different objects of the same class
	 * return true.
	 */
	public static boolean equalsCheckClass(Object o1,Object o2){
		if(o1 == o2){
			return true;
		}
		if(o1 == null || o2 == null){
			return false;
		}
		Class<?> cls1 = o1.getClass();
		Class<?> cls2 = o2.getClass();
		return cls2.equals(cls1);
	}
	
	/**
	 * A disabled view is also dimmed to half opacity, and enabling it restores full opacity. A
	 * null view is ignored.
	 */
	public static void setViewEnable(View view,boolean enable){
		if(view != null){
			if(enable){
				view.setEnabled(true);
				ViewHelper.setAlpha(view, 1.0f);
			}else{
				view.setEnabled(false);
				ViewHelper.setAlpha(view,0.5f);
			}
		}
	}

	@SuppressLint("NewApi")
	public static void setViewBackground(View view,Drawable background){
		view.setBackground(background);
	}

	public static float getValueAnimatorStartPercetage(ValueAnimator animator){
		return animator.getAnimatedFraction();
	}

	/**
	 * Measures without limits and returns only the natural width; the measured height is left on
	 * the view.
	 */
	public static int measureView(View view){
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthMeasureSpec,heightMeasureSpec);
		return view.getMeasuredWidth();
	}

	public static InputFilter[] buildLengthInputFilter(int count){
		return new InputFilter[]{new LengthFilter(count)};
	}

	/**
	 * Returns the first plugin of the given type, or null if none is registered.
	 */
	public static <T extends ActivityBasePlugin> T getSinglePlugin(BaseActivity activity,Class<T> cls){
		final Collection<T> plugins = activity.getPlugins(cls);
		final Iterator<T> itor = plugins.iterator();
		if(itor.hasNext()){
			return itor.next();
		}
		return null;
	}

	/**
	 * The widest rendered name under this paint, in pixels; an empty collection gives 0.
	 */
	public static <T extends NameProtocol> float calculateMaxWidth(Collection<T> names,TextPaint paint){
		float maxWidth = 0;
		for(T np:names){
			final float wid = paint.measureText(np.getName());
			if(wid > maxWidth){
				maxWidth = wid;
			}
		}
		return maxWidth;
	}

	public static void addTextWatchers(TextView textView,Collection<TextWatcher> listenrs){
		if(listenrs != null){
			for(TextWatcher tw:listenrs){
				textView.addTextChangedListener(tw);
			}
		}
	}

	public static void removeTextWatchers(TextView textView,Collection<TextWatcher> listenrs){
		if(listenrs != null){
			for(TextWatcher tw:listenrs){
				textView.removeTextChangedListener(tw);
			}
		}
	}

	public static ForegroundColorSpan buildForegroundColorSpan(int color){
		return new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(color));
	}

	public static String getDeptShow(String dept,String subDept){
		if(TextUtils.isEmpty(subDept)){
			return dept;
		}
		return dept + "-" + subDept;
	}
	
	/**
	 * setBackgroundResource can replace the view's padding with the drawable's own padding, so the
	 * old values are saved first and restored afterwards.
	 */
	public static void setBackgroundSavePadding(View v,int resid){
		int left = v.getPaddingLeft();
		int top = v.getPaddingTop();
		int right = v.getPaddingRight();
		int button = v.getPaddingBottom();
		v.setBackgroundResource(resid);
		v.setPadding(left, top, right, button);
	}

	/**
	 * Uses the window token of the content view, so the keyboard is hidden whichever field has
	 * focus.
	 */
	public static void hideInputSoft(Activity activity){
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
        inputManager.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0); 
	}
	
	/**
	 * The event must carry a HashMap parameter; a value that is absent or empty counts as not
	 * present.
	 */
	public static boolean containHttpValue(Event event,String key){
		HashMap<String, String> values = event.findParam(HashMap.class);
		return !TextUtils.isEmpty(values.get(key));
	}

	public static View inflate(Context context,int id,ViewGroup root){
		return LayoutInflater.from(context).inflate(id, root);
	}
	
	/**
	 * Picks a background by list position. A single item always uses resIdOnly even though its
	 * index is 0. For four items, index 0 gets first, 3 gets last, and 1 and 2 get middle.
	 */
	public static void setBackground(View v,int itemCount,int index
			,int resIdFirst,int resIdMiddle,int resIdLast,int resIdOnly){
		if(itemCount == 1){
			v.setBackgroundResource(resIdOnly);
		}else if(index == 0){
			v.setBackgroundResource(resIdFirst);
		}else if(index == itemCount - 1){
			v.setBackgroundResource(resIdLast);
		}else{
			v.setBackgroundResource(resIdMiddle);
		}
	}
	
	/**
	 * Makes the background transparent and turns on JavaScript. Text zoom is fixed at 100 so the
	 * system font size does not scale the page, and the wide viewport with overview mode fits the
	 * page width to the view.
	 */
	public static void initWebView(WebView wv){
		wv.setBackgroundColor(0);
		try{
			wv.getSettings().setJavaScriptEnabled(true);
		}catch(Exception e){
			e.printStackTrace();
		}
        wv.getSettings().setTextZoom(100);  
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
	}
	
	public static Map<String,String> getUrlParamsMap(String url){
		String encode = null;
		try {
			encode = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String params ;
		if(encode != null){
			params = getUrlParamsStr(url);
		}else{
			params = getUrlParamsStr(url);
		}
		// An empty or missing query gives an immutable empty map, so callers must not add to it.
		if(TextUtils.isEmpty(params)){
			return Collections.emptyMap();
		}
		HashMap<String, String> paramsMap = new HashMap<>();
		// Each '&'-separated part that contains '=' becomes an entry, with the text before the
		// first '=' as key and the text after it as value. For example, "a=1&b=2" gives {a=1,
		// b=2}, and parts without '=' are skipped.
		if(params.contains("&")){
			//多参数
			String[] strings = params.split("&");
			for(String temp: strings){
				if(temp.contains("=")){
					String[] split = temp.split("=", 2);
					paramsMap.put(split[0],split[1]);
				}
			}
		}else{
			//单个参数
			if(params.contains("=")) {
				String[] split = params.split("=", 2);
				paramsMap.put(split[0], split[1]);
			}
		}
		return paramsMap;
	}
	
	/**
	 * Everything after the first '?', or null when there is none. A url ending in '?' gives "".
	 */
	public static String getUrlParamsStr(String url){
		if(url.contains("?")){
			return url.substring(url.indexOf("?") + 1);
		}
		return null;
	}
	
	/**
	 * Empty ids never match; otherwise the id must equal the application's local user exactly.
	 */
	public static boolean isLocalUser(String userId){
		if(!TextUtils.isEmpty(userId)){
			return userId.equals(XApplication.getInstance().getLocalUser());
		}
		return false;
	}

	//小米系统先检查开机启动权限，再检查BootCompletedReceiver是否可以自启动
	public static boolean canAutoStart(){
		// On devices whose manufacturer matches isXiaoMi, the vendor start permission must pass
		// first. The receiver's enabled state is then checked on every device.
		if(XUtils.isXiaoMi()){
			boolean b = canAutoStartCheckXiaoMi();
			if(b == false){
				return false;
			}else{
				return canAutoStartCheckComponent();
			}
		}else{
			return canAutoStartCheckComponent();
		}
	}

	//检查BootCompletedReceiver是否可以自启动
	public static boolean canAutoStartCheckComponent(){
		// DEFAULT counts as enabled here, which relies on the receiver being enabled in the
		// manifest. Any explicit disabled state gives false.
		ComponentName componentName = new ComponentName(XApplication.getApplication(), BootCompletedReceiver.class);
		int component = XApplication.getApplication().getPackageManager().getComponentEnabledSetting(componentName);
		if(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == component ||
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED == component){
			return true;
		}
		return false;
	}

	//检测小米开机启动权限
	public static boolean canAutoStartCheckXiaoMi(){
		// Starts from whether bit 0x40000000 of the application flags is clear. Only in that case
		// is the app-ops service asked about operation 50 for this uid and package, and the result
		// becomes false unless it answers MODE_ALLOWED.
		Context context = XApplication.getApplication();
		ApplicationInfo appinfo = context.getApplicationInfo();

		boolean state = (appinfo.flags & 0x40000000) == 0;

		if (state) {
			try {
				// checkOpNoThrow with an integer op is called by reflection; if that fails, the
				// flag-based result stands.
				Object object = context.getSystemService(Context.APP_OPS_SERVICE);
				Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
				Method m = appOpsClass.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
				int mode = ((Integer)m.invoke(object, Integer.valueOf(50), Integer.valueOf(appinfo.uid),
						context.getPackageName())).intValue();
				if (mode != AppOpsManager.MODE_ALLOWED) {
					return false;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return state;
	}

	public static ColorStateList getColorStateList(int resId){
		return XApplication.getApplication().getResources().getColorStateList(resId);
	}

	/**
	 * Produces the values that httpValueToBoolean reads back: true gives "1" and false gives "0".
	 */
	public static String booleanToHttpValue(boolean v){
		return v ? "1" : "0";
	}

	/**
	 * Zero on either end, or Long.MAX_VALUE as the end, means the user has not picked a range.
	 */
	public static boolean hasNoChooseStartOrEndTime(long startTime, long endTime) {
		return startTime == 0 || endTime == 0 || endTime == Long.MAX_VALUE;
	}

	/**
	 * Zero in either coordinate is treated as no fix, the same rule getLocationOffset uses.
	 */
	public static boolean isLocationEffective(double lat,double lng){
		return lat != 0 && lng != 0;
	}
}
