package com.caldanor.icity.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏与导航栏
 */
public class StatusBarUtil {

    /**
     * 首页状态栏是否为深色背景（为 true 时用浅色字）
     */
    public static boolean CANCHANGE = false;

    public static int getStatusBarHeight(Context context) {
        return DeviceUtil.getStatusBarHeight(context);
    }

    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * H5 设置的状态栏颜色，alpha 为 0-255 的遮罩透明度
     */
    public static void setColorForH5(Activity activity, int color, int alpha) {
        int a = 255 - Math.max(0, Math.min(255, alpha));
        setColor(activity, Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public static void clearColorSetting(Activity activity) {
        setColor(activity, Color.TRANSPARENT);
        statusBarLightMode(activity, false);
    }

    /**
     * 内容延伸到状态栏下，状态栏透明
     */
    public static void setTransparentForImageViewInFragment(Activity activity) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setColor(activity, Color.TRANSPARENT);
    }

    /**
     * @param dark true 时状态栏用深色字
     */
    public static void statusBarLightMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /**
     * "0" 深色字，其他浅色字
     */
    public static void setStatuBarTheme(Activity activity, String theme) {
        statusBarLightMode(activity, "0".equals(theme));
    }

    /**
     * 状态栏遮罩，opacity 0-1
     */
    public static void setStatusBar(double opacity, Activity activity) {
        int alpha = (int) Math.round(Math.max(0, Math.min(1, opacity)) * 255);
        setColor(activity, Color.argb(alpha, 0, 0, 0));
    }

    public static void setNavBar(double opacity, Activity activity) {
        int alpha = (int) Math.round(Math.max(0, Math.min(1, opacity)) * 255);
        activity.getWindow().setNavigationBarColor(Color.argb(alpha, 0, 0, 0));
    }

    public static void isShowStatusBar(Activity activity, boolean show) {
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void isShowNavBar(Activity activity, boolean show) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        int hide = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decor.setSystemUiVisibility(show ? flags & ~hide : flags | hide);
    }
}
