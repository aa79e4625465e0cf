/*
 * Stand-in for the JCore SDK's JCoreManager (not served): onEvent answers no event (null),
 * as the SDK does for events it has no data for.
 */
package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

public class JCoreManager {

    public static Object onEvent(Context context, String sdkType, int event, String action, Bundle bundle, Object... args) {
        return null;
    }
}
