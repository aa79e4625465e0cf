/*
 * The look of a function's find (filter) panel: how the sliding menu opens, how the find screen
 * is laid out, and how each kind of filter item puts its rows into the panel. The onBuild*Item
 * hooks answer true when the style built the rows itself; false leaves it to the item. This base
 * style builds nothing itself and opens the panel from the right.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.FindActivityShower2;
import com.garbenor.waiqing.activity.fun.FindSourceInterface;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class FindStyle{

	private FindSourceInterface mFindSourceInterface;

	/** The find screen the style is showing now. */
	public void setFindSourceInterface(FindSourceInterface findSource){
		mFindSourceInterface = findSource;
	}

	public FindSourceInterface getFindSourceInterface(){
		return mFindSourceInterface;
	}

	/** Every condition back to its default. */
	public void resetFilterDatas(){
		if(mFindSourceInterface != null){
			for(FilterItem item : mFindSourceInterface.getAllFilterItems()){
				item.clearFilterData();
			}
		}
	}

	/** Applies the conditions and closes the find screen. */
	public void chooseSure(){
		if(mFindSourceInterface != null){
			mFindSourceInterface.findFinish();
		}
	}

	public void onInitSlidingMenu(SlidingMenu sm){
		sm.setMode(SlidingMenu.RIGHT);
	}

	/** The shower of the find panel inside a plain activity; null when it has none. */
	protected FindActivityShower2 onBuildFindActivityShower(BaseActivity activity){
		return null;
	}

	public final FindActivityShower2 buildFindActivityShower(BaseActivity activity){
		return onBuildFindActivityShower(activity);
	}

	public void onInitBaseAttribute(BaseActivity.BaseAttribute baseAttribute){
	}

	public void onFindActivityCreate(PullToRefreshActivity activity,SlidingMenu sm,Bitmap bitmapCurrentContent){
	}

	/** The item's rows as shown: wrapped by the item's header creator when it has one. */
	public BaseAdapter onCreateHeadAdapter(InfoItemAdapter adapter,BaseActivity activity,FilterItem fi){
		FilterItem.FilterHeaderAdapterCreator creator = fi.getFilterHeaderAdapterCreator();
		return creator == null ? adapter : creator.onCreateFilterHeadAdapter(adapter);
	}

	public InfoItemAdapter.FillItemViewProvider onCreateItemViewProvider(BaseActivity activity,FilterItem fi){
		return null;
	}

	/** The adapter of one item's rows, known to the item. */
	public InfoItemAdapter createInfoItemAdapter(BaseActivity activity,FilterItem fi){
		InfoItemAdapter adapter = new InfoItemAdapter();
		InfoItemAdapter.FillItemViewProvider provider = onCreateItemViewProvider(activity, fi);
		if(provider != null){
			adapter.setDefaultViewProvider(provider);
		}
		fi.setInfoItemAdapter(adapter);
		return adapter;
	}

	public boolean onBuildInputRangeItem(FilterItem fi,InfoItemAdapter adapter){
		return false;
	}

	public boolean onBuildInputItem(FilterItem fi,InfoItemAdapter adapter){
		return false;
	}

	public boolean onBuildTimeItem(FilterItem fi,InfoItemAdapter adapter){
		return false;
	}

	public boolean onBuildChooseItem(FilterItem fi,InfoItemAdapter adapter,InfoItemAdapter.InfoItem parent,List<InfoItemAdapter.InfoItem> otherItems){
		return false;
	}

	public boolean onBuildMultiItem(FilterItem fi,InfoItemAdapter adapter,List<InfoItemAdapter.InfoItem> items){
		return false;
	}

	public boolean onBuildStaffItem(FilterItem fi,InfoItemAdapter adapter){
		return false;
	}

	/** Whether the list keeps its own background behind the panel. */
	public boolean needListActivityBg(){
		return true;
	}
}
