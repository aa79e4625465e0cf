/*
 * Realtime review: locates the signed-in manager's subordinates now and shows who was found where.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;

public class RealtimeReviewLocusTabActivity extends BaseLocusTabActivity {

	public static final int PageRealtime = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLocusTab(PageRealtime, R.string.locus_onduty, RealtimeMapPage.class);
		initViewPager();
		if (getPageCount() == 1) {
			mViewPager.setCurrentItem(0);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.locus_onduty;
		baseAttribute.mAddBackButton = true;
	}

	public static class RealtimeMapPage extends LocusMapPage {
		@Override
		protected LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute onCreateUiAttribute() {
			return LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute.createRealtimeAttribute();
		}
	}
}
