/*
 * Today's track analysis of the signed-in user and the subordinates: a mileage tab (kilometres
 * travelled) and a track tab (located points and the time span they cover). The "page" extra
 * picks the tab shown first (1: track). Tapping a row opens that person's track.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.R;
import com.garbenor.core.SimpleViewHolder;
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseLocusTabActivity;


public class UserTrackAnalysisTabActivity extends BaseLocusTabActivity {

	public static final int PageMileage = 5;
	public static final int PageTrack = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLocusTab(PageMileage, R.string.locus_mileage, AnalysisPage.class);
		addLocusTab(PageTrack, R.string.locus_track, AnalysisPage.class);
		initViewPager();
		mViewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.locus_track_analysis;
		baseAttribute.mAddBackButton = true;
	}

	public static class AnalysisPage extends LocusStatisticPage<TrackAnalysis> {

		private boolean mTrack;

		public AnalysisPage() {
			super(URLUtils.LocusTrackAnalysis, TrackAnalysis.class);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			mTrack = getIntent().getIntExtra(Extra_PageId, PageMileage) == PageTrack;
			super.onCreate(savedInstanceState);
		}

		@Override
		protected long[] getTimeRange() {
			return new long[]{OffDutyStatisticTabActivity.dayStart(0), System.currentTimeMillis() / 1000};
		}

		@Override
		protected void onBindRow(SimpleViewHolder holder, TrackAnalysis t) {
			holder.setText(R.id.tvName, t.name + "(" + t.dept_name + ")");
			if (mTrack) {
				holder.setText(R.id.tvInfo, R.string.locus_track_points, t.points,
						t.points == 0 ? "" : DateFormatUtils.format(t.start_time, DateFormatUtils.getHm()) + "-"
								+ DateFormatUtils.format(t.end_time, DateFormatUtils.getHm()));
			} else {
				holder.setText(R.id.tvInfo, R.string.locus_mileage_km, String.valueOf(t.mileage));
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, Object itemObj, View view) {
			super.onItemClick(parent, itemObj, view);
			if (itemObj instanceof TrackAnalysis) {
				TrackAnalysis t = (TrackAnalysis) itemObj;
				LocusActivity.launch(this, t.getId(), t.name);
			}
		}
	}

	/** One person's located points today; mileage in kilometres, times in seconds. */
	@JsonImplementation(idJsonKey = "uid")
	public static class TrackAnalysis extends IDObject {
		private static final long serialVersionUID = 1L;

		public String name;
		public String dept_name;
		public int points;
		public double mileage;
		public long start_time;
		public long end_time;

		public TrackAnalysis(String id) {
			super(id);
		}
	}
}
