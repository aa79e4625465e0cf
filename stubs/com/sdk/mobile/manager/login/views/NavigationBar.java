/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.mobile.manager.login.views;

public class NavigationBar {
    private boolean showLine;

    public void setShowLine(boolean v) { showLine = v; }
}
