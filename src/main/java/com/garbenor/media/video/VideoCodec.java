/*
 * Encodes raw video frames to H.264 with a MediaCodec encoder and passes each encoded buffer and
 * any output-format change to a listener. start stores the size and builds, configures and starts
 * the codec; encoder then queues one input frame and drains at most one output buffer per call, on
 * the caller's thread. selectVideoCodec, selectColorFormat and isRecognizedViewoFormat pick the
 * first H.264 encoder offering a semi-planar or planar YUV420 format. On API levels below 21 the
 * codec's buffer arrays are cached and refreshed when the codec reports a change.
 */
package com.garbenor.media.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.garbenor.voice.audio.Encoder;
import com.garbenor.media.utils.MediaLog;
import com.garbenor.media.utils.SDKINT;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoCodec implements Encoder{
	
	/**
	 * Both callbacks run synchronously inside encoder; the ByteBuffer is cleared and released
	 * right after onVideoCodecFrame returns, so it must be copied to be kept.
	 */
	public static interface VideoCodecFrameListener{
		
		public void onVideoCodecFormatChanged(MediaFormat mediaFormat);
		
		public void onVideoCodecFrame(ByteBuffer bb,MediaCodec.BufferInfo info);
		
	}

	static final String Tag = "VideoCodec";
	
	private static final int FRAME_RATE = 30;               // 30fps
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video
	
	int mBufferSize = 1920;
	
	MediaCodec mMediaCodec;
	MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	Surface mSurface;
	
	/**
	 * bits per pixel, multiplied by width and height to get the bit rate
	 */
	int mBitRate = 5;
	int mColorFormat;
	int mWidth;
	int mHeight;
	
	VideoCodecFrameListener mVideoCodecFrameListener;
	
	Context mContext;
	
	public VideoCodec(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	public void setBitRate(int mbps){
		this.mBitRate = mbps;
	}
	
	public void setSurface(Surface surface){
		this.mSurface = surface;
	}
	
	public Surface getSurface(){
		return this.mSurface;
	}
	
	/**
	 * Must be called before encoder, since encoder uses the codec created here.
	 */
	public void start(int width,int height) throws IOException{
		mWidth = width;
		mHeight = height;
		startMediaCodec();
	}
	
	ByteBuffer[] mOutputBuffers;
	ByteBuffer[] mInputBuffers;
	private void startMediaCodec() throws IOException{
		// With the default of 5 at 1280x720 this is 5*1280*720 = 4,608,000 bps, logged as about
		// 4.39 Mbps.
		int bps = this.mBitRate * mWidth * mHeight;
		float mbps = (float)bps / 1024f / 1024f;
		MediaLog.i(Tag, String.format("bitrate=%5.2f[Mbps]", mbps));
		
		// Returns null when no H.264 encoder offers a recognized color format.
		MediaCodecInfo codecInfo = selectVideoCodec(MIME_TYPE);
        
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        
        // This value is what getColorFormat returns; it is the format selectColorFormat found for
        // the chosen codec.
        mColorFormat = selectColorFormat(codecInfo, MIME_TYPE);
        MediaLog.i(Tag, "colorFormat:" + mColorFormat);
        
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bps);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // At 30 fps an interval of 1 second means a key frame roughly every 30 frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        
        String name = codecInfo.getName();
        MediaLog.i(Tag, "codecName:" + name);
		mMediaCodec = MediaCodec.createByCodecName(name);
        mMediaCodec.configure(format, mSurface, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        Bundle params = new Bundle();
        // Asks the newly started encoder to produce a sync frame as soon as possible.
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);  
        mMediaCodec.setParameters(params);
        
        // Clears arrays cached from an earlier codec so the pre-21 path fetches them from this
        // one.
        mOutputBuffers = null;
        mInputBuffers = null;
	}
	
	public void stopMediaCodec(){
		mMediaCodec.stop();
		mMediaCodec.release();
	}
	
	/**
	 * Fields are nulled after release so a second call does nothing, and a failing stop is caught
	 * so release still runs.
	 */
	public void release(){
		if(mSurface != null){
			mSurface.release();
			mSurface = null;
		}
		if(mMediaCodec != null){
			try{
				mMediaCodec.stop();
			}catch (Exception e) {
				e.printStackTrace();
			}
			mMediaCodec.release();
			mMediaCodec = null;
		}
	}
	
	public int getColorFormat(){
		return this.mColorFormat;
	}
	
	public void encoder(byte[] data){
		encoder(data, 0, data.length);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void encoder(byte[] data, int offset, int length) {
		// A timeout of 0 means that when no input buffer is free the frame is dropped rather than
		// waited for.
		int ret = mMediaCodec.dequeueInputBuffer(0);
		if(ret >= 0){
			
				ByteBuffer inputBuffer;
				if(SDKINT.isMin(21)){
					inputBuffer = mMediaCodec.getInputBuffer(ret);
				}else{
					if(mInputBuffers == null){
						mInputBuffers = mMediaCodec.getInputBuffers();
					}
					inputBuffer = mInputBuffers[ret];
				}
			inputBuffer.clear();
			inputBuffer.put(data, offset, length);
			
			inputBuffer.clear();
			// Presentation time in microseconds from the monotonic clock, the unit MediaCodec
			// expects.
			long pts = System.nanoTime() / 1000;
			// the data was written at the start of the buffer
			mMediaCodec.queueInputBuffer(ret, 0, length, pts, 0);
		}
		
		// Waits up to 30 ms for one output buffer; only one is drained per call, so encoded output
		// can lag behind input.
		ret = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 30000);
		if(ret >= 0){
			
				ByteBuffer outputBuffer;
				if(SDKINT.isMin(21)){
					outputBuffer = mMediaCodec.getOutputBuffer(ret);
				}else{
					if(mOutputBuffers == null){
						mOutputBuffers = mMediaCodec.getOutputBuffers();
					}
					outputBuffer = mOutputBuffers[ret];
				}
			// Narrows the buffer to the encoded bytes so the listener reads exactly info.size
			// bytes from info.offset.
			outputBuffer.position(mBufferInfo.offset);
			outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
			
			if(mVideoCodecFrameListener != null){
				mVideoCodecFrameListener.onVideoCodecFrame(outputBuffer,mBufferInfo);
			}
			
			outputBuffer.clear();
			mMediaCodec.releaseOutputBuffer(ret, false);
		}else if(ret == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
			// Older API levels return new buffer arrays here, and the cached ones would index
			// stale buffers.
			mOutputBuffers = mMediaCodec.getOutputBuffers();
		}else if(ret == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
			MediaLog.i(Tag, "output format changed...");
            MediaFormat newFormat = mMediaCodec.getOutputFormat();
            if(mVideoCodecFrameListener != null){
            	mVideoCodecFrameListener.onVideoCodecFormatChanged(newFormat);
            }
		}else if(ret == MediaCodec.INFO_TRY_AGAIN_LATER){
			// no output available yet
		}else{
			MediaLog.i(Tag, "index:" + ret);
		}
	}
	
	/**
	 * Walks every codec in order and returns the first encoder that lists the MIME type and has a
	 * recognized color format; encoders of that type without one are passed over.
	 */
	protected static final MediaCodecInfo selectVideoCodec(final String mimeType) {

		MediaLog.i(Tag, "selectVideoCodec:");

		// get the list of available codecs
		final int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

			if (!codecInfo.isEncoder()) {	// skip decoder
				continue;
			}
			// select first codec that match a specific MIME type and color format
			final String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					MediaLog.d(Tag, "codec:" + codecInfo.getName() + ",MIME=" + types[j]);
					final int format = selectColorFormat(codecInfo, mimeType);
					if (format > 0) {
						return codecInfo;
					}
				}
			}
		}
		return null;
	}
	
	protected static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
		MediaLog.i(Tag, "selectColorFormat: ");
		int result = 0;
		final MediaCodecInfo.CodecCapabilities caps;
		try {
			// Priority is raised only around the capability query and then set to NORM_PRIORITY,
			// not back to the thread's earlier priority.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			caps = codecInfo.getCapabilitiesForType(mimeType);
		} finally {
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		}

		// Returns the first color format in the codec's own order that is recognized, or 0 when
		// none is.
		for (int i = 0; i < caps.colorFormats.length; i++) {
			final int format = caps.colorFormats[i];
			if (isRecognizedViewoFormat(format)) {
				result = format;
				break;
			}
			
		}
		if (result == 0) {
			MediaLog.i(Tag, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
		}
		return result;
	}
	
	/**
	 * Checks only the codec chosen by selectVideoCodec, and only for an exact match with the given
	 * color format.
	 */
	public static final boolean isSupportColorFormat(String mimeType,int colorStandard){
		final MediaCodecInfo codecInfo = selectVideoCodec(mimeType);
		final MediaCodecInfo.CodecCapabilities caps;
		try {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			caps = codecInfo.getCapabilitiesForType(mimeType);
		} finally {
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		}
		for (int i = 0; i < caps.colorFormats.length; i++) {
			final int format = caps.colorFormats[i];
			if (format == colorStandard) {
				return true;
			}
		}
		return false;
	}
	
	// color formats that we can use in this class
	protected static  int[] recognizedFormats;
	static {
		recognizedFormats = new int[] {
        	MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
        	MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
		};
	}
	private static final boolean isRecognizedViewoFormat(final int colorFormat) {
		MediaLog.i(Tag, "isRecognizedViewoFormat:colorFormat=" + colorFormat);
		// A null table counts as empty, so every format is then unrecognized.
		final int nca = recognizedFormats != null ? recognizedFormats.length : 0;
		for (int i = 0; i < nca; i++) {
			if (recognizedFormats[i] == colorFormat) {
				return true;
			}
		}
		return false;
	}

	public VideoCodec setVideoCodecFrameListener(VideoCodecFrameListener videoCodecFrameListener) {
		this.mVideoCodecFrameListener = videoCodecFrameListener;
		return this;
	}
	
	/**
	 * True only for the semi-planar YUV420 format; the planar format gives false.
	 */
	public static boolean is420sp(int colorFormat){
		return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	}
}
