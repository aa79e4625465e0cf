/*
 * Stand-in for AMap search SDK (com.amap.api:search): a public-transport route answer: its start, end and routes.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class BusRouteResult extends RouteResult {

	public static final Creator<BusRouteResult> CREATOR = new Creator<BusRouteResult>() {
		@Override
		public BusRouteResult createFromParcel(Parcel in) {
			return new BusRouteResult(in);
		}

		@Override
		public BusRouteResult[] newArray(int size) {
			return new BusRouteResult[size];
		}
	};

	private List<BusPath> paths;

	public BusRouteResult() {
	}

	protected BusRouteResult(Parcel in) {
		super(in);
		paths = in.createTypedArrayList(BusPath.CREATOR);
	}

	public List<BusPath> getPaths() {
		return paths;
	}

	public void setPaths(List<BusPath> paths) {
		this.paths = paths;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(paths);
	}
}
