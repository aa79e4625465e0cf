package com.caldanor.icity.base.jsbridge;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.caldanor.icity.base.util.PermissionUtils;

/**
 * 网页容器的权限申请：容器是 Activity 或 Fragment，结果回到容器的 onRequestPermissionsResult
 */
public class WebViewPermissionUtils {

    private static Context contextOf(IBridgeWebViewContainer container) {
        if (container instanceof Activity) {
            return (Activity) container;
        }
        if (container instanceof Fragment) {
            return ((Fragment) container).getContext();
        }
        return container.getRootView() == null ? null : container.getRootView().getContext();
    }

    /**
     * 全部已授予时返回 true
     */
    public static boolean checkPermission(IBridgeWebViewContainer container, String... permissions) {
        Context context = contextOf(container);
        return context != null && PermissionUtils.checkPermission(context, permissions).length == 0;
    }

    /**
     * 全部已授予时返回 true，否则向容器发起申请并返回 false
     */
    public static boolean getPermission(IBridgeWebViewContainer container, int requestCode, String... permissions) {
        if (container instanceof Fragment) {
            return PermissionUtils.getPermission((Fragment) container, requestCode, permissions);
        }
        Context context = contextOf(container);
        if (context instanceof Activity) {
            return PermissionUtils.getPermission((Activity) context, requestCode, permissions);
        }
        return checkPermission(container, permissions);
    }
}
