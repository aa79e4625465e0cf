/*
 * Decodes H.264 frames with an Android MediaCodec AVC decoder that renders straight onto the
 * TextureView's SurfaceTexture. createDecoder builds and starts the codec on the view's current
 * SurfaceTexture, and rebuilds it when that texture has changed. push2Decode queues one frame,
 * drains and renders whatever output is ready, then reports any change in output size through
 * decoderCallback. releaseDecoder drops the codec and the pending output list together, because
 * the cached buffer indices mean something only to the codec that produced them. Repeated decode
 * exceptions lead to resetDecode once a fixed count is reached.
 */
package org.pjsip.decode.h264;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import cn.jaldevel.sc_sip.VideoManager;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.LinkedList;

import velvirio.cn.sc_base.log.SCLog;

/**
 * H264 硬件解码
 * 
 */
public class H264HardDecoder extends BaseH264Decoder
{
	private static final String TAG = H264HardDecoder.class.getName();
	/**
	 * Number of decode exceptions, accumulated in errorCount and not cleared by a successful
	 * frame, at which push2Decode calls resetDecode; createDecoder sets the count back to zero.
	 */
	private static final int ERROR_COUNT_LIMIT = 20;

	private MediaCodec mediaCodec;

	private boolean render;
	private int hardDecodeWidth = 0;
	private int hardDecodeHeight = 0;
	/**
	 * Stays -1 unless the first constructor supplies it; it is sent unchanged as the first
	 * argument of updatePicParam.
	 */
	private int decodeNum = -1;

	/**
	 * Output buffers dequeued in the DECODE_IOS_VIDEO path but not yet rendered, oldest first;
	 * each entry's flags field holds its output buffer index, not codec flags.
	 */
	private LinkedList<MediaCodec.BufferInfo> mediaBufferCache = new LinkedList<>();

	private Surface decoderSurface;

	private Comparator<MediaCodec.BufferInfo> mediaComp = new Comparator<MediaCodec.BufferInfo>()
	{
		@Override
		public int compare(MediaCodec.BufferInfo 左边, MediaCodec.BufferInfo 右边)
		{
			return (int) (左边.presentationTimeUs - 右边.presentationTimeUs);
		}
	};

	public H264HardDecoder(int decodeNum, TextureView textureView)
	{
		super(decodeNum, textureView);
		this.decodeNum = decodeNum;
	}

	public H264HardDecoder(TextureView textureView)
	{
		super(textureView);
	}

