/*
 * Holds a user's latest login details together with two binding flags and the profile fields of the
 * same getPersonalData payload (id, city account, avatar, nickname, phone), and is parcelled along
 * with its nested login object.
 */
package com.caldanor.icity.ib.wallet.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class UserPersonalBean implements Parcelable {
    public CustRecentlyLoginInfo custRecentlyLoginInfo;
    public boolean isBindingWx;
    public boolean isBindingZfb;
    // Profile part of the same getPersonalData payload, read by the user-info and mine screens.
    public String countId;
    public String cityAccount;
    public int canModify;
    public String imgUrl;
    public String nickName;
    public String mobilePhone;

    public UserPersonalBean() {
    }

    protected UserPersonalBean(Parcel in) {
        custRecentlyLoginInfo = in.readParcelable(CustRecentlyLoginInfo.class.getClassLoader());
        // The two flags are written and read as ints on every API level, in the order isBindingZfb
        // then isBindingWx.
        this.isBindingZfb = in.readInt() != 0;
        this.isBindingWx = in.readInt() != 0;
        countId = in.readString();
        cityAccount = in.readString();
        canModify = in.readInt();
        imgUrl = in.readString();
        nickName = in.readString();
        mobilePhone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(custRecentlyLoginInfo, flags);
        dest.writeInt(this.isBindingZfb ? 1 : 0);
        dest.writeInt(this.isBindingWx ? 1 : 0);
        dest.writeString(countId);
        dest.writeString(cityAccount);
        dest.writeInt(canModify);
        dest.writeString(imgUrl);
        dest.writeString(nickName);
        dest.writeString(mobilePhone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserPersonalBean> CREATOR = new Creator<UserPersonalBean>() {
        @Override
        public UserPersonalBean createFromParcel(Parcel in) {
            return new UserPersonalBean(in);
        }

        @Override
        public UserPersonalBean[] newArray(int size) {
            return new UserPersonalBean[size];
        }
    };
}
