/*
 * Infrared (night) lamp state shared by the camera screen's plug-ins.
 */
package com.garbenor.vediolive.InfraredLamp;

import com.garbenor.core.ActivityBasePlugin;

public class InfraredLampCheck {

	/** Told when the infrared lamp goes on or off. */
	public interface InfraredLampChangeListener extends ActivityBasePlugin {
		void infraredLampOpened(boolean opened);
	}

	/** Ambient light (lux) below which the lamp goes on. */
	public static float DARK_LUX = 10f;

	/** Light (lux) above which the lamp goes off again. */
	public static float LIGHT_LUX = 30f;
}
