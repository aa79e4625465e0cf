/*
 * A UIStyleProvider over two maps: int values by key (spaces, sizes, colours) and view creators by
 * key. LeftRightSpace and NameSize have defaults (16dp, 15sp).
 */
package com.garbenor.waiqing.adapter;

import android.view.View;

import com.garbenor.core.Creator;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.Map;

public class DefaultUIStyleProvider implements InfoItemAdapter.UIStyleProvider{

	private final Map<String, Integer> mUIInfos = new HashMap<String, Integer>();
	private final Map<String, Creator<View, InfoItemAdapter.UIStyleProvider>> mUICreators = new HashMap<String, Creator<View, InfoItemAdapter.UIStyleProvider>>();

	public DefaultUIStyleProvider setUIInfo(String key,int value){
		mUIInfos.put(key, value);
		return this;
	}

	public DefaultUIStyleProvider setUICreator(String key,Creator<View, InfoItemAdapter.UIStyleProvider> creator){
		mUICreators.put(key, creator);
		return this;
	}

	@Override
	public int getLeftRightSpace() {
		Integer value = mUIInfos.get("LeftRightSpace");
		return value == null ? WUtils.dipToPixel(16) : value;
	}

	@Override
	public int getUIInfoInt(String key) {
		Integer value = mUIInfos.get(key);
		return value == null ? 0 : value;
	}

	@Override
	public int getNameTextSize() {
		Integer value = mUIInfos.get("NameSize");
		return value == null ? 15 : value;
	}

	@Override
	public View buildView(String key) {
		Creator<View, InfoItemAdapter.UIStyleProvider> creator = mUICreators.get(key);
		return creator == null ? null : creator.createObject(this);
	}
}
