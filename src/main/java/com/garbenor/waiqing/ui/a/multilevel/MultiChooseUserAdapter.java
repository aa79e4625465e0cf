/*
 * Row adapter for the multi-level user list, driven by the owning activity's settings. In
 * multi-choose mode it uses the multi-choose layout and sends taps on the click area to the
 * activity. Each row tags that area with its item. Whether a row shows an arrow, a check image or
 * neither depends on the arrow and user flags, on whether the item is a parent, and on whether
 * departments can be selected.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.R;
import com.garbenor.waiqing.WaiQingResConstant;
import com.garbenor.waiqing.model.BaseUser;

public class MultiChooseUserAdapter extends BaseUserAdapter {
	
	private BaseUserMultiLevelActivity mActivity;

	public MultiChooseUserAdapter(BaseUserMultiLevelActivity activity){
		mActivity = activity;
	}

	@Override
	protected void onSetViewHolder(ViewHolder holder, View view) {
		super.onSetViewHolder(holder, view);
		// Only in multi-choose mode does the click area report to the activity; the tag set in
		// onUpdateView tells it which item was tapped.
		if(mActivity.isMultiChoose()){
			holder.mViewForClick.setOnClickListener(mActivity);
		}
	}

	@Override
	protected int getLayoutResId() {
		if(mActivity.isMultiChoose()){
			return R.layout.multilevel_multi_choose_item;
		}
		return super.getLayoutResId();
	}
	
	@Override
	protected void onUpdateView(View view, ViewHolder holder, BaseUser item) {
		holder.mViewForClick.setTag(item);
		holder.mViewForClick.setVisibility(View.VISIBLE);
		super.onUpdateView(view, holder, item);
		updateSelectStatus(item,holder.mTextViewName,view);
		// Rows the activity reports as no-item lose their avatar even when avatars are shown.
		if(isShowAvatar() && mActivity.isNoItem(item)){
			holder.mImageViewAvatar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onUpdateCheckStatus(View view, ViewHolder vh, BaseUser item) {
		// In arrow mode every row shows just the arrow.
		if(mShowArrow){
			vh.mViewArrow.setVisibility(View.VISIBLE);
			vh.mImageViewCheck.setVisibility(View.GONE);
		}else{
			// A parent row with users listed shows the arrow, plus a check when departments can be
			// chosen. Without users it shows neither, and it also hides the click area when
			// departments are selectable. A leaf row shows only the check.
			if(item.isParent()){
				if(mShowUser){
					if(mActivity.isDepartSelectable()){
						vh.mViewArrow.setVisibility(View.VISIBLE);
						setImageCheckByChoose(vh.mImageViewCheck, item);
					}else{
						vh.mViewArrow.setVisibility(View.VISIBLE);
						vh.mImageViewCheck.setVisibility(View.GONE);
					}
				}else{
					if(mActivity.isDepartSelectable()){
						vh.mViewForClick.setVisibility(View.GONE);
					}
					vh.mViewArrow.setVisibility(View.GONE);
					vh.mImageViewCheck.setVisibility(View.GONE);
				}
			}else{
				vh.mViewArrow.setVisibility(View.GONE);
				setImageCheckByChoose(vh.mImageViewCheck, item);
			}
		}
	}
	
	/**
	 * A disabled item always gets CheckDisable and a chosen item gets Checked. An item that is not
	 * chosen shows UnCheck in multi-choose mode but no image in single-choose mode.
	 */
	public void setImageCheckByChoose(ImageView iv,BaseUser item){
		iv.setVisibility(View.VISIBLE);
		if(mActivity.isMultiChoose()){
			if(isDisable(item)){
				iv.setImageResource(WaiQingResConstant.CheckDisable);
			}else{
				if(mActivity.isChooseItem(item)){
					iv.setImageResource(WaiQingResConstant.Checked);
				}else{
					iv.setImageResource(WaiQingResConstant.UnCheck);
				}
			}
		}else{
			if(isDisable(item)){
				iv.setImageResource(WaiQingResConstant.CheckDisable);
			}else{
				if(mActivity.isChooseItem(item)){
					iv.setImageResource(WaiQingResConstant.Checked);
				}else{
					iv.setImageDrawable(null);
				}
			}
		}
	}

}
