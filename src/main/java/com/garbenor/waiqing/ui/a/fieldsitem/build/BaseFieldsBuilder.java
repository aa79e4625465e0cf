/*
 * Builds a form's queued fields into its SectionAdapter in queue order: runs of fields share one
 * InfoItemAdapter, and adapters queued in between (addAdapterToSection) keep their place. After
 * the build, added adapters go straight into the section.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.build;

import android.widget.BaseAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

import java.util.ArrayList;
import java.util.List;

public class BaseFieldsBuilder implements FieldsBuildHandler.FieldsBuilder{

	/** Makes the adapter a run of fields is built into. */
	public static interface InfoItemAdapterCreator{
		public InfoItemAdapter createInfoItemAdapter(FieldsBaseActivity activity);
	}

	protected final FieldsBaseActivity mActivity;
	protected final SectionAdapter mSectionAdapter;
	private final List<Object> mWaits = new ArrayList<Object>();
	private final List<Object> mBottomWaits = new ArrayList<Object>();
	private InfoItemAdapterCreator mInfoItemAdapterCreator;
	private boolean mBuilt;

	public BaseFieldsBuilder(FieldsBaseActivity activity,SectionAdapter sectionAdapter){
		mActivity = activity;
		mSectionAdapter = sectionAdapter;
	}

	public BaseFieldsBuilder setInfoItemAdapterCreator(InfoItemAdapterCreator creator){
		mInfoItemAdapterCreator = creator;
		return this;
	}

	@Override
	public void addWaitBuildFieldsItem(FieldsItem item) {
		mWaits.add(item);
	}

	@Override
	public void addWaitBuildFieldsItemBottom(FieldsItem item) {
		mBottomWaits.add(item);
	}

	/** Moves the last queued field to the front. */
	@Override
	public void topWaitBuildFieldsItem() {
		if(!mWaits.isEmpty()){
			mWaits.add(0, mWaits.remove(mWaits.size() - 1));
		}
	}

	@Override
	public void addAdapterToSection(BaseAdapter adapter) {
		if(mBuilt){
			mSectionAdapter.addSection(adapter);
		}else{
			mWaits.add(adapter);
		}
	}

	@Override
	public InfoItemAdapter createInfoItemAdapter() {
		InfoItemAdapter adapter = mInfoItemAdapterCreator == null ? new InfoItemAdapter()
				: mInfoItemAdapterCreator.createInfoItemAdapter(mActivity);
		adapter.setIsFill(mActivity.isFill());
		mActivity.addInfoItemManageAddListener(adapter);
		return adapter;
	}

	@Override
	public void buildFieldsItems(FieldsBuildHandler handler) {
		List<Object> all = new ArrayList<Object>(mWaits);
		all.addAll(mBottomWaits);
		mWaits.clear();
		mBottomWaits.clear();
		mBuilt = true;
		InfoItemAdapter current = null;
		for(Object o : all){
			if(o instanceof FieldsItem){
				FieldsItem item = (FieldsItem) o;
				if(!mActivity.hasFieldsItem(item.getId())){
					mActivity.addFieldsItem(item);
				}
				if(current == null){
					current = createInfoItemAdapter();
					mSectionAdapter.addSection(current);
				}
				mActivity.onBuildFieldsItem(item, current);
			}else{
				current = null;
				mSectionAdapter.addSection((BaseAdapter) o);
			}
		}
	}

	/** Without custom fields the queued fields are built as they are. */
	@Override
	public void onLoadCustomFields(FieldsBuildHandler handler, List<CustomFields> listCustomFields) {
		buildFieldsItems(handler);
	}
}
