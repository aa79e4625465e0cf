package com.caldanor.icity.web.module;

/**
 * open_token 的回应
 */
public class OpenTokenBean {
    private String openToken;

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

}
