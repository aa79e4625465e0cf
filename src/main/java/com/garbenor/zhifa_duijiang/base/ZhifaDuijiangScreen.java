/*
 * Supplies this app's title-bar look on top of WQScreen. The constructor lets WQScreen set up
 * first. It then switches the activity to AppTheme_Zhifa_Duijiang and rereads the Title style
 * attributes from that theme, so mTitleBgId, mBackBtnResId and mTextColor match it. The overrides
 * inflate the right text button from a layout, build a back button with an icon and white text,
 * and give right image buttons an 8dp top margin.
 */
package com.garbenor.zhifa_duijiang.base;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.baseui.WQScreen;
import com.garbenor.zhifa_duijiang.R;

public class ZhifaDuijiangScreen extends WQScreen{

	public ZhifaDuijiangScreen(Activity activity,BaseActivity.BaseAttribute ba) {
		super(activity, ba);
		activity.setTheme(R.style.AppTheme_Zhifa_Duijiang);
		// Must come after setTheme, or the attributes would be read from the activity's previous
		// theme.
		resetStyleAttributes();
	}
	
	@Override
	public View createTitleRightTextButton(int resid) {
		TextView tv = (TextView)SystemUtils.inflate(mContext, R.layout.xlibrary_textview_titleright);
		tv.setText(resid);
		return tv;
	}
	
	private void resetStyleAttributes(){
		Activity activity = mActivity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(null, R.styleable.Title, 0, 0);
		// When the theme lacks an attribute, the fallbacks apply: no title background (0),
		// nav_back, and the title_color resource.
		mTitleBgId = a.getResourceId(R.styleable.Title_xTitleBg, 0);
		mBackBtnResId = a.getResourceId(R.styleable.Title_xBackBtnBg, R.drawable.nav_back);
		mTextColor = a.getColor(R.styleable.Title_xTitleTextColor, activity.getResources().getColor(R.color.title_color));
        a.recycle();
	}
	
	 @Override
	 public View onCreateTitleBackButton(){
		 TextView tvBack = new TextView(mContext);
		 tvBack.setGravity(Gravity.CENTER_VERTICAL);
		 tvBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_btn_back, 0, 0, 0);
		 tvBack.setCompoundDrawablePadding(SystemUtils.dipToPixel(mContext, 10));
		 tvBack.setTextColor(0xffffffff);
		 return tvBack;
	 }
	 
	 @Override
	public int getTitleRightImageButtonTopMargin() {
		return SystemUtils.dipToPixel(mContext, 8);
	}
}
