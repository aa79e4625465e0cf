/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.mobile.handler;

public class UiHandler {
    private boolean shown = true;

    public void disMiss() {
        shown = false;
    }

    public void finish() {
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }
}
