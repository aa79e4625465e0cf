/*
 * Markers that field-work screens implement for their frame.
 */
package com.garbenor.waiqing.baseui;

public interface WQScreen{

	/** A screen that keeps its normal title while the app is in offline mode. */
	public static interface OfflineKeepTitle{
	}
}
