/*
 * Captures still photos from live camera preview frames instead of the camera's picture API. A
 * single shot or a burst of up to ten is queued into a background thread, which converts, rotates,
 * watermarks and JPEG-encodes each frame, saves it and registers it with the media store. A
 * separate one-off grabber writes the next frame to a caller-given path. Both paths are driven by
 * flags that the preview callback reads. Progress and results go back through a Handler that
 * updates the counter view, the focus rectangle and the thumbnail.
 */
package com.garbenor.videolive.video.preview;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.camera.CameraActivityPlugin;
import com.garbenor.camera.CameraBaseActivity;
import com.garbenor.camera.CameraOrientationManager;
import com.garbenor.camera.CameraServiceActivity;
import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.SurfaceCameraActivity;
import com.garbenor.camera.XCamera;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.util.XbLog;
import com.garbenor.video.R;
import com.garbenor.videolive.X1App;
import com.garbenor.videolive.utils.SoundUtils;
import com.garbenor.videolive.video.VideoPath;
import com.garbenor.videolive.video.videoback.WaterMarkTime;
import com.garbenor.videolive.view.FocusRectangle;
import com.garbenor.waiqing.vediolive.ArrayTool;
import com.garbenor.waiqing.vediolive.LocationProvider;
import com.garbenor.waiqing.vediolive.OnLiveCameraActivity;
import com.garbenor.waiqing.vediolive.VideoBaseApplication;
import com.garbenor.waiqing.vediolive.http.SaveFileToSystemStore.MediaFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class XPreviewTakePicture extends ActivityPlugin<CameraBaseActivity> implements 
						SurfaceCameraActivity.PreviewCallBackPlugin,CameraServiceActivity.PreviewCallBackPlugin2,CameraActivityPlugin{
	
	/**
	 * Message codes for the takephotonumber handler; they are only compared with each other, so
	 * the values just need to differ.
	 */
	public static final int TakePhotoSuccess = 3;
	public static final int TakePhotoResult = 1;
	public static final int TakePhotoStart = 4;
	public static final int TakeMuiltPhoto_ItemResult = 5;
	public static final int TakePhotoEnd = 6;
	public static final int TakeMuiltPhotoNumber = 2;
	static final String tag = "XPreviewTakePicture";
	
	/**
	 * Set and cleared through onCameraOpend and onCameraClosed; every capture entry point returns
	 * early while it is null.
	 */
	Camera mCamera;
	
	/**
	 * mTake is raised by takeData and lowered by onPreviewFrame once one frame has been handed to
	 * mTakeData, so exactly one frame is delivered per request.
	 */
	TakeData mTakeData;
	boolean mTake;
	
	/**
	 * Single-shot flag: the next preview frame becomes the photo and the flag is cleared straight
	 * after.
	 */
	private boolean takephoto;
	/**
	 * The current capture thread; non-null from the start of a capture until 500 ms after the
	 * thread finishes, and while it is set no new capture starts.
	 */
	private TakePhotoTask photo;
	private FocusRectangle rectangle;
	
	/**
	 * Degrees applied to captured frames; recomputed by perpare, so this default holds only until
	 * the first capture.
	 */
	int mRotation = 90;
	OnPerpareListener mOnPerpareListener;
	
	// 上次连拍取帧的时间
	private long lastContinueTime;
	// 是否连拍
	private boolean crop;
	private LocationProvider provider;
	private TextView photonumber_View;
	
	@Override
	protected void onAttachActivity(CameraBaseActivity activity) {
		super.onAttachActivity(activity);
		photonumber_View = activity.findViewById(R.id.photonumber);
		rectangle = activity.findViewById(R.id.focus_rectangle);
	}
	
	public void setCamera(Camera camera) {
		mCamera = camera;
	}
	
	public void setProvider(LocationProvider provider) {
		this.provider = provider;
	}
	
	/**
	 * Holds at most one entry, the last single-shot base name and how often it was used, because
	 * it is cleared before each put.
	 */
	private HashMap<String,Integer>timeToNumber = new HashMap<String,Integer>();
	/**
	 * Saves started by asyDirectSaveBitmap, keyed by target path; an entry is removed when its
	 * background work ends.
	 */
	private HashMap<String,AsyncTask>task = new HashMap<String,AsyncTask>();
	private HashMap<Integer,WaterMarkTime> sizeToWaterMarkTime = new HashMap<Integer,WaterMarkTime>();
	/**
	 * Caches one WaterMarkTime per key abs(rotate) + width*1000; callers pass a negated dimension,
	 * so rotate -480 and width 640 give key 480 + 640000 = 640480.
	 */
	private WaterMarkTime getWaterMarkTime(int rotate,int width,int height){
		int key = Math.abs(rotate) + width*1000;
		if(sizeToWaterMarkTime.containsKey(key)){
			return sizeToWaterMarkTime.get(key);
		}
		WaterMarkTime waterMarkTime = new WaterMarkTime(rotate, width, height, provider);
		sizeToWaterMarkTime.put(key, waterMarkTime);
		return waterMarkTime;
	}
	
	public void setRotation(int rotation){
		mRotation = rotation;
	}
	
	public boolean needWaterMark(){
		return true;
	}
	
	/**
	 * Refreshes the rotation, lets the listener adjust settings, then restarts preview callbacks
	 * so frames arrive for the capture that follows.
	 */
	public void perpare(){
		if (mCamera == null) {
			return;
		}
		mRotation = getRotation();
		if (mOnPerpareListener != null) {
			mOnPerpareListener.onPerpare(this);
		}
		restartPreviewCallBack();
	}
	
	public int getRotation(){
		int rotation = CameraOrientationManager.get().getRotation();
		XbLog.i(tag, "rotation:"+rotation);
		mRotation = warpRotation(rotation);
		return mRotation;
	}
	
	/**
	 * On Z3 devices every value at or below 0 becomes 270 and every value of 90 or more drops by
	 * 90 (180 becomes 90, 90 becomes 0); values from 1 to 89 and all values on other devices pass
	 * unchanged.
	 */
	public int warpRotation(int rotation){
		if(X1App.isZ3()){
			if(rotation <= 0){
				rotation = 270;
			}else if(rotation >= 90){
				rotation -= 90;
			}
		} 
		return rotation;
	}
	
	/**
	 * Stop comes before start so the activity begins a fresh callback cycle rather than layering a
	 * second one.
	 */
	public void restartPreviewCallBack(){
		mActivity.stopPreviewCallBack();
		mActivity.startPreviewCallBack();
	}
	
	/**
	 * Queues a one-frame capture; if a capture thread already exists, only the preview callback is
	 * restarted and no new photo is taken.
	 */
	public void takePhoto(){
		if (mCamera == null) {
			return;
		}
		if(photo == null){
			photo = new TakePhotoTask();
			perpare();
			photo.all = 1;
			photo.start();
			takephoto = true;
		}else{
			restartPreviewCallBack();
		}
	}
	
	@SuppressWarnings("deprecation")
	protected void onTakeStart() {
		rectangle.showSuccess();
		SoundUtils.play(R.raw.takephoto);
		if (mOnTakePictureListener != null) {
			mOnTakePictureListener.onTakeStart(this);
		}
	}
	
	/**
	 * Starts a ten-frame burst and returns true; returns false without doing anything if there is
	 * no camera or a capture is still running.
	 */
	public boolean startContinueTakePhoto() {
		if (mCamera == null) {
			return false;
		}
		if(photo == null){
			photo = new TakePhotoTask();
			perpare();
			photo.all = 10;
			photo.start();
			crop = true;
			return true;
		}
		return false;
	}
	
	/**
	 * Sets isExit and wakes the thread so it leaves its wait loop, drains whatever frames are
	 * queued and then reports the result.
	 */
	public void stopContinueTakePhoto() {
		mActivity.stopPreviewCallBack();
		crop = false;
		if(photo != null){
			photo.isExit = true;
			synchronized (photo) {
				photo.notify();
			}
			takephotonumber.sendEmptyMessage(TakePhotoEnd);
		}
	}
	
	public boolean isCanTakePicture(){
		return true;
	}

	public XPreviewTakePicture setOnPerpareListener(OnPerpareListener l){
		mOnPerpareListener = l;
		return this;
	}

	@Override
	public void onCameraOpend(XCamera xCamera) {
		setCamera(xCamera.getCamera());
	}
	
	@Override
	public void onCameraClosed() {
		setCamera(null);
	}

	public void onReceiveAudioData(byte[] data, int length) {
	}
	
	/**
	 * Hands preview frames to the capture threads; all three branches read the preview size from
	 * the camera parameters at the moment of the frame.
	 */
	public void onPreviewFrame(byte[] data,int cameraId,int imageFormat) {
		try {
			if(takephoto){
				Camera.Size size = mCamera.getParameters().getPreviewSize();
				photo.addimageagree(data, mRotation, imageFormat, cameraId,size.width,size.height);
				// A single shot needs only this frame, so the thread is told to exit as soon as it
				// has processed it.
				photo.isExit = true;
				synchronized (photo) {
					photo.notify();
				}
				takephoto = false;
			} else if(crop && photo != null) {
					long currentTime = System.currentTimeMillis();
					// Bursts take at most one frame per 200 ms; with ten frames a burst spans
					// about two seconds of preview.
					if ((currentTime - lastContinueTime) > 200) {
						lastContinueTime = currentTime;
						Camera.Size size = mCamera.getParameters().getPreviewSize();
						photo.addimageagree(data, mRotation, imageFormat, cameraId,size.width,size.height);
					}
			}
			// Independent of the branches above, so one frame can feed both a photo and a takeData
			// request.
			if(mTake){
				Camera.Size size = mCamera.getParameters().getPreviewSize();
				mTakeData.setFrame(data, size.width, size.height, imageFormat, mRotation);
				mTake = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean revievePreviewFrameAnyTime(){
		return false;
	}
	
	/**
	 * The X1 device returns YV12 while a local recording is running; otherwise the camera's
	 * configured preview format is used.
	 */
	public int getImageFormat(){
		if(X1App.isDevice(X1App.Device.X1) && mActivity instanceof OnLiveCameraActivity && 
				((OnLiveCameraActivity)mActivity).isLocalVideoRecording()){
			return ImageFormat.YV12;
		}
		return mCamera.getParameters().getPreviewFormat();
	}

	@Override
	public void onPreviewFrame(SurfaceCameraActivity a, byte[] data,
			android.hardware.Camera camera) {
		onPreviewFrame(data, camera);
	}

	@Override
	public void onPreviewFrame(byte[] data,
			android.hardware.Camera camera) {
		// Null frames are dropped here before the format lookup and the frame handling.
		if(data == null){
			return;
		}
		int imageFormat = getImageFormat();
		onPreviewFrame(data,XCamera.getCameraId(),imageFormat);
	}

	public static interface OnPerpareListener {
		public void onPerpare(XPreviewTakePicture takePicture);
	}

	public static interface OnTakePictureListener {
		public void onTakeStart(XPreviewTakePicture takePicture);

		public void onTakeEnd(XPreviewTakePicture takePicture);
	}
	OnTakePictureListener mOnTakePictureListener;

	public XPreviewTakePicture setOnTakePictureListener(OnTakePictureListener l){
		mOnTakePictureListener = l;
		return this;
	}
	
	/**
	 * A zero-length file is deleted and nothing is announced; otherwise the thumbnail, onTakeEnd
	 * and the media-added broadcast follow in that order.
	 */
	protected void setPictureThumb(String path) {
		if(isEmptyFile(path)){
			return;
		}
		mActivity.setThumb(null, path);
		if (mOnTakePictureListener != null) {
			mOnTakePictureListener.onTakeEnd(this);
		}
		CameraUtil.sendMediaAdded(mActivity);
	}
	
	protected void onTakePictureEnd(){
		rectangle.clear();
		photonumber_View.setVisibility(View.GONE);
	}
	
	/**
	 * Returns true only when the file has length 0 and its deletion succeeds; a null path or a
	 * non-empty file gives false.
	 */
	private boolean isEmptyFile(String path){
		if(path != null){
			File file = new File(path);
			if(file.length() == 0){
				if(file.delete()){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Saves a Bitmap or raw image bytes to path on the thread pool; the result reaches
	 * setPictureThumb on the main thread only when the save succeeded and the task was not
	 * cancelled.
	 */
	public void asyDirectSaveBitmap(final Object src,final String path) {
		AsyncTask<Object, Void, Boolean> asyncTask = new AsyncTask<Object, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Object... arg0) {
				boolean bResult = false;
				int[] rotateOut = {0};
				if(src instanceof Bitmap){
					bResult = CameraUtil.saveBitmapToFile(
							path,(Bitmap)src,100);
					((Bitmap)src).recycle();
				}else{
					bResult = CameraUtil.addImage((byte[])src, path, rotateOut);
				}
				
				// A cancelled task keeps no photo: the file is marked for deletion and the result
				// is forced to false.
				if(this.isCancelled()){
					//已经被取消了，这里删除照片（即使生成了照片）
					new File(path).deleteOnExit();
					bResult = false;
				}
				if(bResult){
					File file = new File(path);
					// rotateOut is filled by addImage for byte input and stays 0 for a Bitmap.
					CameraUtil.insertImageToMediaStore(mActivity, file, rotateOut[0]);
				}
				
				XPreviewTakePicture.this.task.remove(path);
				return bResult;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					setPictureThumb(path);
				}
			}
		};
		this.task.put(path, asyncTask);
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, src,path);
	}
	
	public boolean hasPictureSaving(){
		return this.task.size() > 0;
	}
	
	public void cancelTakeData(){
		if(mTakeData != null){
			mTakeData.exit();
			mTakeData = null;
		}
		mTake = false;
	}
	
	/**
	 * Arms a one-frame grab into filepath; ignored while an earlier grab is still waiting for its
	 * frame, and an older grabber thread is stopped and joined first.
	 */
	public synchronized void takeData(String filepath,TakeDataListener l){
		if (mCamera == null) {
			return;
		}
		if(mTake){
			return;
		}
		if(mTakeData != null){
			mTakeData.exit();
			mTakeData = null;
		}
		perpare();
		mTakeData = new TakeData(filepath,l);
		mTakeData.start();
		mTakeData.setTake(true);
		mTake = true;
	}
	
	public static interface TakeDataListener{
		public void takeComplete(String path);
	}
	
	public static class Frame{
		public Frame(byte[] data,int w,int h,int format,int rotate){
			this.data = data;
			this.width = w;
			this.height = h;
			this.format = format;
			this.rotate = rotate;
		}
		byte[] data;
		int width;
		int height;
		int format;
		int rotate;
	}
	
	public static void yv12Tonv21(byte[] yv12,byte[] nv21, int width, int height){
		Yuv.YV12toNV21(yv12,nv21,width,height);
	}
	
	/**
	 * Polls every 20 ms for a frame from onPreviewFrame, writes it as a rotated JPEG to mFilePath,
	 * calls the listener on this thread and then stops itself.
	 */
	public static class TakeData extends Thread{

		public TakeData(String path,TakeDataListener l){
			mFilePath = path; 
			pool = new ByteArrayObjectPool(3);
			mListener = l;
		}
		
		ByteArrayObjectPool pool;
		String mFilePath;
		Frame mFrame;
		TakeDataListener mListener;
		
		public void setFrame(byte[] data, int w, int h, int format,int rotate){
			mFrame = new Frame(data, w, h, format,rotate);
		}
		
		boolean mTake;
		public void setTake(boolean take){
			mTake = take;
		}
		
		/**
		 * Blocks the caller until run has finished.
		 */
		public void exit(){
			try {
				mTake = false;
				this.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void run() {
			super.run();
			while(mTake){
				try {
					Frame frame = this.mFrame;
					if(frame != null){
						synchronized (frame) {
							Frame mFrame = this.mFrame;
							int width = mFrame.width;
							int height = mFrame.height;
							// YV12 frames are converted to NV21 in place so the rotation below
							// always works on NV21.
							if(mFrame.format == ImageFormat.YV12){
								byte[] nv21 = pool.get(mFrame.data.length);
								yv12Tonv21(mFrame.data, nv21, width, height);
								System.arraycopy(nv21, 0, mFrame.data, 0, nv21.length);
							}
							byte[] out = pool.get(mFrame.data.length);
							if(XCamera.isFacingbackCamera()){
								VideoLiveUtil.rotateYUV420spDegree90(out, mFrame.data, width, height);
							}else{
								VideoLiveUtil.YUV420spRotateNegative90(out,mFrame.data, width, height);
							}
							// The 90-degree rotation swaps the sides, so the image is height wide
							// and width tall.
							YuvImage image = new YuvImage(out, ImageFormat.NV21, height, width, null);
							Rect rect = new Rect(0, 0, height, width);
							ByteArrayOutputStream stream = null;
							FileOutputStream fileOutputStream = null;
							try {
								stream = new ByteArrayOutputStream();
								image.compressToJpeg(rect, 100, stream);
								File file = new File(mFilePath);
								if(!file.getParentFile().exists()){
									file.getParentFile().mkdirs();
								}
								fileOutputStream = new FileOutputStream(file);
								fileOutputStream.write(stream.toByteArray());
								fileOutputStream.flush();
								fileOutputStream.close();
								mListener.takeComplete(mFilePath);
							} catch (Exception e) {
								e.printStackTrace();
								clear();
							}finally{
								if(stream != null){
									try {
										stream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if(fileOutputStream != null){
									try {
										fileOutputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							// Runs after success or failure, so the thread handles exactly one
							// frame.
							clear();
						}
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					clear();
				}
			}
		}
		
		public void clear(){
			mFrame = null;
			mTake = false;
		}
		
	}
	
	/**
	 * Consumes queued frames one by one: waits while the queue is empty, and after isExit is set
	 * drains the rest and then posts the final result.
	 */
	private class TakePhotoTask extends Thread{
		public int all = 10;
		private int current;
		private int handle;
		private List<MediaFile>mf;
		SimpleDateFormat format = new SimpleDateFormat("_yyMMdd_HHmmss");
		Vector<imageagree>frameBytes = new Vector<imageagree>();
		ByteArrayObjectPool pool = new ByteArrayObjectPool(3);
		
		boolean isExit;
		
		/**
		 * Uses ArrayTool when the activity reports its video-back feature running, otherwise the
		 * Yuv helper.
		 */
		private void yv12Tonv21(byte[] yv12,byte[] nv21, int width, int height){
			if(mActivity instanceof OnLiveCameraActivity && 
					((OnLiveCameraActivity)mActivity).isTencentVideoBackRuning()){
				ArrayTool.yv12Tonv21(nv21, yv12, width, height);
			}else{
				Yuv.YV12toNV21(yv12,nv21,width,height);
			}
			
		}
		
		public boolean canAdd(){
			return frameBytes.size() <= 3;
		}
		
		public void addimageagree(byte[] data, int degree, int imageFormat, int cameraid,int width,int height) {
			XbLog.i(tag, "addimageagree format:"+imageFormat+"cameraid:"+cameraid);
			// Once all frames have arrived, one more call ends the capture instead of queueing a
			// frame.
			if(all <= current){
				stopContinueTakePhoto();
				return;
			}
			current++;
			// Only bursts update the counter, for example "3/10" after the third frame.
			if(all > 1){
				Message msg = takephotonumber.obtainMessage();
				msg.what = TakeMuiltPhotoNumber;
				msg.arg1 = current;
				msg.arg2 = all;
				takephotonumber.sendMessage(msg);
			}
			byte[] framebyte = pool.get(data.length);
			// The frame is dropped if the pool gives no buffer, but it still counts toward
			// current.
			if(framebyte != null){
				System.arraycopy(data, 0, framebyte, 0, data.length);
				imageagree frameData = new imageagree();
				frameData.data = framebyte;
				frameData.degree = degree;
				frameData.imageFormat = imageFormat;
				frameData.cameraid = cameraid;
				frameData.width = width;
				frameData.height = height;
				frameBytes.add(frameData);
				synchronized (this) {
					notify();
				}
			}
		}
		@Override
		public void run() {
			mf = new ArrayList<MediaFile>();
			String path = null;
			while (true) {
				if (!frameBytes.isEmpty()) {
					path = handle();
				} else {
					if (!isExit) {
						synchronized (this) {
							try {
								if (frameBytes.isEmpty() && !isExit) {
									wait();
								}
							} catch (InterruptedException e) {
							}
						}
					} else {
						break;
					}
				}
			}
			// Frames queued before the exit flag was seen are still saved; path ends as the last
			// one written.
			while(!frameBytes.isEmpty()){
				path = handle();
			}
			
			Message msg = takephotonumber.obtainMessage();
			msg.what = TakePhotoResult;
			msg.obj = path;
			msg.arg1 = all;
			takephotonumber.sendMessage(msg);
			pool.clear();
			// The delay keeps photo set for another 500 ms, so a capture request in that window
			// does not start a new thread.
			XApplication.getMainThreadHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					photo = null;
				}
			}, 500);
		}
		
		/**
		 * Turns the oldest queued frame into a saved JPEG and returns its path, or null if writing
		 * failed.
		 */
		private String handle(){
			takephotonumber.sendEmptyMessage(TakePhotoStart);
			handle ++;
			imageagree frame = frameBytes.remove(0);
			String path = null;
			byte[] camera = null;
			try {
				XbLog.i(tag, "frame:format:"+frame.imageFormat+"size:"+frame.width+"x"+frame.height);
				int width = frame.width;
				int height = frame.height;
				camera = pool.get(frame.data.length);
				if(frame.imageFormat == ImageFormat.YV12){
					byte[] nv21 = pool.get(frame.data.length);
					yv12Tonv21(frame.data,nv21,width,height);
					pool.recycle(frame.data);
					frame.data = nv21;
				} 
				
				YuvImage shot = null;
				Rect rect = null;
				XbLog.i(tag, "degree:"+frame.degree);
				// For 90 and 270 the image is rotated into height by width; camera id 0 turns
				// clockwise, other ids counter-clockwise, and on Z3 a 270 frame is also turned 180
				// degrees.
				if(frame.degree == 90 || frame.degree == 270){
					if (frame.cameraid == 0) {
						if(X1App.isZ3()){
							if (frame.degree == 270) {
								VideoLiveUtil.rotateYUV420spDegree90(camera, frame.data, width, height);
								byte[] z3 = pool.get(frame.data.length);
								VideoLiveUtil.rotateYUVsp420Degree180(z3, camera, height,width);
								pool.recycle(camera);
								if(needWaterMark()){
									getWaterMarkTime(-height, width, height).addWarterMark(z3, height, width);
								}
								shot = new YuvImage(z3, ImageFormat.NV21, height, width, null);
								rect = new Rect(0, 0, height, width);
								camera = z3;
							}else{
								VideoLiveUtil.rotateYUV420spDegree90(camera, frame.data, width, height);
								if(needWaterMark()){
									getWaterMarkTime(-height, width, height).addWarterMark(camera, height, width);
								}
								shot = new YuvImage(camera, ImageFormat.NV21, height, width, null);
								rect = new Rect(0, 0, height, width);
							}
						}else{
							VideoLiveUtil.rotateYUV420spDegree90(camera, frame.data, width, height);
							if(needWaterMark()){
								getWaterMarkTime(-height, width, height).addWarterMark(camera, height, width);
							}
							shot = new YuvImage(camera, ImageFormat.NV21, height, width, null);
							rect = new Rect(0, 0, height, width);
						}
					} else {
						VideoLiveUtil.YUV420spRotateNegative90(camera,frame.data, width, height);
						if(needWaterMark()){
							getWaterMarkTime(-height, width, height).addWarterMark(camera, height, width);
						}
						shot = new YuvImage(camera, ImageFormat.NV21, height, width, null);
						rect = new Rect(0, 0, height, width);
					}
				} else if (frame.degree == 0) {
					camera = frame.data;
					frame.data = null;
					if(needWaterMark()){
						getWaterMarkTime(-width, width, height).addWarterMark(camera, width, height);
					}
					shot = new YuvImage(camera, ImageFormat.NV21, width, height, null);
					rect = new Rect(0, 0, width, height);
				} else {
					VideoLiveUtil.rotateYUVsp420Degree180(camera, frame.data, width, height);
					if(needWaterMark()){
						getWaterMarkTime(-width, width, height).addWarterMark(camera, width, height);
					}
					shot = new YuvImage(camera, ImageFormat.NV21, width, height, null);
					rect = new Rect(0, 0, width, height);
				}
				pool.recyclebyte(frame.data);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				shot.compressToJpeg(rect, 100, stream);
				// The base name is "IMG" plus a timestamp, with the user number inserted after
				// "IMG_" when one exists.
				String time = VideoBaseApplication.getUserNumber();
				String name = null;
				if (TextUtils.isEmpty(time)) {
					name = "IMG" + format.format(new Date(XApplication.getFixSystemTime()));
				} else {
					name = "IMG_" + time + format.format(new Date(XApplication.getFixSystemTime()));
				}
				String surfix = null;
				// Single shots in the same second get names IMG..., IMG..._1, IMG..._2; a
				// different name in between resets the count.
				if(all == 1){
					Integer i = timeToNumber.get(name);
					timeToNumber.clear();
					if(i ==null){
						i = 1;
					}else{
						i++;
					}
					surfix = i == 1 ? "" : "_"+(i-1);
					timeToNumber.put(name, i);
				}else{
					// Burst frames are numbered by processing order, for example the third becomes
					// _3r.
					surfix = "_"+handle+"r";
				}
				name += surfix + ".jpg";
				path = VideoPath.getRecordVedioPath(XApplication.getApplication(),name);
				
				File file = new File(path);
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					fileOutputStream.write(stream.toByteArray());
					fileOutputStream.flush();
				} finally {
					fileOutputStream.close();
				}
				MediaFile mediaFile = new MediaFile(path, 1);
				mediaFile.rotation = frame.degree;
				mf.add(mediaFile);
				CameraUtil.insertImageToMediaStore(XApplication.getApplication(), file,mediaFile.rotation);
				if(all > 1){
					Message msg = takephotonumber.obtainMessage();
					msg.what = TakeMuiltPhoto_ItemResult;
					msg.obj = path;
					takephotonumber.sendMessage(msg);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The output buffer goes back to the pool even if writing failed.
			if(camera != null){
				pool.recyclebyte(camera);
			}
			return path;
		}
	}
	
	public static class imageagree{
		byte[] data;
		int degree;
		int imageFormat;
		int cameraid;
		int width;
		int height;
	}
	
	/**
	 * Runs on the looper of the thread that constructs this plugin; it handles all view updates
	 * and listener callbacks from the capture thread.
	 */
	private Handler takephotonumber = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == TakePhotoStart){
				onTakeStart();
			 }else if(msg.what == TakePhotoSuccess){// 拍照回调结果
				rectangle.clear();
			}else if(msg.what == TakeMuiltPhotoNumber){
					int cur = msg.arg1;
					int all = msg.arg2;
					photonumber_View.setText(cur+"/"+all);
					if(!photonumber_View.isShown()){
						photonumber_View.setVisibility(View.VISIBLE);
					}
			}else if(msg.what == TakeMuiltPhoto_ItemResult){
				String path = (String)msg.obj;
				setPictureThumb(path);
			}else if(msg.what == TakePhotoResult){
				String path = (String)msg.obj;
				setPictureThumb(path);
				// Bursts hide the counter view; single shots never made it visible.
				if(msg.arg1 != 1){
					photonumber_View.setVisibility(View.GONE);
				}
				onTakePictureEnd();
			}else if(msg.what == TakePhotoEnd){
				onTakePictureEnd();
			}
			super.handleMessage(msg);
		};
	};
	
}
