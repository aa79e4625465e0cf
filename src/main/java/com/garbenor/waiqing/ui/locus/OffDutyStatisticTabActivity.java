/*
 * Off-duty statistics of the signed-in manager's subordinates: who was off duty how often and for
 * how long, one tab for today (when the server offers it, see LocusManager) and one for the seven
 * days before. Tapping a row opens that employee's off-duty detail.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseLocusTabActivity;

import java.util.Calendar;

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

	public static class SummaryPage extends LocusStatisticPage<OffDutySummary> {

		public SummaryPage() {
			super(URLUtils.LocusOffDutySummary, OffDutySummary.class);
		}

		@Override
		protected long[] getTimeRange() {
			boolean today = getIntent().getIntExtra(Extra_PageId, PageHistory) == PageToday;
			return today ? new long[]{dayStart(0), System.currentTimeMillis() / 1000} : new long[]{dayStart(-7), dayStart(0)};
		}

		@Override
		protected void onBindRow(SimpleViewHolder holder, OffDutySummary s) {
			holder.setText(R.id.tvName, s.name + "(" + s.dept_name + ")");
			holder.setText(R.id.tvInfo, R.string.locus_offduty_summary, s.num, s.duration / 60);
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
