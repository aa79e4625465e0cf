package com.garbenor.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/** Decodes an image no bigger than asked (for thumbnails). */
public class Util {

	public static Bitmap makeBitmap(int minSideLength, int maxNumOfPixels, Uri uri, ContentResolver cr) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			try (InputStream is = cr.openInputStream(uri)) {
				BitmapFactory.decodeStream(is, null, o);
			}
			if (o.outWidth <= 0 || o.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			while ((long) (o.outWidth / sample) * (o.outHeight / sample) > maxNumOfPixels
					|| (minSideLength > 0 && Math.min(o.outWidth, o.outHeight) / (sample * 2) >= minSideLength)) {
				sample *= 2;
			}
			o.inJustDecodeBounds = false;
			o.inSampleSize = sample;
			try (InputStream is = cr.openInputStream(uri)) {
				return BitmapFactory.decodeStream(is, null, o);
			}
		} catch (Exception | OutOfMemoryError e) {
			return null;
		}
	}
}
