/*
 * Stand-in for AMap search SDK (com.amap.api:search): one place a search found.
 */
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			return new PoiItem(in);
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};

	private final String poiId;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private String provinceName;
	private String cityName;
	private String adName;
	private String adCode;
	private String tel;
	private String typeDes;
	private String direction;
	/** Metres from the search's centre; -1 when the search had none. */
	private int distance = -1;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	protected PoiItem(Parcel in) {
		this(in.readString(), in.readParcelable(LatLonPoint.class.getClassLoader()), in.readString(), in.readString());
		provinceName = in.readString();
		cityName = in.readString();
		adName = in.readString();
		adCode = in.readString();
		tel = in.readString();
		typeDes = in.readString();
		direction = in.readString();
		distance = in.readInt();
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAdName() {
		return adName;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTypeDes() {
		return typeDes;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public String toString() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(poiId);
		dest.writeParcelable(point, flags);
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(provinceName);
		dest.writeString(cityName);
		dest.writeString(adName);
		dest.writeString(adCode);
		dest.writeString(tel);
		dest.writeString(typeDes);
		dest.writeString(direction);
		dest.writeInt(distance);
	}
}
