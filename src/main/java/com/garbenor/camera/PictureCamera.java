/*
 * Activity plugin that drives still capture on the shared XCamera in two modes. In normal mode a
 * click on the shutter view runs takePicture. It gets a file path from the provider or CameraFile,
 * and prepare() applies rotation and notifies listeners. The JPEG callback then builds a thumbnail
 * on an AsyncTask while a per-size thread pool saves the file, adds it to the media store and
 * tells OnPictureCompletePlugin plugins on the main thread. When CameraUtil.isPickImage holds for
 * the activity, the capture is shown in a choose view, and done writes it to the EXTRA_OUTPUT uri
 * and finishes with RESULT_OK.
 */
package com.garbenor.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.garbenor.camera.settings.XCameraSettings;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.util.XbLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PictureCamera extends ActivityPlugin<BaseActivity> 
		implements OnClickListener,ShutterCallback,CameraActivityPlugin{
	
	public static final String tag = "PictureCamera";

	/**
	 * Supplies the target path for normal captures; when unset, CameraFile.generatePictureFilePath
	 * is used.
	 */
	public interface PictureFileProvider{
		String getPictureFilePath(Activity activity);
	}
	
	View					mPicture;
	
	private View			mChooseView;
	ChooseViewHelper		mChooseViewHelper;
	
	CameraPictureTakenListener			mCameraPictureTakenListener;
	OnInterceptTakePictureListener		mOnInterceptTakePictureListener;
	OnPerpareTakePictureListener		mOnPerpareTakePictureListener;
	OnTakeDataCallBackListener			mOnTakeDataCallBackListener;
	OnChooseViewListener				mOnChooseViewListener;
	OnClickInterceptListener			mOnClickInterceptListener;
	OnThumbResultListener				mOnThumbResultListener;
	CameraPictureTakenIntercepter		mCameraPictureTakenIntercepter;
	PictureFileProvider					mPictureFileProvider;
	
	/**
	 * Shared instance; canTake also queries XCamera.get() directly rather than this field.
	 */
	XCamera	mCamera = XCamera.get();
	
	/**
	 * Rotation recorded in prepare(); in pick mode above API level 29 the decoded bitmap is
	 * rotated by it.
	 */
	private int mJpegRotation;
	/**
	 * Pick-mode result: raw JPEG bytes are kept on API level 29 and lower, and a rotated decoded
	 * bitmap above that. done uses the bitmap when it exists and is not recycled, otherwise the
	 * bytes.
	 */
	private byte[] mJpegImageData;
	private Bitmap mJpegBitmap;
	/**
	 * Destination uri taken from the launching intent's EXTRA_OUTPUT in pick mode; otherwise it
	 * stays null.
	 */
	Uri mOutFile;
	/**
	 * Capture gate: it is cleared when a normal capture is issued and set again by resumePreview
	 * or onCameraOpend; volatile so every thread reads the latest value.
	 */
	volatile boolean mCanTake = true;
	
	/**
	 * Executors keyed by the picture-size setting string, created lazily in asyDirectSaveBitmap
	 * and kept for reuse.
	 */
	HashMap<String, ThreadPoolExecutor> mPictureCache = new HashMap<String, ThreadPoolExecutor>();
	/**
	 * Paths of pictures queued for saving. Entries are removed on executor threads, and
	 * hasPictureSaving reports whether any remain.
	 */
	Vector<String> task = new Vector<String>();
	
	public PictureCamera setOnPerpareTakePictureListener(OnPerpareTakePictureListener l){
		mOnPerpareTakePictureListener = l;
		return this;
	}
	
	public PictureCamera setOnChooseViewListener(OnChooseViewListener l){
		mOnChooseViewListener = l;
		return this;
	}
	
	public PictureCamera setOnClickInterceptListener(OnClickInterceptListener l){
		mOnClickInterceptListener = l;
		return this;
	}
	
	public PictureCamera setChooseViewHelper(ChooseViewHelper helper){
		mChooseViewHelper = helper;
		return this;
	}
	
	public PictureCamera setIvPicture(View v){
		mPicture = v;
		
		mPicture.setOnClickListener(this);
		return this;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// An optional view with id picture in the activity becomes the shutter button.
		View v = activity.findViewById(R.id.picture);
		if(v != null){
			setIvPicture((ImageView)v);
		}
		if(CameraUtil.isPickImage(mActivity)){
			Bundle extras = mActivity.getIntent().getExtras();
			// Without extras, mOutFile stays null.
			if(extras != null){
				mOutFile = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
			}
		}
	}

	public PictureCamera setOnThumbResultListener(OnThumbResultListener l){
		mOnThumbResultListener = l;
		return this;
	}
	
	public PictureCamera setOnTakeDataCallBackListener(OnTakeDataCallBackListener l){
		mOnTakeDataCallBackListener = l;
		return this;
	}
	
	public PictureCamera setPictureFileProvider(PictureFileProvider provider){
		mPictureFileProvider = provider;
		return this;
	}
	
	@Override
	public void onClick(View v) {
		// A listener returning true consumes the click completely.
		if(mOnClickInterceptListener != null
				&& mOnClickInterceptListener.onClick(v)){
			return;
		}
		
		int id = v.getId();
		if(mPicture == v){
			if(CameraUtil.isPickImage(mActivity)){
				takePicturePick();
			}else{
				takePicture();
			}
		}else if(id == R.id.cancel){
			mActivity.finish();
		}else if(id == R.id.done){
			// Prefers the decoded bitmap and falls back to the raw bytes, matching whichever of
			// the two the capture callback filled. Without an EXTRA_OUTPUT uri the caller gets a
			// small picture in the "data" extra instead, as the capture intent defines.
			if(mOutFile == null){
				mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("data", mJpegBitmap == null || mJpegBitmap.isRecycled()
						? CameraUtil.getPictureThumb(mJpegImageData, 0)
						: Bitmap.createScaledBitmap(mJpegBitmap, mJpegBitmap.getWidth() / 8, mJpegBitmap.getHeight() / 8, true)));
				mActivity.finish();
			}else if(mJpegBitmap == null || mJpegBitmap.isRecycled()){
				hanldePick(mJpegImageData, mOutFile);
			}else{
				hanldePick(mJpegBitmap, mOutFile);
			}
		}
	}
	
	public synchronized void takePicturePick(){
		takePicturePick(true);
	}
	
	public void releaseJpeg(){
		// Clears the previous pick result before a new capture. The bitmap is recycled but the
		// field is kept, which is why done checks isRecycled().
		if(mJpegBitmap != null){
			mJpegBitmap.recycle();
		}
		if(mJpegImageData != null){
			mJpegImageData = null;
		}
	}
	
	public synchronized void takePicturePick(final boolean releaseCamera){
		try {
			if(mOnInterceptTakePictureListener != null
					&& mOnInterceptTakePictureListener.onIntercepTakePicture(this)){
				return;
			}
			
			// Returns quietly when the camera is closed, for example after an earlier pick capture
			// released it.
			if(mCamera.isClosed()){
				return;
			}
			
			releaseJpeg();
			
			prepare();

			XbLog.i(tag, "takePicture start");
	        mCamera.takePicture(this,null, null, new PictureCallback() {
				
				public void onPictureTaken(final byte[] data, Camera camera) {
					// At API level 29 and lower the raw bytes become the result; above that the
					// decoded, rotated bitmap is stored instead.
					if(Build.VERSION.SDK_INT <= 29) {
						mJpegImageData = data;
					}
					mActivity.post(new Runnable() {

						@Override
						public void run() {
							try{
								Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
								if(Build.VERSION.SDK_INT > 29){
									bitmap = CameraUtil.rotate(bitmap, mJpegRotation);
									mJpegBitmap = bitmap;
								}
								showChooseView(bitmap);
							}catch(OutOfMemoryError e){
								e.printStackTrace();
								// If decoding runs out of memory, the choose view still appears,
								// only without an image.
								showChooseView(null);
							}
							// The no-argument overload passes true, so the camera closes after one
							// shot and further picks return early until it is reopened.
							if(releaseCamera){
								mCamera.close();
							}
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public byte[] getJpegImageData(){
		return mJpegImageData;
	}

	protected void prepare(){
		// Orientation is read at capture time and stored, so the pick path rotates by the same
		// amount the camera was given.
		int rotation = CameraOrientationManager.get().getRotation();
		XbLog.i(tag, "rotation:" + rotation);
        mJpegRotation = rotation;
		mCamera.setRotation(rotation);
        
        Parameters params = mCamera.getParameters();
        Camera.Size size = params.getPictureSize();
        XbLog.i(tag, "pictrueSize:" + size.width + "x" + size.height);
        
        // Called after the rotation is set and just before the capture request is issued.
        if(mOnPerpareTakePictureListener != null){
        	mOnPerpareTakePictureListener.onPerpareTakePicture(this);
        }
	}
	
	public XCamera getCamera(){
		return mCamera;
	} 
	
	/**
	 * Captures one JPEG without saving, interceptor check or mCanTake gate, and hands the bytes to
	 * the listener on the main thread. The preview is not resumed here.
	 */
	public synchronized void takeData(final OnTakeDataCallBackListener listener){
		try {
			
			if(mCamera.isClosed()){
				return;
			}
			
			prepare();

			XbLog.i(tag, "takePicture start");
	        mCamera.takePicture(this,null, null, new PictureCallback() {
				
				public void onPictureTaken(final byte[] data, Camera camera) {
					XApplication.getMainThreadHandler().post(new Runnable() {

						@Override
						public void run() {
							listener.onTakeData(data);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			XbLog.i(tag, "takeData e:" + e.getMessage());
		}
	}
	
	protected void onTakePictureStart(){
		if(mCameraPictureTakenListener != null){
			mCameraPictureTakenListener.onTakePictureStart();
		}
	}
	
	protected void onTakePictureEnd(){
		XbLog.i(tag, "onTakePictureEnd");
		if(mCameraPictureTakenListener != null){
			mCameraPictureTakenListener.onTakePictureEnd();
		}
	}
	
	public synchronized void takePicture(){
		// Does nothing while a capture is in flight or the camera is not alive.
		if(canTake()){
			String filePath;
			if(mPictureFileProvider != null){
				filePath = mPictureFileProvider.getPictureFilePath(mActivity);
			}else{
				filePath = CameraFile.generatePictureFilePath();
			}
			takePicture(filePath);
		}
	}
	
	protected boolean canTake(){
		return XCamera.get().isAlive() && mCanTake;
	}
	
	/**
	 * mCanTake is cleared only after the interceptor declines, and it stays false until
	 * JpegPictureCallback resumes the preview.
	 */
	private synchronized final void takePicture(String filePath) {
		if(mOnInterceptTakePictureListener != null
				&& mOnInterceptTakePictureListener.onIntercepTakePicture(this)){
			return;
		}
		if(filePath == null){
			throw new NullPointerException("filePath must not null");
		}
		prepare();
		
		mCanTake = false;
		XbLog.i(tag, "takePicture start");
		mCamera.takePicture(this, null, null, new JpegPictureCallback(filePath));
		// Start listeners hear of the capture only after the request has been issued.
		onTakePictureStart();
	}
	
	protected void onThumbResult(Bitmap bitmap,String filePath){
		if(mOnThumbResultListener != null){
			mOnThumbResultListener.onThumbResult(bitmap, filePath);
		}
	}
	
	public void resumePreview(){
		mCamera.startPreview();
		mCanTake = true;
	}
	
	public boolean canTakePicture(){
		return mCamera != null;
	}

	public interface OnPictureCompletePlugin extends ActivityBasePlugin{
		void onPictureComplete(PictureCamera camera,String filePath);
	}
	
	protected void onPictureComplete(String filePath){
		// Runs on the main thread after saving. If the plugin no longer has an activity, no plugin
		// is notified.
		CameraUtil.checkEmptyFile(filePath);
		if(mActivity == null){
			return;
		}
		Collection<OnPictureCompletePlugin> plugins = mActivity.getPlugins(OnPictureCompletePlugin.class);
		for(OnPictureCompletePlugin plugin : plugins){
			plugin.onPictureComplete(this, filePath);
		}
	}
	
	private class JpegPictureCallback implements PictureCallback{
		
		String mFilePath;

		public JpegPictureCallback(String filePath){
			mFilePath = filePath;
		}
		
		@Override
		public void onPictureTaken(final byte[] jpeg, Camera camera) {
			try {
				// The thumbnail and the save start only when CameraUtil.isAvailableFile accepts
				// the path, but the preview is resumed below either way.
				if (CameraUtil.isAvailableFile(mFilePath)) {
					XbLog.i(tag, "onPictureTaken file:"+mFilePath);
					
					asyShowThumbBitmap(jpeg, mFilePath);
					asyDirectSaveBitmap(jpeg, mFilePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
				XbLog.i(tag, "onPictureTaken file e:"+e.getMessage());
				CameraUtil.checkEmptyFile(mFilePath);
			}
			mActivity.post(new Runnable() {
				
				@Override
				public void run() {
					// resumePreview also sets mCanTake, so the next takePicture is allowed even if
					// saving never started.
					resumePreview();
					onTakePictureEnd();
				}
			});
		}
	}
	
	public void asyDirectSaveBitmap(
			final byte[] jpeg,final String filepath) {
		
		// The pool is chosen by the current picture-size setting, so changing the size uses a
		// separate pool from then on.
		String size = XCameraSettings.getPictureSize();

		// one executor per picture size, fewer threads for larger pictures
		ThreadPoolExecutor executor = mPictureCache.get(size);
		if(executor == null){
			
			int corePoolSize;
			int maximumPoolSize;
			long time = 60;//秒
			// 3600x2160 gets 2 threads, 5120x3072 no core thread and at most one, and every other
			// size 3. With an unbounded queue no threads beyond the core size are added, except
			// that a pool with no core threads still starts one worker, which ends after 60 idle
			// seconds.
			if ("3600x2160".equals(size)) {
				corePoolSize = 2;
				maximumPoolSize = 2;
			} else if ("5120x3072".equals(size)) {
				corePoolSize = 0;
				maximumPoolSize = 1;
			} else {
				corePoolSize = 3;
				maximumPoolSize = 3;
			}
			
			executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, time, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			executor.allowCoreThreadTimeOut(true);
			
			mPictureCache.put(size, executor);
		}
		task.add(filepath);
		executor.execute(new JpegRunnable(jpeg, filepath,mCameraPictureTakenIntercepter));
	}
	
	private class JpegRunnable implements Runnable{
		
		CameraPictureTakenIntercepter mCameraPictureTakenIntercepter;
		
		String mFilePath;
		byte[] jpeg;
		
		public JpegRunnable(byte[] jpeg,String filePath,CameraPictureTakenIntercepter intercepter){
			this.jpeg = jpeg;
			mFilePath = filePath;
			mCameraPictureTakenIntercepter = intercepter;
		}

		@Override
		public void run() {
			// When there is no interceptor the JPEG bytes are written as they are. When the
			// interceptor returns null, nothing is written here and ret stays true, so the file is
			// still added to the media store.
			boolean ret = true;
			Object data = mCameraPictureTakenIntercepter != null ? mCameraPictureTakenIntercepter
					.onIntercepterTakeData(this.jpeg, this.mFilePath) : this.jpeg;
			if (data != null) {
				int[] temp = new int[] { 0 };
				// A Bitmap result is written at quality 100 and recycled. Any other non-null
				// result is cast to byte[] and passed to CameraUtil.addImage.
				if (data instanceof Bitmap) {
					ret = CameraUtil.saveBitmapToFile(this.mFilePath, (Bitmap) data, 100);
					((Bitmap) data).recycle();
					System.gc();
				} else {
					ret = CameraUtil.addImage((byte[]) data, mFilePath, temp);
				}
			}
			CameraUtil.checkEmptyFile(this.mFilePath);
			
			if(ret){
				CameraUtil.insertImageToMediaStore(mActivity, new File(this.mFilePath), 0);
			}
			// Removed before onPictureComplete is posted, so hasPictureSaving can already be false
			// when plugins are told.
			task.remove(mFilePath);

			XApplication.getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					onPictureComplete(mFilePath);
				}
			});
		}
	}
	
	public boolean hasPictureSaving(){
		return task.size() > 0;
	}
	
	public void asyShowThumbBitmap(final byte[] jpeg,final String filePath) {
		new AsyncTask<Object, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(Object... params) {
				// Runs off the main thread; onPostExecute hands the thumbnail over on the main
				// thread, possibly before the file save has finished.
				return CameraUtil.getPictureThumb((byte[])params[0], 0);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				onThumbResult(result,filePath);
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Object[]{jpeg});
	}
	
	public PictureCamera setCameraPictureTakenIntercepter(CameraPictureTakenIntercepter intercepter){
		mCameraPictureTakenIntercepter = intercepter;
		return this;
	}
	
	public void showChooseView(Bitmap bitmap){
		if(mChooseViewHelper == null){
			mChooseViewHelper = new ChooseViewHelper(mActivity);
		}
		
		// The helper is always told the capture is not a video. The click listeners are reattached
		// on every show because the view may be newly built.
		mChooseView = mChooseViewHelper.showChooseView(bitmap,false);
		mChooseView.findViewById(R.id.cancel).setOnClickListener(this);
		mChooseView.findViewById(R.id.done).setOnClickListener(this);
		if(mOnChooseViewListener != null){
			mOnChooseViewListener.onChooseViewVisiableChanged(true);
		}
	}
	
	public void hideChooseView(){
		if(mChooseViewHelper != null){
			mChooseViewHelper.hideChooseView();
		}
		if(mOnChooseViewListener != null){
			mOnChooseViewListener.onChooseViewVisiableChanged(false);
		}
	}
	
	public void hanldePick(Bitmap bitmap,Uri outFile){
		OutputStream outputStream = null;
		try {
			// The full bitmap is written as JPEG at quality 100 to the caller's uri. On
			// IOException the activity stays open, and the stream is closed in finally either way.
			outputStream = mActivity.getContentResolver().openOutputStream(outFile); 
			bitmap .compress(Bitmap.CompressFormat.JPEG, 100, outputStream);  
			outputStream.close();
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			CameraUtil.closeSilently(outputStream);
		}
	}
	
	public void hanldePick(byte[] data, Uri outFile){
		OutputStream outputStream = null;
		try {
			// Raw JPEG bytes are written to the uri unchanged.
			outputStream = mActivity.getContentResolver().openOutputStream(outFile); 
			outputStream.write(data);
			outputStream.close();
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		} catch (IOException e1) {
			e1.printStackTrace();
		}finally{
			CameraUtil.closeSilently(outputStream);
		}
	}
	
	public PictureCamera setCameraPictureTakenListener(CameraPictureTakenListener l){
		mCameraPictureTakenListener = l;
		return this;
	}
	
	public PictureCamera setOnInterceptTakePictureListener(OnInterceptTakePictureListener l){
		mOnInterceptTakePictureListener = l;
		return this;
	}
	
	public interface CameraPictureTakenListener{
		public void onTakePictureStart();
		public void onTakePictureEnd();
	}
	
	public interface OnInterceptTakePictureListener{
		public boolean onIntercepTakePicture(PictureCamera camera);
	}
	
	public interface OnTakeDataCallBackListener{
		public void onTakeData(byte[] data);
	}
	
	public interface OnClickInterceptListener{
		public boolean onClick(View v);
	}
	
	public static interface OnPerpareTakePictureListener{
		public void onPerpareTakePicture(PictureCamera camera);
	}
	
	/**
	 * Return a Bitmap or byte[] for JpegRunnable to save; null means JpegRunnable writes nothing
	 * itself.
	 */
	public interface CameraPictureTakenIntercepter{
		public Object onIntercepterTakeData(byte[] data,String filePath);
	}

	@Override
	public void onCameraOpend(XCamera camera) {
		// A freshly opened camera always allows a new capture, clearing a gate left by an earlier
		// one.
		mCanTake = true;
	}

	@Override
	public void onCameraClosed() {
	}

	@Override
	public void onShutter() {
	}
}
