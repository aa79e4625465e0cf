/*
 * What a decoder tells its owner: the decoded picture size of a stream, and that frames were
 * decoded without parameter sets (SPS/PPS/VPS) yet.
 */
package org.pjsip.decode;

public interface VideoDecoderCallback {

    void updatePicParam(int bandCode, int width, int height);

    void decodeFramesOutOfXPS(int bandCode);
}
