/*
 * Marks an event whose answer is cached: the cached answer is returned at once (and, unless only
 * the cache is to be read, refreshed from the server in the background).
 */
package com.garbenor.waiqing.http;

public class HttpCacheProtocol {

	public final boolean mJustReadCache;

	public HttpCacheProtocol() {
		this(false);
	}

	public HttpCacheProtocol(boolean justReadCache) {
		mJustReadCache = justReadCache;
	}
}
