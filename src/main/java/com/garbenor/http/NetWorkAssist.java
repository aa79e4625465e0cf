/*
 * Provides an init entry point taking the Application; its body does nothing.
 */
package com.garbenor.http;

import android.app.Application;

public class NetWorkAssist {

    public static void init(Application application) {
    }


}
