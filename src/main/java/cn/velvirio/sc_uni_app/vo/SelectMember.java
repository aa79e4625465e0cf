/*
 * Represents one picked entry, which is a dialed number, a local contact or an org member, and
 * carries it between Android components as a Parcelable. Each constructor copies the display
 * fields from its source and stores a type code. For the two contact kinds it also keeps the
 * source object in data. writeToParcel and readFromParcel share one field order, and type decides
 * which class loader reads data back.
 */
package cn.velvirio.sc_uni_app.vo;

import android.os.Parcel;
import android.os.Parcelable;

import velvirio.cn.contact.model.LocalContact;
import velvirio.cn.contact.model.OrgMember;

public class SelectMember implements Parcelable {

    /**
     * Default type: a typed number with no backing object, so data stays null.
     */
    public static final int TYPE_DIAL = 1;

    public static final int TYPE_LOCAL_CONTACT = 2;

    public static final int TYPE_ORG_MEMBER = 3;

    /**
     * -1 for a dialed number, otherwise the id taken from the source object.
     */
    private long id;

    private String name;

    private String tel;

    private String firstLetter;

    private int type = TYPE_DIAL;

    private Parcelable data;

    public SelectMember() {
    }

    public SelectMember(LocalContact localContact, String number) {
        // The id is unboxed through intValue() and then widened to long; a null id throws
        // NullPointerException here.
        this.id = localContact.getId().intValue();
        this.name = localContact.getName();
        this.tel = number;
        this.type = TYPE_LOCAL_CONTACT;
        this.data = localContact;
    }

    public SelectMember(OrgMember orgMember, String number) {
        this.id = orgMember.getId();
        this.name = orgMember.getMemName();
        this.tel = number;
        // Only this constructor sets firstLetter; the other paths leave it null.
        this.firstLetter = orgMember.getFirstLetter();
        this.type = TYPE_ORG_MEMBER;
        this.data = orgMember;
    }

    public SelectMember(String number) {
        this.id = -1;
        // With no contact behind it, the number also serves as the display name.
        this.name = number;
        this.tel = number;
        this.type = TYPE_DIAL;
        this.data = null;
    }

    protected SelectMember(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; swapping any two reads shifts every later
     * value. When type is TYPE_DIAL, data is not read and keeps its default.
     */
    protected void readFromParcel(Parcel parcel) {
        id = parcel.readLong();
        name = parcel.readString();
        tel = parcel.readString();
        firstLetter = parcel.readString();
        type = parcel.readInt();
        if (type == TYPE_LOCAL_CONTACT) {
            data = parcel.readParcelable(LocalContact.class.getClassLoader());
        } else if (type == TYPE_ORG_MEMBER) {
            data = parcel.readParcelable(OrgMember.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(tel);
        dest.writeString(firstLetter);
        dest.writeInt(type);
        if (type == TYPE_LOCAL_CONTACT || type == TYPE_ORG_MEMBER) {
            dest.writeParcelable(data, flags);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Parcelable getData() {
        return data;
    }

    public void setData(Parcelable data) {
        this.data = data;
    }

    /**
     * Android calls this to rebuild instances; createFromParcel goes through the protected Parcel
     * constructor.
     */
    public static final Creator<SelectMember> CREATOR = new Creator<SelectMember>() {
        @Override
        public SelectMember createFromParcel(Parcel in) {
            return new SelectMember(in);
        }

        @Override
        public SelectMember[] newArray(int size) {
            return new SelectMember[size];
        }
    };
}
