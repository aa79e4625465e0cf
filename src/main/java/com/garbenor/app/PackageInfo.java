/*
 * Holds a package name, an AppAplication subclass and a Service subclass for an embedded app, set
 * through setters or a fluent Builder. The Builder keeps each value in its own fields and copies
 * them all into its PackageInfo only when build runs.
 */
package com.garbenor.app;

import android.app.Service;

/**
 * 内嵌的app信息
 *
 */
public class PackageInfo {

	public String mPackageName;
	
	public Class<? extends AppAplication> mApplicationClass;
	
	public Class<? extends Service> mDaemonServiceClass;
	
	public void setPackageName(String packageName){
		mPackageName = packageName;
	}
	
	public void setApplicationClass(Class<? extends AppAplication> applicationClass){
		mApplicationClass = applicationClass;
	}
	
	public void setDaemonServiceClass(Class<? extends Service> service){
		mDaemonServiceClass = service;
	}
	
	public Class<? extends AppAplication> getApplicationClass(){
		return mApplicationClass;
	}
	
	public String getPackageName(){
		return mPackageName;
	}
	
	public Class<? extends Service> getDaemonServiceClass(){
		return mDaemonServiceClass;
	}
	
	public static class Builder{
		
		public String mPackageName;
		
		public Class<? extends AppAplication> mApplicationClass;
		
		public Class<? extends Service> mDaemonServiceClass;
		
		/**
		 * Created once in the constructor, so every build call fills and returns this same
		 * instance. Changing a value and building again therefore also changes the object an
		 * earlier build returned.
		 */
		PackageInfo mPackageInfo;
		
		public Builder(){
			mPackageInfo = new PackageInfo();
		}
		
		public Builder packageName(String packageName){
			mPackageName = packageName;
			return this;
		}
		
		public Builder applicationClass(Class<? extends AppAplication> applicationClass){
			mApplicationClass = applicationClass;
			return this;
		}
		
		public Builder daemonServiceClass(Class<? extends Service> service){
			mDaemonServiceClass = service;
			return this;
		}
		
		/**
		 * Any value never passed to the Builder is copied as null.
		 */
		public PackageInfo build(){
			mPackageInfo.setPackageName(mPackageName);
			mPackageInfo.setApplicationClass(mApplicationClass);
			mPackageInfo.setDaemonServiceClass(mDaemonServiceClass);
			
			return mPackageInfo;
		}
		
	}
}
