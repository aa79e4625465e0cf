/*
 * How form rows look: the first style (Fill/Detail) or the second, card-like style
 * (FillVersion2/DetailVersion2), each for filling or for reading. It gives the form background
 * and the row provider for a text-and-photos field.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.graphics.Color;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.customfields.EditAndPhotoCustomFieldsViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider;

public class ItemUIType{

	/** A divider row's options: whether it sticks to the top and can fold its section. */
	public static interface DividerFieldsBuilder{
		public boolean isSticky();
		public boolean canCollapse();
	}

	public static final ItemUIType Fill = new ItemUIType(true, false);
	public static final ItemUIType Detail = new ItemUIType(false, false);
	public static final ItemUIType FillVersion2 = new ItemUIType(true, true);
	public static final ItemUIType DetailVersion2 = new ItemUIType(false, true);

	private final boolean mFill;
	private final boolean mVersion2;

	protected ItemUIType(boolean fill,boolean version2){
		mFill = fill;
		mVersion2 = version2;
	}

	public boolean isFill(){
		return mFill;
	}

	public boolean isDetail(){
		return !mFill;
	}

	public boolean isVersion2(){
		return mVersion2;
	}

	/** Light grey behind the version-2 cards, white for the first style. */
	public int getFormBackgroundColor(){
		return mVersion2 ? Color.rgb(0xf2, 0xf2, 0xf2) : Color.WHITE;
	}

	public InfoItemAdapter.FillItemViewProvider getEditAndPhotoItemViewProvider(PhotoViewProvider.PhotoAdapterCreator creator){
		return getEditAndPhotoItemViewProvider(creator, false);
	}

	/** The text-and-photos row; useVoice adds voice input to the version-2 fill row. */
	public InfoItemAdapter.FillItemViewProvider getEditAndPhotoItemViewProvider(PhotoViewProvider.PhotoAdapterCreator creator,boolean useVoice){
		if(mVersion2){
			return new EditAndPhotoCustomFieldsViewProviderVersion2(creator).setUseVoiceRecognition(useVoice && mFill);
		}
		return new PhotoViewProvider(creator);
	}
}
