/*
 * A stored version number under a key (a guide's version, the app version of the cached login
 * answer ...). The public table outlives logins, the user's own one belongs to the logged-in user.
 */
package com.garbenor.waiqing;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

public class DBVersion extends IDObject {

	private static final long serialVersionUID = 1L;

	public int mVersion;

	public DBVersion(String id, int version) {
		super(id);
		mVersion = version;
	}

	/** 0 when nothing is stored. */
	public static int readPublicVersionCode(String key) {
		return read(key, false);
	}

	public static void savePublicVersionCode(String key, int version) {
		XDB.getInstance().updateOrInsert(new DBVersion(key, version), false);
	}

	/** The logged-in user's version under key, 0 when none. */
	public static int readVersionCode(String key) {
		return read(key, true);
	}

	public static void saveVersionCode(String key, int version) {
		XDB.getInstance().updateOrInsert(new DBVersion(key, version), true);
	}

	private static int read(String key, boolean isPrivate) {
		DBVersion v = XDB.getInstance().readById(key, DBVersion.class, isPrivate);
		return v == null ? 0 : v.mVersion;
	}
}
