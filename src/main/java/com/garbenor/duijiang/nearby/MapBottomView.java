/*
 * Builds a bottom bar over a gradient background. One horizontal row holds a record button on the
 * left, an info text in the middle and a refresh button on the right. No click handling is set
 * here; the owner reaches the three views through the getters to attach listeners or change the
 * text.
 */
package com.garbenor.duijiang.nearby;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.duijiang_core.R;

public class MapBottomView extends FrameLayout{
	
	private ImageView mIvRecord;
	private ImageView mIvRefresh;
	private TextView mTvInfo;

	public MapBottomView(Context context) {
		super(context);
		// With BOTTOM_TOP the first colour is at the bottom, so the bar fades from nearby_white at
		// the bottom edge to translucent at the top.
		int[] colors = {Utils.getColor(R.color.nearby_white), Utils.getColor(R.color.nearby_translucent)};
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,colors);

		Utils.setBackground(this, gradientDrawable);
		
		LinearLayout llLayout = new LinearLayout(context);
		llLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Because the row is clickable, it consumes touches on the bar, so they do not pass
		// through to the views beneath it.
		llLayout.setClickable(true);
		mIvRecord = new ImageView(context);
		mIvRecord.setImageResource(R.drawable.map_bt_record_nb);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
		layoutParams.leftMargin = Utils.dpToPx(10);
		layoutParams.rightMargin = Utils.dpToPx(10);
		layoutParams.bottomMargin = Utils.dpToPx(10);
		llLayout.addView(mIvRecord,layoutParams);
		mTvInfo = new TextView(context);
		mTvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// The initial text fills the refresh-frequency string with 30. The owner can replace it
		// through getInfoTextView.
		mTvInfo.setText(Utils.getString(R.string.nearby_refresh_freq,30));
		mTvInfo.setGravity(Gravity.CENTER);
		mTvInfo.setTextColor(Utils.getColor(R.color.gray_434343));
		mTvInfo.setPadding(0, 0, 0, Utils.dpToPx(10));
		// A width of 0 with weight 1 makes the text take all the space left between the two
		// buttons.
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -2,1);
		layoutParams2.gravity = Gravity.BOTTOM;
		llLayout.addView(mTvInfo,layoutParams2);
		mIvRefresh = new ImageView(context);
		mIvRefresh.setImageResource(R.drawable.map_bt_refresh_nb);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
		layoutParams3.leftMargin = Utils.dpToPx(10);
		layoutParams3.rightMargin = Utils.dpToPx(10);
		layoutParams3.bottomMargin = Utils.dpToPx(10);
		llLayout.addView(mIvRefresh,layoutParams3);
		// The row is match_parent wide and pinned to the bottom of the frame.
		addView(llLayout,new FrameLayout.LayoutParams(-1, -2,Gravity.BOTTOM));
	}
	
	public View getRecordView(){
		return mIvRecord;
	}
	
	public View getRefreshView(){
		return mIvRefresh;
	}
	
	public TextView getInfoTextView(){
		return mTvInfo;
	}
}
