/*
 * Leaves the logged-in user out of the people a tree level shows.
 */
package com.garbenor.waiqing.addressbooks;

import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HideSelfFilterItemPlugin implements BaseUserMultiLevelActivity.FilterItemsPlugin<BaseUser> {

	@Override
	public Collection<BaseUser> onFilterItems(Collection<BaseUser> collection) {
		List<BaseUser> list = new ArrayList<BaseUser>();
		for (BaseUser bu : collection) {
			if (bu.isDept() || !IMKernel.isLocalUser(bu.getId())) {
				list.add(bu);
			}
		}
		return list;
	}
}
