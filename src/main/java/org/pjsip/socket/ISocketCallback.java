/*
 * What a media socket tells its owner: a complete RTP packet arrived, the picture being assembled
 * must be dropped, or the decoder should be reset (true when it was).
 */
package org.pjsip.socket;

public interface ISocketCallback {

    void onReceivedData(int bandCode, byte[] data, int size);

    void dropCurrentPic(int bandCode);

    boolean resetDecoder(int bandCode);
}
