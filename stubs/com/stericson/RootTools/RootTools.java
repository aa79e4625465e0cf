/*
 * Stand-in for RootTools (library not served): root is available when an su binary is found
 * on the usual paths.
 */
package com.stericson.RootTools;

import java.io.File;

public class RootTools {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su" };

	public static boolean isRootAvailable() {
		for (String p : SU_PATHS) {
			if (new File(p).exists()) {
				return true;
			}
		}
		return false;
	}

	/** retry is accepted for the library's signature; the check has nothing to retry. */
	public static boolean isRootAvailable(boolean retry) {
		return isRootAvailable();
	}
}
