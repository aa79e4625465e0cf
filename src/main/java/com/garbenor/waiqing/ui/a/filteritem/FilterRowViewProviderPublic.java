/*
 * The filter row provider for styles in other packages.
 */
package com.garbenor.waiqing.ui.a.filteritem;

public class FilterRowViewProviderPublic extends FilterRowViewProvider{

	public FilterRowViewProviderPublic(FilterItem filterItem){
		super(filterItem);
	}
}
