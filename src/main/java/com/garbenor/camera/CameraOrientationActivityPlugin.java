/*
 * A per-activity plugin that subscribes to the shared CameraOrientationManager while the activity
 * is resumed. On each orientation change it turns its registered RotateViews and passes the value
 * to the activity's OnOrientationchangedPlugin plugins. get() keeps one instance per activity.
 */
package com.garbenor.camera;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.util.XbLog;

import java.util.Vector;

public class CameraOrientationActivityPlugin extends ActivityPlugin<BaseActivity> implements CameraOrientationManager.OrientationchangedListener  {
	static final String tag = CameraOrientationActivityPlugin.class.getSimpleName();
	
	CameraOrientationManager mCameraOrientationManager;
	
	/**
	 * Private, so instances come only from get(), which registers them.
	 */
	private CameraOrientationActivityPlugin() {
		mCameraOrientationManager = CameraOrientationManager.get();
	}
	public static CameraOrientationActivityPlugin get(BaseActivity act){
		CameraOrientationActivityPlugin plugin = null;
		// Uses the first registered instance. If none is registered, it creates one and registers
		// it.
		for(CameraOrientationActivityPlugin temp:act.getPlugins(CameraOrientationActivityPlugin.class)){
			plugin = temp;
			break;
		}
		if(plugin == null){
			plugin = new CameraOrientationActivityPlugin();
			act.registerPlugin(plugin);
		}
		return plugin;
	}
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Enabled on resume and disabled on pause, so updates arrive only while the activity is in
		// the foreground.
		mCameraOrientationManager.enable(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mCameraOrientationManager.disable(this);
	}

	
	/**
	 * Created on first add. removeRotateView does nothing before then.
	 */
	Vector<RotateView> mRotateViews;
	public void addRotateView(RotateView view){
		if(mRotateViews == null){
			mRotateViews = new Vector<RotateView>();
		}
		mRotateViews.add(view);
	}
	
	public void removeRotateView(RotateView view){
		if(mRotateViews != null){
			mRotateViews.remove(view);
		}
	}
	
	@Override
	public void onOrientationchanged(int orientation) {
		XbLog.i(tag, "onOrientationchanged"+orientation);
		if(mRotateViews != null){
			for(RotateView rotateView:mRotateViews){
				// The degree is the orientation less 90: an orientation of 90 gives 0 and 180
				// gives 90.
				rotateView.setDegree(orientation-90);
			}
		}
		for(OnOrientationchangedPlugin plugin:mActivity.getPlugins(OnOrientationchangedPlugin.class)){
			plugin.onOrientationchanged(orientation);
		}
	}
	
	public int getOrientation() {
		return mCameraOrientationManager.getOrientation();
	}
	public int getRotation(){
		return mCameraOrientationManager.getRotation();
	}
	
	public static interface OnOrientationchangedPlugin extends ActivityBasePlugin{
		public void onOrientationchanged(int orientation);
	}

}
