/*
 * Loads a photo from disk, enlarges it when its original width is below a minimum, renders a
 * watermark View into a bitmap as wide as the photo, draws that bitmap near the bottom edge of the
 * photo, and saves the result to a second path. addWaterMark does nothing until both a
 * WaterViewProvider and a WaterSettings are set. The constructor installs the shared default
 * settings. setWaterBmpProvider wraps a drawing callback in a SimpleWaterViewProvider, which
 * inflates a layout and lets the callback fill it in before the handler measures and draws it.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WaterMarkHandler {
	
	/**
	 * SimpleDateFormat is not thread-safe, so formatTime is static synchronized and only one
	 * thread uses this shared instance at a time.
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat("y-M-d HH:mm",Locale.CHINA);
	
	private WaterViewProvider mWaterViewProvider;
	private WaterSettings waterSettings;
	
	public WaterMarkHandler(){
		setWaterSettings(WaterSettings.defaultSettings);
	}
	
	public WaterMarkHandler setWaterBmpProvider(final WaterBmpProvider waterBmpProvider){
		// A provider already set here or through setWaterViewProvider is kept, and the callback
		// passed in is then not used.
		if(mWaterViewProvider == null){
			mWaterViewProvider = new SimpleWaterViewProvider();
			((SimpleWaterViewProvider)mWaterViewProvider).setWaterBmpProvider(waterBmpProvider);
		}
		return this;
	}
	
	public WaterMarkHandler setWaterViewProvider(WaterViewProvider waterViewProvider){
		mWaterViewProvider = waterViewProvider;
		return this;
	}
	
	public WaterViewProvider getWaterViewProvider(){
		return mWaterViewProvider;
	}
	
	public boolean isWaterProviderSetted(){
		return mWaterViewProvider != null;
	}
	
	public WaterMarkHandler setWaterOn(){
		return setWaterSettings(WaterSettings.defaultSettings);
	}
	
	public WaterMarkHandler setWaterSettings(WaterSettings waterSettings){
		this.waterSettings = waterSettings;
		return this;
	}
	
	public static synchronized String formatTime(){
		return DateFormatUtils.format(XApplication.getFixSystemTime()/1000, df);
	}
	
	/**
	 * Returns true when a file is written, with the watermark or, after an out-of-memory error,
	 * without it. Returns false when no provider or settings are set, or the image does not load
	 * (nothing is saved), or the provider returns no view (the unmarked image is still saved).
	 */
	public boolean addWaterMark(String strPath,String strPathSave){
		if(mWaterViewProvider != null
				&& waterSettings != null){
			final Application app = XApplication.getApplication();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
			options.inPurgeable = true;  					//设置图片可以被回收
			options.inInputShareable = true;  				//设置图片数据存放在临时地方
			
			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
	        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	        .cacheInMemory(false)
	        .cacheOnDisk(false)
	        .decodingOptions(options)
	        .considerExifParams(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
			
			BitmapFactory.Options optionSize = new BitmapFactory.Options();
			optionSize.inJustDecodeBounds = true;   	// 獲取圖片的寬會跟高,使用decode·時，
														//只是將圖片文件頭讀入，並不再讀如其他剩余數據，返回的Bitmap為空
			try {
				// A bounds-only decode reads the original size; any error is swallowed, and the
				// non-positive sizes left behind are replaced later by the loaded bitmap's size.
				BitmapFactory.decodeFile(strPath, optionSize);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			float bestPhotoSize = optionSize.outWidth;
			float photoHeight = optionSize.outHeight;

			optionSize.inJustDecodeBounds = false;
			
			// Loads a sampled copy bounded by twice the screen width on both sides, as RGB_565,
			// uncached, with EXIF orientation applied.
			Bitmap bmp = XApplication.getImageLoader().loadImageSync(strPath, 
					new ImageSize(XApplication.getScreenWidth()*2,XApplication.getScreenWidth()*2),
					displayImageOptions );
			if(bmp != null){
				float screenWidth = Math.max(XApplication.getScreenWidth(), 
						SystemUtils.dipToPixel(app, 480));
				// The test uses the original file width, not the loaded bitmap's width. Example: a
				// target of 1440 and an 800x600 original give a ratio of 0.75, so the bitmap
				// becomes 1440x1080.
				if(bestPhotoSize < screenWidth){
					//压缩得太小，按屏幕尺寸拉伸，防止加水印后太小
					if(bestPhotoSize <= 0 || photoHeight <= 0){
						bestPhotoSize = bmp.getWidth();
						photoHeight = bmp.getHeight();
					}
					float final_per = (float)bmp.getHeight() / bmp.getWidth();
					if(final_per > 0f) {
						bmp = createScaledBitmap(bmp, (int)screenWidth, 
								(int)(screenWidth * final_per));
					}
				}
				
				View viewWater = mWaterViewProvider.getView(app, bmp, waterSettings);
				if(viewWater == null){
					FileHelper.saveBitmapToFile(strPathSave, bmp, 40);
					return false;
				}
				int specMode = View.MeasureSpec.EXACTLY;
				int specSize = bmp.getWidth();
				// The width is fixed to the bitmap's width, and the height spec 0 (UNSPECIFIED)
				// lets the view choose its own height.
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(specSize, specMode);  
                viewWater.measure(widthMeasureSpec, 0);  
                viewWater.layout(0, 0, viewWater.getMeasuredWidth(),  
                		viewWater.getMeasuredHeight());

				Bitmap drawBmp = Bitmap.createBitmap(viewWater.getMeasuredWidth(),
						viewWater.getMeasuredHeight(),
						Bitmap.Config.ARGB_8888);
				viewWater.draw(new Canvas(drawBmp));
				
				// Canvas needs a mutable bitmap. If copying runs out of memory, the photo is saved
				// without the watermark.
				if(!bmp.isMutable()){
					Bitmap bmpNew;
					try {
						bmpNew = bmp.copy(Bitmap.Config.RGB_565, true);
					} catch (OutOfMemoryError e) {
						FileHelper.saveBitmapToFile(strPathSave, bmp, 40);
						return true;
					}
					try {
						bmp.recycle();
						bmp = bmpNew;
					} catch (OutOfMemoryError e) {
						FileHelper.saveBitmapToFile(strPathSave, bmpNew, 40);
						return true;
					}
				}
				
				Canvas canvas = new Canvas(bmp);
				Rect rect = new Rect();
				
				int padding = SystemUtils.dipToPixel(app, 6);
				// The overlay is centred but kept at least padding from the left edge, is clipped
				// on the right, and sits padding above the bottom. Example: bitmap 1440x1080,
				// overlay 1440x200, padding 18 gives left 18, right 1422, top 862, bottom 1062, so
				// the overlay is squeezed to 1404 wide.
				rect.left = Math.max((bmp.getWidth() - drawBmp.getWidth())/2,padding);
				rect.right = Math.min(rect.left + drawBmp.getWidth(), bmp.getWidth() - padding);
				rect.top = Math.max(bmp.getHeight() - padding - drawBmp.getHeight(), 0);
				rect.bottom = Math.min(rect.top + drawBmp.getHeight(), bmp.getHeight());
				canvas.drawBitmap(drawBmp, null, rect, new Paint(Paint.ANTI_ALIAS_FLAG));
				FileHelper.saveBitmapToFile(strPathSave, bmp, 40);
				bmp.recycle();
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scales up to twice, calling System.gc between tries. src is recycled only on success, so
	 * callers must use the return value. If both tries fail, src is returned unscaled.
	 */
	public static Bitmap createScaledBitmap(Bitmap src,int dstWidth, int dstHeight){
		try {
			Bitmap ret = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
			src.recycle();
			return ret;
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		try {
			Bitmap ret = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
			src.recycle();
			return ret;
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		return src;
	}
	
	public static interface WaterBmpProvider{
		/**
		 * Called after inflation and before measuring, to fill the view from the photo and
		 * settings.
		 */
		void onDrawWaterBmp(View view,Bitmap bmpPhoto,WaterSettings waterSettings);
	}
	
	public static interface WaterViewProvider{
		View getView(Context context,Bitmap bmpPhoto,WaterSettings waterSettings);
	}
	
	public static class SimpleWaterViewProvider implements WaterViewProvider{
		
		int mLayoutId;
		
		WaterBmpProvider mWaterBmpProvider;
		
		public SimpleWaterViewProvider(int layoutId){
			mLayoutId = layoutId;
		}
		
		public SimpleWaterViewProvider(){
			this(R.layout.common_watermark);
		}
		
		public void setWaterBmpProvider(WaterBmpProvider l){
			mWaterBmpProvider = l;
		}

		@Override
		public View getView(Context context, Bitmap bmpPhoto,
				WaterSettings waterSettings) {
			View viewWater = SystemUtils.inflate(context, mLayoutId);
			if(mWaterBmpProvider != null){
				mWaterBmpProvider.onDrawWaterBmp(viewWater, bmpPhoto, waterSettings);
			}
			return viewWater;
		}
		
	}
}
