/*
 * Holds one contact record: an id, a name with a flag saying whether that name is a phone number,
 * a list of numbers and a sort key. Numbers can be set as a whole list or appended one at a time,
 * and getFirstPhone returns the head of the list. The parcel carries id, name, the flag and the
 * phone list, in that order.
 */
package velvirio.cn.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LocalContact implements Parcelable {
    private Integer id;
    private String name;
    private boolean nameIsPhone;
    private List<String> phone;
    private String sortKey;  //用于排序

    public LocalContact() {

    }

    /**
     * The int id is boxed into the Integer field. nameIsPhone stays false until it is set.
     */
    public LocalContact(int id, String name, List<String> phone, String sortKey) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.sortKey = sortKey;
    }

    public LocalContact(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        // The flag travels as the int 1 or 0 and reads back as true only when it equals 1.
        dest.writeInt(nameIsPhone ? 1 : 0);
        dest.writeStringList(phone);
    }

    public static final Creator<LocalContact> CREATOR = new Creator<LocalContact>() {
        @Override
        public LocalContact createFromParcel(Parcel in) {
            return new LocalContact(in);
        }

        @Override
        public LocalContact[] newArray(int size) {
            return new LocalContact[size];
        }
    };

    private void readFromParcel(Parcel source) {
        id = (Integer) source.readValue(Integer.class.getClassLoader());
        name = source.readString();
        nameIsPhone = source.readInt() == 1;
        // readStringList fills an existing list rather than returning one, so a fresh ArrayList is
        // created first. This also replaces any list the object already held.
        phone = new ArrayList<>();
        source.readStringList(phone);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the name and its flag in one call so the two stay in step.
     */
    public void setName(String name, boolean nameIsPhone) {
        setName(name);
        setNameIsPhone(nameIsPhone);
    }

    public boolean getNameIsPhone() {
        return nameIsPhone;
    }

    public void setNameIsPhone(boolean nameIsPhone) {
        this.nameIsPhone = nameIsPhone;
    }

    public List<String> getPhone() {
        return phone;
    }

    public void setPhone(List<String> phone) {
        this.phone = phone;
    }

    public void addPhoneNumber(String phoneNumber) {
        // Creates the list on first use, so an object from the empty constructor can take numbers.
        // A duplicate number is simply appended again.
        if (phone == null) {
            phone = new ArrayList<>();
        }

        phone.add(phoneNumber);
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Returns the first number, or an empty string when the list has no entries. For example,
     * ["a","b"] gives "a" and [] gives "".
     */
    public String getFirstPhone() {
        if (phone != null && phone.size() > 0) {
            return phone.get(0);
        }

        return "";
    }
}
