/*
 * Shows the current user number in the activity's usernumber view, or hides the view while that
 * number is empty or null.
 */
package com.garbenor.waiqing.vediolive;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.video.R;

public class  ChangeUserPlugin extends ActivityPlugin<BaseActivity>{
	
	private TextView usernumber;
	@Override
	protected void onAttachActivity(BaseActivity base) {
		super.onAttachActivity(base);
		usernumber=base.findViewById(R.id.usernumber);
		usernumber.setVisibility(View.INVISIBLE);
		updateUi();
	}

	/**
	 * Reads the value again on each call, so calling it after the number changes refreshes the
	 * view.
	 */
	public void updateUi(){
		if(!TextUtils.isEmpty(VideoBaseApplication.getUserNumber())){
			usernumber.setText(VideoBaseApplication.getUserNumber());
			usernumber.setVisibility(View.VISIBLE);
		}else{
			usernumber.setVisibility(View.INVISIBLE);
		}
	}
	
}
