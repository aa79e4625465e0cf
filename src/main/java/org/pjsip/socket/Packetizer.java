/*
 * Turns the encoder's output (SPS/PPS once, then frames) into packets for the network.
 */
package org.pjsip.socket;

import org.pjsip.encode.FboEncodeManager;

public interface Packetizer extends FboEncodeManager.OnEncodeFrameCallback {

    void destroy();
}
