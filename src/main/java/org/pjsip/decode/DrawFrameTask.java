/*
 * Buffers raw video frames from a producer thread and draws them on a TextureView from an
 * AsyncTask background loop. put copies each frame into a FrameNode, reusing one from the free
 * pool when one is available, and offers it to the bounded frame queue. doInBackground takes each
 * node, paces drawing to about 40 frames per second, turns the bytes into a Bitmap, draws it, and
 * returns the node to the pool. start must be called once to launch the loop; stop wakes the loop
 * with an end marker, and destroy also clears both queues and drops the view.
 */
package org.pjsip.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.util.Log;
import android.view.TextureView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class DrawFrameTask extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = DrawFrameTask.class.getName();

    /**
     * Bounded queue of frames waiting to be drawn; its capacity is the constructor's size, so at
     * most that many frames are ever pending.
     */
    private LinkedBlockingQueue<FrameNode> frameQueue;
    /**
     * Pool of already drawn FrameNode objects kept for reuse, so put can avoid allocating a new
     * buffer for every frame; it has one more slot than the frame queue.
     */
    private LinkedBlockingQueue<FrameNode> freeFrameQueue;
    /**
     * Held softly so the task does not keep the view alive; the loop skips drawing whenever get
     * returns null.
     */
    private SoftReference<TextureView> textureViewSoftReference;
    /**
     * Wall-clock time in milliseconds at which the last frame began drawing; zero means nothing
     * has been drawn yet, so the first frame never waits.
     */
    private AtomicLong lastDrawTime = new AtomicLong(0);
    /**
     * Volatile because stop and isRunning are called from threads other than the drawing loop that
     * reads it.
     */
    private volatile boolean quit = false;

    public DrawFrameTask(TextureView textureView, int size) {
        frameQueue = new LinkedBlockingQueue<>(size);
        freeFrameQueue = new LinkedBlockingQueue<>(size + 1);
        textureViewSoftReference = new SoftReference<>(textureView);
    }

    public void setTextureView(TextureView textureView) {
        textureViewSoftReference = new SoftReference<>(textureView);
    }

    /**
     * Returns false and drops the frame when the queue is already full or the 5 ms offer times
     * out; the data is copied, so the caller may reuse its array at once.
     */
    public boolean put(byte[] data, int width, int height) {
        if (frameQueue.remainingCapacity() > 0) {
            FrameNode frameNode = getFreeFrameNode();
            if (frameNode == null) {
                frameNode = new FrameNode(data, width, height);
            } else {
                frameNode.put(data, width, height);
            }
            try {
                return frameQueue.offer(frameNode, 5, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return false;
    }

    private FrameNode getFreeFrameNode() {
        return freeFrameQueue.poll();
    }

    /**
     * If the pool stays full for 10 ms, the node is not kept and is left for garbage collection.
     */
    private void addFreeFrameNode(FrameNode frameNode) {
        try {
            freeFrameQueue.offer(frameNode, 10, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public int getQueueSize() {
        return frameQueue.size();
    }

    /**
     * AsyncTask.execute may run only once per instance, so a stopped task cannot be started again.
     */
    public void start() {
        this.quit = false;
        this.execute();
    }

    /**
     * The end marker is what wakes the loop blocked in take; offer does not block, so with a full
     * queue the marker is dropped and a running loop ends on quit after its next take.
     */
    public void stop() {
        this.quit = true;
        FrameNode rawFrame = new FrameNode(FrameNode.FLAG_END);
        try {
            frameQueue.offer(rawFrame);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Also true before start has been called, since quit starts as false.
     */
    public boolean isRunning() {
        return !quit;
    }

    /**
     * The 100 ms sleep gives the loop time to see the end marker before the queues are emptied and
     * the view reference is dropped.
     */
    public void destroy() {
        stop();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        frameQueue.clear();
        freeFrameQueue.clear();
        textureViewSoftReference = null;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            long startDecodeTime = 0;
            long spanTime = 0;
            // Pacing: frameTime is 1000 / 40 = 25 ms. If the previous frame started at 1000 and
            // this one at 1010, spanTime is 10, so the loop sleeps 15 ms before drawing.
            int drawFps = 40;
            long frameTime = 1000 / drawFps;
            while (true) {
                FrameNode frameNode = null;
                try {
                    // An interrupt ends the loop only when quit is already set; otherwise the loop
                    // waits for the next frame.
                    frameNode = frameQueue.take();
                } catch (InterruptedException e) {
                    if (quit) {
                        return null;
                    }
                    continue;
                }
                // Checking quit here as well means frames still queued after stop are not drawn.
                if (frameNode.getFlag() == FrameNode.FLAG_END || quit) {
                    return null;
                }
                startDecodeTime = System.currentTimeMillis();
                long startWaitTime = lastDrawTime.get();
                if (startWaitTime != 0) {
                    spanTime = startDecodeTime - startWaitTime;
                    if (spanTime < frameTime) {
                        try {
                            Thread.sleep(frameTime - spanTime);
                        } catch (InterruptedException e) {
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                }
                // Stores the time read after the sleep, so the pause itself is counted in the next
                // frame's span.
                lastDrawTime.set(System.currentTimeMillis());
                try {
                    TextureView textureView = textureViewSoftReference.get();
                    if (textureView != null) {
                        Bitmap bitmap = decodeFrame2Bitmap(frameNode.getBuffer(), frameNode.getWidth(), frameNode.getHeight(), true);
                        drawBitmap2Texture(textureView, bitmap);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                } finally {
                    // The node goes back to the pool even when decoding or drawing throws.
                    addFreeFrameNode(frameNode);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * With isSrc true, the buffer is read as NV21, compressed to JPEG at quality 50 and decoded
     * back into a Bitmap. Otherwise it is copied as raw ARGB_8888 pixels, which needs at least
     * width * height * 4 bytes or copyPixelsFromBuffer throws.
     */
    private Bitmap decodeFrame2Bitmap(byte[] buffer, int width, int height, boolean isSrc) {
        Bitmap bitmap = null;
        if (isSrc) {
            YuvImage yuvImage = new YuvImage(buffer, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 50, baos);
            bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        } else {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
        }
        return bitmap;
    }

    /**
     * Draws nothing if the view has no surface yet or the bitmap is missing or recycled. The
     * bitmap is mirrored on the y axis and then stretched separately on each axis to the view
     * size, so a 640x480 frame on a 1280x720 view gets scaleX 2.0 and scaleY 1.5.
     */
    private void drawBitmap2Texture(TextureView textureView, Bitmap bitmap) {
        if (textureView == null || !textureView.isAvailable()
                || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float scaleX = textureView.getWidth() * 1.0f / bitmap.getWidth();
        float scaleY = textureView.getHeight() * 1.0f / bitmap.getHeight();
        Canvas canvas = null;
        try {
            canvas = textureView.lockCanvas();
            Matrix matrix = new Matrix();
            matrix.postScale(1, -1);
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(0, textureView.getHeight());
            canvas.drawBitmap(bitmap, matrix, null);
        } finally {
            if (canvas != null) {
                try {
                    textureView.unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Carries one frame's bytes and size or, with FLAG_END and no buffer, marks the end of the
     * stream for the drawing loop.
     */
    public static class FrameNode {
        private static final int FLAG_END = -1;

        private byte[] buffer;
        private int width;
        private int height;

        private int flag = 0;

        /**
         * Copies len bytes starting at offset, so later changes to the caller's array do not reach
         * the queued frame.
         */
        FrameNode(byte[] buffer, int offset, int len, int width, int height) {
            flag = 0;
            this.buffer = new byte[len];
            System.arraycopy(buffer, offset, this.buffer, 0, len);
            this.width = width;
            this.height = height;
        }

        FrameNode(int flag) {
            this.flag = flag;
        }

        FrameNode(byte[] buffer, int width, int height) {
            this(buffer, 0, buffer.length, width, height);
        }

        /**
         * Reallocates only when the length changes, so frames of a constant size keep reusing the
         * same array; flag is reset to 0 so the node counts as data again.
         */
        public void put(byte[] buffer, int offset, int len, int width, int height) {
            if (this.buffer == null || this.buffer.length != len) {
                this.buffer = new byte[len];
            }
            System.arraycopy(buffer, offset, this.buffer, 0, len);
            this.width = width;
            this.height = height;
            this.flag = 0;
        }

        public void put(byte[] buffer, int width, int height) {
            put(buffer, 0, buffer.length, width, height);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public byte[] getBuffer() {
            return buffer;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }
    }


}
