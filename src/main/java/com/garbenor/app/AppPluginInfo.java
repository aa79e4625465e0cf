/*
 * Holds display data for one plugin entry, namely a name and an icon as either a resource id or a
 * string. It also holds the AppInfo that supplies the entry's package and code, and a list of role
 * codes read from JSON.
 */
package com.garbenor.app;

import com.garbenor.app.account.AppInfo;
import com.garbenor.core.NameProtocol;
import com.garbenor.core.XApplication;
import com.garbenor.utils.JsonAnnotation;

import java.util.Collections;
import java.util.List;

public class AppPluginInfo implements NameProtocol{
	
	public int iconResId;
	public String icon;
	public String name;
	private AppInfo appInfo;
	/**
	 * Filled from the JSON key "codes" as AppRoleEntity items; the default is an immutable empty
	 * list, so it must be replaced through setCodes before anything can be added.
	 */
	@JsonAnnotation(jsonKey="codes",listItem=AppRoleEntity.class)
	private List<AppRoleEntity> codes = Collections.emptyList();

	public AppPluginInfo() {
		super();
	}

	public AppPluginInfo(AppInfo info) {
		appInfo = info;
	}

	public AppPluginInfo(String packag,String activityClassName){
		appInfo = new AppInfo(packag,activityClassName);
	}
	
	public AppPluginInfo(String packag,String activityClassName,String icon){
		appInfo = new AppInfo(packag,activityClassName);
		this.icon = icon;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
	
	public AppPluginInfo setNameResId(int resId){
		// The resource is resolved once, at call time, into the plain name string.
		this.name = XApplication.getApplication().getString(resId);
		return this;
	}
	
	public AppPluginInfo setIconResId(int resId){
		this.iconResId = resId;
		return this;
	}
	
	public String getPackageName(){
		// Needs appInfo, which the no-argument constructor leaves null; getCode has the same
		// requirement.
		return appInfo.getPackage_name();
	}
	
	public String getCode(){
		return appInfo.code;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setCodes(List<AppRoleEntity> codes) {
		this.codes = codes;
	}
	
	public List<AppRoleEntity> getCodes() {
		return codes;
	}
	
}
