/*
 * An abstract Android screen for browsing a tree of departments and people one level at a time,
 * with levels shown side by side, and for choosing one or many entries. Opening a department
 * pushes the event code from getExcuteEventCode with the parent id. onEventRunEnd sends the result
 * to handleDeptChilds, which fills the root level or the level after the one holding that parent,
 * creating levels through addLevel when needed. mLevelInfos is the shared state:
 * onLevelCountChanged re-marks positions after every add or remove, and a LevelHandler places and
 * removes the level views. Choices live in a ChooseActivityPlugin, and buildResultDatasAndFinish
 * packs them into a DataContext result.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import com.garbenor.waiqing.activity.SimpleMultLevelHandler;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.AdapterCreator;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimpleAdapterCreator;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.common.pulltorefresh.XPullToRefreshPlugin;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.core.Event;
import com.garbenor.core.EventCanceller;
import com.garbenor.core.EventDelegateCanceller;
import com.garbenor.core.Listener;
import com.garbenor.core.R;
import com.garbenor.core.SimpleContentStatusViewProvider;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.GlobalSetting;
import com.garbenor.waiqing.adapter.wrapper.EmptyViewAdapterWrapper;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.FastSearchPlugin;
import com.garbenor.waiqing.ui.a.dialog.FinishActivityPositiveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.pulltorefresh.AdapterWrapperContentStatusViewProvider;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.json.JSONObject;

public abstract class BaseUserMultiLevelActivity extends BaseActivity
									implements AdapterView.OnItemClickListener,
											 it.sephiroth.android.library.widget.AdapterView.OnItemClickListener,
											 View.OnClickListener,AbsListView.OnScrollListener,
											 ChooseActivityPlugin.ChooseParamProvider<BaseUser>,SearchPlugin.SearchInterface{
	
	/**
	 * Intent extra keys. They hold the http key name for the department id, whether departments
	 * may be chosen (honoured only in multi-choose mode), and whether levels are used (hasLevel
	 * reads it with a default of true).
	 */
	public final static String Extra_DepartIdHttpKey = "departHttpKey";
	public final static String Extra_DepartSelect = "departselect";
	public final static String Extra_HasLevel = "haslevel";
	/**
	 * A veto for the empty root level. If any registered plugin returns false, onCreate does not
	 * call addLevel for it.
	 */
	public static interface AddLevelOnCreatePlugin extends ActivityBasePlugin{
		public boolean isAddLevelOnCreate();
	}
	/**
	 * onCreateUserAdapter asks these plugins in order and uses the first non-null adapter. If none
	 * returns one, it falls back to MultiChooseUserAdapter.
	 */
	public static interface BaseUserAdapterCreatePlugin extends ActivityBasePlugin{
		public BaseUserAdapter onCreateBaseUserAdapter();
	}
	/**
	 * Injects synthetic items at the top of the root level. updateAdapter calls
	 * createRootLevelItem with "-1", "-2" and so on, and keeps an item only if its id equals that
	 * string. The id is then mapped to the plugin, so opening the item calls
	 * requestRootLevelItemChilds instead of sending an http event, and the child level can be
	 * wrapped by onWrapLevelAdapter.
	 */
	public static interface RootLevelItemPlugin<T> extends ActivityBasePlugin{
		public T createRootLevelItem(String id);
		public CharSequence getRootLevelItemName();
		public void requestRootLevelItemChilds(Listener<java.util.List<T>> l);
		public BaseAdapter onWrapLevelAdapter(BaseUserAdapter userAdapter);
	}
	/**
	 * updateAdapter applies these in sequence. Each plugin gets the previous plugin's output, and
	 * the last output is what the adapter shows.
	 */
	public static interface FilterItemsPlugin<T> extends ActivityBasePlugin{
		public Collection<T> onFilterItems(Collection<T> collection);
	}
	/**
	 * Called at the end of onLevelCountChanged, after the left, right and normal positions are
	 * already set.
	 */
	public static interface LevelCountPlugin extends ActivityBasePlugin{
		public void onLevelCountChanged();
	}
	/**
	 * The first plugin that returns a non-empty code overrides onGetExcuteEventCode.
	 */
	public static interface LevelDataEventCodePlugin extends ActivityBasePlugin{
		public String getLevelDataEventCode();
	}
	/**
	 * addLevel chains these. Each plugin receives the adapter returned by the one before it,
	 * starting from the level's BaseUserAdapter.
	 */
	public static interface LevelAdapterModificationPlugin extends ActivityBasePlugin{
		public BaseAdapter onModificationLevelAdapter(LevelInfo levelInfo,BaseAdapter adapter);
	}
	/**
	 * onItemClick stops at the first plugin that returns true. If none does, onItemClicked runs.
	 */
	public static interface OnMultiLevelItemClickPlugin extends ActivityBasePlugin{
		public boolean onHandleMultiLevelItemClick(BaseUserAdapter userAdapter,BaseUser user);
	}
	/**
	 * The first non-null handler is used. SimpleMultLevelHandler is the fallback.
	 */
	public static interface OnCreateLevelHandlerPlugin extends ActivityBasePlugin{
		public LevelHandler onCreateLevelHandler();
	}
	/**
	 * onCreate keeps the value of the last plugin in the loop. A result of zero falls back to
	 * initLeftWidth.
	 */
	public static interface LeftWidthPlugin  extends ActivityBasePlugin{
		public int onInitLeftWidth();
	}
	/**
	 * onClick stops at the first plugin that returns true, before the built-in button handling
	 * runs.
	 */
	public static interface OnViewClickPlugin extends ActivityBasePlugin{
		public boolean onViewClicked(View view);
	}
	/**
	 * State of one displayed level. mAdapter holds the items, and mModifyAdapter is the normal
	 * adapter built for the list, which a plugin wrapper may temporarily replace. addLevel sets
	 * the list, adapters and content view; mWrapView and mViewShadow are used when levels are
	 * removed.
	 */
	public static class LevelInfo{
		/**
		 * wrap view
		 */
		public View mWrapView;
		/**content view，list or ...*/
		public View mContentView;
		public ListView mListView;
		/** actually use adapter*/
		public BaseAdapter mModifyAdapter;
		/** content adapter*/
		public BaseUserAdapter mAdapter;
		public View mViewShadow;
		public XHttpPagination mXHttpPagination;
		
		/**
		 * mLastDeptId is the id of the parent whose children the level currently shows;
		 * handleDeptChilds compares it to decide whether to swap adapters. mAdapterChanged is true
		 * while a plugin's wrapping adapter is set instead of mModifyAdapter.
		 */
		private String mLastDeptId;
		private boolean mAdapterChanged;
		
		/**
		 * Used for a level that has a deeper level to its right. It gets the left background
		 * colour, while setPos always paints the list white.
		 */
		public void setPosLeft(){
			mAdapter.setPos(BaseUserAdapter.Pos.Left);
			mListView.setBackgroundColor(WUtils.getColor(R.color.multilevel_left_bg));
		}
		
		public void setPos(BaseUserAdapter.Pos pos){
			mAdapter.setPos(pos);
			mListView.setBackgroundColor(WUtils.getColor(R.color.white));
		}
		
		public ListView getListView(){
			return mListView;
		}
		
		/**
		 * A non-null plugin adapter replaces the list's adapter, and the swap is recorded. Null
		 * means restore mModifyAdapter.
		 */
		void setPluginAdapter(BaseAdapter adapter){
			if(adapter != null){
				mAdapterChanged = true;
				mListView.setAdapter(adapter);
			}else{
				setModifyAdapter();
			}
		}
		
		void setModifyAdapter(){
			// The restore happens only if a plugin adapter was set earlier, so repeated calls
			// leave whatever adapter the list already has.
			if(mAdapterChanged){
				mListView.setAdapter(mModifyAdapter);
				mAdapterChanged = false;
			}
		}
	}
	/**
	 * Pull-to-refresh support used only for the root level. Pulling down reruns the root request.
	 * The endless footer loads more with the same event code and http values. Item-count changes
	 * from the root adapter switch the no-result view on or off.
	 */
	public static class MultiLevelPullToRefreshPlugin extends XPullToRefreshPlugin<BaseUserMultiLevelActivity> 
		implements PullToRefreshPlugin.PullToRefreshListener,SetBaseAdapter.ItemObserver{
		
		public MultiLevelPullToRefreshPlugin(){
			mAddFooter = false;
			setIsScrollToFirstItemWhenClickTitle(false);
		}

		@Override
		protected ListView onCreateListView() {
			// The refresh view is inflated from the pulltorefresh layout. This plugin listens for
			// both the widget's refresh callback and the generic pull listener, and scrolling
			// stays enabled while a refresh runs.
			mRefreshView = (PullToRefreshListView)SystemUtils.inflate(mActivity, R.layout.pulltorefresh);
			mRefreshView.setOnRefreshListener(this);
			mRefreshView.setScrollingWhileRefreshingEnabled(true);
			setPullToRefreshListener(this);
			return mRefreshView.getRefreshableView();
		}

		@Override
		protected ContentStatusViewProvider onCreateContentStatusViewProvider() {
			// addContentView does nothing, so the status views are never added to a frame.
			// Instead, the fail view and the no-result view are set as the refresh view's empty
			// view.
			return new SimpleContentStatusViewProvider(mActivity){
				@Override
				public void showFailView() {
					super.showFailView();
					mRefreshView.setEmptyView(mViewFail);
				}
				@Override
				public void showNoResultView() {
					super.showNoResultView();
					mRefreshView.setEmptyView(mViewNoResult);
				}
				@Override
				public void addContentView(View view,
						android.widget.FrameLayout.LayoutParams lp) {
				}
			};
		}
		
		@Override
		protected void onAttachActivity(BaseUserMultiLevelActivity activity) {
			// By default the adapter from the current creator is wrapped once in an
			// EmptyViewAdapterWrapper, and status display is handed to that wrapper. A replacement
			// creator returns the wrapper and reuses the old creator for the endless and animation
			// adapters. mAdapterCreator must therefore be set before the plugin is attached, which
			// addLevel does by calling setAdapterCreator before registerPlugin.
			if(useEmptyViewAdapterWrapper()){
				AdapterCreator wrapCreator = mAdapterCreator;
				EmptyViewAdapterWrapper aw = new EmptyViewAdapterWrapper(activity, wrapCreator.onCreateAdapter());
				setContentStatusViewProvider(new AdapterWrapperContentStatusViewProvider(aw));
				setAdapterCreator(new AdapterCreator() {
					
					@Override
					public XEndlessAdapter onCreateEndlessAdapter(ListAdapter adapter) {
						return wrapCreator.onCreateEndlessAdapter(adapter);
					}
					
					@Override
					public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter adapter) {
						return wrapCreator.onCreateAnimationAdapter(adapter);
					}
					
					@Override
					public ListAdapter onCreateAdapter() {
						return aw;
					}
				});
			}
			// Called last, so the base attach sees the replaced creator and status provider.
			super.onAttachActivity(activity);
		}
		
		protected boolean useEmptyViewAdapterWrapper(){
			return true;
		}

		@Override
		public void onPullDownToRefresh() {
			// A null parent stands for the root, so a pull down re-requests the root children
			// through the same path as the first load.
			mActivity.pushExcuteCodeEvent(null);
		}

		@Override
		public void onPullUpToRefresh() {
		}

		@Override
		public void onStartLoadMore(XEndlessAdapter adapter) {
			// The load-more event carries a null parent id, so onExecuteEventRunEnd treats its
			// result as root data.
			pushEventLoad(mActivity.getExcuteEventCode(), null,mActivity.buildHttpValues());
		}

        @Override
        public void onItemCountChanged(SetBaseAdapter<?> adapter) {
			// This plugin receives these calls as an item observer of the root adapter, registered
			// in addLevel. An empty adapter shows the no-result view. Otherwise the footer is
			// shown again while more pages remain, and the no-result view is hidden.
			if(checkAdapterIsEmpty()){
				showNoResultView();
            }else{
            	if(mEndlessAdapter.hasMore()){
            		mEndlessAdapter.showBottomView();
            	}
            	hideNoResultView();
            }
        }
	};
	/**
	 * Http runner for one level's children. Event parameter 0 is the parent department id, sent
	 * under mDepartIdHttpKey (GlobalSetting.MultiLevelDeptKey unless changed) together with the
	 * parameters buildParams builds from the event.
	 */
	public static class SimpleMultiLevelHttpRunner extends SimpleGetListRunner{
		
		/**
		 * The setter returns the runner itself, so it can be chained after the constructor.
		 */
		private String mDepartIdHttpKey = GlobalSetting.MultiLevelDeptKey;

		public SimpleMultiLevelHttpRunner(String url, Class<?> cls) {
			super(url, cls);
		}
		
		public SimpleMultiLevelHttpRunner setDepartIdHttpKey(String key){
			mDepartIdHttpKey = key;
			return this;
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			String deptId = (String)event.getParamAtIndex(0);
			
			RequestParams rp = buildParams(event);
			rp.add(mDepartIdHttpKey, deptId);
			request(rp, event);
		}
	}
	/**
	 * Same shape for search. Event parameter 0 is the keyword, stored in a local named deptId, and
	 * it is sent under "search" unless setSearchHttpKey changes the key.
	 */
	public static class SimpleSearchHttpRunner extends SimpleGetListRunner{
		
		private String mSearchHttpKey = "search";

		public SimpleSearchHttpRunner(String url, Class<?> cls) {
			super(url, cls);
		}
		
		public SimpleSearchHttpRunner setSearchHttpKey(String key){
			mSearchHttpKey = key;
			return this;
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			String deptId = (String)event.getParamAtIndex(0);
			
			RequestParams rp = buildParams(event);
			rp.add(mSearchHttpKey, deptId);
			request(rp, event);
		}
	}
	
	/**
	 * Strategy that places level views and performs removal of the last level. addLevel calls
	 * addLevelView after the level is appended and positions are updated.
	 * requestAnimateRemoveLastLevel returns removeLastLevel's result.
	 */
	public static interface LevelHandler{
		public void addLevelView(BaseUserMultiLevelActivity activity,List<LevelInfo> list,LevelInfo levelInfo);
		/**
		 * 执行完并后是否还要调removeLastLevel()
		 * @param activity
		 * @return
		 */
		public boolean removeLastLevel(BaseUserMultiLevelActivity activity);
	}
	
	/**
	 * Created by addLevel when it builds the root level, and null before that. Root requests in
	 * pushExcuteCodeEvent and onExecuteEventRunEnd use it.
	 */
	protected MultiLevelPullToRefreshPlugin mFirstLevelPullToRefreshPlugin;
	protected HListView mHListView;
	protected TextView mBtnOK;

	protected SearchPlugin<BaseUser> mSearchPlugin;
	protected EditText mEditText;
	
	/** all attached level info*/
	protected List<LevelInfo> mLevelInfos = new ArrayList<BaseUserMultiLevelActivity.LevelInfo>();
	/**
	 * Set through setIsAnimating. While it is true, requestOpenNextLevel and openChilds do
	 * nothing, and requestAnimateRemoveLastLevel returns true without removing anything.
	 */
	protected boolean mIsAnimating; 
	
	protected ViewGroup mViewContent;
	/**
	 * Pixel widths: mLeftWidth is the collapsed left column, and mRightWidth is the rest of the
	 * screen width.
	 */
	private int mLeftWidth;
	private int mRightWidth;
	
	protected LevelHandler mLevelHandler;
	private ChooseActivityPlugin<BaseUser> mChoosePlugin;
	private TextView mTextViewChooseAll;
	protected TabButtonAdapter mTabButtonAdapter;
	
	/**
	 * Two-way map between synthetic root item ids ("-1", "-2", and so on) and their plugins. It is
	 * created the first time updateAdapter sees a RootLevelItemPlugin, so null means no such
	 * plugin has been registered.
	 */
	private DualHashBidiMap<String, RootLevelItemPlugin> mMapRootLevelItemToPlugin;
	
	/**
	 * Whether the OK button was visible right after layout, captured in onPostCreate. A root
	 * result with items shows the button again only if this is true.
	 */
	private boolean mBtnOKVisible;
	
	/**
	 * True only while createSearchAdapter runs, so onCreateUserAdapter and adapter plugins can
	 * tell a search adapter from a level adapter.
	 */
	private boolean mIsCreateSearchAdapter;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Scrolling may have paused the image loader in onScrollStateChanged, so it is resumed
		// when the screen goes away.
		XApplication.resumeImageLoader();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		// Picks the layout by search style. The title comes from the "title" extra, or from the
		// "id" extra when "title" is empty.
		if(isOldSearchStyle()){
			attribute.mActivityLayoutId = R.layout.multilevel_activity_old;
		}else{
			attribute.mActivityLayoutId = R.layout.multilevel_activity;
		}
		attribute.mTitleText = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(attribute.mTitleText)){
			attribute.mTitleText = getIntent().getStringExtra("id");
		}
		if(isMultiChoose() && isChooseBarImageMode()){
			attribute.mAddBackButton = true;
		}
	};
	
	public ViewGroup getViewContent(){
		return mViewContent;
	}
	
	public void addView(View view,ViewGroup.LayoutParams lp){
		mViewContent.addView(view, lp);
	}
	
	public TextView getTextViewChooseAll() {
		return mTextViewChooseAll;
	}

	protected void addSecondTitleRightView(View view){
		// With no existing right view in the title, the view is pinned to the right edge with a
		// 15dp margin. Otherwise WUtils places it beside the existing view.
		if(getBaseScreen().getViewTitleRight() == null){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.rightMargin = WUtils.dipToPixel(15);
			mRelativeLayoutTitle.addView(view, lp);
		}else{
			WUtils.addSecondTitleRightView(mRelativeLayoutTitle, view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate and ahead of every other plugin registered in this
		// method.
		registerPlugin(new MultiLevelBackLevelActivityPlugin());
		
		super.onCreate(savedInstanceState);
		mViewContent = findViewById(R.id.viewContent);
		
		// Every plugin is asked, but only the last non-zero value survives.
		for(LeftWidthPlugin p : getPlugins(LeftWidthPlugin.class)){
			mLeftWidth = p.onInitLeftWidth();
		}
		if(mLeftWidth == 0){
			mLeftWidth = initLeftWidth();
		}
		
		// Derived from the full screen width. For example, with a 1080px screen and a 240px left
		// width, the right width is 840px.
		mRightWidth = XApplication.getScreenWidth() - mLeftWidth;
		
		// Must exist before addLevel, because addLevel calls addLevelView on it.
		mLevelHandler = onCreateLevelHandler();
		
		boolean add = true;
		for(AddLevelOnCreatePlugin p : getPlugins(AddLevelOnCreatePlugin.class)){
			if(p.isAddLevelOnCreate() == false){
				add = false;
				break;
			}
		}
		// The root level starts empty. Its data arrives from the request made in onPostCreate.
		if(add){
			addLevel(null, new ArrayList<BaseUser>());
		}
		
		// The change listener forwards to onChooseChanged, which redraws the last two lists and
		// the search list and refreshes the title label.
		registerPlugin(mChoosePlugin = onCreateChooseActivityPlugin());
		registerPlugin(new ChooseActivityPlugin.ChooseChangePlugin<BaseUser>() {
			@Override
			public void onChooseChanged(ChooseActivityPlugin<BaseUser> chooseActivityPlugin) {
				BaseUserMultiLevelActivity.this.onChooseChanged(chooseActivityPlugin);
			}
		});
		// Multi-choose mode shows a horizontal strip of chosen items and an OK button, and the
		// window resizes for the keyboard. When the choose bar is not in image mode, the strip is
		// hidden and the bar gets a tab background.
		if(isMultiChoose()){
			mHListView = findViewById(R.id.lvChoose);
			mBtnOK = findViewById(R.id.btnOK);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mBtnOK.setOnClickListener(this);
			registerPlugin(new ChooseItemAdapterActivityPlugin(onCreateItemAdapter()).setHListView(mHListView, mChoosePlugin));
			registerPlugin(new ChooseBtnActivityPlugin<BaseUser>(mBtnOK));
			if(isChooseBarImageMode() == false){
				mHListView.setVisibility(View.GONE);
				View viewChoose = findViewById(R.id.viewChoose);
				if(viewChoose != null){
					viewChoose.setBackgroundResource(R.drawable.tab_bg_110h);
				}
			}
		}else{
			// Single-choose mode hides the choose bar and OK button, and shows the bottom tabs
			// only if the layout has an hlv view.
			WUtils.hideView(this, R.id.viewChoose);
			WUtils.hideView(this, R.id.btnOK);
			View hlv = findViewById(R.id.hlv);
			if(hlv != null){
				hlv.setVisibility(View.VISIBLE);
				mTabButtonAdapter = WUtils.initBottomTabUI(this);
			}
		}
		
		// The default getSearchEventCode returns null, so search stays hidden unless a subclass
		// supplies a code. The search plugins are registered only if the layout contains etSearch.
		if(TextUtils.isEmpty(getSearchEventCode())){
			WUtils.hideView(this, R.id.viewSearchBar);
			WUtils.hideView(this, R.id.viewSearch);
		}else{
			mEditText = findViewById(R.id.etSearch);
			if(mEditText != null){
				registerPlugin(mSearchPlugin = new SearchPlugin<BaseUser>(this).setIsOldSearchStyle(isOldSearchStyle()).setOnItemClickListener(this));
				registerPlugin(new FastSearchPlugin(this,mEditText));
			}
		}
		
		// The title label decides the action on tap: text equal to the choose_all string chooses
		// everything, anything else removes. updateTitleRightView only sets the label when
		// departments are selectable, and the choose methods also return early otherwise, so in
		// that case a tap does nothing.
		if(isShowChooseAll()){
			final TextView tv = new TextView(this);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			mTextViewChooseAll = tv;
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isShowChooseAll()){
						if(getString(R.string.choose_all).equals(tv.getText())){
							chooseLastLevelAll();
						}else{
							removeChooseLastLevelAll();
						}
					}
				}
			});
			
			addSecondTitleRightView(tv);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Visibility is recorded before any data result can hide the button.
		if(mBtnOK != null){
			mBtnOKVisible = mBtnOK.getVisibility() == View.VISIBLE;
		}
		// First root request. Calling setIsCreateGetData(false) before this point suppresses it.
		if(isCreateGetData()){
			pushExcuteCodeEvent(null);
		}
	}
	
	@Override
	public View addTextButtonInTitleRight(int resId) {
		// Adds a text button only when the title's right slot is empty. Otherwise it returns null,
		// so callers must expect null.
		if(getBaseScreen().getViewTitleRight() == null){
			return super.addTextButtonInTitleRight(resId);
		}
		return null;
	}
	
	private boolean mIsCreateGetData = true;
	public final void setIsCreateGetData(boolean create){
		mIsCreateGetData = create;
	}
	
	public final boolean isCreateGetData(){
		return mIsCreateGetData;
	}
	
	public ChooseActivityPlugin<BaseUser> onCreateChooseActivityPlugin(){
		// MultiLevelChooseParentProvider links chosen children to their departments. This screen
		// supplies the choose parameters, such as multi-choose, department selection and no-item
		// checks.
		return new ChooseActivityPlugin<BaseUser>()
				.setItemParentProvider(new MultiLevelChooseParentProvider(this))
				.setChooseParamProvider(this);
	}
	
	/**
	 * Adds a cancel-select button inside viewChooseLeft when that view exists. Tapping it clears
	 * every choice.
	 */
	public void addCancelChooseButton(){
		ViewGroup vg = findViewById(R.id.viewChooseLeft);
		if(vg != null){
			TextView tv = new TextView(this);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(WUtils.dipToPixel(4), 0, WUtils.dipToPixel(4), 0);
			tv.setBackgroundResource(R.drawable.selector_btn2_h60_gray);
			tv.setText(getString(R.string.cancel) + getString(R.string.select));
			tv.setTextColor(Color.WHITE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.leftMargin = WUtils.dipToPixel(6);
			
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mChoosePlugin.removeAllChoose();
				}
			});
			
			vg.addView(tv, lp);
		}
	}
	
	@Override
	public boolean isMultiChoose() {
		return getIntent().getBooleanExtra("multichoose", false);
	}
	
	@Override
	public boolean isDepartSelectable() {
		// Departments can be chosen only in multi-choose mode with the departselect extra set.
		// Otherwise the answer is always false.
		if(isMultiChoose()){
			return getIntent().getBooleanExtra(Extra_DepartSelect, false);
		}
		return false;
	}
	
	/**
	 * http key of the department id, "dept_id" by default
	 * @return
	 */
	public String getDepartIdHttpKey(){
		String keyDepartId = getIntent().getStringExtra(Extra_DepartIdHttpKey);
		if(TextUtils.isEmpty(keyDepartId)){
			keyDepartId = "dept_id";
		}
		return keyDepartId;
	}
	
	/**
	 * True only while toggleChooseItem(user, true) runs, so choose-change listeners can tell a
	 * row-button tap from other toggles.
	 */
	private boolean mIsChooseFromClick;
	
	/** 执行部门/人员的网络请求事件,在打开下级利用,加载更多利用*/
	public String getExcuteEventCode(){
		// A non-empty code from a plugin takes priority over onGetExcuteEventCode. Its default
		// returns null, which leaves levels without an http source.
		for(LevelDataEventCodePlugin p : getPlugins(LevelDataEventCodePlugin.class)){
			String s = p.getLevelDataEventCode();
			if(TextUtils.isEmpty(s) == false){
				return s;
			}
		}
		return onGetExcuteEventCode();
	}
	
	protected String onGetExcuteEventCode(){
		return null;
	}
	
	protected int initLeftWidth(){
		// Default left column width of 80dp in pixels, used when no LeftWidthPlugin gives a
		// non-zero value.
		return SystemUtils.dipToPixel(this, 80);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only BaseUser rows are handled, so other rows such as an endless footer are ignored. A
		// tap in the search list uses the search adapter. Otherwise the BaseUserAdapter that
		// addLevel stored as the list's tag is used.
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof BaseUser){
			BaseUser user = (BaseUser)obj;
			BaseUserAdapter adapter = null;
			if(mSearchPlugin != null && mSearchPlugin.getListView() == parent){
				adapter = (BaseUserAdapter)mSearchPlugin.getSearchAdapter();
			}
			if(adapter == null){
				adapter = (BaseUserAdapter)parent.getTag();
			}
			if(adapter != null){
				for(OnMultiLevelItemClickPlugin p : getPlugins(OnMultiLevelItemClickPlugin.class)){
					if(p.onHandleMultiLevelItemClick(adapter, user)){
						return;
					}
				}
				onItemClicked(adapter, user);
			}
		}
	}
	
	protected void onItemClicked(BaseUserAdapter adapter,BaseUser user){
		// A department opens its next level, except in search results where it is ignored. In
		// multi-choose mode a person is toggled. In single-choose mode the person is added and
		// onHandleSingleSelect runs, unless onInterceptSigngleChooseResult returns true.
		if(user.isParent()){
			if(mSearchPlugin == null || adapter != mSearchPlugin.getSearchAdapter()){
				requestOpenNextLevel(user);
			}
		}else{
			if(isMultiChoose()){
				toggleChooseItem(user);
			}else{
				mChoosePlugin.addChooseItem(user);
				if(onInterceptSigngleChooseResult(user) == false){
					onHandleSingleSelect();
				}
			}
		}
	}
	
	public boolean hasLevel(){
		return getIntent().getBooleanExtra(Extra_HasLevel, true);
	}
	
	protected void onHandleSingleSelect(){
	}
	
	public boolean onInterceptSigngleChooseResult(BaseUser user){
		return false;
	}
	
	public void requestOpenNextLevel(BaseUser parent){
		// Ignored during an animation. A pending load-more is cancelled first, so its page cannot
		// land in a level that is being replaced.
		if(mIsAnimating == false){
			cancelLoadMore();
			performOpenNextLevel(parent);
		}
	}
	
	/**
	 * open next level
	 */
	protected void performOpenNextLevel(BaseUser parent){
		pushExcuteCodeEvent(parent);
	}
	
	/**
	 * mClickDepartId is the id of the department most recently opened or paged.
	 * onExecuteEventRunEnd drops results for any other parent unless this is empty. The cancellers
	 * and events allow only one outstanding load-more and one refresh at a time.
	 */
	protected String mClickDepartId;
	EventCanceller mLoadMoreEventCanceller;
	Event mCurrentLoadMoreEvent;
	EventCanceller mRefreshEventCanceller;
	Event mRefreshEvent;
	
	public void requestLoadMore(LevelInfo levelInfo){
		requestLoadMore(mClickDepartId,levelInfo);
	}
	/**  for load more*/
	public void requestLoadMore(String parentId,LevelInfo levelInfo){
		cancelLoadMore();
		mClickDepartId = parentId;
		mCurrentLoadMoreEvent = pushEventNoProgress(getExcuteEventCode(),parentId,levelInfo.mXHttpPagination,buildHttpValues());
		mLoadMoreEventCanceller = new EventDelegateCanceller(mCurrentLoadMoreEvent);
	}
	
	public void cancelLoadMore(){
		// mCurrentLoadMoreEvent and its canceller are always set together in requestLoadMore, so
		// the canceller is present whenever an event is.
		if(mCurrentLoadMoreEvent != null){
			mLoadMoreEventCanceller.cancelEvent(mCurrentLoadMoreEvent);
		}
	}
	
	public int getLeftWidth() {
		return mLeftWidth;
	}

	public int getRightWidth() {
		return mRightWidth;
	}
	
	public final void pushExcuteCodeEvent(BaseUser parent){
		// Ids owned by a root-item plugin are answered by that plugin's callback as a fresh list
		// rather than a load-more. Otherwise the http event is sent, and any previous refresh
		// event is cancelled so only the newest reply counts. For example, opening department "12"
		// sets mClickDepartId to "12" and pushes the event with "12". A root refresh (id null)
		// leaves mClickDepartId unchanged and is registered with the pull-to-refresh plugin.
		String id = parent == null?null:parent.hashId();
		if(mMapRootLevelItemToPlugin != null){
			RootLevelItemPlugin plugin = mMapRootLevelItemToPlugin.get(id);
			if(plugin != null){
				final String ID = id;
				mClickDepartId = id;
				plugin.requestRootLevelItemChilds(new Listener<java.util.List<BaseUser>>() {
					@Override
					public void onListenCallback(java.util.List<BaseUser> t) {
						handleDeptChilds(false, ID, t);
					}
				});
				return;
			}
		}
		String eventCode = getExcuteEventCode();
		if(TextUtils.isEmpty(eventCode) == false){
			if(isRootLevel(id) == false){
				mClickDepartId = id;
			}
			if(mRefreshEventCanceller != null){
				mRefreshEventCanceller.cancelEvent(mRefreshEvent);
			}
			
			mRefreshEvent = pushEvent(eventCode,id,buildHttpValues());
			mRefreshEventCanceller = new EventDelegateCanceller(mRefreshEvent);
			// Root refreshes replace any pending root load-more, and they become the only event
			// the pull-to-refresh plugin tracks.
			if(isRootLevel(id) && mFirstLevelPullToRefreshPlugin != null){
				mFirstLevelPullToRefreshPlugin.cancelLoadMore();
				mFirstLevelPullToRefreshPlugin.clearRefreshEvents();
				mFirstLevelPullToRefreshPlugin.addRefreshEvent(mRefreshEvent);
			}
		}
	}
	
	public void disableRefresh(){
		if(mFirstLevelPullToRefreshPlugin != null){
			mFirstLevelPullToRefreshPlugin.disableRefresh();
		}
	}
	
	public PullToRefreshPlugin<BaseUserMultiLevelActivity> getFirstLevelPullToRefreshPlugin(){
		return mFirstLevelPullToRefreshPlugin;
	}
	
	@Override
	public HashMap<String,String> buildSearchValues(String keyword){
		// Search uses the same base values as level requests, and subclasses can add to them in
		// onBuildSearchValues.
		HashMap<String,String> values = buildHttpValues();
		onBuildSearchValues(values);
		return values;
	}
	
	public void onBuildSearchValues(HashMap<String,String> values){}
	
	public final HashMap<String,String> buildHttpValues(){
		// Plugin values are written first, so onBuildHttpValues can override any key a plugin set.
		HashMap<String,String> values = new HashMap<String, String>();
		WUtils.buildHttpValuesByPlugin(this, values);
		onBuildHttpValues(values);
		
		return values;
	}
	
	public void onBuildHttpValues(HashMap<String,String> values){}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(getExcuteEventCode())){
			onExecuteEventRunEnd(event);
		}
	}
	
	protected void onExecuteEventRunEnd(Event event){
		// A result is accepted only if it succeeded and it is the root's, no department is
		// pending or it belongs to the pending one. This drops late replies for a department the
		// user has already left. The result counts as load-more when the request carried an HttpPageParam.
		String parentId = (String)event.getParamAtIndex(0);
		if(event.isSuccess() && (isRootLevel(parentId) || TextUtils.isEmpty(mClickDepartId) || mClickDepartId.equals(parentId) )){
			
			List datas = event.findReturnParam(List.class);
			HttpPageParam hpp = event.findReturnParam(HttpPageParam.class);
			boolean isLoadMore = event.findParam(HttpPageParam.class) != null;
			handleDeptChilds(isLoadMore, parentId, datas,hpp);
			HttpPageParam pp = event.findReturnParam(HttpPageParam.class);
			// The root endless footer is shown whenever the reply carries page info, even for a
			// non-root level.
			if(pp != null && mFirstLevelPullToRefreshPlugin != null){
				mFirstLevelPullToRefreshPlugin.getEndlessAdapter().showBottomView();
			}
		}
	}
	
	public void openChilds(String parentId,Collection<BaseUser> childs){
		// Uses children already in memory instead of sending a request. It does nothing while a
		// level animation runs.
		if(mIsAnimating == false){
			handleDeptChilds(false,parentId, childs);
		}
	}
	
	public void requestOpenUserNextLevel(BaseUser parent){
		if(parent != null ){
			// A parent that already holds its childs list opens from it by its id. Otherwise a
			// request is made. A null parent requests the root.
			if(parent.hasChild()){
				openChilds(parent.getId(), parent.childs);
			}else{
				requestOpenNextLevel(parent);
			}
		}else{
			requestOpenNextLevel(null);
		}
	}
	
	protected <T extends BaseUser> void  handleDeptChilds(boolean isLoadMore,String parentId,Collection<T> datas){
		handleDeptChilds(isLoadMore, parentId, datas,null);
	}
	
	/**
	 * Root data goes into the first level, which is created if missing. Load-more appends, and
	 * other results replace the items through updateAdapter. The OK button is hidden when the root
	 * is empty. Other data is used only when parentId matches mClickDepartId. It lands in the
	 * level right after the one that contains the parent department. For example, with levels
	 * [root, A's children], opening department B from the root finds B at index 0 and reuses level
	 * 1 for B's children.
	 */
	protected <T extends BaseUser> void  handleDeptChilds(boolean isLoadMore,String parentId,Collection<T> datas,HttpPageParam pageParam){
		if(isRootLevel(parentId)){
			LevelInfo levelInfo = WUtils.getFirstItem(mLevelInfos);
			if(mFirstLevelPullToRefreshPlugin != null){
				mFirstLevelPullToRefreshPlugin.onFirstLoadSuccess();
			}
			if(levelInfo == null){
				levelInfo = addLevel(parentId, datas);
				if(mFirstLevelPullToRefreshPlugin != null){
					mFirstLevelPullToRefreshPlugin.onFirstLoadSuccess();
				}
			}else{
				if(isLoadMore){
					levelInfo.mAdapter.addAll(datas);
				}else{
					updateAdapter(parentId, levelInfo.mAdapter, datas);
				}
			}
			if(levelInfo != null){
				if(levelInfo.mAdapter.getAllItem().size() > 0){
					if(mBtnOK != null && mBtnOKVisible){
						mBtnOK.setVisibility(View.VISIBLE);
					}
				}else{
					if(mBtnOK != null){
						mBtnOK.setVisibility(View.INVISIBLE);
					}
				}
			}
		}else if(parentId.equals(mClickDepartId)){
			int index = 0;
			LevelInfo levelInfo = null;
			BaseUser parent = null;
			for(LevelInfo li : mLevelInfos){
				BaseUser user = li.mAdapter.findDepart(parentId);
				if(user != null){
					levelInfo = li;
					parent = user;
					break;
				}
				++index;
			}
			if(levelInfo != null){
				++index;
				for(BaseUser user : datas){
					// Each child records its parent department. chooseLastLevelAll and
					// removeChooseLastLevelAll rely on this link.
					user.mParent = parent;
				}
				
				LevelInfo nextLevelInfo = getLevel(index);
				if(nextLevelInfo == null){
					nextLevelInfo = addLevel(parentId, datas);	
				}
				else{
					// When the level showed a different parent before, the adapter is swapped. A
					// root-item plugin may wrap it, otherwise the normal adapter is restored.
					if(TextUtils.equals(nextLevelInfo.mLastDeptId, parentId) == false){//modifi adapter
						RootLevelItemPlugin plugin = GetRootLevelPlugin(parentId);
						if(plugin != null){
							BaseAdapter wrapAdapter = plugin.onWrapLevelAdapter(nextLevelInfo.mAdapter);
							nextLevelInfo.setPluginAdapter(wrapAdapter);
						}else{
							nextLevelInfo.setModifyAdapter();
						}
						nextLevelInfo.mLastDeptId = parentId;
					}
					if(isLoadMore){
						nextLevelInfo.mAdapter.addAll(datas);
					}else{
						updateAdapter(parentId, nextLevelInfo.mAdapter, datas);
					}	
				}
				
				// The pagination is stored even when it is null, which clears it for the level.
				// The root branch never calls this.
				setHasMore(nextLevelInfo, pageParam);
				// The parent is looked up again and marked selected in its own level, and
				// subclasses are notified through onDepartSelected.
				parent = levelInfo.mAdapter.findDepart(parentId);
				levelInfo.mAdapter.setSelectItem(parent);
				onDepartSelected(parent);
			}
		}
	}
	
	private void setHasMore(LevelInfo levelInfo,HttpPageParam pageParam){
		levelInfo.mXHttpPagination = pageParam;
		// Only an XEndlessAdapter set directly on the list gets the update. That adapter's loading
		// state is ended, and hasMore decides whether its footer will ask for more.
		if(pageParam != null && levelInfo.mListView != null){
			ListAdapter adapter = levelInfo.mListView.getAdapter();
			if(adapter instanceof XEndlessAdapter){
				XEndlessAdapter endless = (XEndlessAdapter)adapter;
				endless.endLoad();
				endless.setHasMore(pageParam.hasMore());
			}
		}
	}
	
	protected void onDepartSelected(BaseUser parent){}
	
	public SetBaseAdapter<?> getSearchAdapter() {
		if(mSearchPlugin != null){
			return mSearchPlugin.getSearchAdapter();
		}
		return null;
	}
	
	@Override
	public String getSearchEventCode() {
		return null;
	}
	
	public SearchPlugin<BaseUser> getSearchPlugin(){
		return mSearchPlugin;
	}
	
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onXBackPressed() {
		// An open search is closed first. The default back runs only when nothing handled the
		// press.
		if(handleBackPressed() == false){
			super.onXBackPressed();
		}
	}
	
	public boolean handleBackPressed(){
		if(searchBack()){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the live list. Changing it directly skips onLevelCountChanged and the LevelHandler.
	 */
	public List<LevelInfo> getLevelInfos(){
		return mLevelInfos;
	}
	
	public TabButtonAdapter getTabButtonAdapter() {
		if(mTabButtonAdapter == null){
			mTabButtonAdapter = WUtils.initBottomTabUI(this);
		}
		return mTabButtonAdapter;
	}

	protected boolean searchBack(){
		if(mSearchPlugin != null && mSearchPlugin.isSearchShowing()){
			mSearchPlugin.searchBack();
			return true;
		}
		return false;
	}
	
	public void showSureCancelFillDialog(){
		showYesNoDialog(R.string.yes, R.string.no, R.string.dialog_cancel_fill_msg, new FinishActivityPositiveButtonDialogClickListener(this));
	}
	
	/**gone level onLevelCountChanged plugin notify. lastLevel's L&R pos must set behind*/
	protected void onLevelCountChanged(){
		
		// With one level, it is Normal and shows people. With two or more, the last level is Right
		// and shows people, and the second-to-last is Left with people hidden. For example, with 3
		// levels, level 2 becomes Right and level 1 becomes Left, while level 0 keeps the Left
		// state it got earlier.
		int index = mLevelInfos.size();
		if(index > 0){
			LevelInfo info = getLastLevel();
			if(index == 1){
				info.setPos(BaseUserAdapter.Pos.Normal);
			}else{
				info.setPos(BaseUserAdapter.Pos.Right);
			}
			info.mAdapter.setShowUser(true);
			
			if(index > 1){
				info  = getLevel(index - 2);
				info.mAdapter.setShowUser(false);
				info.setPosLeft();
			}
		}
		
		for(LevelCountPlugin p : getPlugins(LevelCountPlugin.class)){
			p.onLevelCountChanged();
		}
		updateTitleRightView();
		updateChooseAllBtn();
	}
	
	public final boolean isChooseItem(BaseUser user){
		return mChoosePlugin.isChooseItem(user);
	}
	
	@Override
	public void onClick(View v) {
		// Plugins get the first chance. Then come the OK button, the per-row click view, and the
		// title's right view.
		for(OnViewClickPlugin p : getPlugins(OnViewClickPlugin.class)){
			if(p.onViewClicked(v)){
				return;
			}
		}
		if(v.getId() == R.id.btnOK){
			onOKBtnClick(v);
		}else if(v.getId() == R.id.viewForClick){
			// Rows carry their BaseUser as the tag. A department is toggled when departments are
			// selectable, otherwise it is opened. A person is toggled in multi-choose mode. In
			// single-choose mode onHandleSingleSelect runs without adding the person, unlike
			// onItemClicked.
			BaseUser user = (BaseUser)v.getTag();
			if(user.isParent()){
				if(isDepartSelectable()){
					toggleChooseItem(user,true);
				}else{
					requestOpenNextLevel(user);
				}
			}else{
				if(isMultiChoose()){
					toggleChooseItem(user,true);
				}else{
					onHandleSingleSelect();
				}
			}
		}else if(v == getBaseScreen().getViewTitleRight()){
			if(isDepartSelectable()){
				if(getString(R.string.choose_all).equals(((TextView)getBaseScreen().getViewTitleRight()).getText())){
					chooseLastLevelAll();
				}else{
					removeChooseLastLevelAll();
				}
			}
		}
	}
	
	@Override
	public void onItemClick(
			it.sephiroth.android.library.widget.AdapterView<?> parent, View view,
			int position, long id) {
		// Tapping a chip in the horizontal strip of chosen items removes that choice.
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof BaseUser){
			removeChooseItem((BaseUser)obj);
		}
	}
	
	protected void onOKBtnClick(View view){
		
	}

	/**
	 * The root level is kept with its adapter emptied. Every other level loses its view and its
	 * list entry, which the iterator removes during traversal. The new last level is then fixed up
	 * once.
	 */
	public void removeAllLevelExludeFirst(){
		Iterator<LevelInfo> it = mLevelInfos.iterator();
		if(it.hasNext()){
			it.next().mAdapter.clear();
		}
		while(it.hasNext()){
			removeLevelView(it.next());
			it.remove();
		}
		fixLastLevelAfterRemove();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading pauses during any fling or touch scroll and resumes when the list is idle.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			XApplication.pauseImageLoader();
		} else {
			XApplication.resumeImageLoader();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {}
	
	@Override
	public BaseUserAdapter createSearchAdapter() {
		// The flag is reset in finally, so it stays false even if adapter creation throws.
		mIsCreateSearchAdapter = true;
		try {
			return onCreateUserAdapter();
		} finally{
			mIsCreateSearchAdapter = false;
		}
	}
	
	public boolean isCreateSearchAdapter() {
		return mIsCreateSearchAdapter;
	}
	
	public boolean isShowChooseAll(){
		return isMultiChoose();
	}
	
	public void onChooseChanged(ChooseActivityPlugin<BaseUser> plugin){
		invalidateListViews();
		updateTitleRightView();
	}
	
	public boolean isOldSearchStyle(){
		return false;
	}
	
	/**
	 * Identity by default. addLevel may call it up to three times for one non-root level, so
	 * overrides must cope with repeated calls for the same adapter.
	 */
	protected BaseAdapter onCreateListAdapter(String parentId,BaseAdapter adapter){
		return adapter;
	}
	
	protected void updateTitleRightView(){
		// Shows cancel when every item of the last level is chosen, and choose-all otherwise.
		// Because isAllChoose is true for an empty level, an empty last level shows cancel.
		if(isDepartSelectable()){
			if(mTextViewChooseAll != null){
				TextView tv = mTextViewChooseAll;
				LevelInfo levelInfo = getLastLevel();
				if(isAllChoose(levelInfo)){
					tv.setText(R.string.cancel);
					SystemUtils.setTextColorResId(tv, R.color.red_light);
				}else{
					tv.setText(R.string.choose_all);
					SystemUtils.setTextColorResId(tv, R.color.blue);
				}
			}
		}
	}
	@Override
	public boolean isNoItem(BaseUser user) {
		return false;
	}
	public boolean isChooseBarImageMode() {
		return true;
	}
	
	protected void updateChooseAllBtn(){
		if(isDepartSelectable()){
			if(mTextViewChooseAll != null){
				TextView tv = mTextViewChooseAll;
				LevelInfo levelInfo = getLastLevel();
				if(isAllChoose(levelInfo)){
					tv.setText(R.string.cancel);
					SystemUtils.setTextColorResId(tv, R.color.red_light);
				}else{
					tv.setText(R.string.choose_all);
					SystemUtils.setTextColorResId(tv, R.color.blue);
				}
			}
		}
	}
	
	/**
	 * Looks only at the first item of the last level. If that item has a parent department, the
	 * parent is chosen in place of the children. At the root, where items have no parent, each
	 * item is chosen one by one.
	 */
	public void chooseLastLevelAll(){
		if(isDepartSelectable()){
			LevelInfo levelInfo = getLastLevel();
			if(levelInfo != null && levelInfo.mAdapter.getCount() > 0){
				BaseUser user = (BaseUser)levelInfo.mAdapter.getItem(0);
				if(user.mParent != null){
					addChooseItem(user.mParent);
				}else{
					for(BaseUser u : levelInfo.mAdapter.getAllItem()){
						addChooseItem(u);
					}
				}
			}
		}
	}
	
	/**
	 * Mirrors chooseLastLevelAll. The parent is removed only if it was itself chosen. Otherwise
	 * each item is removed, which covers children that were chosen one at a time.
	 */
	public void removeChooseLastLevelAll(){
		if(isDepartSelectable()){
			LevelInfo levelInfo = getLastLevel();
			if(levelInfo != null && levelInfo.mAdapter.getCount() > 0){
				BaseUser user = (BaseUser)levelInfo.mAdapter.getItem(0);
				BaseUser parent = user.mParent;
				if(parent != null && isChooseItem(parent)){
					removeChooseItem(parent);
				}else{
					for(BaseUser u : levelInfo.mAdapter.getAllItem()){
						removeChooseItem(u);
					}
				}
			}
		}
	}
	
	public final void toggleChooseItem(BaseUser user){
		toggleChooseItem(user, false);
	}

	public final void toggleChooseItem(BaseUser user,boolean fromClick){
		try{
			// Visible to choose-change callbacks through isChooseFromClick during the toggle. The
			// finally block resets it even if the toggle throws.
			mIsChooseFromClick = fromClick;
			mChoosePlugin.toggleChooseItem(user);
		}finally{
			mIsChooseFromClick = false;
		}
	}
	
	public final boolean isChooseFromClick() {
		return mIsChooseFromClick;
	}
	
	protected final boolean hasNoItem(){
		return mChoosePlugin.hasNoItem();
	}

	protected final void addChooseItem(BaseUser user){
		mChoosePlugin.addChooseItem(user);
	}
	public boolean isAllChoose(LevelInfo levelInfo){
		// A null level gives false. An empty level gives true, because no unchosen item is found.
		if(levelInfo != null ){
			for(BaseUser user : levelInfo.mAdapter.getAllItem()){
				if(isChooseItem(user) == false){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public final boolean isChild(BaseUser parent,BaseUser child){
		return mChoosePlugin.isChild(parent, child);
	}

	protected final void addNoItem(BaseUser user){
		mChoosePlugin.addNoItem(user);
	}
	
	protected final void removeChooseItem(BaseUser user){
		mChoosePlugin.removeChooseItem(user);
	}

	protected final void removeAllChoose(){
		mChoosePlugin.removeAllChoose();
	}
	
	public final int getChooseItemCount(){
		return mChoosePlugin.getChooseCount();
	}
	
	public final Collection<BaseUser> getChooseItems(){
		return mChoosePlugin.getChooseItems();
	}

	public boolean isRootLevel(String id){
		// Null or empty means root. Synthetic root-item ids such as "-1" are not root.
		return TextUtils.isEmpty(id);
	}
	
	protected void setNoResultTextId(int resId){
		setNoResultText(getString(resId));
	}
	
	protected void setNoResultText(String text){
		if(mFirstLevelPullToRefreshPlugin != null){
			mFirstLevelPullToRefreshPlugin.getContentStatusViewProvider().setNoResultText(text);
		}
		if(mSearchPlugin != null){
			mSearchPlugin.getContentStatusViewProvider().setNoResultText(text);
		}
	}
	
	public LevelInfo findLevel(BaseUser user){
		// Departments and people are matched by id in separate checks, so a department and a
		// person with the same id do not collide.
		if(user.isDept()){
			return findContainDepartIdLevel(user.getId());
		}
		return findContainUserIdLevel(user.getId());
	}
	
	public LevelInfo findContainDepartIdLevel(String deptId){
		for(LevelInfo li : mLevelInfos){
			if(li.mAdapter.containDept(deptId)){
				return li;
			}
		}
		return null;
	}
	
	public LevelInfo findContainUserIdLevel(String userId){
		for(LevelInfo li : mLevelInfos){
			if(li.mAdapter.containUser(userId)){
				return li;
			}
		}
		return null;
	}

	public final <T extends BaseUser>  LevelInfo addLevel(String parentId,
											   Collection<T> datas){
		// Returns null before the layout is set. For the root, an existing first level is returned
		// instead of building a second one.
		if(mViewContent == null){
			return null;
		}
		boolean rootLevel = isRootLevel(parentId);
		if(rootLevel && mLevelInfos.size() > 0){
			return mLevelInfos.get(0);
		}
		LevelInfo levelInfo = new LevelInfo();
		
		BaseUserAdapter adapter = onCreateUserAdapter();
		adapter.setIsRootLevel(rootLevel);
		
		BaseAdapter levelAdapter = adapter;
		for(LevelAdapterModificationPlugin p : getPlugins(LevelAdapterModificationPlugin.class)){
			levelAdapter = p.onModificationLevelAdapter(levelInfo, levelAdapter);
		}
		
		// Items are loaded before onInitBaseUserAdapter runs, so the hook sees a filled adapter.
		updateAdapter(parentId, adapter, datas);
		
		onInitBaseUserAdapter(parentId,adapter);
		
		ListView lv;
		if(isRootLevel(parentId)){
			// The root plugin does not refresh on its own and is hidden until the first load. Its
			// adapter creator is set before registerPlugin, because attaching it wraps that
			// creator's adapter.
			mFirstLevelPullToRefreshPlugin = new MultiLevelPullToRefreshPlugin();
			mFirstLevelPullToRefreshPlugin.setIsCreateRefresh(false);
			mFirstLevelPullToRefreshPlugin.setIsHideViewFirstLoad(true);
			
			adapter.registerItemObserver(mFirstLevelPullToRefreshPlugin);
			mFirstLevelPullToRefreshPlugin.setAdapterEmptyChecker(new SimpleAdapterEmptyChecker(adapter));
			levelAdapter = onCreateListAdapter(parentId, levelAdapter);
			levelInfo.mModifyAdapter = levelAdapter;
			mFirstLevelPullToRefreshPlugin.setAdapterCreator(new SimpleAdapterCreator(this, levelAdapter));
			
			registerPlugin(mFirstLevelPullToRefreshPlugin);
			
			lv = mFirstLevelPullToRefreshPlugin.getListView();
			levelInfo.mContentView = mFirstLevelPullToRefreshPlugin.getRefreshView();
		}else{
			// Non-root levels use a plain ListView. Whatever adapter is set first, the endless
			// adapter set last is the one that stays on the list.
			lv = new ListView(this);
			
			levelInfo.mContentView = lv;
			levelInfo.mModifyAdapter = onCreateListAdapter(parentId, levelAdapter);
			RootLevelItemPlugin plugin = GetRootLevelPlugin(parentId);
			if(plugin != null){
				levelInfo.mListView = lv;
				BaseAdapter wrapAdapter = plugin.onWrapLevelAdapter(adapter);
				if(wrapAdapter == null){
					lv.setAdapter(levelInfo.mModifyAdapter);
				}else{
					levelInfo.setPluginAdapter(wrapAdapter);
				}
			}else{
				lv.setAdapter(levelInfo.mModifyAdapter);
			}
			final LevelInfo li = levelInfo;
			// The endless wrapper wraps a fresh onCreateListAdapter result. Its load-more uses
			// this level's pagination and mClickDepartId, and its footer stays hidden until
			// setHasMore reports more pages.
			XEndlessAdapter endlessAdapter = new SimpleAdapterCreator(this, onCreateListAdapter(parentId, levelAdapter)).
					onCreateEndlessAdapter(onCreateListAdapter(parentId, levelAdapter));
			endlessAdapter.setOnLoadMoreListener(new XEndlessAdapter.OnLoadMoreListener() {
				@Override
				public void onStartLoadMore(XEndlessAdapter adapter) {
					requestLoadMore(li);
				}
			});
			endlessAdapter.hideBottomView();
			lv.setAdapter(endlessAdapter);
		}
		WUtils.initListView(lv);
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);

		// onItemClick uses the tag to find the level's adapter, and handleDeptChilds compares
		// mLastDeptId to later parents.
		levelInfo.mLastDeptId = parentId;
		levelInfo.mContentView.setBackgroundColor(Color.WHITE);
		levelInfo.mListView = lv;
		levelInfo.mAdapter = adapter;
		lv.setTag(adapter);
		
		// Appends the level, updates positions, then lets the handler add the views.
		addLevel(levelInfo);
		
		return levelInfo;
	}
	
	protected BaseUserAdapter onCreateUserAdapter(){
		for(BaseUserAdapterCreatePlugin p : getPlugins(BaseUserAdapterCreatePlugin.class)){
			BaseUserAdapter a = p.onCreateBaseUserAdapter();
			if(a != null){
				return a;
			}
		}
		return new MultiChooseUserAdapter(this);
	}
	
	protected ChooseItemAdapter onCreateItemAdapter(){
		return new ChooseItemAdapter();
	}
	
	protected void onInitBaseUserAdapter(String parentId,BaseUserAdapter adapter){
		
	}
	
	protected void onInitFirstLevelPullToRefreshPlugin(){
		
	}

	protected <T extends BaseUser> void updateAdapter(String parentId,BaseUserAdapter adapter,Collection<T> datas){
		// Filters run first. At the root, every matching plugin item is inserted at index 0, so
		// the order reverses: with two plugins the list becomes [item "-2", item "-1", ...rest]. A
		// repeated root update puts the same keys into the map again, replacing the earlier
		// entries.
		Collection<T> list = datas;
		for(FilterItemsPlugin<T> p : getPlugins(FilterItemsPlugin.class)){
			list = p.onFilterItems(list);
		}
		if(isRootLevel(parentId)){
			int index = -1;
			for( RootLevelItemPlugin p : getPlugins(RootLevelItemPlugin.class) ){
				if(mMapRootLevelItemToPlugin == null){
					mMapRootLevelItemToPlugin = new DualHashBidiMap<String, RootLevelItemPlugin>();
				}
				String str = String.valueOf(index--);
				T t = (T)p.createRootLevelItem(str);
				if(t != null && t.getId().equals(str)){
					mMapRootLevelItemToPlugin.put(t.getId(), p);
					((List<T>)list).add(0,t);
				}
			}
		}
		// Replaces every item, then refreshes the choose-all label for the new contents.
		adapter.replaceAll(list);
		
		updateTitleRightView();
		updateChooseAllBtn();
	}
	
	public abstract Class<?> getItemClass();
	
	public <T extends BaseUser> RootLevelItemPlugin<T> GetRootLevelPlugin(T item){
		return GetRootLevelPlugin(item.getId());
	}
	
	public <T extends BaseUser> RootLevelItemPlugin<T> GetRootLevelPlugin(String id){
		// Both lookups return null until a RootLevelItemPlugin has been seen.
		if(mMapRootLevelItemToPlugin == null){
			return null;
		}
		return mMapRootLevelItemToPlugin.get(id);
	}
	
	public <T extends BaseUser> String GetRootLevelItemPluginId(RootLevelItemPlugin<T> plugin){
		if(mMapRootLevelItemToPlugin == null){
			return null;
		}
		return mMapRootLevelItemToPlugin.getKey(plugin);
	}
	
	public void setIsAnimating(boolean mIsAnimating) {
		this.mIsAnimating = mIsAnimating;
	}
	public boolean isAnimating() {
		return mIsAnimating;
	}
	
	public LevelHandler getLevelHandler(){
		return mLevelHandler;
	}

	protected final void addLevel(LevelInfo levelInfo){
		mLevelInfos.add(levelInfo);
		onLevelCountChanged();
		
		mLevelHandler.addLevelView(this, mLevelInfos, levelInfo);
	}
	
	public LevelHandler onCreateLevelHandler(){
		for(OnCreateLevelHandlerPlugin p : getPlugins(OnCreateLevelHandlerPlugin.class)){
			LevelHandler lh = p.onCreateLevelHandler();
			if(lh != null){
				return lh;
			}
		}
		return new SimpleMultLevelHandler();
	}
	
	public LevelInfo getLastLevel(){
		LevelInfo levelInfo = null;
		if(mLevelInfos.size() > 0){
			levelInfo = mLevelInfos.get(mLevelInfos.size() - 1);
		}
		return levelInfo;
	}
	
	public LevelInfo getLevel(int index){
		return WUtils.getItem(index, mLevelInfos);
	}
	
	protected int getLevelIndex(BaseUserAdapter adapter){
		// Finds the level by adapter identity and returns -1 when absent. isLastLevel compares
		// this index with the last position.
		int index = 0;
		for(LevelInfo li : mLevelInfos){
			if(li.mAdapter == adapter){
				return index;
			}
			++index;
		}
		return -1;
	}
	
	protected boolean isLastLevel(BaseUserAdapter adapter){
		return getLevelIndex(adapter) == mLevelInfos.size() - 1;
	}
	
	public boolean requestAnimateRemoveLastLevel(){
		// Returns true during an animation so a back press is consumed. Otherwise the pending
		// department is forgotten and the handler's result is returned.
		if(mIsAnimating){
			return true;
		}
		if(mLevelInfos.size() > 0){
			mClickDepartId = null;
			return mLevelHandler.removeLastLevel(this);
		}
		return false;
	}
	
	public void removeLastLevel(){
		removeLastLevel(false);
	}
	/**
	 * when post is true the level view is removed in a posted runnable
	 */
	public void removeLastLevel(boolean post){
		// With post true, the view is removed on a later message of the content view, but the list
		// entry and the level positions are updated right away.
		if(mLevelInfos.size() > 0){	
			final LevelInfo li = mLevelInfos.remove(mLevelInfos.size() - 1);
			if(post){
				mViewContent.post(new Runnable() {
					@Override
					public void run() {
						removeLevelView(li);
					}
				});
			}else{
				removeLevelView(li);
			}
			fixLastLevelAfterRemove();
		}
	}
	
	public void removeLevelView(final LevelInfo li){
		mViewContent.removeView(li.mWrapView);
	}
	
	protected void fixLastLevelAfterRemove(){
		// The new last level is stretched to the right edge, its shadow is hidden, its selection
		// is cleared and positions are recomputed.
		LevelInfo lastLevel = getLastLevel();
		if(lastLevel != null){
			WUtils.setViewMarginRight(lastLevel.mWrapView, 0);
			if(lastLevel.mViewShadow != null){
				lastLevel.mViewShadow.setVisibility(View.GONE);
			}
			
			lastLevel.mAdapter.setSelectItem(null);
			onLevelCountChanged();
		}
	}

	public void invalidateListViews(){
		// Only the last two levels and the search list are redrawn to refresh their choice marks.
		LevelInfo li = getLevel(mLevelInfos.size() - 1);
		if(li != null){
			li.mListView.invalidateViews();
		}
		li = getLevel(mLevelInfos.size() - 2);
		if(li != null){
			li.mListView.invalidateViews();
		}
		
		if(mSearchPlugin != null){
			mSearchPlugin.invalidateViews();
		}
	}

	public FrameLayout.LayoutParams generateMatchLayoutParams(){
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}
	
	protected void handleInputData(){
		// A list input keeps items of getItemClass as they are. Other items are rebuilt from JSON
		// "uid" and "name", with the department flag and parent copied, and any item that fails to
		// build is skipped.
		DataContext dc = WUtils.getInputDataContext(this);
		if(dc != null){
			final List<BaseUser> list = new ArrayList<BaseUser>();
			if(dc.object != null && dc.object instanceof java.util.List){
				for(BaseUser user : (List<BaseUser>)dc.object){
					if(user.getClass().equals(getItemClass())){
						list.add(user);
					}else{
						JSONObject json = new JSONObject();
						try {
							json.put("uid", user.getId());
							json.put("name", user.getName());
							BaseUser item = (BaseUser)JsonParseUtils.buildObject(getItemClass(), json);
							item.setIsDept(user.isDept());
							item.mParent = user.mParent;
							list.add(item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				// Otherwise ids and names are comma strings paired by index: "3,7" with "x,y"
				// gives two items. An id with no matching name throws inside the try and is
				// skipped.
				final String ids = dc.getId();
				final String names = dc.showString;
				if(!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(names)){
					String[] strDatas = ids.split(",");
					String[] strNames = names.split(",");
					if(strDatas != null && strDatas.length > 0){
						Class<?> cls = getItemClass();
						if(cls != null){
							for(int i=0;i<strDatas.length;++i){
								try {
									JSONObject json = new JSONObject();
									json.put("uid", strDatas[i]);
									json.put("name", strNames[i]);
									list.add((BaseUser)JsonParseUtils.buildObject(cls, json));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			
			addAllChoose(list);
		}
	}
	public void addAllChoose(final Collection<? extends BaseUser> set){
		mChoosePlugin.addAllChoose(set);
	}
	protected void handleChooseResult(){
		handleChooseResult(false);
	}
	
	protected void handleChooseResult(boolean buildLeves){
		// Finishes only when something is chosen or the "can_choose_empty" extra is true.
		// Otherwise the screen stays open.
		if(getIntent().getBooleanExtra("can_choose_empty", false)
				|| mChoosePlugin.getChooseCount() > 0){
			buildResultDatasAndFinish(buildLeves);
		}
	}
	
	protected void handleChooseResultWithHandleNoItem(){
		// When a no-item choice is present, the result holds only that item's name with an empty
		// id.
		if(hasNoItem()){
			BaseUser noUser = null;
			for(BaseUser u : mChoosePlugin.getChooseItems()){
				if(isNoItem(u)){
					noUser = u;
					break;
				}
			}
			Intent intent = new Intent();
	    	intent.putExtra("result", new DataContext("",noUser.getName()));
	        setResult(RESULT_OK, intent);
	        finish();
		}else{
			handleChooseResult();
		}
	}
	
	public String getClickDepartId() {
		return mClickDepartId;
	}
	
	protected void buildResultDatasAndFinish(boolean buildLeves){
		Intent intent = new Intent();
		// The result starts with a copy of the incoming extras. Ids and names are joined with
		// commas and the trailing comma is trimmed, so ids 3 and 7 give "3,7". With buildLeves
		// set, names come from getLevelName. With no choices, the result is an empty DataContext.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		
		StringBuffer sb = new StringBuffer();
		StringBuffer names = new StringBuffer();
		if(buildLeves){
			for(BaseUser cu : mChoosePlugin.getChooseItems()){
				sb.append(cu.getId()).append(",");
				names.append(cu.getLevelName()).append(",");
			}
		}else{
			for(BaseUser cu : mChoosePlugin.getChooseItems()){
				sb.append(cu.getId()).append(",");
				names.append(cu.getName()).append(",");
			}
		}
		if(sb.length() > 0){
			String ids = sb.substring(0, sb.length() - 1);
			String showString = names.substring(0, names.length() - 1);
			DataContext dc = new DataContext(ids,showString);
			dc.setItem(new ArrayList<BaseUser>(mChoosePlugin.getChooseItems()));
			intent.putExtra("result",dc);
			setResult(RESULT_OK, intent);
		}else{
			intent.putExtra("result", new DataContext(""));
			setResult(RESULT_OK,intent);
		}
		finish();
	}
	
}
