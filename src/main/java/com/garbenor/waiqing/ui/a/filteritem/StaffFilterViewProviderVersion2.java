/*
 * The find-panel row of a staff filter: its name and the chosen people; a tap opens the people chooser.
 */
package com.garbenor.waiqing.ui.a.filteritem;



public class StaffFilterViewProviderVersion2 extends FilterRowViewProvider{

	public StaffFilterViewProviderVersion2(FilterItem filterItem){
		super(filterItem);
	}
}
