/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.mobile.manager.login.views;

public class OtherLogin {
    private boolean show;
    private int offsetX;
    private String text;

    public void setShow(boolean v) { show = v; }

    public void setOffsetX(int v) { offsetX = v; }

    public void setText(String v) { text = v; }
}
