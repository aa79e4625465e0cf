/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.mobile.manager.login.views;

public class LoginButton {
    private final int width;
    private final int height;
    private final int offsetY;
    private String text;
    private int protocolCheckRes;
    private int protocolUnCheckRes;

    public LoginButton(int width, int height, int offsetY) {
        this.width = width;
        this.height = height;
        this.offsetY = offsetY;
    }

    public void setText(String v) { text = v; }

    public void setProtocolCheckRes(int v) { protocolCheckRes = v; }

    public void setProtocolUnCheckRes(int v) { protocolUnCheckRes = v; }
}
