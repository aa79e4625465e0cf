/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.mobile.manager.login.views;

public class Logo {
    private boolean show;
    private int src;
    private int offsetY;

    public void setShow(boolean v) { show = v; }

    public void setSrc(int v) { src = v; }

    public void setOffsetY(int v) { offsetY = v; }
}
