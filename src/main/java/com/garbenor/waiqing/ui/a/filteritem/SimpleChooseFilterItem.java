/*
 * Extends SimpleFilterItem with a choose-screen configuration. Every setChoose overload funnels
 * into the four-argument form, which builds the bundle through
 * SimpleChoosePlugin.buildChooseBundle, and onInitLaunchBundle copies it into each launch bundle
 * after the superclass has filled it.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.SimpleChoosePlugin;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.BundleBuilder;

public class SimpleChooseFilterItem extends SimpleFilterItem{

	/**
	 * Null until setChoose is called; each call replaces it.
	 */
	Bundle mBundleChoose;
	
	public SimpleChooseFilterItem(String id, String name) {
		super(id, name);
	}

	public SimpleChooseFilterItem setChoose(String hint){
		return setChoose(hint, null,null, null);
	}
	
	public SimpleChooseFilterItem setChoose(String hint,Bundle bundleFill){
		// Passes a null user class and resolves to the overload taking a Bundle.
		return setChoose(hint, null,bundleFill);
	}
	
	public SimpleChooseFilterItem setChoose(String hint,
			Class<? extends BaseUser> classUser){
		return setChoose(hint, classUser, null,null);
	}
	
	public SimpleChooseFilterItem setChoose(String hint,
			Class<? extends BaseUser> classUser,
			DataContext filterData){
		return setChoose(hint, classUser, filterData,null);
	}
	
	public SimpleChooseFilterItem setChoose(String hint,
			Class<? extends BaseUser> classUser,
			Bundle bundleFill){
		return setChoose(hint, classUser, null,bundleFill);
	}
	
	public SimpleChooseFilterItem setChoose(String hint,
			Class<? extends BaseUser> classUser,
			DataContext filterData,
			Bundle bundleFill){
		mBundleChoose = new BundleBuilder().
						putAll(SimpleChoosePlugin.buildChooseBundle(hint, classUser, filterData,bundleFill)).
						build();
		return this;
	}
	
	@Override
	public void onInitLaunchBundle(Bundle b) {
		super.onInitLaunchBundle(b);
		if(mBundleChoose != null){
			// Added after the superclass has filled the bundle, so these entries replace any with
			// the same keys.
			b.putAll(mBundleChoose);
		}
	}
	
	
	
}
