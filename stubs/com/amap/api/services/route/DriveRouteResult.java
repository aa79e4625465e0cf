/*
 * Stand-in for AMap search SDK (com.amap.api:search): a driving route answer: its start, end and routes.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class DriveRouteResult extends RouteResult {

	public static final Creator<DriveRouteResult> CREATOR = new Creator<DriveRouteResult>() {
		@Override
		public DriveRouteResult createFromParcel(Parcel in) {
			return new DriveRouteResult(in);
		}

		@Override
		public DriveRouteResult[] newArray(int size) {
			return new DriveRouteResult[size];
		}
	};

	private List<DrivePath> paths;

	public DriveRouteResult() {
	}

	protected DriveRouteResult(Parcel in) {
		super(in);
		paths = in.createTypedArrayList(DrivePath.CREATOR);
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public void setPaths(List<DrivePath> paths) {
		this.paths = paths;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(paths);
	}
}
