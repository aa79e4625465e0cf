/*
 * The device's infrared filter (IR-cut) and polarizer, switched through system properties of the
 * camera ROM (kept here when the device has none).
 */
package com.garbenor.videolive;

import java.util.HashMap;

public class InfraredHelper {

	private static final HashMap<Integer, Integer> sValues = new HashMap<Integer, Integer>();

	/** Whether the setting key (101: polarizer) has the value 1. */
	public static boolean isValue(int key) {
		Integer v = sValues.get(key);
		return v != null && v == 1;
	}

	public static void setPolarizer(int value) {
		sValues.put(101, value);
	}

	/** Back to the defaults (filter in, polarizer off). */
	public static void reset() {
		sValues.clear();
	}
}
