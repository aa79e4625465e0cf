package com.velvirio.sc_rtp_terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Video of a multi-screen meeting: one terminal sends an H.264 frame, the other gets it back whole. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtpTerminalMultiManagerTest {

    @Test
    public void largeFrameArrivesWholeAtTheOtherTerminal() throws Exception {
        RtpTerminalMultiManager receiver = new RtpTerminalMultiManager(2);
        RtpTerminalMultiManager sender = new RtpTerminalMultiManager(0);
        CountDownLatch got = new CountDownLatch(1);
        AtomicReference<byte[]> frame = new AtomicReference<>();
        AtomicInteger screen = new AtomicInteger(-1);
        receiver.setRtpTerminalCallback(new RtpTerminalMultiManager.IVideoRtpTerminalCallback() {
            @Override
            public void onReceivedCodeData(int index, int codecType, byte[] data, int length, long timeStamp) {
                screen.set(index);
                frame.set(java.util.Arrays.copyOf(data, length));
                got.countDown();
            }

            @Override
            public void packetLostRateCallback(int index, float r1, float r2, int rtt, float s1, float s2, int n) {
            }
        });
        try {
            int receiverPort = receiver.buildSocketPort();
            int senderPort = sender.buildSocketPort();
            receiver.setVideoInfo("call-1", "127.0.0.1", senderPort, true, true, true, 0, 0, 8, 8, 0, 8, 1024, 0, 1024);
            sender.setVideoInfo("call-1", "127.0.0.1", receiverPort, true, true, true, 0, 0, 8, 8, 0, 8, 1024, 0, 1024);
            receiver.startReceivingVideo();

            // an IDR slice bigger than one packet, so it travels as FU-A fragments
            ByteArrayOutputStream h264 = new ByteArrayOutputStream();
            h264.write(new byte[] {0, 0, 0, 1, 0x65});
            for (int i = 0; i < 4000; i++) {
                h264.write(i % 251);
            }
            byte[] sent = h264.toByteArray();
            sender.sendVideoStream(sent, sent.length);

            assertTrue("frame received", got.await(5, TimeUnit.SECONDS));
            assertEquals(2, screen.get());
            assertArrayEquals(sent, frame.get());
        } finally {
            sender.destroy();
            receiver.destroy();
        }
    }
}
