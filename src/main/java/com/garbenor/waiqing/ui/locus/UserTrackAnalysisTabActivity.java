/*
 * Today's track analysis of the signed-in user and the subordinates: a mileage tab (kilometres
 * travelled) and a track tab (located points and the time span they cover). The "page" extra
 * picks the tab shown first (1: track). Tapping a row opens that person's track.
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
import com.garbenor.utils.DateFormatUtils;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.BaseLocusTabActivity;

import java.util.HashMap;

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

	public static class AnalysisPage extends PullToRefreshActivity {

		private SetBaseAdapter<TrackAnalysis> mAdapter;
		private boolean mTrack;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			mTrack = getIntent().getIntExtra(Extra_PageId, PageMileage) == PageTrack;
			super.onCreate(savedInstanceState);
			mEventManager.registerEventRunner(URLUtils.LocusTrackAnalysis,
					new SimpleGetListRunner<TrackAnalysis>(URLUtils.LocusTrackAnalysis, TrackAnalysis.class));
			registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
					.setLoadEventCode(URLUtils.LocusTrackAnalysis)
					.setLoadEventParamProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
						@Override
						public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
							HashMap<String, String> values = new HashMap<String, String>();
							values.put("start_time", String.valueOf(OffDutyStatisticTabActivity.dayStart(0)));
							values.put("end_time", String.valueOf(System.currentTimeMillis() / 1000));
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
			return mAdapter = new SetBaseAdapter<TrackAnalysis>() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_fence_warning_adapter);
					}
					SimpleViewHolder holder = SimpleViewHolder.get(convertView);
					TrackAnalysis t = (TrackAnalysis) getItem(position);
					holder.setImageResId(R.id.ivAvatar, R.drawable.avatar_user);
					holder.setText(R.id.tvName, t.name + "(" + t.dept_name + ")");
					if (mTrack) {
						holder.setText(R.id.tvInfo, R.string.locus_track_points, t.points,
								t.points == 0 ? "" : DateFormatUtils.format(t.start_time, DateFormatUtils.getHm()) + "-"
										+ DateFormatUtils.format(t.end_time, DateFormatUtils.getHm()));
					} else {
						holder.setText(R.id.tvInfo, R.string.locus_mileage_km, String.valueOf(t.mileage));
					}
					holder.setVisible(R.id.ivUnread, View.GONE);
					return convertView;
				}
			};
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
