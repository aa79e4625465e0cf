/*
 * Adds a Submit text button to a fill screen and sends its clicks to the activity's requestSubmit.
 * On attach, the button goes in the activity's own title if it has one, otherwise in the title of
 * a parent XActivityGroup. Every registered SubmitButtonInitPlugin can style it, and it starts
 * disabled. The static helpers change, hide or remove it from outside. They use the activity's
 * FillSubmitButtonInterface when it has one, else the button held by the first registered plugin
 * of this type.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.ui.ViewCheckInfoItemEmptyPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Iterator;

public class SubmitButtonActivityPlugin extends ActivityPlugin<FillActivity>
	implements View.OnClickListener{
	
	/**
	 * Button created on attach; it stays null when neither the activity nor its parent group has a
	 * title to hold it.
	 */
	private View mView;
	
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		
		View v = null;
		if(activity.getBaseScreen().hasTitle()){
			v = activity.addTextButtonInTitleRight(R.string.submit);
		}else{
			Activity activitygroup = activity.getParent();
			if(activitygroup != null && activitygroup instanceof XActivityGroup){
				v = ((XActivityGroup)activitygroup).addTextButtonInTitleRight(R.string.submit);
			}
		}
		
		if(v != null){
			mView = v;
			// The cast assumes addTextButtonInTitleRight returns a TextView, which the init
			// plugins need.
			TextView tvRight = (TextView) v;
			for(SubmitButtonInitPlugin plugin : XApplication.getManagers(SubmitButtonInitPlugin.class)){
				plugin.onInitSubmitButton(tvRight);
			}
			
			v.setOnClickListener(this);
			WUtils.setViewEnable(v, false);
			
			// The button view is also handed to a ViewCheckInfoItemEmptyPlugin registered on the
			// same activity.
			activity.registerPlugin(new ViewCheckInfoItemEmptyPlugin(v));
		}
	}
	
	public static void modifyButtonText(BaseActivity activity, int resId){
		if(activity instanceof FillActivity){
			FillSubmitButtonInterface interface1 = ((FillActivity)activity).getFillSubmitButtonInterface();
			if(interface1 != null){
				interface1.setText(resId);
				return ;
			}
		}
		
		// only the first registered plugin is affected
		Iterator<SubmitButtonActivityPlugin> iterator = activity.getPlugins(SubmitButtonActivityPlugin.class).iterator();
		if(iterator.hasNext()){
			View v = iterator.next().mView;
			if(v != null && v instanceof TextView){
				TextView tvRight = (TextView) v;
				tvRight.setText(resId);
			}
		}
	}
	
	/**
	 * Unlike hideButton, this does not return after using the interface, so the plugin's own view
	 * is also detached from its parent.
	 */
	public static void removeButton(BaseActivity activity){
		if(activity instanceof FillActivity){
			FillSubmitButtonInterface interface1 = ((FillActivity)activity).getFillSubmitButtonInterface();
			if(interface1 != null){
				interface1.setIsShow(false);
			}
		}
		
		Iterator<SubmitButtonActivityPlugin> iterator = activity.getPlugins(SubmitButtonActivityPlugin.class).iterator();
		if(iterator.hasNext()){
			View v = iterator.next().mView;
			if(v != null){
				WUtils.removeViewFromParent(v);
			}
		}
	}
	
	public static void hideButton(BaseActivity activity){
		if(activity instanceof FillActivity){
			FillSubmitButtonInterface interface1 = ((FillActivity)activity).getFillSubmitButtonInterface();
			if(interface1 != null){
				interface1.setIsShow(false);
				return ;
			}
		}
		
		Iterator<SubmitButtonActivityPlugin> iterator = activity.getPlugins(SubmitButtonActivityPlugin.class).iterator();
		if(iterator.hasNext()){
			View v = iterator.next().mView;
			if(v != null){
				v.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the button this plugin created trigger a submit.
		if(mView == v){
			mActivity.requestSubmit();
		}
	}
}
