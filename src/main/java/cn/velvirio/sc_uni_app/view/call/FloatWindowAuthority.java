/*
 * The overlay ("draw over other apps") permission that the floating call window needs:
 * startupNormal answers whether it is held and, when asked to, sends the user to the system page
 * that grants it (the answer comes back to onActivityResult with the request code).
 */
package cn.velvirio.sc_uni_app.view.call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class FloatWindowAuthority {
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static final int OVERLAY_PERMISSION_FRAGMENT_REQ_CODE = 1235;

    /** The permission is held. */
    public static final int HAS_AUTHORITY = 1;
    /** The permission is missing and nothing was asked. */
    public static final int HAS_AUTHORITY_WITHOUT_OPEN = 0;
    /** The permission is missing and the grant page was opened. */
    public static final int REQUESTING_AUTHORITY = 2;

    /**
     * @param type    0 asks from the activity, 1 on behalf of a call fragment (other request code)
     * @param request whether to open the grant page when the permission is missing
     */
    public static int startupNormal(Activity activity, int type, boolean request) {
        if (Settings.canDrawOverlays(activity)) {
            return HAS_AUTHORITY;
        }
        if (!request) {
            return HAS_AUTHORITY_WITHOUT_OPEN;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, type == 1 ? OVERLAY_PERMISSION_FRAGMENT_REQ_CODE : OVERLAY_PERMISSION_REQ_CODE);
        return REQUESTING_AUTHORITY;
    }
}
