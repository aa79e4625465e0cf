/*
 * Base of the form screens that fill or modify an item. Each field keeps a DataContext under its
 * id: a launch provider (picker screen, date dialog, map...) or an inline editor sets it, id
 * plugins are told (SetDataContextIdPlugin) and the row is updated. checkInfoItemEmpty tells
 * CheckInfoItemEmptyEndPlugin plugins (the submit button) whether anything is filled. requestSubmit
 * first refuses when a must-fill field is empty, then runs the SubmitIntercepter plugins one by
 * one (an intercepter that answers true resumes the chain later with continueSubmit), then builds
 * the http values (FillDataContextHttpValueProvider plugins by id, else the value under the
 * field's http key) and hands them to onSubmit. A launch bundle with "data" (the item) makes the
 * screen a modify screen and fills the fields from the item.
 */
package com.garbenor.waiqing.activity.fun;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityIdBasePlugin;
import com.garbenor.core.R;
import com.garbenor.duijiang.infoitem.EditTextInListViewHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FillActivity extends FieldsBaseActivity{

	/** May hold the submit (answer true) and resume it later with continueSubmit. */
	public static interface SubmitIntercepter extends ActivityBasePlugin{
		public boolean onInterceptSubmit();
	}

	/** Told when the field it is registered under gets a new value. */
	public static interface SetDataContextIdPlugin extends ActivityIdBasePlugin{
		public void onHandleFindResult(String id,DataContext dc);
	}

	/** Puts the http values of the field it is registered under. */
	public static interface FillDataContextHttpValueProvider extends ActivityIdBasePlugin{
		public void onBuildFillHttpValue(String id,DataContext dc,Propertys httpValue);
	}

	public static interface GetPhotoInfoPlugin extends ActivityIdBasePlugin{
		public int getPhotoCount();
		public Collection<String> getPhotos();
	}

	/** A field that shows the location: asked to locate, and told of each fix. */
	public static interface GetLocationPlugin extends ActivityIdBasePlugin{
		public void onRequestLocate();
		public void onGetLocationFinished(com.garbenor.map.XLocation location,boolean success);
	}

	/** True when leaving should first ask whether to drop what was filled. */
	public static interface CheckShowCancelFillDialogPlugin extends ActivityBasePlugin{
		public boolean onCheckShowCancelFillDialog();
	}

	/** True when the plugin's part of the form was changed. */
	public static interface CheckFillChangePlugin extends ActivityBasePlugin{
		public boolean onCheckFillChange();
	}

	public static interface CheckInfoItemEmptyEndPlugin extends ActivityBasePlugin{
		public void onHandleCheckInfoItemEmptyEnd(boolean isEmpty);
	}

	/** Starts the choosing of a field's value. */
	public static interface InfoItemLaunchProvider{
		public void onLaunch(InfoItemLaunchInfo info,InfoItem item,View view,FillActivity activity);
	}

	/** A field's launch state: its id, provider and current value. */
	public static class InfoItemLaunchInfo{
		public final String mId;
		public final InfoItemLaunchProvider mLaunchProvider;
		public DataContext mDataContext;
		public int mRequestCode;

		InfoItemLaunchInfo(String id,InfoItemLaunchProvider provider,int requestCode){
			mId = id;
			mLaunchProvider = provider;
			mRequestCode = requestCode;
		}
	}

	/**
	 * Opens a screen for result with the field's value as "data"; the screen answers with a
	 * DataContext under "result".
	 */
	public static class LaunchActivityInfoItemLaunchProvider implements InfoItemLaunchProvider{
		private final Class<?> mActivityClass;
		private Bundle mBundle;

		public LaunchActivityInfoItemLaunchProvider(Class<?> activityClass){
			mActivityClass = activityClass;
		}

		public LaunchActivityInfoItemLaunchProvider setBundle(Bundle bundle){
			mBundle = bundle;
			return this;
		}

		@Override
		public void onLaunch(InfoItemLaunchInfo info, InfoItem item, View view, FillActivity activity) {
			Bundle bundle = mBundle == null ? new Bundle() : new Bundle(mBundle);
			if(info.mDataContext != null){
				bundle.putSerializable("data", info.mDataContext);
			}
			SystemUtils.launchActivityForResult(activity, mActivityClass, bundle, info.mRequestCode);
		}
	}

	public static final String EXTRA_RESULT = "result";
	private static final int REQUEST_CODE_BASE = 0x7000;

	private final Map<String, DataContext> mMapIdToDataContext = new LinkedHashMap<String, DataContext>();
	private final Map<String, InfoItemLaunchInfo> mMapIdToLaunchInfo = new HashMap<String, InfoItemLaunchInfo>();
	private final Set<String> mIgnoreDraftIds = new HashSet<String>();
	private final Map<String, Object> mTags = new HashMap<String, Object>();
	private FillActivityStyle mFillActivityStyle;
	private FillSubmitButtonInterface mFillSubmitButtonInterface;
	private List<SubmitIntercepter> mPendingIntercepters;
	private boolean mSubmitSuccess;
	private boolean mSubmitSaveMode;
	private boolean mBuildingDraft;
	private boolean mSavingOffline;
	private String mWaterMaskType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FillActivityStyle style = getFillActivityStyle();
		mFillSubmitButtonInterface = style.createFillSubmitButtonCreator().onCreateSubmitButton(this);
		style.onFillActivityCreate(this);
		setFieldsItemValues(getModifyItem());
		checkInfoItemEmpty();
	}

	protected FillActivityStyle onCreateFillActivityStyle(){
		return new FillActivityStyle();
	}

	public final FillActivityStyle getFillActivityStyle(){
		if(mFillActivityStyle == null){
			mFillActivityStyle = onCreateFillActivityStyle();
		}
		return mFillActivityStyle;
	}

	public FillSubmitButtonInterface getFillSubmitButtonInterface(){
		return mFillSubmitButtonInterface;
	}

	@Override
	public boolean isFill() {
		return true;
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return getFillActivityStyle().getItemUIType();
	}

	/** The item being modified (launch extra "data"), or null when adding. */
	public BaseItem getModifyItem(){
		Serializable data = getIntent() == null ? null : getIntent().getSerializableExtra("data");
		return data instanceof BaseItem ? (BaseItem) data : null;
	}

	public boolean isModify(){
		return getModifyItem() != null;
	}

	@Override
	public void onBuildFieldsItem(FieldsItem fieldsItem, InfoItemAdapter itemAdapter) {
		fieldsItem.buildFillItems(this, itemAdapter);
	}

	@Override
	public void updateItem(String key, DataContext context) {
		setDataContextUpdateUI(key, context);
	}

	public android.widget.RelativeLayout getViewTitle(){
		return getBaseScreen().getViewTitle();
	}

	public Object getTag(String key){
		return mTags.get(key);
	}

	public void setTag(String key,Object value){
		mTags.put(key, value);
	}

	public String getWaterMaskType(){
		return mWaterMaskType;
	}

	public void setWaterMaskType(String type){
		mWaterMaskType = type;
	}

	public DataContext getDataContext(String id){
		return mMapIdToDataContext.get(id);
	}

	public DataContext getFindResult(String id){
		return getDataContext(id);
	}

	public Map<String, DataContext> getAllDataContext(){
		return mMapIdToDataContext;
	}

	public boolean hasFillItem(String id){
		return hasFieldsItem(id) || findInfoItem(id) != null;
	}

	/** Stores the value, shows it in the row and checks the form again. */
	public void setDataContextUpdateUI(String id,DataContext dc){
		if(dc == null){
			mMapIdToDataContext.remove(id);
		}else{
			mMapIdToDataContext.put(id, dc);
		}
		InfoItemLaunchInfo info = mMapIdToLaunchInfo.get(id);
		if(info != null){
			info.mDataContext = dc;
		}
		notifyInfoItemChanged(id, dc);
		checkInfoItemEmpty();
	}

	/**
	 * Stores a value typed into the row itself: the row already shows it, so only the item's
	 * text follows and the form is checked again.
	 */
	public void setDataContextNoUpdateUI(String id,DataContext dc){
		mMapIdToDataContext.put(id, dc);
		InfoItem item = findInfoItem(id);
		if(item != null){
			item.mDataContext = dc;
			item.mInfo = dc == null ? null : dc.showString;
		}
		checkInfoItemEmpty();
	}

	public void setEmptyDataContext(String id){
		setDataContextUpdateUI(id, null);
	}

	/** A value chosen by the user: id plugins are told first, then the row is updated. */
	public void setDataContextFromChoose(String id,DataContext dc){
		for(SetDataContextIdPlugin plugin : getIdPlugins(id, SetDataContextIdPlugin.class)){
			plugin.onHandleFindResult(id, dc);
		}
		if(getIdPlugins(id, SetDataContextIdPlugin.class).isEmpty()){
			setDataContextUpdateUI(id, dc);
		}
	}

	/** Draft ids to leave out when the form is saved as a draft. */
	public void addIgoneDraftId(String id){
		mIgnoreDraftIds.add(id);
	}

	public Set<String> getIgnoreDraftIds(){
		return mIgnoreDraftIds;
	}

	public boolean isBuildingDraft(){
		return mBuildingDraft;
	}

	public boolean isSavingOffline(){
		return mSavingOffline;
	}

	public boolean isSubmitSaveMode(){
		return mSubmitSaveMode;
	}

	public void setSubmitSaveMode(boolean save){
		mSubmitSaveMode = save;
	}

	public boolean isSubmitSuccess(){
		return mSubmitSuccess;
	}

	public void setInfoItemLaunchProvider(String id,InfoItemLaunchProvider provider){
		mMapIdToLaunchInfo.put(id, new InfoItemLaunchInfo(id, provider, REQUEST_CODE_BASE + mMapIdToLaunchInfo.size()));
		mMapIdToLaunchInfo.get(id).mDataContext = mMapIdToDataContext.get(id);
	}

	public InfoItemLaunchInfo getInfoItemLaunchInfo(String id){
		return mMapIdToLaunchInfo.get(id);
	}

	public EditTextInListViewHelper getEditTextInListViewHelper(){
		EditTextInListViewHelper helper = (EditTextInListViewHelper) getTag(EditTextInListViewHelper.class.getName());
		if(helper == null){
			helper = new EditTextInListViewHelper(this);
			setTag(EditTextInListViewHelper.class.getName(), helper);
		}
		return helper;
	}

	/** A touch on v outside an EditText closes the soft keyboard. */
	public void registerEditTextForClickOutSideHideIMM(View v){
		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus && view instanceof EditText){
					WUtils.hideInputSoft(FillActivity.this);
				}
			}
		});
	}

	@Override
	protected void onInfoItemClicked(InfoItem ii, View view) {
		super.onInfoItemClicked(ii, view);
		InfoItemLaunchInfo info = mMapIdToLaunchInfo.get(ii.getId());
		if(info != null && ii.canClick()){
			info.mDataContext = mMapIdToDataContext.get(ii.getId());
			info.mLaunchProvider.onLaunch(info, ii, view, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null){
			for(InfoItemLaunchInfo info : mMapIdToLaunchInfo.values()){
				if(info.mRequestCode == requestCode){
					Serializable result = data.getSerializableExtra(EXTRA_RESULT);
					if(result instanceof DataContext){
						setDataContextFromChoose(info.mId, (DataContext) result);
					}
					break;
				}
			}
		}
	}

	/** Whether the field with that id has no value. */
	public boolean isEmpty(String id){
		DataContext dc = mMapIdToDataContext.get(id);
		FieldsItem fieldsItem = getFieldsItem(id);
		if(fieldsItem != null){
			return fieldsItem.isEmptyValue(dc);
		}
		return dc == null || (TextUtils.isEmpty(dc.getId()) && TextUtils.isEmpty(dc.showString));
	}

	/** Tells CheckInfoItemEmptyEndPlugin plugins whether nothing at all is filled. */
	public void checkInfoItemEmpty(){
		boolean isEmpty = true;
		for(String id : mMapIdToDataContext.keySet()){
			if(!isEmpty(id)){
				isEmpty = false;
				break;
			}
		}
		if(isEmpty){
			for(EmptyCheckDataPlugin plugin : getPlugins(EmptyCheckDataPlugin.class)){
				if(!plugin.onCheckDataEmpty()){
					isEmpty = false;
					break;
				}
			}
		}
		for(CheckInfoItemEmptyEndPlugin plugin : getPlugins(CheckInfoItemEmptyEndPlugin.class)){
			plugin.onHandleCheckInfoItemEmptyEnd(isEmpty);
		}
	}

	/** The must-fill fields that have no value. */
	public List<FieldsItem> getEmptyMustFitFieldsItems(){
		List<FieldsItem> items = new ArrayList<FieldsItem>();
		for(FieldsItem item : getAllFieldsItem()){
			if(item.isShow() && !item.isCanEmpty() && item.isEmptyValue(mMapIdToDataContext.get(item.getId()))){
				items.add(item);
			}
		}
		return items;
	}

	/** The filled rows as shown, for the submit-confirm dialog. */
	public List<InfoItem> getSubmitInfoDialogItems(){
		List<InfoItem> items = new ArrayList<InfoItem>();
		for(String id : mMapIdToDataContext.keySet()){
			InfoItem item = findInfoItem(id);
			if(item != null && !TextUtils.isEmpty(item.mInfo)){
				items.add(item);
			}
		}
		return items;
	}

	public void requestSubmit(){
		List<FieldsItem> empties = getEmptyMustFitFieldsItems();
		if(!empties.isEmpty()){
			mToastManager.show(getString(R.string.fill_must_fit_empty, empties.get(0).getName()));
			return;
		}
		mPendingIntercepters = new ArrayList<SubmitIntercepter>(getPlugins(SubmitIntercepter.class));
		runIntercepters();
	}

	/** Resumes the submit after the intercepter that held it. */
	public void continueSubmit(SubmitIntercepter intercepter){
		if(mPendingIntercepters != null){
			runIntercepters();
		}
	}

	private void runIntercepters(){
		while(!mPendingIntercepters.isEmpty()){
			SubmitIntercepter intercepter = mPendingIntercepters.remove(0);
			if(intercepter.onInterceptSubmit()){
				return;
			}
		}
		mPendingIntercepters = null;
		onSubmit(buildHttpValues());
	}

	/** The values to send: each field's provider plugins, else its value under its http key. */
	public Propertys buildHttpValues(){
		Propertys values = new Propertys();
		for(Map.Entry<String, DataContext> e : mMapIdToDataContext.entrySet()){
			String id = e.getKey();
			DataContext dc = e.getValue();
			Collection<FillDataContextHttpValueProvider> providers = getIdPlugins(id, FillDataContextHttpValueProvider.class);
			if(providers.isEmpty()){
				FieldsItem fieldsItem = getFieldsItem(id);
				String key = fieldsItem == null ? id : fieldsItem.getHttpKey();
				values.put(key, dc == null ? "" : dc.getId());
			}else{
				for(FillDataContextHttpValueProvider provider : providers){
					provider.onBuildFillHttpValue(id, dc, values);
				}
			}
		}
		BaseItem item = getModifyItem();
		if(item != null){
			values.put("id", item.getId());
		}
		return values;
	}

	/** Sends the values; subclasses post them to their function's add or edit address. */
	protected abstract void onSubmit(Propertys values);

	/** Called by subclasses when the server took the submit. */
	protected void onSubmitSuccess(){
		mSubmitSuccess = true;
		setResult(RESULT_OK);
		finish();
	}

	/** Location fields are told that a fix was asked for (they show "locating"). */
	@Override
	public void requestLocate() {
		super.requestLocate();
		for(GetLocationPlugin plugin : getPlugins(GetLocationPlugin.class)){
			plugin.onRequestLocate();
		}
	}

	/** Location fixes also go to the location fields and the photo water mark. */
	@Override
	public void onGetLocationFinished(com.garbenor.map.XLocation location, boolean success) {
		super.onGetLocationFinished(location, success);
		for(GetLocationPlugin plugin : getPlugins(GetLocationPlugin.class)){
			plugin.onGetLocationFinished(location, success);
		}
		Object provider = getTag(com.garbenor.waiqing.ui.a.fieldsitem.photo.WaterMarkFillActivityLocationProvider.class.getName());
		if(success && provider != null){
			((com.garbenor.waiqing.ui.a.fieldsitem.photo.WaterMarkFillActivityLocationProvider) provider).onLocationChanged(location);
		}
	}

	@Override
	public void onBackPressed() {
		boolean ask = false;
		for(CheckShowCancelFillDialogPlugin plugin : getPlugins(CheckShowCancelFillDialogPlugin.class)){
			if(plugin.onCheckShowCancelFillDialog()){
				ask = true;
				break;
			}
		}
		if(!ask){
			for(CheckFillChangePlugin plugin : getPlugins(CheckFillChangePlugin.class)){
				if(plugin.onCheckFillChange()){
					ask = true;
					break;
				}
			}
		}
		if(ask){
			showYesNoDialog(R.string.yes, R.string.no, getString(R.string.fill_cancel_prompt), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						FillActivity.super.onBackPressed();
					}
				}
			});
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		getFillActivityStyle().onFillActivityFinish(this);
		super.finish();
	}
}
