/*
 * Runs an H.264 encoding thread. Camera frames passed to add() get a microsecond timestamp and are
 * queued; the run loop takes them one at a time, converts each NV21 frame into the encoder's color
 * layout, draws a time watermark on it and feeds it to a MediaCodec encoder. Encoded samples and
 * the output format go to a weakly held MediaMuxerRunnable as track 0. Whenever isStart is false,
 * run restarts the codec, so prepare and startMediaCodec execute on this thread. After exit(), an
 * end-of-stream buffer is queued and the codec and pooled wrappers are released.
 */
package com.garbenor.videolive.video.preview;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.garbenor.camera.settings.XCameraSettings;
import com.garbenor.core.XApplication;
import com.garbenor.util.XbLog;
import com.garbenor.videolive.video.codec.EncoderDebugger;
import com.garbenor.videolive.video.videoback.WaterMarkTime;
import com.garbenor.waiqing.vediolive.ArrayTool;
import com.garbenor.waiqing.vediolive.LocationProvider;
import com.tencent.qcloud.suixinbo.VedioLiveDebugLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;

public class VideoRunnable extends Thread{
	static public boolean DEBUG=false;
    private static final String TAG = "VideoRunnable";
    // parameters for the encoder
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    /**
     * Used both as the encoder's KEY_FRAME_RATE and as the most frames add() lets wait in the
     * queue; the constructor overwrites it.
     */
    private  int FRAME_RATE = 30; // 30fps
    private static final int IFRAME_INTERVAL = 10; // 10 seconds between I-frames
    /**
     * Microseconds to wait in each dequeueOutputBuffer call, so one drain call blocks at most 5
     * ms.
     */
    private static final int TIMEOUT_USEC = 5000;
    /**
     * Monitor for the hand-off between add()/exit() and run(): run waits on it while the queue is
     * empty, and both callers notify it.
     */
    private final Object lock = new Object();
    private volatile boolean isExit = false;
    /**
     * Set true only after the codec has started; while it is false, run tears down and restarts
     * the codec.
     */
    private volatile boolean isStart = false;
    int n = 0;
    boolean add = true;
    
    
    /**
     * Bits per pixel per second for the constructor's bit rate; prepare replaces that value with
     * the video_bitrate setting when the setting parses.
     */
    public static int VeidoRate=5;
    private int BIT_RATE;
    
    public int getBIT_RATE() {
		return BIT_RATE;
	}

	private MediaFormat mediaFormat;
    private MediaCodec mMediaCodec;
    private MediaCodecInfo codecInfo;
    private int rotation;
    private int mHeight;
    private int mWidth;
    /**
     * Byte length of one 4:2:0 frame (luma plus half-size chroma); for example, 640x480 gives
     * 460800, and only input of exactly this length is converted.
     */
    private int mWidth_mHeight;
    /**
     * Static, so it is shared by every instance and holds the format chosen by the most recent
     * prepare.
     */
    private static int mColorFormat;
    private MediaCodec.BufferInfo mBufferInfo;
    
    /**
     * Held weakly, so get() can return null once the muxer is gone.
     */
    private WeakReference<MediaMuxerRunnable> mediaMuxerRunnable;
    
    /**
     * A Vector, so add() on the caller's thread and removal in run() go through synchronized
     * methods.
     */
    List<AudioRunnable.ByteArrayWrapter> frameBytes;
	private VideoWater mVideoWater;
	private WaterMarkTime waterMarkTime;
	private LocationProvider provider;
    

	public VideoRunnable( int rotation,int mWidth, int mHeight, int frameRate,WeakReference<MediaMuxerRunnable> mediaMuxerRunnable,LocationProvider provider) {
	    this.rotation=rotation;
	    this.mWidth=mWidth;
	    this.mHeight=mHeight;
	    mWidth_mHeight=(int) (mWidth*mHeight*1.5);
	    mVideoWater=new VideoWater(rotation, mWidth, mHeight);
	    mVideoWater.setLocationProvider(provider);
	    FRAME_RATE=frameRate;
	    // For example, 640x480 at VeidoRate 5 gives 1536000 bits per second.
	    BIT_RATE=mWidth*mHeight*VeidoRate;
	    this.mediaMuxerRunnable=mediaMuxerRunnable;
	    frameBytes=new Vector<AudioRunnable.ByteArrayWrapter>();
	    // Pool of five frame wrappers; a wrapper is taken in add() and returned after encoding or
	    // when its frame is dropped.
	    byteArrayWrapterPool=new AudioRunnable.ObjectPool<AudioRunnable.ByteArrayWrapter>(5) {
			
			@Override
			protected AudioRunnable.ByteArrayWrapter createT() {
				return new AudioRunnable.ByteArrayWrapter();
			}
		};
		this.provider=provider;
	}
	
