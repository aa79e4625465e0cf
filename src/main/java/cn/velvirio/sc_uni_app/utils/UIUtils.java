/*
 * Small view helpers: dp to px, and the action bar's back arrow and menu.
 */
package cn.velvirio.sc_uni_app.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

public class UIUtils {
    public static int dp2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    /** Inflates a row layout for a list parent. */
    public static View loadView(Context context, ViewGroup parent, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /** Narrows each tab of the TabLayout to its text plus the given margin on both sides. */
    public static void setTabLayoutIndicatorWidth(final TabLayout tabLayout, final int marginPx) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                if (strip == null) return;
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    tab.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    lp.leftMargin = marginPx;
                    lp.rightMargin = marginPx;
                    tab.setLayoutParams(lp);
                    tab.invalidate();
                }
            }
        });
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
