/*
 * Geographic rectangle whose work is done by a map-specific XLatLngBoundsInterface, created
 * through XMap.getMapCreator() unless one is passed in; every query forwards to it. Builder
 * gathers points in a list and builds a bounds from that list through the list constructor.
 */
package com.garbenor.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XLatLngBounds {

	private XLatLngBoundsInterface impl;

	/**
	 * Wraps an implementation that was produced elsewhere, without going through the map creator.
	 */
	public XLatLngBounds(XLatLngBoundsInterface xLatLngBoundsImpl){
		this.impl = xLatLngBoundsImpl;
	}

	/**
	 * The map creator decides how the list of points becomes a bounding box.
	 */
	public XLatLngBounds(List<XLatLng> latLngs) {
		impl = XMap.getMapCreator().createXLatLngBounds(latLngs);
	}

	/**
	 * Creates a bounds with south west and north east corners at the specified
	 * coordinates.
	 *
	 * @param southwest
	 *            Geographical coordinates of the south west corner of the
	 *            bounds.
	 * @param northeast
	 *            Geographical coordinates of the north east corner of the
	 *            bounds.
	 */
	public XLatLngBounds(XLatLng southwest, XLatLng northeast) {
		impl = XMap.getMapCreator().createXLatLngBounds(southwest, northeast);
	}

	/**
	 * Returns true if this bounds contains the given geographical coordinates.
	 *
	 * @param point
	 *            Latitude and longitude to be tested.
	 * @return True if the point is inside the bounds, or false if it is
	 *         (strictly) outside.
	 */
	public boolean contains(XLatLng point) {
		return impl.contains(point);
	}


	/**
	 * Returns the north east corner of this bounds.
	 */
	public XLatLng getNortheast() {
		return impl.getNortheast();
	}

	/**
	 * Returns the south west corner of this bounds.
	 */
	public XLatLng getSouthwest() {
		return impl.getSouthwest();
	}

	/**
	 * Returns a new bounds that contains this bounds and the provided point.
	 *
	 * @param point
	 *            The geographical coordinates to be included.
	 */
	public XLatLngBounds including(XLatLng point) {
		return impl.including(point);
	}

	/**
	 * Returns true if rectangle which represents by this latlngBounds intersects given latlgbounds object.
	 *
	 * @param bounds Latitude and longitude bounds span to test.
	 * @return true if they intersect otherwise false.
	 */
	public boolean intersects(XLatLngBounds bounds) {
		return impl.intersects(bounds);
	}

	/**
	 * Exposes the wrapped implementation for code that needs the map-specific object.
	 */
	public XLatLngBoundsInterface getBoundsInterface() {

		return impl;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Collects points in insertion order, duplicates included, and passes that list on build.
	 */
	public static class Builder{

		List<XLatLng> latLngs = new ArrayList<>();

		public void include(XLatLng point) {
			latLngs.add(point);
		}

		public void include(Collection<XLatLng> points) {
			latLngs.addAll(points);
		}

		public XLatLngBounds build() {
			return new XLatLngBounds(latLngs);
		}

		/**
		 * True until a point is included, and true again after clear.
		 */
		public boolean empty() {

			return latLngs.size() <= 0;
		}


		public void clear() {

			latLngs.clear();
		}
	}
}
