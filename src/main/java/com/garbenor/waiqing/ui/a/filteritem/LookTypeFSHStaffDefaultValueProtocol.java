/*
 * A LookType that gives the staff filter its value when none is chosen.
 */
package com.garbenor.waiqing.ui.a.filteritem;

public interface LookTypeFSHStaffDefaultValueProtocol{
	public String getDefaultValue();
}
