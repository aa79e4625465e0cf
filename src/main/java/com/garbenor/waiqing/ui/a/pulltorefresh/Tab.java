/*
 * One tab of a configured list screen: its name and colour, the value sent under the tab http
 * key while it is chosen, and the key of its count in the list answer.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

public class Tab{

	public String mName;
	public int mColor;
	public String mHttpValue;
	public String mRetCountJsonKey;

	public Tab(String name,int color,String httpValue,String retCountJsonKey){
		mName = name;
		mColor = color;
		mHttpValue = httpValue;
		mRetCountJsonKey = retCountJsonKey;
	}
}
