/*
 * Tracks the one info item being edited inline. onLaunch ends any previous edit, marks the new
 * item as editing, attaches itself as the item's text watcher and redraws the row. Every text
 * change is trimmed and written into the item's info and its DataContext. When the soft keyboard
 * closes, the edit ends and the row is redrawn.
 */
package com.garbenor.duijiang.infoitem;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.InputMethodHelper;
import com.garbenor.waiqing.ui.InputMethodHelper.OnInputMethodListener;
import com.garbenor.waiqing.utils.WUtils;

public class InfoItemEditLaunchProvider implements OnInputMethodListener, TextWatcher{

	private FillActivity mActivity;
	private InfoItem mLastEditInfoItem;
	
	public InfoItemEditLaunchProvider(FillActivity aty) {
		InputMethodHelper imh = new InputMethodHelper();
		imh.startListen(aty, this);
		mActivity = aty;
		
		mActivity.setUseEditTextClickOutSideHideIMM(false);
	}
	
	public void onLaunch(InfoItem item,View v,FillActivity act){
		// Items without the arrow are never put into edit mode.
		if(item.mShowArrow){
			currentInputFinish(true);
			item.mIsEditing = true;
			mLastEditInfoItem = item;
			item.addEditTextWatcher(this);
			mActivity.notifyInfoItemChanged(item.getId());
		}
	}

	@Override
	public void onInputMethodOpend() {
		
	}

	@Override
	public void onInputMethodClosed() {
		currentInputFinish(false);
		WUtils.hideInputSoft(mActivity);
	}
	
	protected void currentInputFinish(boolean edit){
		if(mLastEditInfoItem != null){
			mLastEditInfoItem.mIsEditing = false;
			// Removing itself means later text in a reused row is no longer written into this
			// item.
			if(mLastEditInfoItem.mEditTextWatchers != null){
				mLastEditInfoItem.mEditTextWatchers.remove(this);
			}
			mActivity.notifyInfoItemChanged(mLastEditInfoItem.getId());
			mLastEditInfoItem = null;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(mLastEditInfoItem != null){
			String content = String.valueOf(s).trim();
			mLastEditInfoItem.info(content);
			mActivity.setDataContext(mLastEditInfoItem.getId(), buildFindResult(mLastEditInfoItem.getId(),content));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	public DataContext buildFindResult(String id,String content){
		// An existing DataContext is changed in place, so any fields other than id and showString
		// keep their values.
		DataContext fr = mActivity.getDataContext(id);
		if(fr == null){
			fr = new DataContext(content);
		}
		fr.id = content;
		fr.showString = content;
		return fr;
	}

}
