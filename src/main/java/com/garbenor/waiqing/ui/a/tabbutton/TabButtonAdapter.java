/*
 * TabButtonAdapter is a thin BaseAdapter facade: nearly every method forwards to a
 * TabButtonAdapterImpl, which owns the button list, the views and the click handling, and gets
 * this adapter back as its delegate. initBottomTabUI finds or builds the horizontal list for an
 * activity and caches the adapter in that view's tag, so repeated calls share one adapter.
 * TabButtonInfo is the per-button record, keyed by a string id. Overloads that take an int
 * resource id resolve it to its string first, so a button added by resource id and one added by
 * the same resolved text share one id.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.core.XApplication;
import com.garbenor.ui.OnChildViewClickListener;
import com.garbenor.waiqing.baseui.WQUIProvider;
import com.garbenor.waiqing.baseui.XScreenView;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.HListView;

public class TabButtonAdapter extends BaseAdapter{
	
	
	
	/**
	 * Target of all forwarding; both constructors call setDelegate(this) so the implementation can
	 * refer back to this facade.
	 */
	protected TabButtonAdapterImpl mImpl;
	
	/**
	 * Lookup order is the layout's R.id.hlv list, then a list added through XScreenView, then one
	 * supplied by an activity that implements TabButtonContentCreator.
	 */
	public static TabButtonAdapter initBottomTabUI(Activity activity){
		HListView tabBtnLv = activity.findViewById(R.id.hlv);
		
		if(tabBtnLv == null){
			View v = activity.findViewById(R.id.xscreen_view);
			if(v != null){
				tabBtnLv = (HListView)((XScreenView)v).addTabButtonView();
			}else{
				if(activity instanceof TabButtonContentCreator){
					tabBtnLv = ((TabButtonContentCreator)activity).onAddTabButtonContent(activity);
				}
			}
		}
		TabButtonAdapter adapter = null;
		if(tabBtnLv != null){
			// Reusing the tagged adapter means a second call returns the first adapter with its
			// buttons intact instead of replacing it.
			adapter = (TabButtonAdapter) tabBtnLv.getTag();
			if(adapter == null){
				adapter = new TabButtonAdapter(activity,tabBtnLv);
				tabBtnLv.setAdapter(adapter);
				tabBtnLv.setTag(adapter);
			}
		}else{
			// When no list view is found, the adapter gets a new HListView that is not attached to
			// any layout here, so callers still receive a non-null adapter.
			adapter = new TabButtonAdapter(activity,new HListView(activity));
		}
		
		return adapter;
	}
	
	public TabButtonAdapter(Activity activity,HListView hlv){
		// The concrete implementation comes from the creator registered in WQUIProvider, so the
		// behavior of this adapter depends on that creator.
		mImpl = WQUIProvider.getInstance().getTabButtonAdapterImplCreator().onCreateTabButtonAdapter(activity,hlv);
		mImpl.setDelegate(this);
	}
	
	public TabButtonAdapter(TabButtonAdapterImpl impl){
		mImpl = impl;
		mImpl.setDelegate(this);
	}
	
	protected boolean handleStatus(SimpleViewHolder viewHolder, TabButtonInfo tabButtonInfo){
		return mImpl.handleStatus(viewHolder, tabButtonInfo);
	}
	
	public int getShowCount(){
		return mImpl.getShowCount();
	}
	
	public HListView getListView(){
		return mImpl.getListView();
	}
	
	public int getTabHeight(){
		return mImpl.getTabHeight();
	}
	
	public int getTabBgShadowHeight(){
		return mImpl.getTabBgShadowHeight();
	}
	
	/**
	 * The implementation itself serves as the click listener for the buttons.
	 */
	public View.OnClickListener getClickListener(){
		return mImpl;
	}
	
	public void setAddId(String strId){
		mImpl.setAddId(strId);
	}
	
	public void setShow(boolean show){
		mImpl.setShow(show);
	}
	
	
	public void setOnChildViewClickListener(OnChildViewClickListener l){
		mImpl.setOnChildViewClickListener(l);
	}

	public void setTabButtonText(String text, int resId) {
		mImpl.setTabButtonText(text, resId);
    }
	public void setTabButtonText(String text, int textColor,int resId) {
		mImpl.setTabButtonText(text,textColor, resId);
    }
	public void setTabButtonText(String text, int textColor,int resId,int iconId) {
		mImpl.setTabButtonText(text,textColor, resId,iconId);
    }
	
	public TabButtonInfo findTabButtonInfo(int resId){
		return mImpl.findTabButtonInfo(resId);
	}
	public TabButtonInfo findTabButtonInfo(String id){
		return mImpl.findTabButtonInfo(id);
	}
	
	public boolean isAutoCombine(){
		return mImpl.isAutoCombine();
	}
	
	/**
	 * 设置为自动适应
	 * @param autoCombine
	 */
	public void setAutoCombine(boolean autoCombine){
		mImpl.setAutoCombine(autoCombine);
	}
	
	public void setAutoCombineMenuTitle(CharSequence title){
		mImpl.setAutoCombineMenuTitle(title);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mImpl.getView(position, convertView, parent);
	}

	public void clear(){
		mImpl.clear();
	}
	
	public void registerItemObserver(SetBaseAdapter.ItemObserver observer){
		mImpl.registerItemObserver(observer);
	}
	
	public void setOKBtnUIProvider(OKBtnUIProvider okBtnUIProvider){
		mImpl.setOKBtnUIProvider(okBtnUIProvider);
	}
	
	public void setLeftViewProvider(LeftViewProvider leftViewProvider){
		mImpl.setLeftViewProvider(leftViewProvider);
	}
	
	public void clearLayoutSort(){
		mImpl.clearLayoutSort();
	}
	
	/**
	 * 设置item的排序位置
	 * @param id
	 * @param index
	 */
	public void setLayoutSort(int id,int index){
		// Resolves the resource id with WUtils.getString so sorting uses the same string id that
		// buttons are stored under.
		setLayoutSort(WUtils.getString(id),index);
	}
	public void setLayoutSort(String id,int index){
		mImpl.setLayoutSort(id,index);
	}
	
	public void addBackItem(){
		mImpl.addBackItem();
	}
	
	public void addChooseTimeItem(){
		mImpl.addChooseTimeItem(null);
	}
	public void addChooseTimeItem(View.OnClickListener listener){
		mImpl.addChooseTimeItem(listener);
	}
	
	public void addItem(int id,int iconId){
		mImpl.addItem(id, iconId);
	}
	public void addItem(int id,int iconId,View.OnClickListener onClickListener){
		// This constructor sets both the id and the display name to the resolved resource text.
		mImpl.addItem(new TabButtonInfo(WUtils.getString(id),iconId).setClickListener(onClickListener));
	}
	public void addItem(String id,int iconId){
		mImpl.addItem(id, iconId);
	}
	public void addItem(String id,int iconId,View.OnClickListener onClickListener){
		mImpl.addItem(new TabButtonInfo(id,iconId).setClickListener(onClickListener));
	}
	
	public void addItem(String id,int nameResId,int resId) {
		// Unlike the overloads above, this one keeps the id separate from the display name, so
		// renaming the label does not change the lookup key.
		mImpl.addItem(new TabButtonInfo(id,WUtils.getString(nameResId),resId));
    }
	public void addItem(String id,int nameResId,int resId,View.OnClickListener onClickListener) {
		mImpl.addItem(new TabButtonInfo(id,WUtils.getString(nameResId),resId).setClickListener(onClickListener));
    }
	
	public void addItem(TabButtonInfo item){
		mImpl.addItem(item);
	}
	public void addItem(int index,TabButtonInfo item){
		mImpl.addItem(index, item);
	}
	public void insertItem(int location, int id,int iconId) {
		// Resolves the name through the application context and inserts it at location rather than
		// appending it.
		mImpl.addItem(location, new TabButtonInfo(XApplication.getApplication().getString(id),iconId));
    }
	
	
	public TabButtonInfo removeItemById(String id){
		return mImpl.removeItemById(id);
	}
	
	public void showItem(int id,boolean show){
		// The int overloads of showItem, hideItem and getItemViewPoint convert the id to its
		// string before forwarding.
		mImpl.showItem(WUtils.getString(id),show);
	}
	public void showItem(String id,boolean show){
		mImpl.showItem(id,show);
	}
	public void showItem(int id){
		mImpl.showItem(WUtils.getString(id));
	}
	public void showItem(String id){
		mImpl.showItem(id);
	}
	public void hideItem(int id){
		mImpl.hideItem(WUtils.getString(id));
	}
	public Point getItemViewPoint(int buttonId){
		return mImpl.getItemViewPoint(WUtils.getString(buttonId));
	}
	public Point getItemViewPoint(String buttonId){
		return mImpl.getItemViewPoint(buttonId);
	}
	public Object getItemById(String id){
		return mImpl.getItemById(id);
	}
	public boolean isHideItem(String id) {
		return mImpl.isHideItem(id);
	}
	public void hideItem(String id) {
		mImpl.hideItem(id);
	}

	public void setEnableItem(int resId, boolean enable) {
		// The int overloads of setEnableItem and isItemEnable pass the raw resource id to the
		// implementation without converting it.
		mImpl.setEnableItem(resId, enable);
	}
	public void setEnableItem(String id, boolean enable) {
		mImpl.setEnableItem(id, enable);
	}
	public void setAllEnable(boolean enable){
		mImpl.setAllEnable(enable);
	}
	public boolean isItemEnable(int id) {
		return mImpl.isItemEnable(id);
	}
	public boolean isItemEnable(String id) {
		return mImpl.isItemEnable(id);
	}
	
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Registers the observer on both the superclass and the implementation, so change
		// notifications raised by either one reach the list view.
		super.registerDataSetObserver(observer);
		mImpl.registerDataSetObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Mirrors registration, so the observer is removed from both places.
		super.unregisterDataSetObserver(observer);
		mImpl.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		// Count, items and ids all come from the implementation; this class keeps no data of its
		// own.
		return mImpl.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mImpl.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mImpl.getItemId(position);
	}
	
	
	public void performItemClick(int resId){
		performItemClick(WUtils.getString(resId));
	}
	public void performItemClick(String id) {
		mImpl.performItemClick(id);
	}
	
	/**
	 * Callbacks for building and refreshing a custom OK button view and reporting its width;
	 * installed through setOKBtnUIProvider.
	 */
	public static interface OKBtnUIProvider{
		View createOKBtnView(TabButtonAdapter adapter,ViewGroup parent);
		void updateOKBtnView(TabButtonAdapter adapter,View view,TabButtonInfo info);
		int getOKBtnViewWidth();
	}
	
	/**
	 * Same pattern as OKBtnUIProvider, for a view on the left side; installed through
	 * setLeftViewProvider.
	 */
	public static interface LeftViewProvider{
		View createLeftView(TabButtonAdapter adapter,ViewGroup parent);
		void updateLeftView(TabButtonAdapter adapter,View view);
		int getLeftViewWidth();
	}
	
	/**
	 * Constructors chain down to (id, name, icon). For example, new TabButtonInfo(R.string.x,
	 * icon) resolves the string and uses that text as both the id and the name, and the name-only
	 * form uses icon 0.
	 */
	public static class TabButtonInfo extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public String mName;
		public int mIcon;
		/**
		 * Default text color resource, kept unless setNameColor replaces it.
		 */
		public int mNameColor = R.color.tab_btn_name_version2;
		
		public int mCombineIcon;
		/**
		 * Boxed so that it stays null until setCombineTextColor is called.
		 */
		public Integer mCombineTextColor;
		
		View.OnClickListener mListener;
		
		/**
		 * Starts at zero and changes only through setmNureadUnbmer.
		 */
		int mUnreadNumber = 0;
		
		private int mBackgroundResId;
		
		public TabButtonInfo(String id,String name,int iconId ) {
			super(id);
			mName = name;
			mIcon = iconId;
		}
		
		public TabButtonInfo(String name ){
			this(name,0);
		}
		
		public TabButtonInfo(int nameId,int iconId  ){
			this(WUtils.getString(nameId),iconId);
		}
		
		public TabButtonInfo(String name,int iconId  ){
			this(name,name,iconId);
		}
		
		/**
		 * 自动适应时的Icon
		 * @param combineIcon
		 * @return
		 */
		public TabButtonInfo setCombineIcon(int combineIcon){
			mCombineIcon = combineIcon;
			return this;
		}
		
		/**
		 * 自动适应时的Text颜色
		 * @param textColor
		 * @return
		 */
		public TabButtonInfo setCombineTextColor(int textColor){
			mCombineTextColor = textColor;
			return this;
		}
		
		public TabButtonInfo setmNureadUnbmer(int mNureadUnbmer){
			this.mUnreadNumber = mNureadUnbmer;
			return this;
		}
		
		public TabButtonInfo setNameColor(int nameColor){
			mNameColor = nameColor;
			return this;
		}
		
		public TabButtonInfo setBackgroundResId(int resId){
			mBackgroundResId = resId;
			return this;
		}
		
		
		/**
		 * Setters return this so they can be chained inside addItem calls, as the listener
		 * overloads above do.
		 */
		public TabButtonInfo setClickListener(View.OnClickListener listener){
			mListener = listener;
			return this;
		}
		
		/**
		 * Matches when the stored id equals the resolved string of resId, which is the form the
		 * int-based add overloads store.
		 */
		public boolean equalsResId(int resId){
			return getId().equals(WUtils.getString(resId));
		}
	}
}
