/*
 * Holds one IM notice taken from a MessageEvent: sender id and name, type, subtype, content, and a
 * copy of all event attributes.
 */
package com.garbenor.im;

import android.text.TextUtils;

import java.util.HashMap;

import org.jivesoftware.smack.packet.MessageEvent;

public class IMNotice {
	
	public String mFromId;
	public String mFromName;
	public String mType;
	public String mSubType;
	public String mContent;
	public HashMap<String, String> mAttributes = new HashMap<String, String>();
	public boolean mIsDelay;
	public long mTime;

	public IMNotice(String fromId,String fromName,MessageEvent event) {
		this.mFromId = fromId;
		this.mFromName = fromName;
		mType = event.mAttris.getAttributeValue("type");
		mSubType = event.mAttris.getAttributeValue("subtype");
		mContent = event.getContent();
		mAttributes = new HashMap<String, String>();
		// Copies every attribute, so type and subtype also appear in the map.
		for(String key : event.mAttris.getAttributeNames()){
			mAttributes.put(key, event.mAttris.getAttributeValue(key));
		}
	}
	
	public boolean isType(String type){
		// Null-safe compare; a null argument matches only a notice with no type.
		return TextUtils.equals(type, mType);
	}

	public boolean isDelay() {
		return mIsDelay;
	}

	public void setIsDelay(boolean isDelay) {
		this.mIsDelay = isDelay;
	}
}
