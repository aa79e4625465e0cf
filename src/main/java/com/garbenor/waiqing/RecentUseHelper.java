/*
 * The recently used items of a chooser, kept per table for the logged-in user.
 */
package com.garbenor.waiqing;

import com.garbenor.core.db.XDB;

public class RecentUseHelper {

	public static void deleteAll(String table) {
		XDB.getInstance().deleteAll(table, true);
	}
}
