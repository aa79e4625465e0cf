/*
 * Builds a Bundle in one chained expression.
 */
package com.garbenor.waiqing.utils;

import android.os.Bundle;

import java.io.Serializable;

public class BundleBuilder{

	private final Bundle mBundle = new Bundle();

	public BundleBuilder putString(String key,String value){
		mBundle.putString(key, value);
		return this;
	}

	public BundleBuilder putBoolean(String key,boolean value){
		mBundle.putBoolean(key, value);
		return this;
	}

	public BundleBuilder putInt(String key,int value){
		mBundle.putInt(key, value);
		return this;
	}

	public BundleBuilder putLong(String key,long value){
		mBundle.putLong(key, value);
		return this;
	}

	public BundleBuilder putSerializable(String key,Serializable value){
		mBundle.putSerializable(key, value);
		return this;
	}

	public BundleBuilder putAll(Bundle bundle){
		if(bundle != null){
			mBundle.putAll(bundle);
		}
		return this;
	}

	public Bundle build(){
		return mBundle;
	}
}
