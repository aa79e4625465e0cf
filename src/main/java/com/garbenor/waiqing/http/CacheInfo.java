/*
 * Returned with an answer read only from the cache: whether there was a cached answer.
 */
package com.garbenor.waiqing.http;

public class CacheInfo {

	public final boolean mHasCache;

	public CacheInfo(boolean hasCache) {
		mHasCache = hasCache;
	}
}
