package com.garbenor.core.http.impl;

/** A runner that posts one item of mItemClass (add, modify). */
public abstract class SimpleItemBaseRunner extends SimpleBaseRunner {

	protected final Class<?> mItemClass;
	protected boolean mUseParamSetValue;

	public SimpleItemBaseRunner(String url, Class<?> itemClass) {
		super(url);
		mItemClass = itemClass;
	}

	/** When true the posted values are also set on the returned item. */
	public SimpleItemBaseRunner useParamSetValue(boolean use) {
		mUseParamSetValue = use;
		return this;
	}
}
