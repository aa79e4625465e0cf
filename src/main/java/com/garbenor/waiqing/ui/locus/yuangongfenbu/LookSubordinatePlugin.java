/*
 * Locates the signed-in manager's subordinates: reload loads the subordinate list, asks the server
 * for each one's current location, and tells the activity's plug-ins (and any registered object)
 * through the listener interfaces below: the run starts, the progress in percent changes, one
 * subordinate was located, the run ended. stop ends a run after the subordinate in progress.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.RequestParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.map.SimpleLocation;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.model.BaseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LookSubordinatePlugin extends ActivityPlugin<BaseActivity> implements RefreshLookSubordinatePlugin,
		EventManager.OnEventListener {

	public static final String EventCode = "look_subordinate";

	/** A subordinate and where they were located. */
	public static class SubordinateLocation {
		public final BaseUser subordinate;
		public final SimpleLocation lr;
		public long time;

		public SubordinateLocation(BaseUser subordinate, SimpleLocation lr) {
			this.subordinate = subordinate;
			this.lr = lr;
		}
	}

	public interface LookSubordinateLocationListener extends ActivityBasePlugin {
		void locatedSubordinate(SubordinateLocation subordinate);
	}

	public interface LookSubordinateViewAnimateListener extends ActivityBasePlugin {
		void startLoadingProgressAnimate();

		void stopLoadingProgressAnimate();
	}

	public interface LookSubordinateProgressChangeListener extends ActivityBasePlugin {
		void progressChange(int progress);
	}

	private volatile boolean mStop;
	private boolean mRunning;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		AndroidEventManager.getInstance().registerEventRunner(EventCode, new LocateRunner());
	}

	@Override
	public void reload() {
		if (mRunning) {
			return;
		}
		mRunning = true;
		mStop = false;
		for (LookSubordinateViewAnimateListener l : mActivity.getPlugins(LookSubordinateViewAnimateListener.class)) {
			l.startLoadingProgressAnimate();
		}
		AndroidEventManager.getInstance().pushEventEx(EventCode, this, this);
	}

	public void stop() {
		mStop = true;
	}

	@Override
	public void onEventRunEnd(Event event) {
		mRunning = false;
		if (mActivity.isFinishing()) {
			return;
		}
		for (LookSubordinateViewAnimateListener l : mActivity.getPlugins(LookSubordinateViewAnimateListener.class)) {
			l.stopLoadingProgressAnimate();
		}
	}

	void onProgress(final int progress, final SubordinateLocation located) {
		XApplication.getMainThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				if (located != null) {
					for (LookSubordinateLocationListener l : mActivity.getPlugins(LookSubordinateLocationListener.class)) {
						l.locatedSubordinate(located);
					}
				}
				for (LookSubordinateProgressChangeListener l : mActivity.getPlugins(LookSubordinateProgressChangeListener.class)) {
					l.progressChange(progress);
				}
			}
		});
	}

	private static class LocateRunner extends XHttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			LookSubordinatePlugin plugin = event.findParam(LookSubordinatePlugin.class);
			List<BaseUser> users = new ArrayList<BaseUser>();
			int offset = 0;
			boolean more = true;
			while (more && !plugin.mStop) {
				RequestParams params = new RequestParams();
				params.add("offset", String.valueOf(offset));
				JSONObject jo = doPost(event, URLUtils.Subordinate, params);
				JSONArray ja = jo.optJSONArray("list");
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject item = ja.getJSONObject(i);
					BaseUser u = new BaseUser(item.optString("uid", item.optString("id")), item.optString("name"));
					u.setPicUrl(item.optString("avatar"));
					users.add(u);
				}
				more = jo.optBoolean("hasmore") && ja != null && ja.length() > 0;
				offset = jo.optInt("offset", offset + (ja == null ? 0 : ja.length()));
			}
			for (int i = 0; i < users.size() && !plugin.mStop; i++) {
				BaseUser u = users.get(i);
				RequestParams params = new RequestParams();
				params.add("uid", u.getId());
				SubordinateLocation located = null;
				try {
					JSONObject jo = doPost(event, URLUtils.LocusSendLocateRequst, params);
					if (jo.optInt("status") == 1) {
						located = new SubordinateLocation(u,
								new SimpleLocation(jo.optDouble("lat"), jo.optDouble("lng")));
						located.time = jo.optLong("time");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				plugin.onProgress((i + 1) * 100 / users.size(), located);
			}
			event.setSuccess(true);
		}
	}
}
