/*
 * Groups located subordinates into map clusters: at the map's current scale, everyone within
 * ClusterPixels screen pixels of a cluster's first member joins that cluster. Each cluster keeps
 * the users it includes, the one whose avatar and position its marker shows, its point and its
 * bounds, and the marker drawn for it (set by the caller). An optional filter decides who is kept
 * at all.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import com.garbenor.map.MapUtils;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XMap;
import com.garbenor.map.XMarker;

import java.util.ArrayList;
import java.util.List;

public class MarkerClusterManager<T extends LookSubordinatePlugin.SubordinateLocation> {

	/** Screen distance, in pixels, within which two subordinates share one marker. */
	public static int ClusterPixels = 60;

	public static class MarkerCluster<T extends LookSubordinatePlugin.SubordinateLocation> {
		public final List<T> includeUsers = new ArrayList<T>();
		public T showUser;
		/** When set, the marker shows this user's name and avatar instead of showUser's. */
		public T showUserInMarker;
		public XLatLng showUserPointLatLng;
		public XLatLngBounds bounds;
		public XMarker marker;

		MarkerCluster(T first) {
			showUser = first;
			showUserPointLatLng = new XLatLng(first.lr.lat, first.lr.lng);
			add(first);
		}

		void add(T user) {
			includeUsers.add(user);
			List<XLatLng> points = new ArrayList<XLatLng>();
			for (T u : includeUsers) {
				points.add(new XLatLng(u.lr.lat, u.lr.lng));
			}
			bounds = new XLatLngBounds(points);
		}
	}

	private final XMap mMap;
	private final List<T> mAll = new ArrayList<T>();
	private final List<MarkerCluster<T>> mClusters = new ArrayList<MarkerCluster<T>>();
	private BaseSubordinateLocationDataManager.SubordinateLocationFilter<T> mFilter;

	public MarkerClusterManager(XMap map) {
		mMap = map;
	}

	public void setFilter(BaseSubordinateLocationDataManager.SubordinateLocationFilter<T> filter) {
		mFilter = filter;
	}

	public List<T> getAll() {
		return mAll;
	}

	public List<MarkerCluster<T>> getMarkerClusters() {
		return new ArrayList<MarkerCluster<T>>(mClusters);
	}

	public void cleanAll() {
		mAll.clear();
		mClusters.clear();
	}

	public void replaceAll(List<T> list) {
		cleanAll();
		if (list != null) {
			for (T t : list) {
				if (accept(t)) {
					mAll.add(t);
				}
			}
		}
		updateMarkerClusters();
	}

	/**
	 * Adds one subordinate and returns the cluster it joined or opened, or null when the filter
	 * refuses it.
	 */
	public MarkerCluster<T> add(T t) {
		if (!accept(t)) {
			return null;
		}
		mAll.add(t);
		return addToCluster(t, mMap.getScalePerPixel());
	}

	/** Clusters everyone again at the map's current scale. */
	public void updateMarkerClusters() {
		mClusters.clear();
		float scale = mMap.getScalePerPixel();
		for (T t : mAll) {
			addToCluster(t, scale);
		}
	}

	private boolean accept(T t) {
		return t != null && t.lr != null && (mFilter == null || mFilter.accept(t));
	}

	private MarkerCluster<T> addToCluster(T t, float scalePerPixel) {
		XLatLng point = new XLatLng(t.lr.lat, t.lr.lng);
		float range = scalePerPixel * ClusterPixels;
		for (MarkerCluster<T> c : mClusters) {
			if (MapUtils.calculateLocationDistance(c.showUserPointLatLng, point) <= range) {
				c.add(t);
				return c;
			}
		}
		MarkerCluster<T> c = new MarkerCluster<T>(t);
		mClusters.add(c);
		return c;
	}
}
