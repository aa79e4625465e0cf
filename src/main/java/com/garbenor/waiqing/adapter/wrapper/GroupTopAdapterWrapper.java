/*
 * Places a wrapped list adapter under a group header that can be collapsed and hidden. getTopView
 * builds the header from a layout, wires its ivIcon child to toggle expansion and lets a
 * TitleSetter fill in the title. setExpand passes the expansion state on to the wrapped adapter
 * when it is Hideable. getCount reports 0 when the group is hidden, 1 when it is collapsed, and
 * the parent's full count when it is expanded.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.Hideable;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.utils.SystemUtils;

//分类
public class GroupTopAdapterWrapper extends AutoTopAdapterWrapper implements OnClickListener,Hideable{

	/**
	 * True while the group's rows are shown; groups start expanded.
	 */
	boolean expand = true;
	
	public interface OnExpandListener{
		public void onExpand(boolean isExpand);
	}
	public static class SimpleTitleSetter implements TitleSetter{
		String mId;
		String mName;
		
		/**
		 * Uses the name as both the id and the displayed text.
		 */
		public SimpleTitleSetter(String name){
			this(name, name);
		}
		public SimpleTitleSetter(String id,String name) {
			mId = id;
			mName = name;
		}

		@Override
		public void onSetTitle(SimpleViewHolder holder,View group_top_view) {
			TextView tv = (TextView) holder.findView(R.id.tvName);
			// Layouts without a tvName child are left untouched.
			if(tv != null){
				holder.setText(R.id.tvName, mName);
				SystemUtils.setTextColorResId(tv, R.color.normal_black);
			}
		}
		
	}
	
	public static interface TitleSetter{
		public void onSetTitle(SimpleViewHolder holder,View group_top_view);
	}
	
	OnExpandListener mOnExpandListener;
	
	TitleSetter mTitleSetter;
	
	private int mLayoutId;
	
	public GroupTopAdapterWrapper(ListAdapter adapter) {
		super(adapter);
		mLayoutId = R.layout.group_top_title_adapter;
	}
	
	public GroupTopAdapterWrapper(ListAdapter adapter,int layoutId) {
		super(adapter);
		mLayoutId = layoutId;
	}
	
	public GroupTopAdapterWrapper(ListAdapter adapter,TitleSetter titleSetter) {
		super(adapter);
		mLayoutId = R.layout.group_top_title_adapter;
		mTitleSetter = titleSetter;
	}
	
	public GroupTopAdapterWrapper(ListAdapter adapter,String name) {
		this(adapter, new SimpleTitleSetter(name));
	}
	
	/**
	 * Delegates to the TitleSetter constructor, which sets the default layout, and then replaces
	 * that layout.
	 */
	public GroupTopAdapterWrapper(ListAdapter adapter,int layoutId,String name) {
		this(adapter, new SimpleTitleSetter(name));
		mLayoutId = layoutId;
	}
	
	public GroupTopAdapterWrapper setTitleSetter(TitleSetter titleSetter){
		mTitleSetter = titleSetter;
		notifyDataSetChanged();
		return this;
	}
	
	@Override
	public int getCount() {
		// When hidden it gives 0 whatever the expansion state; visible and collapsed gives 1;
		// visible and expanded gives super.getCount().
		return mIsShow ? (expand ? super.getCount() : 1) : 0;
	}
	
	/**
	 * Passes the new state to a Hideable wrapped adapter as its show flag before refreshing, so
	 * both change together.
	 */
	public void setExpand(boolean expand){
		this.expand = expand;
		if(mWrappedAdapter instanceof Hideable){
			Hideable hideable = (Hideable) mWrappedAdapter;
			hideable.setIsShow(expand);
		}
		notifyDataSetChanged();
	}
	
	public GroupTopAdapterWrapper setOnExpandListener(OnExpandListener listener){
		mOnExpandListener = listener;
		return this;
	}
	
	public TitleSetter getTitleSetter(){
		return mTitleSetter;
	}
	
	@Override
	public View getTopView(View view, ViewGroup parent) {
		// Inflates only when no view is reused; everything after runs on every bind, so the icon,
		// callback and title follow the current state.
		if(view == null){
			view = SystemUtils.inflate(parent.getContext(), mLayoutId);
		}
		SimpleViewHolder holder = SimpleViewHolder.get(view);
		View iconView = holder.findView(R.id.ivIcon);
		if(iconView != null){
			iconView.setOnClickListener(this);
			// The icon is selected while collapsed, so a selector drawable can show the collapsed
			// state.
			iconView.setSelected(!expand);
		}
		if(mOnExpandListener != null){
			// Fires on every header bind, not only when the expansion state changes.
			mOnExpandListener.onExpand(expand);
		}
		if(mTitleSetter != null){
			mTitleSetter.onSetTitle(holder,view);
		}
		return view;
	}


	@Override
	public void onClick(View v) {
		// Only clicks on the icon toggle the group.
		if(v.getId() == R.id.ivIcon){
			setExpand(!expand);
		}
	}
	
	/**
	 * Visibility of the whole group, kept separate from expand.
	 */
	private boolean mIsShow = true;
	@Override
	public void setIsShow(boolean b) {
		if(mIsShow != b){
			mIsShow = b;
			notifyDataSetChanged();
		}
	}
	@Override
	public boolean isShow() {
		return mIsShow;
	}
	
	public boolean isExpand(){
		return expand;
	}
	
	public void toggleExpand(){
		setExpand(!expand);
	}

}
