/*
 * Holds one user's fingerprint settings, keyed by phone number, and can travel in a Parcel.
 * FingerprintUtil keeps a list of these as a JSON array under KEY_FINGERPRINT_USER. Static members
 * hold the preference keys, the intOpen values, and a process-wide flag set after a successful
 * check.
 */
package com.caldanor.icity.ib.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

public class FingerprintUserBean implements Parcelable {
    public static String KEY_FINGERPRINT_USER = "fingerprint_user";
    /**
     * The three intOpen values; 0 is also what the placeholder records from FingerprintUtil carry.
     */
    public static int INT_FINGERPRINT_CLOSE = 0;
    public static int INT_FINGERPRINT_OPEN_HALF = 1;
    public static int INT_FINGERPRINT_OPEN = 2;
    public static String KEY_FACE_USER = "face_user_phone";
    /**
     * Phone given to the unsaved placeholder that getCurrentUser returns when no logged-in match
     * exists.
     */
    public static String USER_UNLOGIN = "user_unlogin";
    /**
     * Set true by the dialog's default callback on a match and back to false by
     * FingerprintUtil.resetUserData; being static, it is shared across the process, not stored per
     * record.
     */
    public static boolean isPersonalChecked = false;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIntOpen() {
        return intOpen;
    }

    public void setIntOpen(int intOpen) {
        this.intOpen = intOpen;
    }

    public int getIntFirstTime() {
        return intFirstTime;
    }

    public void setIntFirstTime(int intFirstTime) {
        this.intFirstTime = intFirstTime;
    }

    public String phone;
    public int intOpen;
    public int loginOpen;
    public int intFirstTime;



    /**
     * Used by setCurrentUser to build a new record before filling its fields.
     */
    public FingerprintUserBean() {}

    public FingerprintUserBean(String phone, int intOpen,int loginOpen, int intFirstTime) {
        this.phone = phone;
        this.intOpen = intOpen;
        this.loginOpen = loginOpen;
        this.intFirstTime = intFirstTime;
    }

    /**
     * Fields must be read in the order writeToParcel writes them (phone, intOpen, loginOpen,
     * intFirstTime); changing one side alone mixes up the values.
     */
    protected FingerprintUserBean(Parcel in) {
        phone = in.readString();
        intOpen = in.readInt();
        loginOpen = in.readInt();
        intFirstTime = in.readInt();
    }

    public static final Creator<FingerprintUserBean> CREATOR = new Creator<FingerprintUserBean>() {
        @Override
        public FingerprintUserBean createFromParcel(Parcel in) {
            return new FingerprintUserBean(in);
        }

        @Override
        public FingerprintUserBean[] newArray(int size) {
            return new FingerprintUserBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(phone);
        parcel.writeInt(intOpen);
        parcel.writeInt(loginOpen);
        parcel.writeInt(intFirstTime);
    }
}
