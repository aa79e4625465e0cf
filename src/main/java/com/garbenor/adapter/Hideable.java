package com.garbenor.adapter;

/** Something that can be shown or hidden. */
public interface Hideable {
	void setIsShow(boolean show);

	boolean isShow();
}
