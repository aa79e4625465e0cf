package com.caldanor.icity.base.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import org.json.JSONException;
import org.json.JSONObject;
import com.caldanor.icity.base.location.LocationManger;

/**
 * 用户的定位城市
 */
public class UserLocationBean implements Parcelable {
    public String cityName;
    public String cityCode;
    public double latitude;
    public double longitude;
    public String address;

    public UserLocationBean(String cityName, String cityCode, double latitude, double longitude) {
        this.cityName = cityName;
        this.cityCode = cityCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public UserLocationBean(JSONObject json) {
        if (json != null) {
            // the stored form (toJson) or a fix from LocationManger, which names its keys KEY_*
            cityName = json.optString("cityName", json.optString(LocationManger.KEY_CITY_NAME));
            cityCode = json.optString("cityCode", json.optString(LocationManger.KEY_CITY_CODE));
            latitude = json.optDouble("latitude", json.optDouble(LocationManger.KEY_LATITUDE, 0));
            longitude = json.optDouble("longitude", json.optDouble(LocationManger.KEY_LONGITUDE, 0));
            address = json.optString("address", json.optString(LocationManger.KEY_ADDRESS));
        }
    }

    /**
     * 城市编码取行政区划码的前四位补 00
     */
    public UserLocationBean(AMapLocation location) {
        cityName = location.getCity();
        String adCode = location.getAdCode();
        cityCode = !TextUtils.isEmpty(adCode) && adCode.length() >= 4 ? adCode.substring(0, 4) + "00" : adCode;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        address = location.getAddress();
    }

    protected UserLocationBean(Parcel in) {
        cityName = in.readString();
        cityCode = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("cityName", cityName);
            json.put("cityCode", cityCode);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("address", address);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeString(cityCode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserLocationBean> CREATOR = new Creator<UserLocationBean>() {
        @Override
        public UserLocationBean createFromParcel(Parcel in) {
            return new UserLocationBean(in);
        }

        @Override
        public UserLocationBean[] newArray(int size) {
            return new UserLocationBean[size];
        }
    };

    @Override
    public String toString() {
        return "UserLocationBean{" + cityName + "," + cityCode + "," + latitude + "," + longitude + "}";
    }
}
