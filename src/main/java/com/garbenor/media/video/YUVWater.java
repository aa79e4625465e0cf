/*
 * Renders an adapter-supplied View into a bitmap, converts it to a YUV buffer and burns its
 * brightest pixels as white into raw frames along one edge. waterBitmap lays the view out at the
 * frame's edge length, waterYUV() converts it into mWaterYUV and records its size, and addYUVWater
 * stamps that buffer into each frame. The caption is refreshed about once a second, either lazily
 * from addYUVWater or by a self-reposting main-thread Runnable started with runWater and cancelled
 * with stopWater.
 */
package com.garbenor.media.video;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.media.utils.MediaLog;
import com.garbenor.utils.SystemUtils;
import com.garbenor.video.R;

public class YUVWater {

	public static final int ColorFormat_420P = 1;
	public static final int ColorFormat_420SP = 2;
	public static final int ColorFormat_NV21 = 3;
	
	static final String Tag = "VideoWater";
	
	public interface WaterViewAdapter{
		/**
		 * 
		 * @param parent
		 * @param srcScale 界面原来设计界别尺寸处于系统定义尺寸的放大倍数(一般在480x800的界面设计尺寸默认)
		 */
		public View getView(View parent,float srcScale);
	}
	
	View mWaterView;
	
	int mWidth,mHeight,mRotation;
	int mWaterWidth,mWaterHeight;
	byte[] mWaterYUV;
	WaterViewAdapter mWaterViewAdapter;
	
	Handler mMainHandler = XApplication.getMainThreadHandler();
	
