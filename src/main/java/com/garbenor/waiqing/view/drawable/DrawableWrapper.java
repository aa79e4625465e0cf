/*
 * A drawable that draws another one (the wrapped drawable) in its own bounds; subclasses add to
 * the drawing. With no wrapped drawable it draws nothing of its own.
 */
package com.garbenor.waiqing.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.garbenor.core.XApplication;

public class DrawableWrapper extends Drawable{

	private Drawable mWrapped;

	public DrawableWrapper(Drawable wrapped){
		mWrapped = wrapped;
	}

	@SuppressWarnings("unchecked")
	public <T extends DrawableWrapper> T setWrappedDrawable(Drawable drawable){
		mWrapped = drawable;
		if(mWrapped != null){
			mWrapped.setBounds(getBounds());
			mWrapped.setState(getState());
		}
		invalidateSelf();
		return (T) this;
	}

	public <T extends DrawableWrapper> T setWrappedDrawable(int resId){
		return setWrappedDrawable(XApplication.getApplication().getResources().getDrawable(resId));
	}

	public Drawable getWrappedDrawable(){
		return mWrapped;
	}

	@Override
	public void draw(Canvas canvas) {
		if(mWrapped != null){
			mWrapped.draw(canvas);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		if(mWrapped != null){
			mWrapped.setBounds(bounds);
		}
	}

	@Override
	public boolean isStateful() {
		return mWrapped != null && mWrapped.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		if(mWrapped != null && mWrapped.setState(state)){
			invalidateSelf();
			return true;
		}
		return false;
	}

	@Override
	public void setAlpha(int alpha) {
		if(mWrapped != null){
			mWrapped.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if(mWrapped != null){
			mWrapped.setColorFilter(cf);
		}
	}

	@Override
	public int getOpacity() {
		return mWrapped == null ? PixelFormat.TRANSPARENT : mWrapped.getOpacity();
	}

	@Override
	public int getIntrinsicWidth() {
		return mWrapped == null ? -1 : mWrapped.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mWrapped == null ? -1 : mWrapped.getIntrinsicHeight();
	}
}
