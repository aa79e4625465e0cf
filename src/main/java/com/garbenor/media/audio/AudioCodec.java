/*
 * Encodes raw PCM byte chunks into AAC with an Android MediaCodec encoder. startMediaCodec (or
 * either start overload) must run before encoder. Each encoder call queues one input chunk and
 * then drains at most one output buffer, passing encoded frames and format changes to the
 * listener. Below Lollipop, codec buffers come from arrays fetched at start and refreshed on a
 * buffers-changed signal; from Lollipop on, they are fetched per index.
 */
package com.garbenor.media.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.garbenor.voice.audio.Encoder;
import com.garbenor.media.utils.MediaLog;
import com.garbenor.media.utils.SDKINT;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioCodec implements Encoder{

	final static String Tag = "AudioEncoder";

	/**
	 * Called on whatever thread calls encoder; the frame buffer goes back to the codec right after
	 * onAudioCodecFrame returns, so its contents must be copied out during the callback.
	 */
	public interface AudioCodecFrameListener{
		
		public void onAudioCodecFrame(ByteBuffer byteBuffer,MediaCodec.BufferInfo bufferInfo);
		
		public void onAudioCodecFormatChanged(MediaFormat mediaFormat);
	}
	
	AudioCodecFrameListener mAudioCodecFrameListener;
	 
	MediaCodec mMediaCodec;
	 ByteBuffer[] mInputBuffers;
	 ByteBuffer[]  mOutputBuffers;

	 /**
	  * Sent to the codec as KEY_MAX_INPUT_SIZE; it equals AudioRecorder's default read size, so
	  * default-sized chunks fit one input buffer.
	  */
	 int mBufferSize = 1920;
	 
	 /**
	  * Reused on every dequeueOutputBuffer call, so the listener receives the same instance each
	  * time, refilled per frame.
	  */
	 MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	 
	 public void start(AudioConfig simpleRecorderConfig) throws IOException{

		 start(simpleRecorderConfig.bitRate, simpleRecorderConfig.sampleRate);
	 }
	 
	 public void start(int bitRate, int sampleRate) throws IOException{

		 startMediaCodec(bitRate,sampleRate);
	 }
	 
	@Override
	public void encoder(byte[] data, int startIndex, int len) {

		if(SDKINT.isMin(Build.VERSION_CODES.LOLLIPOP)){
			// The timeout is in microseconds; if no input buffer frees up within 1 ms, this chunk
			// is dropped rather than queued.
			int inputBufferIndex = mMediaCodec.dequeueInputBuffer(1000);
			if (inputBufferIndex >= 0) {
				ByteBuffer byteBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);

				byteBuffer.clear();

				byteBuffer.put(data,startIndex,len);

				// Microsecond timestamp from the monotonic clock, e.g. 5,000,000,000 ns becomes
				// 5,000,000 µs.
				long publicTime = System.nanoTime()/1000;
				mMediaCodec.queueInputBuffer(inputBufferIndex, 0, len, publicTime, 0);
			}
		}else{
			int inputBufferIndex = mMediaCodec.dequeueInputBuffer(1000);
			if (inputBufferIndex >= 0) {
				ByteBuffer byteBuffer = mInputBuffers[inputBufferIndex];

				byteBuffer.clear();

				byteBuffer.put(data,startIndex,len);

				long publicTime = System.nanoTime()/1000;
				mMediaCodec.queueInputBuffer(inputBufferIndex, 0, len, publicTime, 0);
			}
		}

		// Waits up to 10 ms and drains only one output buffer per call, so encoded output can
		// trail the input by several chunks.
		int outputIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);

		if (outputIndex >= 0) {

			// This ByteBuffer is AAC
			if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
				mMediaCodec.releaseOutputBuffer(outputIndex, false);
				return;
			}

			ByteBuffer outBuf;
			if(SDKINT.isMin(Build.VERSION_CODES.LOLLIPOP)){
				outBuf = mMediaCodec.getOutputBuffer(outputIndex);
			}else{
				outBuf = mOutputBuffers[outputIndex];
			}

			if(mAudioCodecFrameListener != null){
				mAudioCodecFrameListener.onAudioCodecFrame(outBuf, mBufferInfo);
			}

			// Returns the buffer to the codec; outBuf must not be read after this.
			mMediaCodec.releaseOutputBuffer(outputIndex, false);

		} else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

			// Pre-Lollipop indices refer to this array, so it must be refetched before the next
			// frame is read.
			mOutputBuffers = mMediaCodec.getOutputBuffers();

		} else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			// Subsequent data will conform to new format.
			MediaLog.i(Tag,"output format changed...");
			// The listener gets the real output format here, which is available only once the
			// encoder reports it.
			MediaFormat format = mMediaCodec.getOutputFormat();
			if(mAudioCodecFrameListener != null){
				mAudioCodecFrameListener.onAudioCodecFormatChanged(format);
			}
		}else if (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER){
			// Other negative codes are only logged; try-again-later is the normal idle result and
			// is not logged.
			MediaLog.i(Tag,"index:"+outputIndex);
		}

	}

	public void startMediaCodec(int bitRate,int sampleRate) throws IOException{


		// Throws IOException when the device has no AAC encoder.
		mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);

		final MediaFormat audioFormat = new MediaFormat();

		audioFormat.setString(MediaFormat.KEY_MIME,MediaFormat.MIMETYPE_AUDIO_AAC);
		audioFormat.setInteger(MediaFormat.KEY_BIT_RATE,bitRate);
		// Always mono, whatever channel setting the caller's config holds.
		audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT,1);
		audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE,sampleRate);
		audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,mBufferSize);

		mMediaCodec.configure(audioFormat, null /* surface */, null /* crypto */, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mMediaCodec.start();

		// Before Lollipop the codec buffers are only reachable through these arrays
		if(!SDKINT.isMin(Build.VERSION_CODES.LOLLIPOP)){
			mInputBuffers = mMediaCodec.getInputBuffers();
			mOutputBuffers = mMediaCodec.getOutputBuffers();
		}
	}

	public void stopMediaCodec(){
		mMediaCodec.stop();
		mMediaCodec.release();
	}
	
	/**
	 *audioCodecFrameListener
	 *@return 返回AudioCodec自身
	 */
	public AudioCodec setAudioCodecFrameListener(AudioCodecFrameListener audioCodecFrameListener) {
		mAudioCodecFrameListener = audioCodecFrameListener;
		return this;
	}
	
	/**
	 * Tolerates stop throwing, for example after an earlier stop, and still releases the codec;
	 * does nothing if the codec was never created.
	 */
	public void release() {

		if(mMediaCodec != null){
			try {
				mMediaCodec.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			mMediaCodec.release();
		}
	}
}
