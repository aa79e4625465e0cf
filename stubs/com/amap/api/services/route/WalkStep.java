/*
 * Stand-in for AMap search SDK (com.amap.api:search): one leg of a walking route.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class WalkStep implements Parcelable {

	public static final Creator<WalkStep> CREATOR = new Creator<WalkStep>() {
		@Override
		public WalkStep createFromParcel(Parcel in) {
			return new WalkStep(in);
		}

		@Override
		public WalkStep[] newArray(int size) {
			return new WalkStep[size];
		}
	};

	private String instruction;
	private List<LatLonPoint> polyline;

	public WalkStep() {
	}

	protected WalkStep(Parcel in) {
		instruction = in.readString();
		polyline = in.createTypedArrayList(LatLonPoint.CREATOR);
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}

	public void setPolyline(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(instruction);
		dest.writeTypedList(polyline);
	}
}
