/*
 * Adds a toggle button to the activity's right-hand button bar that switches between list mode and
 * the locus map. The icon shows the mode a tap would open: a list icon while the map is visible
 * and a map icon otherwise.
 */
package com.garbenor.waiqing.ui.locus;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.R;
import com.garbenor.waiqing.map.XMapActivity;

public class LocusActivityMapButtonModeSwitchPlugin extends ActivityPlugin<LocusActivity> 
			implements OnClickListener,XMapActivity.MapVisibleChangePlugin{

	private ImageView mImageViewBtn;
	
	@Override
	protected void onAttachActivity(LocusActivity activity) {
		super.onAttachActivity(activity);
		
		LinearLayout ll = activity.findViewById(R.id.viewRightBtn);
		// If the layout has no viewRightBtn, no button is created.
		if(null != ll){
			mImageViewBtn = new ImageView(activity);
			mImageViewBtn.setImageResource(R.drawable.btn_list);
			
			ll.addView(mImageViewBtn,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			mImageViewBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onMapVisibleChange(boolean visible) {
		if(null == mImageViewBtn){
			return;
		}
		if(visible){
			mImageViewBtn.setImageResource(R.drawable.btn_list);
		}else{
			mImageViewBtn.setImageResource(R.drawable.btn_map);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The choice follows the activity's current mode, not the icon shown.
		if(mActivity.isListMode()){
			mActivity.switchLocusMapMode();
		}else{
			mActivity.switchListMode();
		}
	}

}
