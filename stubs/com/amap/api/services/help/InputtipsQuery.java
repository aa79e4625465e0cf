/*
 * Stand-in for AMap search SDK (com.amap.api:search): what input tips are asked for: the typed
 * words and the city, optionally kept to that city.
 */
package com.amap.api.services.help;

public class InputtipsQuery {

	private final String keyword;
	private final String city;
	private boolean cityLimit;

	public InputtipsQuery(String keyword, String city) {
		this.keyword = keyword;
		this.city = city;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getCity() {
		return city;
	}

	public void setCityLimit(boolean cityLimit) {
		this.cityLimit = cityLimit;
	}

	public boolean getCityLimit() {
		return cityLimit;
	}
}
