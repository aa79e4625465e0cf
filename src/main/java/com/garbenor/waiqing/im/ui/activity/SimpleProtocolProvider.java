/*
 * Pictures from a list of items that know their picture's address (getPicUrl), or of addresses.
 */
package com.garbenor.waiqing.im.ui.activity;

import com.garbenor.im.ui.IMGlobalSetting;

import java.util.List;

public class SimpleProtocolProvider<T> implements PicProvider {

	private final List<T> mItems;

	public SimpleProtocolProvider(List<T> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object get(int position) {
		return mItems.get(position);
	}

	@Override
	public String getUrl(int position) {
		Object o = mItems.get(position);
		if (o instanceof IMGlobalSetting.IMPhotoInfo) {
			return ((IMGlobalSetting.IMPhotoInfo) o).getPicUrl();
		}
		return o == null ? null : o.toString();
	}
}
