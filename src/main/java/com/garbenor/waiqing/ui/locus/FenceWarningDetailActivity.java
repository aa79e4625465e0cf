/*
 * Shows one user's fence departures, grouped under a header row for each day, with pull-to-refresh
 * and load-more paging. The user id and name come from the launching intent; the id is sent as
 * "uid" on every request. After each successful load the time of the last day header is stored,
 * and a load-more request sends it as last_day_time. Tapping a departure opens LocusActivity for
 * that user at the departure's start time.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.ListHeadableAdapter;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FenceWarningDetailActivity extends PullToRefreshActivity{

	private FenceWarningDetailAdapter mAdapter;
	
	/**
	 * Time of the last header row in the most recent successful load; it is only sent when the
	 * current request is a load-more.
	 */
	private long mTitleTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// TitleTimePlugin makes the header time the event's return parameter, which onEventRunEnd
		// reads.
		mEventManager.registerEventRunner(URLUtils.LocusUserOffDutyDetail, new SimpleGetListRunner(
				URLUtils.LocusUserOffDutyDetail, FenceWarningDetail.class).addEventReturnParamProvider(
				new TitleTimePlugin()));
		
		registerPlugin(new HttpParamActivityPlugin() {
			
			@Override
			public void onAddHttpParam(HashMap<String, String> params) {
				// A plain refresh leaves last_day_time out, so it starts from the newest data.
				if(mPullToRefreshPlugin.isCurrentRequestLoadMore()){
					params.put("last_day_time", String.valueOf(mTitleTime));
				}
			}
		});
		
		setNoResultTextId(R.string.fence_warning_detail_no_result);
		
		// Every request carries the user id as "uid"; FenceWarningActivity reads that key from
		// this event to mark the row read.
		registerPlugin(new SimpleHttpParamActivityPlugin("uid", getUserId_2()));
		
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
			.setLoadEventCode(URLUtils.LocusUserOffDutyDetail)
			.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		baseAttribute.mTitleText = getUserName() + getString(R.string.locus_offduty_detail);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new FenceWarningDetailAdapter();
		return mAdapter;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(URLUtils.LocusUserOffDutyDetail) && event.isSuccess()){
			// Read as a Long and unboxed; TitleTimePlugin always returns a long, 0 when no header
			// was found.
			mTitleTime = event.findReturnParam(Long.class);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object itemObj, View view) {
		super.onItemClick(parent, itemObj, view);
		if(itemObj instanceof FenceWarningDetail){
			FenceWarningDetail item = (FenceWarningDetail) itemObj;
			// Header rows are not clickable.
			if(item.isHead() == false){
				// start_time is in seconds and is turned into milliseconds for LocusActivity.
				LocusActivity.launch(this, getUserId_2(), getUserName(), item.start_time * 1000);
			}
		}
	}
	
	public String getUserId_2(){
		// Read from the launching intent under "id"; "name" is used for the title.
		return getIntent().getStringExtra("id");
	}
	
	public String getUserName(){
		return getIntent().getStringExtra("name");
	}
	
	private static class FenceWarningDetailAdapter extends ListHeadableAdapter<FenceWarningDetail>{

		@Override
		public View getHeadView(ListHeadProtocol hp, int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				TextView tv = new TextView(parent.getContext());
				convertView = tv;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setMinHeight(WUtils.dipToPixel(50));
				tv.setBackgroundResource(R.drawable.gen_list_withe);
				tv.setPadding(WUtils.dipToPixel(12), 0, 0, 0);
			}
			TextView tv = (TextView) convertView;
			FenceWarningDetail detail = (FenceWarningDetail) hp;
			StringBuffer sb = new StringBuffer();
			// Header text is "today" or the date, followed by the day's departure count in
			// brackets.
			if(DateUtils.isToday(detail.time * 1000)){
				sb.append(WUtils.getString(R.string.today));
			}else{
				sb.append(DateFormatUtils.format(detail.time, DateFormatUtils.getYMd()));
			}
			sb.append("(").append(WUtils.getString(R.string
					.fence_warning_detail_offduty_num, detail.num)).append(")");
			tv.setText(sb);
			return convertView;
		}
		
		@Override
		public View getItemView(ListHeadProtocol hp, int position, View convertView, ViewGroup parent) {
			FenceWarningDetail detail = (FenceWarningDetail) hp;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_offduty_detail_adapter);
				// The two unused fields are hidden once at inflate time, and recycled views keep
				// them hidden.
				SimpleViewHolder.get(convertView).setVisible(R.id.tvTime2, View.GONE);
				SimpleViewHolder.get(convertView).setVisible(R.id.tvExplain, View.GONE);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			// An end_time of 0 means the user is still outside, so now in seconds is used instead;
			// e.g. start 3600 with now 5400 shows 1800 seconds.
			long end_time = detail.end_time == 0 ? XApplication.getFixSystemTime() / 1000 : 
				detail.end_time;
			holder.setText(R.id.tvTime1,	 DateFormatUtils.format(detail.start_time,
					DateFormatUtils.getHm()) + "~" + DateFormatUtils.format(end_time, 
					DateFormatUtils.getHm()));
			// The duration is the difference of two second values.
			holder.setText(R.id.tvTimeDis, WUtils.getDisTimeShow(end_time - detail.start_time, 
					false, true));
			return convertView;
		}
		
	}
	
	public static class FenceWarningDetail implements ListHeadableAdapter.ListHeadProtocol{

		/**
		 * Rows and headers share this type: is_title marks a header, which uses time and num,
		 * while other rows use start_time and end_time.
		 */
		public boolean is_title;
		public long time;
		public String num;
		public long end_time;
		public long start_time;
		
		@Override
		public boolean isHead() {
			return is_title;
		}
		
	}
	
	private static class TitleTimePlugin implements SimpleBaseRunner.EventReturnParamProvider{

		@Override
		public Object onBuildReturnParam(JSONObject jobjData, Event event) {
			// Every header is visited, so the last one in list order wins; with no header the
			// result stays 0.
			long title_time = 0;
			List<FenceWarningDetail> data = event.findReturnParam(List.class);
			for(FenceWarningDetail item : data){
				if(item.isHead()){
					title_time = item.time;
				}
			}
			return title_time;
		}
		
	}
}
