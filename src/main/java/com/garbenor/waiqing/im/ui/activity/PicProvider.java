/*
 * The pictures a photo viewer pages through.
 */
package com.garbenor.waiqing.im.ui.activity;

public interface PicProvider {

	int getCount();

	Object get(int position);

	/** The address of the picture at position. */
	String getUrl(int position);
}
