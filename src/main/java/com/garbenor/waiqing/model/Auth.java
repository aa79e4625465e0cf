/*
 * A user's rights in one function: the view type (whose data the user may see), whether plans are
 * used and the plan right, and the raw values of the answer.
 */
package com.garbenor.waiqing.model;

import com.garbenor.waiqing.Propertys;

public class Auth {

	public Propertys mPropertys = new Propertys();
	public boolean mUsePlan;
	public int mPlanType;
	private int mViewType;

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int viewType) {
		mViewType = viewType;
	}
}
