/*
 * A screen whose records depend on whose records are looked at.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.waiqing.ui.a.filteritem.LookType;

public interface LookTypeReceiver{
	public LookType getLookType();
	public void setLookType(LookType lookType);
}
