/*
 * Lets the user choose which filter items are shown and in what order. The list passed in
 * Extra_Filters is split on a background thread into chosen and hidden items, each sorted by
 * mPosition. The two groups are shown as separate sections under headers, and only the chosen
 * section can be reordered. Toggling an item moves it between the two adapters and renumbers it.
 * Submit is enabled only after a change; it saves every item through FindSettingsHelper and
 * returns the list as the result.
 */
package com.garbenor.waiqing.activity.fun;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.adapter.wrapper.SortableAdapterWrapper;
import com.garbenor.waiqing.ui.a.filteritem.FilterItemInfo;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FindSettingsActivity extends PullToRefreshActivity {
	
	public final static String Extra_Filters = "findfilters";
	
	ArrayList<FilterItemInfo> mFilterItems;
	ItemAdapter mItemAdapter;
	ItemAdapter mItemAdapter2;
	
	boolean mChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so mFilterItems is already set if the base class builds the
		// adapter during it.
		mFilterItems = (ArrayList<FilterItemInfo>) getIntent().getSerializableExtra(Extra_Filters);
		super.onCreate(savedInstanceState);
		disableRefresh();
		if(getButtonBack() != null){
			getButtonBack().setVisibility(View.GONE);
		}
		final TextView tvCancel = (TextView) WUtils.addTextButtonInTitleLeft(mRelativeLayoutTitle, R.string.cancel);
		tvCancel.setBackgroundResource(0);
		tvCancel.setTextColor(tvCancel.getResources().getColor(R.color.blue));
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		addTextButtonInTitleRight(R.string.submit);
		// Stays disabled until notifyChooseChanged runs, so an unchanged list cannot be submitted.
		WUtils.setViewEnable(this.getBaseScreen().getViewTitleRight(), false);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = false;
		baseAttribute.mTitleTextStringId = R.string.find_settings;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		final SectionAdapter sectionAdapter = new SectionAdapter();
		
		final SimpleTextViewAdapter titleAdapter = new SimpleTextViewAdapter(this);
		titleAdapter.setText(getString(R.string.find_choosed ,"0"));
		titleAdapter.setColorResId(R.color.gray);
		titleAdapter.setPadding(14, 12, 12, 12);
		titleAdapter.getTextView().setBackgroundColor(Color.parseColor("#ececec"));
		sectionAdapter.addSection(titleAdapter);
		
		// The wrapper lets the chosen section be reordered by dragging the R.id.viewSort handle
		// and applies each move through ItemAdapter.swapItem.
		SortableAdapterWrapper wrapper = new SortableAdapterWrapper(mItemAdapter = new ItemAdapter(),getListView()).setSortViewId(R.id.viewSort);
		sectionAdapter.addSection(wrapper);
		
		// The header count starts at "0" and follows the chosen adapter's size as items load or
		// are toggled.
		mItemAdapter.registerItemObserver(new SetBaseAdapter.ItemObserver() {
			
			@Override
			public void onItemCountChanged(SetBaseAdapter<?> adapter) {
				titleAdapter.setText(getString(R.string.find_choosed ,""+adapter.getCount()));
			}
		});
		
		SimpleTextViewAdapter titleAdapterHide = new SimpleTextViewAdapter(this);
		titleAdapterHide.getTextView().setBackgroundColor(Color.parseColor("#ececec"));
		titleAdapterHide.setText(getString(R.string.find_choose_item));
		titleAdapterHide.setColorResId(R.color.gray);
		titleAdapterHide.setPadding(14, 12, 12, 12);
		sectionAdapter.addSection(titleAdapterHide);
		
		mItemAdapter2 = new ItemAdapter();
		sectionAdapter.addSection(mItemAdapter2);
		
		// Filled off the main thread and given to the adapters only in the posted runnable, so the
		// adapters are changed only on the main thread.
		final ArrayList<FilterItemInfo> chooses = new ArrayList<FilterItemInfo>();
		final ArrayList<FilterItemInfo> hides = new ArrayList<FilterItemInfo>(); 
		
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				for(FilterItemInfo itemInfo : mFilterItems){
					// Items rejected by isRealFilter go into neither list, and because submit
					// rebuilds mFilterItems from the two adapters they are also absent from the
					// returned list.
					if(WUtils.isRealFilter(itemInfo)){
						if(itemInfo.isVisiable()){
							chooses.add(itemInfo);
						}else{
							hides.add(itemInfo);
						}
					}
				}
				Collections.sort(chooses, new Comparator<FilterItemInfo>() {

					@Override
					public int compare(FilterItemInfo lhs, FilterItemInfo rhs) {
						return lhs.mPosition - rhs.mPosition;
					}
				});
				Collections.sort(hides, new Comparator<FilterItemInfo>() {

					@Override
					public int compare(FilterItemInfo lhs, FilterItemInfo rhs) {
						return lhs.mPosition - rhs.mPosition;
					}
				});
				XApplication.getMainThreadHandler().post(new Runnable() {
					
					@Override
					public void run() {
						mItemAdapter.replaceAll(chooses);
						mItemAdapter2.replaceAll(hides);
					}
				});
			}
		});
		
		return sectionAdapter;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(mChanged){
			// Rebuilt with chosen items first and hidden items after, matching the mPosition
			// numbering.
			mFilterItems.clear();
			mFilterItems.addAll(mItemAdapter.getAllItem());
			mFilterItems.addAll(mItemAdapter2.getAllItem());
			for(int i = 0; i < mFilterItems.size(); i++){
				FilterItemInfo item = mFilterItems.get(i);
				item.mPosition = i;
				item.mVisible = i < mItemAdapter.getCount() ? 0 : 1;
			}
			showXProgressDialog();
			XApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					// Every item is written under one find id, updating an existing row or
					// inserting a new one.
					String id = FindSettingsHelper.getFindId(FindSettingsActivity.this);
					for(FilterItemInfo info : mFilterItems){
						FindSettingsHelper.updateOrInsert(id, info);
					}
					XApplication.getMainThreadHandler().post(new Runnable() {
						
						@Override
						public void run() {
							dismissXProgressDialog();
							Intent intent = new Intent();
							// The result carries the reordered list, with mPosition and mVisible
							// renumbered from the two sections before saving.
							intent.putExtra(Extra_Filters, mFilterItems);
							setResult(RESULT_OK,intent);
							finish();
						}
					});
				}
			});
		}
	}
	
	public boolean isChoosed(FilterItemInfo info){
		// Membership in the chosen adapter decides the state, using FilterItemInfo equality.
		return mItemAdapter.getAllItem().contains(info);
	}
	
	public void toggleChoose(FilterItemInfo info){
		if(isChoosed(info)){
			hide(info);
		}else{
			visible(info);
		}
	}
	
	public void visible(FilterItemInfo info){
		mItemAdapter2.removeItem(info);
		mItemAdapter.addItem(info);
		// Appended at the end of the chosen list: with 2 items already chosen, the count becomes 3
		// and mPosition becomes 2.
		info.mPosition = mItemAdapter.getCount() - 1;
		// mVisible 0 marks a chosen item, 1 a hidden one.
		info.mVisible = 0;
		notifyChooseChanged();
	}
	
	public void hide(FilterItemInfo info){
		mItemAdapter.removeItem(info);
		mItemAdapter2.addItem(info);
		info.mVisible = 1;
		// Hidden positions continue after the chosen ones: with 3 chosen and 2 hidden after the
		// add, mPosition = 3 + 1 = 4.
		info.mPosition = countHideItem(mItemAdapter2.getCount()-1);
		notifyChooseChanged();
	}
	
	public int countHideItem(int position){
		// Example: with 3 chosen items, hidden row 0 gets position 3.
		return mItemAdapter.getCount() + position;
	}
	
	public void notifyChooseChanged(){
		mChanged = true;
		WUtils.setViewEnable(this.getBaseScreen().getViewTitleRight(), true);
	}
	
	/**
	 * Used for both sections. Each bind checks membership in the chosen adapter and rewrites
	 * mPosition and mVisible, so the stored values follow the displayed order after swaps.
	 */
	private class ItemAdapter extends SetBaseAdapter<FilterItemInfo> 
								implements SortableAdapterWrapper.Swapable,View.OnClickListener{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.find_settings_item);
				// The click listener is attached once per inflated view; the item it acts on comes
				// from the tag refreshed on every bind.
				SimpleViewHolder.get(convertView).findView(R.id.toggle).setOnClickListener(this);
			}
			SimpleViewHolder viewHolder = SimpleViewHolder.get(convertView);
			FilterItemInfo item = (FilterItemInfo) getItem(position);
			viewHolder.setText(R.id.tvName, item.getName());
			if(isChoosed(item)){
				item.mPosition = position;
				item.mVisible = 0;
				viewHolder.show(R.id.viewSort);
				viewHolder.setImageResId(R.id.toggle, R.drawable.gen2_icon_del);
			}else{
				item.mPosition = FindSettingsActivity.this.countHideItem(position);
				item.mVisible = 1;
				viewHolder.hide(R.id.viewSort);
				viewHolder.setImageResId(R.id.toggle, R.drawable.gen2_icon_add);
			}
			viewHolder.findView(R.id.toggle).setTag(item);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.toggle){
				FilterItemInfo item = (FilterItemInfo) v.getTag();
				FindSettingsActivity.this.toggleChoose(item);
			}
		}

		@Override
		public void swapItem(int position1, int position2) {
			// Swaps within the backing list, then redraws and marks the settings as changed.
			Collections.swap(mListObject, position1, position2);
			notifyDataSetChanged();
			FindSettingsActivity.this.notifyChooseChanged();
		}
	}
}
