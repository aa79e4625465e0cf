package com.caldanor.busi_home.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 首页天气（homeWeather/getWeatherInfo 的 data[0]）
 */
public class NewWeatherBean {
    private String city;
    private String weather;
    /**
     * 当前温度
     */
    @JSONField(alternateNames = {"temperature"})
    private String current;
    @JSONField(alternateNames = {"weatherImg", "img"})
    private String weatherImgUrl;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getWeatherImgUrl() {
        return weatherImgUrl;
    }

    public void setWeatherImgUrl(String weatherImgUrl) {
        this.weatherImgUrl = weatherImgUrl;
    }
}
