/*
 * Crops the picture given as the intent data with the usual crop extras: the largest centred
 * part of aspect aspectX:aspectY ("circleCrop": a round cut), scaled to outputX x outputY. The
 * screen shows the cut; its title button saves it to the EXTRA_OUTPUT uri (or a cache file) and
 * returns that uri as the result data.
 */
package com.garbenor.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.FilePaths;
import com.garbenor.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends BaseActivity {

	private Bitmap mCropped;

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCropped = crop(getIntent());
		if (mCropped == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setImageBitmap(mCropped);
		addCoverView().addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addTextButtonInTitleRight(R.string.ok);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		Uri out = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out == null) {
			out = Uri.fromFile(new File(FilePaths.getCameraTempFolderPath() + System.currentTimeMillis() + "_crop.jpg"));
		}
		try (OutputStream os = "file".equals(out.getScheme()) ? new FileOutputStream(out.getPath())
				: getContentResolver().openOutputStream(out)) {
			mCropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().setData(out).putExtra(MediaStore.EXTRA_OUTPUT, out));
		finish();
	}

	/** The cut of the intent's picture, or null when it cannot be read. */
	Bitmap crop(Intent it) {
		Bitmap src;
		try (InputStream is = getContentResolver().openInputStream(it.getData())) {
			src = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			return null;
		}
		if (src == null) {
			return null;
		}
		int ax = it.getIntExtra("aspectX", 0), ay = it.getIntExtra("aspectY", 0);
		boolean circle = "true".equals(it.getStringExtra("circleCrop"));
		if (circle && (ax <= 0 || ay <= 0)) {
			ax = ay = 1;
		}
		int w = src.getWidth(), h = src.getHeight();
		Rect r = new Rect(0, 0, w, h);
		if (ax > 0 && ay > 0) {
			if ((long) w * ay > (long) h * ax) {
				int cw = (int) ((long) h * ax / ay);
				r.set((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
			} else {
				int ch = (int) ((long) w * ay / ax);
				r.set(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
			}
		}
		int ox = it.getIntExtra("outputX", r.width()), oy = it.getIntExtra("outputY", r.height());
		Bitmap out = Bitmap.createBitmap(Math.max(1, ox), Math.max(1, oy), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Rect dst = new Rect(0, 0, out.getWidth(), out.getHeight());
		if (circle) {
			c.drawOval(new android.graphics.RectF(dst), p);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		c.drawBitmap(src, r, dst, p);
		return out;
	}
}
