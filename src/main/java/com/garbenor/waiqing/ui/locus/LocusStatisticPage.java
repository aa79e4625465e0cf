/*
 * A tab page of the locus statistics screens: the list of people an event code answers for a time
 * range, fetched again on each pull, one person a row in the fence-warning row layout.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

public abstract class LocusStatisticPage<T> extends PullToRefreshActivity {

	private final String mEventCode;
	private final Class<T> mItemClass;
	private SetBaseAdapter<T> mAdapter;

	protected LocusStatisticPage(String eventCode, Class<T> itemClass) {
		mEventCode = eventCode;
		mItemClass = itemClass;
	}

	/** Start and end of the period asked for, in seconds. */
	protected abstract long[] getTimeRange();

	/** Fills the row's tvName and tvInfo. */
	protected abstract void onBindRow(SimpleViewHolder holder, T item);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(mEventCode, new SimpleGetListRunner<T>(mEventCode, mItemClass));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode(mEventCode)
				.setLoadEventParamProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
					@Override
					public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
						long[] range = getTimeRange();
						HashMap<String, String> values = new HashMap<String, String>();
						values.put("start_time", String.valueOf(range[0]));
						values.put("end_time", String.valueOf(range[1]));
						return values;
					}
				}));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter = new SetBaseAdapter<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_fence_warning_adapter);
				}
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				holder.setImageResId(R.id.ivAvatar, R.drawable.avatar_user);
				onBindRow(holder, (T) getItem(position));
				holder.setVisible(R.id.ivUnread, View.GONE);
				return convertView;
			}
		};
	}
}
