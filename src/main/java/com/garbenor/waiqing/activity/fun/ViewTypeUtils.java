/*
 * The view and plan types of a function's authority: bit 1 the user's own records, bit 2 the
 * subordinates'; 3 (both) is what screens assume when none is given (WUtils.getViewType), 0 none.
 */
package com.garbenor.waiqing.activity.fun;

public class ViewTypeUtils {

	public static final int VIEW_TYPE_MY = 1;
	public static final int VIEW_TYPE_SUB = 2;

	public static int getMyViewType() {
		return VIEW_TYPE_MY;
	}

	public static int getSubViewType() {
		return VIEW_TYPE_SUB;
	}
}
