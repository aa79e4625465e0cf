package com.caldanor.comp_user_center.loginregister.quicklogin;

/**
 * 运营商一键登录的统一入口（移动、联通各一实现）
 */
public interface QuickLoginInterface {
    void loginAuth();

    void quickBind();

    void goBackAfterLoginResult();

    void reset();
}
