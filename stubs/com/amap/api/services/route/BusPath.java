/*
 * Stand-in for AMap search SDK (com.amap.api:search): a public-transport route, its walking part
 * and its legs.
 */
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class BusPath extends Path {

	public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
		@Override
		public BusPath createFromParcel(Parcel in) {
			return new BusPath(in);
		}

		@Override
		public BusPath[] newArray(int size) {
			return new BusPath[size];
		}
	};

	private float walkDistance;
	private List<BusStep> steps;

	public BusPath() {
	}

	protected BusPath(Parcel in) {
		super(in);
		walkDistance = in.readFloat();
		steps = in.createTypedArrayList(BusStep.CREATOR);
	}

	public float getWalkDistance() {
		return walkDistance;
	}

	public void setWalkDistance(float walkDistance) {
		this.walkDistance = walkDistance;
	}

	public List<BusStep> getSteps() {
		return steps;
	}

	public void setSteps(List<BusStep> steps) {
		this.steps = steps;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeFloat(walkDistance);
		dest.writeTypedList(steps);
	}
}
