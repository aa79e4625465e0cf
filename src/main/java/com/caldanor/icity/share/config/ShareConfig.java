/*
 * Holds fixed endpoint addresses for sharing: a post-share reporting service, an app-share page
 * base ending in "?" for appended parameters, an apps root and a MAC lookup.
 */
package com.caldanor.icity.share.config;

public class ShareConfig {

    public static final String SEND_MSG_AFTER_SHARE = "https://www.share-portal.example:8443/operation-activity-share/share/share";

    public static final String APPS_SHARE_URL = "https://www.share-portal.example:8443/icity/apps/appShare/index.html?";

    public static final String APPS_CENTER = "https://www.share-portal.example:8443/icity/apps";

    public static final String MAC_URL = "https://www.share-portal.example:8443/illegaltrafficpayment/illegalPayment/getMacForBank";
}
