package com.caldanor.comp_user_center.loginregister.model;

/**
 * 移动认证 SDK 取号/授权的返回：resultCode（103000 成功）与 token
 */
public class MobileQuickLoginAuthBean {
    private int resultCode;
    private String token;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
