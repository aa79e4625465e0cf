/*
 * Stand-in for AMap search SDK (com.amap.api:search): place search by keyword and/or kind, in a
 * city or around a point, answered from the sample places (PlaceData); within a bound the places
 * come nearest first, each with its distance from the centre.
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	/** What is searched: keyword, kind (category) and city, and which page of how many places. */
	public static class Query {
		private final String query;
		private final String category;
		private final String city;
		private int pageNum;
		private int pageSize = 20;

		public Query(String query, String category) {
			this(query, category, "");
		}

		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}

		public String getQueryString() {
			return query;
		}

		public String getCategory() {
			return category;
		}

		public String getCity() {
			return city;
		}

		/** Pages count from 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public int getPageNum() {
			return pageNum;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPageSize() {
			return pageSize;
		}
	}

	/** A circle around a point, radius in metres. */
	public static class SearchBound {
		private final LatLonPoint center;
		private final int range;

		public SearchBound(LatLonPoint center, int range) {
			this(center, range, true);
		}

		public SearchBound(LatLonPoint center, int range, boolean isDistanceSort) {
			this.center = center;
			this.range = range;
		}

		public LatLonPoint getCenter() {
			return center;
		}

		public int getRange() {
			return range;
		}
	}

	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) throws AMapException {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/** Searches now, on the caller's thread. */
	public PoiResult searchPOI() throws AMapException {
		if (query == null || (isEmpty(query.getQueryString()) && isEmpty(query.getCategory()))) {
			throw new AMapException("无效的参数 - IllegalArgumentException");
		}
		List<PoiItem> found = new ArrayList<>();
		for (PoiItem p : PlaceData.all()) {
			if (PlaceData.matches(p, query.getQueryString()) && (isEmpty(query.getCategory()) || PlaceData.matches(p, query.getCategory()))
					&& PlaceData.inCity(p, query.getCity())) {
				found.add(p);
			}
		}
		if (bound != null && bound.getCenter() != null) {
			PlaceData.sortByDistance(found, bound.getCenter());
			for (int i = found.size() - 1; i >= 0; i--) {
				if (found.get(i).getDistance() > bound.getRange()) {
					found.remove(i);
				}
			}
		}
		int size = Math.max(1, query.getPageSize());
		long from = (long) Math.max(0, query.getPageNum()) * size;
		ArrayList<PoiItem> page = new ArrayList<>();
		for (long i = from; i < found.size() && i < from + size; i++) {
			page.add(found.get((int) i));
		}
		return new PoiResult(query, page);
	}

	/** Searches on a worker; the listener hears the answer on the main thread. */
	public void searchPOIAsyn() {
		final OnPoiSearchListener l = listener;
		PlaceData.async(this::searchPOI, result -> {
			if (l != null) {
				l.onPoiSearched(result, result == null ? PlaceData.CODE_INVALID_PARAMETER : PlaceData.CODE_SUCCESS);
			}
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
