package com.garbenor.core.http;

/** Where a paged list stands: the offset of the next page and whether there is one. */
public class XHttpPagination {

	private final String mOffset;
	private final boolean mHasMore;

	public XHttpPagination(String offset, boolean hasMore) {
		mOffset = offset;
		mHasMore = hasMore;
	}

	public String getOffset() {
		return mOffset;
	}

	public boolean hasMore() {
		return mHasMore;
	}
}
