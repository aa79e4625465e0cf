/*
 * Stand-in for AMap search SDK (com.amap.api:search): what every route answer has: its start and
 * its end.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class RouteResult implements Parcelable {

	private LatLonPoint startPos;
	private LatLonPoint targetPos;

	public RouteResult() {
	}

	protected RouteResult(Parcel in) {
		startPos = in.readParcelable(LatLonPoint.class.getClassLoader());
		targetPos = in.readParcelable(LatLonPoint.class.getClassLoader());
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public void setStartPos(LatLonPoint startPos) {
		this.startPos = startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}

	public void setTargetPos(LatLonPoint targetPos) {
		this.targetPos = targetPos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(startPos, flags);
		dest.writeParcelable(targetPos, flags);
	}
}
