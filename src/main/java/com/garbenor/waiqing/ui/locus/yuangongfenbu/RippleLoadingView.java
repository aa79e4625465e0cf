/*
 * The radar loading overlay of the locus screens: the walkie-talkie part's RippleLoadingView,
 * built from the locus screens' own UI attribute (realtime or distribution look).
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.content.Context;

import com.garbenor.core.R;
import com.garbenor.duijiang.nearby.LoadingProgressUiAttribute;

public class RippleLoadingView extends com.garbenor.duijiang.nearby.RippleLoadingView {

	public RippleLoadingView(Context context, LookSubordinateProgressActivityPlugin.LoadingProgressUiAttribute attribute) {
		super(context, attribute.radar_bg == R.drawable.radar_bg1
				? LoadingProgressUiAttribute.createRealtimeAttribute()
				: LoadingProgressUiAttribute.createDistributeAttribute());
	}
}
