package cn.velvirio.sc_uni_app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

import cn.velvirio.sc_uni_app.example.LoopbackRun;
import cn.velvirio.standin.PocAgent;

/**
 * PoC cloud eye (job 55): after login the platform asks the terminal for its camera; the terminal
 * answers and its camera's encoder streams to the video port the request named, also after a
 * change of resolution; asked to close, it answers and the stream stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = PocCloudEyeTest.PhoneEncoder.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PocCloudEyeTest {
    /**
     * The phone's H.264 encoder: what the camera draws on its input surface comes out encoded, a
     * frame each 50 ms, through the input buffer the codec offers at start (the shadow's first, 0).
     */
    @Implements(MediaCodec.class)
    public static class PhoneEncoder extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;
        private final Timer frames = new Timer(true);
        private volatile boolean running;

        @Override
        @Implementation
        protected void native_start() {
            super.native_start();
            running = true;
            Handler codecThread = new Handler(Looper.myLooper());
            frames.schedule(new TimerTask() {
                int n;

                @Override
                public void run() {
                    byte[] frame = {0, 0, 0, 1, (byte) (n++ % 20 == 0 ? 0x65 : 0x41), 0x11, 0x22};
                    codecThread.post(() -> {
                        try {
                            if (!running) return;
                            codec.getInputBuffer(0).put(frame);
                            codec.queueInputBuffer(0, 0, frame.length, n * 50_000L, 0);
                        } catch (RuntimeException busy) {
                            // the last frame is not out yet
                        }
                    });
                }
            }, 0, 50);
        }

        @Implementation
        protected void native_stop() {
            running = false;
            frames.cancel();
        }
    }

    @Rule
    public final LoopbackRun run = new LoopbackRun();

    @Test
    public void platformOpensAndClosesTheCloudEye() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back); // the phone's camera
        run.openMain(run.login());
        assertTrue("PoC login", LoopbackRun.await(NewPocViewHandleManager.getInstance()::isOnLine));
        PocAgent platform = run.pocAgent();
        platform.openCloudEye("8001");
        assertTrue("open answered", LoopbackRun.await(() -> "suc".equals(platform.answer("8001", "on_open_cloudeye"))));
        assertTrue("video at the port", LoopbackRun.await(() -> platform.videoPackets("8001") > 2));

        platform.changeCloudEyeResolution("8001", "720P");
        assertTrue("resolution answered", LoopbackRun.await(() -> "suc".equals(platform.answer("8001", "on_change_resolution"))));
        int before = platform.videoPackets("8001");
        assertTrue("video after the change", LoopbackRun.await(() -> platform.videoPackets("8001") > before + 2));

        platform.closeCloudEye("8001");
        assertTrue("close answered", LoopbackRun.await(() -> "suc".equals(platform.answer("8001", "on_close_cloudeye"))));
        Thread.sleep(200); // a frame on its way
        int sent = platform.videoPackets("8001");
        Thread.sleep(500);
        assertEquals("stream stopped", sent, platform.videoPackets("8001"));
    }
}
