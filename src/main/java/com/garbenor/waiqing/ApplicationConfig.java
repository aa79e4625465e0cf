/*
 * Holds which activity classes the app uses for the function launcher screen and the find screen.
 * A Builder lets callers override those choices, and the defaults match the no-argument
 * constructor. sDefaultConfig is a Builder result with nothing overridden.
 */
package com.garbenor.waiqing;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.activity.fun.PerspectiveTab2Activity;

public class ApplicationConfig {
	
	private Class<?> mFunLauncherActivityClass;
	private Class<?> mFindActivityClass;
	
	public static ApplicationConfig sDefaultConfig = new Builder().build();
	
	public static class Builder{
		ApplicationConfig config;
		private Class<?> mFunLauncherActivityClass = PerspectiveTab2Activity.class;
		private Class<?> mFindActivityClass = Find2Activity.class;
		
		public Builder(){
			// The config is made once per Builder, so every build call returns and changes that
			// same object.
			config = new ApplicationConfig();
		}
		
		public Builder findActivityClass(Class<?> cls){
			mFindActivityClass = cls;
			return this;
		}
		
		public ApplicationConfig build(){
			
			config.setFindActivityClass(mFindActivityClass);
			config.setFunLauncherActivityClass(mFunLauncherActivityClass);
			return config;
		}

		/**
		 * Returns void, unlike findActivityClass, so it cannot be chained and must be called as a
		 * separate statement.
		 */
		public void funLauncherActivityClass(Class<?> cls) {
			mFunLauncherActivityClass = cls;
		}
	}
	
	public ApplicationConfig() {
		super();
		mFunLauncherActivityClass = PerspectiveTab2Activity.class;
		mFindActivityClass = Find2Activity.class;
	}
	
	public void setFindActivityClass(Class<?> mFindActivityClass ) {
		this.mFindActivityClass = mFindActivityClass;
	}
	public void setFunLauncherActivityClass(Class<?> mFunLauncherActivityClass) {
		this.mFunLauncherActivityClass = mFunLauncherActivityClass;
	}
	public Class<?> getFindActivityClass() {
		return mFindActivityClass;
	}
	public Class<?> getFunLauncherActivityClass() {
		return mFunLauncherActivityClass;
	}
	
	/**
	 * Does nothing here. A subclass may override it to change the image loader builder it
	 * receives.
	 */
	public void onInitImageLoaderConfigurationBuilder(ImageLoaderConfiguration.Builder builder){
		
	}
}
