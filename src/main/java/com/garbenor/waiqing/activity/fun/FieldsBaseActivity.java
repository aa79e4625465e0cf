/*
 * Base activity for form screens built from field items, and the router for the plugins tied to
 * each field. onCreateAdapter makes a fresh SectionAdapter, runs pre-add plugins, asks the
 * function configuration whether custom fields apply, then lets the subclass and the activity and
 * function plugins queue field items. With custom fields, building and the inited notification
 * wait until loadCustomFields; otherwise they happen at once. Maps from id to FieldsItem, InfoItem
 * and owning InfoItemAdapter back lookup, update and removal. A per-id plugin registry, with a
 * cache and optional wrapping, receives info item clicks.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.core.ActivityIdBasePlugin;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.function.AddFieldsItemFunPlugin;
import com.garbenor.waiqing.function.FieldsActivityCreatePlugin;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.InfoItemManageAddListener;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.build.BaseFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.view.InfoItemAdapterCreator2;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.collections4.map.MultiValueMap;

public abstract class FieldsBaseActivity extends PullToRefreshTabButtonActivity implements XLocationManager.OnGetLocationListener{

	/**
	 * Replaced on every onCreateAdapter call; builders add their sections to it, and
	 * notifyFieldsItemInited appends the bottom BlankAdapter to it.
	 */
	protected SectionAdapter mSectionAdapter;
	/**
	 * Filled only by manageInfoItemAdapter and keyed by InfoItem id; the notify and remove methods
	 * below treat an id missing here as unmanaged.
	 */
	protected HashMap<String, InfoItemAdapter.InfoItem> mMapIdToInfoItem = new HashMap<String, InfoItemAdapter.InfoItem>();
	protected HashMap<String, InfoItemAdapter> mMapIdToInfoItemAdapter = new HashMap<String, InfoItemAdapter>(); 
	/**
	 * Stays the empty list until the first loadCustomFields call stores the server list.
	 */
	private List<CustomFields> mListCustomFields = Collections.emptyList();
	
	private boolean mUseCustomFields = false;
	/**
	 * Set by the first loadCustomFields call; later calls are then ignored entirely.
	 */
	private boolean mCustomFieldsLoaded;
	private HashMap<String,FieldsItem> mMapIdToFieldsItem = new HashMap<String, FieldsItem>();
	
	/**
	 * One id can hold several plugins; registerIdPlugin checks containsValue so the same plugin is
	 * never added twice under one id.
	 */
	private MultiValueMap<String, ActivityIdBasePlugin> mRegisteredMapIdToPlugins 
		= new MultiValueMap<String, ActivityIdBasePlugin>();
	/**
	 * Caches getIdPlugins results per (id, interface class), including empty ones; every
	 * registration clears it and unregisterIdPlugins drops entries whose first key is the id.
	 */
	private MultiKeyMap<Object, Collection<?>> mRegisteredCacheIdPlugins = new MultiKeyMap<Object, Collection<?>>();
	/**
	 * Created lazily; holds at most one wrapped replacement per (id, interface) and is consulted
	 * before the normal cache.
	 */
	private MultiKeyMap<Object, Collection<?>> mRegisteredWrapPlugins;
	/**
	 * Null whenever no wrap callback is active, which lets registerIdPlugin skip wrapping.
	 */
	private PluginWrapCallbackWrapper mPluginWrapCallbackWrapper;
	
	private FieldsBuildHandler mCustomFieldsHandler;
	private ItemUIType mItemUIType;
	/**
	 * Types displaced by interceptItemUIType, kept so recoveryItemUIType can bring one back.
	 */
	private List<ItemUIType> mSaveItemUITypes;
	private BlankAdapter mBottomBlankAdapter;
	/**
	 * Builder shared by the wait, add and create helpers; set by setUseCustomFields,
	 * setDefaultCustomFieldsListener, or lazily from buildDefaultFieldsBuilder.
	 */
	private FieldsBuildHandler.FieldsBuilder mDefaultFieldsBuilder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Creation plugins run before super.onCreate, so they act before the base activity's own
		// setup and adapter creation.
		for(FieldsActivityCreatePlugin plugin : XApplication.getManagers(FieldsActivityCreatePlugin.class)){
			plugin.onFieldsItemActivityCreated(this);
		}
		super.onCreate(savedInstanceState);
		View vg = findViewById(R.id.xscreen_view);
		if(vg != null){
			// Uses getItemUIType, so an intercepted type wins over the subclass default.
			vg.setBackgroundColor(getItemUIType().getFormBackgroundColor());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRegisteredMapIdToPlugins.clear();
		mRegisteredCacheIdPlugins.clear();
        XLocationManager.cancelLocationListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public ListAdapter onCreateAdapter() {
		
		// A new adapter on each call; builders made after this point bind to it, earlier ones keep
		// the instance they captured.
		mSectionAdapter= new SectionAdapter();
		
		for(AddFieldsItemPreActivityPlugin plugin : getPlugins(AddFieldsItemPreActivityPlugin.class)){
			plugin.onPreAddFieldsItem();
		}
		
		FunctionConfiguration config = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		if(config.isUseCustomFields()){
			// In fill mode, custom fields are enabled only when this activity is an instance of
			// the class the configuration would launch for filling.
			if(isFill()){
				Class<?> activityClass = config.getFillActivityLaunchProvider().getLaunchActivity(this, getIntent().getExtras());
				if(activityClass.isInstance(this)){
					setUseCustomFields(new CustomFieldsBuilder(this, mSectionAdapter));
				}
			}else{
				setUseCustomFields(new CustomFieldsBuilder(this, mSectionAdapter));
			}
		}
		
		// Fixed order: subclass items first, then activity plugins, then function plugins, so
		// later ones can see or adjust earlier items.
		onAddFieldsItem();
		
		for(AddFieldsItemActivityPlugin plugin : getPlugins(AddFieldsItemActivityPlugin.class)){
			plugin.onAddFieldsItem();
		}
		
		for(AddFieldsItemFunPlugin plugin : FunctionManager.getFunIdPlugins(WUtils.getFunId(this), AddFieldsItemFunPlugin.class)){
			plugin.onAddFieldsItem(this);
		}
		
		// With custom fields, building is deferred until loadCustomFields supplies the field list.
		if(!isUseCustomFields()){
			buildFieldsItem();
			notifyFieldsItemInited();
		}
		
		return mSectionAdapter;
	}

	public BlankAdapter getBottomBlankAdapter() {
		return mBottomBlankAdapter;
	}

	public void setDefaultCustomFieldsListener(FieldsBuildHandler.FieldsBuilder listener){
		mDefaultFieldsBuilder = listener;
	}
	
	/**
	 * Lazily creates the default builder, then has it build its waiting items through the handler;
	 * unlike checkOrCreateFieldsBuilder, it does not register the builder as the handler's
	 * listener.
	 */
	public void buildFieldsItem(){
		if(mDefaultFieldsBuilder == null){
			mDefaultFieldsBuilder = buildDefaultFieldsBuilder();
		}
		mDefaultFieldsBuilder.buildFieldsItems(getCustomFieldsHandler());
	}
	
	/**
	 * Makes a CustomFieldsBuilder using InfoItemAdapterCreator2 the default builder; it captures
	 * mSectionAdapter as it stands when called.
	 */
	public final void setInfoItemAdapterCreator2(){
		CustomFieldsBuilder builder = new CustomFieldsBuilder(this, mSectionAdapter);
		builder.setInfoItemAdapterCreator(new InfoItemAdapterCreator2());
		setDefaultCustomFieldsListener(builder);
	}
	
	protected BaseFieldsBuilder buildDefaultFieldsBuilder(){
		return new BaseFieldsBuilder(this, mSectionAdapter)
				.setInfoItemAdapterCreator(new InfoItemAdapterCreator2());
	}
	
    public void addAdapterToSection(BaseAdapter adapter){
    	// In custom-fields mode setUseCustomFields already installed the builder, so one is
    	// created only otherwise.
    	if(!isUseCustomFields()){
    		checkOrCreateFieldsBuilder();
    	}
    	getCustomFieldsHandler().addAdapterToSection(adapter, mDefaultFieldsBuilder);
    }
    
    public final void addWaitFieldsItem(FieldsItem fieldsItem){
    	if(!isUseCustomFields()){
    		checkOrCreateFieldsBuilder();
    	}
    	mDefaultFieldsBuilder.addWaitBuildFieldsItem(fieldsItem);
    }
    
    /**
     * Precondition: a builder must already exist, from addWaitFieldsItem, getFieldsBuilder or
     * setUseCustomFields; this method does not create one.
     */
    public final void addWaitFieldsItemBottom(FieldsItem fieldsItem){
    	mDefaultFieldsBuilder.addWaitBuildFieldsItemBottom(fieldsItem);
    }
    
    public final void topWaitFieldsItem() {
    	mDefaultFieldsBuilder.topWaitBuildFieldsItem();
    }
	
    public final InfoItemAdapter createInfoItemAdapter(){
    	checkOrCreateFieldsBuilder();
    	return mDefaultFieldsBuilder.createInfoItemAdapter();
    }
    
	public final void addInfoItemManageAddListener(InfoItemAdapter infoItemAdapter){
    	// The tag carries the adapter's hashCode, so each adapter instance gets one
    	// InfoItemManageAddListener per activity however often this is called.
    	String tag = "adapter_manage_add_listener" + "-" + infoItemAdapter.hashCode();
    	if(getIdTag(tag) == null){
    		setIdTag(tag, true);
    		infoItemAdapter.addInfoItemAddListener(new InfoItemManageAddListener(this));
    	}
    }
	
	public final FieldsBuildHandler.FieldsBuilder getFieldsBuilder(){
		checkOrCreateFieldsBuilder();
		return mDefaultFieldsBuilder;
	}
	
	/**
	 * Creates the default builder once and registers it as the handler's listener, so the handler
	 * and the helpers above use the same builder.
	 */
	private void checkOrCreateFieldsBuilder(){
		if(mDefaultFieldsBuilder == null){
    		mDefaultFieldsBuilder = buildDefaultFieldsBuilder();
    		getCustomFieldsHandler().setCustomFieldsListener(mDefaultFieldsBuilder);
    	}
	}
	
	public SectionAdapter getInfoItemSectionAdapter(){
		return mSectionAdapter;
	}
	
//	***************************************************插件 start  ***********************************************
    public static interface PluginWrapCallback{
    	public Object onWrapPlugin(String id,Class<?> interfaceClass,Object oldPlugin);
    }
    
    public static interface AddFieldsItemPreActivityPlugin extends ActivityBasePlugin{
    	public void onPreAddFieldsItem();
    }
    
    /**
     * 在{@linkplain FieldsBaseActivity#onAddFieldsItem}执行完是触发
     *
     */
    public static interface AddFieldsItemActivityPlugin extends ActivityBasePlugin{
    	public void onAddFieldsItem();
    }
    
    /**
     * 字段In链表点击事件
     *
     */
    public static interface InfoItemClickHandler extends ActivityIdBasePlugin{
    	public void onHandleInfoItemClicked(InfoItem item,int viewId, View view);
    }
    
    /**
     * 字段内的子控件点击事件
     *
     */
    public static interface InfoItemChildViewClickHandler extends ActivityIdBasePlugin {
		public void onHandleChildViewClicked(InfoItem item,int viewId, View view);
	}

    public static interface FieldsItemInitedPlugin extends ActivityBasePlugin{
    	public void onFieldsItemInited();
    }
    
    private static class PluginWrapCallbackWrapper implements PluginWrapCallback{
    	List<PluginWrapCallback> mWraps = new ArrayList<PluginWrapCallback>();
    	/**
    	 * Chains the callbacks in list order, each receiving the previous result; a null result,
    	 * or one not implementing interfaceClass, is ignored. Example: callbacks A then B, A
    	 * returns wrapper W, B receives W and returns null, giving W.
    	 */
    	public Object onWrapPlugin(String id,Class<?> interfaceClass,Object oldPlugin){
    		Object result = oldPlugin;
    		for(PluginWrapCallback callback : mWraps){
    			Object newPlugin = callback.onWrapPlugin(id, interfaceClass, result);
				if(newPlugin != null){
	    			if(interfaceClass.isInstance(newPlugin)){
	    				result = newPlugin;
	    			}
    			}
    		}
    		return result;
    	}
    }
    public final void startWrapPlugin(PluginWrapCallback wrap){
    	if(mPluginWrapCallbackWrapper == null){
    		mPluginWrapCallbackWrapper = new PluginWrapCallbackWrapper();
    	}
    	// Inserted at the front, so the most recently started callback runs first in the chain.
    	mPluginWrapCallbackWrapper.mWraps.add(0, wrap);
    }
    
    public final void stopWrapPlugin(PluginWrapCallback wrap){
    	if(mPluginWrapCallbackWrapper != null){
    		mPluginWrapCallbackWrapper.mWraps.remove(wrap);
    		// Dropping the empty wrapper makes registerIdPlugin skip wrapping again.
    		if(mPluginWrapCallbackWrapper.mWraps.size() == 0){
    			mPluginWrapCallbackWrapper = null;
    		}
    	}
    }
    
    public final void registerIdPlugin(String id,ActivityIdBasePlugin plugin){
    	// A null plugin or a repeated (id, plugin) pair is ignored, including the registerPlugin
    	// call and the callback.
    	if(plugin != null && !mRegisteredMapIdToPlugins.containsValue(id, plugin)){
    		mRegisteredMapIdToPlugins.put(id, plugin);
    		// Any new plugin can change a filtered result, so the whole cache is dropped, not just
    		// this id's entries.
    		mRegisteredCacheIdPlugins.clear();
    		
    		if(mPluginWrapCallbackWrapper != null){
    			// Walks the class and each superclass, offering only the interfaces each class
    			// declares directly; interfaces inherited through other interfaces are not
    			// offered.
    			Class<?> checkParent = plugin.getClass();
    			while(checkParent != null){
    				handleInterfaceWraps(id,plugin,checkParent.getInterfaces());
    				checkParent = checkParent.getSuperclass();
    			}
    		}
    		registerPlugin(plugin);
    		if(plugin instanceof IdPluginCallback){
    			((IdPluginCallback) plugin).pluginRegistered(id);
    		}
    	}
    }
    
    public final void unregisterIdPlugins(String id){
    	if(mRegisteredMapIdToPlugins.remove(id) != null){
    		mRegisteredCacheIdPlugins.removeAll(id);
    		if(mRegisteredWrapPlugins != null){
    			mRegisteredWrapPlugins.removeAll(id);
    		}
    	}
    }
    
    @SuppressWarnings("unchecked")
    private void handleInterfaceWraps(String id,Object plugin,Class<?>[] interfaces){
    	if(interfaces != null){
    		for(Class<?> c : interfaces){
        		Object newPlugin = mPluginWrapCallbackWrapper.onWrapPlugin(id, c, plugin);
        		if(newPlugin != null && newPlugin != plugin){
        			if(mRegisteredWrapPlugins == null){
        				mRegisteredWrapPlugins = new MultiKeyMap<Object, Collection<?>>();
        			}
        			Collection<Object> plugins = (Collection<Object>) mRegisteredWrapPlugins.get(id, c);
        			if(plugins == null){
        				plugins = new ArrayList<Object>();
        				mRegisteredWrapPlugins.put(id, c, plugins);
        			}
        			plugins.clear();
        			plugins.add(newPlugin);
        		}
        	}
    	}
    	
    }
    
    @SuppressWarnings("unchecked")
    public final <T extends ActivityIdBasePlugin> Collection<T> getIdPlugins(String id,Class<T> clazz){
    	if(mRegisteredWrapPlugins != null){
    		Collection<T> plugins = (Collection<T>) mRegisteredWrapPlugins.get(id, clazz);
    		if(plugins != null){
    			return plugins;
    		}
    	}
    	
    	Collection<T> plugins = (Collection<T>) mRegisteredCacheIdPlugins.get(id, clazz);
    	if(plugins == null){
    		plugins = new ArrayList<T>();
    		mRegisteredCacheIdPlugins.put(id, clazz, plugins);
    		Collection<ActivityIdBasePlugin> plugin0 = mRegisteredMapIdToPlugins.getCollection(id);
    		if(plugin0 != null && plugin0.size() > 0){
    			for(ActivityIdBasePlugin plugin : plugin0){
        			if(clazz.isInstance(plugin)){
        				plugins.add((T) plugin);
        			}
        		}
    		}
    	}
		return plugins;
    }
    
//	  ***************************************************插件 end	***********************************************	
	
    public void manageInfoItemAdapter(final InfoItem item,InfoItemAdapter itemAdapter){
    	// A later call with the same id replaces both the item and its adapter.
    	mMapIdToInfoItem.put(item.getId(), item);
    	mMapIdToInfoItemAdapter.put(item.getId(), itemAdapter);
    }
    public void onInfoItemAdded(InfoItemAdapter itemAdapter,InfoItem item){}
    /**
     * Managed items come from the map; otherwise the section adapter tree is searched.
     */
    public InfoItem findInfoItem(String id){
    	InfoItem item = mMapIdToInfoItem.get(id);
    	if(item == null){
    		item = InfoItemAdapter.findInfoItemById(mSectionAdapter, id);
    	}
    	return item;
    }
    
    public InfoItemAdapter findInfoItemAdapter(String id){
    	return mMapIdToInfoItemAdapter.get(id);
    }
    
    
    public int getPositionInListView(String id){
    	return getPositionInSectionAdapter(mSectionAdapter, id);
    }
    
    /**
     * Adds the counts of all sections before the match, recursing into nested section adapters.
     * Example: sections [A with 3 rows, B holding the item at index 1] give 3 + 1 = 4. No match
     * gives -1; a nested adapter returning -1 just adds its count and the loop continues.
     */
    private int getPositionInSectionAdapter(SectionAdapter sectionAdapter,String id){
    	int position = 0;
		boolean match = false;
		for(BaseAdapter adapter : sectionAdapter.getAllSectionAdapter()){
			if(adapter instanceof InfoItemAdapter){
				InfoItemAdapter ia = (InfoItemAdapter) adapter;
				InfoItem item = ia.findInfoItem(id);
				if(item != null){
					position += ia.indexOf(item);
					match = true;
					break;
				}
			}else if(adapter instanceof SectionAdapter){
				SectionAdapter sa = (SectionAdapter) adapter;
				int result = getPositionInSectionAdapter(sa, id);
				if(result >= 0){
					position += result;
					match = true;
					break;
				}
			}
			position += adapter.getCount();
		}
		if(!match){
			position = -1;
		}
		return position;
    }
	
    /**
     * 刷新字段，如果字段为空，会刷新整个界面
     * @param id
     */
	public void notifyInfoItemChanged(String id){
		InfoItem item = mMapIdToInfoItem.get(id);
		if(item == null){
			invalidateViews();
		}else{
			InfoItemAdapter adapter = mMapIdToInfoItemAdapter.get(id);
			if(adapter != null){
				adapter.notifyItemChanged(item);
			}
		}
	}
	
	/**
	 * Unmanaged ids are updated by searching the adapter tree; managed items are updated in place
	 * and then their adapter is notified.
	 */
	public void notifyInfoItemChanged(String id,DataContext context){
		InfoItem item = mMapIdToInfoItem.get(id);
		if(item == null){
			InfoItemAdapter.updateInfoItem(mSectionAdapter, id,context);
		}else{
			item.update(context);
			InfoItemAdapter adapter = mMapIdToInfoItemAdapter.get(id);
			if(adapter != null){
				adapter.notifyItemChanged(item);
			}
		}
	}
	
	public void updateInfoItemAdapter(String id, DataContext context){
		notifyInfoItemChanged(id, context);
	}
    
    public boolean isFill(){
    	return false;
    }
    
    /**
     * The builder becomes both the handler's listener and the default builder, and the function
     * configuration can then set up the handler.
     */
    public void setUseCustomFields(FieldsBuildHandler.FieldsBuilder callback){
    	mUseCustomFields = true;
    	if(mCustomFieldsHandler == null){
    		mCustomFieldsHandler = new FieldsBuildHandler();
    	}
    	mCustomFieldsHandler.setCustomFieldsListener(callback);
    	mDefaultFieldsBuilder = callback;
    	FunctionConfiguration config = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
    	if(config != null){
    		config.onInitCustomFieldsHandler(mCustomFieldsHandler);
    	}
    }
    
    public boolean isUseCustomFields(){
    	return mUseCustomFields;
    }
    
    public FieldsBuildHandler getCustomFieldsHandler(){
    	if(mCustomFieldsHandler == null){
    		mCustomFieldsHandler = new FieldsBuildHandler();
    	}
    	return mCustomFieldsHandler;
    }
    
    protected void onLoadCustomFieldsEnd(List<CustomFields> listCustomFields){}
    
    /**
     * Runs only once. The list adapter is detached while the handler loads the fields and
     * reattached afterwards; in non-custom mode the inited notification already ran in
     * onCreateAdapter and is not repeated.
     */
    public final void loadCustomFields(List<CustomFields> listCustomFields){
    	if(!mCustomFieldsLoaded){
    		mListCustomFields = listCustomFields;
    		mCustomFieldsLoaded = true;
    		setAdapter(null);
    		getCustomFieldsHandler().loadCustomFields(listCustomFields);
    		if(isUseCustomFields()){
    			onLoadCustomFieldsEnd(listCustomFields);
    			notifyFieldsItemInited();
    		}
    		resetAdapter();
    	}
    }
    
    /**
     * Plugins run first, then the blank adapter is appended, so it is the last section at that
     * moment.
     */
    private void notifyFieldsItemInited(){
		for(FieldsItemInitedPlugin plugin : getPlugins(FieldsItemInitedPlugin.class)){
			plugin.onFieldsItemInited();
		}
		
    	mBottomBlankAdapter = new BlankAdapter();
		mSectionAdapter.addSection(mBottomBlankAdapter);
    }
    
    public void updateItem(int id,DataContext context){
    	// Turns a string resource id into its text and passes it on as the key.
    	updateItem(getString(id),context);
    }
    
    public abstract void updateItem(String key,DataContext context);
    
    public List<CustomFields> getCustomFields(){
    	return mListCustomFields;
    }
    
	/**
	 * Entries with an empty name are skipped; the name is used as the FieldsItem id.
	 */
	public void setCustomFieldsValue(List<CustomFields> listCustomFields){
		if(listCustomFields != null){
			for(CustomFields custom : listCustomFields){
				if(!TextUtils.isEmpty(custom.name)){
					setCustomFieldsValue(custom, custom.name);
				}
			}
		}
	}
	
	public void setCustomFieldsValue(CustomFields customFields, String id){
		// Does nothing unless the entry is marked for custom use and a FieldsItem is registered
		// under the id.
		if(customFields.isCustomUse()){
			FieldsItem fieldsItem = getFieldsItem(id);
			if(fieldsItem != null){
				fieldsItem.updateFieldsItemValue(this, customFields);
			}
		}
	}
	
    public final void addFieldsItem(FieldsItem fieldsItem){
    	// Keyed by getId, so a second item with the same id replaces the first.
    	mMapIdToFieldsItem.put(fieldsItem.getId(), fieldsItem);
    }
    
    public final FieldsItem getFieldsItem(String id){
    	return mMapIdToFieldsItem.get(id);
    }
    
    public final boolean hasFieldsItem(String id){
    	return mMapIdToFieldsItem.containsKey(id);
    }
    
    public abstract void onBuildFieldsItem(FieldsItem fieldsItem,InfoItemAdapter itemAdapter);
    
    /**
     * A live view of the map, so later additions and removals show in it.
     */
    public final Collection<FieldsItem> getAllFieldsItem(){
    	return mMapIdToFieldsItem.values();
    }
    
    protected void onAddFieldsItem(){}
    
    public final void removeFieldsItem(String key){
    	// The info item is removed and the hook runs only if a field was actually registered under
    	// the key.
    	FieldsItem item = mMapIdToFieldsItem.remove(key);
    	if(item != null){
    		removeInfoItem(key);
    		onFieldsItemRemoved(key);
    	}
    }
    
    protected void onFieldsItemRemoved(String key){};
    
    public void removeInfoItem(String key){
    	// Acts only on managed items whose adapter is recorded.
    	InfoItem infoItem = mMapIdToInfoItem.get(key);
    	if(infoItem != null){
    		InfoItemAdapter adapter = mMapIdToInfoItemAdapter.get(key);
    		if(adapter != null){
    			adapter.removeItemByIdWithOutAnim(key);
    		}
    	}
    }
    
    @SuppressWarnings("unchecked")
    public final void removeIdPlugin(String id,ActivityIdBasePlugin plugin){
    	if(mRegisteredMapIdToPlugins.removeMapping(id, plugin)){
    		removePlugin(plugin);
    		mRegisteredCacheIdPlugins.removeAll(id);
    	}
    }
    
    @SuppressWarnings("unchecked")
    public final void clearIdPlugin(String id){
    	Object object = mRegisteredMapIdToPlugins.remove(id);
    	mRegisteredCacheIdPlugins.removeAll(id);
    	if(object instanceof ActivityIdBasePlugin){
    		removePlugin((ActivityIdBasePlugin) object);
    	}else if(object instanceof Collection){
    		Collection<ActivityIdBasePlugin> plugins = (Collection<ActivityIdBasePlugin>) object;
    		for(ActivityIdBasePlugin p : plugins){
    			removePlugin(p);
    		}
        	plugins.clear();
    	}
	}
    
    public final void setFieldsItemValues(BaseItem item){
    	if(item != null){
    		setFieldsItemValues(item.mPropertys);
    	}
    }
    
	public final void setFieldsItemValues(Propertys propertys){
		if(mMapIdToFieldsItem != null && propertys != null){
			// Iterates over a copy, so the map can change while the items update their values.
			for(FieldsItem item : new ArrayList<FieldsItem>(mMapIdToFieldsItem.values())){
				item.updateFieldsItemValue(this, propertys);
			}
		}
	}
	
	/**
	 * Saves the current type, if any, and installs the new one. Returns the previous type, or null
	 * when the subclass default was in effect. Example: intercept X returns null and saves
	 * nothing; intercept Y saves X and returns X.
	 */
	public final ItemUIType interceptItemUIType(ItemUIType itemUIType){
		ItemUIType oldItemUIType = mItemUIType;
		if(oldItemUIType != null){
			if(mSaveItemUITypes == null){
				mSaveItemUITypes = new ArrayList<ItemUIType>();
			}
			mSaveItemUITypes.add(oldItemUIType);
		}
		mItemUIType = itemUIType;
		return oldItemUIType;
	}
	
	/**
	 * Restores the type only if it was saved, removing one occurrence. Continuing the example,
	 * recovery X makes X active again and takes it off the saved list.
	 */
	public final void recoveryItemUIType(ItemUIType itemUIType){
		if(mSaveItemUITypes != null){
			if(mSaveItemUITypes.remove(itemUIType)){
				mItemUIType = itemUIType;
			}
		}
	}
	
	public abstract ItemUIType onGetItemUIType();
	
	public final ItemUIType getItemUIType(){
		// Falls back to the subclass type whenever nothing is intercepted.
		return mItemUIType == null ? onGetItemUIType() : mItemUIType;
	}
	
	public void requestLocate(){
		// Asks for a location with no timeout, no auto clear and a description; the result arrives
		// in onGetLocationFinished, and onDestroy cancels the listener.
		XLocationManager.requestGetLocation(this, new XLocationManager.LocateParamBuilder()
		.setAutoClear(false)
		.setTimeOut(-1L)
		.setNeedDesc(true));
	}

	@Override
	public void onGetLocationFinished(XLocation location, boolean success) {
	}
	
    @Override
    protected void onInfoItemClicked(final InfoItem ii, View view) {
    	super.onInfoItemClicked(ii, view);
    	// Handlers run after the base handling, in the order getIdPlugins returns them for the
    	// clicked item's id.
    	for(InfoItemClickHandler handler : getIdPlugins(ii.getId(), InfoItemClickHandler.class)){
			handler.onHandleInfoItemClicked(ii, view.getId(), view);
		}
    }
    
    @Override
    protected void onInfoItemChildViewClicked(InfoItem ii,int viewId, View view) {
    	super.onInfoItemChildViewClicked(ii, viewId, view);
    	for(InfoItemChildViewClickHandler handler : getIdPlugins(ii.getId(), InfoItemChildViewClickHandler.class)){
			handler.onHandleChildViewClicked(ii, viewId, view);
		}
    }
    
	@Override
	protected void onInfoItemLongClicked(final InfoItem ii, View view) {
		super.onInfoItemLongClicked(ii, view);
		// Only items with non-empty info text show the copy dialog. The item is flagged and
		// redrawn while the dialog is shown and unflagged on dismiss; if no dialog comes back, the
		// flag is never set.
		if(!TextUtils.isEmpty(ii.mInfo)){
			Dialog dialog = WUtils.showLongClickCopyDialog(getDialogContext(), String.valueOf(ii.mInfo));
			if(dialog != null){
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ii.mIsOnLongClick = false;
						notifyInfoItemChanged(ii.getId());
					}
				});
				ii.mIsOnLongClick = true;
				notifyInfoItemChanged(ii.getId());
			}
		}
	}
}
