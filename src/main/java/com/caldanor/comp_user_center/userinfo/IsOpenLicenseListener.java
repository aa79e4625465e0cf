package com.caldanor.comp_user_center.userinfo;

/**
 * 亮证/身份码入口的开启状态：isNeed、跳转地址、是否需要密码
 */
public interface IsOpenLicenseListener {
    void isOpenLicense(String isNeed, String url, String isNeedPassword);
}
