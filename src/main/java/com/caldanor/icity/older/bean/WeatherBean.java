package com.caldanor.icity.older.bean;

public class WeatherBean {
    private String htem;
    private String ltem;
    private int pm_errFlag;
    private String weather;
    private String weatherImgUrl;
    private int weather_errFlag;

    public String getHtem() {
        return htem;
    }

    public void setHtem(String htem) {
        this.htem = htem;
    }

    public String getLtem() {
        return ltem;
    }

    public void setLtem(String ltem) {
        this.ltem = ltem;
    }

    public int getPm_errFlag() {
        return pm_errFlag;
    }

    public void setPm_errFlag(int pm_errFlag) {
        this.pm_errFlag = pm_errFlag;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getWeatherImgUrl() {
        return weatherImgUrl;
    }

    public void setWeatherImgUrl(String weatherImgUrl) {
        this.weatherImgUrl = weatherImgUrl;
    }

    public int getWeather_errFlag() {
        return weather_errFlag;
    }

    public void setWeather_errFlag(int weather_errFlag) {
        this.weather_errFlag = weather_errFlag;
    }

}
