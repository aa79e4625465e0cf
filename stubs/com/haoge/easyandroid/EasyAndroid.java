/*
 * Stand-in for EasyAndroid (com.github.yjfnypeu:EasyAndroid, not served): keeps the application
 * context that init hands it.
 */
package com.haoge.easyandroid;

import android.app.Application;
import android.content.Context;

public class EasyAndroid {
    private static Context sContext;

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getApplicationContext() {
        if (sContext == null) {
            throw new IllegalStateException("EasyAndroid.init(Application) must be called first");
        }
        return sContext;
    }
}
