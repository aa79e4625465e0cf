/*
 * Endpoint addresses for weather, search suggestions, combined search and news search, plus the
 * assistant page shown on the search screen; SearchDataSource reads SEARCH, SEARCH_MORE_NEWS and
 * GET_SUGGEST_BY_NAME_AND_CITY here.
 */
package com.caldanor.icity.search;

public interface ServerUrl {

    String GET_WEATHER_INFO = "https://www.city-portal.example:8443/weather/homeWeather/getWeatherInfo";

    String GET_SUGGEST_BY_NAME_AND_CITY = "https://www.city-portal.example:8443/integrated/search/getSuggest";

    String SEARCH = "https://www.city-portal.example:8443/integrated/search/homeSearchAll";

    String SEARCH_MORE_NEWS = "https://www.city-portal.example:8443/news/news/elasticSearchNews";

    //搜索页面 政府办事智能问答小助手 的地址
    String SEARCH_AI="https://www.city-portal.example:8443/icity/apps/areas/neimenggu/IQAS/index.html#/?code=150100_gov&name=政府办事智能问答小助手";

}
