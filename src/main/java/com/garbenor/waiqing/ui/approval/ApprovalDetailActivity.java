/*
 * Base screen for one approval application; subclasses supply the event codes for loading,
 * approving, modifying and deleting. The id comes from the launching intent, and the item itself
 * always arrives through the detail refresh and onUpdateUI. onUpdateUI also fills a status label
 * added to the title bar, and approve results update that label too. Fields registered with
 * addCheckEmptyHideId are hidden while their data is empty.
 */
package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;

public abstract class ApprovalDetailActivity extends DetailActivity 
	implements View.OnClickListener,ApprovalFieldsDetailActivityPlugin.ApprovalInterface,DetailActivity.UpdateUIActivityPlugin<ApplyItem>{

	protected ApplyItem mApplyItem;
	protected ArrayList<String> mCheckEmptyHideIds;
	private TextView mTextViewStatus;
	
	protected MoneyInfoItemDisplayer mMoneyDisplayer = new MoneyInfoItemDisplayer();
	
	protected String mId;
	
	public abstract String getDetailEventCode();
	public abstract String getApproveEventCode();
	public abstract String getModifyEventCode();
	public abstract String getDeleteEventCode();
	
	/**
	 * Takes the id from the passed item if present, else from the id extra. It then drops the item
	 * so the screen always shows freshly loaded data, and marks the view hidden for the first
	 * load.
	 */
	protected void onInitApplyItem(){
		mApplyItem = (ApplyItem) getIntent().getSerializableExtra("data");
		if(mApplyItem == null){
			mId = getIntent().getStringExtra("id");
		}else{
			mId = mApplyItem.getId();
		}
		setIsHideViewFirstLoad(true);
		mApplyItem = null;
	}
	
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
    	super.onInitAttribute(ba);
    	ba.mTitleText = FunUtils.getDetailTitle(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate so mId and the first-load flag are already set when the base
    	// setup runs.
    	onInitApplyItem();
    	super.onCreate(savedInstanceState);
    	
    	registerPlugin(this);
    	
    	// Modify events are bound only when the subclass gives a non-empty code.
    	if(!TextUtils.isEmpty(getModifyEventCode())){
    		bindUpdateEventCode(getModifyEventCode());
    	}
    	addAndManageEventListener(getApproveEventCode());
    	
    	// mApplyItem is null here, because onInitApplyItem cleared it.
    	updateBaseItem(mApplyItem);
    	
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.setMargins(0, 0, WUtils.dipToPixel(10), 0);
    	params.addRule(RelativeLayout.CENTER_VERTICAL);
    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	TextView tv = new TextView(this);
    	mRelativeLayoutTitle.addView(tv, params);
    	mTextViewStatus = tv;
    	
    	// Clicking the status scrolls the list to the approval status section
    	tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adds up the rows of every section before the approval status section, plus that
				// section's own rows, and smooth-scrolls to that position after 200 ms. For
				// example, counts of 3 and then a status section of 2 give position 5.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						int headerCount = 0;
						for(BaseAdapter adapter : getInfoItemSectionAdapter().getAllSectionAdapter()){
							if(adapter instanceof ApprovalStatusAdapter){
								headerCount += ((ApprovalStatusAdapter)adapter).getCount();
								break;
							}else{
								headerCount += adapter.getCount();
							}
						}
						
						getPullToRefreshPlugin().smoothSetSelection(headerCount);
					}
				}, 200);
			}
		});
    }
    
    @Override
	public void onClick(View v) {
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;
	}
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(this.getDetailEventCode(), mId,WUtils.buildHttpValuesByPlugin(this));
	}
	
	protected void addCommonAdapter(){
		// Adds the pictures field and the approval field; the approval field reads its item back
		// through getApprovalItem.
		new PhotoFieldsItem("pics")
		.setSimplePhotoValuesDataContextCreator()
		.addToBuild(this);
		
		new ApprovalFieldsItem("approval_id")
		.setDetailApprovalInterface(this)
		.addToBuild(this);
	}
	
	/**
	 * Null until the first onUpdateUI delivers a loaded item.
	 */
	@Override
	public ApprovalItemBase getApprovalItem() {
		return mApplyItem;
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
    	// Only a successful approve event refreshes the status label, using the status of the
    	// returned item.
    	if(event.isEventCode(getApproveEventCode())){
			if(event.isSuccess()){
				ApplyItem applyItem = event.findReturnParam(ApplyItem.class);
				ApprovalSetAdapter.setStatusForDetail(mTextViewStatus, applyItem.status);
			}
    	}
	}
	@Override
	public void onUpdateUI(ApplyItem item) {
		mApplyItem = item;
		ApprovalSetAdapter.setStatusForDetail(mTextViewStatus, item.status);
	}
	
	public void addCheckEmptyHideId(String id){
		if(mCheckEmptyHideIds == null){
			mCheckEmptyHideIds = new ArrayList<String>();
		}
		mCheckEmptyHideIds.add(id);
	}
	
	@Override
	public void updateItem(String id,DataContext dc) {
		super.updateItem(id,dc);
		// Only ids registered through addCheckEmptyHideId are toggled; each update shows the field
		// when its data context has content and hides it when the context is empty.
		if(mCheckEmptyHideIds != null && mCheckEmptyHideIds.contains(id)){
			FieldsItem fieldsItem = getFieldsItem(id);
			if(fieldsItem != null){
				if(WUtils.isEmptyDataContext(dc)){
					fieldsItem.setIsShow(false);
				}else{
					fieldsItem.setIsShow(true);
				}
			}
		}
	}
}
