/*
 * Encodes queued raw audio frames to AAC-LC (8000 Hz, mono, 16 kbps) on its own thread and hands
 * each encoded frame to an AudioCodecListenner. Producers call addAudio, which copies the data
 * into a recycled array and appends it, with a microsecond timestamp, to the shared frameBytes
 * list. run polls that list, feeds one frame at a time to the codec and takes at most one output
 * buffer after each. Call startCodec once, then stopCodec to end the thread and release the codec;
 * isRuning is the stop flag shared by both threads.
 */
package com.garbenor.videolive.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.garbenor.videolive.video.preview.ByteArrayWrapter;
import com.garbenor.videolive.video.preview.ObjectPool;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

public class AudioCodec extends Thread{
	final static String TAG = AudioCodec.class.getSimpleName();
	
	AudioCodecListenner mAudioListenner;
	
	MediaCodec mMediaCodec;
	
	protected MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	protected ByteBuffer[] mBuffers = null;
	/**
	 * Written by startCodec and stopCodec and read by run, encode and addAudio; volatile so the
	 * encoding thread sees a change made on another thread.
	 */
	volatile boolean isRuning;
	
	// AAC
	public final static int[] AUDIO_SAMPLING_RATES = { 

		96000, // 0 
		88200, // 1 
		64000, // 2 
		48000, // 3 
		44100, // 4 
		32000, // 5 
		24000, // 6 
		22050, // 7 
		16000, // 8 
		12000, // 9 
		11025, // 10 
		8000, // 11 
		7350, // 12 
		-1, // 13 
		-1, // 14 
		-1, // 15 
	};
	/**
	 * Index into AUDIO_SAMPLING_RATES for samplingRate, set by the constructor and written into
	 * each ADTS header; for 8000 Hz it becomes 11, and it stays 0 if the rate is not in the table.
	 */
	int mSamplingRateIndex = 0;
	
	private int samplingRate = 8000;
	private int bitRate = 16000;
	private long lasttime;
	private int BUFFER_SIZE = 1920;
	
	/**
	 * Holds up to five spare byte arrays handed back through the pool's recycle callback; offer
	 * drops any array beyond five.
	 */
	private ArrayBlockingQueue<byte[]> byteCaches = new ArrayBlockingQueue<byte[]>(5);//bytearray cache

	public AudioCodec(){
		for (int i = 0; i < AUDIO_SAMPLING_RATES.length; i++) {
			if (AUDIO_SAMPLING_RATES[i] == samplingRate) {
				mSamplingRateIndex = i;
				break;
			}
		}
		frameBytes = new Vector<>();
		// Keeps up to five spare frame holders so each frame does not allocate a new one; arrays
		// handed to the recycle callback below go back into byteCaches for addAudio to reuse.
		byteArrayWrapterPool = new ObjectPool<ByteArrayWrapter>(5) {
			@Override
			protected ByteArrayWrapter createT() {
				return new ByteArrayWrapter();
			}
		};
		byteArrayWrapterPool.setRecyle(new ObjectPool.byteArrayRecycle() {
			@Override
			public void recyclebyte(byte[] buffer) {
				byteCaches.offer(buffer);
			}
		});
	}
	public void setAudioListenner(AudioCodecListenner audioListenner) {
		mAudioListenner = audioListenner;
	}
	
	/**
	 * The flag is set before start() so run's loop does not exit on its first check; since this
	 * calls Thread.start, it can be called only once per instance.
	 */
	public void startCodec(){
		isRuning = true;
		start();
	}

