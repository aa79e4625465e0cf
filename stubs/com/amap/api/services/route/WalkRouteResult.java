/*
 * Stand-in for AMap search SDK (com.amap.api:search): a walking route answer: its start, end and routes.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class WalkRouteResult extends RouteResult {

	public static final Creator<WalkRouteResult> CREATOR = new Creator<WalkRouteResult>() {
		@Override
		public WalkRouteResult createFromParcel(Parcel in) {
			return new WalkRouteResult(in);
		}

		@Override
		public WalkRouteResult[] newArray(int size) {
			return new WalkRouteResult[size];
		}
	};

	private List<WalkPath> paths;

	public WalkRouteResult() {
	}

	protected WalkRouteResult(Parcel in) {
		super(in);
		paths = in.createTypedArrayList(WalkPath.CREATOR);
	}

	public List<WalkPath> getPaths() {
		return paths;
	}

	public void setPaths(List<WalkPath> paths) {
		this.paths = paths;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(paths);
	}
}
