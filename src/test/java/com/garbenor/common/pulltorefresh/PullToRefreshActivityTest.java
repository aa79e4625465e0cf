package com.garbenor.common.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.HttpPageParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

/** A list screen the way the modules build one: adapter, load code, refresh on open, next page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshActivityTest {

	static class NameAdapter extends SetBaseAdapter<String> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			tv.setText((String) getItem(position));
			return tv;
		}
	}

	public static class ListScreen extends PullToRefreshActivity {
		NameAdapter mAdapter;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter).setLoadEventCode("/t/names"));
		}

		@Override
		public ListAdapter onCreateAdapter() {
			return mAdapter = new NameAdapter();
		}
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 300 && AndroidEventManager.getInstance().hasEventRunning("/t/names"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithTheFirstPageAndLoadsTheNextAtTheEnd() throws Exception {
		new XApplication(RuntimeEnvironment.getApplication()).init(RuntimeEnvironment.getApplication());
		// pages of two names; offset "2" gives the last one
		AndroidEventManager.getInstance().registerEventRunner("/t/names", new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) {
				HttpPageParam page = event.findParam(HttpPageParam.class);
				boolean second = page != null && "2".equals(page.getOffset());
				event.addReturnParam(second ? Arrays.asList("c") : Arrays.asList("a", "b"));
				event.addReturnParam(new HttpPageParam("2", !second));
				event.setSuccess(true);
			}
		});
		ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
		settle();
		// the first page came with the refresh on open; its end was in view, so the next followed
		assertEquals(Arrays.asList("a", "b", "c"), screen.mAdapter.getAllItem());
		assertFalse(screen.mPullToRefreshPlugin.getEndlessAdapter().hasMore());

		// a new pull replaces the items instead of adding to them
		screen.startRefresh();
		settle();
		assertEquals(Arrays.asList("a", "b"), screen.mAdapter.getAllItem().subList(0, 2));
		assertEquals(screen.mAdapter.getCount(), new java.util.HashSet<String>(screen.mAdapter.getAllItem()).size());
	}
}
