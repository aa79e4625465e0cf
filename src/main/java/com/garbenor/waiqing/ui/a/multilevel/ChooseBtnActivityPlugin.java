/*
 * Keeps a done button in step with a choose plugin. The button starts disabled, then on each
 * change it is enabled by the chosen count, unless the activity intent's "can_choose_empty" extra
 * allows an empty choice.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.content.Intent;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

public class ChooseBtnActivityPlugin<T> extends ActivityPlugin<BaseActivity> 
	implements ChooseActivityPlugin.ChooseChangePlugin<T>{
	
	private TextView mBtn;

	public ChooseBtnActivityPlugin(TextView btnDone) {
		mBtn = btnDone;
		WUtils.setViewEnable(mBtn, false);
	}

	@Override
	public void onChooseChanged(ChooseActivityPlugin<T> plugin) {
		updateOKBtn(plugin);
	}
	
	/**
	 * The label is the ok string followed by the count in parentheses, so three chosen items show
	 * "(3)" after it.
	 */
	protected void updateOKBtn(ChooseActivityPlugin<T> plugin){
		if(mBtn != null){
			int count = plugin.getChooseCount();
			Intent intent = mActivity.getIntent();
			if(!intent.getBooleanExtra("can_choose_empty", false)){
				WUtils.setViewEnable(mBtn, count > 0);
			}else{
				WUtils.setViewEnable(mBtn, true);
			}
			mBtn.setText(WUtils.getString(R.string.ok)+"("+count+")");
		}
	}

}
