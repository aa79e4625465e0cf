/*
 * A list of labelled rows (InfoItem: a name, an info text, an arrow or icon, optional inline
 * editing) used by the fill, detail, filter and setting screens. Each item can bring its own
 * FillItemViewProvider; the rest use the adapter's default provider. Items can be hidden without
 * being removed, one item can be marked selected, and clicks on a row's child views (icon, delete)
 * are handed to an OnChildViewClickListener. The static helpers find and update an item by id in
 * any InfoItemAdapter section of a SectionAdapter.
 */
package com.garbenor.waiqing.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.InputFilter;
import android.text.method.KeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Creator;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.ui.OnChildViewClickListener;
import com.garbenor.waiqing.DataContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class InfoItemAdapter extends SetBaseAdapter<InfoItemAdapter.InfoItem> implements View.OnClickListener{

	/** Builds or refills the row of one item. */
	public static interface FillItemViewProvider{
		public View getView(int position,InfoItem item,View convertView,ViewGroup parent,InfoItemAdapter adapter);
	}

	/** A provider that draws blank rows (separators) says so here. */
	public static interface BlankChecker{
		public boolean isBlank(InfoItemAdapter adapter,InfoItem item,int position);
	}

	/** A provider whose rows carry their own top space says so here. */
	public static interface SpacingChecker{
		public boolean hasSpacing(InfoItemAdapter adapter,InfoItem item,int position);
	}

	/** Fills an item from a DataContext; true when it did the whole update. */
	public static interface InfoItemUpdater{
		public boolean onUpdateInfoItem(InfoItem item,DataContext dataContext);
	}

	/** Shows a value in a text view; true when it did, false to fall back to plain text. */
	public static interface InfoItemDisplayer{
		public boolean displayInfo(TextView textView,CharSequence value,InfoItem info);
	}

	/** Updates the tip text under an edited value. */
	public static interface InfoItemTipUpdater{
		public void updateTipView(TextView textView,String value,InfoItem info);
	}

	/** The colour of an item's name, by whether the item must be filled. */
	public static interface NameColorProvider{
		public int getNameColor(boolean mustFit);
	}

	/** Told of every item added to the adapter. */
	public static interface InfoItemAddListener{
		public void onInfoItemAdded(InfoItemAdapter adapter,InfoItem item);
	}

	/** Sizes, spaces and view builders shared by the rows of one adapter. */
	public static interface UIStyleProvider{
		public int getLeftRightSpace();
		public int getUIInfoInt(String key);
		public int getNameTextSize();
		public View buildView(String key);
	}

	public static class InfoItem extends IDObject{
		private static final long serialVersionUID = 1L;

		public String				mName;
		public String				mInfo;
		public String				mHint;
		public String				mRefreshInfo;
		public boolean				mShowArrow;
		public int					mArrowResId;
		public int					mNameIconResId;
		public int					mNameColorResId = R.color.text_gray;
		public int					mInfoColorResId = R.color.normal_black;
		public int					mMaxLines;
		public boolean				mUseEdit;
		public boolean				mIsEditing;
		public boolean				mIsRefresh;
		public boolean				mIsShowDel;
		public boolean				mIsOnLongClick;
		public boolean				mIsCheck;
		public boolean				mMustFit;
		public boolean				mIsFillItem = true;
		public boolean				mCanClick = true;
		public int					mEditInputType = InputType.TYPE_CLASS_TEXT;
		public transient KeyListener mKeyListener;
		public transient InputFilter[] mEditInputFilters;
		public transient List<TextWatcher> mEditTextWatchers;
		public transient Drawable	mInfoDrawable;
		public transient FillItemViewProvider mViewProvider;
		public transient InfoItemUpdater mInfoItemUpdater;
		public transient InfoItemDisplayer mDisplayer;
		public transient InfoItemDisplayer mNameDisplayer;
		public transient InfoItemTipUpdater mInfoItemTipUpdater;
		public transient Object		mExtra;
		public DataContext			mDataContext;
		private transient Map<String, Object> mExtras;

		public InfoItem(String id){
			super(id);
		}

		public InfoItem(String id,String name){
			super(id);
			mName = name;
		}

		public static InfoItem build(String id){
			return new InfoItem(id);
		}

		public static InfoItem build(String id,CharSequence name){
			return new InfoItem(id, name == null ? null : name.toString());
		}

		/** An item whose id is the string resource id and whose name is that string. */
		public static InfoItem build(int textId){
			return new InfoItem(String.valueOf(textId), XApplication.getApplication().getString(textId));
		}

		public boolean equalTextId(int textId){
			return String.valueOf(textId).equals(getId());
		}

		public InfoItem name(String name){
			mName = name;
			return this;
		}

		public InfoItem info(String info){
			mInfo = info;
			return this;
		}

		public InfoItem setHint(CharSequence hint){
			mHint = hint == null ? null : hint.toString();
			return this;
		}

		public InfoItem hint(String hint){
			mHint = hint;
			return this;
		}

		public InfoItem showArrow(boolean show){
			mShowArrow = show;
			return this;
		}

		/** A custom icon in place of the arrow; 0 takes the plain arrow back. */
		public InfoItem arrowResId(int resId){
			mArrowResId = resId;
			mShowArrow = resId != 0 || mShowArrow;
			return this;
		}

		public InfoItem nameIcon(int resId){
			mNameIconResId = resId;
			return this;
		}

		public InfoItem nameColorResId(int resId){
			mNameColorResId = resId;
			return this;
		}

		public InfoItem infoColorResId(int resId){
			mInfoColorResId = resId;
			return this;
		}

		public InfoItem maxLines(int maxLines){
			mMaxLines = maxLines;
			return this;
		}

		public InfoItem useEdit(boolean useEdit){
			mUseEdit = useEdit;
			return this;
		}

		public InfoItem isRefresh(boolean refresh){
			mIsRefresh = refresh;
			return this;
		}

		/** Shows the progress state with text (locating, loading...). */
		public InfoItem setRefresh(String refreshInfo){
			mIsRefresh = true;
			mRefreshInfo = refreshInfo;
			return this;
		}

		public InfoItem isCheck(boolean check){
			mIsCheck = check;
			return this;
		}

		public InfoItem showDel(boolean show){
			mIsShowDel = show;
			return this;
		}

		public InfoItem mustFit(boolean mustFit){
			mMustFit = mustFit;
			return this;
		}

		public boolean isMustFit(){
			return mMustFit;
		}

		public InfoItem fillItem(boolean fillItem){
			mIsFillItem = fillItem;
			return this;
		}

		public boolean isFillItem(){
			return mIsFillItem;
		}

		public InfoItem canClick(boolean canClick){
			mCanClick = canClick;
			return this;
		}

		public boolean canClick(){
			return mCanClick;
		}

		public InfoItem editInputType(int inputType){
			mEditInputType = inputType;
			return this;
		}

		public InfoItem viewProvider(FillItemViewProvider provider){
			mViewProvider = provider;
			return this;
		}

		public InfoItem infoItemUpdater(InfoItemUpdater updater){
			mInfoItemUpdater = updater;
			return this;
		}

		public InfoItem displayer(InfoItemDisplayer displayer){
			mDisplayer = displayer;
			return this;
		}

		public InfoItem nameDisplayer(InfoItemDisplayer displayer){
			mNameDisplayer = displayer;
			return this;
		}

		public InfoItem infoItemTipUpdater(InfoItemTipUpdater updater){
			mInfoItemTipUpdater = updater;
			return this;
		}

		public InfoItem extra(Object extra){
			mExtra = extra;
			return this;
		}

		public InfoItem addEditTextWatcher(TextWatcher watcher){
			if(mEditTextWatchers == null){
				mEditTextWatchers = new ArrayList<TextWatcher>();
			}
			if(!mEditTextWatchers.contains(watcher)){
				mEditTextWatchers.add(watcher);
			}
			return this;
		}

		public InfoItem setExtra(String key,Object value){
			if(mExtras == null){
				mExtras = new HashMap<String, Object>();
			}
			mExtras.put(key, value);
			return this;
		}

		public Object getExtra(String key){
			return mExtras == null ? null : mExtras.get(key);
		}

		/** The keyed extra, or else the value of that key in the item's DataContext. */
		public Object getExtraValue(String key){
			Object value = getExtra(key);
			if(value == null && mDataContext != null){
				value = mDataContext.getValue(key);
			}
			return value;
		}

		/**
		 * Takes the DataContext; the updater may fill the item, otherwise the info becomes the
		 * context's display text (nothing when the context is null).
		 */
		public void update(DataContext dataContext){
			mDataContext = dataContext;
			if(mInfoItemUpdater != null && mInfoItemUpdater.onUpdateInfoItem(this, dataContext)){
				return;
			}
			mInfo = dataContext == null ? null : dataContext.showString;
		}
	}

	/** Name colours: red-brown for a must-fill item, grey otherwise. */
	private static final NameColorProvider DEFAULT_NAME_COLOR = new NameColorProvider() {
		@Override
		public int getNameColor(boolean mustFit) {
			return mustFit ? Color.rgb(0xd0, 0x40, 0x30) : Color.rgb(0x66, 0x66, 0x66);
		}
	};

	protected FillItemViewProvider		mDefaultViewProvider;
	protected OnChildViewClickListener	mOnChildViewClickListener;
	protected UIStyleProvider			mUIStyleProvider;
	protected NameColorProvider			mNameColorProvider = DEFAULT_NAME_COLOR;
	protected boolean					mIsEnable = true;
	protected boolean					mIsFill;
	protected int						mBackgroundResId = R.drawable.selector_list_item_no_separator;
	private InfoItem					mSelectItem;
	private final Set<InfoItem>			mHideItems = new HashSet<InfoItem>();
	private final List<InfoItem>		mShowItems = new ArrayList<InfoItem>();
	private final Map<View, FillItemViewProvider> mViewProviders = new WeakHashMap<View, FillItemViewProvider>();
	private List<InfoItemAddListener>	mAddListeners;

	public InfoItemAdapter(){
	}

	public InfoItemAdapter(FillItemViewProvider defaultViewProvider){
		mDefaultViewProvider = defaultViewProvider;
	}

	public InfoItemAdapter setDefaultViewProvider(FillItemViewProvider provider){
		mDefaultViewProvider = provider;
		return this;
	}

	public FillItemViewProvider getDefaultViewProvider(){
		if(mDefaultViewProvider == null){
			mDefaultViewProvider = new DefaultInfoItemViewProvider();
		}
		return mDefaultViewProvider;
	}

	public InfoItemAdapter setOnChildViewClickListener(OnChildViewClickListener listener){
		mOnChildViewClickListener = listener;
		return this;
	}

	public void setUIStyleProvider(UIStyleProvider provider){
		mUIStyleProvider = provider;
	}

	public UIStyleProvider getUIStyleProvider(){
		if(mUIStyleProvider == null){
			mUIStyleProvider = new DefaultUIStyleProvider();
		}
		return mUIStyleProvider;
	}

	public void setNameColorProvider(NameColorProvider provider){
		mNameColorProvider = provider == null ? DEFAULT_NAME_COLOR : provider;
	}

	public NameColorProvider getNameColorProvider(){
		return mNameColorProvider;
	}

	public InfoItemAdapter setEnable(boolean enable){
		mIsEnable = enable;
		return this;
	}

	public boolean isEnable(){
		return mIsEnable;
	}

	/** Whether the rows are shown for filling (true) or for reading. */
	public InfoItemAdapter setIsFill(boolean fill){
		mIsFill = fill;
		return this;
	}

	public boolean isFill(){
		return mIsFill;
	}

	public void setBackgroundResId(int resId){
		mBackgroundResId = resId;
	}

	/** The row's pressed-state background when show is true, none otherwise. */
	public void setBackground(View view,int position,boolean show){
		if(show){
			view.setBackgroundResource(mBackgroundResId);
		}else{
			view.setBackgroundResource(0);
		}
	}

	public void addInfoItemAddListener(InfoItemAddListener listener){
		if(mAddListeners == null){
			mAddListeners = new ArrayList<InfoItemAddListener>();
		}
		mAddListeners.add(listener);
		// Items already in the list are reported too.
		for(InfoItem item : new ArrayList<InfoItem>(mListObject)){
			listener.onInfoItemAdded(this, item);
		}
	}

	private void notifyAdded(InfoItem item){
		if(mAddListeners != null && item != null){
			for(InfoItemAddListener listener : mAddListeners){
				listener.onInfoItemAdded(this, item);
			}
		}
	}

	@Override
	public void addItem(InfoItem item) {
		super.addItem(item);
		notifyAdded(item);
	}

	/** Adds the item named by the string resource (InfoItem.build). */
	public InfoItem addItem(int textId) {
		InfoItem item = InfoItem.build(textId);
		addItem(item);
		return item;
	}

	/** Adds the string resource's item with its info text and arrow. */
	public InfoItem addItem(int textId, String info, boolean showArrow) {
		InfoItem item = InfoItem.build(textId).info(info).showArrow(showArrow);
		addItem(item);
		return item;
	}

	@Override
	public void addItem(int index, InfoItem item) {
		super.addItem(index, item);
		notifyAdded(item);
	}

	@Override
	public void addAllItem(java.util.Collection<? extends InfoItem> items) {
		super.addAllItem(items);
		for(InfoItem item : items){
			notifyAdded(item);
		}
	}

	public void setSelectItem(InfoItem item){
		mSelectItem = item;
		notifyDataSetChanged();
	}

	public InfoItem getSelectItem(){
		return mSelectItem;
	}

	public boolean isSelectItem(InfoItem item){
		return item != null && item == mSelectItem;
	}

	public InfoItem findInfoItem(String id){
		return (InfoItem) getItemById(id);
	}

	public InfoItem findInfoItemById(String id){
		return findInfoItem(id);
	}

	public void removeItemByIdWithOutAnim(String id){
		Object item = removeItemById(id);
		if(item != null){
			mHideItems.remove(item);
		}
	}

	public void notifyItemChanged(InfoItem item){
		notifyDataSetChanged();
	}

	public boolean isHide(InfoItem item){
		return mHideItems.contains(item);
	}

	public void hideItem(InfoItem item){
		if(item != null && mHideItems.add(item)){
			notifyDataSetChanged();
		}
	}

	public void showItem(InfoItem item){
		if(item != null && mHideItems.remove(item)){
			notifyDataSetChanged();
		}
	}

	public void animHideItem(InfoItem item){
		hideItem(item);
	}

	public void animShowItem(InfoItem item){
		showItem(item);
	}

	@Override
	public void notifyDataSetChanged() {
		rebuildShowItems();
		super.notifyDataSetChanged();
	}

	private void rebuildShowItems(){
		mShowItems.clear();
		for(InfoItem item : mListObject){
			if(!mHideItems.contains(item)){
				mShowItems.add(item);
			}
		}
	}

	private List<InfoItem> showItems(){
		if(mHideItems.isEmpty()){
			return mListObject;
		}
		rebuildShowItems();
		return mShowItems;
	}

	@Override
	public int getCount() {
		return showItems().size();
	}

	@Override
	public Object getItem(int position) {
		return showItems().get(position);
	}

	/** Whether the row at position is a blank (separator) row; false outside the list. */
	public boolean isBlank(int position){
		if(position < 0 || position >= getCount()){
			return false;
		}
		InfoItem item = (InfoItem) getItem(position);
		FillItemViewProvider provider = getViewProvider(item);
		return provider instanceof BlankChecker && ((BlankChecker) provider).isBlank(this, item, position);
	}

	/** Whether the row at position already carries its own top space. */
	public boolean hasTopSpace(int position){
		if(position < 0 || position >= getCount()){
			return false;
		}
		InfoItem item = (InfoItem) getItem(position);
		FillItemViewProvider provider = getViewProvider(item);
		return provider instanceof SpacingChecker && ((SpacingChecker) provider).hasSpacing(this, item, position);
	}

	protected FillItemViewProvider getViewProvider(InfoItem item){
		return item.mViewProvider == null ? getDefaultViewProvider() : item.mViewProvider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoItem item = (InfoItem) getItem(position);
		FillItemViewProvider provider = getViewProvider(item);
		// A recycled row drawn by another provider has other views: it is not reused.
		if(convertView != null && mViewProviders.get(convertView) != provider){
			convertView = null;
		}
		View view = provider.getView(position, item, convertView, parent, this);
		if(view != null){
			mViewProviders.put(view, provider);
		}
		return view;
	}

	/**
	 * Child views carry their item as tag: the delete view removes it, every click then goes to
	 * the child click listener.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if(!(tag instanceof InfoItem)){
			return;
		}
		if(v.getId() == R.id.viewDel){
			removeItem(tag);
			mHideItems.remove(tag);
		}
		if(mOnChildViewClickListener != null){
			mOnChildViewClickListener.onChildViewClicked(this, tag, v.getId(), v);
		}
	}

	public static void setInfoItemInfo(InfoItem item,TextView textView){
		setInfoItemInfo(item, textView, item.mDisplayer, item.mInfo);
	}

	public static void setInfoItemInfo(InfoItem item,TextView textView,InfoItemDisplayer displayer,CharSequence value){
		if(displayer == null || !displayer.displayInfo(textView, value, item)){
			textView.setText(value);
		}
	}

	/** The item with that id in any InfoItemAdapter section, or null. */
	public static InfoItem findInfoItemById(SectionAdapter sectionAdapter,String id){
		if(sectionAdapter == null){
			return null;
		}
		for(BaseAdapter adapter : sectionAdapter.getAllSectionAdapter()){
			InfoItemAdapter infoItemAdapter = asInfoItemAdapter(adapter);
			if(infoItemAdapter != null){
				InfoItem item = infoItemAdapter.findInfoItem(id);
				if(item != null){
					return item;
				}
			}
		}
		return null;
	}

	public static InfoItem findInfoItemById(SectionAdapter sectionAdapter,int textId){
		return findInfoItemById(sectionAdapter, String.valueOf(textId));
	}

	/** The section's InfoItemAdapter, looking through adapter wrappers. */
	private static InfoItemAdapter asInfoItemAdapter(ListAdapter adapter){
		while(adapter != null){
			if(adapter instanceof InfoItemAdapter){
				return (InfoItemAdapter) adapter;
			}
			if(adapter instanceof com.garbenor.adapter.AdapterWrapper){
				adapter = ((com.garbenor.adapter.AdapterWrapper) adapter).getWrappedAdapter();
			}else{
				return null;
			}
		}
		return null;
	}

	/** Updates the item with that id from dataContext and redraws its section. */
	public static InfoItem updateInfoItem(SectionAdapter sectionAdapter,String id,DataContext dataContext){
		InfoItem item = findInfoItemById(sectionAdapter, id);
		if(item != null){
			item.update(dataContext);
			sectionAdapter.notifyDataSetChanged();
		}
		return item;
	}

	/** Sets the info text of the item whose id is that string resource id. */
	public static InfoItem updateInfoItem(SectionAdapter sectionAdapter,int textId,String info){
		InfoItem item = findInfoItemById(sectionAdapter, textId);
		if(item != null){
			item.info(info);
			sectionAdapter.notifyDataSetChanged();
		}
		return item;
	}
}
