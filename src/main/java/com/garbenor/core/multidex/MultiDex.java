/*
 * Installs the secondary dex files of the app. The runtimes this app supports (ART, and the JVM
 * under test) load every dex of the app by themselves, so there is nothing left to install; the
 * call is kept so XMultiDex's flow (wait screen, digest bookkeeping) runs as written.
 */
package com.garbenor.core.multidex;

import android.content.Context;

import com.garbenor.core.FileLogger;

final class MultiDex {

	private MultiDex() {
	}

	static void install(Context context) {
		FileLogger.InfoLogger.log("multidex: runtime loads all dex files of %s", context.getPackageName());
	}
}
