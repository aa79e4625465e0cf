/*
 * Layer over the map, shown while subordinates are being located: each located subordinate gets a
 * small view at its place on the map, and the views follow the map when its camera moves. start and
 * stop empty the layer.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMap;

import java.util.ArrayList;
import java.util.List;

public class MappingMarkerView extends FrameLayout {

	public interface MappingMarkerViewCreater {
		View createMappingMarkerView(Context context, LookSubordinatePlugin.SubordinateLocation location);
	}

	private final XMap mMap;
	private MappingMarkerViewCreater mCreater;
	private final List<LookSubordinatePlugin.SubordinateLocation> mLocations = new ArrayList<LookSubordinatePlugin.SubordinateLocation>();
	private final List<View> mViews = new ArrayList<View>();

	public MappingMarkerView(Context context, XMap map) {
		super(context);
		mMap = map;
	}

	public void setMappingMarkerViewCreater(MappingMarkerViewCreater creater) {
		mCreater = creater;
	}

	public void start() {
		clear();
	}

	public void stop() {
		clear();
	}

	public void add(LookSubordinatePlugin.SubordinateLocation location) {
		View v = mCreater != null ? mCreater.createMappingMarkerView(getContext(), location) : null;
		if (v == null) {
			TextView tv = new TextView(getContext());
			tv.setText(location.subordinate.getName());
			v = tv;
		}
		addView(v, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mLocations.add(location);
		mViews.add(v);
		place(location, v);
	}

	public void onMapCameraChange(XCameraPosition position) {
		for (int i = 0; i < mViews.size(); i++) {
			place(mLocations.get(i), mViews.get(i));
		}
	}

	public void onMapCameraChangeFinish(XCameraPosition position) {
		onMapCameraChange(position);
	}

	private void place(LookSubordinatePlugin.SubordinateLocation location, View v) {
		Point p = mMap.getProjection().toScreenLocation(new XLatLng(location.lr.lat, location.lr.lng));
		v.setTranslationX(p.x);
		v.setTranslationY(p.y);
	}

	private void clear() {
		removeAllViews();
		mLocations.clear();
		mViews.clear();
	}
}