	AudioRunnable.ObjectPool<AudioRunnable.ByteArrayWrapter> byteArrayWrapterPool;
	public void setRecyle(AudioRunnable.ObjectPool.byteArrayRecycle recy){
		byteArrayWrapterPool.setRecyle(recy);
	}
	
    
    /**
     * select the first recognized color format that the codec supports for a MIME type
     *
     * @param mimeType
     * @return 0 if no color format matched
     */
    @SuppressWarnings("deprecation")
    private static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
        // Returns the first entry, in the codec's own order, that is one of the two YUV420 layouts
        // isRecognizedFormat accepts.
        final MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            
            if (isRecognizedFormat(colorFormat)) {
                return colorFormat;
            }
        }
        if (DEBUG) Log.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        return 0;
    }

    @SuppressWarnings("deprecation")
    private static final boolean isRecognizedFormat(final int colorFormat) {
        switch (colorFormat) {
        // these are the formats we know how to handle
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            return true;
        default:
            return false;
        }
    }

    /**
     * @param mimeType
     * @return null if no codec matched
     */
    @SuppressWarnings("deprecation")
    private static MediaCodecInfo selectCodec(String mimeType) {
        // Walks MediaCodecList in index order and returns the first encoder that lists the MIME
        // type, compared case-insensitively.
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) continue;
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }
    
    private void addDrawInI420SemiPlanar(byte[] buffer,int width,int height){
    	// Created lazily on the first frame with that frame's size, and released in stopMediaCodec
    	// so the next start builds a new one.
    	if (waterMarkTime==null) {
    		waterMarkTime=new WaterMarkTime(rotation, width, height, provider);
		}
    	waterMarkTime.addWarterMark(buffer, width, height);
    }
    
    private void NV21toI420SemiPlanar(
    		byte[] nv21bytes, byte[] i420bytes, int width, int height,int type,int cameraid) {
    	// Converts into i420bytes using the color format chosen in prepare; the watermark is then
    	// drawn on the converted buffer, not on the camera buffer.
    	ArrayTool.nV21toI420SemiPlanar(nv21bytes, i420bytes, width, height,type,cameraid, mColorFormat);
    	
    	addDrawInI420SemiPlanar(i420bytes, width, height);
    }
    
    public void exit() {
        // The flag is set before notifying, so a run loop blocked in lock.wait() sees it on waking
        // and leaves the loop.
        this.isExit = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    public void add(byte[] buffer,int type,int cameraid){
    	// Frames arriving while FRAME_RATE entries already wait are dropped; at 30 fps, a frame
    	// arriving while 30 wait goes straight back to the pool.
    	if(frameBytes!=null&&frameBytes.size()<FRAME_RATE){
        	AudioRunnable.ByteArrayWrapter wrapter=byteArrayWrapterPool.get();
        	wrapter.buffer=buffer;
        	wrapter.type=type;
        	wrapter.cameraid=cameraid;
        	// Arrival time in microseconds, used as the encoder input time and checked in
        	// encodeFrame to never go backwards.
        	wrapter.pts=System.nanoTime()/1000;
    		frameBytes.add(wrapter);
    		
    		synchronized (lock) {
    			lock.notify();
    		}
    	}else{
    		// The dropped buffer is wrapped only so it can pass through the pool's recycle path
    		// instead of being queued.
    		AudioRunnable.ByteArrayWrapter wrapter=byteArrayWrapterPool.get();
        	wrapter.buffer=buffer;
        	byteArrayWrapterPool.recycle(wrapter);
    	}
    }

    private void prepare() {
        if (DEBUG) Log.i(TAG, "VideoEncoder()");
        mBufferInfo = new MediaCodec.BufferInfo();
        codecInfo = selectCodec(MIME_TYPE);
        if (codecInfo == null) {
            if (DEBUG) Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }
        
        // The color format comes from EncoderDebugger for this frame size, not from
        // selectColorFormat.
        mColorFormat = EncoderDebugger.debug(XApplication.getApplication(),mWidth,mHeight).getEncoderColorFormat();
        
        try {
        	// With the default setting 6 at 640x480 this gives 1843200; if parsing fails, the
        	// constructor's value stays.
        	String bitRate = XCameraSettings.readStringSetting("video_bitrate", "6");
        	BIT_RATE=mWidth*mHeight*Integer.valueOf(bitRate);
		} catch (Exception e) {
			e.printStackTrace();
		}
        XbLog.i(TAG, "createVideoFormat:"+mWidth+"x"+mHeight);
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        
        mediaFormat=format;
        // Frames queued before the codec starts are discarded here.
        frameBytes.clear();
    }
    
    private void startMediaCodec() throws IOException  {
    	prepare();
    	// Uses the codecInfo and mediaFormat set by prepare; isStart becomes true only after
    	// start() returns.
    	mMediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
    	mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    	mMediaCodec.start();
    	isStart=true;
    }
    
    protected void clean() {
    	frameBytes.clear();
		byteArrayWrapterPool.clear();		
	}
    private void stopMediaCodec(){
    	if(mMediaCodec!=null){
        	mMediaCodec.stop();
        	mMediaCodec.release();
        	mMediaCodec = null;
    	}
    	// Cleared so the next session allocates a conversion buffer sized to its first frame.
    	mFrameData=null;
    	isStart=false;
    	frameBytes.clear();
		byteArrayWrapterPool.clear();		
		if(waterMarkTime!=null)
			waterMarkTime.release();
		waterMarkTime=null;
    }
    
    private long lasttime;
    byte[] mFrameData;
    private void encodeFrame(byte[] input,long time,int type,int cameraid) throws IOException {
        // Allocated once per session at the size of the first real frame and reused for every
        // later frame.
        if(mFrameData==null&&time!=-1){
        	mFrameData=new byte[input.length];
        }
        // frames of an unexpected size are not converted
        if(time!=-1&&input.length==mWidth_mHeight){
        	NV21toI420SemiPlanar(input,mFrameData,mWidth, mHeight,type,cameraid);  
        }
        // Presentation times must not decrease; a violation throws, and run logs it and
        // recycles the frame.
        if (time!=-1&&time<lasttime) {
        	throw new RuntimeException("time < lasttime");
        }
        // Blocks until an input buffer is free, because the timeout is -1.
        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
        if (inputBufferIndex < 0) {
			throw new RuntimeException("encodeFrame dequeueInputBuffer no use");
		}
        ByteBuffer[] encoderInputBuffers = mMediaCodec.getInputBuffers();
        ByteBuffer[] encoderOutputBuffers = mMediaCodec.getOutputBuffers();
        ByteBuffer buffer = encoderInputBuffers[inputBufferIndex];
        buffer.clear();
    	try {
    		// If end of stream arrives before any frame, a one-byte array is written; its content
    		// is unused because the EOS buffer is queued with size 0.
    		buffer.put(mFrameData==null?new byte[1]:mFrameData);
    	} catch (Exception e) {
    		VedioLiveDebugLog.write("Exception: limit-"+buffer.limit()+" position-"+buffer.position()+" capacity-"+buffer.capacity()+" "+mWidth+"*"+mHeight+" input.length:"+input.length);
    		mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, time, time==-1?MediaCodec.BUFFER_FLAG_END_OF_STREAM:0);
    		throw e;
		}
		// if we are looking at the last batch of data, flag it...
		if (time==-1) {
			// A time of -1 marks end of stream: an empty buffer carrying
			// BUFFER_FLAG_END_OF_STREAM.
			mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			VedioLiveDebugLog.write("BUFFER_FLAG_END_OF_STREAM 1");
		} else {
			lasttime=time;
			mMediaCodec.queueInputBuffer(inputBufferIndex, 0, mFrameData.length, time, 0);
		}

        // Drains output. The first result may be a status code, but the loop repeats only while
        // real buffer indices come back, so a pass stops at the first timeout or status code after
        // that, except that at end of stream it repeats until the end-of-stream buffer comes out.
        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        do {
            if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
            	if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            		encoderOutputBuffers = mMediaCodec.getOutputBuffers();
            	} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            		final MediaFormat format = mMediaCodec.getOutputFormat();
            		MediaMuxerRunnable muxer = mediaMuxerRunnable.get();
            		if (muxer != null) {
            			// The encoder's output format is handed to the muxer as track 0.
            			muxer.setMediaFormat(0, format);
            		}
            	} else if (outputBufferIndex < 0) {
                    // other status codes are ignored
            	} else {
            		final ByteBuffer encoderOutputBuffer = encoderOutputBuffers[outputBufferIndex];
            		if (encoderOutputBuffer == null) {
            			throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex +" was null");
            		}
            		if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            			// codec config data is not written as a sample
            			mBufferInfo.size = 0;
            		}else if((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)!=0){
            			VedioLiveDebugLog.write("BUFFER_FLAG_END_OF_STREAM 2");
            		}
            		// Config data was zeroed above, so only frame data reaches the muxer.
            		if (mBufferInfo.size != 0) {
            			MediaMuxerRunnable muxer = mediaMuxerRunnable.get();
            			if(muxer != null && !muxer.isMediaMuxerStart()){
            				muxer.setMediaFormat(0, mMediaCodec.getOutputFormat());
            			}
            			encoderOutputBuffer.position(mBufferInfo.offset);
            			encoderOutputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
            			if (muxer != null) {
            				// The sample time is replaced by the current clock in microseconds
            				// rather than the input timestamp.
            				mBufferInfo.presentationTimeUs=System.nanoTime()/1000;
            				muxer.addVedioMuxerDataAsy(0, encoderOutputBuffer, mBufferInfo);
            			}
            		}
            		if(outputBufferIndex >= 0)
	            		mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            	}
            }
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        } while (outputBufferIndex >= 0 || (time==-1 && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)==0));
    }
	
    @Override
    public void run() {
    	// Each pass either restarts the codec, encodes one queued frame, or sleeps until add or
    	// exit notifies.
    	while (!isExit) {
    		if (!isStart) {
    			// Stopping first means a restart releases any previous codec, queue contents and
    			// watermark before prepare builds new ones.
    			stopMediaCodec();
    			try {
    				startMediaCodec();
    			}
    			catch (IOException e) {
    				isStart=false;
    				throw new RuntimeException("startMediaCodec e:"+e.getMessage());
    			}
    			synchronized (this) {
					try {
	    				// Waits up to 200 ms on this thread object before the loop looks at the
	    				// queue.
	    				wait(200);
					}
					catch (InterruptedException e) {
					}
    			}
    			continue;
    		}
    		
    		// An exception from one frame is logged with its full cause chain and does not end the
    		// thread; the wrapper is recycled either way.
    		if (!frameBytes.isEmpty()) {
    			AudioRunnable.ByteArrayWrapter wrapper=frameBytes.remove(0);
    			try {
					encodeFrame(wrapper.buffer,wrapper.pts,wrapper.type,wrapper.cameraid);
				}
				catch (Exception e) {

	                StringWriter sw = new StringWriter();
	                PrintWriter pw = new PrintWriter(sw);
	                e.printStackTrace(pw);
	                Throwable ex = e.getCause();
	                while (ex != null) {
	                	ex.printStackTrace(pw);
	                	ex = ex.getCause();
	                }
	                pw.close();
	                VedioLiveDebugLog.write("SendInterPhoneVoice uploadFile faile exception:"+sw.toString());
	                
					e.printStackTrace();
				}
    			byteArrayWrapterPool.recycle(wrapper);
    		}
    		else {
    			synchronized (lock) {
					if (frameBytes.isEmpty() && !isExit) {
						try {
							lock.wait();
						}
						catch (InterruptedException e) {
						}
					}
		        }
    		}
		}
    	//发送结束符
    	VedioLiveDebugLog.write("VideoRunnable exit 1");
    	try {
			// Queues the end-of-stream buffer and drains until it comes out before the codec is stopped.
			encodeFrame(null,-1,0,0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    	
		VedioLiveDebugLog.write("VideoRunnable exit 2");
        stopMediaCodec();             
    }

    /**
     * Synchronized on this object; it clears the pool a second time after clean().
     */
    public synchronized void clear() {
    	clean();
    	byteArrayWrapterPool.clear();
    }
}
