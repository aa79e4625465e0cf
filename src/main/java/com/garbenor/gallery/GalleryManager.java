/*
 * Holds the activity classes the gallery opens as static fields that callers can swap before use.
 * Its constructor sets up X1App and registers GScreen with XScreenFactory. When memory runs low it
 * drops Glide's in-memory image cache.
 */
package com.garbenor.gallery;

import com.bumptech.glide.Glide;
import com.garbenor.core.XApplication;
import com.garbenor.core.XScreenFactory;
import com.garbenor.core.module.OnLowMemoryListener;
import com.garbenor.videolive.X1App;

public class GalleryManager implements OnLowMemoryListener{
	public static Class<? extends GalleryPickerActivity> sGalleryPickerActivity = GalleryPickerActivity.class;
	/**
	 * GalleryPickerActivity.onConfigReaded reads this field and the next one when it adds its
	 * tabs, so a replacement set later only affects tabs added after the change.
	 */
	public static Class<? extends GalleryExecuteLawActivity> sGalleryExecuteLawActivity = GalleryExecuteLawActivity.class;
	public static Class<? extends GalleryOtherActivity> sGalleryOtherActivity = GalleryOtherActivity.class;
	public GalleryManager() {
		X1App.init(XApplication.getInstance());
		XScreenFactory.registerImplementation(GScreen.class);
	}
	
	@Override
	public void onLowMemory() {
		Glide.get(XApplication.getApplication()).clearMemory();
	}

	public static void setGalleryPickerActivity(
			Class<? extends GalleryPickerActivity> cls) {
		sGalleryPickerActivity = cls;
	}

	public static void setGalleryExecuteLawActivity(
			Class<? extends GalleryExecuteLawActivity> cls) {
		sGalleryExecuteLawActivity = cls;
	}

	public static void setGalleryOtherActivity(
			Class<? extends GalleryOtherActivity> cls) {
		sGalleryOtherActivity = cls;
	}
	
	
}
