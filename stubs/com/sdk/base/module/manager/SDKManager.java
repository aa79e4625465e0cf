/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.base.module.manager;

import android.content.Context;

public class SDKManager {
    private static boolean initialized;

    public static void init(Context context, String secretKey, String publicKey) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
