/*
 * One field of a form, shown on fill screens (FillActivity) and detail screens (DetailActivity).
 * addToBuild queues it on the activity; the activity's builder then calls buildFillItems or
 * buildDetailItems with the InfoItemAdapter the rows go into. The field reads its value from a
 * loaded item's Propertys through its ValuesDataContextCreator (by default the text under the
 * field's http key), and on a fill screen it may carry a launch provider that a row click starts
 * and a checker that says whether the value counts as filled. A child field (setChildFieldsItem)
 * is built into the same row by subclasses that show it inline.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;

import java.util.ArrayList;
import java.util.List;

public class FieldsItem{

	/** Fill-screen options of the field's row. */
	public static class FillInfoBuilder{
		boolean mCanEmpty = true;
		boolean mChangeColorByCanEmpty = true;
		FillActivity.InfoItemLaunchProvider mLaunchProvider;

		public FillInfoBuilder canEmpty(boolean canEmpty){
			mCanEmpty = canEmpty;
			return this;
		}

		/** Whether a must-fill field gets the must-fill name colour. */
		public FillInfoBuilder changeColorByCanEmpty(boolean change){
			mChangeColorByCanEmpty = change;
			return this;
		}

		public FillInfoBuilder launchProvider(FillActivity.InfoItemLaunchProvider provider){
			mLaunchProvider = provider;
			return this;
		}

		public boolean isCanEmpty(){
			return mCanEmpty;
		}
	}

	private final String mId;
	private String mName;
	private String mHttpKey;
	private boolean mIsShow = true;
	private boolean mJustUseChildFields;
	private FieldsItem mChildFieldsItem;
	private CustomFields mCustomFields;
	private ValuesDataContextCreator mValuesDataContextCreator;
	private DataContextEmptyChecker mEmptyChecker;
	private InfoItemAdapter.FillItemViewProvider mInfoItemViewProvider;
	private FillInfoBuilder mFillInfoBuilder;

	public FieldsItem(String id){
		mId = id;
	}

	public FieldsItem(String id,String name){
		mId = id;
		mName = name;
	}

	public FieldsItem(String id,int nameResId){
		this(id, XApplication.getApplication().getString(nameResId));
	}

	public String getId(){
		return mId;
	}

	public String getName(){
		return mName;
	}

	public FieldsItem setName(String name){
		mName = name;
		return this;
	}

	/** The key the value is read from and sent under; the id unless set. */
	public String getHttpKey(){
		return TextUtils.isEmpty(mHttpKey) ? mId : mHttpKey;
	}

	public FieldsItem setHttpKey(String key){
		mHttpKey = key;
		return this;
	}

	public FieldsItem setIsShow(boolean show){
		mIsShow = show;
		return this;
	}

	public boolean isShow(){
		return mIsShow;
	}

	public FieldsItem setInfoItemViewProvider(InfoItemAdapter.FillItemViewProvider provider){
		mInfoItemViewProvider = provider;
		return this;
	}

	public InfoItemAdapter.FillItemViewProvider getInfoItemViewProvider(){
		return mInfoItemViewProvider;
	}

	public FieldsItem setValuesDataContextCreator(ValuesDataContextCreator creator){
		mValuesDataContextCreator = creator;
		return this;
	}

	public ValuesDataContextCreator getValuesDataContextCreator(){
		return mValuesDataContextCreator;
	}

	public FieldsItem setCustomFieldsEmptyChecker(DataContextEmptyChecker checker){
		mEmptyChecker = checker;
		return this;
	}

	public DataContextEmptyChecker getEmptyChecker(){
		return mEmptyChecker;
	}

	public FieldsItem setCustomFields(CustomFields customFields){
		mCustomFields = customFields;
		return this;
	}

	public CustomFields getCustomFields(){
		return mCustomFields;
	}

	public FillInfoBuilder getFillInfoBuilder(){
		if(mFillInfoBuilder == null){
			mFillInfoBuilder = new FillInfoBuilder();
		}
		return mFillInfoBuilder;
	}

	public FieldsItem setCanEmpty(boolean canEmpty){
		getFillInfoBuilder().canEmpty(canEmpty);
		return this;
	}

	public boolean isCanEmpty(){
		return mFillInfoBuilder == null || mFillInfoBuilder.mCanEmpty;
	}

	public FieldsItem setChildFieldsItem(FieldsItem child){
		mChildFieldsItem = child;
		return this;
	}

	public FieldsItem getChildFieldsItem(){
		return mChildFieldsItem;
	}

	/** Whether the row shows only its child field. */
	public FieldsItem setJustUseChildFields(boolean just){
		mJustUseChildFields = just;
		return this;
	}

	public boolean isJustUseChildFields(){
		return mJustUseChildFields;
	}

	/** Registers the field on the activity and queues it for building. */
	public FieldsItem addToBuild(FieldsBaseActivity activity){
		activity.addFieldsItem(this);
		activity.addWaitFieldsItem(this);
		return this;
	}

	/** Whether dataContext counts as not filled: the checker's answer, else no value. */
	public boolean isEmptyValue(DataContext dataContext){
		if(dataContext == null){
			return true;
		}
		if(mEmptyChecker != null){
			return mEmptyChecker.onCheckEmpty(dataContext);
		}
		return TextUtils.isEmpty(dataContext.getId()) && TextUtils.isEmpty(dataContext.showString);
	}

	public void onBuildChildFieldsItem(FieldsBaseActivity activity,FieldsItem item){
		activity.addFieldsItem(item);
	}

	private void buildChild(FieldsBaseActivity activity){
		if(mChildFieldsItem != null){
			onBuildChildFieldsItem(activity, mChildFieldsItem);
		}
	}

	public final void buildDetailItems(DetailActivity activity,InfoItemAdapter adapter){
		if(!mIsShow){
			return;
		}
		buildChild(activity);
		List<InfoItem> items = new ArrayList<InfoItem>();
		onBuildDetailItems(activity, items);
		adapter.addAllItem(items);
	}

	public final void buildFillItems(FillActivity activity,InfoItemAdapter adapter){
		if(!mIsShow){
			return;
		}
		buildChild(activity);
		onBuildFillItem(activity, adapter);
	}

	protected void onBuildDetailItems(DetailActivity activity,List<InfoItem> list){
		onBuildInfoItem(activity, activity.getItemUIType(), list);
	}

	/**
	 * Adds the field's rows; a must-fill field gets the must-fill colour, and the launch provider
	 * and empty checker are handed to the activity under the field's id.
	 */
	protected void onBuildFillItem(FillActivity activity,InfoItemAdapter adapter){
		List<InfoItem> items = new ArrayList<InfoItem>();
		onBuildInfoItem(activity, activity.getItemUIType(), items);
		boolean mustFit = !isCanEmpty() && getFillInfoBuilder().mChangeColorByCanEmpty;
		for(InfoItem item : items){
			if(mustFit){
				item.mustFit(true);
			}
		}
		adapter.addAllItem(items);
		if(mFillInfoBuilder != null && mFillInfoBuilder.mLaunchProvider != null){
			activity.setInfoItemLaunchProvider(getId(), mFillInfoBuilder.mLaunchProvider);
		}
	}

	protected void onBuildInfoItem(BaseActivity activity,ItemUIType uiType,List<InfoItem> outListInfoItem){
		outListInfoItem.add(onBuildInfoItem(uiType));
	}

	protected InfoItem onBuildInfoItem(ItemUIType uiType){
		InfoItem item = InfoItem.build(getId(), getName()).showArrow(uiType.isFill());
		if(mInfoItemViewProvider != null){
			item.viewProvider(mInfoItemViewProvider);
		}
		return item;
	}

	/** The field's value from a loaded item. */
	public DataContext createDataContext(Propertys propertys){
		ValuesDataContextCreator creator = mValuesDataContextCreator;
		if(creator == null){
			creator = new SimpleValuesDataContextCreator(getHttpKey());
		}
		return creator.createDataContext(propertys);
	}

	public void updateFieldsItemValue(FieldsBaseActivity activity,Propertys propertys){
		if(propertys.containsKey(getHttpKey()) || mValuesDataContextCreator != null){
			activity.updateItem(getId(), createDataContext(propertys));
		}
	}

	public void updateFieldsItemValue(FieldsBaseActivity activity,CustomFields customFields){
		DataContext dc = onCreateCustomFieldsDataContext(customFields, customFields.val, activity.getItemUIType());
		if(dc != null){
			activity.updateItem(getId(), dc);
		}
	}

	protected DataContext onCreateCustomFieldsDataContext(CustomFields customFields,String content,ItemUIType itemUIType){
		return TextUtils.isEmpty(content) ? null : new DataContext(content, content);
	}
}
