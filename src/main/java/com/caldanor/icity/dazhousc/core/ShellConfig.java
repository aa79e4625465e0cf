/*
 * Holds the server endpoint URLs used by the shell as interface constants, which are implicitly
 * public static final. Most share one host on port 8443, and the concatenations are constant
 * expressions folded at compile time.
 */
package com.caldanor.icity.dazhousc.core;

/**
 * 壳层配置
 *
 */
public interface ShellConfig {

  String COMMON_NEWS = "https://www.city-portal.example:8443/"
      + "icity/apps/areas/jinan/h5-news/index.html#/";
  /**
   * The URL ends in "id=", so a notice id has to be appended before use.
   */
  String NOTICE_URL = "https://www.city-portal.example:8443/"
      + "icity/apps/notice/detail.html?id=";
  String GET_TABS = "https://www.city-portal.example:8443/" + "baseinfo/dictionary/getDictByTypeAndCode.v.2.0";
  String MSG_IS_MSG_RECALL = "https://www.city-portal.example:8443/" + "message/notif/isMessageRecall";
  String FIND_ADVERT = "https://www.city-portal.example:8443/" + "operation/advert/findAdvert.v.2.0"; //获取广告
  String SERVICE_URL = "https://www.city-portal.example:8443/" + "icity/apps/areas/dazhou/dzApp-InformationVideo-home/index.html"; //资讯视频

  //上传用户主动访问
  String UPDATE_CURRENT_CITY_CODE = "https://www.city-portal.example:8443/"
      + "usercenter/user/updateCurrentCityCode";

  //上传用户在平台的真实定位
  String UPLOAD_USER_REAL_LOCATION = "https://www.city-portal.example:8443/"
      + "usercenter/burialPoint/addCustFootPrint";

  String GET_OPEN_SITE_CITY_LIST_FOR_SWITCH_SITE = "https://www.city-portal.example:8443/"
      + "icityapp/appCity/getOpenSiteCityLstForSwitchSite.v.2.0";

  String MOBILE_APP_VERSION = "https://www.city-portal.example:8443/"
      + "icityapp/mobileAppVersion/version.v.2.0"; //版本更新接口
  /**
   * Unlike the other endpoints, this one points to a separate certificate host.
   */
  String CHECK_CER = "https://s.cert-service.example/"
      + "getCrt";
  String CHECK_TOKEN = "https://www.city-portal.example:8443/"
      + "usercenter/access/checkToken.v.2.0";
  String UPDATE_PUSH_TOKEN_BY_DEVICE_TOKEN = "https://www.city-portal.example:8443/"
      + "usercenter/access/updatePushTokenByDeviceToken.v.2.0";
}
