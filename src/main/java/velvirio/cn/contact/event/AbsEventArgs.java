/*
 * Base of the contact SDK parcelable event arguments, sent under EXTRA_EMBEDDED.
 */
package velvirio.cn.contact.event;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsEventArgs implements Parcelable {

    public static final String EXTRA_EMBEDDED = "Extra_AbsEventArgs";

    protected abstract void readFromParcel(Parcel in);

    @Override
    public int describeContents() {
        return 0;
    }
}
