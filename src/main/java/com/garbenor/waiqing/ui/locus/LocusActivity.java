/*
 * The track of one user (extras id, name, and "time": the moment to show, in ms): the points of
 * /locus/history drawn as a line on the map, or listed with time and place in list mode.
 * DefaultListMode chooses the mode the screen opens in. Its tab button locates the user now
 * (LocateUserActivityPlugin).
 */
package com.garbenor.waiqing.ui.locus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.core.R;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XPolylineOptions;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.map.XMapActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocusActivity extends XMapActivity implements LocateUserActivityPlugin.LocateUserInterface {

	public static boolean DefaultListMode = true;

	public static void launch(Activity activity, String uid, String name) {
		launch(activity, uid, name, 0);
	}

	public static void launch(Activity activity, String uid, String name, long time) {
		Intent intent = new Intent(activity, LocusActivity.class);
		intent.putExtra("id", uid);
		intent.putExtra("name", name);
		intent.putExtra("time", time);
		activity.startActivity(intent);
	}

	/** A point of the track. */
	public static class LocusPoint {
		public double lat;
		public double lng;
		public long time;
		public String location;
	}

	private final List<LocusPoint> mPoints = new ArrayList<LocusPoint>();
	private ListView mListView;
	private BaseAdapter mAdapter;
	private boolean mListMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = findViewById(R.id.lv);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPoints.size();
			}

			@Override
			public Object getItem(int position) {
				return mPoints.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
				LocusPoint p = mPoints.get(position);
				tv.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(p.time * 1000))
						+ "  " + (p.location == null ? p.lat + "," + p.lng : p.location));
				return tv;
			}
		};
		mListView.setAdapter(mAdapter);
		registerPlugin(new LocusActivityMapButtonModeSwitchPlugin());
		registerPlugin(new LocateUserActivityPlugin(this));
		if (DefaultListMode) {
			switchListMode();
		} else {
			switchLocusMapMode();
		}
		mEventManager.registerEventRunner(URLUtils.LocusHistory, new GetLocusRunner());
		addAndManageEventListener(URLUtils.LocusHistory);
		pushEvent(URLUtils.LocusHistory, getIntent().getStringExtra("id"));
	}

	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleText = getIntent().getStringExtra("name");
		attribute.mActivityLayoutId = R.layout.wq_activity_locus;
	}

	@Override
	public String getUserId_2() {
		return getIntent().getStringExtra("id");
	}

	@Override
	public String getUserName() {
		return getIntent().getStringExtra("name");
	}

	public boolean isListMode() {
		return mListMode;
	}

	public void switchListMode() {
		setMode(true);
	}

	public void switchLocusMapMode() {
		setMode(false);
	}

	private void setMode(boolean list) {
		mListMode = list;
		mListView.setVisibility(list ? View.VISIBLE : View.GONE);
		View map = getMapView();
		if (map != null) {
			map.setVisibility(list ? View.GONE : View.VISIBLE);
		}
		for (ActivityBasePlugin p : getPlugins(XMapActivity.MapVisibleChangePlugin.class)) {
			((XMapActivity.MapVisibleChangePlugin) p).onMapVisibleChange(!list);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isEventCode(URLUtils.LocusHistory) && event.isSuccess()) {
			mPoints.clear();
			mPoints.addAll(event.findReturnParam(List.class));
			mAdapter.notifyDataSetChanged();
			if (mPoints.size() > 0 && getMap() != null) {
				List<XLatLng> line = new ArrayList<XLatLng>();
				for (LocusPoint p : mPoints) {
					line.add(new XLatLng(p.lat, p.lng));
				}
				getMap().addPolyline(new XPolylineOptions().addAll(line));
				moveCamera(line.get(line.size() - 1));
			}
		}
	}

	private static class GetLocusRunner extends XHttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams();
			params.add("uid", (String) event.getParamAtIndex(0));
			JSONObject jo = doPost(event, URLUtils.LocusHistory, params);
			List<LocusPoint> points = new ArrayList<LocusPoint>();
			JSONArray ja = jo.optJSONArray("list");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject item = ja.getJSONObject(i);
				LocusPoint p = new LocusPoint();
				p.lat = item.optDouble("lat");
				p.lng = item.optDouble("lng");
				p.time = item.optLong("time");
				p.location = item.optString("location", null);
				points.add(p);
			}
			event.addReturnParam(points);
			event.setSuccess(true);
		}
	}
}
