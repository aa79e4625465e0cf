/*
 * Secondary analysis web page. It treats "xbwq" scheme URLs from the page as native commands: open
 * full-screen landscape or portrait pages, show or hide the title bar, update the title, and open
 * native time, week or day pickers. Picker results return to the page by running
 * javascript:Page.setTime(start, end) in the WebView. Global WebUrlOverridePlugin managers see
 * every URL first, and non-xbwq URLs fall through to the base class.
 */
package com.garbenor.waiqing.ui.analyze;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndOneYearRangeActivityPlugin;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndTime2Activity;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.ui.a.web.WebViewOvertimeRefreshActivityPlugin;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.utils.WeekDialogProxy;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.simonvt.datepicker.DatePicker;

import org.json.JSONObject;

public class BusinessAnalysisSubActivity extends WebViewActivity implements WeekDialogProxy.OnDateSetListener{
	
	/**
	 * Plugin classes passed on to the full-screen pages launched from here. Null until the first
	 * add.
	 */
	private List<Class<?>> mFullScreenWebActivityPlugins;

	/**
	 * Identifies the range-chooser result in onActivityResult.
	 */
	private int mRequestCodeChooseTime = generateRequestCode();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Written to the launch intent before super.onCreate, so the extra is already present
		// while the base class initializes.
		getIntent().putExtra("show_bottom", true);
		super.onCreate(savedInstanceState);
		// The overtime limit is 3600000 ms, which is one hour.
		registerPlugin(new WebViewOvertimeRefreshActivityPlugin().setOverTime(3600000L).setIsWebLogin(true));
		mHandleTelUrl = false;
		mHandleBackPress = true;
	}
	
	@Override
	protected void onInitWebView() {
		super.onInitWebView();
	}
	
	public void addFullScreenWebActivityPlugins(Class<? extends ActivityBasePlugin> cls){
		if(mFullScreenWebActivityPlugins == null){
			mFullScreenWebActivityPlugins = new ArrayList<Class<?>>();
		}
		mFullScreenWebActivityPlugins.add(cls);
	}

	@Override
	protected boolean onOverrideUrlLoading(String url) {
		for(WebUrlOverridePlugin plugin : XApplication.getManagers(WebUrlOverridePlugin.class)){
			if(plugin.onOverrideUrlLoading(this,url)){
				return true;
			}
		}
		// Every xbwq URL is consumed, including unrecognized ones, so the WebView never tries to
		// load the custom scheme.
		if(url.startsWith("xbwq")){
			if(url.startsWith("xbwq://navigate.full.landscape")){
				int index = url.indexOf("?");
				if(index >= 0){
					String json = url.substring(index + 1);
					try {
						json = URLDecoder.decode(json);
						JSONObject jo = new JSONObject(json);
						String urlWeb = jo.getString("url");
						Bundle bundle = WebViewActivity.buildLaunchBundle(urlWeb,false);
						
						if(mFullScreenWebActivityPlugins != null){
							for(Class<?> cls : mFullScreenWebActivityPlugins){
								ActivityValueTransfer.addPluginClassName(bundle, cls);
							}
						}
						SystemUtils.launchActivity(this, BusinessAnalysisLandScapeActivity.class, bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(url.startsWith("xbwq://navigate.full.portrait")){
				// Same parsing as the landscape case, but launches the portrait activity.
				int index = url.indexOf("?");
				if(index >= 0){
					String json = url.substring(index + 1);
					try {
						json = URLDecoder.decode(json);
						JSONObject jo = new JSONObject(json);
						String urlWeb = jo.getString("url");
						Bundle bundle = WebViewActivity.buildLaunchBundle(urlWeb,false);
						
						if(mFullScreenWebActivityPlugins != null){
							for(Class<?> cls : mFullScreenWebActivityPlugins){
								ActivityValueTransfer.addPluginClassName(bundle, cls);
							}
						}
						SystemUtils.launchActivity(this, BusinessAnalysisPortraitActivity.class, bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(url.startsWith("xbwq://navigate.full.exit")){
				// Restores both the title bar and the R.id.hlv view.
				mRelativeLayoutTitle.setVisibility(View.VISIBLE);
				findViewById(R.id.hlv).setVisibility(View.VISIBLE);
			}else if(url.startsWith("xbwq://ui-event.hide.top")){
				mRelativeLayoutTitle.setVisibility(View.GONE);
			}else if(url.startsWith("xbwq://ui-event.show.top")){
				mRelativeLayoutTitle.setVisibility(View.VISIBLE);
			}else if(url.startsWith("xbwq://ui-event.update.title")){
				String title = WUtils.getUrlParam(url, "title");
				if(!TextUtils.isEmpty(title)){
					mTextViewTitle.setText(title);
				}
			}else if(url.startsWith("xbwq://interact.native.time_select")){
				String params = WUtils.getUrlParam(url, "params");
				// -1 marks "no preset". If "params" is missing or lacks either key, the chooser
				// opens without an initial range.
				long startTime = -1;
				long endTime = -1;
				try {
					JSONObject jo = new JSONObject(params);
					startTime = jo.getLong("time_start");
					endTime = jo.getLong("time_end");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Bundle bundle = new Bundle();
				bundle.putString("id", getString(R.string.custom_date));
				if(startTime != -1 && endTime != -1){
					bundle.putSerializable("data", new DataContext("")
						.setStartAndEndTime(startTime, endTime));
				}
				ActivityValueTransfer.addPluginClassName(bundle, ChooseStartAndEndOneYearRangeActivityPlugin.class);
				// The chosen range comes back in onActivityResult and is forwarded to the page
				// through setTime.
				SystemUtils.launchActivityForResult(this, ChooseStartAndEndTime2Activity.class, bundle, mRequestCodeChooseTime);
			}else if(url.startsWith("xbwq://interact.native.week_time_select")){
				String params = WUtils.getUrlParam(url, "params");
				try {
					JSONObject jo = new JSONObject(params);
					long timeStart = jo.getLong("time_start");
					// A zero start means now, using the fixed system time. Otherwise the value is
					// treated as seconds, so 1700000000 becomes 1700000000000 ms. A parse failure
					// is printed and no dialog opens.
					if(timeStart == 0){
						timeStart = XApplication.getFixSystemTime();
					}else{
						timeStart *= 1000;

					}
					WeekDialogProxy week = new WeekDialogProxy(this, this, timeStart);
					week.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(url.startsWith("xbwq://interact.native.day_time_select")){
				showDatePicker();
			}
			return true;
		}
		return super.onOverrideUrlLoading(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if(requestCode == mRequestCodeChooseTime && resultCode == Activity.RESULT_OK){
			DataContext dc = WUtils.getReturnDataContext(data);
			setTime(dc.getStartTime(),dc.getEndTime());
		}
	}

	@Override
	public void DateSet(DatePicker datePicker, int year, int month, int day, int weekOfMonth) {
		// Week boundaries come from year and month through TimeUtils and DateUtils. Dividing by
		// 1000 turns milliseconds into the seconds the page receives.
		long timeInMillis = TimeUtils.getWeekTimeMillis(year, month);
		long firstDay = DateUtils.getWeekFirstDay(timeInMillis);
		long lastDay = DateUtils.getWeekLastDay(timeInMillis);
		setTime(firstDay / 1000,lastDay / 1000);
	}

	@Override
	protected void onDateChooseResult(Calendar calendar) {
		super.onDateChooseResult(calendar);
		long timeInMillis = calendar.getTimeInMillis();
		// Sends the chosen day's first and last second.
		long timeStart = WUtils.getDayZeroClockSecond(timeInMillis);
		long timeEnd = WUtils.getDayLastSecond(timeInMillis);
		setTime(timeStart, timeEnd);
	}

	public void setTime(long timeStart, long timeEnd) {
		// setTime(100, 200) runs "javascript:Page.setTime(100, 200)" in the current page.
		String url = String.format("javascript:Page.setTime(%d, %d)",timeStart, timeEnd);
		mWebView.loadUrl(url);
	}

}
