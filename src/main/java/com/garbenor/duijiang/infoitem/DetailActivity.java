/*
 * Shows one record read-only as a pull-to-refresh list of info items. The record comes either
 * whole from the intent extra "data" or only as an "id" extra. A pull-down pushes a refresh event
 * with the subclass's code and that id, and when the event returns a BaseItem it becomes the
 * current record. updateItem then walks every registered info item and rebuilds its DataContext
 * from the record's mPropertys. It uses the creator registered for that item's id, or a
 * SimpleValuesDataContextCreator when none is registered.
 */
package com.garbenor.duijiang.infoitem;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XUIProvider;
import com.garbenor.duijiang_core.R;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;

import java.util.Collection;
import java.util.HashMap;

public abstract class DetailActivity extends InfoItemActivity{
	
	protected String mId;
	protected BaseItem mItem;
	
	/**
	 * Created lazily on first registration; while null, every info item falls back to the default
	 * creator.
	 */
	protected HashMap<String, ValuesDataContextCreator> mValuesDataContextCreators;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so mId is already set while the base class builds the screen;
		// a passed item's own id wins over the "id" extra.
		mItem = (BaseItem) getIntent().getSerializableExtra("data");
		if(mItem != null){
			mId = mItem.getId();
		}else{
			mId = getIntent().getStringExtra("id");
		}
		super.onCreate(savedInstanceState);
		// InfoItemActivity.onCreate disables refresh, so this call must come after super.onCreate
		// to turn it back on.
		enableRefresh();
		
		if(mItem != null){
			updateItem(mItem);
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return XUIProvider.getInstance().createPullToRefreshPlugin();
	}

	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		String refreshCode = getRefreshCode();
		// A null or empty code skips the request, so the pull-down pushes no event.
		if (TextUtils.isEmpty(refreshCode) == false) {
			pushEventRefresh(refreshCode, mId);
		}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		BaseItem item = event.findReturnParam(BaseItem.class);
		if(item != null){
			mId = item.getId();
			mItem = item;
			updateItem(item);
		}
	}

	@Override
	protected InfoItemAdapter createInfoItemAdapter() {
		return new InfoItemAdapter();
	}
	
	public abstract String getRefreshCode();

	public void registerValuesDataContextCreator(String id,ValuesDataContextCreator creator){
		if(mValuesDataContextCreators == null){
			mValuesDataContextCreators = new HashMap<>();
		}
		mValuesDataContextCreators.put(id, creator);
	}
	
	public void unregisterValuesDataContextCreator(String id){
		if(mValuesDataContextCreators != null){
			mValuesDataContextCreators.remove(id);
		}
	}
	
	public void updateItem(BaseItem item){
		// The try wraps the whole loop, so an exception from one creator stops the remaining items
		// and is only printed.
		try {
			Collection<InfoItem> c = getAllInfoItem();
			for(InfoItem ii : c){
				String id = ii.getId();
				ValuesDataContextCreator creator = mValuesDataContextCreators != null ? mValuesDataContextCreators.get(id) : null;
				if(creator == null){
					creator = new SimpleValuesDataContextCreator(id);
				}
				notifyInfoItemChanged(id, creator.createDataContext(item.mPropertys));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
