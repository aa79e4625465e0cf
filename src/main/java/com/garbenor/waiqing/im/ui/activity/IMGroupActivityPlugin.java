/*
 * Supplies the data and interactions for IMGroupActivity's list: a contact section and a group
 * section, filled from RosterServicePlugin when the plugin attaches. The group section is replaced
 * whenever a group-list-changed event ends. A tap opens a chat for either item type. A long press
 * on a group shows a shared popup whose single action deletes or quits that group. The popup's
 * content view carries the pressed group in its tag from onItemLongClicked to onClick.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.common.pulltorefresh.OnItemLongClickPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IMGroupActivityPlugin extends ActivityPlugin<PullToRefreshActivity> 
			implements BaseActivity.ActivityEventHandler ,OnItemClickPlugin, OnItemLongClickPlugin,View.OnClickListener{
	
	private IMGroupActivity.OrgGroupAdapter mOrgGroupAdapter = new IMGroupActivity.OrgGroupAdapter();
	private IMGroupActivity.GroupAdapter mAdapter = new IMGroupActivity.GroupAdapter();
	/**
	 * Created on the first long press and reused afterwards; its content view's tag holds the
	 * group the popup is acting on.
	 */
	private PopupWindow mPopupWindow;
	
	/**
	 * The order here is the section order on screen: contacts first, then groups. A new list is
	 * built on each call, but it holds the same two adapter instances.
	 */
	public List<SetBaseAdapter<?>> getAdapters(){
		List<SetBaseAdapter<?>> list = new ArrayList<SetBaseAdapter<?>>();
		list.add(mOrgGroupAdapter);
		list.add(mAdapter);
		return list;
	}
	
	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		Collection<IMGroup> groups = RosterServicePlugin.getInterface().getGroups();
		// The contact section is filled from getFriends, and the group section from getGroups.
		mOrgGroupAdapter.replaceAll(RosterServicePlugin.getInterface().getFriends());
		mAdapter.replaceAll(groups);
		mAdapter.registerItemObserver(
				new CheckNoResultItemObserver(mActivity.getPullToRefreshPlugin()));
		mOrgGroupAdapter.registerItemObserver(
				new CheckNoResultItemObserver(mActivity.getPullToRefreshPlugin()));
		// Only the group section is kept current by this event; the contact section keeps what it
		// received at attach time.
		mActivity.registerActivityEventHandlerEx(RosterServicePlugin.IM_GroupChatListChanged, this);
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.getEventCode() == RosterServicePlugin.IM_GroupChatListChanged){
			// The event's Collection parameter replaces the whole group section rather than being
			// merged into it.
			Collection<IMGroup> collection = event.findParam(Collection.class);
			mAdapter.replaceAll(collection);
		}
	}

	@Override
	public boolean onItemClicked(AdapterView<?> parent, Object item, View view) {
		if(item instanceof IMGroup){
			IMGroup group = (IMGroup) item;
			// Groups and contacts both open a chat but pass different type codes, 2 and 3; any
			// other item returns false and is left to other handlers.
			ActivityType.launchChatActivity(mActivity, 2, group.getId(), group.getName());
			return true;
		}else if(item instanceof IMContact){
			IMContact contact = (IMContact) item;
			ActivityType.launchChatActivity(mActivity, 3, 
					contact.getId(), contact.getName());
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onItemLongClicked(AdapterView<?> parent, Object item,
			View view) {
		if(item instanceof IMGroup){
			IMGroup group = (IMGroup) item;
	        // The click listener is bound only when the popup is created, so it is attached once
	        // no matter how many long presses follow.
	        if(mPopupWindow == null){
	            mPopupWindow = WUtils.createPopupWindow(mActivity, 
	            		R.layout.common_popup, WUtils.dipToPixel(100), WUtils.dipToPixel(52));
	            mPopupWindow.getContentView().findViewById(R.id.viewAdd).setOnClickListener(this);
	        }
	        // Stores the pressed group so onClick can tell which group to act on.
	        mPopupWindow.getContentView().setTag(group);
	        TextView tvAdd = mPopupWindow.getContentView().findViewById(R.id.tvAdd);
	        // The label depends on the local user's member role being "1"; onClick instead chooses
	        // the action with isSelfAdmin.
	        if("1".equals(group.getMemberRole(IMKernel.getLocalUser()))){
	        	tvAdd.setText(R.string.delete_group);
	        }else{
	        	tvAdd.setText(R.string.quit_group);
	        }
	        // Only IMGroup items get the popup; long presses on contacts return false.
	        SystemUtils.showPopupWindowByListItem(mPopupWindow, mActivity.getListView(), view);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewAdd){
			// Reads the group stored by the most recent long press; onClick is only reachable
			// after that press has created the popup.
			IMGroup group = (IMGroup) mPopupWindow.getContentView().getTag();
			if(group.isSelfAdmin()){
				mActivity.pushEvent(RosterServicePlugin.IM_DeleteGroupChat, group.getId());
			}else{
				mActivity.pushEvent(RosterServicePlugin.IM_QuitGroupChat, group.getId());
			}
			mPopupWindow.dismiss();
		}
	}

}
