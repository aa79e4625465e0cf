/*
 * A list adapter whose only row is a RecyclerView grid of group members, five per row, built from
 * ModuleAdapter. update swaps in a new member list and admin flag and then notifies the host list.
 */
package com.garbenor.waiqing.im.ui.activity.social.groupchat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;
import com.garbenor.im.extention.roster.IMContact;

import java.util.ArrayList;
import java.util.List;

public class ModuleContainerAdapter extends SetBaseAdapter{
	
	protected boolean mIsSelfAdmin;
	protected List<IMContact> mIMContacts;
	
	public ModuleContainerAdapter() {
		mIMContacts = new ArrayList<IMContact>();
	}
	
	public ModuleContainerAdapter(List<IMContact> items,boolean isSelfAdmin) {
		mIsSelfAdmin = isSelfAdmin;
		if (items != null) {
			mIMContacts = items;
		}else {
			mIMContacts = new ArrayList<IMContact>();
		}
	}
	
	/**
	 * A null list becomes an empty one. notifyDataSetChanged makes the host list call getView
	 * again, which builds a new grid from the new fields.
	 */
	public void update(List<IMContact> imContacts,boolean isSelfAdmin) {
		mIsSelfAdmin = isSelfAdmin;
		if (imContacts != null) {
			mIMContacts = imContacts;
		}else {
			mIMContacts = new ArrayList<IMContact>();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// A new RecyclerView and ModuleAdapter are built on each call, and convertView is never
		// reused. This is how a redraw picks up the current mIMContacts and mIsSelfAdmin.
		RecyclerView mRecyclerView = new RecyclerView(context);
		mRecyclerView.setBackgroundResource(R.drawable.gen_list_withe);
		mRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));
		ModuleAdapter moduleAdapter = new ModuleAdapter(mIMContacts, mIsSelfAdmin);
		mRecyclerView.setAdapter(moduleAdapter);
		return mRecyclerView;
	}
	@Override
	public int getCount() {
		// The whole grid lives in one row.
		return 1;
	}
	
	
}
