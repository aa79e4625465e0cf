/*
 * Provides a sticky section header that can collapse, for the Version2 field layout, and a nested
 * plain 5dp separator row. The collapsed state lives in the header's own InfoItem check flag. A
 * section is every adapter item after the header up to the next DividerViewProviderVersion2 or the
 * end of the list. Tapping the header hides or shows the section's items with animation, but
 * must-fit items are only refreshed. getView must run before any click, because it stores the
 * adapter that clicks use.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.BlankChecker;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSticky;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType.DividerFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class DividerViewProviderVersion2 implements FillItemViewProvider,BlankChecker ,Version2SperatorProvider ,InfoItemSticky ,OnClickListener{
	
	private boolean mSticky = true;
	private boolean mCanCollapse = true;
	/**
	 * Set on every getView and used by onClick and the traversal; one provider instance shares it
	 * across all the headers it binds.
	 */
	private InfoItemAdapter mAdapter;
	
	public DividerViewProviderVersion2 setDividerFieldsBuilder(DividerFieldsBuilder builder) {
		setSticky(builder.isSticky())
		.setCanCollapse(builder.canCollapse())
		;
		return this;
	}

	public DividerViewProviderVersion2 setSticky(boolean sticky) {
		mSticky = sticky;
		return this;
	}

	public DividerViewProviderVersion2 setCanCollapse(boolean canCollapse) {
		mCanCollapse = canCollapse;
		return this;
	}
	
	@Override
	public boolean equals(Object o) {
		return WUtils.equalsCheckClass(this, o);
	}

	@Override
	public View getView(int position, InfoItem item, View view,ViewGroup parent, InfoItemAdapter adapter) {
		mAdapter = adapter;
		if(view == null){
			// The click listener and the initial hiding are set up only when a new view is
			// inflated, not when a view is recycled.
			view = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_divider);
			if(mCanCollapse){
				view.setOnClickListener(this);
				// A header that is already collapsed hides its section's items without animation;
				// must-fit items stay visible.
				if(isCollapsed(item)){
					traverseCollapseableItem(position, new TraverseHandleCallback() {

						@Override
						protected void onHandle(InfoItem item) {
							if(item.isMustFit() == false){
								mAdapter.hideItem(item);
							}
						}
					});
				}
			}else{
				// Headers that cannot collapse hide the more/collapse label.
				view.findViewById(R.id.tvCollapse).setVisibility(View.GONE);
			}
		}
		// The item and its position are stored as tags, the position under the tvName id, so
		// onClick can find the section from the view alone.
		view.setTag(item);
		view.setTag(R.id.tvName, position);
		InfoItemAdapter.setInfoItemInfo(item, (TextView)view.findViewById(R.id.tvName), item.mNameDisplayer, item.mName);
		if(mCanCollapse){
			TextView tv = view.findViewById(R.id.tvCollapse);
			// A set check flag means collapsed, so the label offers "more" with the open icon;
			// otherwise it offers "collapse" with the folded icon.
			if(item.mIsCheck){
				tv.setText(R.string.more);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_infor_open, 0);
			}else{
				tv.setText(R.string.collapse);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_infor_folded_up, 0);
			}
		}
		return view;
	}
	
	private boolean isCollapsed(InfoItem item){
		return item.mIsCheck;
	}
	
	private void setCollapsed(InfoItem item,boolean collapse){
		item.isCheck(collapse);
	}

	@Override
	public boolean isBlank(InfoItemAdapter adapter, InfoItem item, int position) {
		return true;
	}

	@Override
	public boolean isBottomLine() {
		return false;
	}

	@Override
	public BottomGraySeperatorType getBottomGraySeperator() {
		return BottomGraySeperatorType.NoNeed;
	}

	@Override
	public boolean isAllSeperator() {
		return true;
	}

	@Override
	public boolean isTopGraySeperator() {
		return false;
	}

	@Override
	public boolean isSticky() {
		return mSticky;
	}
	
	/**
	 * Must-fit items met during one click; cleared at the start of each click and refreshed after
	 * the traversal.
	 */
	private List<InfoItem> mNeedRefreshItems = new ArrayList<InfoItem>();
	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if(obj == null || obj instanceof InfoItem == false){
			return;
		}
		final InfoItem item = (InfoItem)obj;
		// This is the position saved at this view's last bind.
		final int position = (Integer) v.getTag(R.id.tvName);
		mNeedRefreshItems.clear();
		// Example: headers at 0 and 4, items 1 to 3, item 2 must-fit. Tapping the expanded header
		// at 0 animates 1 and 3 out, queues 2, marks 0 collapsed and then refreshes 2 and 0;
		// tapping again animates 1 and 3 back in.
		if(isCollapsed(item)){
			traverseCollapseableItem(position, new TraverseHandleCallback() {

				@Override
				protected void onHandle(InfoItem item) {
					checkShowItem(item);
				}
			});
			
			setCollapsed(item, false);
		}else{
			traverseCollapseableItem(position, new TraverseHandleCallback() {
				
				@Override
				protected void onHandle(InfoItem item) {
					checkHideItem(item);
				}
			});
			setCollapsed(item, true);
		}
		for(InfoItem itemRefresh : mNeedRefreshItems){
			mAdapter.notifyItemChanged(itemRefresh);
		}
		// The header is refreshed last, so its label and icon follow the new state.
		mAdapter.notifyItemChanged(item);
	}
	
	private static abstract class TraverseHandleCallback{
		protected abstract void onHandle(InfoItem item);
	}
	
	// Visits the items after the given position up to the next divider
	private void traverseCollapseableItem(int position,TraverseHandleCallback callback){
		// Stops when getItem returns null past the end. Items without a view provider and items
		// with any other provider, Version2SeperatorViewProvider included, count as part of the
		// section.
		while(true){
			InfoItem item = (InfoItem) mAdapter.getItem(++position);
			if(item == null){
				break;
			}else if(item.mViewProvider == null){
				callback.onHandle(item);
			}else if(item.mViewProvider instanceof DividerViewProviderVersion2){
				break;
			}else{
				callback.onHandle(item);
			}
		}
	}
	
	private void checkHideItem(InfoItem item){
		if(item.isMustFit()){
			mNeedRefreshItems.add(item);
		}else{
			mAdapter.animHideItem(item);
		}
	}
	
	private void checkShowItem(InfoItem item){
		if(item.isMustFit()){
			mNeedRefreshItems.add(item);
		}else{
			mAdapter.animShowItem(item);
		}
	}
	
	/**
	 * A fixed 5dp row in the statistic background colour, reused once created; it reports a top
	 * gray separator and no bottom one.
	 */
	public static class Version2SeperatorViewProvider implements FillItemViewProvider,Version2SperatorProvider{

		@Override
		public View getView(int position, InfoItem item, View view,
				ViewGroup parent, InfoItemAdapter adapter) {
			if(view == null){
				view = new View(parent.getContext());
				view.setMinimumHeight(WUtils.dipToPixel(5));
				view.setBackgroundColor(view.getResources().getColor(R.color.statistic_bg));
			}
			return view;
		}
		
		@Override
		public boolean equals(Object o) {
			return WUtils.equalsCheckClass(this, o);
		}

		@Override
		public boolean isBottomLine(){
			return false;
		}

		@Override
		public BottomGraySeperatorType getBottomGraySeperator() {
			return BottomGraySeperatorType.NoNeed;
		}

		@Override
		public boolean isAllSeperator() {
			return true;
		}

		@Override
		public boolean isTopGraySeperator() {
			return true;
		}
	}

}
