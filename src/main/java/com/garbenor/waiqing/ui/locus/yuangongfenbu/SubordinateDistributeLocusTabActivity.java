/*
 * Staff distribution: where the signed-in manager's subordinates are now, on a map.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;

public class SubordinateDistributeLocusTabActivity extends BaseLocusTabActivity {

	public static final int PageDistribute = 1;

	public static void launch(Activity activity) {
		SystemUtils.launchActivity(activity, SubordinateDistributeLocusTabActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLocusTab(PageDistribute, R.string.locus_staff_distribution, DistributeMapPage.class);
		initViewPager();
		if (getPageCount() == 1) {
			mViewPager.setCurrentItem(0);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.locus_staff_distribution;
		baseAttribute.mAddBackButton = true;
	}

	public static class DistributeMapPage extends LocusMapPage {
	}
}
