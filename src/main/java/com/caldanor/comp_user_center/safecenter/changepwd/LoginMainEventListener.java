package com.caldanor.comp_user_center.safecenter.changepwd;

/**
 * 修改登录密码页把接口结果分发给各步骤页面
 */
public interface LoginMainEventListener {
    interface ModifyPwdListener {
    }

    interface MsgModifyPwdListener {
        void onGetVerifyMsg(boolean result, String msg);

        void onGetMsg(boolean result, String message);
    }

    interface MsgModifyPwdNextListener {
        void onGetMsgModifyPwd(boolean result, String message);
    }
}