	private void startMediaCodec() throws IOException{
		mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
		
		MediaFormat audioFormat = new MediaFormat();
		audioFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
		audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, samplingRate);
		audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BUFFER_SIZE);
		mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mMediaCodec.start();
	}
	private void stopMediaCodec(){
		if(mMediaCodec!=null){
			mMediaCodec.stop();
			mMediaCodec.release();
			mMediaCodec = null;
		}
	}

	public void run() { 
		super.run(); 

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			startMediaCodec();
			ByteBuffer aacBuffer = ByteBuffer.allocate(10240);
			int index;
			ByteArrayWrapter wrapper;
			
			// Each pass encodes at most one queued frame and dequeues at most one output buffer,
			// waiting up to 10 ms for it; an empty queue sleeps 100 ms instead. The stop flag is
			// checked only at the end of a pass.
			while(true){
				if(!frameBytes.isEmpty()){
					wrapper = frameBytes.remove(0);
					encode(wrapper.buffer, wrapper.length, wrapper.pts);
					byteArrayWrapterPool.recycle(wrapper);
					
					index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);

					if (index >= 0) {
						// A buffer whose flags equal exactly CODEC_CONFIG carries codec setup data
						// rather than audio and is not forwarded.
						if (mBufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {

							aacBuffer.clear();
							ByteBuffer outBuffer = mMediaCodec.getOutputBuffer(index);
							outBuffer.position(mBufferInfo.offset);
							outBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
							if (mAudioListenner!=null) {
								// The listener sees the raw AAC payload between offset and offset
								// + size, with no ADTS header.
								mAudioListenner.pumpStream(outBuffer, mBufferInfo);
							}
							// copy the encoded AAC data behind the 7-byte ADTS header
							outBuffer.get(aacBuffer.array(), 7, mBufferInfo.size);
							outBuffer.clear();
							// This marks where the payload ends, so flip sets the limit to 7 +
							// size; a 100-byte frame, for example, becomes a 107-byte ADTS packet.
							aacBuffer.position(7 + mBufferInfo.size);
							addADTStoPacket(aacBuffer.array(), mBufferInfo.size + 7);
							aacBuffer.flip();
						}
						mMediaCodec.releaseOutputBuffer(index, false);
					} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {  
				        mBuffers = mMediaCodec.getOutputBuffers(); 
				    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {  
				        Log.v(TAG, "output format changed..."); 
				        MediaFormat fmt = mMediaCodec.getOutputFormat();
				        if (mAudioListenner!=null) {
							mAudioListenner.addTrack(fmt);
						}
				    } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {  
				    } else { 
				        Log.e(TAG, "Message: " + index);  
				    } 
				}else{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {e.printStackTrace();}
				}
				 
				if(!isRuning){
					break;
				}
			}  
		}catch (Exception e){
			isRuning = false;
			Log.e(TAG, "audio encoding thread ended", e);
		}
	}
	
	List<ByteArrayWrapter> frameBytes;
	ObjectPool<ByteArrayWrapter> byteArrayWrapterPool;
	
	
	/**
	 * With 30 frames already queued, the oldest is removed and recycled before the new one is
	 * added. The data is copied, so the caller may reuse its array once this returns.
	 */
	public void addAudio(byte[] data, int length){
		if(!isRuning){return;}
		
		if(frameBytes != null){
			if(frameBytes.size() >= 30){
				ByteArrayWrapter wrapper = frameBytes.remove(0);
				byteArrayWrapterPool.recycle(wrapper);
			}
		}
		
		byte[] buffer = byteCaches.poll();
		// A cached array is reused only when its length equals data.length; otherwise a new array
		// is allocated and the cached one is dropped.
		if(buffer==null || buffer.length != data.length){
			buffer = new byte[data.length];
		}
		
		System.arraycopy(data, 0, buffer, 0, data.length);
		ByteArrayWrapter wrapper = byteArrayWrapterPool.get();
		wrapper.buffer = buffer;
		wrapper.length = length;
		wrapper.pts = System.nanoTime()/1000L;

		frameBytes.add(wrapper);
	}
	
	public void clear(){
		byteArrayWrapterPool.clear();
		byteCaches.clear();
		frameBytes.clear();
	}
	
	private void encode(byte[] data, int length, long pts){
		if(!isRuning){return;}
		
		// A timeout of -1 waits without limit for a free input buffer.
		int index = mMediaCodec.dequeueInputBuffer(-1);

		if(index>=0){ 
			ByteBuffer inputBuffer = mMediaCodec.getInputBuffers()[index];
			inputBuffer.clear();

			inputBuffer.put(data, 0, length);
			// This resets position and limit after the put; queueInputBuffer is given offset 0 and
			// size length explicitly.
			inputBuffer.clear();
			
			// Timestamps must not decrease, and a smaller pts throws, which ends run. A pts of -1
			// queues nothing.
			if(pts!=-1){
				if (pts < lasttime) {
					throw new RuntimeException("presentationTimeUs < lasttime");
				}
				lasttime = pts;
				mMediaCodec.queueInputBuffer(index, 0, length, pts, 0);
			}
		}
	}
	
	
	/**
	 * Repeats until the thread is no longer alive, clearing queued frames and pools after each
	 * join; the codec is stopped only afterwards, on the calling thread, so run is no longer using
	 * it.
	 */
	public void stopCodec(){
		do {			
			isRuning = false;
			try {
				join();
			} catch (InterruptedException e) {e.printStackTrace();}
			clear();
		} while (isAlive());
		stopMediaCodec();
	}
	
	/** 
	 * Add ADTS header at the beginning of each and every AAC packet. 
	 * This is needed as MediaCodec encoder generates a packet of raw 
	 * AAC data. 
	 * 
	 * Note the packetLen must count in the ADTS header itself.  
	 * The header is 7 bytes long (no CRC).
	 */ 
	private void addADTStoPacket(byte[] packet, int packetLen) { 
		int profile = 2; // AAC LC 
		int freqIdx = mSamplingRateIndex; // 4 == 44.1KHz 
		int chanCfg = 1; // mono 

		packet[0] = (byte) 0xFF; // 11111111 	= syncword 
		packet[1] = (byte) 0xF1; // 1111 0 00 1		= syncword + id(MPEG-4) + Layer + absent 
		// Packs profile minus one into the top two bits, the sampling-rate index into the next
		// four and the channel config's high bit into the last; with index 11 and mono this is 64
		// + 44 + 0 = 108.
		packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2)); 
		// The 13-bit frame length, header included, spans bytes 3 to 5: its top two bits go here
		// after the two low channel bits. For packetLen 107 this byte is 64 + 0.
		packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11)); 
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3); 
		// For 107, byte 4 is 107 >> 3 = 13 and byte 5 is (3 << 5) + 0x1F = 127. The 0x1F and the
		// 0xFC that follows set the 11-bit buffer-fullness field to all ones and the
		// raw-data-block count to zero.
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F); 
		packet[6] = (byte) 0xFC; 
	} 
}
