/*
 * Enables a submit view only while the form holds something: it follows the fill screen's empty
 * checks, and on other screens asks their EmptyCheckDataPlugin plugins when told to check again.
 */
package com.garbenor.waiqing.ui;

import android.view.View;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.EmptyCheckDataPlugin;
import com.garbenor.waiqing.activity.fun.EmptyCheckExecutePlugin;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.utils.WUtils;

public class ViewCheckInfoItemEmptyPlugin extends ActivityPlugin<BaseActivity>
		implements FillActivity.CheckInfoItemEmptyEndPlugin,EmptyCheckExecutePlugin{

	private final View mView;

	public ViewCheckInfoItemEmptyPlugin(View view){
		mView = view;
	}

	@Override
	public void onHandleCheckInfoItemEmptyEnd(boolean isEmpty) {
		WUtils.setViewEnable(mView, !isEmpty);
	}

	@Override
	public void requestCheckEmptyData() {
		if(mActivity instanceof FillActivity){
			((FillActivity) mActivity).checkInfoItemEmpty();
		}else{
			boolean isEmpty = true;
			for(EmptyCheckDataPlugin plugin : mActivity.getPlugins(EmptyCheckDataPlugin.class)){
				if(!plugin.onCheckDataEmpty()){
					isEmpty = false;
					break;
				}
			}
			onHandleCheckInfoItemEmptyEnd(isEmpty);
		}
	}
}
