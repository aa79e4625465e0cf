package com.caldanor.icity.base.jsbridge;

/**
 * 网页发起的权限申请的结果
 */
public interface BaseWebPermissionResult {
    void onWebViewRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
