/*
 * Saves still JPEG pictures taken from camera preview frames rather than from the camera's capture
 * call. takePicture arms a picture count, a FileNumber path source and a listener, then each later
 * onPreviewFrame copies one frame into a pooled buffer and hands it to a TakeThread. The thread
 * converts YV12 to NV21, lets a processor listener alter the frame, rotates and writes the JPEG,
 * recycles the buffer, registers the file, notifies the listener and decrements the count. mCount,
 * mTakeThreads, mByteCaches, mListener and mFileNumber are shared between the preview callback and
 * the worker threads, and setCamera must be called before takePicture or taking does nothing.
 */
package com.garbenor.media.image;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.garbenor.camera.CameraOrientationManager;
import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.video.FileNumber;
import com.garbenor.media.video.YUVUtil;
import com.garbenor.utils.FileHelper;

import gan.xmedia.YUV;

import java.io.FileOutputStream;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

public class PreviewTakePicture implements Camera.PreviewCallback{
	
	

	/**
	 * Called from perpare at the start of every take, after the rotation has been read, so the
	 * listener can configure this object before any frame is processed.
	 */
	public static interface OnPerpareListener{
		public void onPerpare(PreviewTakePicture take);
	}
	
	public static interface TakePictureCallBack{
		public void onTakeComplete(String path);
	}
	
	/**
	 * A processor gets the frame on the worker thread after any YV12 conversion and before the
	 * JPEG is written, so whatever it writes into frame.data ends up in the file.
	 */
	public static interface TakePictureProcessor extends TakePictureCallBack{
		public void onTakeProcessor(Frame frame);
	}
	
	public static class Frame{
		public byte[] data;
		public int width;
		public int height;
		public int format;
		public int rotation;
		
		public Frame(byte[] data,int width,int height,int format,int rotation) {
			super();
			this.data = data;
			this.width = width;
			this.height = height;
			this.format = format;
			this.rotation = rotation;
		}
	}
	
	/**
	 * Overrides the format reported by Camera.Parameters; the value it returns decides whether the
	 * worker runs the YV12-to-NV21 conversion.
	 */
	public static interface PreviewFormatCompatProvider{
		public int getPreviewFormat(Camera camera);
	}
	
	/**
	 * Pool of up to five frame buffers reused across pictures; offer drops a buffer when the pool
	 * is full, and a polled buffer whose length differs from the frame is discarded for a new one.
	 */
	private ArrayBlockingQueue<byte[]> mByteCaches = new ArrayBlockingQueue<byte[]>(5);
	
	Camera mCamera;
	FileNumber mFileNumber;
	TakePictureCallBack mListener;
	private Vector<TakeThread> mTakeThreads;
	/**
	 * Pictures still to take; set by takePicture, decremented by each finished thread, and any
	 * value above zero means a take is in progress.
	 */
	int mCount;
	int mRotation;
	
	PreviewFormatCompatProvider mPreviewFormatCompatProvider;
	OnPerpareListener mOnPerpareListener;
	
	boolean mAutoRotation;
	
	public PreviewTakePicture setPreviewFormatCompatProvider(PreviewFormatCompatProvider p){
		mPreviewFormatCompatProvider = p;
		return this;
	}
	
	public PreviewTakePicture setOnPerpareListener(OnPerpareListener l){
		mOnPerpareListener = l;
		return this;
	}
	
	public PreviewTakePicture setAutoRotation(boolean b) {
		mAutoRotation = b;
		return this;
	}
	
	public void setCamera(Camera camera){
		mCamera = camera;
	}
	
