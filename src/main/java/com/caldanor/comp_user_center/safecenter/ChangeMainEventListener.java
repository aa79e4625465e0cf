package com.caldanor.comp_user_center.safecenter;

/**
 * 安全中心页把接口结果分发给各子页面（更换手机号、安全设置、指纹设置）
 */
public interface ChangeMainEventListener {
    interface ChangeListener {
        void onGetPwdCallback(boolean isSucceed, String result);
    }

    interface ChangeNextListener {
        void onGetVerifyCodeCallback(boolean isSuccess, String msg);

        void onGetNewPhoneCallback(boolean isSuccess, String msg);
    }

    interface SafeSettingListener {
        void onGetSafeSetting(boolean success, String msg, String isFind, String isLogin);

        void onSetSafeSetting(boolean success, String msg);
    }

    interface FingerprintSettingListener {
        void onAuthSuccess();
    }
}
