/*
 * Application helper that adds the gallery manager on creation and loads images into views through
 * Glide.
 */
package com.garbenor.gallery;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.garbenor.core.XApplication;

public class GApplication extends XApplication{
	
	public GApplication(Application application) {
		super(application);
	}
	
	public static void Init(Application app){
		new GApplication(app).init(app);
	}
	
	@Override
	public void onCreate(Application application) {
		super.onCreate(application);
		this.addManager(new GalleryManager());
	}
	
	/**
	 * errorId is passed as the placeholder shown while the image loads, not as an error image, and
	 * the image is scaled with fitCenter.
	 */
	public static void setImageView(Context context,ImageView imageView,Object model,int errorId){
		((RequestBuilder) Glide.with(context)
		.load(model)
		.placeholder(errorId))
		.apply(new RequestOptions().fitCenter())
		.into(imageView);
	}
	
}
