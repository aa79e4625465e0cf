package com.garbenor.core;

/** A NameObject with a picture (avatar) url. */
public class PicUrlObject extends NameObject {

	private static final long serialVersionUID = 1L;

	protected String mPicUrl;

	public PicUrlObject() {
	}

	public PicUrlObject(String id) {
		super(id);
	}

	public PicUrlObject(String id, String name) {
		super(id, name);
	}

	public PicUrlObject(String id, String name, String picUrl) {
		super(id, name);
		mPicUrl = picUrl;
	}

	public String getPicUrl() {
		return mPicUrl;
	}

	public void setPicUrl(String picUrl) {
		mPicUrl = picUrl;
	}
}
