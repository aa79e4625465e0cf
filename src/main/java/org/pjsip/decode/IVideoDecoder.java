/*
 * A video decoder drawing into a TextureView: it takes RTP packets or whole encoded frames and
 * tells its callback about picture size and decoding progress.
 */
package org.pjsip.decode;

import android.view.TextureView;

import org.pjsip.socket.RtpPacket;

public interface IVideoDecoder {

    long getTotalDecodeFrame();

    TextureView getTextureView();

    void setTextureView(TextureView textureView);

    void setDecoderCallback(VideoDecoderCallback callback);

    void resetDecode();

    void destroy();

    void handleRtpData(RtpPacket packet);

    void handleEncodedData(byte[] data, int length);

    void dropCurrentFrame();

    void stopRender();

    /** True once the underlying codec exists and can take data. */
    boolean isDecoderCreate();
}
