package com.caldanor.comp_user_center.userinfo;

/**
 * 直达跳转（comefrom=direct_jump）进入的页面，在必需数据取到后由此接收
 */
public interface DirectJumpInterface {
    void onNecessaryDataGet(String data);
}
