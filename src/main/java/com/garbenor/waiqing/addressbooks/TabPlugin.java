/*
 * Holds one tab's title, the activity class it shows and optional extras; setBundle returns this
 * so it can be chained after the constructor.
 */
package com.garbenor.waiqing.addressbooks;

import android.os.Bundle;

public class TabPlugin {
	
	String mName;
	Class<?> mClass;
	Bundle mBundle;
	public TabPlugin(String mName,Class<?> c){
		this.mName = mName;
		this.mClass = c;
	}
	public TabPlugin setBundle(Bundle b){
		mBundle = b;
		return this;
	}
	public String getName() {
		return mName;
	}
	public Class<?> getMClass() {
		return mClass;
	}
	public Bundle getBundle() {
		return mBundle;
	}
}
