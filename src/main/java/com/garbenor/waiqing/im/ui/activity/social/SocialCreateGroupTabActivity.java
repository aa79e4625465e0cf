/*
 * Tab screen for creating a group that, once created, starts SocialCreateGroupFromOrgActivity as a
 * child activity and adds that child's decor view to its content area, so the child can reach this
 * tab through getParent.
 */
package com.garbenor.waiqing.im.ui.activity.social;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.waiqing.im.ui.activity.CreateGroupTabActivity;
import com.garbenor.waiqing.utils.WUtils;

public class SocialCreateGroupTabActivity extends CreateGroupTabActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startOrgActivity();
	}
	
	@Override
	public void startOrgActivity() {
		Intent intent = new Intent(this,SocialCreateGroupFromOrgActivity.class);
		// The LocalActivityManager id comes from WUtils.getActivityId for the intent.
		getViewContent().addView(getLocalActivityManager().startActivity(WUtils.getActivityId(intent), intent).getDecorView());
	}
}
