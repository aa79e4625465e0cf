/*
 * Renders each tab button from one inflated layout and gives every visible button an equal share
 * of the screen width. It computes a button's position from that equal split instead of from
 * measured views. Setting the background in the constructor fixes the strip height, because
 * getTabHeight reads it.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.HListView;

public class TabButtonAdapterImplVersion1 extends TabButtonAdapterImpl{

	/**
	 * setListViewBg sets the list height to this drawable's intrinsic height.
	 */
	public TabButtonAdapterImplVersion1(Activity activity,HListView listview) {
		super(activity,listview);
		setListViewBg(R.drawable.tab_bg_110h);
	}

	@Override
	protected Point onGetItemViewPoint(String id) {
		// index is the target's position among visible items only, and count is the number of
		// visible items. Example: visible [A, B, C], target B, screen width 1080 gives pointx 360
		// and index 1, so x = 360 + 180 = 540. A hidden or missing target gives null.
		int index = -1;
		int count = 0;
		for(TabButtonInfo info : mListObject){
			if(!isHideItem(info.getId())){
				if(info.getId().equals(id)){
					index = count;
				}
				count++;
			}else if(info.getId().equals(id)){
				return null;
			}
		}
		if(index == -1){
			return null;
		}
		
		int pointx = XApplication.getScreenWidth() / count;
		int y = WUtils.getViewTop(mListview, mActivity.findViewById(android.R.id.content));
		pointx = pointx * index + pointx / 2;
		
		return new Point(pointx, y);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The click listener is attached only once, at inflation. The tag is refreshed on every
		// bind so that recycled views report the current item.
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_tab_button);
			SimpleViewHolder viewHolder = SimpleViewHolder.get(convertView);
			View viewContent = viewHolder.findView(R.id.viewContent);
			viewContent.setOnClickListener(this);
		}
		
		SimpleViewHolder viewHolder = SimpleViewHolder.get(convertView);
		TabButtonInfo info = (TabButtonInfo) getItem(position);
		// True means the item is hidden. Its row collapses to zero minimum width and is not
		// recorded in mMapIdToView.
		boolean lastItem = handleStatus(viewHolder,info);
		if(lastItem){
			convertView.setMinimumWidth(0);
		}else{
			updateItemUI(info, viewHolder);
			
			View viewContent = viewHolder.findView(R.id.viewContent);
			viewContent.setTag(info);
			
			// getShowCount is at least 1 here because this item is visible. With integer division,
			// a 1080 screen and 4 visible buttons give 270 each.
			convertView.setMinimumWidth(XApplication.getScreenWidth() / getShowCount());
			
			mMapIdToView.put(info.getId(), viewContent);
		}
		
		return convertView;
	}
	
	/**
	 * With an empty name the label is hidden and the icon gets new layout params that centre it in
	 * its parent.
	 */
	protected void updateItemUI(TabButtonInfo info,SimpleViewHolder vh){
		ImageView ivIcon = (ImageView) vh.findView(R.id.ivIcon);
		ivIcon.setImageResource(info.mIcon);
		TextView tvName = (TextView) vh.findView(R.id.tvName);
		TextView tvMessage = (TextView) vh.findView(R.id.tvMessage);
		if(TextUtils.isEmpty(info.mName)){
			tvName.setVisibility(View.GONE);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
			ivIcon.setLayoutParams(rllp);
		}else{
			tvName.setVisibility(View.VISIBLE);
			tvName.setText(info.mName);
			SystemUtils.setTextColorResId(tvName, info.mNameColor);
		}
		// The badge is shown only for positive unread counts, so zero or a negative count hides
		// it.
		if(info.mUnreadNumber > 0){
			tvMessage.setVisibility(View.VISIBLE);
			tvMessage.setText(String.valueOf(info.mUnreadNumber));
		}else{
			tvMessage.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected boolean handleStatus(SimpleViewHolder viewHolder,TabButtonInfo info){
		boolean handle = false;
		if(mHideIds.containsKey(info.getId())){
			handle = true;
			viewHolder.setVisible(R.id.viewContent, View.GONE);
		}else{
			View viewContent = viewHolder.findView(R.id.viewContent);
			viewContent.setVisibility(View.VISIBLE);
			WUtils.setViewEnable(viewContent, !mDisableIds.containsKey(info.getId()));
		}
		return handle;
	}
	
}
