/*
 * Stand-in for AMap search SDK (com.amap.api:search): the address found for a point.
 */
package com.amap.api.services.geocoder;

public final class RegeocodeAddress {

	private String formatAddress = "";
	private String province = "";
	private String city = "";
	private String district = "";

	public String getFormatAddress() {
		return formatAddress;
	}

	public void setFormatAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/** No street data is held, so none. */
	public StreetNumber getStreetNumber() {
		return null;
	}
}
