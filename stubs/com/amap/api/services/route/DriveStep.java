/*
 * Stand-in for AMap search SDK (com.amap.api:search): one leg of a driving route, with its traffic states.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class DriveStep implements Parcelable {

	public static final Creator<DriveStep> CREATOR = new Creator<DriveStep>() {
		@Override
		public DriveStep createFromParcel(Parcel in) {
			return new DriveStep(in);
		}

		@Override
		public DriveStep[] newArray(int size) {
			return new DriveStep[size];
		}
	};

	private String instruction;
	private List<LatLonPoint> polyline;
	private List<TMC> tmcs;

	public DriveStep() {
	}

	protected DriveStep(Parcel in) {
		instruction = in.readString();
		polyline = in.createTypedArrayList(LatLonPoint.CREATOR);
		tmcs = in.createTypedArrayList(TMC.CREATOR);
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

	public List<TMC> getTMCs() {
		return tmcs;
	}

	public void setTMCs(List<TMC> tmcs) {
		this.tmcs = tmcs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(instruction);
		dest.writeTypedList(polyline);
		dest.writeTypedList(tmcs);
	}
}
