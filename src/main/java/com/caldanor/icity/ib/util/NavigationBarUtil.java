package com.caldanor.icity.ib.util;

import android.view.View;
import android.view.Window;

/**
 * 隐藏底部导航栏
 */
public class NavigationBarUtil {

    public static void hideNavigationBar(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}
