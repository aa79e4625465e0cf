/*
 * How the business records of one function id look on the locus screens: map marker, marker text
 * colour, list icon, group icon, and whether their detail can be opened.
 */
package com.garbenor.waiqing.ui.locus;

public interface LocusBusinessUIPlugin {
	int getMapMarkerResId(BusinessInfo info);

	int getMapMarkerTextSelectColor(BusinessInfo info);

	int getListModeIcon(BusinessInfo info);

	boolean canLaunchDetail(String funType, BusinessDataGroup info);

	int getGroupDataIcon(BusinessDataGroup group);
}
