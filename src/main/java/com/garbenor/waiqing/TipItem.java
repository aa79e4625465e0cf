/*
 * A marker that a one-time tip was shown (or a flag is set) for the logged-in user, by id.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

public class TipItem extends IDObject {

	private static final long serialVersionUID = 1L;

	public TipItem(String id) {
		super(id);
	}

	public static TipItem read(String id) {
		return XDB.getInstance().readById(id, TipItem.class, true);
	}

	public static void save(String id) {
		XDB.getInstance().updateOrInsert(new TipItem(id), true);
	}

	public static void delete(String id) {
		XDB.getInstance().delete(id, TipItem.class, true);
	}
}
