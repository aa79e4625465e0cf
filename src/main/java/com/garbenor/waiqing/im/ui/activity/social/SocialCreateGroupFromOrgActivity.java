/*
 * Org tree page embedded in SocialCreateGroupTabActivity for picking the members of a new group.
 * It reuses the parent tab's ChooseActivityPlugin, so the choices are held by the parent, and it
 * reads the multi-choose and department-selectable settings from that plugin. The page's own
 * choose bar is hidden, and users for whom IMKernel.isLocalUser is true are shown disabled.
 */
package com.garbenor.waiqing.im.ui.activity.social;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.R;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.addressbooks.social.SocialOrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.MultiChooseUserAdapter;

public class SocialCreateGroupFromOrgActivity extends SocialOrgActivity{
	
	private MultiChooseUserAdapter mMultiChooseUserAdapter;
	private ChooseActivityPlugin<BaseUser> mChoosePlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the overrides below that read mChoosePlugin already
		// have it if the base setup calls them; the cast fails if this page is hosted by any other
		// parent.
		mChoosePlugin = ((SocialCreateGroupTabActivity)getParent()).getChoosePlugin();
		super.onCreate(savedInstanceState);
		findViewById(R.id.viewChoose).setVisibility(View.GONE);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.launch_groupchat;
		baseAttribute.mAddBackButton = true;
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		mMultiChooseUserAdapter = new InternalAdapter(this);
		return mMultiChooseUserAdapter;
	}
	
	@Override
	public boolean isMultiChoose() {
		return mChoosePlugin.isMultiChoose();
	}
	
	@Override
	public boolean isDepartSelectable() {
		return mChoosePlugin.isDeptSelect();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public ChooseActivityPlugin<BaseUser> onCreateChooseActivityPlugin() {
		return mChoosePlugin;
	}

	private static class InternalAdapter extends MultiChooseUserAdapter{

		public InternalAdapter(BaseUserMultiLevelActivity act) {
			super(act);
		}
		
		@Override
		public boolean isDisable(BaseUser user) {
			// Rows for which IMKernel.isLocalUser is true are disabled and cannot be picked.
			if(IMKernel.isLocalUser(user.getId())){
				return true;
			}
			return false;
		}
	}

}
