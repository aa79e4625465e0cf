/* Stand-in for the China Unicom one-tap login SDK (com.sdk.base / com.sdk.mobile, not served): a sign-in service. */
package com.sdk.mobile.manager.login.views;

public class Protocol {
    private int textSize;
    private int textColor;
    private String text;
    private String customProtocol1Id, customProtocol2Id, customProtocol1Text, customProtocol2Text,
            customProtocol1Link, customProtocol2Link;

    public void setTextSize(int v) { textSize = v; }

    public void setTextColor(int v) { textColor = v; }

    public void setText(String v) { text = v; }

    public void setCustomProtocol1_id(String v) { customProtocol1Id = v; }

    public void setCustomProtocol2_id(String v) { customProtocol2Id = v; }

    public void setCustomProtocol1_text(String v) { customProtocol1Text = v; }

    public void setCustomProtocol2_text(String v) { customProtocol2Text = v; }

    public void setCustomProtocol1_Link(String v) { customProtocol1Link = v; }

    public void setCustomProtocol2_Link(String v) { customProtocol2Link = v; }
}
