/*
 * Stand-in for AMap search SDK (com.amap.api:search): a bus station.
 */
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

import android.os.Parcel;
import android.os.Parcelable;

public class BusStationItem implements Parcelable {

	public static final Creator<BusStationItem> CREATOR = new Creator<BusStationItem>() {
		@Override
		public BusStationItem createFromParcel(Parcel in) {
			return new BusStationItem(in);
		}

		@Override
		public BusStationItem[] newArray(int size) {
			return new BusStationItem[size];
		}
	};

	private String busStationName;
	private LatLonPoint latLonPoint;

	public BusStationItem() {
	}

	protected BusStationItem(Parcel in) {
		busStationName = in.readString();
		latLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
	}

	public String getBusStationName() {
		return busStationName;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(busStationName);
		dest.writeParcelable(latLonPoint, flags);
	}
}
