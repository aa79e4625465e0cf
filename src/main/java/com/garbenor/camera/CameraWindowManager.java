/*
 * Hosts a camera preview view in a floating overlay window. The caller first hands over the
 * preview with setSurfaceView, then showWindow records a size and attaches an inflated root layout
 * through the WindowManager at the top-left of the screen. window() detaches the preview from any
 * current parent and centres it inside the root layout's layoutCamera container before adding the
 * root to the window manager. The stored width and height are reused by reshowWindow and
 * showCamera. dismissCamera shrinks the container to one pixel, and dismiss removes the whole root
 * from the window manager.
 */
package com.garbenor.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garbenor.utils.SystemUtils;

public class CameraWindowManager implements OnClickListener{
	
	Context mContext;
	WindowManager mWindowManager;
	View mRootView,mSurfaceView;
	/**
	 * Size from the last showWindow call, read back by reshowWindow and showCamera; it stays zero
	 * until showWindow runs.
	 */
	int mWidth;
	int mHeight;
	boolean mIsShown;
	
	public CameraWindowManager(Context context){
		mContext = context;
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public void setSurfaceView(View surfaceView){
		mSurfaceView = surfaceView;
	}
	
	public void windowTop(int w,int h){
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();  
		// With these flags the overlay never takes key focus, and touches outside its bounds go to
		// the windows behind it.
		lp.type = WindowManager.LayoutParams.TYPE_TOAST;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE    
	            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
	            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		
		lp.format = PixelFormat.TRANSLUCENT;
		lp.width = w;
		lp.height = h;
		lp.gravity = Gravity.TOP | Gravity.START;
		window(w, h, lp);
	}
	
	public void windowBottom(int w,int h){
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();  
		lp.type = WindowManager.LayoutParams.TYPE_TOAST;
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE    
	            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
	            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		lp.format = PixelFormat.TRANSLUCENT;
		lp.width = w;
		lp.height = h;
		// Same parameters as windowTop, only anchored to the bottom-left instead of the top-left.
		lp.gravity = Gravity.BOTTOM | Gravity.START;
		window(w, h, lp);
	}

	public void window(int w,int h,WindowManager.LayoutParams lp){
		// A preview must be set with setSurfaceView first, and this fails before anything is
		// inflated.
		if(mSurfaceView == null){
			throw new NullPointerException("surfaceView is null");
		}
		
		// The root layout is inflated once and reused on later calls.
		if(mRootView == null){
			mRootView = SystemUtils.inflate(mContext, R.layout.layout_window);
		}
		
		// A view can have only one parent, so the preview is detached from wherever it sits now,
		// including an earlier pass through this method, before being added again.
		ViewGroup vg = (ViewGroup) mSurfaceView.getParent();
		if(vg != null){
			vg.removeView(mSurfaceView);
		}
		RelativeLayout layoutCamera = mRootView.findViewById(R.id.layoutCamera);
		RelativeLayout.LayoutParams paramsCameraLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsCameraLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutCamera.addView(mSurfaceView,paramsCameraLayout);
		mWindowManager.addView(mRootView, lp);
	}
	
	public void dismiss(){
		// A failing removeView, such as when the root is not attached, is caught and only logged.
		if(mWindowManager != null){
			try{
				if(mRootView != null){
					mWindowManager.removeView(mRootView);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void dismissCamera(){
		// Needs the window to have been built once; mRootView is null before that.
		View v = mRootView.findViewById(R.id.layoutCamera);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// The container stays attached but is reduced to 1x1 pixel, and showCamera restores it to
		// the stored size.
		params.width = 1;
		params.height = 1;
		
		v.setLayoutParams(params);
	}
	
	public void showCamera(){
		View v = mRootView.findViewById(R.id.layoutCamera);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = mWidth;
		params.height = mHeight;;
		
		v.setLayoutParams(params);
	}
	
	public void reshowWindow(){
		// Uses the size remembered by the last showWindow call.
		windowTop(mWidth, mHeight);
	}
	
	public void showWindow(int width,int height){
		mWidth = width;
		mHeight = height;
		windowTop(width, height);
	}

	@Override
	public void onClick(View v) {
	}
}
