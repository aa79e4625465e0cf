/*
 * Marks gray variants of images by appending an "_offline" suffix to their URI, and decodes such
 * images as desaturated copies. Images without the suffix get the usual exact scaling, horizontal
 * flip and rotation. The downloader strips the suffix before fetching, so both variants load the
 * same remote image while the loader keys them apart.
 */
package com.tencent.qcloud.suixinbo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.L;
import com.garbenor.core.bmp.XImageDecoder;

public class DJXImageDecoder extends XImageDecoder{
	
	public DJXImageDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}
	
	public static String removeGrayPicUrl(String uri){
		// The suffix "_offline" is 8 characters long, so substring drops exactly it;
		// "a.png_offline" becomes "a.png". Null, empty and unsuffixed URIs come back unchanged.
		if(!TextUtils.isEmpty(uri) && uri.endsWith("_offline")){
			return uri.substring(0, uri.length() - 8);
		}
		return uri;
	}
		
	public static String getGrayPicUrl(String url){
		if(!TextUtils.isEmpty(url))
			return url + "_offline";
		else 
			return url;
	}
	
	@Override
	protected Bitmap considerExactScaleAndOrientatiton(Bitmap subsampledBitmap, ImageDecodingInfo decodingInfo,
            int rotation, boolean flipHorizontal) {
        Bitmap finalBitmap;
        // The gray branch only draws the bitmap through a zero-saturation color filter at the same
        // size. It applies no scaling, flip or rotation.
        if(decodingInfo.getOriginalImageUri().endsWith("_offline")){
	        finalBitmap = Bitmap.createBitmap(subsampledBitmap.getWidth(), subsampledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(finalBitmap);
			Paint paint = new Paint();
			ColorMatrix mats = new ColorMatrix();
			mats.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mats);
			paint.setColorFilter(filter);
			canvas.drawBitmap(subsampledBitmap, 0, 0, paint);
        }else{
        	Matrix m = new Matrix();
            ImageScaleType scaleType = decodingInfo.getImageScaleType();
            // Scaling happens only for EXACTLY and EXACTLY_STRETCHED. The last argument lets the
            // stretched type compute a scale for the target size that the plain type does not
            // allow.
            if (scaleType == ImageScaleType.EXACTLY || scaleType == ImageScaleType.EXACTLY_STRETCHED) {
                ImageSize srcSize = new ImageSize(subsampledBitmap.getWidth(), subsampledBitmap.getHeight(), rotation);
                float scale = ImageSizeUtils.computeImageScale(srcSize, decodingInfo.getTargetSize(), decodingInfo.getViewScaleType(),
                        scaleType == ImageScaleType.EXACTLY_STRETCHED);
                if (Float.compare(scale, 1f) != 0) {
                    m.setScale(scale, scale);

                    if (loggingEnabled) {
                        L.d("Scale subsampled image (%1$s) to %2$s (scale = %3$.5f) [%4$s]", srcSize, srcSize.scale(scale), scale, decodingInfo.getImageKey());
                    }
                }
            }            
            // postScale and postRotate apply after the scale already set, so the order is scale,
            // then mirror, then rotate.
            if (flipHorizontal) {
                m.postScale(-1f, 1f);
                if (loggingEnabled) L.d("Flip image horizontally [%s]", decodingInfo.getImageKey());
            }
            if (rotation != 0) {
                m.postRotate(rotation);
                if (loggingEnabled) L.d("Rotate image on %1$d\u00b0 [%2$s]", rotation, decodingInfo.getImageKey());
            }
            finalBitmap = Bitmap.createBitmap(subsampledBitmap, 0, 0, subsampledBitmap.getWidth(), subsampledBitmap.getHeight(), m, true);
        }
        // Bitmap.createBitmap can return the source itself when the matrix is identity. Recycling
        // in that case would destroy the returned bitmap.
        if (finalBitmap != subsampledBitmap) {
            subsampledBitmap.recycle();
        }
        return finalBitmap;
    }		
}
