/*
 * Small helpers over the Android system used all through the modules: sizes, inflating,
 * launching screens, network and device state, parsing.
 */
package com.garbenor.utils;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.core.NameProtocol;
import com.garbenor.core.XApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemUtils {

	public static final String EXTRA_ID = "id";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_PLUGIN_CLASS_NAMES = "input_plugin_class_names";

	// ---------------- sizes and views ----------------

	public static int dipToPixel(Context context, int dip) {
		return dipToPixel(context, (float) dip);
	}

	public static int dipToPixel(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getStatusBarHeight() {
		Context c = XApplication.getApplication();
		int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? c.getResources().getDimensionPixelSize(id) : dipToPixel(c, 24);
	}

	public static View inflate(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	public static String getTrimText(TextView tv) {
		return tv.getText() == null ? "" : tv.getText().toString().trim();
	}

	/** 0 (an item that names no colour) keeps the view's own colour. */
	public static void setTextColorResId(TextView tv, int colorResId) {
		if (colorResId != 0) {
			tv.setTextColor(tv.getResources().getColor(colorResId));
		}
	}

	public static void setPaddingLeft(View v, int left) {
		v.setPadding(left, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
	}

	public static void setViewEnable(View v, boolean enable) {
		v.setEnabled(enable);
		v.setAlpha(enable ? 1f : 0.5f);
	}

	public static void addEditTextLengthFilter(EditText et, int maxLength) {
		InputFilter[] old = et.getFilters();
		InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
		filters[old.length] = new InputFilter.LengthFilter(maxLength);
		et.setFilters(filters);
	}

	/** Shows the window under the list row of anchor (above it when there is no room below). */
	public static void showPopupWindowByListItem(PopupWindow pw, ListView lv, View anchor) {
		int[] loc = new int[2];
		anchor.getLocationInWindow(loc);
		int[] lvLoc = new int[2];
		lv.getLocationInWindow(lvLoc);
		int below = lvLoc[1] + lv.getHeight() - (loc[1] + anchor.getHeight());
		View content = pw.getContentView();
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int h = content.getMeasuredHeight();
		if (below >= h) {
			pw.showAsDropDown(anchor);
		} else {
			pw.showAsDropDown(anchor, 0, -anchor.getHeight() - h);
		}
	}

	/** The last two characters of a name (what fits a round name badge). */
	public static String getShortName(String name) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		return name.length() > 2 ? name.substring(name.length() - 2) : name;
	}

	public static String getShortName(NameProtocol np) {
		return getShortName(np == null ? null : np.getName());
	}

	// ---------------- launching ----------------

	public static void launchActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public static void launchActivity(Activity activity, Class<?> cls, Bundle b) {
		Intent i = new Intent(activity, cls);
		if (b != null) {
			i.putExtras(b);
		}
		activity.startActivity(i);
	}

	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	public static void launchActivityForResult(Activity activity, Class<?> cls, Bundle b, int requestCode) {
		Intent i = new Intent(activity, cls);
		if (b != null) {
			i.putExtras(b);
		}
		activity.startActivityForResult(i, requestCode);
	}

	public static void launchIDActivity(Activity activity, Class<?> cls, String id) {
		Intent i = new Intent(activity, cls);
		i.putExtra(EXTRA_ID, id);
		activity.startActivity(i);
	}

	public static void launchIDAndNameActivity(Activity activity, Class<?> cls, String id, String name) {
		Intent i = new Intent(activity, cls);
		i.putExtra(EXTRA_ID, id);
		i.putExtra(EXTRA_NAME, name);
		activity.startActivity(i);
	}

	public static void launchActivityNewTask(Context context, Class<?> cls, Bundle b) {
		Intent i = new Intent(context, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (b != null) {
			i.putExtras(b);
		}
		context.startActivity(i);
	}

	public static Intent createSingleTaskIntent(Context context, Class<?> cls) {
		Intent i = new Intent(context, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	public static void launchHome(Activity activity) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}

	/** Plug-in classes a BaseActivity registers when it starts with these extras. */
	public static void addPluginClassName(Bundle b, Class<?> cls) {
		ArrayList<String> list = b.getStringArrayList(EXTRA_PLUGIN_CLASS_NAMES);
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.add(cls.getName());
		b.putStringArrayList(EXTRA_PLUGIN_CLASS_NAMES, list);
	}

	public static void addPluginClassName(Intent i, Class<?> cls) {
		ArrayList<String> list = i.getStringArrayListExtra(EXTRA_PLUGIN_CLASS_NAMES);
		if (list == null) {
			list = new ArrayList<String>();
		}
		list.add(cls.getName());
		i.putStringArrayListExtra(EXTRA_PLUGIN_CLASS_NAMES, list);
	}

	/** Ends the child activity id of the group. */
	@SuppressWarnings("deprecation")
	public static void destroy(ActivityGroup group, String id) {
		group.getLocalActivityManager().destroyActivity(id, true);
	}

	public static void callPhone(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void install(Context context, File apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(FileUriPermissionCompat.adaptUriAndGrantPermission(context, i, apk), "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	public static void copyToClipBoard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	// ---------------- reflection ----------------

	/** The class argument that cls (or a superclass) gives to the single type parameter of base. */
	public static Class<?> getSingleGenericClass(Class<?> cls, Class<?> base) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == base) {
				Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
				if (a instanceof Class) {
					return (Class<?>) a;
				}
				if (a instanceof ParameterizedType) {
					return (Class<?>) ((ParameterizedType) a).getRawType();
				}
				return null;
			}
		}
		return null;
	}

	/** The method name(params) of cls or a superclass, made accessible, or null. */
	public static Method getMethod(Class<?> cls, String name, Class<?>... params) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// try the superclass
			}
		}
		return null;
	}

	public static byte[] objectToByteArray(Object o) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			oos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static int safeParseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long safeParseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// ---------------- device and app state ----------------

	public static boolean isDebug() {
		Context c = XApplication.getApplication();
		return c != null && (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static boolean is887Device() {
		return Build.MODEL != null && Build.MODEL.contains("887");
	}

	private static PackageInfo packageInfo(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName(Context c) {
		PackageInfo pi = packageInfo(c);
		return pi == null ? "" : pi.versionName;
	}

	public static int getVersionCode(Context c) {
		PackageInfo pi = packageInfo(c);
		return pi == null ? 0 : pi.versionCode;
	}

	/** True when none of the app's processes is in the foreground. */
	public static boolean isInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.processName.startsWith(context.getPackageName())
						&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return false;
				}
			}
		}
		return true;
	}

	private static NetworkInfo activeNetwork(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context c) {
		NetworkInfo ni = activeNetwork(c);
		return ni != null && ni.isConnected();
	}

	public static boolean isWifi(Context c) {
		NetworkInfo ni = activeNetwork(c);
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** A mobile connection through a WAP gateway (its APN ends in "wap"). */
	public static boolean isWapNet() {
		NetworkInfo ni = activeNetwork(XApplication.getApplication());
		String extra = ni == null ? null : ni.getExtraInfo();
		return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE && extra != null && extra.toLowerCase().endsWith("wap");
	}

	public static boolean isDataOpen(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getDataState() == TelephonyManager.DATA_CONNECTED;
	}

	public static boolean isAirplaneOn(Context c) {
		return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean isGPSEnable(Context c) {
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExternalPath(Context c) {
		File f = c.getExternalFilesDir(null);
		return (f != null ? f : c.getFilesDir()).getAbsolutePath();
	}

	public static String getExternalCachePath(Context c) {
		File f = c.getExternalCacheDir();
		return (f != null ? f : c.getCacheDir()).getAbsolutePath();
	}
}
