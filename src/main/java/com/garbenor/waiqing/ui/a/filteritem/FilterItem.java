/*
 * One condition of a list's filter panel (a time range, a staff member, a choice...). The find
 * screen asks the item to put its rows into an InfoItemAdapter (onBuildFilterAdapter, through the
 * FindStyle); a tapped row comes back in findItemChoosed: the "all" row clears the condition,
 * others go to onOtherFindInfoItemChoosed, which may open a chooser whose result arrives in
 * onActivityResult. The current value is a DataContext; every change is told to the item's
 * observers and to FilterDataObserver plugins of the activities it is attached to, and
 * onAddHttpParam puts it into the list request.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterItem{

	/** Told when a filter item's value changes. */
	public static interface FilterDataObserver extends ActivityBasePlugin{
		public void onFilterDataChanged(FilterItem filterItem);
	}

	/** Wraps the item's rows with a header on the find screen. */
	public static interface FilterHeaderAdapterCreator{
		public BaseAdapter onCreateFilterHeadAdapter(ListAdapter adapter);
	}

	private static int sRequestCode = 0x6000;

	private final String mId;
	private String mName;
	private int mType;
	private DataContext mCurrentFilterData;
	private DataContext mInitFilterData;
	private InfoItemAdapter mInfoItemAdapter;
	private FilterHeaderAdapterCreator mFilterHeaderAdapterCreator;
	private final List<FilterDataObserver> mObservers = new ArrayList<FilterDataObserver>();
	private final List<BaseActivity> mActivities = new ArrayList<BaseActivity>();
	private final int mRequestCode = ++sRequestCode;
	private boolean mAllFilterItemCreated;
	private boolean mIsShow = true;

	public FilterItem(String id){
		this(id, id);
	}

	public FilterItem(String id,String name){
		mId = id;
		mName = name;
	}

	public String getId(){
		return mId;
	}

	public String getName(){
		return mName;
	}

	public FilterItem setName(String name){
		mName = name;
		return this;
	}

	/** 0 for a real condition; other types only arrange the panel. */
	public int getType(){
		return mType;
	}

	public FilterItem setType(int type){
		mType = type;
		return this;
	}

	public int getActivityRequestCode(){
		return mRequestCode;
	}

	public InfoItemAdapter getInfoItemAdapter(){
		return mInfoItemAdapter;
	}

	public void setInfoItemAdapter(InfoItemAdapter adapter){
		mInfoItemAdapter = adapter;
	}

	public FilterItem setFilterHeaderAdapterCreator(FilterHeaderAdapterCreator creator){
		mFilterHeaderAdapterCreator = creator;
		return this;
	}

	public FilterHeaderAdapterCreator getFilterHeaderAdapterCreator(){
		return mFilterHeaderAdapterCreator;
	}

	public void addFilterDataObserver(FilterDataObserver observer){
		if(!mObservers.contains(observer)){
			mObservers.add(observer);
		}
	}

	public void removeFilterDataObserver(FilterDataObserver observer){
		mObservers.remove(observer);
	}

	public DataContext getCurrentFilterData(){
		return mCurrentFilterData;
	}

	public void setCurrentFilterData(DataContext dataContext){
		mCurrentFilterData = dataContext;
		onCurrentFilterDataChanged(dataContext);
		for(FilterDataObserver observer : new ArrayList<FilterDataObserver>(mObservers)){
			observer.onFilterDataChanged(this);
		}
		for(BaseActivity activity : new ArrayList<BaseActivity>(mActivities)){
			for(FilterDataObserver observer : activity.getPlugins(FilterDataObserver.class)){
				observer.onFilterDataChanged(this);
			}
		}
	}

	/** The value the item starts with and goes back to when cleared; none by default. */
	public DataContext buildDefaultDataContext(){
		return null;
	}

	public void clearFilterData(){
		setCurrentFilterData(buildDefaultDataContext());
	}

	/** Sets the value without telling anyone (restoring a saved state). */
	public void setDataContext(DataContext dataContext){
		mCurrentFilterData = dataContext;
	}

	public boolean isShow(){
		return mIsShow;
	}

	/** Shows the item's rows on the find panel. */
	public void show(){
		setShow(true);
	}

	/** Hides the item's rows on the find panel (the value stays). */
	public void hide(){
		setShow(false);
	}

	private void setShow(boolean show){
		mIsShow = show;
		if(mInfoItemAdapter != null){
			for(InfoItemAdapter.InfoItem item : mInfoItemAdapter.getAllItem()){
				if(show){
					mInfoItemAdapter.showItem(item);
				}else{
					mInfoItemAdapter.hideItem(item);
				}
			}
		}
	}

	/** Whether the value differs from the one it had when all filter items were created. */
	public boolean isChanged(){
		if(mCurrentFilterData == null){
			return mInitFilterData != null;
		}
		return !mCurrentFilterData.equals(mInitFilterData);
	}

	public void setAllFilterItemCreated(){
		mAllFilterItemCreated = true;
		mInitFilterData = mCurrentFilterData;
	}

	public boolean isAllFilterItemCreated(){
		return mAllFilterItemCreated;
	}

	protected void onCurrentFilterDataChanged(DataContext dataContext){
		if(mInfoItemAdapter != null){
			mInfoItemAdapter.notifyDataSetChanged();
		}
	}

	/** Rebuilds the value from request parameters (saved filters); null when absent. */
	protected DataContext onBuildFilterData(HashMap<String, String> dataMap){
		String value = dataMap.get(getId());
		return value == null ? null : new DataContext(value, value);
	}

	public void setFilterDataByHttpValues(HashMap<String, String> dataMap){
		DataContext dc = onBuildFilterData(dataMap);
		if(dc != null){
			setCurrentFilterData(dc);
		}
	}

	/** The list activity the item filters; its FilterDataObserver plugins hear changes. */
	public final void addListActivityFilter(BaseActivity activity){
		if(!mActivities.contains(activity)){
			mActivities.add(activity);
		}
		onAttachListActivity(activity);
	}

	protected void onAttachListActivity(BaseActivity activity){
	}

	public void onAttachFindActivity(BaseActivity activity){
		if(!mActivities.contains(activity)){
			mActivities.add(activity);
		}
	}

	public void onDetachActivity(BaseActivity activity){
		mActivities.remove(activity);
	}

	/** The rows of the item; by default the "all" row. */
	public void onBuildFilterAdapter(FindStyle findStyle,InfoItemAdapter adapter){
		InfoItemAdapter.InfoItem all = createDefaultAllItem();
		if(all != null){
			adapter.addItem(all);
		}
	}

	public String getAllItemId(){
		return getId() + "-all";
	}

	public InfoItemAdapter.InfoItem createDefaultAllItem(){
		return InfoItemAdapter.InfoItem.build(getAllItemId(), XApplication.getApplication().getString(R.string.all));
	}

	public void findItemChoosed(Object item){
		if(item instanceof InfoItemAdapter.InfoItem){
			findItemChoosed((InfoItemAdapter.InfoItem) item);
		}
	}

	/** A tapped row: "all" clears the value, other rows are the item's to handle. */
	public void findItemChoosed(InfoItemAdapter.InfoItem item){
		if(getAllItemId().equals(item.getId())){
			clearFilterData();
		}else{
			Activity activity = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
			onOtherFindInfoItemChoosed(activity, item);
		}
	}

	public void onOtherFindInfoItemChoosed(Activity activity,InfoItemAdapter.InfoItem infoItem){
	}

	public boolean useActivityResult(){
		return false;
	}

	public void onActivityResult(Intent data){
	}

	/** Puts the value into the list request: its id under the item's id. */
	public void onAddHttpParam(HashMap<String, String> params){
		if(mCurrentFilterData != null && mCurrentFilterData.getId() != null){
			params.put(getId(), mCurrentFilterData.getId());
		}
	}
}
