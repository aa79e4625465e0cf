/*
 * The find (filter) screen of a function's list, shown in the list's sliding panel. It makes the
 * function's filter items, starts them from the values the list passed ("data"), and lists each
 * item's rows as the function's FindStyle builds them. When the panel closes the values go back
 * to the list (requestNotifyConditionChanged), which reloads with them.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterItemInfo;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Find2Activity extends PullToRefreshActivity implements FindSourceInterface{

	private FindStyle mFindStyle;
	private List<FilterItem> mFilterItems = new ArrayList<FilterItem>();
	private Bundle mCache;
	private final List<FilterItem> mLoadingItems = new ArrayList<FilterItem>();

	public FindStyle getFindStyle(){
		if(mFindStyle == null){
			mFindStyle = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getFindStyle();
		}
		return mFindStyle;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		getFindStyle().onInitBaseAttribute(ba);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getFindStyle().setFindSourceInterface(this);
		mFilterItems = new ListFilterItemsCreatorImpl(this).createListFilterItems();
		Serializable data = getIntent().getSerializableExtra("data");
		if(data instanceof Map){
			Map<String, DataContext> values = (Map<String, DataContext>) data;
			for(FilterItem item : mFilterItems){
				if(values.containsKey(item.getId())){
					item.setDataContext(values.get(item.getId()));
				}
			}
		}
		mCache = getIntent().getBundleExtra("FindDataCache");
		super.onCreate(savedInstanceState);
		getFindStyle().onFindActivityCreate(this, null, null);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter section = new SectionAdapter();
		FindStyle style = getFindStyle();
		for(FilterItem item : getArrangedFilterItems()){
			InfoItemAdapter adapter = style.createInfoItemAdapter(this, item);
			item.onAttachFindActivity(this);
			item.onBuildFilterAdapter(style, adapter);
			section.addSection(style.onCreateHeadAdapter(adapter, this, item));
		}
		return section;
	}

	/** The shown filter items in the order the user set (FindSettingsHelper). */
	private List<FilterItem> getArrangedFilterItems(){
		final String findId = FindSettingsHelper.getFindId(this);
		List<FilterItem> items = new ArrayList<FilterItem>();
		for(FilterItem item : mFilterItems){
			int[] setting = FindSettingsHelper.getSetting(findId, item.getId());
			if(setting == null || setting[1] == 0){
				items.add(item);
			}
		}
		java.util.Collections.sort(items, new java.util.Comparator<FilterItem>() {
			@Override
			public int compare(FilterItem a, FilterItem b) {
				return Integer.compare(position(a), position(b));
			}

			private int position(FilterItem item){
				int[] setting = FindSettingsHelper.getSetting(findId, item.getId());
				return setting == null ? mFilterItems.indexOf(item) : setting[0];
			}
		});
		return items;
	}

	/** A tapped row goes to the filter item whose rows hold it. */
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, Object item, android.view.View view) {
		super.onItemClick(parent, item, view);
		for(FilterItem fi : mFilterItems){
			if(fi.getInfoItemAdapter() != null && fi.getInfoItemAdapter().getAllItem().contains(item)){
				fi.findItemChoosed(item);
			}
		}
	}

	/** The find settings changed: the rows are built again. */
	public void refreshSettings(){
		resetAdapter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && data != null){
			for(FilterItem item : mFilterItems){
				if(item.useActivityResult() && item.getActivityRequestCode() == requestCode){
					item.onActivityResult(data);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(FilterItem item : mFilterItems){
			item.onDetachActivity(this);
		}
		if(getFindStyle().getFindSourceInterface() == this){
			getFindStyle().setFindSourceInterface(null);
		}
	}

	@Override
	public void findFinish() {
		Activity parent = getParent();
		if(parent instanceof FindActivityParent && ((FindActivityParent) parent).getFindActivityShower() != null){
			((FindActivityParent) parent).getFindActivityShower().findFinish();
		}else{
			finish();
		}
	}

	@Override
	public void addCache(Bundle bundle) {
		if(mCache == null){
			mCache = new Bundle();
		}
		if(bundle != null){
			mCache.putAll(bundle);
		}
	}

	@Override
	public Bundle getCache() {
		return mCache;
	}

	/** Gives the receiver's filter items this screen's values and has it reload. */
	@Override
	public void requestNotifyConditionChanged(FindReceiver receiver) {
		HashMap<String, DataContext> values = getMapDataContext();
		for(FilterItem item : receiver.getAllFilterItems()){
			if(values.containsKey(item.getId())){
				item.setCurrentFilterData(values.get(item.getId()));
			}
		}
		receiver.refresh(values);
	}

	@Override
	public Collection<FilterItem> getAllFilterItems() {
		return mFilterItems;
	}

	@Override
	public ArrayList<FilterItemInfo> getAllFilterItemInfos() {
		ArrayList<FilterItemInfo> infos = new ArrayList<FilterItemInfo>();
		String findId = FindSettingsHelper.getFindId(this);
		int position = 0;
		for(FilterItem item : mFilterItems){
			FilterItemInfo info = new FilterItemInfo(item, position++);
			int[] setting = FindSettingsHelper.getSetting(findId, item.getId());
			if(setting != null){
				info.mPosition = setting[0];
				info.mVisible = setting[1];
			}
			infos.add(info);
		}
		return infos;
	}

	@Override
	public HashMap<String, DataContext> getMapDataContext() {
		HashMap<String, DataContext> values = new HashMap<String, DataContext>();
		for(FilterItem item : mFilterItems){
			values.put(item.getId(), item.getCurrentFilterData());
		}
		return values;
	}

	@Override
	public void requestLoadFilterData(FilterItem item) {
		if(!mLoadingItems.contains(item)){
			mLoadingItems.add(item);
		}
		showXProgressDialog();
	}

	@Override
	public void loadFilterDataEnd(FilterItem item) {
		mLoadingItems.remove(item);
		if(mLoadingItems.isEmpty()){
			dismissXProgressDialog();
		}
	}
}
