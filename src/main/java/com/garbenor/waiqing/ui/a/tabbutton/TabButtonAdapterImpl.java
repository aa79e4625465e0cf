/*
 * Backs a horizontal strip of tab buttons, each keyed by a string id, for a list adapter whose
 * rows subclasses render. It keeps the hidden and disabled ids, an optional sort order and the
 * last view drawn for each id, all of which the subclass reads while binding rows. Every change
 * goes through notifyDataSetChanged, which also works out whether the whole strip should be
 * visible. A click goes first to intercept plugins, then to the item's own listener, then to click
 * plugins, and only if none of these handle it to the OnChildViewClickListener.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.core.XApplication;
import com.garbenor.ui.OnChildViewClickListener;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.LeftViewProvider;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.OKBtnUIProvider;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.HListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class TabButtonAdapterImpl extends SetBaseAdapter<TabButtonInfo> implements OnClickListener{
	/**
	 * Maps each id to the content view last bound for it; subclasses fill it while rendering, and
	 * it supplies click views and screen points.
	 */
	HashMap<String, View> mMapIdToView = new HashMap<String, View>();
	
	/**
	 * Used as sets: the id is both key and value, and only key presence is checked.
	 */
	HashMap<String, String> mHideIds = new HashMap<String, String>();
	HashMap<String, String> mDisableIds = new HashMap<String, String>();
	String mAddId = "-1";
	boolean mAutoCombine,mIsShow = true,mNeedResort;
	CharSequence mAutoCombineMenuTitle;
	/**
	 * Stays null until setLayoutSort is first called, and while it is null requestSort does
	 * nothing.
	 */
	HashMap<String, Integer> mMapSort = null;
	
	TabButtonAdapter mDelegate;
	
	Activity mActivity;
	HListView mListview;
	
	OnChildViewClickListener mListener;
	LeftViewProvider mLeftViewProvider;
	OKBtnUIProvider mOKBtnUIProvider;
	
	public TabButtonAdapterImpl(Activity activity,HListView listview){
		mActivity = activity;
		mListview = listview;
	}
	
	void setDelegate(TabButtonAdapter delegate){
		mDelegate = delegate;
	}
	
	/**
	 * Forces the list height to the new background's intrinsic height, and only resets the layout
	 * params when the height actually differs.
	 */
	public void setListViewBg(int resId){
		if(mListview != null){
			mListview.setBackgroundResource(resId);
			ViewGroup.LayoutParams params = mListview.getLayoutParams();
			int size = getTabHeight();
			if(params!=null ){
				if(params.height != size){
					params.height = size;
					mListview.setLayoutParams(params);
				}
			}
		}
	}
	
	/**
	 * Requires the list view to have a background, which setListViewBg provides.
	 */
	public int getTabHeight(){
		return mListview.getBackground().getIntrinsicHeight();
	}
	
	public HListView getListView(){
		return mListview;
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener listener){
		mListener = listener;
	}
	
	public void setAddId(String addId) {
		mAddId = addId;
		notifyDataSetChanged();
	}
	
	public void clearLayoutSort(){
		mMapSort = null;
	}
	
	public void setLayoutSort(String id,int sort){
		if(mMapSort == null){
			mMapSort = new HashMap<String, Integer>();
		}
		mMapSort.put(id, sort);
		requestSort();
	}
	
	/**
	 * Ids with no sort value count as Integer.MAX_VALUE, so they follow every ranked id.
	 * Collections.sort is stable, so unranked items keep their insertion order. Example: with
	 * ranks b=1 and a=2, the list [a, c, b] becomes [b, a, c].
	 */
	protected void requestSort(){
		if(mMapSort != null){
			Collections.sort(mListObject, new Comparator<TabButtonInfo>() {

				@Override
				public int compare(TabButtonInfo lhs, TabButtonInfo rhs) {
					Integer is1 = mMapSort.get(lhs.getId());
					Integer is2 = mMapSort.get(rhs.getId());
					int i1 = Integer.MAX_VALUE;
					if(is1 != null){
						i1 = is1;
					}
					int i2 = Integer.MAX_VALUE;
					if(is2 != null){
						i2 = is2;
					}
					return i1-i2;
				}
			});
			notifyDataSetChanged();
		}
	}
	
	public void setOKBtnUIProvider(OKBtnUIProvider okBtnUIProvider) {
	    mOKBtnUIProvider = okBtnUIProvider;
    }

	public void setLeftViewProvider(LeftViewProvider leftViewProvider) {
	    mLeftViewProvider = leftViewProvider;
    }
	
	public void setShow(boolean show){
		if(mIsShow != show){
			mIsShow = show;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Does nothing when no item has this id; only the display fields change and the id stays the
	 * same.
	 */
	public void setTabButtonText(String id,int resId){
		TabButtonInfo info = findTabButtonInfo(id);
		if(info != null){
			info.mName = WUtils.getString(resId);
			notifyDataSetChanged();
		}
	}
	
	public void setTabButtonText(String id,int resId,int iconResId){
		TabButtonInfo info = findTabButtonInfo(id);
		if(info != null){
			info.mName = WUtils.getString(resId);
			info.mIcon = iconResId;
			notifyDataSetChanged();
		}
	}
	
	public void setTabButtonText(String id,int resId,int iconResId,int checkTextColorResId){
		TabButtonInfo info = findTabButtonInfo(id);
		if(info != null){
			info.mName = WUtils.getString(resId);
			info.mIcon = iconResId;
			info.mNameColor = checkTextColorResId;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The resource string is looked up as the id, which matches the ids created by addItem(int,
	 * int).
	 */
	public TabButtonInfo findTabButtonInfo(int resId){
		return findTabButtonInfo(WUtils.getString(resId));
	}
	
	public TabButtonInfo findTabButtonInfo(String id){
		for(TabButtonInfo info : mListObject){
			if(info.getId().equals(id)){
				return info;
			}
		}
		return null;
	}
	
	public boolean isAutoCombine(){
		return mAutoCombine;
	}

	public void setAutoCombine(boolean bAutoCombine){
		if(mAutoCombine != bAutoCombine){
			mAutoCombine = bAutoCombine;
			notifyDataSetChanged();
		}
	}
	
	public void setAutoCombineMenuTitle(CharSequence menuTitle){
		mAutoCombineMenuTitle = menuTitle;
	}
	
	/**
	 * Counts only items in the list, so hidden ids that are not in the list do not change the
	 * result.
	 */
	public int getShowCount(){
		int icount = 0;
		for(TabButtonInfo info : mListObject){
			if(!mHideIds.containsKey(info.getId())){
				icount++;
			}
		}
		return icount;
	}

	/**
	 * Every data change also refreshes the strip's visibility.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		checkButtonNumber();
	}
	
	/**
	 * With no left view provider, the strip is hidden whenever no visible buttons remain, whatever
	 * mIsShow says. With a provider, only mIsShow decides.
	 */
	protected void checkButtonNumber(){
		if(mListview==null){
			return;
		}
		if(mLeftViewProvider == null){
			if(getShowCount() == 0){
				mListview.setVisibility(View.GONE);
			}else if(mIsShow){
				mListview.setVisibility(View.VISIBLE);
			}else{
				mListview.setVisibility(View.GONE);
			}
		}else{
			if(mIsShow){
				mListview.setVisibility(View.VISIBLE);
			}else{
				mListview.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Adds no item; it only re-checks the strip's visibility.
	 */
	public void addBackItem() {
		checkButtonNumber();
	}
	
	public void addChooseTimeItem(OnClickListener onclick) {
		TabButtonInfo info = new TabButtonInfo(WUtils.getString(R.string.choose_time), R.drawable.tab_btn_history);
		info.setClickListener(onclick);
		addItem(info);
	}
	
	public void addItem(int resId,int resIcon){
		addItem(WUtils.getString(resId), resIcon);
	}
	
	
	public void addItem(String id,int resIcon){
		addItem(new TabButtonInfo(id,resIcon));
	}
	
	public void addItem(String id,int resId,int resIcon){
		addItem(new TabButtonInfo(id,WUtils.getString(resId),resIcon));
	}
	
	public void addItem(String id,int resId,int resIcon,View.OnClickListener listener){
		addItem(new TabButtonInfo(id,WUtils.getString(resId),resIcon).setClickListener(listener));
	}
	
	public void insertItem(int index,int resId,int resIcon){
		addItem(index, new TabButtonInfo(XApplication.getApplication().getString(resId),resIcon));
	}
	
	/**
	 * Re-sorts after each add so that any layout order already set also applies to new items.
	 */
	@Override
	public void addItem(TabButtonInfo info) {
		super.addItem(info);
		requestSort();
	}

	public void showItem(int resId,boolean show){
		showItem(WUtils.getString(resId), show);
	}
	
	public void showItem(String id,boolean show){
		if(show){
			showItem(id);
		}else{
			hideItem(id);
		}
	}
	
	public void showItem(int resId){
		showItem(WUtils.getString(resId));
	}
	
	public void showItem(String id){
		mHideIds.remove(id);
		notifyDataSetChanged();	
	}
	
	public void hideItem(int resId){
		hideItem(WUtils.getString(resId));	
	}
	
	public final Point getItemViewPoint(int resId){
		return getItemViewPoint(WUtils.getString(resId));
	}
	
	/**
	 * Hidden ids return null here, before the overridable lookup runs.
	 */
	public final Point getItemViewPoint(String id){
		if(isHideItem(id)){
			return null;
		}
		return onGetItemViewPoint(id);
	}
	
	/**
	 * Searches only when the first element is an IDObject and returns the first match. An empty
	 * list gives null.
	 */
	@Override
	public Object getItemById(String id) {
		if(mListObject.size() > 0 && getItem(0) instanceof IDObject){
			for(Object obj : mListObject){
				if(((IDObject)obj).getId().equals(id)){
					return obj;
				}
			}
		}
		return null;
	}

	/**
	 * x is the horizontal centre of the view's visible rectangle on screen, and y is the list's
	 * top from WUtils.getViewTop against the activity content view. Returns null for an id that
	 * has not been rendered yet.
	 */
	protected Point onGetItemViewPoint(String id) {
		View v = mMapIdToView.get(id);
		if(v != null){
			Rect rect = new Rect();
			v.getGlobalVisibleRect(rect);
			int y = WUtils.getViewTop(mListview, mActivity.findViewById(android.R.id.content));
			return new Point(rect.left + rect.width() / 2, y);
		}
		return null;
	}
	public boolean isHideItem(String id){
		return mHideIds.containsKey(id);
	}
	
	public void hideItem(String id){
		mHideIds.put(id, id);
		notifyDataSetChanged();	
	}
	
	public void setEnableItem(int resId,boolean enable){
		setEnableItem(WUtils.getString(resId), enable);
	}
	
	/**
	 * Notifies only on a real change: remove returns non-null only if the id was disabled, and put
	 * returns null only if it was not.
	 */
	public void setEnableItem(String id,boolean enable){
		if(enable){
			if(mDisableIds.remove(id) != null){
				notifyDataSetChanged();
			}
		}else{
			if(mDisableIds.put(id, id) == null){
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Affects only ids that are currently in the list, and always notifies.
	 */
	public void setAllEnable(boolean enable){
		if(enable){
			for(TabButtonInfo info : mListObject){
				mDisableIds.remove(info.getId());
			}
		}else{
			for(TabButtonInfo info : mListObject){
				mDisableIds.put(info.getId(), info.getId());
			}
		}
		notifyDataSetChanged();	
	}
	
	public boolean isItemEnable(int resId){
		return isItemEnable(WUtils.getString(resId));
	}
	public boolean isItemEnable(String id){
		return !mDisableIds.containsKey(id);
	}
	
	/**
	 * If the button has not been rendered, a new detached View tagged with the info is passed
	 * instead. Unlike onClick, this path never falls back to mListener.
	 */
	public void performItemClick(String id){
		TabButtonInfo info = findTabButtonInfo(id);
		if(info != null){
			View v = mMapIdToView.get(id);
			if(v == null){
				v = new View(mActivity);
				v.setTag(info);
			}
			_performItemClick(info, v);
		}
	}
	
	@Override
	public void onClick(View v) {
		boolean handle = false;
		Object obj = v.getTag();
		if(obj != null && obj instanceof TabButtonInfo){
			handle = _performItemClick((TabButtonInfo) obj, v);
		}
		
		if(!handle && mListener != null){
			mListener.onChildViewClicked(mDelegate, obj, v.getId(), v);
		}
	}
	
	/**
	 * An intercept plugin that returns true stops everything and counts as handled. The item's own
	 * listener comes next, and click plugins are tried only when there is no listener, stopping at
	 * the first one that returns true. An activity that is not a BaseActivity skips both plugin
	 * passes.
	 */
	private boolean _performItemClick(TabButtonInfo info,View v){
		boolean handle = false;
		TabButtonAdapter adapter = mDelegate;
		BaseActivity activity = null;
		if(mActivity instanceof BaseActivity){
			activity = (BaseActivity) mActivity;
			for(TabButtonClickInterceptActivityPlugin plugin : 
				activity.getPlugins(TabButtonClickInterceptActivityPlugin.class)){
				if(plugin.onInterceptTabButtonClick(adapter, info)){
					return true;
				}
			}
		}
		
		if(info.mListener != null){
			info.mListener.onClick(v);
			handle = true;
		}else if(activity != null){
			for(TabButtonClickActivityPlugin tabButtonClickPlugin : 
				activity.getPlugins(TabButtonClickActivityPlugin.class)){
				if(tabButtonClickPlugin.onTabButtonClicked(adapter, info)){
					handle = true;
					break;
				}
			}
		}
		return handle;
	}

	/**
	 * Returns true when the item is hidden. A visible row must be reset to VISIBLE because
	 * recycled views may carry a hidden state, and its enabled state follows mDisableIds.
	 */
	protected boolean handleStatus(SimpleViewHolder viewHolder,TabButtonInfo info){
		boolean handle = false;
		if(mHideIds.containsKey(info.getId())){
			handle = true;
			viewHolder.setVisible(R.id.viewContent, View.GONE);
		}else{
			View viewContent = viewHolder.findView(R.id.viewContent);
			viewContent.setVisibility(View.VISIBLE);
			WUtils.setViewEnable(viewContent, !mDisableIds.containsKey(info.getId()));
		}
		return handle;
	}
	
	/**
	 * Defaults to 0; subclasses can override it.
	 */
	public int getTabBgShadowHeight(){
		return 0;
	}
}
