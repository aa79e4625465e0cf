/*
 * Variant of the org browser whose tree starts at the local user's company and whose nodes are
 * typed, so every request carries a node_type next to the search_id of the node being opened.
 * onCreate reads the company id from the local user's vcard. onBuildHttpValues uses that id once
 * for the first request and then clears it; after that, the type of the last opened parent,
 * mBaseUser, sets node_type. Item identity joins id and node_type, so equal ids of different types
 * stay apart. Choose mode, the extra "no" entry and chat launch behave as in OrgActivity.
 */
package com.garbenor.waiqing.addressbooks.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.addressbooks.HideSelfFilterItemPlugin;
import com.garbenor.waiqing.addressbooks.OrgHttpParamActivityPlugin;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.Collection;
import java.util.HashMap;

public class SocialOrgActivity extends BaseUserMultiLevelActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Search_id carries the node being opened, whether a company or a department.
	 */
	public static String HttpDeptKey = "search_id";
	public static final String Extra_HideSelf = "hide_self";
	public static final String Extra_AddNo = "add_no";
	public static final String Extra_NeedAll = "need_all";
	private String mComId;
	/**
	 * Last parent the user opened; its node_type is sent with the requests that follow.
	 */
	private BaseUser mBaseUser;
	
	protected String mAddNo;
	
	// id of the extra "no" entry added at the root level
	private final String EmptyID = "-1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String id = IMKernel.getLocalUser();
		// The company id comes from the local user's own vcard, cast to UserDetail.
		UserDetail selfDetail = (UserDetail) VCardProvider.getInstance().loadVCard(id, true);
		mComId = selfDetail.com_id;
		
		mAddNo = getIntent().getStringExtra(Extra_AddNo);
		
		if(getIntent().getBooleanExtra(Extra_HideSelf, false)){
			registerPlugin(new HideSelfFilterItemPlugin());
		}
		setNoResultTextId(R.string.org_no_result);
		registerPlugin(new OrgHttpParamActivityPlugin());
		mEventManager.registerEventRunner(getExcuteEventCode(), new GetRunner());
		
		if(WUtils.isChoose(this)){
			handleInputData();
		}
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return URLUtils.Org;
	}

	@Override
	protected int initLeftWidth() {
		return SystemUtils.dipToPixel(this, 125);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		if(WUtils.isChoose(this)){
			baseAttribute.mTitleText = WUtils.getInputTitle(this);
		}else{
			baseAttribute.mTitleTextStringId = R.string.org;
		}
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		BaseUserAdapter adapter = super.onCreateUserAdapter();
		adapter.addDisableIds(getIntent().getStringArrayListExtra("disable_ids"));
		return adapter;
	}

	@Override
	protected void onOKBtnClick(View v) {
		if(WUtils.isChoose(this)){
			handleChooseResultWithHandleNoItem();
		}else{
			super.onOKBtnClick(v);
		}
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> hashMap) {
		// the first request starts at the user's own company node
		if (mComId != null) {
			hashMap.put("search_id", mComId);
			hashMap.put("node_type", "com");
			mComId = null;
		}
		super.onBuildHttpValues(hashMap);
		// Applied after super so the opened parent's type wins over anything put earlier. For
		// example, a parent with node_type t makes the request send node_type t.
		if (mBaseUser != null && hashMap != null) {
			hashMap.put("node_type", mBaseUser.node_type);
		}
	}

	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser bu) {
		// Navigation depends on isParent here, not isDept. The parent is stored before super so
		// request values built from then on use its type.
		if(bu.isParent()){
			mBaseUser = bu;
			super.onItemClicked(adapter, bu);
		}else{
			if(WUtils.isChoose(this)){
				if( WUtils.checkChooseUserFilter(this, bu)){
					if(isMultiChoose()){
						toggleChooseItem(bu);
					}else{
						Intent intent = new Intent();
						
						// Same mapping as OrgActivity.setSingleChoose: the extra entry returns an
						// empty id, and a real user is attached through setItem.
						if(EmptyID.equals(bu.getId())){
							intent.putExtra("result", new DataContext("", bu.getName()));
						}else{
							intent.putExtra("result",
									new DataContext(bu.getId(), bu.getName()).setItem(bu));
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}else{
				ActivityType.launchChatActivity(this, 6, bu.getId(),  bu.getName());
			}
		}
	}

	public static class GetRunner extends SimpleMultiLevelHttpRunner{
		
		public GetRunner() {
			super(URLUtils.Org, OrgItem.class);
			setDepartIdHttpKey(HttpDeptKey);
		}
		
        @Override
		public void onEventRun(Event event) throws Exception {
        		String deptId = (String)event.getParamAtIndex(1);
    			RequestParams params = new RequestParams(event.findParam(HashMap.class));
    			params.add(HttpDeptKey, deptId);
    			request(params, event);
		}
	}
	
	public static class OrgItem extends BaseUser{
		
		private static final long serialVersionUID = 1L;
		
		public OrgItem(String id) {
			super(id);
		}
		
		/**
		 * Joins id and node_type with "_", so id "12" with node_type "com" gives "12_com"; hashId
		 * builds the same key.
		 */
		public String singleId() {
			return super.getId()+"_"+node_type;
		}

		public String has_child;
		public boolean is_mycontact;
		public int num;
		public boolean isdept;

		@Override
		public boolean isDept() {
			// When has_child is present it decides on its own: "1" means a department and any
			// other value does not. isdept applies only when has_child is null.
			if (has_child != null) {
				return "1".equals(has_child);
			}
			return isdept;
		}

		@Override
		public void setIsDept(boolean isDept) {
			this.isdept = isDept;
		}
		
		@Override
		public int getNum() {
			return num;
		}
		
		@Override
		public String getInfo() {
			return duty_name;
		}
		@Override
		public String hashId() {
			return super.getId()+"_"+node_type;
		}
	}
	

	@Override
	public Class<?> getItemClass() {
		return OrgItem.class;
	}

	@Override
	public boolean isNoItem(BaseUser user) {
		return EmptyID.equals(user.getId());
	}
	
	@Override
	protected <T extends BaseUser> void updateAdapter(String deptId,BaseUserAdapter adapter,Collection<T> collections){
		super.updateAdapter(deptId, adapter, collections);
		if(!TextUtils.isEmpty(mAddNo) && isRootLevel(deptId) && !WUtils.isFromFind(this)){
			OrgItem iuc = new OrgItem(EmptyID);
			iuc.setName(mAddNo);
			adapter.addItem(0, iuc);
		}
	}
	
	@Override
	protected void updateChooseAllBtn() {
		super.updateChooseAllBtn();
		
		// Only when departments are selectable does the label follow the last level: "cancel" in
		// gray when all of it is chosen, otherwise "choose all" in white.
		if(isDepartSelectable()){
			TextView tv = getTextViewChooseAll();
			if(tv != null){
				if(isAllChoose(getLastLevel())){
					tv.setText(R.string.cancel);
					SystemUtils.setTextColorResId(tv, R.color.gray);
				}else{
					tv.setText(R.string.choose_all);
					SystemUtils.setTextColorResId(tv, R.color.white);
				}
			}
		}
	}
	
	
}
