/*
 * Stand-in for AMap search SDK (com.amap.api:search): one input tip: a place's name, its area and
 * point.
 */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

	private String name;
	private String district;
	private LatLonPoint point;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public LatLonPoint getPoint() {
		return point;
	}

	public void setPostion(LatLonPoint point) {
		this.point = point;
	}

	@Override
	public String toString() {
		return name;
	}
}
