package com.caldanor.icity.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 */
public class PermissionUtils {

    public static final String[] GET_PHONE_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] GET_READ_WRITE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    public static final String[] WEB_INPUT = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * @return 还没有授予的权限
     */
    public static String[] checkPermission(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    /**
     * 已全部授予时返回 true，否则发起申请并返回 false
     */
    public static boolean getPermission(Activity activity, int requestCode, String... permissions) {
        String[] denied = checkPermission(activity, permissions);
        if (denied.length == 0) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, denied, requestCode);
        return false;
    }

    public static boolean getPermission(Activity activity, String permission, int requestCode) {
        return getPermission(activity, requestCode, permission);
    }

    public static boolean getPermission(Fragment fragment, int requestCode, String... permissions) {
        String[] denied = checkPermission(fragment.requireContext(), permissions);
        if (denied.length == 0) {
            return true;
        }
        fragment.requestPermissions(denied, requestCode);
        return false;
    }

    public static boolean checkPermissionResultPass(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请结果全部通过时返回 true，否则提示去设置里打开该权限
     */
    public static boolean checkPermissionResultPass(Context context, int[] grantResults, String name) {
        boolean pass = checkPermissionResultPass(grantResults);
        if (!pass && context != null) {
            UIToolKit.getInstance().showToastShort(context, "请在设置中开启" + name + "权限");
        }
        return pass;
    }
}
