/*
 * Flattens a list of groups into one list of rows, where each shown group gives a head row
 * followed by its children unless it is collapsed. A group's child count is found by loading its
 * items into the item adapter and asking the wrapped adapter (the child adapter if set, else the
 * item adapter) for its count, so that shared item adapter always holds whichever group was looked
 * at last. Row lookups walk the groups from the start each time, while the total row count is
 * cached until notifyDataSetChanged. setItemAdaper must be called before any count or view is
 * requested.
 */
package com.garbenor.waiqing.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.R;

import java.util.List;

public abstract class DataGroupAdapter<Item,Group extends DataGroupAdapter.DataGroupInterface<Item>> 
							extends SetBaseAdapter<Group> implements View.OnClickListener{
	
	/**
	 * Describes one flat row: itemOffset 0 is the group's head, and n greater than 0 is the n-th
	 * child, counted from 1; groupIndex counts every group in the list, including empty groups
	 * that were skipped.
	 */
	public static class PosInfo<Group,Item>{
		public Group group;
		public Item item;
		public int itemOffset;
		public int groupIndex;
		
		public boolean isHead(){
			return itemOffset == 0;
		}
	}
	
	public static interface DataGroupInterface<E>{
		public List<E> getDataItems();
	}
	
	public static interface ItemAdapterInterface<Group>{
		
		public void setDataGroup(Group group);
	}
	
	public static interface ItemFinder<Group,Item>{
		public boolean isFindGroup(Group group);
		public boolean isFindItem(Item item);
	}
	
	/**
	 * Refilled with a group's items by getChildSize and getView, so what it holds depends on the
	 * last group measured.
	 */
	private SetBaseAdapter<Item> mItemAdapter;
	
	
	private BaseAdapter mChildAdapter;
	private boolean mIsCollapseGroup;	
	/**
	 * Defaults to true, so groups with no children get no head row.
	 */
	private boolean mFilterChildEmpty;
	
	/**
	 * Keyed by the group's hashCode, so two groups with equal hash codes share one collapsed
	 * state.
	 */
	private SparseBooleanArray mMapGroupCollapse;
	
	public DataGroupAdapter(){
		mPosInfo = new PosInfo<Group, Item>();
		// -1 marks the row count as not yet computed.
		mCount = -1;
		
		mFilterChildEmpty = true;
		
		mMapGroupCollapse = new SparseBooleanArray();
	}
	
	public DataGroupAdapter<Item,Group> setItemAdaper(SetBaseAdapter<Item> itemAdapter){
		mItemAdapter = itemAdapter;
		return this;
	}
	
	public DataGroupAdapter<Item,Group> setChildAdapter(BaseAdapter childAdapter){
		mChildAdapter = childAdapter;
		return this;
	}
	
	public DataGroupAdapter<Item,Group> setIsCollapseGroup(boolean collapse){
		mIsCollapseGroup = collapse;
		return this;
	}
	
	public DataGroupAdapter<Item,Group> setIsFilterChildEmpty(boolean filter){
		mFilterChildEmpty = filter;
		return this;
	}
	
	public boolean isCollapseGroup(){
		return mIsCollapseGroup;
	}
	
	
	/**
	 * One instance is reused for every lookup, so a PosInfo returned by getItem is overwritten by
	 * the next call.
	 */
	private PosInfo<Group,Item> mPosInfo;
	
	private int mCount;
	
	@Override
	public int getCount() {
		// A head row is added for each shown group, and its child rows are added only while the
		// group is expanded.
		if(mCount == -1){
			int pos = 0;
			int childSize;
			for(Group group:mListObject){
				childSize = getChildSize(group);
				if(childSize > 0 || mFilterChildEmpty == false){
					pos++;
					if(isCollapse(group) == false){
						pos+=childSize;
					}
				}
			}
			mCount = pos;
		}
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return calculatePosInfo(position);
	}
	
	/**
	 * Returns the flat row of the first group or item the finder matches, or -1. Example: groups A
	 * (2 items), B (0 items), C (3 items), all expanded. Finding C's second item gives pos 2 after
	 * A's items, 3 after A's head, and B adds nothing, so the result is 3 + 1 + 1 = 5.
	 */
	public int getPosition(ItemFinder<Group,Item> itemFinder){
		int pos = 0;
		int childSize;
		for(Group group:mListObject){
			childSize = getChildSize(group);
			// A matched group with no children ends the search with -1 instead of returning a row.
			if(itemFinder.isFindGroup(group)){
				if(childSize > 0){
					return pos;
				}else{
					break;
				}
			}
			if(childSize > 0 || mFilterChildEmpty == false){
				if(isCollapse(group) == false){
					int index = 0;
					for(Item item:group.getDataItems()){
						if(itemFinder.isFindItem(item)){
							return pos + index + 1;
						}
						++index;
					}
					pos += childSize;
				}
			}
			// The head is counted after the group's items, because a matched item's row already
			// adds 1 for its head.
			if(childSize > 0 || mFilterChildEmpty == false){
				pos++;
			}
		}
		return -1;
	}
	
	public boolean isCollapse(Group group){
		return mMapGroupCollapse.get(group.hashCode(), false);
	}
	
	@Override
	public void notifyDataSetChanged() {
		mCount = -1;
		super.notifyDataSetChanged();
	}
	
	/**
	 * Finds the group whose row range [pos, end) holds position. Example: A (2 items), B (0 items,
	 * filtered), C (3 items): A spans 0 to 3, B spans 3 to 3, C spans 3 to 7. Position 4 then
	 * gives C, itemOffset 1, groupIndex 2, and the item at child index 0.
	 */
	protected PosInfo<Group,Item> calculatePosInfo(int position){
		int pos = 0;
		int childSize;
		int groupIndex = 0;
		for(Group group:mListObject){
			childSize = getChildSize(group);
			int end = pos;
			if(childSize > 0 || mFilterChildEmpty == false){
				end = pos + 1;
				if(isCollapse(group) == false){
					end += childSize;
				}	
			}
			if(position < end){
				int itemOffset = position - pos;
				mPosInfo.group = group;
				mPosInfo.itemOffset = itemOffset;
				mPosInfo.groupIndex = groupIndex;
				if(itemOffset == 0){
					mPosInfo.item = null;
				}else{
					// The wrapped adapter holds this group's items here, because getChildSize just
					// loaded them.
					mPosInfo.item = (Item) getWrapAdapter().getItem(itemOffset - 1);
				}
				return mPosInfo;
			}
			pos = end;
			groupIndex++;
		}
		
		// A position past the last row yields an empty PosInfo whose itemOffset of 0 makes isHead
		// true.
		mPosInfo.group = null;
		mPosInfo.item = null;
		mPosInfo.groupIndex = 0;
		mPosInfo.itemOffset = 0;
		return mPosInfo;
	}
	
	protected int getChildSize(Group group){
		// Has a side effect: every child count replaces the item adapter's contents with this
		// group's items.
		mItemAdapter.replaceAll(group.getDataItems());
		return getWrapAdapter().getCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		PosInfo<Group, Item> posInfo = calculatePosInfo(position);
		if(posInfo.isHead()){
			// Head rows use the type one past the wrapped adapter's own types, which is why
			// getViewTypeCount adds 1.
			return getWrapAdapter().getViewTypeCount();
		}else{
			return getWrapAdapter().getItemViewType(posInfo.itemOffset - 1);
		}
	}
	
	protected boolean isHeadViewType(int viewType){
		return viewType == getWrapAdapter().getViewTypeCount();
	}
	
	@Override
	public int getViewTypeCount() {//给组头预留一个ViewType
		return getWrapAdapter().getViewTypeCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PosInfo<Group, Item> posInfo = calculatePosInfo(position);
		if(posInfo.isHead()){
			View v = getGroupHeadView(posInfo.group, position, convertView, parent);
			// Head views are made clickable only in collapse mode, and the group is stored in the
			// tag that onClick reads.
			if(mIsCollapseGroup){
				v.setTag(R.id.view, posInfo.group);
				v.setOnClickListener(this);
			}
			return v;
		}else{
			// The item adapter is reloaded because lookups for other rows may have left another
			// group's items in it.
			mItemAdapter.replaceAll(posInfo.group.getDataItems());
			if(mChildAdapter != null && mChildAdapter instanceof ItemAdapterInterface){
				((ItemAdapterInterface<Group>)mChildAdapter).setDataGroup(posInfo.group);
			}
			if(mItemAdapter instanceof ItemAdapterInterface){
				((ItemAdapterInterface<Group>)mItemAdapter).setDataGroup(posInfo.group);
			}
			// itemOffset - 1 turns the 1-based child offset into an index within the group.
			return getItemView(posInfo, posInfo.item, posInfo.itemOffset - 1, convertView, parent);
		}
	}
	
	public View getItemView(PosInfo<Group,Item> posInfo,Item item,int position,View convertView, ViewGroup parent){
		return getWrapAdapter().getView(position, convertView, parent);
	}
	
	public abstract View getGroupHeadView(Group group,int position,View convertView, ViewGroup parent);
	
	protected BaseAdapter getWrapAdapter(){
		return mChildAdapter == null ? mItemAdapter : mChildAdapter;
	}
	
	public int getGroupCount(){
		return mListObject.size();
	}
	
	@Override
	public void onClick(View v) {
		if(mIsCollapseGroup){
			Object tag = v.getTag(R.id.view);
			if(tag != null && tag instanceof DataGroupInterface){
				int hashCode = tag.hashCode();
				// Flips the group's collapsed flag, and notifyDataSetChanged then clears the
				// cached count so the rows are rebuilt.
				boolean prev = mMapGroupCollapse.get(hashCode, false);
				if(prev){
					mMapGroupCollapse.put(hashCode, false);
				}else{
					mMapGroupCollapse.put(hashCode, true);
				}
				notifyDataSetChanged();
			}
		}
	}
}
