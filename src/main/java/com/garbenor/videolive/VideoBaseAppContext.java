/*
 * App context for the video module: the static instance uses the protected no-argument
 * constructor, and gallery previews open GalleryLookActivity.
 */
package com.garbenor.videolive;

import com.garbenor.app.AppContext;
import com.garbenor.core.XApplication;
import com.garbenor.gallery.GalleryLookActivity;

public class VideoBaseAppContext extends AppContext{

	public static final VideoBaseAppContext sVideoBaseAppContext = new VideoBaseAppContext();
	
	protected VideoBaseAppContext() {
		
	}
	
	public VideoBaseAppContext(XApplication xApplication) {
		super(xApplication);
	}

	public Class<? extends GalleryLookActivity> getGalleryLookActivityClass() {
		return GalleryLookActivity.class;
	}

}
