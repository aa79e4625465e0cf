/*
 * Event the recorder pushes before starting a live push (set by a build that needs one).
 */
package com.garbenor.videolive;

public class SystemService {
	/** Event code pushed before a live push starts; empty: none. */
	public static String START_VIDEO_BACK = "";
}
