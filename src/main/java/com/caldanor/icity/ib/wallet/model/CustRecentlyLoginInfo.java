/*
 * Holds six text fields about the current and previous login: time, location and device model. It
 * can be passed between Android components as a Parcelable. Times are kept as strings and never
 * parsed here. Objects are built either empty through the public constructor and filled through
 * setters, or rebuilt from a Parcel through CREATOR.
 */
package com.caldanor.icity.ib.wallet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CustRecentlyLoginInfo implements Parcelable {
    private String loginTime;
    private String lastLoginTime;
    private String loginLocation;
    private String lastLoginLocation;
    private String loginModel;
    private String lastLoginModel;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a field means inserting
     * it at the same position in both places, or every later value shifts.
     */
    protected CustRecentlyLoginInfo(Parcel in) {
        loginTime = in.readString();
        lastLoginTime = in.readString();
        loginLocation = in.readString();
        lastLoginLocation = in.readString();
        loginModel = in.readString();
        lastLoginModel = in.readString();
    }

    /**
     * Null strings are allowed, since each field is written with writeString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginTime);
        dest.writeString(lastLoginTime);
        dest.writeString(loginLocation);
        dest.writeString(lastLoginLocation);
        dest.writeString(loginModel);
        dest.writeString(lastLoginModel);
    }

    /**
     * Returns 0 because the object carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs a static CREATOR to rebuild the object from a Parcel; newArray only allocates
     * empty slots.
     */
    public static final Creator<CustRecentlyLoginInfo> CREATOR = new Creator<CustRecentlyLoginInfo>() {
        @Override
        public CustRecentlyLoginInfo createFromParcel(Parcel in) {
            return new CustRecentlyLoginInfo(in);
        }

        @Override
        public CustRecentlyLoginInfo[] newArray(int size) {
            return new CustRecentlyLoginInfo[size];
        }
    };

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLoginLocation(String loginLocation) {
        this.loginLocation = loginLocation;
    }

    public void setLastLoginLocation(String lastLoginLocation) {
        this.lastLoginLocation = lastLoginLocation;
    }

    public void setLoginModel(String loginModel) {
        this.loginModel = loginModel;
    }

    public void setLastLoginModel(String lastLoginModel) {
        this.lastLoginModel = lastLoginModel;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLoginLocation() {
        return loginLocation;
    }

    public String getLastLoginLocation() {
        return lastLoginLocation;
    }

    public String getLoginModel() {
        return loginModel;
    }

    public String getLastLoginModel() {
        return lastLoginModel;
    }

    /**
     * Creates an object with every field null, to be filled through the setters.
     */
    public CustRecentlyLoginInfo() {
    }
}
