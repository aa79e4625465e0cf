/*
 * Base of the locus tab screens (staff distribution, realtime review): a title-tab pager whose
 * pages are map screens, each known by an int page id. Listeners hear which page was selected and
 * when a page's data changed.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.map.XMapActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLocusTabActivity extends TitleTabViewPagerActivityGroup {

	public static final String Extra_PageId = "locus_page_id";

	public interface BaseLocusTabPageListener {
		void onPageDataChanged(Integer activityID, int activityPosition);

		void onPageSelected(Integer activityID, int activityPosition);
	}

	private final List<Integer> mPageIds = new ArrayList<Integer>();
	private final List<BaseLocusTabPageListener> mPageListeners = new ArrayList<BaseLocusTabPageListener>();

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_viewpager_titletab;
	}

	protected void addLocusTab(int pageId, int titleResId, Class<?> pageClass) {
		Intent intent = new Intent(this, pageClass);
		intent.putExtra(Extra_PageId, pageId);
		mPageIds.add(pageId);
		addTab(titleResId, intent);
	}

	public void addBaseLocusTabPageListener(BaseLocusTabPageListener listener) {
		mPageListeners.add(listener);
	}

	/** Tells the listeners that the data shown by the page of pageId changed. */
	public void notifyPageDataChanged(int pageId) {
		int pos = mPageIds.indexOf(pageId);
		for (BaseLocusTabPageListener l : mPageListeners) {
			l.onPageDataChanged(pageId, pos);
		}
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		if (position >= 0 && position < mPageIds.size()) {
			for (BaseLocusTabPageListener l : mPageListeners) {
				l.onPageSelected(mPageIds.get(position), position);
			}
		}
	}

	/**
	 * A map page of a locus tab screen: on opening it locates the subordinates, shows the radar
	 * overlay with each one as they are found, then the clustered markers of everyone located. The
	 * overlay's end button stops the run.
	 */
	public static class LocusMapPage extends XMapActivity implements LookSubordinateProgressActivityPlugin.StopButtonClickListener {

		private final BaseSubordinateLocationDataManager mManager = new BaseSubordinateLocationDataManager();
		private LookSubordinatePlugin mLookSubordinatePlugin;
		private int mPageId;

		protected LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute onCreateUiAttribute() {
			return LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute.createDistributeAttribute();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mPageId = getIntent().getIntExtra(Extra_PageId, 0);
			BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> all =
					new BaseSubordinateLocationDataManager.SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>() {
						@Override
						public boolean accept(LookSubordinatePlugin.SubordinateLocation t) {
							return true;
						}
					};
			mManager.registerFilter(mPageId, all);
			registerPlugin(mManager);
			registerPlugin(new BaseLocusTabDataListener() {
				@Override
				public java.util.List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(String key) {
					return mManager.getSubordinateLocation(mPageId);
				}
			});
			MapViewWithMarkerClusterPlugin.get(this).setMoveMapWhenDataReplace(true);
			registerPlugin(new LookSubordinateProgressActivityPlugin(onCreateUiAttribute(), all).setStopButtonClickListener(this));
			mLookSubordinatePlugin = new LookSubordinatePlugin();
			registerPlugin(mLookSubordinatePlugin);
			mLookSubordinatePlugin.reload();
		}

		@Override
		public void onStopLookSubordinate() {
			mLookSubordinatePlugin.stop();
		}
	}
}
