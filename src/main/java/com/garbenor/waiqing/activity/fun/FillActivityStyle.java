/*
 * Supplies the fill screen's default layout, UI type and submit button creator, plus a create hook
 * that can put a text cancel button in the title bar. That button is added only when enabled (the
 * default), when the activity uses ItemUIType.FillVersion2 and when the screen has a title. It
 * shows the custom back text or the cancel string, and a tap calls onBackPressed. The finish hook
 * does nothing here.
 */
package com.garbenor.waiqing.activity.fun;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.utils.WUtils;

public class FillActivityStyle {

	/**
	 * Defaults to true; set it to false before onFillActivityCreate runs to keep the normal back
	 * button.
	 */
	private boolean mAddCancelBtn = true;
	private CharSequence mBackText;
	
	public int getActivityLayoutId(){
		return R.layout.activity_linearlistview;
	}
	
	public ItemUIType getItemUIType(){
		return ItemUIType.Fill;
	}
	
	public void setAddCancelBtn(boolean add){
		mAddCancelBtn = add;
	}
	
	public void setBackText(CharSequence text){
		mBackText = text;
	}
	
	public FillSubmitButtonCreator createFillSubmitButtonCreator(){
		return new FillSubmitButtonTitleRightCreator();
	}
	
	public void onFillActivityCreate(final FillActivity activity){
		if(mAddCancelBtn){
			if(activity.getItemUIType() == ItemUIType.FillVersion2){
				if(activity.getBaseScreen().hasTitle()){
					// Replace the back button with a text cancel button
					activity.getBaseScreen().getButtonBack().setVisibility(View.GONE);
					TextView textView = new TextView(activity);
					// A null or empty back text falls back to the cancel string resource.
					if(TextUtils.isEmpty(mBackText)){
						textView.setText(R.string.cancel);
					}else{
						textView.setText(mBackText);
					}
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					SystemUtils.setTextColorResId(textView, R.color.blue);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setPadding(WUtils.dipToPixel(12), 0, WUtils.dipToPixel(12), 0);
					activity.getViewTitle().addView(textView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Going through onBackPressed keeps the activity's normal back
							// handling.
							activity.onBackPressed();
						}
					});
				}
			}
		}
	}
	
	public void onFillActivityFinish(FillActivity activity){
	}
}
