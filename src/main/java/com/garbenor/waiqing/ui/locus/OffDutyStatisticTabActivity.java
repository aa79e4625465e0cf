/*
 * Off-duty statistics of the signed-in manager's subordinates: who was off duty how often and for
 * how long, one tab for today (when the server offers it, see LocusManager) and one for the seven
 * days before. Tapping a row opens that employee's off-duty detail.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseLocusTabActivity;

import java.util.Calendar;
import java.util.HashMap;

public class OffDutyStatisticTabActivity extends BaseLocusTabActivity {

	public static final int PageToday = 3;
	public static final int PageHistory = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LocusManager.getInstance().isOffDutyStatisticHasToday()) {
			addLocusTab(PageToday, R.string.today, SummaryPage.class);
		}
		addLocusTab(PageHistory, R.string.locus_last_7_days, SummaryPage.class);
		initViewPager();
		if (getPageCount() == 1) {
			mViewPager.setCurrentItem(0);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.locus_offduty_statistic;
		baseAttribute.mAddBackButton = true;
	}

	/** Seconds of this day's start, days later (negative: earlier). */
	static long dayStart(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis() / 1000;
	}

	public static class SummaryPage extends PullToRefreshActivity {

		private SetBaseAdapter<OffDutySummary> mAdapter;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mEventManager.registerEventRunner(URLUtils.LocusOffDutySummary,
					new SimpleGetListRunner<OffDutySummary>(URLUtils.LocusOffDutySummary, OffDutySummary.class));
			final boolean today = getIntent().getIntExtra(Extra_PageId, PageHistory) == PageToday;
			registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
					.setLoadEventCode(URLUtils.LocusOffDutySummary)
					.setLoadEventParamProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
						@Override
						public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
							HashMap<String, String> values = new HashMap<String, String>();
							values.put("start_time", String.valueOf(today ? dayStart(0) : dayStart(-7)));
							values.put("end_time", String.valueOf(today ? System.currentTimeMillis() / 1000 : dayStart(0)));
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
			return mAdapter = new SetBaseAdapter<OffDutySummary>() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_fence_warning_adapter);
					}
					SimpleViewHolder holder = SimpleViewHolder.get(convertView);
					OffDutySummary s = (OffDutySummary) getItem(position);
					holder.setImageResId(R.id.ivAvatar, R.drawable.avatar_user);
					holder.setText(R.id.tvName, s.name + "(" + s.dept_name + ")");
					holder.setText(R.id.tvInfo, R.string.locus_offduty_summary, s.num, s.duration / 60);
					holder.setVisible(R.id.ivUnread, View.GONE);
					return convertView;
				}
			};
		}

		@Override
		public void onItemClick(AdapterView<?> parent, Object itemObj, View view) {
			super.onItemClick(parent, itemObj, view);
			if (itemObj instanceof OffDutySummary) {
				OffDutySummary s = (OffDutySummary) itemObj;
				SystemUtils.launchIDAndNameActivity(this, FenceWarningDetailActivity.class, s.getId(), s.name);
			}
		}
	}

	/** One employee's off-duty spells in the period; duration in seconds. */
	@JsonImplementation(idJsonKey = "uid")
	public static class OffDutySummary extends IDObject {
		private static final long serialVersionUID = 1L;

		public String name;
		public String dept_name;
		public int num;
		public long duration;

		public OffDutySummary(String id) {
			super(id);
		}
	}
}