	/**
	 * Rebuilds the watermark, then reposts itself, so one runWater call keeps refreshing every 999
	 * ms until stopWater removes it.
	 */
	Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (YUVWater.this) {
				waterYUV();
			}
			mMainHandler.postDelayed(this, 999);
		}
	};
	/**
	 * Defaults to 0, which matches no ColorFormat constant, so rgb2YUV converts nothing until
	 * setColorFormat is called.
	 */
	int mColorFormat;
	
	public YUVWater(){
		
	}
	
	/**
	 * 
	 * @param width
	 * @param height
	 * @param rotation 只能是 0,90,180,270
	 */
	public YUVWater(int width,int height,int rotation){
		mWidth = width;
		mHeight = height;
		mRotation = rotation;
	}
	
	public void setSize(int width,int height){
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * 角度 只能是 0,90,180,270
	 * @param rotate
	 */
	public void setRotation(int rotate){
		mRotation = rotate;
	}
	
	public void setColorFormat(int colorFormat){
		mColorFormat = colorFormat;
	}
	
	public YUVWater setWaterViewAdapter(WaterViewAdapter adapter){
		mWaterViewAdapter = adapter;
		return this;
	}
	public YUVWater setSimpleWaterViewAdapter(){
		return setWaterViewAdapter(new SimpleWaterViewAdapter());
	}
	
	
	/**
	 * Wall-clock time of the last rebuild; starting at 0 makes the first addYUVWater call build
	 * the watermark before stamping.
	 */
	long time;
	public synchronized void addYUVWater(byte[] src){
		long curTime = System.currentTimeMillis();
		if(curTime - time >= 999){
			waterYUV();
			time = curTime;
		}
		waterYUV(src, mWidth, mHeight, mWaterYUV, mWaterWidth, mWaterHeight, mRotation);
	}
	
	/**
	 * Reads only the first waterWidth*waterHeight bytes of waterData, which in the 420 layouts is
	 * the luma plane, and writes only into srcData's luma plane. Rotations other than 0, 90, 180
	 * or 270 draw nothing.
	 */
	public static void waterYUV(byte[] srcData,int width,int height,byte[] waterData,
			int waterWidth,int waterHeight,int rotation){
		if(rotation == 0){
			int j = 0;
			int x = 0,y = 0;
			// The watermark's width equals the frame width here, so it fills the bottom rows; a
			// 640x480 frame with a 40-row watermark gets rows 440 to 479.
			y =  height - waterHeight;
			for(int i = y; i < height; ++i) {
				for(x = 0; x < width; ++x) {
					// Only bytes exactly 0xff are copied; every other watermark pixel leaves the
					// frame untouched.
					if(waterData[j++] == (byte)0xff){
						//yuv
						srcData[i * width + x] = (byte)0xff;
					}
				}
			}
		}
		else if(rotation == 90){
			int k = 0;
			int x = 0,y = 0;
			x =  width - waterHeight;
			for(; x < width; ++x) {
				// Each watermark row becomes a column on the right edge; index y*width-(width-x)
				// equals (y-1)*width+x, so with width 640, x=600, y=480 gives row 479, column 600,
				// walking bottom to top.
				for(y = height; y > 0; --y) {
					if(waterData[k++] == (byte)0xff){
						//yuv
						srcData[y * width - (width - x)] = (byte)0xff;
					}
				}
			}
		}
		else if(rotation == 180){
			int k = 0;
			int x = 0,y = 0;
			y =  height - waterHeight;
			for(int i = y; i < height; ++i) {
				for(x = (width); x > 0; --x) {
					// The index is waterHeight*width-k, so the band is written backwards into the
					// top waterHeight rows, turning it upside down.
					if(waterData[k++] == (byte)0xff){
						//yuv
						srcData[(height - y) * width - k] = (byte)0xff;
					}
				}
			}
		}
		else if(rotation == 270){
			int j = 0;
			int x = 0,y = 0;
			x =  width - waterHeight;
			for(int i = x; i < width; ++i) {
				// Fills the columns width-i, which run from waterHeight down to 1 near the left
				// edge, with rows taken top to bottom.
				for(y = 0; y < height; ++y) {
					if(waterData[j++] == (byte)0xff){
						//yuv
						srcData[y * width + width - i] = (byte)0xff;
					}
				}
			}
		}
	}
	
	
	/**
	 * removeCallbacks first so repeated calls never run two refresh chains.
	 */
	public void runWater(){
		waterYUV();
		mMainHandler.removeCallbacks(mTimeRunnable);
		mMainHandler.postDelayed(mTimeRunnable,999);
	}
	/**
	 * Resetting time makes the next addYUVWater rebuild at once.
	 */
	public synchronized void stopWater(){
		time = 0;
		mMainHandler.removeCallbacks(mTimeRunnable);
		mWaterYUV = null;
	}
	
	public synchronized void waterYUV(){
		Bitmap bitmap = waterBitmap();
		mWaterWidth = bitmap.getWidth();
		mWaterHeight = bitmap.getHeight();
		
		try{
			// Y plane plus quarter-size U and V; a 640x40 watermark needs 38400 bytes. The buffer
			// is reused unless the size changes.
			int frameSize = (int)(mWaterWidth*mWaterHeight*1.5);
			if(mWaterYUV == null || frameSize != mWaterYUV.length){
				mWaterYUV = new byte[frameSize];
			}
			int[] pixels = new int[mWaterWidth * mWaterHeight];
			bitmap.getPixels(pixels, 0, mWaterWidth, 0, 0, mWaterWidth, mWaterHeight);
			// The pixels are already copied, so the bitmap is freed before conversion.
			bitmap.recycle();
			rgb2YUV(pixels, mWaterYUV, mWaterWidth, mWaterHeight, mColorFormat);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void rgb2YUV(int[] rgb,byte[] yuv,int width,int height,int colorFormat){
		//pixels要转换为nmoHeight为偶数的格式，否则会崩溃
		if(colorFormat == ColorFormat_420SP){
			YUVUtil.rgb2YUV420SP(yuv, rgb, width, height);
		}else if(colorFormat == ColorFormat_420P){
			YUVUtil.rgb2YUV420(yuv, rgb, width, height);
		}else if(colorFormat == ColorFormat_NV21){
			YUVUtil.rgb2NV21(yuv, rgb, width, height);
		}
	}
	
	public Bitmap waterBitmap(){
		// Scales from a 480x800 design; a 1280x720 frame gives min(720/480, 1280/800) = 1.5.
		float size = Math.min(Math.min(mWidth, mHeight) / 480f, Math.max(mWidth, mHeight)/800f);
		
		View view = getWater(mWaterView,size);
		// For 90 and 270 the band runs along the frame's height, so the view is laid out that
		// wide.
		int width = mRotation % 180 == 0 ? mWidth : mHeight;
		int height = 0;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		width = view.getMeasuredWidth();
		height = view.getMeasuredHeight();
		// Rounded up to even so the 4:2:0 conversion and the 1.5 buffer factor get whole chroma
		// rows.
		if(height % 2 != 0){
			++height;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
		view.draw(canvas);
		
		return bitmap;
	}
	
	/**
     * 以该图片的中心顺时针旋转degree角度
     * @param degree	旋转角度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap,int degree){
        // Returns null when creation throws.
        Bitmap bm = null;
        try {
        	int w = bitmap.getWidth();
            int h = bitmap.getHeight();
			Matrix mt = new Matrix();
			mt.setRotate(degree,w/2,h/2);
			bm = Bitmap.createBitmap(bitmap, 0, 0, w, h,mt,false);
        } catch (Exception e) {
        	e.printStackTrace();
        	MediaLog.i(Tag, "rotateBitmap exception:" + e.getMessage());
        }
        return bm;
    }
	
	protected View getWater(View toView,float srcScale){
		return mWaterViewAdapter.getView(toView,srcScale);
	}
	
	public static class SimpleWaterViewAdapter implements WaterViewAdapter{
		
		public SimpleWaterViewAdapter(){}
		
		@Override
		public View getView(View parent, float srcScale) {
			Application app = XApplication.getApplication();
			if(parent == null){
				parent = SystemUtils.inflate(app,R.layout.common_watermark);
			}
			
			TextView tvCode = parent.findViewById(R.id.tvCode);
			TextView tvInfo = parent.findViewById(R.id.tvInfo);
			TextView tvLocation = parent.findViewById(R.id.tvLocation);
			// 20 px at the 480x800 design size; a scale of 1.5 gives 30 px.
			tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * srcScale);
			tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * srcScale);
			tvLocation.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * srcScale);
			
			
			// tvInfo shows the current time; tvCode and tvLocation keep whatever text the view
			// already has.
			tvInfo.setText(DateFormatUtils.getBarsYMdHms().format(XApplication.getFixSystemTime()));
			parent.setPadding(10,0, 10, 10);
			return parent;
		}
	}
}
