/*
 * Static helpers for three jobs: building the app's folder paths for recorded audio, reading
 * on/off and region settings from an external content provider, and classifying the current
 * network connection. Paths use external storage when it is mounted and fall back to the app's
 * private files directory, and only getRecordAudioPath creates a folder. Each settings reader
 * queries one named row from the provider and reads the first column of the first result.
 * getNetworkState returns a coarse category constant and also writes a raw subtype into a
 * one-element array supplied by the caller.
 */
package com.tencent.qcloud.suixinbo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;
import com.garbenor.duijiang_core.R;

import java.io.File;

public class VedioLiveUtil {
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	protected static String getExternalFolderCachePath(Context c) {
		return Environment.getExternalStorageDirectory().getPath()
				+ "/xbcx/data/" + c.getPackageName() + "/";
	}

	protected static String getSystemFolderCachePath(Context c) {
		return c.getFilesDir() + "/";
	}

	/**
	 * Both branches append the same Duijiang/<app_name>/ suffix and differ only in the root, so
	 * the result changes if storage is mounted or unmounted between calls.
	 */
	public static String getAppCameraParentPath(Context c) {
		if (isExternalStorageMounted()) {
			return getExternalFolderCachePath(c)
					+ "Duijiang/"
					+ c.getString(R.string.app_name) + "/";
		} else {
			return getSystemFolderCachePath(c)
					+ "Duijiang/"
					+ c.getString(R.string.app_name) + "/";
		}

	}

	public static String getAppAudioPath(Context c) {
		return getAppCameraParentPath(c) + "audio/";
	}

	/**
	 * Creates the audio folder if it is missing and joins its absolute path with the given name;
	 * for example, "a.amr" gives .../Duijiang/<app_name>/audio/a.amr.
	 */
	public static String getRecordAudioPath(Context c, String audio) {
		File file = new File(getAppAudioPath(c));
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + "/" + audio;
	}

	/**
	 * Categories returned by getNetworkState: NETWORKTYPE_WAP stands for Wi-Fi, and
	 * NETWORKTYPE_MOBILE for a mobile subtype that matches none of the 2G, 3G or 4G lists.
	 */
	public final static int NETWORKTYPE_INVALID = 0;
	public final static int NETWORKTYPE_WAP = 1;//wifi网络
	public final static int NETWORKTYPE_2G = 2;
	public final static int NETWORKTYPE_3G = 3;
	public final static int NETWORKTYPE_4G = 4;
	public final static int NETWORKTYPE_MOBILE = 5;
	// 查询锁屏权限
	static final String AppSettings = "content://com.garbenor.xdeamon.appsettings.AppSettingsContentProvider/appsettings";

	/**
	 * Selects rows whose name matches keyguard_status using LIKE; the result is true only when the
	 * first row's switch_on is "1", and it is false for a null cursor or when there are no rows.
	 */
	public static boolean app_keyguard_status(ContentResolver cr) {
		boolean status = false;
		Uri uri = Uri.parse(AppSettings);
		String selection = "name like ?";
		String[] selectionArgs = { "keyguard_status" };
		Cursor cursor = cr.query(uri, new String[] { "switch_on" }, selection,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			try {
				status = "1".equals(cursor.getString(0)) ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return status;
	}

	// 查询自启动权限
	public static boolean app_launcher_status(ContentResolver cr) {
		// Uses the same query pattern with the key launcher_foreground and returns true only for a
		// switch_on value of "1".
		boolean status = false;
		Uri uri = Uri.parse(AppSettings);
		String selection = "name like ?";
		String[] selectionArgs = { "launcher_foreground" };
		Cursor cursor = cr.query(uri, new String[] { "switch_on" }, selection,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			try {
				status = "1".equals(cursor.getString(0)) ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return status;
	}

	public static boolean isFromChinaRelease(ContentResolver cr) {
		// Reads the value column of the first row named region and compares it with "Overseas";
		// any other value, or no value, is a China release. The finally block still closes the
		// cursor on the early return.
		Uri uri = Uri.parse(AppSettings);
		String selection = "name like ?";
		String[] selectionArgs = { "region" };
		Cursor cursor = cr.query(uri, new String[] { "value" }, selection,
				selectionArgs, null);
		if (cursor != null && cursor.moveToFirst()) {
			try {
				if ("Overseas".equals(cursor.getString(0))) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return true;
	}

	/**
	 * nettype must have at least one element; it receives NETWORKTYPE_INVALID when there is no
	 * network or on Wi-Fi, and the active network's TelephonyManager subtype when on mobile.
	 */
	public static int getNetworkState(Context context, int[] nettype) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			nettype[0] = NETWORKTYPE_INVALID;
			return NETWORKTYPE_INVALID;
		}
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// A missing or unavailable active network is reported as INVALID before any per-type state
		// is checked.
		if (info == null || !info.isAvailable()) {
			nettype[0] = NETWORKTYPE_INVALID;
			return NETWORKTYPE_INVALID;
		}

		// Wi-Fi is checked before mobile and CONNECTING counts as connected, so when both are up
		// the result is Wi-Fi.
		NetworkInfo wifiInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			State wifiS = wifiInfo.getState();
			if (wifiS != null
					&& (wifiS == State.CONNECTED || wifiS == State.CONNECTING)) {
				nettype[0] = NETWORKTYPE_INVALID;
				return NETWORKTYPE_WAP;
			}
		}
		NetworkInfo gprsInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (gprsInfo != null) {
			State gprs = gprsInfo.getState();
			String strSubTypeName = gprsInfo.getSubtypeName();

			if (gprs != null
					&& (gprs == State.CONNECTED || gprs == State.CONNECTING)) {
				// The subtype comes from the active network info rather than gprsInfo; for
				// example, NETWORK_TYPE_LTE maps to NETWORKTYPE_4G and NETWORK_TYPE_EDGE to
				// NETWORKTYPE_2G.
				nettype[0] = info.getSubtype();
				VedioLiveDebugLog.write("NetworkState state:" + gprs
						+ " strSubTypeName:" + strSubTypeName + " nettype:"
						+ nettype[0]);
				switch (nettype[0]) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return NETWORKTYPE_2G;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return NETWORKTYPE_3G;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return NETWORKTYPE_4G;
				default:
					// Subtypes missing from the lists fall back to the subtype name: TD-SCDMA,
					// WCDMA or CDMA2000 count as 3G, and WCDMA also rewrites nettype[0] to HSDPA.
					if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
							|| strSubTypeName.equalsIgnoreCase("WCDMA")
							|| strSubTypeName.equalsIgnoreCase("CDMA2000")) {

						if (strSubTypeName.equalsIgnoreCase("WCDMA"))
							nettype[0] = TelephonyManager.NETWORK_TYPE_HSDPA;
						return NETWORKTYPE_3G;
					}
					return NETWORKTYPE_MOBILE;
				}

			}
		}
		// Reached when an active network exists but mobile is neither connected nor connecting, or
		// its info is null.
		return NETWORKTYPE_INVALID;
	}
}
