/*
 * Org chooser variant that creates a group straight from the selection. On OK it posts the chosen
 * names, user ids and department ids to "/intercom/phone/edit2" with expire_time fixed at "1". It
 * does this through pushEventSuccessFinish, giving group_create_success as the success message.
 */
package com.garbenor.duijiang.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.duijiang_core.R;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;

public class GroupCreatorChooseActivity extends OrgActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/intercom/phone/edit2", new SimpleRunner("/intercom/phone/edit2"));
	}
	
	@Override
	protected void onOKBtnClick(View view) {
		Intent intent = new Intent();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			intent.putExtras(bundle);
		}
		StringBuffer sbUids = new StringBuffer();
		StringBuffer sbNames = new StringBuffer();
		StringBuffer sbDeptIds = new StringBuffer();
		for(BaseUser user : getChooseItems()){
			sbNames.append(user.getName()).append(",");
			if(user.isDept()){
				sbDeptIds.append(user.getId()).append(",");
			}else{
				sbUids.append(user.getId()).append(",");
			}
		}
		
		// Only the name list is trimmed of its trailing comma; uids and dept_ids are sent as
		// built, e.g. "5,7," for two users.
		HttpMapValueBuilder hmvb = new HttpMapValueBuilder()
				.put("name", sbNames.length() > 0 ? sbNames.substring(0, sbNames.length() - 1) : "")
				.put("uids", sbUids.toString())
				.put("dept_ids", sbDeptIds.toString())
				.put("expire_time", "1");
		pushEventSuccessFinish("/intercom/phone/edit2", R.string.group_create_success, hmvb.build());
		
	}
	
	/**
	 * Opens this chooser in multi-select mode with departments selectable, titled with the
	 * create-group string.
	 */
	public static void launch(Activity activity){
		Bundle bundle = new Bundle();
		bundle.putBoolean("choose", true);
		bundle.putBoolean("multichoose", true);
		bundle.putBoolean("departselect", true);
		bundle.putString("title", activity.getString(R.string.dj_group_create));
		QavsdkApplication.getAppContext().launchGroupCreatorChooseActivity(activity, bundle);
	}
	
	
}