	public void perpare(){
		mRotation = CameraOrientationManager.get().getRotation();
		if(mOnPerpareListener != null){
			mOnPerpareListener.onPerpare(this);
		}
	}
	
	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		// Only one TakeThread runs at a time: while the Vector holds a thread, frames are skipped,
		// so with a count of 3 the three pictures come from three frames, each arriving after the
		// previous thread finished.
		synchronized (this) {
			if(mCount > 0){
				if(mTakeThreads == null){
					mTakeThreads = new Vector<TakeThread>();
				}else if(!mTakeThreads.isEmpty()){
					return;
				}
				Camera.Size size = camera.getParameters().getPreviewSize();
				int format = camera.getParameters().getPreviewFormat();
				if(mPreviewFormatCompatProvider != null){
					format = mPreviewFormatCompatProvider.getPreviewFormat(camera);
				}
				// With auto rotation the orientation is read again for every frame; otherwise the
				// value captured in perpare is used for all pictures of the take.
				if(mAutoRotation){
					mRotation = CameraOrientationManager.get().getRotation();
				}
				TakeThread thread = new TakeThread(data, size.width, size.height,format,mRotation);
				mTakeThreads.add(thread);
				thread.start();
			}
		}
	}
	
	public boolean canTake(){
		return !isTakeing();
	}
	
	public boolean isTakeing(){
		return this.mCount > 0;
	}
	
	public synchronized void takePicture(String path,TakePictureCallBack listener){
		takePicture(path,listener,1);
	}
	
	/**
	 * With no camera set this returns silently, while a take already in progress raises an
	 * exception; count is how many separate preview frames will be saved.
	 */
	public synchronized void takePicture(String path,TakePictureCallBack listener,int count){
		if(mCamera == null){
			return;
		}
		if(this.mCount > 0){
			throw new IllegalStateException("take busy now");
		}
		mFileNumber = new FileNumber(path);
		mListener = listener;
		this.mCount = count;
		perpare();
	}
	
	/**
	 * Zeroing the count stops new frames from being taken, but a thread already running still
	 * writes its file, calls the listener and decrements the count.
	 */
	public void cancelTake(){
		this.mCount = 0;
		mByteCaches.clear();
	}
	
	public class TakeThread extends Thread{
		
		Frame mFrame;
		// The path source and listener of the take this thread belongs to, read when it is created.
		FileNumber mFileNumber;
		TakePictureCallBack mListener;
		
		/**
		 * The preview array is copied so the worker owns its own pixels, independent of the array
		 * the camera passed to onPreviewFrame.
		 */
		public TakeThread(byte[] origin,int width,int height,int format,int rotation) {
			
			// reuse a cached buffer of matching size when available
			byte[] data = mByteCaches.poll();
			if(data == null || data.length != origin.length){
				data = new byte[origin.length];
			}
			System.arraycopy(origin, 0, data, 0, origin.length);
			
			mFrame = new Frame(data, width, height, format, rotation);
			mFileNumber = PreviewTakePicture.this.mFileNumber;
			mListener = PreviewTakePicture.this.mListener;
		}
		
		@Override
		public void run() {
			super.run();
			String file_path = mFileNumber.nextFilePath();
			Frame frame = mFrame;
			try{
				// YV12 is converted in place to NV21 because the JPEG writer below only accepts
				// NV21 data.
				if(frame.format == ImageFormat.YV12){
					YUV.YV12toNV21(frame.data, frame.width, frame.height);
				}
				if(mListener instanceof TakePictureProcessor){
					((TakePictureProcessor)mListener).onTakeProcessor(frame);
				}
				PreviewTakePicture.takePicture(file_path, frame.data,frame.width,frame.height,frame.rotation);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Everything from here runs even when writing threw, so the buffer returns to the pool
			// and the listener is told of the path whether or not the file holds an image.
			mByteCaches.offer(frame.data);
			CameraUtil.checkEmptyFile(file_path);
			CameraUtil.insertImageToMediaStore(file_path, mRotation);
			if(mListener != null){
				mListener.onTakeComplete(file_path);
			}
			finish();
		}
		
		/**
		 * Removing itself from the Vector is what lets the next preview frame start another
		 * thread.
		 */
		public void finish(){
			mFrame = null;
			synchronized (PreviewTakePicture.this) {
				if(mFileNumber == PreviewTakePicture.this.mFileNumber){
					mCount--;
				}
				mTakeThreads.remove(this);
			}
		}
	}
	
	public static void takePicture(String path,byte[] data,int width,int height) throws Exception{
		takePicture(path, data, width, height, 0);
	}	
	
	public static void takePicture(String path,byte[] data,int width,int height,int rotation) throws Exception{
		FileOutputStream fos = FileHelper.createFileOutputStream(path);
		try{
			// Only 90 and 270 rotate: a 640x480 frame at 90 becomes a 480x640 JPEG with width and
			// height swapped, while 0 and 180 leave the data unchanged.
			boolean rotate = rotation % 180 != 0;
			if(rotate){
				YUVUtil.rotateNV21(data,width,height,rotation);
				int tmp = width;
				width = height;
				height = tmp;
			}
			YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
			// Compresses the whole image at maximum quality straight into the opened file.
			image.compressToJpeg(new Rect(0, 0, width, height), 100, fos);
			fos.flush();
		}finally{
			if(fos != null){
				try{
					fos.close();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
