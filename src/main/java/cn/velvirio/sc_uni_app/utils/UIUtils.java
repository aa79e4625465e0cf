/*
 * Small view helpers: dp to px, and the action bar's back arrow and menu.
 */
package cn.velvirio.sc_uni_app.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;

public class UIUtils {
    public static int dp2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static void enableActionBarBack(Activity activity) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }
    }

    /** Shows or hides the activity's options menu by re-reading it. */
    public static void setActionBarMenu(Activity activity, boolean show) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(show);
        }
        activity.invalidateOptionsMenu();
    }
}
