/*
 * Constant endpoint URLs for the dynamic home page data, the mobile app version check, the news
 * list, weather info and 3D Touch shortcut items, all on one host and port.
 */
package com.caldanor.busi_home;

public interface ServerUrl {
    //动态加载，获取数据
    String GET_DYNAMIC_HOME = "https://www.service.example:8443/operation/home.v.2.0/getDynamicHome.v.2.0";
    String MOBILE_APP_VERSION = "https://www.service.example:8443/icityapp/mobileAppVersion/version.v.2.0";
    String NEWS_LIST = "https://www.service.example:8443/news/news/list";
    String GET_WEATHER_INFO = "https://www.service.example:8443/weather/homeWeather/getWeatherInfo";
    String GET_DYNAMIC_SHORTCUT = "https://www.service.example:8443/operation/app/get3DTouchItems";
}
