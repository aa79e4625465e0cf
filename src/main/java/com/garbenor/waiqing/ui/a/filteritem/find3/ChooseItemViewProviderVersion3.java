/*
 * The find-panel row of a filter item: its name and chosen value; a tap opens its chooser.
 */
package com.garbenor.waiqing.ui.a.filteritem.find3;

import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterRowViewProviderPublic;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;

public class ChooseItemViewProviderVersion3 extends FilterRowViewProviderPublic{

	public ChooseItemViewProviderVersion3(FilterItem filterItem){
		super(filterItem);
	}
}
