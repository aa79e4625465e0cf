/*
 * Stand-in for AMap search SDK (com.amap.api:search): the traffic state on a stretch of a driving
 * leg (畅通, 缓行, 拥堵, 严重拥堵).
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

public class TMC implements Parcelable {

	public static final Creator<TMC> CREATOR = new Creator<TMC>() {
		@Override
		public TMC createFromParcel(Parcel in) {
			return new TMC(in);
		}

		@Override
		public TMC[] newArray(int size) {
			return new TMC[size];
		}
	};

	private String status;

	public TMC() {
	}

	protected TMC(Parcel in) {
		status = in.readString();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
	}
}
