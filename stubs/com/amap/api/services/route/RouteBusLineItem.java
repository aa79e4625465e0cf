/*
 * Stand-in for AMap search SDK (com.amap.api:search): the line ridden on a public-transport leg,
 * from which station to which.
 */
package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class RouteBusLineItem implements Parcelable {

	public static final Creator<RouteBusLineItem> CREATOR = new Creator<RouteBusLineItem>() {
		@Override
		public RouteBusLineItem createFromParcel(Parcel in) {
			return new RouteBusLineItem(in);
		}

		@Override
		public RouteBusLineItem[] newArray(int size) {
			return new RouteBusLineItem[size];
		}
	};

	private String busLineName;
	private BusStationItem departureBusStation;
	private BusStationItem arrivalBusStation;
	private int passStationNum;
	private List<LatLonPoint> polyline;

	public RouteBusLineItem() {
	}

	protected RouteBusLineItem(Parcel in) {
		busLineName = in.readString();
		departureBusStation = in.readParcelable(BusStationItem.class.getClassLoader());
		arrivalBusStation = in.readParcelable(BusStationItem.class.getClassLoader());
		passStationNum = in.readInt();
		polyline = in.createTypedArrayList(LatLonPoint.CREATOR);
	}

	public String getBusLineName() {
		return busLineName;
	}

	public BusStationItem getDepartureBusStation() {
		return departureBusStation;
	}

	public BusStationItem getArrivalBusStation() {
		return arrivalBusStation;
	}

	public int getPassStationNum() {
		return passStationNum;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(busLineName);
		dest.writeParcelable(departureBusStation, flags);
		dest.writeParcelable(arrivalBusStation, flags);
		dest.writeInt(passStationNum);
		dest.writeTypedList(polyline);
	}
}
