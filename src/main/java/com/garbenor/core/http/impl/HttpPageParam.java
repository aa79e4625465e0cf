package com.garbenor.core.http.impl;

import com.garbenor.core.http.XHttpPagination;

import org.json.JSONObject;

/** The page of a list answer ("offset", "hasmore"); passed back as a param to load the next page. */
public class HttpPageParam extends XHttpPagination {

	public HttpPageParam(String offset, boolean hasMore) {
		super(offset, hasMore);
	}

	public static HttpPageParam fromJson(JSONObject jo) {
		Object hm = jo.opt("hasmore");
		boolean hasMore = hm instanceof Boolean ? (Boolean) hm : "1".equals(String.valueOf(hm)) || "true".equals(String.valueOf(hm));
		return new HttpPageParam(jo.optString("offset", ""), hasMore);
	}
}
