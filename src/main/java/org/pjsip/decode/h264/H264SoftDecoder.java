/*
 * Decodes H.264 in native code and draws the decoded pictures through a DrawFrameTask on the
 * TextureView. createDecoder initialises the native decoder once and starts the draw task, and
 * push2Decode hands each frame to onFrame2. renderSurfaceView takes a decoded picture, reports any
 * size change through decoderCallback and queues the picture for drawing. releaseDecoder undoes
 * createDecoder, and destroy also disposes of the draw task.
 */
package org.pjsip.decode.h264;

import android.util.Log;
import android.view.TextureView;

import org.pjsip.decode.DrawFrameTask;

import velvirio.cn.sc_base.log.SCLog;

public class H264SoftDecoder extends BaseH264Decoder
{
    private static final String TAG = H264SoftDecoder.class.getName();

    /**
     * Makes create and release run at most once per cycle; renderSurfaceView also requires it to
     * be set before it queues pictures.
     */
    private boolean createDecoder = false;
    private int hardDecodeWidth = 0;
    private int hardDecodeHeight = 0;
    private int decodeNum = -1;
    private DrawFrameTask drawTask;

    public H264SoftDecoder(int decodeNum, TextureView textureView)
    {
        super(decodeNum, textureView);
        drawTask = new DrawFrameTask(textureView, 10);
        this.decodeNum = decodeNum;
    }

    public H264SoftDecoder(TextureView textureView)
    {
        super(textureView);
        drawTask = new DrawFrameTask(textureView, 10);
    }

    @Override
    protected void createDecoder(TextureView textureView)
    {
        errorCount.set(0);
        if (!createDecoder)
        {
            try
            {
                // 704x576 is only the size given to native initialisation; renderSurfaceView
                // reports whatever size each picture carries.
                initDecoder(704, 576);
                drawTask.setTextureView(textureView);
                drawTask.start();
                createDecoder = true;
            }
            catch (Exception e)
            {
                SCLog.e(TAG, "soft decoder create error!");
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    protected void releaseDecoder()
    {
        if (createDecoder)
        {
            try
            {
                deInitDecoder();
            }
            catch (Exception e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            drawTask.stop();
            createDecoder = false;
        }
    }

    @Override
    public boolean isDecoderCreate()
    {
        return createDecoder;
    }

    @Override
    public void stopRender()
    {

    }

    @Override
    public void destroy()
    {
        super.destroy();
        if (drawTask != null)
        {
            drawTask.destroy();
        }
        // With drawTask null, renderSurfaceView still reports sizes but queues nothing.
        drawTask = null;
    }

    @Override
    protected void push2Decode(byte[] nalu, int length)
	{
        // The native return value is ignored.
        onFrame2(nalu, length);
    }

	public void renderSurfaceView(byte[] nalu, int videoWidth, int videoHeight)
    {
        if (videoWidth != hardDecodeWidth || videoHeight != hardDecodeHeight)
        {
            hardDecodeWidth = videoWidth;
            hardDecodeHeight = videoHeight;
            if (decoderCallback != null)
            {
                decoderCallback.updatePicParam(decodeNum, hardDecodeWidth, hardDecodeHeight);
            }
        }

        if (createDecoder && drawTask != null && drawTask.isRunning())
        {
            // A false result means the picture is dropped, not retried.
            if (!drawTask.put(nalu, videoWidth, videoHeight))
            {
                Log.e(TAG, "put buffer to draw error! frame queue is full");
            }
        }
    }

    native int onFrame2(byte[] buf, int size);

    native int initDecoder(int width, int height);

    native int deInitDecoder();
}
