/*
 * Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common; see MobclickAgent here for why the
 * served AAR is not used): remembers whether the SDK was pre-initialised and initialised.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static volatile boolean sLog;
    private static volatile boolean sPreInit;
    private static volatile boolean sInit;

    public static void setLogEnabled(boolean enabled) {
        sLog = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        sPreInit = true;
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        sInit = true;
    }

    public static boolean isPreInit() {
        return sPreInit;
    }

    public static boolean isInit() {
        return sInit;
    }
}
