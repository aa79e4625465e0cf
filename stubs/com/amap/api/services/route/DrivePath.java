/*
 * Stand-in for AMap search SDK (com.amap.api:search): a driving route and its legs.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class DrivePath extends Path {

	public static final Creator<DrivePath> CREATOR = new Creator<DrivePath>() {
		@Override
		public DrivePath createFromParcel(Parcel in) {
			return new DrivePath(in);
		}

		@Override
		public DrivePath[] newArray(int size) {
			return new DrivePath[size];
		}
	};

	private List<DriveStep> steps;

	public DrivePath() {
	}

	protected DrivePath(Parcel in) {
		super(in);
		steps = in.createTypedArrayList(DriveStep.CREATOR);
	}

	public List<DriveStep> getSteps() {
		return steps;
	}

	public void setSteps(List<DriveStep> steps) {
		this.steps = steps;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(steps);
	}
}
