/*
 * Shows toast messages from any thread by posting to the main looper, reusing one shared Toast so
 * a new message replaces the one on screen instead of queuing behind it. Overloads taking text or
 * a string resource default to short or long duration.
 */
package cn.jaldevel.sc_sip.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Created on first use from an application context and kept for the life of the process; later
     * calls only change its text and duration.
     */
    private static Toast toast;

    /**
     * 显示Toast
     */
    public static void showToast(final Context context, final CharSequence text, final int duration) {
        // Empty or null text shows nothing and posts no work.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The context is only needed to build the first toast; once the toast exists, a
                // null context still works.
                if (toast == null) {
                    if (context != null) {
                        toast = Toast.makeText(context.getApplicationContext(), text, duration);
                    }
                }


                // Still null only when no toast existed and the context was null, in which case
                // nothing is shown.
                if (toast != null) {
                    toast.setText(text);
                    toast.setDuration(duration);
                    toast.show();
                }
            }
        });
    }

    /**
     * 显示Toast
     *
     * @param resId    Toast文字资源Id
     * @param duration 显示时间，{@link Toast#LENGTH_LONG},{@link Toast#LENGTH_SHORT}
     */
    public static void showToast(final Context context, final int resId, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    // The first call builds the toast with the resource text; later calls reuse it
                    // and replace the text.
                    toast = Toast.makeText(context.getApplicationContext(), resId, duration);
                } else {
                    toast.setText(resId);
                    toast.setDuration(duration);
                }
                toast.show();
            }
        });
    }

    /**
     * 显示短时间Toast
     */
    public static void showToast(final Context context, final CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示短时间Toast
     *
     * @param resId Toast文字资源Id
     */
    public static void showToast(final Context context, final int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * 显示长时间Toast
     */
    public static void showToastLong(final Context context, final CharSequence text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 显示长时间Toast
     *
     * @param resId Toast文字资源Id
     */
    public static void showToastLong(final Context context, final int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }
}
