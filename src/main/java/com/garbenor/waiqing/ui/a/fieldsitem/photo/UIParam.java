/*
 * How a photo field's row looks and behaves: the most photos, the add-photo icon, whether the
 * "add photo" caption and tip show, paddings, and the listeners of its photo grid.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.text.TextWatcher;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.R;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;

public class UIParam{

	public int mMaxCount = 9;
	public int mAddPhotoResId = R.drawable.gen2_btn_addphoto;
	public boolean mAddPhotoText = true;
	public boolean mAddTip = true;
	public int mPaddingBottom = -1;
	public int mPhotoTextPaddingTop = -1;
	public EditAdapterWrapper.OnDelListener mOnDelListener;
	public GridAdapterWrapper.OnGridItemClickListener mOnGridItemClickListener;
	public TextWatcher mTextWatcher;

	public UIParam setMaxCount(int max){
		mMaxCount = max;
		return this;
	}

	public UIParam setAddPhotoResId(int resId){
		mAddPhotoResId = resId;
		return this;
	}

	public UIParam setAddPhotoText(boolean show){
		mAddPhotoText = show;
		return this;
	}

	public UIParam setAddTip(boolean show){
		mAddTip = show;
		return this;
	}

	public UIParam setPaddingBottom(int padding){
		mPaddingBottom = padding;
		return this;
	}

	public UIParam setPhotoTextPaddingTop(int padding){
		mPhotoTextPaddingTop = padding;
		return this;
	}

	public UIParam setOnDelListener(EditAdapterWrapper.OnDelListener listener){
		mOnDelListener = listener;
		return this;
	}

	public UIParam setOnGridItemClickListener(GridAdapterWrapper.OnGridItemClickListener listener){
		mOnGridItemClickListener = listener;
		return this;
	}
}
