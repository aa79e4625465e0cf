package com.caldanor.icity.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.caldanor.icity.base.mmkv.SpHelper;

import java.util.UUID;

/**
 * 设备信息：尺寸换算、屏幕、状态栏、网络类型、设备唯一标识
 */
public class DeviceUtil {

    public static boolean checkVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static int dp2px(Context context, float dp) {
        return dpTopx(context, dp);
    }

    public static int dpTopx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getDeviceScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDeviceScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * @return 0 无网络，1 WIFI，2 移动网络
     */
    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * 设备唯一标识：首次生成后保存，之后一直使用保存的值
     */
    public static String getDeviceUniqueId(Context context) {
        String saved = SpHelper.getInstance().readStringPreference(SpHelper.KEY_DEVICE_ID);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString().replace("-", "")
                : EncryptUtil.md5(androidId);
        SpHelper.getInstance().writeToPreferences(SpHelper.KEY_DEVICE_ID, id);
        return id;
    }
}
