/*
 * Declares a noise-reduction entry point whose body leaves data unchanged.
 */
package com.garbenor.videolive.audio;

public class AudioHelper {

	public static void noiseReduction(byte[] data, int offset, int length){}
}
