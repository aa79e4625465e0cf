/*
 * Parents and brothers of the entries of a multilevel screen, for its choose plugin: an entry's
 * parent is the department it was loaded under, its brothers the entries of the level holding it.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import java.util.Collection;
import java.util.Collections;

import android.text.TextUtils;

import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;

public class MultiLevelChooseParentProvider implements ChooseActivityPlugin.ItemParentProvider<BaseUser> {

	private final BaseUserMultiLevelActivity mActivity;

	public MultiLevelChooseParentProvider(BaseUserMultiLevelActivity activity) {
		mActivity = activity;
	}

	@Override
	public BaseUser getParent(BaseUser item) {
		return item.mParent;
	}

	@Override
	public Collection<BaseUser> getBrothers(BaseUser item) {
		BaseUserMultiLevelActivity.LevelInfo levelInfo = mActivity.findLevel(item);
		if (levelInfo == null) {
			return Collections.emptyList();
		}
		return levelInfo.mAdapter.getAllItem();
	}

	@Override
	public boolean isParentEquals(BaseUser user, BaseUser other) {
		return user.isDept() && other.isDept() && TextUtils.equals(user.getId(), other.getId());
	}
}
