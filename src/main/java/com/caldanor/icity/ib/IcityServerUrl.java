/*
 * Holds the endpoint addresses as string constants. Most are built by concatenating a path onto
 * BASE_URL or onto a service root such as ICITYAPP_CENTER, so one host change moves them together.
 * A few hosts are written out in full and stand apart from BASE_URL.
 */
package com.caldanor.icity.ib;

public class IcityServerUrl {

    /**
     * Every concatenation of this value is a compile-time constant that gets inlined into callers,
     * so changing the host means recompiling the classes that use these constants.
     */
    public static final String BASE_URL = "https://www.portal.example:8443";
    public static final String USER_AGREEMENT_REGISTER = BASE_URL + "/icity/apps/areas/dazhou/user-and-privacy-agreement/index.html";
    /**
     * Loads the same page as the register agreement, and the "#/privacy" fragment selects the
     * privacy route inside it.
     */
    public static final String USER_AGREEMENT_ICITY = BASE_URL + "/icity/apps/areas/dazhou/user-and-privacy-agreement/index.html#/privacy";
    public static final String BEIAN_URL = "https://beian.miit.gov.cn/";
    /**
     * These socket hosts use plain http and their own ports, and they are not derived from
     * BASE_URL.
     */
    public static final String BASE_SOCKET = "http://dl.socket-host.example:5848";
    public static final String BASE_BUS_SOCKET = "http://ws.bus-service.example:30020";

    public static final String CHECK_TOKEN = BASE_URL + "/usercenter/access/checkToken.v.2.0";

    public static final String USER_CENTER = BASE_URL + "/usercenter";
    public static final String USER_AUTH = BASE_URL + "/auth";
    public static final String NEWS_CENTER = BASE_URL + "/news";
    public static final String ICITYAPP_CENTER = BASE_URL + "/icityapp";
    public static final String FINANCE_CENTER = BASE_URL + "/finance";
    public static final String INTEGRATED_CENTER = BASE_URL + "/integrated";
    public static final String MESSAGE_CENTER = BASE_URL + "/message";


    //Base url for Loading Application by goto url
    public static final String GET_APPLICATION = ICITYAPP_CENTER + "/app.v.2.0/getApplicationByGotoUrl";

    //Base url for Loading Public Application
    public static final String PUBLIC_APP_URL = ICITYAPP_CENTER + "/app.v.2.0/getPublicAppByModule";


    public static final String BOTTOM_CENTER = BASE_URL + "/bottomcenter";
    public static final String SCAN_CENTER = BASE_URL + "/scancode";
    /**
     * This path points into the jinan area, while the agreement pages above use the dazhou area.
     */
    public static final String COMMON_NEWS = BASE_URL + "/icity/apps/areas/jinan/h5-news/index.html#/";
    public static final String OPERATION_CENTER = BASE_URL + "/operation";
    //小米渠道统计url
    public static final String XIAOMI_CONVERT = BASE_URL + "/operation/channel/channelConvert";

    public static final String SOCIAL_SECURITY_CENTER = BASE_URL + "/socialinsurance-ecard";

    public static final String SELF_SIGN = "https://s.sign-service.example";
    public static final String LIVE_VIDEO_CENTER = BASE_URL + "/icitylivecenter";
    public static final String BUS_CENTER = BASE_URL + "/colorfulstonebus";
    public static final String APPS_CENTER = BASE_URL + "/icity/apps";

    public static final String HJNEWS_CENTER = BASE_URL + "/m2o-news/news";

    public static final String MY_FRIENDS = BASE_URL + "/comunicationcenter";

    public static final String GET_NOTIFICATION_REMIND_TIME = BASE_URL + "/baseinfo/dictionary/getDictByTypeAndCode.v.2.0";

    /**
     * The host is written out in full rather than built from BASE_URL, so a change to BASE_URL
     * does not reach this constant.
     */
    public static final String AI_ASSISTANT = "https://www.portal.example:8443/aiassistant/customerServiceCenter";
    /**
     * base url for icity foreigner auth
     */
    public static final String FOREIGNER_AUTH_CENTER = BASE_URL + "/foreignersauthentication";
    /**
     * Built on FOREIGNER_AUTH_CENTER, so moving that root also moves this check.
     */
    public static final String CHECK_IF_FOREIGNER_VERIFY = FOREIGNER_AUTH_CENTER + "/foreignerAuthentic/judgeForeigner";
    public static final String GANGAOTAI_VERIFY_H5_PAGE = BASE_URL + "/icity/apps/areas/jinan/alien-identification/index.html";
    public static final String UNION_CENTER = BASE_URL + "/icitypay/unionPayCode";

    /**
     * Repeats the "/icityapp" literal instead of using ICITYAPP_CENTER, though it resolves to the
     * same prefix.
     */
    public static final String FETCH_HOTFIX_LIST = BASE_URL + "/icityapp/mobileAppVersion/versionPatch";
}
