/*
 * Fixed endpoint addresses for the web-container module. The presenter posts to the app-lookup,
 * collect, app-info, third-party-info, icon and after-share constants. The two page constants are
 * web page addresses rather than APIs. Every address shares one host and port, so moving the
 * backend means changing them all together.
 */
package com.caldanor.icity.busiweb.config;

public class WebConfig {
    public final static String GET_APPLICATION = "https://www.city-portal.example:8443/icityapp/app.v.2.0/getApplicationByGotoUrl";
    public static final String COLLECT_THIRD_APP = "https://www.city-portal.example:8443/icityapp/appUsr/collectOneApplication";
    public static final String GET_APP_INFO = "https://www.city-portal.example:8443/icityapp/app.v.2.0/getAppInfoById";
    public static final String GET_THIRD_APP_INFO = "https://www.city-portal.example:8443/icityapp/app.v.2.0/getThirdApplicationInfo";
    public static final String GET_APP_ICON = "https://www.city-portal.example:8443/icityapp/innerInterface/getAppTitleAndImgById";
    /**
     * Ends with a question mark so callers can append a query string directly.
     */
    public static final String APPS_SHARE_URL = "https://www.city-portal.example:8443/icity/apps/appShare/index.html?";
    public static final String INVITE_RECORD = "https://www.city-portal.example:8443/icity/apps/invitationFriends/invitationRecord.html";
    public static final String SEND_MSG_AFTER_SHARE = "https://www.city-portal.example:8443/operation-activity-share/share/share";
}
