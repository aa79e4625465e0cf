/*
 * Holds the endpoint constants for the page-list and weather requests.
 */
package com.caldanor.icity.older;

public abstract class ServerUrl {
    public static final String ELDERLY_SERVICE = "https://www.elderly-service.example:8443/operation/dynamicPage/getPageList";
    public static final String GET_WEATHER_INFO = "https://www.elderly-service.example:8443/weather/homeWeather/getWeatherInfo";
}
