/*
 * Static helpers for the nearby screens: layout-size and server-path constants, resource lookups
 * and dp conversion through the application instance, number parsing that returns a fallback
 * instead of throwing, distance and epoch-seconds formatting, a status bar height read by
 * reflection, and alpha fade animators. Every member is static, and the only mutable state is the
 * cached status bar height.
 */
package com.garbenor.duijiang.nearby;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    /**
     * Each of these six constants equals the platform MATCH_PARENT or WRAP_CONTENT value for its
     * layout class, so the layout variants can be used interchangeably.
     */
    public static final int LL_MATCH = LinearLayout.LayoutParams.MATCH_PARENT;
    public static final int LL_WRAP = LinearLayout.LayoutParams.WRAP_CONTENT;
    public static final int FL_MATCH = FrameLayout.LayoutParams.MATCH_PARENT;
    public static final int FL_WRAP = FrameLayout.LayoutParams.WRAP_CONTENT;
    public static final int RL_MATCH = RelativeLayout.LayoutParams.MATCH_PARENT;
    public static final int RL_WRAP = RelativeLayout.LayoutParams.WRAP_CONTENT;

    public static final String DeleteScheduleNearby = "/intercom/index/delete";

    public static final String NearbyList = "/api/intercom/nearby/location";
    public static final String ScheduleRecordList = "/api/intercom/nearby/list";
    public static final String StartGetNearby = "/api/intercom/nearby/immessage";
    public static final String ScheduleNearby = "/api/intercom/nearby/edit";

    public static final String GroupLocation = "/api/intercom/nearby/samegrouploc";

    /**
     * Status bar height in pixels, where 0 means not yet resolved. A failed lookup leaves it at 0,
     * so the reflection is tried again on the next call.
     */
    private static int sStatusBarHeight;

    /**
     * Converts using the display metrics of the application context, so the result depends on the
     * device density.
     */
    public static int dpToPx(int dp) {
        return SystemUtils.dipToPixel(XApplication.getApplication(), dp);
    }

    public static int getColor(int colorId) {
        return XApplication.getApplication().getResources().getColor(colorId);
    }

    public static String getString(int colorId) {
        return XApplication.getApplication().getResources().getString(colorId);
    }

    public static String getString(int colorId, Object... formatArgs) {
        return XApplication.getApplication().getResources().getString(colorId, formatArgs);
    }

    /**
     * Any exception, including a null or non-numeric string, gives def. For example "1.5" gives
     * 1.5 and "abc" gives def.
     */
    public static float parseFloat(String str, float def) {
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Returns 0 on failure, so an input of "0" and an unparsable input cannot be told apart.
     */
    public static double parseDouble(String str) {
        try {
            return Double.parseDouble(str);
        } catch (Exception e) {
        }
        return 0;
    }

    public static long parseLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Values above 1000 become kilometres with one decimal, so "1500" gives "1.5km". Values of
     * 1000 or less keep the original text plus "m", so "850.0" gives "850.0m". Null, empty or
     * non-numeric input comes back unchanged. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    public static String formatDistance(String distance) {
        String ret = distance;
        float dis;
        if (!TextUtils.isEmpty(distance)) {
            try {
                dis = Float.parseFloat(distance);
                if (dis > 1000) {
                    ret = String.format("%.1fkm", dis / 1000);
                } else {
                    ret = distance + "m";
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * time is in epoch seconds and is multiplied by 1000 for Date. Unparsable text becomes 0 and
     * formats as the epoch start in the default time zone. A new formatter is built on every call.
     */
    public static String formatDate(String pattern, String time) {
        return new SimpleDateFormat(pattern)
                .format(new Date(parseLong(time) * 1000));
    }

    public static int getStatusBarHeight() {
        if (sStatusBarHeight == 0) {
            try {
                // The internal dimen class holds the resource id as a static int field. Its value
                // is read and then resolved to pixels through the application's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                // The instance exists only to pass to Field.get; a static field ignores the object
                // it is given.
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                sStatusBarHeight = XApplication
                        .getApplication()
                        .getApplicationContext()
                        .getResources()
                        .getDimensionPixelSize(x);
            } catch (Exception e1) {
                // On failure the stack trace is logged and 0 is returned.
                e1.printStackTrace();
            }
        }
        return sStatusBarHeight;
    }

    /**
     * Fades alpha from 0 to 1 over time milliseconds and starts at once; the returned animator
     * lets the caller cancel it. The view's alpha is set from the animated float on every frame.
     */
    public static ValueAnimator easyIn(final View view, int time) {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(0f, 1f);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Fades alpha from 1 to 0 and leaves the view at alpha 0. Visibility is not changed, so the
     * view still takes up layout space.
     */
    public static ValueAnimator easyOut(final View view, int time) {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(1f, 0f);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        animator.start();
        return animator;
    }

    /**
     * A null view is ignored. The call always goes through View.setBackground, which exists from
     * API level 16.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            setBackgroundNewApi(view, drawable);
        }
    }

    @SuppressWarnings("deprecation")
    private static void setBackgroundOldApi(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    private static void setBackgroundNewApi(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

}
