/*
 * Stand-in for the support library's ActivityCompat (com.android.support:support-compat 28).
 * ARouter 1.5.2 starts activities through it; the served AAR cannot be used here because its
 * resources clash with androidx core under aapt 1. Hands on to the platform calls.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat {

    public static void startActivity(Context context, Intent intent, Bundle options) {
        context.startActivity(intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        activity.startActivityForResult(intent, requestCode, options);
    }
}
