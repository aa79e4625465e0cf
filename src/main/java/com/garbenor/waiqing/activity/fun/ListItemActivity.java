/*
 * Base screen for a pull-to-refresh list of one function's items, with an optional add row, an
 * optional draft section and the main server-backed list. onCreateAdapter builds these as sections
 * of one SectionAdapter, letting plugins wrap them. onCreate then sets up the title, the add
 * button, no-result text and empty checks, and onPostCreate loads drafts on a background thread.
 * Refresh and load-more push the event code from getLoadEventCode with parameters from
 * buildHttpValues; their results replace or extend mSetAdapter. Item clicks go to a draft fill
 * screen, an offline modify screen or a detail screen, whose classes come from the
 * FunctionConfiguration. Plugins registered on the activity are looked up by interface type at
 * each hook.
 */
package com.garbenor.waiqing.activity.fun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.compat.WindowCompat;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapper;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HideableListenerWrapper;
import com.garbenor.waiqing.ui.NoResultTextProvider;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsGroup;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsPullToRefreshPlugin;
import com.garbenor.waiqing.ui.a.draft.DraftAllUploadListActivityPlugin;
import com.garbenor.waiqing.ui.a.draft.DraftHandler;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapterCreator;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapterCreator1;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonHideable;
import com.garbenor.waiqing.ui.a.viewbuilder.AdapterUpdaterCreator;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;

/**
 * E is the item type held by mSetAdapter and passed through the edit, modify and detail launch
 * paths.
 */
