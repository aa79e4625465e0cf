package com.caldanor.comp_user_center.userinfo;

/**
 * 城市号设置结果回传给设置页
 */
public interface AccountSetListener {
    interface AccountSetCallback {
        void onAccountCallback(boolean success, String errorMessage);
    }
}
