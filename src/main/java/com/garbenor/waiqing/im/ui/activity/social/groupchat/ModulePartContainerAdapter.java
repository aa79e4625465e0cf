/*
 * A variant of the member grid that keeps only the first few members. Admins get 8 contact cells,
 * leaving room for the add and remove cells. Others get 10.
 */
package com.garbenor.waiqing.im.ui.activity.social.groupchat;

import com.garbenor.im.extention.roster.IMContact;

import java.util.ArrayList;
import java.util.List;

public class ModulePartContainerAdapter extends ModuleContainerAdapter{
	
	public ModulePartContainerAdapter() {
		mIMContacts = new ArrayList<IMContact>();
	}
	
	public ModulePartContainerAdapter(List<IMContact> items,boolean isSelfAdmin) {
		mIsSelfAdmin = isSelfAdmin;
		// For example, an admin in a 12-member group keeps subList(0, 8) plus 2 action cells,
		// which is 10 cells or two full rows of five. A non-admin keeps 10 contacts. subList
		// returns a view backed by the caller's list, not a copy.
		int max = mIsSelfAdmin ? 8 : 10;
		if (items != null) {
			if (items.size() > max) {
				mIMContacts = items.subList(0, max);
			}else {
				mIMContacts = items;
			}
		}else {
			mIMContacts = new ArrayList<IMContact>();
		}
	}
	
	@Override
	public void update(List<IMContact> imContacts,boolean isSelfAdmin) {
		mIsSelfAdmin = isSelfAdmin;
		int max = mIsSelfAdmin ? 8 : 10;
		if (imContacts != null) {
			if (imContacts.size() > max) {
				mIMContacts = imContacts.subList(0, max);
			}else {
				mIMContacts = imContacts;
			}
		}else {
			mIMContacts = new ArrayList<IMContact>();
		}
		notifyDataSetChanged();
	}
}
