/*
 * A filter item's place on the find panel as the user arranged it (find settings): its position
 * and whether it is shown (mVisible 0) or hidden (1).
 */
package com.garbenor.waiqing.ui.a.filteritem;

import java.io.Serializable;

public class FilterItemInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	private final String mId;
	private final String mName;
	private final int mType;
	public int mPosition;
	public int mVisible;

	public FilterItemInfo(String id,String name,int type,int position){
		mId = id;
		mName = name;
		mType = type;
		mPosition = position;
	}

	public FilterItemInfo(FilterItem item,int position){
		this(item.getId(), item.getName(), item.getType(), position);
	}

	public String getId(){
		return mId;
	}

	public String getName(){
		return mName;
	}

	public int getType(){
		return mType;
	}

	public boolean isVisiable(){
		return mVisible == 0;
	}
}
