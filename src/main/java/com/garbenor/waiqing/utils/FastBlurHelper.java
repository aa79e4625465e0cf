/*
 * A blurred copy of a screen, for the background behind an opened function folder: a snapshot of
 * the activity's window, blurred by repeated box blurs of the given radius.
 */
package com.garbenor.waiqing.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class FastBlurHelper{

	public static View getActivityView(Activity activity){
		return activity == null ? null : activity.getWindow().getDecorView();
	}

	/** The view as drawn now, or null when it has no size. */
	public static Bitmap getViewBitmap(View view){
		if(view == null || view.getWidth() <= 0 || view.getHeight() <= 0){
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp;
	}

	/**
	 * The bitmap blurred with the radius (pixels); with canReuseInBitmap the source is blurred in
	 * place. Three box blurs in each direction come close to a Gaussian blur.
	 */
	public static Bitmap doBlur(Bitmap source,int radius,boolean canReuseInBitmap){
		if(source == null){
			return null;
		}
		Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
		if(radius < 1){
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for(int pass = 0; pass < 3; ++pass){
			boxBlur(pix, tmp, w, h, radius, true);
			boxBlur(tmp, pix, w, h, radius, false);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** One box blur along rows (horizontal) or columns, src to dst. */
	private static void boxBlur(int[] src,int[] dst,int w,int h,int r,boolean horizontal){
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for(int line = 0; line < lines; ++line){
			long a = 0, red = 0, g = 0, b = 0;
			int count = 0;
			for(int i = -r; i <= r; ++i){
				int p = src[index(line, clamp(i, len), w, horizontal)];
				a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
				count++;
			}
			for(int i = 0; i < len; ++i){
				dst[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (red / count) << 16 | (g / count) << 8 | (b / count));
				int out = src[index(line, clamp(i - r, len), w, horizontal)];
				int in = src[index(line, clamp(i + r + 1, len), w, horizontal)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i,int len){
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

	private static int index(int line,int i,int w,boolean horizontal){
		return horizontal ? line * w + i : i * w + line;
	}
}
