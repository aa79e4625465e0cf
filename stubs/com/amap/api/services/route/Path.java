/*
 * Stand-in for AMap search SDK (com.amap.api:search): what every planned route has: its length in
 * metres, its time in seconds and its line.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class Path implements Parcelable {

	private float distance;
	private long duration;
	private List<LatLonPoint> polyline;

	public Path() {
	}

	protected Path(Parcel in) {
		distance = in.readFloat();
		duration = in.readLong();
		polyline = in.createTypedArrayList(LatLonPoint.CREATOR);
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public void setPolyline(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(distance);
		dest.writeLong(duration);
		dest.writeTypedList(polyline);
	}
}
