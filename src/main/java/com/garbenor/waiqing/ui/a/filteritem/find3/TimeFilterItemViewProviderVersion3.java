/*
 * The find-panel row of a time filter: its name and chosen range; a tap opens the date choice.
 */
package com.garbenor.waiqing.ui.a.filteritem.find3;

import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterRowViewProviderPublic;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;

public class TimeFilterItemViewProviderVersion3 extends FilterRowViewProviderPublic{

	public TimeFilterItemViewProviderVersion3(TimeFilterItem filterItem){
		super(filterItem);
	}
}
