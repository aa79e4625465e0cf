/*
 * Stand-in for AMap search SDK (com.amap.api:search): one page of a place search's answer.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public final class PoiResult {

	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
		this.query = query;
		this.pois = pois;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	/** Cities holding the keyword when none is near: the sample data has one city, so none. */
	public List<SuggestionCity> getSearchSuggestionCitys() {
		return new ArrayList<>();
	}
}
