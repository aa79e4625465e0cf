/*
 * Stand-in for AMap search SDK (com.amap.api:search): a city where a keyword with no nearby
 * answer has places.
 */
package com.amap.api.services.core;

public class SuggestionCity {

	private final String cityName;
	private final String cityCode;
	private final String adCode;

	public SuggestionCity(String cityName, String cityCode, String adCode, int suggestionNum) {
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.adCode = adCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}
}
