/*
 * Stand-in for AMap search SDK (com.amap.api:search): one leg of a public-transport route: the walk
 * to take, then the line to ride (either may be absent).
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

public class BusStep implements Parcelable {

	public static final Creator<BusStep> CREATOR = new Creator<BusStep>() {
		@Override
		public BusStep createFromParcel(Parcel in) {
			return new BusStep(in);
		}

		@Override
		public BusStep[] newArray(int size) {
			return new BusStep[size];
		}
	};

	private WalkPath walk;
	private RouteBusLineItem busLine;

	public BusStep() {
	}

	protected BusStep(Parcel in) {
		walk = in.readParcelable(WalkPath.class.getClassLoader());
		busLine = in.readParcelable(RouteBusLineItem.class.getClassLoader());
	}

	public WalkPath getWalk() {
		return walk;
	}

	public void setWalk(WalkPath walk) {
		this.walk = walk;
	}

	public RouteBusLineItem getBusLine() {
		return busLine;
	}

	public void setBusLine(RouteBusLineItem busLine) {
		this.busLine = busLine;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(walk, flags);
		dest.writeParcelable(busLine, flags);
	}
}