public abstract class ListItemActivity<E> extends PullToRefreshActivity implements FindReceiver,LookTypeReceiver,
View.OnClickListener{
	
	/**
	 * Boolean intent extra; when true, onCreate hides the add button once it has been wrapped.
	 */
	public static final String Extra_HideAddBtn = "hide_add_btn";
	
	/**
	 * Holds the unwrapped main adapter, so replaceAll and addAll from load results bypass any
	 * plugin wrappers around it.
	 */
	protected SetBaseAdapter<E>	mSetAdapter;
	protected HideableAdapter	mAddAdapter;
	private AddAdapterCreator	mAddAdapterCreator;
	/**
	 * Null unless the function configuration has drafts and onCreateDraftAdapter returns an
	 * adapter.
	 */
	protected SetBaseAdapter	mDraftAdapter;
	/**
	 * Wraps the plugin-wrapped draft adapter; setIsShow on it shows or hides the whole draft
	 * section.
	 */
	private HideableAdapterWrapper mDraftHideable;
	/**
	 * Set only when the add action lives in the tab button bar; otherwise getAddHideable hands out
	 * a Hideable that does nothing.
	 */
	private Hideable			mAddHideable;
	/**
	 * Defaults to MeLookType; it is sent along with every launched activity and decides whether
	 * drafts are visible.
	 */
	protected LookType			mLookType = new LookType.MeLookType();
	
	private TabButtonAdapter	mTabButtonAdapter;
	private TabButtonAdapterCreator	mTabButtonAdapterCreator;
	
	/**
	 * Shared with the pull-to-refresh plugin; both the main list and the draft wrapper are
	 * registered with it.
	 */
	private SimpleAdapterEmptyChecker	mAdapterEmptyChecker = new SimpleAdapterEmptyChecker();
	
	private FunctionConfiguration	mFunctionConfiguration;
	/**
	 * Boxed so that null means "not set", letting useFilterItem decide from the configuration.
	 */
	private Boolean	mFilterItemUse;
	private ListFilterItemsActivityPlugin	mListFilterItemsCreator;
	
	/**
	 * Null until the custom-fields plugin's event ends and stores the group's fields.
	 */
	private List<CustomFields>	mCustomFields;
	/**
	 * Empty by default so draft lookups in getCustomFields never return null before loadDraft has
	 * run.
	 */
	private List<CustomFields>	mDraftCustomFields = Collections.emptyList();
	private DraftHandler		mDraftHandler;
	
	private NoResultTextProvider	mNoResultTextProvider;
	
	private AdapterUpdaterCreator	mAdapterUpdaterCreator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowCompat.setSystemUiVisibility(this);
		
		// Must be set before any load so the plugin's empty check sees every registered section.
		mPullToRefreshPlugin.setAdapterEmptyChecker(mAdapterEmptyChecker);
		if(this.getBaseScreen().hasTitle()){
		
			// Title plugins run first; the function name is only a fallback when they leave the
			// title empty.
			for(SetTitlePlugin plugin : getPlugins(SetTitlePlugin.class)){
				plugin.onSetTitle(mTextViewTitle);
			}
			
			if(TextUtils.isEmpty(mTextViewTitle.getText())){
				mTextViewTitle.setText(FunUtils.getFunName(this));
			}
		}else{
			// Without a title bar the refresh view is pulled up to the top edge.
			WUtils.setViewMarginTop(getRefreshView(), 0);
		}
		
		// With no find values, the draft section is shown only if the look type contains the
		// current user; mDraftHideable exists whenever mDraftAdapter does, because both are set in
		// onCreateAdapter.
		this.updateDraftAdapter(null);
		
		// When the list has no add row, the add action goes into the tab button bar instead, keyed
		// by its text.
		if(!isAddAdapter()){
			String addText = getAddText();
			if(!TextUtils.isEmpty(addText)){
				this.getTabButtonAdapter().addItem(new TabButtonAdapter.TabButtonInfo(addText, R.drawable.tab_btn_plus)
				.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onAddBtnClick(v);
					}
				}));
				this.getTabButtonAdapter().setAddId(addText);
				mAddHideable = new TabButtonHideable(getTabButtonAdapter(), addText);
			}
		}
		// Wrapped with the activity in a HideableListenerWrapper before the intent extra is
		// applied, so that hiding goes through the wrapper.
		if(mAddHideable != null){
			mAddHideable = new HideableListenerWrapper(this, mAddHideable);
			if(getIntent().getBooleanExtra(Extra_HideAddBtn, false)){
				mAddHideable.setIsShow(false);
			}
		}
		// mSetAdapter must already be created by onCreateAdapter here; otherwise this call throws
		// NullPointerException.
		mSetAdapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
		mAdapterEmptyChecker.addCheckAdapter(mSetAdapter);
		if(mSetAdapter instanceof SimpleItemAdapter){
			((SimpleItemAdapter)mSetAdapter).setActivity(this);
		}
		if(mDraftAdapter != null){
			if(mDraftAdapter instanceof SimpleItemAdapter){
				((SimpleItemAdapter)mDraftAdapter).setActivity(this);
			}
		}
		
		// Built after the title is final, because the default text appends the title.
		this.setNoResultText(this.buildNoResultText());
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// Custom-field definitions are taken from the CustomFieldsGroup returned by the event, and
		// the list request asks for is_ext_value=1.
		if(this.isListCustomFields()){
			registerPlugin(new CustomFieldsPullToRefreshPlugin(new EventManager.OnEventListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onEventRunEnd(Event event) {
					CustomFieldsGroup group = event.findReturnParam(CustomFieldsGroup.class);
					mCustomFields = group.mCustomFields;
				}
			}));
			registerPlugin(new SimpleHttpParamActivityPlugin("is_ext_value", "1"));
		}
		// The plugin is kept in a field so getAllFilterItems and resetFilterItems can reach it;
		// setUseFilterItem only has an effect if called before this point.
		if(useFilterItem()){
			registerPlugin(mListFilterItemsCreator = new ListFilterItemsActivityPlugin());
		}
	}
	
	protected void onAddBtnClick(View view){
		launchFillActivityClass();
	}
	
	@Override
	public boolean isSyncPlugin() {
		return true;
	};
	
	/**
	 * Subclasses return true to load custom-field definitions with the list.
	 */
	public boolean isListCustomFields() {
		return false;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	public SimpleAdapterEmptyChecker getAdapterEmptyChecker(){
		return mAdapterEmptyChecker;
	}
	
	public FunctionConfiguration getFunctionConfiguration(){
		// Looked up once by function id and cached for the activity's lifetime.
		if(mFunctionConfiguration == null){
			mFunctionConfiguration = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		}
		return mFunctionConfiguration;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Sections are added in a fixed order: add row, drafts, then the main list.
		SectionAdapter adapter = new SectionAdapter();
		if(isAddAdapter()){
			mAddAdapter = onCreateAddAdapter();
			if(mAddAdapter != null){
				adapter.addSection(mAddAdapter);
			}
		}
		if(getFunctionConfiguration().hasDraft()){
			mDraftAdapter = onCreateDraftAdapter();
			if(mDraftAdapter != null){
				BaseAdapter ea = (BaseAdapter) mDraftAdapter;
				// Each plugin wraps the result of the one before it, in registration order.
				for(DraftAdapterWrapPlugin plugin : getPlugins(DraftAdapterWrapPlugin.class)){
					ea = plugin.onWrapDraftAdapter(ea);
				}
				mDraftHideable = new HideableAdapterWrapper(ea);
				mAdapterEmptyChecker.addCheckAdapter(mDraftHideable);
				adapter.addSection(mDraftHideable);
			}
		}
		// The main list is always created, unlike the add and draft sections.
		mSetAdapter = onCreateSetAdapter();
		BaseAdapter ea = (BaseAdapter) mSetAdapter;
		for(SetAdapterWrapPlugin plugin : getPlugins(SetAdapterWrapPlugin.class)){
			ea = plugin.onWrapSetAdapter(ea);
		}
		adapter.addSection(ea);
		return adapter;
	}
	
	protected HideableAdapter onCreateAddAdapter(){
		// A creator, if set, takes precedence; otherwise a button row is built from the add text,
		// and with no text the add section is left out.
		if(mAddAdapterCreator != null){
			return mAddAdapterCreator.onCreateAddAdapter(this);
		}
		String addText = getAddText();
		if(!TextUtils.isEmpty(addText)){
			AddAdapter add = new AddAdapter(ListItemActivity.this,addText);
			add.mConvertView.findViewById(R.id.btnFill).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAddBtnClick(v);
				}
			});
			return add;
		}
		return null;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		if(mDraftAdapter != null){
			boolean use = true;
			// Every DraftUsePlugin must agree; a single false skips both the observer and draft
			// loading.
			for(DraftUsePlugin plugin : getPlugins(DraftUsePlugin.class)){
				use &= plugin.onCheckUseDraft();
			}
			if(use){
				mDraftAdapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
				loadDraft();
			}
		}
	}
	
	public void setAdapterUpdaterCreator(AdapterUpdaterCreator<?, ?> adapterUpdaterCreator){
		mAdapterUpdaterCreator = adapterUpdaterCreator;
	}
	
	@SuppressWarnings("unchecked")
	public <Item,Adapter>AdapterUpdaterCreator<Item, Adapter> getAdapterUpdaterCreator(){
		return mAdapterUpdaterCreator;
	}
	
	public final void setDraftHanlder(DraftHandler handler){
		mDraftHandler = handler;
	}
	
	public final DraftHandler getDraftHandler(){
		return mDraftHandler;
	}
	
	public final HideableAdapterWrapper getDraftHideable(){
		return mDraftHideable;
	}
	
	/**
	 * Only valid after onCreateAdapter built the draft section, because mDraftHideable is null
	 * otherwise.
	 */
	public final void addDraftUploadBtn(){
		DraftAllUploadListActivityPlugin plugin = new DraftAllUploadListActivityPlugin(mDraftHandler, mDraftAdapter);
		mDraftHideable.addHideableListener(plugin.getHideableListener());
		registerPlugin(plugin);
	}
	
	public String getCustomFieldsAlias(BaseItem item,String field,String defaultAlias){
		CustomFields cf = CustomFieldsManager.findCustomFieldsByName(getCustomFields(item), field);
		// Falls back to defaultAlias when the field name is not found in the item's list.
		return cf != null ? cf.getAlias() : defaultAlias;
	}
	
	/**
	 * Drafts use the cached draft fields. Items without field values use their own ext_field, or
	 * mCustomFields when that is empty.
	 */
	public List<CustomFields> getCustomFields(BaseItem item) {
		List<CustomFields> list;
		if(item.isDraft()){
			list = mDraftCustomFields;
		}else{
			if(item.ext_field_value == null){
				if(WUtils.isCollectionEmpty(item.ext_field)){
					list = mCustomFields;
				}else{
					list = item.ext_field;
				}
			}else{
				// On the first call each shared field is copied with its value taken from the
				// item, e.g. fields [a,b] give copies of a and b whose val comes from
				// getStringValue("a") and getStringValue("b"), and these are stored on
				// item.ext_field. Later calls skip the copying because ext_field is no longer
				// empty.
				if(WUtils.isCollectionEmpty(item.ext_field) && mCustomFields != null){
					List<CustomFields> listCopy = new ArrayList<CustomFields>();
					for(CustomFields cf : mCustomFields){
						try {
							CustomFields copy = new CustomFields(cf);
							copy.val = item.ext_field_value.getStringValue(cf.name);
							listCopy.add(copy);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					item.ext_field = listCopy;
				}
				// Items with field values return their own copies in ext_field, or an empty list
				// while it is null.
				list = item.ext_field;
				if(list == null){
					list = Collections.emptyList();
				}
			}
		}
		return list;
	}
	
	public final void loadDraft(){
		// The pre-load hook runs on the calling thread; the reading below runs in the background.
		DraftManager.getInstance().onPreLoadDrafts(this, mDraftAdapter);
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				mDraftCustomFields = CustomFieldsManager.getInstance().getCacheCustomFields(WUtils.getFunId(ListItemActivity.this));
				final Collection<BaseItem> coll = new ArrayList<BaseItem>();
				// Drafts from plugins are collected before the activity's own drafts; null results
				// are skipped.
				for(LoadDraftActivityPlugin pugin : getPlugins(LoadDraftActivityPlugin.class)){
					Collection<? extends BaseItem> collItem = pugin.onLoadDraft();
					if(collItem != null){
						coll.addAll(collItem);
					}
				}
				Collection<? extends BaseItem> collItem = onLoadDraft();
				if(collItem != null){
					coll.addAll(collItem);
				}
				// The adapter is only changed on the main thread, after every source has been
				// read.
				XApplication.getMainThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						mDraftAdapter.addAll(coll);
					}
				});
			}
		});
	}
	
	protected Collection<? extends BaseItem> onLoadDraft(){
		// With no handler, DraftManager loads the drafts; with one, the handler reads drafts of
		// the configured draft class.
		if(mDraftHandler == null){
			return DraftManager.getInstance().loadDrafts(this, mDraftHandler);
		}else{
			Class<?> classData = getFunctionConfiguration().getDraftClass();
			return (Collection<? extends BaseItem>) mDraftHandler.readDrafts(classData);
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Android's startActivity goes through this method too, so every launched screen receives
		// the current look type.
		ActivityValueTransfer.addContinueTransValue(this, "look_type", mLookType);
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(getLoadEventCode(), buildHttpValues());
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		pushEventLoad(getLoadEventCode(), buildHttpValues());
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// A successful refresh replaces the whole list with the returned List; a failure
			// leaves the old content in place.
			mSetAdapter.replaceAll(event.findReturnParam(List.class));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess()){
			// Load-more appends the returned page to the end of the list.
			mSetAdapter.addAll(event.findReturnParam(List.class));
		}
	}

	public abstract String onGetLoadEventCode();
	
	public final String getLoadEventCode(){
		// The first plugin returning a non-empty code wins; the subclass code is used only when
		// none does.
		for(GetLoadEventCodeActivityPlugin plugin : getPlugins(GetLoadEventCodeActivityPlugin.class)){
			String event = plugin.onGetLoadEventCode();
			if(!TextUtils.isEmpty(event)){
				return event;
			}
		}
		return onGetLoadEventCode();
	}
	
	public void setNoResultTextProvider(NoResultTextProvider noResultTextProvider){
		mNoResultTextProvider = noResultTextProvider;
	}
	
	public final CharSequence buildNoResultText(){
		// A provider, if set, replaces the default text completely.
		if(mNoResultTextProvider != null){
			return mNoResultTextProvider.onBuildNoResultText(this);
		}
		return onBuildNoResultText();
	}
	
	protected CharSequence onBuildNoResultText(){
		// Default is the no-result prefix followed by the title text, or null when there is no
		// title view.
		if(mTextViewTitle != null){
			return getString(R.string.no_result_prefix) + mTextViewTitle.getText();
		}
		return null;
	}
	
	public void setTabButtonAdapterCreator(TabButtonAdapterCreator creator){
		mTabButtonAdapterCreator = creator;
	}
	
	public TabButtonAdapter getTabButtonAdapter(){
		// Created lazily on first use, with TabButtonAdapterCreator1 when no creator was set;
		// setting a creator later has no effect.
		if(mTabButtonAdapter == null){
			if(mTabButtonAdapterCreator == null){
				mTabButtonAdapterCreator = new TabButtonAdapterCreator1();
			}
			mTabButtonAdapter = mTabButtonAdapterCreator.createTabButtonAdapter(this);
		}
		return mTabButtonAdapter;
	}
	
	protected String getFunctionName(){
		return FunUtils.getFunName(this);
	}
	
	public void setDeleteClickListener(View view){
		// The clicked view's tag must hold the IDObject to delete.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteItem((IDObject) v.getTag());
			}
		});
	}
	
	public void setEditClickListener(View view){
		// The clicked view's tag must hold the item of type E to modify.
		view.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				requestModifyItem((E) v.getTag());
			}
		});
	}
	
	public void deleteItem(IDObject item){
		// Plugins are tried in order until one returns true; if none does, nothing is deleted.
		for(DeleteDataPlugin plugin : getPlugins(DeleteDataPlugin.class)){
			if(plugin.onDeleteData(item)){
				break;
			}
		}
	}
	
	public final String getParentFunId() {
		return WUtils.getParentFunId(this);
	}
	
	@SuppressWarnings("unchecked")
	public Class<E> getItemClass(){
		return (Class<E>) SystemUtils.getSingleGenericClass(getClass(), ListItemActivity.class);
	}
	
	public Hideable getAddHideable(){
		// Each call without an add button returns a new Hideable that ignores setIsShow and
		// reports itself hidden.
		return mAddHideable == null ? new Hideable() {
			@Override
			public void setIsShow(boolean show) {
				
			}
			
			@Override
			public boolean isShow() {
				return false;
			}
		}:mAddHideable;
	}
	
	/**
	 * True puts the add action in a list row; false lets onCreate put it in the tab button bar.
	 */
	public boolean isAddAdapter(){
		return true;
	}
	
	public SetBaseAdapter<E> getSetAdapter(){
		return mSetAdapter;
	}
	
	protected String getAddText(){
		// The fill text comes from the configuration; null when there is none, which means no add
		// action is built.
		CharSequence cs = getFunctionConfiguration().getFillText(true);
		return cs == null ? null : cs.toString();
	}
	
	protected SetBaseAdapter onCreateDraftAdapter(){
		return null;
	}
	
	protected abstract SetBaseAdapter<E> onCreateSetAdapter();
	
	@Override
	public void onClick(View v) {
		
	}
	
	public SetBaseAdapter getDraftAdapter(){
		return mDraftAdapter;
	}

	public LookType getLookType() {
		return mLookType;
	}
	
	public final void launchFillActivityClass(){
		Bundle bundle = new Bundle();
		launchFillActivityClass(bundle);
	}
	
	public final void launchFillActivityClass(Bundle bundle){
		// Plugins, then the subclass hook, fill the bundle before the target class is chosen,
		// since getFillActivityClass receives that bundle; a null class launches nothing.
		initLaunchFillActivityBundle(bundle);
		Class<?> clazz = getFillActivityClass(bundle);
		if(clazz != null){
			SystemUtils.launchActivity(this, clazz, bundle);
		}
	}
	
	public final void initLaunchFillActivityBundle(Bundle bundle){
		for(LaunchFillActivityBundlePlugin plugin : getPlugins(LaunchFillActivityBundlePlugin.class)){
			plugin.onHandleLaunchFillActivityBundle(bundle);
		}
		onInitLaunchFillActivityBundle(bundle);
	}
	
	protected void onInitLaunchFillActivityBundle(Bundle bundle){
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, Object obj,
			View view) {
		super.onItemClick(parent, obj,view);
		// Any exception from the launch path is printed and the click is otherwise ignored.
		try {
			if(!launchDraftOrOfflineModify((E) obj)){
				launchDetailActivity((E) obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void requestModifyItem(E item){
		// The modify path passes the item under "data", so the item must be Serializable.
		if(!launchDraftOrOfflineModify(item)){
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", (Serializable) item);
			launchFillActivityClass(bundle);
		}
	}
	
	public boolean launchDraftOrOfflineModify(E item){
		// Drafts always open the draft fill screen, whatever the offline mode.
		if(item instanceof BaseItem){
			BaseItem bi = (BaseItem)item;
			if(bi.isDraft()){
				launchDraftFillActivity(bi);
				return true;
			}
		}
		
		// In offline mode this returns true even when the item is still uploading and nothing is
		// launched, so callers never fall through to the online modify or detail path; the item
		// must be an IDObject.
		if(WUtils.isOfflineMode(this)){
			if(!com.garbenor.waiqing.ui.offline.OfflineManager.getInstance().isDataUploading(getParentFunId(), ((IDObject)item).getId())){
				onLaunchOfflineModifyActivity(item);
			}
			return true;
		}
		return false;
	}
	
	protected void onLaunchOfflineModifyActivity(E item){
		// Checks the uploading state again, so direct callers of this hook are covered too.
		if(!OfflineManager.getInstance().isDataUploading(getParentFunId(), ((IDObject)item).getId())){
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", (Serializable) item);
			launchFillActivityClass(bundle);
		}
	}
	
	protected Class<?> getFillActivityClass(Bundle bm){
		return getFunctionConfiguration().getFillActivityLaunchProvider().getLaunchActivity(this,bm);
	}
	
	protected Class<?> getDetailActivityClass(){
		return getDetailActivityClass(null);
	}
	
	protected Class<?> getDetailActivityClass(Bundle bundle){
		return getFunctionConfiguration().getDetailActivityLaunchProvider().getLaunchActivity(this,bundle);
	}
	
	public void launchDraftFillActivity(BaseItem item){
		Bundle bm = new Bundle();
		// The draft is passed under "draft", unlike the "data" key used for modifying.
		bm.putSerializable("draft", item);
		if(mDraftAdapter != null){
			// A draft adapter interceptor that returns true swallows the click before any bundle
			// plugin runs.
			SetBaseAdapter.OnItemClickIntercepter intercepter = mDraftAdapter.getOnItemClickIntercepter();
			if(intercepter != null && intercepter.onInterceptItemClick(item)){
				return;
			}
		}
		for(LaunchDraftFillActivityBundlePlugin plugin : getPlugins(LaunchDraftFillActivityBundlePlugin.class)){
			plugin.onHandleLaunchDraftFillActivityBundle(bm);
		}
		launchFillActivityClass(bm);
	}
	
	protected void launchDetailActivity(E item){
		Class<?> clazz = getDetailActivityClass();
		if(clazz != null){
			Intent intent = new Intent(this,clazz);
			// The "id" extra is added only for IDObject items, while "data" is always sent.
			if(item instanceof IDObject){
				intent.putExtra("id", ((IDObject)item).getId());
			}
			intent.putExtra("data", (Serializable)item);
			startActivity(intent);
		}
	}
	
	public final HashMap<String, String> buildHttpValues(){
		// Plugin-built values come first; onBuildHttpValues may overwrite any key they set.
		HashMap<String, String> map = WUtils.buildHttpValuesByPlugin(this);
		
		onBuildHttpValues(map);
		
		return map;
	}
	
	public void onBuildHttpValues(HashMap<String, String> map){
		
	}
	
	public void setUseFilterItem(boolean use){
		mFilterItemUse = use;
	}
	
	public boolean useFilterItem(){
		// Without an explicit setting the result is recomputed on each call: a top-level screen
		// uses filters only when it is the configured list activity class, while an embedded one
		// always does.
		if(mFilterItemUse == null){
			boolean use;
			if(getParent() == null){
				use = this.getClass().equals(getFunctionConfiguration().getListActivityClass());
			}else{
				use = true;
			}
			return use;
		}else{
			return mFilterItemUse;
		}
	}
	
	@Override
	public List<FilterItem> getAllFilterItems() {
		if(mListFilterItemsCreator != null){
			return mListFilterItemsCreator.getAllFilterItems();
		}
		return Collections.emptyList();
	}
	
	public boolean isFindInitValues() {
		// True when no filter item has changed, including when there are no filter items at all.
		for(FilterItem item : getAllFilterItems()){
			if(item.isChanged()){
				return false;
			}
		}
		return true;
	}
	
	public void resetFilterItems(){
		if(mListFilterItemsCreator != null){
			mListFilterItemsCreator.resetFilterItems();
		}
	}

	@Override
	public void setLookType(LookType lookType) {
		// Null resets the look type to the current user rather than clearing it.
		mLookType = lookType == null ? new LookType.MeLookType() : lookType;
	}

	@Override
	public void refresh(HashMap<String, DataContext> mapFindValue) {
		// Draft visibility is updated from the new find values before the list reload starts.
		updateDraftAdapter(mapFindValue);
		startRefresh();
	}
	
	protected void updateDraftAdapter(HashMap<String, DataContext> mapFindValue){
		if(mDraftAdapter != null){
			boolean isInitValue = true;
			// Any entry other than the look range with a non-empty id counts as an active filter.
			// For example {look_range, status with id "2"} hides the drafts, while {look_range}
			// alone shows them only if the look type contains the current user.
			if(mapFindValue != null){
				for(Map.Entry<String, DataContext> entry : mapFindValue.entrySet()){
					if(!entry.getKey().equals(getString(R.string.look_range))){
						DataContext dc = entry.getValue();
						if(dc != null){
							if(!TextUtils.isEmpty(dc.getId())){
								isInitValue = false;
								break;
							}
						}
					}
				}
			}
			if(isInitValue){
				mDraftHideable.setIsShow(mLookType.isContainMe());
			}else{
				mDraftHideable.setIsShow(false);
			}
			// Rechecked because showing or hiding drafts can change whether the screen counts as
			// empty.
			checkNoResult();
		}
	}
	
	/**
	 * Returns the same prebuilt view for every position and ignores convertView.
	 */
	protected static class AddAdapter extends HideableAdapter{

		View mConvertView;
		
		public AddAdapter(Context context,String text){
			mConvertView = SystemUtils.inflate(context,R.layout.adapter_simple_addbtn);
			TextView tv = mConvertView.findViewById(R.id.tvAdd);
			tv.setText(text);
			FinalActivity.initInjectedView(context, mConvertView);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	/**
	 * Lets callers replace the default add row; its result may be null to leave the add section
	 * out.
	 */
	public static interface AddAdapterCreator{
		
		public HideableAdapter onCreateAddAdapter(ListItemActivity<?> activity);
	}
	
	/**
	 * Plugins are asked in registration order, and the first one that returns true stops the rest.
	 */
	public static interface DeleteDataPlugin extends ActivityBasePlugin{
		
		/**
		 * @return 是否拦截
		 */
		public boolean onDeleteData(IDObject item);
	}
	
	public static interface SetTitlePlugin extends ActivityBasePlugin{
		
		public void onSetTitle(TextView tvTitle);
	}
	
	/**
	 * A non-empty code from any such plugin overrides onGetLoadEventCode.
	 */
	public static interface GetLoadEventCodeActivityPlugin extends ActivityBasePlugin{
		
		public String onGetLoadEventCode();
	}
	
	/**
	 * Called on a background thread from loadDraft; returning null adds nothing.
	 */
	public static interface LoadDraftActivityPlugin extends ActivityBasePlugin{
		
		public Collection<? extends BaseItem> onLoadDraft();
	}
	
	public static interface LaunchDraftFillActivityBundlePlugin extends ActivityBasePlugin{
		
		public void onHandleLaunchDraftFillActivityBundle(Bundle bundle);
	}
	
	/**
	 * Receives the adapter already wrapped by earlier plugins and returns the next wrapper.
	 */
	public static interface DraftAdapterWrapPlugin extends ActivityBasePlugin{
		
		public BaseAdapter onWrapDraftAdapter(BaseAdapter adapter);
	}
	
	public static interface SetAdapterWrapPlugin extends ActivityBasePlugin{
		
		public BaseAdapter onWrapSetAdapter(BaseAdapter adapter);
	}
	
	/**
	 * A single false result stops drafts from being loaded for this screen.
	 */
	public static interface DraftUsePlugin extends ActivityBasePlugin{
		
		public boolean onCheckUseDraft();
	}
}
