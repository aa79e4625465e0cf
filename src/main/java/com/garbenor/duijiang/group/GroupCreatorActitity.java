/*
 * Form screen for creating a group from three fields: a typed name, an expiry picked from a
 * 1/3/7-day menu, and members picked in the org chooser. The chooser runs
 * OnChooseUserResultActivityPlugin, which turns the selection into a DataContext returned as the
 * users field's value. The create tab is enabled from the base class's empty-field check, and
 * tapping it posts the fields to "/intercom/phone/edit2". The event field blocks a second post
 * until onEventRunEnd clears it, and success closes the screen with RESULT_OK.
 */
package com.garbenor.duijiang.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.tencent.qcloud.suixinbo.QavsdkApplication;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.common.menu.SimpleMenuDialogCreator;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.duijiang.infoitem.FillActivity;
import com.garbenor.duijiang.infoitem.SimpleEditFillViewProvider;
import com.garbenor.duijiang_core.R;
import com.garbenor.ui.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAutoTopAdapterWrapper;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupCreatorActitity extends FillActivity{

	private Event event;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The reply to the create request is parsed as a Group.
		mEventManager.registerEventRunner("/intercom/phone/edit2", 
				new SimpleAddRunner("/intercom/phone/edit2",Group.class));
		// The tab is later identified by its label text, so onTabButtonClick compares against this
		// same string resource.
		mTabButtonAdapter.addItem(R.string.dj_group_create, R.drawable.bt_addteam);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.dj_group_new_add;
	}

	@Override
	protected void onSetSectionAdapter(SectionAdapter adapter) {
		//组名
		adapter.addSection(addInfoItem(InfoItemAdapter.InfoItem.build("name", getString(R.string.dj_group_name)).showArrow(true).useEdit(true)));
		//有效期限
		adapter.addSection(addInfoItem(InfoItemAdapter.InfoItem.build("expire_time", getString(R.string.dj_group_expire_time)).showArrow(true).
				setHint(WUtils.getChooseCharSequence(R.string.dj_group_expire_time))));
		//组成员
		InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.InfoItem.build("users", getString(R.string.dj_group_users)).showArrow(true)
				.setHint(WUtils.getChooseCharSequence(R.string.dj_group_users));
		
		
		// Members get their own adapter so the chosen list shows as a separate section under a
		// gray separator; clicks on its child views open the chooser just as a row click does.
		InfoItemAdapter userAdapter = createInfoItemAdapter();
		userAdapter.setDefaultViewProvider(new SimpleEditFillViewProvider());
		userAdapter.setOnChildViewClickListener(new OnChildViewClickListener() {
			@Override
			public void onChildViewClicked(BaseAdapter adapter, Object item, int position, View view) {
				InfoItemAdapter.InfoItem infoItem = (InfoItemAdapter.InfoItem) item;
				launchChooseUser(infoItem);
			}
		});
		
		addInfoItem(infoItem, userAdapter);
		adapter.addSection(new GraySeperatorAutoTopAdapterWrapper(userAdapter));
	}
	
	@Override
	protected void onInfoItemClick(final InfoItemAdapter.InfoItem infoItem, View view) {
		super.onInfoItemClick(infoItem, view);
		// Each menu entry uses its label as both id and text, e.g. "3" followed by the localized
		// day word, and that label is what requestCreate later sends as expire_time.
		if("expire_time".equals(infoItem.getId())){
			//day
			List<Menu> menuList = new ArrayList<Menu>();
			String day = WUtils.getString(R.string.day);
			menuList.add(new Menu("1"+day, "1"+day));
			menuList.add(new Menu("3"+day, "3"+day));
			menuList.add(new Menu("7"+day, "7"+day));
			
			MenuFactory.getInstance().showMenu(this, menuList, new OnMenuClickListener() {
				
				@Override
				public void onMenuClicked(Dialog dialog, Menu menu) {
					String day = menu.getText().toString();
					notifyInfoItemChanged(infoItem.getId(), new DataContext(day, day));
				}
			}, new SimpleMenuDialogCreator(getString(R.string.dj_group_expire_time)));
		}else if ("users".equals(infoItem.getId())) {
			launchChooseUser(infoItem);
		}
	}
	
	/**
	 * The current users DataContext is passed as "data", and the launch is registered under this
	 * item's id via registerLaunchInfo.
	 */
	public void launchChooseUser(InfoItemAdapter.InfoItem infoItem){
		Bundle bundle = new Bundle();
		bundle.putBoolean("choose", true);
		bundle.putBoolean("multichoose", true);
		bundle.putBoolean("departselect", true);
		bundle.putString("title", getString(R.string.dj_group_new_add));
		bundle.putSerializable("data", infoItem.mDataContext);
		// Naming the plugin class in the extras is how OrgActivity is given
		// OnChooseUserResultActivityPlugin to handle its OK button.
		SystemUtils.addPluginClassName(bundle, OnChooseUserResultActivityPlugin.class);
		QavsdkApplication.getAppContext().launchOrgActivityForResult(this, bundle, registerLaunchInfo(infoItem.getId()));
	}
	
	/**
	 * Runs inside OrgActivity on OK: it returns the selection as a "result" DataContext, keeping
	 * the chooser's own extras, and finishes the chooser.
	 */
	private static class OnChooseUserResultActivityPlugin extends ActivityPlugin<OrgActivity> implements OrgActivity.OnBtnOkClickPlugin{

		@Override
		public boolean onBtnOkClick(View view) {
			Intent intent = new Intent();
			Bundle bundle = mActivity.getIntent().getExtras();
			if(bundle != null){
				intent.putExtras(bundle);
			}
			StringBuffer sbIds = new StringBuffer(); // UserIds
			StringBuffer sbNames = new StringBuffer(); // UserNames
			StringBuffer sbDeptIds = new StringBuffer(); // DeptIds

			// Names of people and departments all go into the display text, but ids are split:
			// choosing user A (id 5) and department D (id 9) gives text "A,D", id "5" and dept_ids
			// "9".
			for(BaseUser user : mActivity.getChooseItems()){
				sbNames.append(user.getName()).append(",");
				if(user.isDept()){
					sbDeptIds.append(user.getId()).append(",");
				}else{
					sbIds.append(user.getId()).append(",");
				}
			}
			
			// Trailing commas are trimmed with substring; an empty selection still returns
			// RESULT_OK with a DataContext built from an empty string, so the caller gets a result
			// rather than a cancel.
			if(sbNames.length() > 0){
				String name = sbNames.substring(0, sbNames.length() - 1);
				DataContext dataContext = new DataContext("", name);
				if(sbIds.length() > 0){
					dataContext.id = sbIds.substring(0,  sbIds.length() - 1);
				}
				
				dataContext.setItem(new ArrayList<BaseUser>(mActivity.getChooseItems()));
				if(sbDeptIds.length() > 0){
					dataContext.setValue("dept_ids", sbDeptIds.substring(0,  sbDeptIds.length() - 1));
				}else{
					dataContext.removeValue("dept_ids");
				}
				intent.putExtra("result", dataContext);
				mActivity.setResult(Activity.RESULT_OK, intent);
			}else{
				DataContext dataContext = new DataContext("");
				intent.putExtra("result", dataContext);
				mActivity.setResult(Activity.RESULT_OK,intent);
			}
			
			mActivity.finish();
			return true;
		}
		
	}
	
	@Override
	protected void onTabButtonClick(TabButtonAdapter.TabButtonInfo tabButtonInfo, View view) {
		if(tabButtonInfo.getId().equals(getString(R.string.dj_group_create))){
			//create group
			requestCreate();
		}
	}

	@Override
	protected void onHandleCheckInfoItemEmptyEnd(boolean emptyStr) {
		super.onHandleCheckInfoItemEmptyEnd(emptyStr);
		// The create button's enabled state takes the flag from the base class check directly.
		mTabButtonAdapter.setEnableItem(getString(R.string.dj_group_create), emptyStr);
	}
	
	protected void requestCreate(){
		// A request already in flight makes this a no-op, so repeated taps send a single create.
		if (event != null) {
			return;
		}
		
		// If reading any field throws, the error is printed and nothing is pushed, leaving event
		// null so the user can try again.
		try{
			String name = getDataContext("name").showString;
			String expireTime = getDataContext("expire_time").showString;
			// uids is the comma-joined id built by the chooser plugin, and dept_ids its extra
			// value, which is absent when no department was chosen.
			String uids = getDataContext("users").id;
			String deptIds = (String) getDataContext("users").getValue("dept_ids");
			HashMap<String, String> map = new HttpMapValueBuilder()
					.put("name", name)
					.put("uids", uids)
					.put("dept_ids", deptIds)
					.put("expire_time", expireTime)
					.build();
			event = pushEvent("/intercom/phone/edit2", map);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onEventRunEnd(Event eEvent) {
		super.onEventRunEnd(eEvent);
		
		if(eEvent.isEventCode("/intercom/phone/edit2")){
			if(eEvent.isSuccess()){
				  ToastManager.getInstance().show(R.string.group_create_success);
				 setResult(RESULT_OK);
				  finish();
			}
			// Cleared on success and failure alike, so after a failed request the create button
			// works again.
			this.event = null;
		}
	}
	
}
