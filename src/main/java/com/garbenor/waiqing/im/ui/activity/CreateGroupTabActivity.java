/*
 * Runs the group-creation screen, which embeds child activities through the local activity
 * manager. An address-book picker starts in onCreate, and startOrgActivity can stack an
 * organisation picker on top of it. The address-book child is started with ChoosePlugin, which
 * builds the shared choose plugin and stores it in mChoosePlugin, so add, remove and isChoosed
 * work only after that child is created. Every selection change refreshes both children and
 * forwards choose-change callbacks to the organisation child. OK sends the chosen users and
 * departments as a CreateGroup request, and the screen finishes when that event ends.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.R;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.ChooseBtnActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.ChooseItemAdapter;
import com.garbenor.waiqing.ui.a.multilevel.ChooseItemAdapterActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.HListView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class CreateGroupTabActivity extends XActivityGroup implements View.OnClickListener, EventManager.OnEventListener{
	
	
	/**
	 * Static, so a class set through setCreateGroupTabActivity is used by every later launch call
	 * in the process.
	 */
	private static Class<? extends CreateGroupTabActivity> sCreateGroupTabActivityClass = CreateGroupTabActivity.class;
	
	public static void setCreateGroupTabActivity(
			Class<? extends CreateGroupTabActivity> activity){
		sCreateGroupTabActivityClass = activity;
	}
	
	public static void launch(Activity activity){
		SystemUtils.launchActivity(activity, sCreateGroupTabActivityClass);
	}
	
	private ViewGroup mViewContent;
	private TextView mBtnOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsXProgressFocusable(true);
		// The CreateGroup runner is registered here, before onClick can push that event.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.CreateGroup,
				new SimpleRunner(URLUtils.CreateGroup));
		
		mViewContent = (ViewGroup) findViewById(R.id.viewContent);
		mBtnOK = (TextView) findViewById(R.id.btnOK);
		
		mBtnOK.setOnClickListener(this);
		// The child's id comes from this intent through WUtils.getActivityId, and later lookups
		// rebuild the same intent to find it. The field initializer has already run, so a subclass
		// must set the class before calling super.onCreate.
		Intent intent = new Intent(this, mCreateGroupFromAdbActivityClass);
		// Only the address-book child gets ChoosePlugin, and attaching it is what fills
		// mChoosePlugin.
		SystemUtils.addPluginClassName(intent, ChoosePlugin.class);
		mViewContent.addView(getLocalActivityManager().startActivity(
				WUtils.getActivityId(intent), intent).getDecorView());
	}
	
	protected Class<? extends CreateGroupFromAdbActivity> mCreateGroupFromAdbActivityClass = 
			CreateGroupFromAdbActivity.class;
	protected Class<? extends CreateGroupFromOrgActivity> mCreateGroupFromOrgActivityClass = 
			CreateGroupFromOrgActivity.class;
	
	public void setCreateGroupFromAdbActivityClass(Class<? extends CreateGroupFromAdbActivity> activity){
		mCreateGroupFromAdbActivityClass = activity;
	}
	
	public void setCreateGroupFromOrgActivityClass(Class<? extends CreateGroupFromOrgActivity> activity){
		mCreateGroupFromOrgActivityClass = activity;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.im_activity_creategrouptab;
	}
	
	/**
	 * Looks up each child by the id derived from its class; a child that has not been started
	 * returns null and is skipped.
	 */
	public void invalidateChildActivity(){
		Intent intent = new Intent(this, mCreateGroupFromAdbActivityClass);
		CreateGroupFromAdbActivity createGroupFromAbdActivity = 
				(CreateGroupFromAdbActivity) getLocalActivityManager().getActivity
				(WUtils.getActivityId(intent));
		if(createGroupFromAbdActivity != null){
			createGroupFromAbdActivity.invalidateList();
		}
		Intent orgIntent = new Intent(this, mCreateGroupFromOrgActivityClass);
		CreateGroupFromOrgActivity orgActivity = (CreateGroupFromOrgActivity) 
				getLocalActivityManager().getActivity(WUtils.getActivityId(orgIntent));
		if(orgActivity != null){
			orgActivity.invalidateListViews();
		}
	}
	
	/**
	 * Each call adds another decor view to mViewContent; finishFromChild removes the organisation
	 * view again.
	 */
	public void startOrgActivity(){
		Intent intent = new Intent(this, mCreateGroupFromOrgActivityClass);
		mViewContent.addView(getLocalActivityManager().startActivity(
				WUtils.getActivityId(intent), intent).getDecorView());
	}
	
	public void addChooseItem(BaseUser item){
		mChoosePlugin.addChooseItem(item);
	}
	
	public void removeChooseItem(BaseUser item){
		mChoosePlugin.removeChooseItem(item);
	}
	
	public boolean isChoosed(BaseUser item){
		return mChoosePlugin.isChooseItem(item);
	}

	/**
	 * While the organisation child exists, back closes only that child and returns to the
	 * address-book list.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, mCreateGroupFromOrgActivityClass);
		Activity activity = getLocalActivityManager().getActivity(WUtils.getActivityId(intent));
		if (activity == null) {
			super.onBackPressed();
		} else {
			finishFromChild(activity);
		}
	}
	
	@Override
	public void finishFromChild(Activity child) {
		Intent intent = new Intent(this, mCreateGroupFromOrgActivityClass);
		Activity activity = getLocalActivityManager().getActivity(WUtils.getActivityId(intent));
		if (activity == null) {
			super.finishFromChild(child);
		} else {
			mViewContent.removeView(activity.getWindow().getDecorView());
			SystemUtils.destroy(this, WUtils.getActivityId(intent));
			Intent createGroupFromAdbIntent = new Intent(this, mCreateGroupFromAdbActivityClass);
			CreateGroupFromAdbActivity createGroupFromAdbActivity = 
					(CreateGroupFromAdbActivity) getLocalActivityManager().
					getActivity(WUtils.getActivityId(createGroupFromAdbIntent));
			if(createGroupFromAdbActivity != null){
				createGroupFromAdbActivity.invalidateList();
			}
		}
	}
	
	/**
	 * Assigned only in ChoosePlugin.onAttachActivity and null until then.
	 */
	ChooseActivityPlugin<BaseUser> mChoosePlugin;
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnOK){
			// With nothing chosen, OK does nothing.
			if(mChoosePlugin.getChooseCount() > 0){
				showXProgressDialog();
				HashMap<String, String> hashmap = new HashMap<String, String>();
				WUtils.buildUserAndDeptHttpValues(mChoosePlugin.getChooseItems(), hashmap);
				AndroidEventManager.getInstance().pushEventEx(URLUtils.CreateGroup, this, hashmap);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Dismisses the progress dialog and finishes whenever the CreateGroup event ends; the
		// event's result is not checked here.
		if (event.isEventCode(URLUtils.CreateGroup)) {
			dismissXProgressDialog();
			finish();
		}
	}
	
	public ViewGroup getViewContent(){
		return mViewContent;
	}
	
	public ChooseActivityPlugin<BaseUser> getChoosePlugin(){
		return mChoosePlugin;
	}
	
	/**
	 * Attached to the address-book child. It supplies item parents and sibling lists to the choose
	 * plugin and makes the choice multi-select with departments selectable.
	 */
	private static class ChoosePlugin extends ActivityPlugin<BaseActivity>
        implements ChooseActivityPlugin.ItemParentProvider<BaseUser>,ChooseActivityPlugin.ChooseParamProvider<BaseUser>{
		
		/**
		 * Caches a parent department id to its child collection, filled lazily by getBrothers and
		 * never cleared.
		 */
		private HashMap<String,Collection<BaseUser>> mMapDeptIdToChilds = new HashMap<String, Collection<BaseUser>>();

		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			activity.registerActivityEventHandlerEx(URLUtils.CreateGroup, 
					new CreateGroupActivityEventHandler());
			// Requires the child to be hosted inside a CreateGroupTabActivity, or this cast fails.
			final CreateGroupTabActivity parent = (CreateGroupTabActivity) activity.getParent();
			ChooseActivityPlugin<BaseUser> choosePlugin = new ChooseActivityPlugin<BaseUser>(){

				@Override
				public void addChooseItem(BaseUser item) {
					// A non-department item that is the local user is never added or removed, and
					// no refresh happens for it.
					if(!item.isDept() && IMKernel.isLocalUser(item.getId())){
						return;
					}
					super.addChooseItem(item);
					parent.invalidateChildActivity();
				}

				@Override
				public void removeChooseItem(BaseUser item) {
					if(!item.isDept() && IMKernel.isLocalUser(item.getId())){
						return;
					}
					super.removeChooseItem(item);
					parent.invalidateChildActivity();
				}

				@Override
				public BaseUser onConvertItem(BaseUser item) {
					if(item.getClass() == BaseUser.class){
						return item;
					}
					BaseUser result = new BaseUser(item.getId());
					result.setName(item.getName());
					result.setIsDept(item.isDept());
					result.mParent = item.mParent;
					return result;
				}
				
			}.setItemParentProvider(this)
			 .setChooseParamProvider(this);
			activity.registerPlugin(choosePlugin);
			parent.mChoosePlugin = choosePlugin;
			
			// The choose strip and OK button belong to the parent's layout, although their plugins
			// are registered on the child.
			HListView hListView = (HListView) parent.findViewById(R.id.lvChoose);
			activity.registerPlugin(new ChooseBtnActivityPlugin<BaseUser>(parent.mBtnOK));
			activity.registerPlugin(new ChooseItemAdapterActivityPlugin(
					new ChooseItemAdapter()).setHListView(hListView, parent.mChoosePlugin));

			activity.registerPlugin(new ChooseActivityPlugin.ChooseChangePlugin<BaseUser>(){
				@Override
				public void onChooseChanged(ChooseActivityPlugin<BaseUser> plugin) {
					// ChoosePlugin.this.mActivity is used because the local variable named
					// activity shadows the outer one.
					Intent intent = new Intent(ChoosePlugin.this.mActivity, parent.mCreateGroupFromOrgActivityClass);
					CreateGroupFromOrgActivity activity = (CreateGroupFromOrgActivity) 
							parent.getLocalActivityManager().getActivity(WUtils.getActivityId(intent));
					if(activity != null){
						for(ChooseActivityPlugin.ChooseChangePlugin item : 
							activity.getPlugins(ChooseActivityPlugin.ChooseChangePlugin.class)){
							item.onChooseChanged(plugin);
						}
					}
				}
				
			});
		}

		@Override
		public BaseUser getParent(BaseUser item) {
			return item.mParent;
		}

		@Override
		public Collection<BaseUser> getBrothers(BaseUser item) {
			if (item.mParent != null) {
				Collection<BaseUser> brothers = mMapDeptIdToChilds.get(item
						.mParent.getId());
				if (brothers == null) {
					CreateGroupTabActivity parent = (CreateGroupTabActivity) mActivity
							.getParent();
					Intent intent = new Intent(mActivity,
							parent.mCreateGroupFromOrgActivityClass);
					CreateGroupFromOrgActivity activity = (CreateGroupFromOrgActivity) parent
							.getLocalActivityManager().getActivity(
									WUtils.getActivityId(intent));
					if (activity != null) {
						BaseUserMultiLevelActivity.LevelInfo levelInfo = activity.findLevel(item);
						if (levelInfo != null) {
							brothers = levelInfo.mAdapter.getAllItem();
							mMapDeptIdToChilds.put(item.mParent.getId(), brothers);
						}
					}
				}
				if (brothers == null) {
					return Collections.emptyList();
				}
				return brothers;
			} else {
				return Collections.emptyList();
			}
		}
		
		@Override
		public boolean isParentEquals(BaseUser user, BaseUser other) {
			// Only two departments with equal ids match; two users never count as the same parent.
			return (user.isDept() && other.isDept()) && (TextUtils.equals(user.getId(), other.getId()));
		}

		@Override
		public boolean isDepartSelectable() {
			return true;
		}

		@Override
		public boolean isMultiChoose() {
			return true;
		}

		@Override
		public boolean isNoItem(BaseUser item) {
			return false;
		}
		
	}
}
