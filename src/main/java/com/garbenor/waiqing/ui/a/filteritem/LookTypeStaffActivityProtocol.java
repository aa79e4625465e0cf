/*
 * A LookType that names the screen where its staff are chosen.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.os.Bundle;

public interface LookTypeStaffActivityProtocol{
	public Class<?> getStaffActivity();
	public Bundle getStaffActivityBundle();
}
