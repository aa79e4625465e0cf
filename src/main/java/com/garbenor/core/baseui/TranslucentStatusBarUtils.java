/*
 * Draws a coloured status-bar background by adding a plain View to the window's decor view. That
 * view is stored as a tag on the decor view under R.id.viewTitle, so every later call reuses the
 * same view. setStatusBarColor creates or re-shows the view and paints it. hideStatusBarView and
 * showStatusBarView only toggle its visibility, and they do nothing until setStatusBarColor has
 * run for that window.
 */
package com.garbenor.core.baseui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

public class TranslucentStatusBarUtils {
	
	/**
	 * Follows getParent() until it returns null, so an activity embedded two levels deep yields
	 * the outermost activity; an activity without a parent is returned unchanged.
	 */
	public static Activity getTopActivity(Activity activity){
		Activity a = activity.getParent();
		while(a != null){
			activity = a;
			a = a.getParent();
		}
		return activity;
	}
	
    public static void setStatusBarColor(Activity activity,int color){
    	ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
    	// Keeping the view in the decor view's tag stops repeated calls from stacking extra views.
    	View viewStatus = (View) decorView.getTag(R.id.viewTitle);
    	if(viewStatus == null){
    		viewStatus = new View(activity);
    		decorView.setTag(R.id.viewTitle, viewStatus);
    		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
        			, SystemUtils.getStatusBarHeight());
    		// With no index given the view becomes the last child, drawn over the content, and it
    		// is sized to the status bar height.
    		decorView.addView(viewStatus,params);
    	}else{
    		viewStatus.setVisibility(View.VISIBLE);
    	}
    	Window window = activity.getWindow();
        // Clearing translucency, letting the window draw the bar background and making that
        // background transparent lets the added view show through the status bar area.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    	
        viewStatus.setBackgroundColor(color);
    }
    
    public static void hideStatusBarView(Activity activity){
    	ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
    	View view = (View) decorView.getTag(R.id.viewTitle);
    	if(view != null){
    		view.setVisibility(View.GONE);
    	}
    }
    
    public static void showStatusBarView(Activity activity){
    	ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
    	View view = (View) decorView.getTag(R.id.viewTitle);
    	if(view != null){
    		view.setVisibility(View.VISIBLE);
    	}
    }
}
