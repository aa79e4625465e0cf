/*
 * The photo row in the second (card) style.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.core.R;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;

public class PhotoViewProviderVersion2 extends PhotoViewProvider implements Version2SperatorProvider{

	public PhotoViewProviderVersion2(PhotoAdapterCreator creator){
		super(creator);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fields_version2_photo;
	}

	@Override
	public BottomGraySeperatorType getBottomGraySeperator() {
		return BottomGraySeperatorType.UnKnow;
	}

	@Override
	public boolean isBottomLine() {
		return false;
	}

	@Override
	public boolean isAllSeperator() {
		return false;
	}

	@Override
	public boolean isTopGraySeperator() {
		return false;
	}
}
