/*
 * Lets only the given people be chosen; without ids anyone may be.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.waiqing.model.BaseUser;

import java.util.Collection;
import java.util.HashSet;

public class IdsChooseUserFilter implements ChooseUserFilter {

	private static final long serialVersionUID = 1L;

	private HashSet<String> mIds;

	public IdsChooseUserFilter setIds(Collection<String> ids) {
		mIds = ids == null ? null : new HashSet<String>(ids);
		return this;
	}

	@Override
	public boolean canChoose(BaseUser user) {
		return mIds == null || mIds.contains(user.getId());
	}
}
