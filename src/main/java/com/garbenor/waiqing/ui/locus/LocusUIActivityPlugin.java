/*
 * The detail card of a map screen: one view at a time shown over the map (with its close
 * button's listener), and a circle of a location's accuracy. get() finds the screen's one
 * instance or adds it. Clearing the card tells the MapUIActivityPlugins to unselect.
 */
package com.garbenor.waiqing.ui.locus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.R;
import com.garbenor.map.XCircle;
import com.garbenor.map.XCircleOptions;
import com.garbenor.map.XLatLng;
import com.garbenor.waiqing.map.XMapActivity;

public class LocusUIActivityPlugin extends ActivityPlugin<XMapActivity> {

	private View mDetailView;
	private XCircle mCircle;

	public static LocusUIActivityPlugin get(XMapActivity activity) {
		for (LocusUIActivityPlugin p : activity.getPlugins(LocusUIActivityPlugin.class)) {
			return p;
		}
		LocusUIActivityPlugin p = new LocusUIActivityPlugin();
		activity.registerPlugin(p);
		return p;
	}

	/**
	 * Shows view as the card over the map at the bottom, as high as what it shows; l hears its
	 * close button. height is the marker's, which places a popup above it, not the card's.
	 */
	public void setDetailView(View view, XLatLng latLng, int height, View.OnClickListener l) {
		clearCard();
		FrameLayout cover = mActivity.addCoverView();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		cover.addView(view, lp);
		View close = view.findViewById(R.id.ivDetailClose);
		if (close != null) {
			close.setOnClickListener(l);
		}
		mDetailView = view;
	}

	/** Shows the card (offset: where its arrow points, from the left). */
	public void animateShowDetailView(int offset) {
		if (mDetailView != null) {
			mDetailView.setVisibility(View.VISIBLE);
		}
	}

	public void setDetailCircle(XLatLng latLng, double acc) {
		if (mCircle != null) {
			mCircle.remove();
			mCircle = null;
		}
		if (acc > 0 && mActivity.getMap() != null) {
			mCircle = mActivity.getMap().addCircle(new XCircleOptions().center(latLng).radius(acc)
					.fillColor(0x2233aaff).strokeColor(0x8833aaff).strokeWidth(1));
		}
	}

	public void clearDetailView() {
		clearCard();
		if (mCircle != null) {
			mCircle.remove();
			mCircle = null;
		}
		for (MapUIActivityPlugin p : mActivity.getPlugins(MapUIActivityPlugin.class)) {
			p.clearSelectStatus();
		}
	}

	private void clearCard() {
		if (mDetailView != null && mDetailView.getParent() instanceof ViewGroup) {
			((ViewGroup) mDetailView.getParent()).removeView(mDetailView);
		}
		mDetailView = null;
	}
}
