/*
 * Marks a request made in offline mode, with the function it belongs to; OfflineManager answers
 * such requests from what was downloaded.
 */
package com.garbenor.waiqing.ui.offline;

public class OfflineEventParam {

	public final boolean mIsOffline;
	public final String mParentFunId;

	public OfflineEventParam(boolean isOffline, String parentFunId) {
		mIsOffline = isOffline;
		mParentFunId = parentFunId;
	}
}
