/*
 * Base for detail screens that show one BaseItem through fields items and optional server-defined
 * custom fields. The item arrives through the refresh event or through any event code bound with
 * bindUpdateEventCode. Every path leads into updateBaseItem, which attaches the last fetched
 * custom fields and then redraws fields, edit buttons and plugins. Custom fields are fetched only
 * when a fun id was set beforehand or is found under "detail_get_fun_id" in the function's
 * configuration. The modify button stays hidden until an item allows editing, and pressing it
 * launches the fill screen with the current item in the bundle.
 */
package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.ItemUpdater;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsPullToRefreshPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class DetailActivity extends FieldsBaseActivity{

	public interface UpdateUIActivityPlugin<T> extends ActivityBasePlugin{
		public void onUpdateUI(T t);
	}
	
	public interface SetCustomFieldsPlugin extends ActivityBasePlugin{
		public void onHandleSetCustomFields(List<CustomFields> listCustomFields,SectionAdapter sectionAdapter);
	}
	
	/**
	 * Maps an event code string to the updater that turns the current item plus that event into
	 * the new item; the map is created on the first bind.
	 */
	private HashMap<String, ItemUpdater<BaseItem>> mUpdateEventCode;
	private BaseItem	mItem;
	
	private String mGetCustomFieldsFunId;
	/**
	 * Holds the custom fields from the latest successful custom-fields event and is copied onto
	 * each item in updateBaseItem.
	 */
	private List<CustomFields> mGetCustomFields;
	
	protected void initDefaultTabButton(){
		addEditTabButton();
		
		// The button is added hidden; updateEditTabButton shows it later when the item's canEdit()
		// is true.
		mTabButtonAdapter.hideItem(R.string.modify);
	}
	
	public void addEditTabButton(){
		mTabButtonAdapter.addItem(R.string.modify, R.drawable.tab_btn_edit);
	}
	
	public void removeEditTabButton(){
		mTabButtonAdapter.removeItemById(getString(R.string.modify));
	}
	
	public final void setGetCustomFieldsFunId(String funId){
		mGetCustomFieldsFunId = funId;
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// A value set through setGetCustomFieldsFunId takes precedence, but only if it is set
		// before this plugin init runs.
		if(TextUtils.isEmpty(mGetCustomFieldsFunId)){
			mGetCustomFieldsFunId = (String) FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
					.getValues().getValue("detail_get_fun_id");
		}
		if(!TextUtils.isEmpty(mGetCustomFieldsFunId)){
			registerPlugin(new CustomFieldsPullToRefreshPlugin(new EventManager.OnEventListener() {
				@Override
				public void onEventRunEnd(Event event) {
					if(event.isSuccess()){
						CustomFieldsGroup group = event.findReturnParam(CustomFieldsGroup.class);
						mGetCustomFields = group.mCustomFields;
					}
				}
			}));
		}
	}
	
	@Override
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo ti) {
		super.onTabButtonClicked(ti);
		// Tab ids are compared with the localized modify string, the same key removeEditTabButton
		// uses.
		if(ti.getId().equals(getString(R.string.modify))){
			launchFillActivity();
		}
	}
	
	public void bindUpdateEventCode(int eventCode){
		// The int code is stored under its decimal string, for example 1024 under "1024".
		bindUpdateEventCode(String.valueOf(eventCode));
	}
	
	public void bindUpdateEventCode(String eventCode){
		bindUpdateEventCode(eventCode, new ItemUpdater<BaseItem>() {
			@Override
			public BaseItem onUpdateItem(BaseItem item, Event event) {
				// The default updater ignores the old item and takes the BaseItem carried by the
				// event.
				return event.findReturnParam(BaseItem.class);
			}
		});
	}
	
	public void bindUpdateEventCode(String eventCode,ItemUpdater<BaseItem> itemUpdater){
		if(mUpdateEventCode == null){
			mUpdateEventCode = new HashMap<String, ItemUpdater<BaseItem>>();
		}
		// Binding the same code again replaces its updater in the map.
		mUpdateEventCode.put(eventCode, itemUpdater);
		addAndManageEventListener(eventCode);
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			updateBaseItem(event.findReturnParam(BaseItem.class));
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Bound updates apply only once an item has loaded; such events that arrive before the
		// first successful refresh are dropped.
		if(event.isSuccess() && mUpdateEventCode != null && mItem != null){
			ItemUpdater<BaseItem> updater = mUpdateEventCode.get(event.getStringCode());
			if(updater != null){
				updateBaseItem(updater.onUpdateItem(mItem, event));
			}
		}
	}
	
	public final void updateBaseItem(BaseItem item){
		// A null item, for example from an updater that returns null, leaves the screen unchanged.
		if(item != null){
			if(mGetCustomFields != null){
				// This is a read-only view over mGetCustomFields rather than a copy, so changes
				// through item.ext_field throw an exception.
				item.ext_field = Collections.unmodifiableList(mGetCustomFields);
			}
			onUpdateBaseItem(item);
		}
	}
	
	protected void onUpdateBaseItem(BaseItem item){
		// mItem is assigned first, so plugins and getItem() see the new item during the rest of
		// this update.
		mItem = item;
		if(item.useEditMode()){
			updateEditTabButton(item);
		}
		if(isUseCustomFields()){
			// When custom fields are in use but the item carries none, the load steps are skipped
			// and the endless adapter is still shown.
			if(!WUtils.isCollectionEmpty(item.ext_field)){
				loadCustomFields(item.ext_field);
				setCustomFieldsValue(item.ext_field);
				notifySetCustomFieldsHandler(item.ext_field, getInfoItemSectionAdapter());
			}
			mPullToRefreshPlugin.getEndlessAdapter().setVisible(true);
		}else{
			loadCustomFields(null);
		}
		setFieldsItemValues(item);
		List<UpdateUIActivityPlugin> listPlugins = getPlugins(UpdateUIActivityPlugin.class);
		for(UpdateUIActivityPlugin plugin:listPlugins){
			plugin.onUpdateUI(item);
		}
		invalidateViews();
	}
	
	public void updateEditTabButton(BaseItem item){
		// Delete follows the item's is_del flag and modify follows canEdit().
		mTabButtonAdapter.showItem(R.string.delete, item.is_del);
		mTabButtonAdapter.showItem(R.string.modify, item.canEdit());
	}
	
	public BaseItem getItem(){
		return mItem;
	}
	
	@Override
	public void updateItem(String id, DataContext sourceData) {
		notifyInfoItemChanged(id, sourceData);
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.Detail;
	}

	@Override
	public void onBuildFieldsItem(FieldsItem item, InfoItemAdapter adapter) {
		item.buildDetailItems(this, adapter);
	}
	
	public void launchFillActivity(){
		// Does nothing before an item has loaded or when no fill activity class resolves; plugins
		// run after "data" is put, so they can overwrite it.
		if(mItem != null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", mItem);
			Class<?> clazz = getFillActivityClass(bundle);
			if(clazz != null){
				List<LaunchFillActivityBundlePlugin> listPlugins = getPlugins(LaunchFillActivityBundlePlugin.class);
				for(LaunchFillActivityBundlePlugin plugin:listPlugins){
					plugin.onHandleLaunchFillActivityBundle(bundle);
				}
				SystemUtils.launchActivityForResult(this, clazz, bundle, getLaunchFillActivityRequestCode());
			}
		}
	}
	
	protected Class<?> getFillActivityClass(Bundle bundle){
		return FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).
				getFillActivityLaunchProvider().getLaunchActivity(this, bundle);
	}
	
	public void setUseCustomFields() {
		setUseCustomFields(new CustomFieldsBuilder(this, getInfoItemSectionAdapter()));
	}
	
	@Override
	public void setUseCustomFields(FieldsBuildHandler.FieldsBuilder builder) {
		super.setUseCustomFields(builder);
		// Turning on custom fields also hides the view on its first load.
		setIsHideViewFirstLoad(true);
	}
	
	public void notifySetCustomFieldsHandler(List<CustomFields> listCustomFields,SectionAdapter sectionAdapter){
		List<SetCustomFieldsPlugin> listPlugins = getPlugins(SetCustomFieldsPlugin.class);
		for(SetCustomFieldsPlugin plugin:listPlugins){
			plugin.onHandleSetCustomFields(listCustomFields, sectionAdapter);
		}
	}
	
	protected int getLaunchFillActivityRequestCode(){
		// Passed as the request code for the fill launch unless a subclass overrides it.
		return -1;
	}
}
