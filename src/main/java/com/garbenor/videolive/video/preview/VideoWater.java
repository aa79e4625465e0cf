/*
 * Builds a watermark image from a layout holding a code string, the current time and the location
 * address. It converts that image to YUV420 semi-planar bytes and blends it into a frame through
 * ArrayTool, at a corner chosen by the rotation. waterBitmap sets mWaterWidth and mWaterHeight,
 * which addWater then uses to size its pixel and YUV arrays, so waterBitmap must run before those
 * sizes are read. Each addWater call renders the bitmap at once and posts another render one
 * second later on the main thread.
 */
package com.garbenor.videolive.video.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.video.R;
import com.garbenor.videolive.picture.WaterUtils;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.videolive.utils.XUtils;
import com.garbenor.waiqing.vediolive.ArrayTool;
import com.garbenor.waiqing.vediolive.LocationProvider;

import java.util.concurrent.ArrayBlockingQueue;

public class VideoWater {
	int mPadding=30;
	int mRotation;
	int mWidth,mHeight;
	int mWaterWidth,mWaterHeight;
	Bitmap mWaterBitmap;
	Handler mMainHandler=XApplication.getMainThreadHandler();
	/**
	 * Capacity-two queue polled for a reusable YUV array.
	 */
	private ArrayBlockingQueue<byte[]> yuv_caches = new ArrayBlockingQueue<byte[]>(2); 
	LocationProvider mLocationProvider;
	public VideoWater(int rotation,int width,int height) {
		mRotation=rotation;
		mWidth=width;
		mHeight=height;
	}
	
	public void setLocationProvider(LocationProvider provider){
		mLocationProvider=provider;
	}
	
	public void addWater(byte[] dataYuv) {
		mWaterBitmap=waterBitmap();
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (mWaterBitmap) {
					mWaterBitmap=waterBitmap();
				}
			}
		}, 1000);
		// For example, a 640x60 watermark gives 38400 pixels and a 57600-byte YUV array (luma plus
		// half-size interleaved chroma).
		int size=mWaterWidth*mWaterHeight;
		int[] colors=new int[size];
		mWaterBitmap.getPixels(colors, 0, mWaterWidth, 0, 0, mWaterWidth, mWaterHeight);
		byte[] yuv=null;
		
		byte[] yuv1=yuv_caches.poll();
		// A polled array is reused only if its length matches this watermark's size; otherwise a
		// new one is allocated.
		if(yuv1==null||yuv1.length!=(int)(size*1.5)){
			yuv=new byte[(int) (size*1.5)];
		}else{
			yuv=yuv1;
		}
    	try {
			encodeYUV420SP(yuv,colors,mWaterWidth,mWaterHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	int x=0,y=0;
    	// Position depends on rotation. For 0, a 640x480 frame with a 60-pixel-high mark gives
    	// x=30, y=390 (bottom left); any rotation other than these four leaves x and y at 0.
    	if(mRotation==90){
			x=(mWidth-mWaterHeight)-mPadding;
			y=mPadding;
		}else if(mRotation==180){
			x=(mWidth-mWaterWidth)-mPadding;
			y=mPadding;
		}else if(mRotation==270){
			x=mPadding;
			y=0;
		}else if(mRotation==0){
			x=mPadding;
			y=(mHeight-mWaterHeight)-mPadding;
		}
    	
		 ArrayTool.addWarterMark(mWaterWidth, mWaterHeight, yuv, mWidth,mHeight, dataYuv, x, y);
	}
	
	public Bitmap waterBitmap(){
		// Scales text by the frame's shorter side over the screen width; for example, 720 over
		// 1080 gives about 0.67.
		float scaleSize=Math.min(mWidth, mHeight)/(float)XApplication.getScreenWidth();
		View view=onDrawWater(scaleSize);
		// Width is forced to the frame width minus the padding on both sides and height follows
		// the content, so the bitmap fits inside the frame at the padded position.
		view.measure(View.MeasureSpec.makeMeasureSpec(mWidth-2*mPadding, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		int width=view.getMeasuredWidth();
		int height=view.getMeasuredHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		mWaterWidth=width;
		mWaterHeight=height;
		return bitmap;
	}
	
	protected View onDrawWater(float scaleSize){
		View view=SystemUtils.inflate(XApplication.getApplication(), R.layout.common_watermark);
        TextView tvCode=view.findViewById(R.id.tvCode);
        TextView tvInfo=view.findViewById(R.id.tvInfo);
        TextView tvLocation=view.findViewById(R.id.tvLocation);
        
        // For example, 16 times 0.67 gives a text size of about 10.7.
        float textSize=16*scaleSize;
        tvCode.setTextSize(textSize);
        tvInfo.setTextSize(textSize);
        tvLocation.setTextSize(textSize);
        
        String code=WaterUtils.buildWaterString1();
        if(!TextUtils.isEmpty(code))
        	tvCode.setText(code);
        tvInfo.setText(DateFormatUtils.getBarsYMdHms().format(XApplication.getFixSystemTime()));
		// The location line is filled only when both a provider and a location exist.
		if(mLocationProvider!=null){
			XLocation location=mLocationProvider.getLocation();
			if(location!=null){
				XUtils.setTextEmptyGone(tvLocation, location.getAddress(), tvLocation);
			}
		}
        return view;
	}
	
	private static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height)
	{
		// Luma fills the first width*height bytes. After that, one U,V pair is written for each
		// pixel on an even row whose running index is even; every channel is clamped to 0..255 and
		// alpha is ignored.
		final int frameSize = width * height;
		int yIndex = 0;
		int uvIndex = frameSize;
		int R, G, B, Y, U, V;
		int index = 0;
		for (int j = 0; j < height; j++)
		{
			for (int i = 0; i < width; i++)
			{
				R = (argb[index] & 0x00ff0000) >> 16;
				G = (argb[index] & 0x0000ff00) >> 8;
				B = (argb[index] & 0x000000ff) >> 0;
				Y = (int) ((0.299 * (double) R + 0.587 * (double) G + 0.114 * (double) B));
				U = (int) ((-0.147 * (double) R - 0.289 * (double) G + 0.436 * (double) B)) + 128;
				V = (int) ((0.615 * (double) R - 0.515 * (double) G - 0.100 * (double) B)) + 128;
				yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
				if (j % 2 == 0 && index % 2 == 0)
				{
					yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
					yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
				}
				index++;
			}
		}
	}

}
