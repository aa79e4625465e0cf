/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.mobile.manager.login.manager;

import java.util.Map;

public class TextViewManager extends ViewManager {
    private Map<String, String> viewsText;
    private Map<String, Integer> viewsTextColor;
    private Map<String, Integer> viewsTextSize;

    public void setViewsText(Map<String, String> m) { viewsText = m; }

    public void setViewsTextColor(Map<String, Integer> m) { viewsTextColor = m; }

    public void setViewsTextSize(Map<String, Integer> m) { viewsTextSize = m; }
}
