/*
 * Screen size helpers of the base library.
 */
package velvirio.cn.sc_base;

import android.content.Context;

public class PhoneUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
