/*
 * Base of the SDK's parcelable event arguments; subclasses read their fields in readFromParcel. */
package cn.jaldevel.sc_sip;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsEventArgs implements Parcelable {

    public AbsEventArgs() {
    }

    protected AbsEventArgs(Parcel in) {
        readFromParcel(in);
    }

    protected abstract void readFromParcel(Parcel in);

    @Override
    public int describeContents() {
        return 0;
    }
}
