/*
 * Describes one remote UI function entry, with an id, a name, an optional icon and an Intent; the
 * setters return this for chaining.
 */
package com.garbenor.locate;

import android.content.Intent;
import android.os.Bundle;

public class RemoteUIBuilder {
	
	String mName;
	int mIcon;
	String mFunId;
	Intent mIntent;
	
	public RemoteUIBuilder(String funId,String name){
		mFunId = funId;
		mName = name;
	}
	
	public RemoteUIBuilder setIcon(int icon){
		mIcon = icon;
		return this;
	}
	
	/**
	 * The Intent is created on the first call and reused, so later calls replace the action but
	 * add their extras to the existing ones.
	 */
	public RemoteUIBuilder setIntent(String action,Bundle bundle){
		if(mIntent == null){
			mIntent = new Intent();
		}
		mIntent.setAction(action);
		if(bundle != null){
			mIntent.putExtras(bundle);
		}
		return this;
	}
	
	public RemoteUIBuilder setSimpleIntent(){
		return this;
	}
	
	public String getFunId(){
		return mFunId;
	}
}