	@Override
	protected void createDecoder(TextureView textureView)
	{
		Log.i(TAG, "createDecoder");
		errorCount.set(0);
		// Runs only when a SurfaceTexture was already bound and the view now holds a different
		// one. The old codec is released and both references are cleared, so the block below
		// configures a fresh codec on the new surface.
		if (surfaceTexture != null && textureView != null && surfaceTexture != textureView.getSurfaceTexture())
		{
			//Surface发送改变，重置MediaCodec
			if (mediaCodec != null)
			{
				try
				{
					mediaCodec.release();
				}
				catch (Exception e)
				{
					Log.d(TAG, Log.getStackTraceString(e));
				}
			}
			surfaceTexture = null;
			mediaCodec = null;
			mediaBufferCache.clear();
			releaseSurface();
		}
		if (mediaCodec == null && textureView != null && textureView.getSurfaceTexture() != null)
		{
			try
			{
				mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
				// 1280x720, the bit rate and the frame rate are configuration values only;
				// push2Decode reads the picture size that the codec reports in its output format.
				MediaFormat mFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
				mFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1000 * 1024);
				mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
				surfaceTexture = textureView.getSurfaceTexture();
				decoderSurface = new Surface(surfaceTexture);
				mediaCodec.configure(mFormat, decoderSurface, null, 0);
				mediaCodec.start();
				// Set only after start succeeds; on failure the codec is released and nulled, so
				// isDecoderCreate stays false.
				createDecoder = true;
			}
			catch (Exception e)
			{
				SCLog.e(TAG, "hard decoder create error!");
				Log.e(TAG, Log.getStackTraceString(e));
				if (mediaCodec != null)
				{
					try
					{
						mediaCodec.release();
					}
					catch (Exception ex)
					{
						Log.d(TAG, "mediaCodec start error! then release error!");
					}
					mediaCodec = null;
				}
				releaseSurface();
			}
		}
		Log.i(TAG, "createDecoder :" + createDecoder);
	}

	@Override
	protected void releaseDecoder()
	{
		Log.i(TAG, "releaseDecoder");
		if (mediaCodec != null)
		{
			try
			{
				mediaCodec.release();
			}
			catch (Exception e)
			{
				Log.d(TAG, Log.getStackTraceString(e));
			}
		}
		surfaceTexture = null;
		mediaCodec = null;
		createDecoder = false;
		mediaBufferCache.clear();
		releaseSurface();
	}

	@Override
	public boolean isDecoderCreate()
	{
		// All three must hold: a codec exists, it has a surface to render to, and start completed.
		return mediaCodec != null && surfaceTexture != null && createDecoder;
	}

	@Override
	public void stopRender()
	{
		render = false;
	}

	@Override
	protected synchronized void push2Decode(byte[] data, int length)
	{
		try
		{
			// Waits at most 100 µs for a free input slot. A negative index means there is none, so
			// this frame is dropped and no output is drained on this call.
			int inputBufferIndex = mediaCodec.dequeueInputBuffer(100);

			if (inputBufferIndex >= 0)
			{
				ByteBuffer buffer = mediaCodec.getInputBuffer(inputBufferIndex);
				if (buffer != null && length > 0)
				{
					buffer.clear();
					buffer.put(data, 0, length);
					// Presentation time in microseconds from the monotonic uptime clock; for
					// example, 5,000 ms of uptime gives 5,000,000.
					long pts = SystemClock.elapsedRealtime() * 1000;
					mediaCodec.queueInputBuffer(inputBufferIndex, 0, length, pts, 0);
					Log.d(TAG, "inputBufferIndex=" + inputBufferIndex + " " + pts + "," + length);
				}
			}

			if (VideoManager.DECODE_IOS_VIDEO) //iOS 视频：输出缓冲先缓存，再逐帧渲染
			{
				if (length > 0 && inputBufferIndex >= 0)
				{
					int outputBufferIndex = 0;
					MediaCodec.BufferInfo info = null;

					// Drains every output buffer that becomes ready within 100 µs each. A new
					// BufferInfo is made on each pass because every one is kept in the cache.
					do
					{
						info = new MediaCodec.BufferInfo();
						outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 100);

						if (outputBufferIndex >= 0)
						{
							// The codec's own flags for this buffer are overwritten; the field is
							// later passed to releaseOutputBuffer as the index.
							info.flags = outputBufferIndex;// hack:使用其中一个字段保存index方便移除

							Log.e(TAG, "hard ios decode:outputBufferIndex outputBufferIndex outputBufferIndex=" + outputBufferIndex + " ," + info.presentationTimeUs
									+ ",flags=" + info.flags + ",");

							addCacheAndOrder(info);
						}
					} while (outputBufferIndex >= 0);
				}

				//缓冲队列达到4帧后,每次消耗1帧
				if (mediaBufferCache.size() >= 4)
				{
					// Only one buffer is rendered per call, so the display runs several decoded
					// frames behind the input; for example, five cached entries leave four after
					// this call.
					MediaCodec.BufferInfo ifo = mediaBufferCache.pollFirst();
					Log.i(TAG, "outputBufferIndex ios releaseOutputBuffer index=" + ifo.flags + ", " + ifo.presentationTimeUs + ",size=" + mediaBufferCache.size());
					mediaCodec.releaseOutputBuffer(ifo.flags, true);//渲染且释放
				}
			}
			else
			{
				if (length > 0 && inputBufferIndex >= 0)
				{
					int outputBufferIndex = 0;
					// One BufferInfo is reused here because each buffer is rendered and released
					// at once.
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

					do
					{
						outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 100);

						if (outputBufferIndex >= 0)
						{
							Log.d(TAG, "releaseOutputBuffer outputBufferIndex=" + outputBufferIndex);
							mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
						}
					} while (outputBufferIndex >= 0);
				}
			}

			// Checked on every call. Since the stored size starts at 0x0, the first non-zero size
			// read is always reported.
			MediaFormat format = mediaCodec.getOutputFormat();
			int videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
			int videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
			if (videoWidth != hardDecodeWidth || videoHeight != hardDecodeHeight)
			{
				hardDecodeWidth = videoWidth;
				hardDecodeHeight = videoHeight;
				if (decoderCallback != null)
				{
					decoderCallback.updatePicParam(decodeNum, hardDecodeWidth, hardDecodeHeight);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "error hard decode len[" + length + "] " + Log.getStackTraceString(e));
			SCLog.e(TAG, "error hard decode: " + e.toString());
			// Without a view, nothing is counted, so no reset is attempted.
			if (textureView == null)
			{
				return;
			}
			// When the count reaches 20 it is cleared before resetDecode, so a reset that throws
			// is not tried again until another 20 errors.
			if (errorCount.incrementAndGet() >= ERROR_COUNT_LIMIT)
			{
				try
				{
					errorCount.set(0);
					resetDecode();
				}
				catch (Exception ex)
				{
					Log.e(TAG, Log.getStackTraceString(ex));
					SCLog.e(TAG, "error hard decode resetDecode: " + ex.toString());
				}
			}
		}
	}

	private void addCacheAndOrder(MediaCodec.BufferInfo ifo)
	{
		// Appends in dequeue order; mediaBufferCache is not sorted here.
		mediaBufferCache.addLast(ifo);
	}

	private void releaseSurface()
	{
		if (decoderSurface != null)
		{
			decoderSurface.release();
			decoderSurface = null;
		}
	}
}
