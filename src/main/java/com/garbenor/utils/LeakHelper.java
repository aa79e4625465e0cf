package com.garbenor.utils;

import java.lang.reflect.Field;

/** Drops the static callback the platform's web view keeps, so a closed screen can be freed. */
public class LeakHelper {
	public static void releaseAllWebViewCallback() {
		try {
			Class<?> c = Class.forName("android.webkit.BrowserFrame");
			Field f = c.getDeclaredField("sConfigCallback");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Throwable e) {
			// nothing to release on this platform version
		}
	}
}
