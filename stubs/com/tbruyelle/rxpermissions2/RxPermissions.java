/*
 * Stand-in for com.tbruyelle:rxpermissions2 RxPermissions (not served on Maven Central):
 * reports each permission's state as the platform holds it (Context.checkSelfPermission),
 * asking the activity for those not yet granted; no dialog fragment of its own.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;
    private boolean logging;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> out = new ArrayList<>();
        List<String> ask = new ArrayList<>();
        for (String p : permissions) {
            boolean granted = isGranted(p);
            if (!granted) ask.add(p);
            boolean rationale = !granted && Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(p);
            if (logging) Log.d(TAG, p + " granted=" + granted);
            out.add(new Permission(p, granted, rationale));
        }
        if (!ask.isEmpty()) activity.requestPermissions(ask.toArray(new String[0]), 42);
        return Observable.fromIterable(out);
    }

    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }
}
