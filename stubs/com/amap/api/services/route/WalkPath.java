/*
 * Stand-in for AMap search SDK (com.amap.api:search): a walking route and its legs.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class WalkPath extends Path {

	public static final Creator<WalkPath> CREATOR = new Creator<WalkPath>() {
		@Override
		public WalkPath createFromParcel(Parcel in) {
			return new WalkPath(in);
		}

		@Override
		public WalkPath[] newArray(int size) {
			return new WalkPath[size];
		}
	};

	private List<WalkStep> steps;

	public WalkPath() {
	}

	protected WalkPath(Parcel in) {
		super(in);
		steps = in.createTypedArrayList(WalkStep.CREATOR);
	}

	public List<WalkStep> getSteps() {
		return steps;
	}

	public void setSteps(List<WalkStep> steps) {
		this.steps = steps;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(steps);
	}
}
