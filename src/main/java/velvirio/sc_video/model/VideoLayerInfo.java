/*
 * A node of the camera tree from the video server: an area (parental != 0) or a camera with its
 * device id and short dial number; pushed cameras came from a push message.
 */
package velvirio.sc_video.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoLayerInfo implements Parcelable {

    private Long id;
    private Long parentid;
    private String name;
    private int parental;
    private String dev_id;
    private String dev_short_num;
    private String province;
    private String city;
    private String district;
    private String address;
    private boolean isPushed;

    public VideoLayerInfo() {
    }

    public VideoLayerInfo(Long id, Long parentid, String name, int parental, String dev_id, String dev_short_num, String province, String city, String district, String address, boolean isPushed) {
        this.id = id;
        this.parentid = parentid;
        this.name = name;
        this.parental = parental;
        this.dev_id = dev_id;
        this.dev_short_num = dev_short_num;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
        this.isPushed = isPushed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentid() {
        return parentid;
    }

    public void setParentid(Long parentid) {
        this.parentid = parentid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParental() {
        return parental;
    }

    public void setParental(int parental) {
        this.parental = parental;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getDev_short_num() {
        return dev_short_num;
    }

    public void setDev_short_num(String dev_short_num) {
        this.dev_short_num = dev_short_num;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getIsPushed() {
        return isPushed;
    }

    public void setIsPushed(boolean isPushed) {
        this.isPushed = isPushed;
    }

    private transient boolean selected;

    public boolean isPushed() {
        return isPushed;
    }

    public void setPushed(boolean pushed) {
        this.isPushed = pushed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    protected VideoLayerInfo(Parcel in) {
        id = in.readByte() == 0 ? null : in.readLong();
        parentid = in.readByte() == 0 ? null : in.readLong();
        name = in.readString();
        parental = in.readInt();
        dev_id = in.readString();
        dev_short_num = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        address = in.readString();
        isPushed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (parentid == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(parentid);
        }
        dest.writeString(name);
        dest.writeInt(parental);
        dest.writeString(dev_id);
        dest.writeString(dev_short_num);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(address);
        dest.writeByte((byte) (isPushed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoLayerInfo> CREATOR = new Creator<VideoLayerInfo>() {
        @Override
        public VideoLayerInfo createFromParcel(Parcel in) {
            return new VideoLayerInfo(in);
        }

        @Override
        public VideoLayerInfo[] newArray(int size) {
            return new VideoLayerInfo[size];
        }
    };
}
