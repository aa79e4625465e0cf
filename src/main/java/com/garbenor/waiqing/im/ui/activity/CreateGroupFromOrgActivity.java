/*
 * Org tree page embedded in CreateGroupTabActivity for picking the members of a new group. It
 * reuses the parent tab's ChooseActivityPlugin, so the choices are held by the parent; the page's
 * own choose bar is hidden, and the local user is shown disabled.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.R;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;

public class CreateGroupFromOrgActivity extends OrgActivity {

	private ChooseActivityPlugin<BaseUser> mChoosePlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mChoosePlugin = ((CreateGroupTabActivity) getParent()).getChoosePlugin();
		super.onCreate(savedInstanceState);
		findViewById(R.id.viewChoose).setVisibility(View.GONE);
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = null;
		baseAttribute.mTitleTextStringId = R.string.launch_groupchat;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new MultiChooseUserAdapter(this) {
			@Override
			public boolean isDisable(BaseUser user) {
				return IMKernel.isLocalUser(user.getId());
			}
		};
	}

	@Override
	public boolean isMultiChoose() {
		return true;
	}

	@Override
	public boolean isDepartSelectable() {
		return true;
	}

	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser user) {
		if (user.isDept()) {
			super.onItemClicked(adapter, user);
		} else {
			toggleChooseItem(user);
		}
	}

	@Override
	public ChooseActivityPlugin<BaseUser> onCreateChooseActivityPlugin() {
		return mChoosePlugin;
	}
}
