/*
 * Shows a single-choice list loaded from the URL in the launching intent's "url" extra, and
 * returns the tapped entry as a DataContext. The activity registers a GetRunner under that URL, so
 * each pull-down posts to it and the runner turns the response's "list" array of id/name objects
 * into InfoItems. After a successful load the adapter is refilled and the previous choice from the
 * input DataContext is selected again, or else a lone "nothing" entry is picked. Launches go
 * through buildChooseItemLaunchProvider, which uses whatever class setChooseItemActivityClass last
 * stored.
 */
package com.garbenor.waiqing.activity.fun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemSelectViewProvider;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseItemActivity extends PullToRefreshTabButtonActivity{

	/**
	 * This is static and shared by all launches, so a subclass set through
	 * setChooseItemActivityClass replaces this class for every provider built afterwards.
	 */
	private static Class<? extends ChooseItemActivity> sChooseItemActivityClass = ChooseItemActivity.class;
	
	private InfoItemAdapter			mAdapter;
	
	public static void setChooseItemActivityClass(Class<? extends ChooseItemActivity> clazz){
		sChooseItemActivityClass = clazz;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsHideViewFirstLoad(true);
		super.onCreate(savedInstanceState);
		setNoResultText(WUtils.buildNoResultTextByTitle(mTextViewTitle));
		// The URL also serves as the event code, which is why onPullDownToRefresh pushes getUrl()
		// and this runner answers it.
		mEventManager.registerEventRunner(getUrl(), new GetRunner(getUrl()));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = WUtils.getInputTitle(this);
	}

	public String getUrl() {
		return getIntent().getStringExtra("url");
	}

	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(getUrl());
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new InfoItemAdapter();
		mAdapter.setDefaultViewProvider(new InfoItemSelectViewProvider());
		return mAdapter;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			List<InfoItemAdapter.InfoItem> listItem = (List<InfoItemAdapter.InfoItem>) event.findReturnParam(List.class);
			mAdapter.replaceAll(listItem);
			DataContext dataContext = WUtils.getInputDataContext(this);
			// A missing input context and one with an empty id both fall back to selectNo.
			if(dataContext == null){
				selectNo();
			}else{
				if(TextUtils.isEmpty(dataContext.id)){
					selectNo();
				}else{
					// Only the id is known from the input, so the item is built with an empty
					// name.
					mAdapter.setSelectItem(new InfoItemAdapter.InfoItem(dataContext.id, ""));
				}
			}
		}
	}
	
	public void selectNo(){
		// Auto-selects only when the list holds exactly one entry whose name equals the
		// R.string.nothing text; for example, a two-item list is left with nothing selected.
		if(mAdapter.getCount() == 1){
			for(InfoItemAdapter.InfoItem infoItem:mAdapter.getAllItem()){
				if(getString(R.string.nothing).equals(infoItem.mName)){
					mAdapter.setSelectItem(infoItem);
					break;
				}
			}
		}
	}

	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View v) {
		super.onInfoItemClicked(item, v);
		mAdapter.setSelectItem(item);
		Intent data = new Intent();
		// The caller reads the pick from the "result" extra, and finish follows at once, so one
		// tap both selects and closes.
		data.putExtra("result", new DataContext(item.getId(), String.valueOf(item.mName)));
		setResult(RESULT_OK, data);
		finish();
	}

	public static FillActivity.InfoItemLaunchProvider buildChooseItemLaunchProvider(String url){
		return new FillActivity.LaunchActivityInfoItemLaunchProvider(sChooseItemActivityClass).setBundle(
				new BundleBuilder().putString("url", url).build());
	}
	
	public static class GetRunner extends SimpleBaseRunner{

		public GetRunner(String url) {
			super(url);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			// Expects a "list" array whose entries carry "id" and "name"; a missing key makes
			// org.json throw a JSONException out of onEventRun.
			JSONObject joResult = doPost(event, mUrl, null);
			JSONArray ja = joResult.getJSONArray("list");
			List<InfoItemAdapter.InfoItem> listItem = new ArrayList<InfoItemAdapter.InfoItem>();
			for(int i = 0;i < ja.length();i++){
				JSONObject jo = ja.getJSONObject(i);
				listItem.add(new InfoItemAdapter.InfoItem(jo.getString("id"), jo.getString("name")));
			}
			event.addReturnParam(listItem);
			event.setSuccess(true);
		}
		
	}
}
