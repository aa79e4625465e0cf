/*
 * Shows a full-screen confirmation overlay over the activity with the captured picture. The first
 * call inflates the layout, adds it as an extra content view and fills its video marker and
 * thumbnail. Later calls make the same view visible again and refresh its video marker and
 * thumbnail. Every call that has a bitmap
 * rescales it to the window width for the large preview, and hideChooseView only hides the view
 * and never removes it.
 */
package com.garbenor.camera;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.util.DisplayUtil;
import com.garbenor.utils.SystemUtils;

public class ChooseViewHelper {
	
	protected BaseActivity mActivity;
	/**
	 * Overlay created by the first showChooseView call and reused afterwards; it is null until
	 * then.
	 */
	protected View mChooseView;

	public ChooseViewHelper(BaseActivity activity){
		mActivity = activity;
	}
	
	public View showChooseView(Bitmap bitmap,boolean video){
		// Passing the stored view lets the overload choose between building a new one and reusing
		// it.
		mChooseView = showChooseView(bitmap, mChooseView ,video);
		return mChooseView;
	}
	
	protected View showChooseView(final Bitmap bitmap,View chooseView,boolean video){
		if(chooseView == null){
			chooseView = SystemUtils.inflate(mActivity, R.layout.layout_choose);
    		// -1 is MATCH_PARENT for both sides, so the overlay covers the whole content area.
    		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
    		mActivity.addContentView(chooseView, lp);
		}else{
			// On reuse, the video marker and thumbnail below are refreshed for the current capture.
			chooseView.setVisibility(View.VISIBLE);
		}
		
		SimpleViewHolder holder = SimpleViewHolder.get(chooseView);
		if(video){
			holder.findView(R.id.thumbVideo).setVisibility(View.VISIBLE);
		}else{
			holder.findView(R.id.thumbVideo).setVisibility(View.GONE);
		}
		
		if(bitmap != null){
			final ImageView ivPic = (ImageView)holder.findView(R.id.thumbPicture);
			// Posted so it runs after layout, when the ImageView has a real width; the
			// thumbnail is scaled to a square of that width.
			ivPic.post(new Runnable() {
				
				@Override
				public void run() {
					int size = ivPic.getWidth();
					ivPic.setImageBitmap(Bitmap.createScaledBitmap(bitmap, size, size, false));
				}
			});
			ivPic.setTag(bitmap);
		}
		
		if(bitmap != null){
			final ImageView ivPre = (ImageView)holder.findView(R.id.ivPic);
			int targetWidth = DisplayUtil.getWindowsWidth(mActivity);
			// Keeps the aspect ratio at window width. For example, a 4000x3000 bitmap on a
			// 1080-pixel-wide window gives 3000/4000*1080 = 810 pixels high.
			int targetHeight = (int)((double)bitmap.getHeight() / bitmap.getWidth() * targetWidth);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
			ivPre.setImageBitmap(scaledBitmap);
		}
		return chooseView;
	}
	
	public void hideChooseView(){
		if(mChooseView != null){
			mChooseView.setVisibility(View.GONE);
		}
	}
}
