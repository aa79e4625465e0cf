/*
 * The submit button of a fill screen, whatever view it is.
 */
package com.garbenor.waiqing.activity.fun;

public interface FillSubmitButtonInterface{
	public boolean isShow();
	public void setIsShow(boolean isShow);
	public void setText(int resId);
}
