/*
 * Records a frequently used contact entry: the kind of data it refers to, that data's id, a name
 * and number, where it came from and a use count. Each nested enum gives its constants fixed
 * integer ids. Those ids serve both the parcel format, where -1 stands for a null enum, and the
 * database, through the greenDAO PropertyConverter classes, which map null to a null column. An
 * extra data object can be attached in memory, but it is not part of the parcel format.
 */
package velvirio.cn.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.converter.PropertyConverter;

public class OftenContact implements Parcelable {
    private Long id;
    private DataType dataType;

    private long dataId;
    private String name;
    private String tel;
    private DataFromType dataFromType;
    private int useCount;

    /**
     * Holds any attached object. writeToParcel and readFromParcel never touch it, so a copy
     * rebuilt from a Parcel has it null.
     */
    private Object data;

    protected OftenContact(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Sets every field except data, which stays null.
     */
    public OftenContact(Long id, DataType dataType, long dataId, String name,
                        String tel, DataFromType dataFromType, int useCount) {
        this.id = id;
        this.dataType = dataType;
        this.dataId = dataId;
        this.name = name;
        this.tel = tel;
        this.dataFromType = dataFromType;
        this.useCount = useCount;
    }

    public OftenContact() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        // A null enum is written as -1, and convert maps -1 back to null, so null survives a round
        // trip.
        dest.writeInt(dataType != null ? dataType.getId() : -1);
        dest.writeLong(dataId);
        dest.writeString(name);
        dest.writeString(tel);
        dest.writeInt(dataFromType != null ? dataFromType.getId() : -1);
        dest.writeInt(useCount);
    }

    /**
     * Reads in write order: a nullable Long value, int, long, two strings, then two ints.
     */
    protected void readFromParcel(Parcel source) {
        id = (Long) source.readValue(Long.class.getClassLoader());
        dataType = DataType.convert(source.readInt());
        dataId = source.readLong();
        name = source.readString();
        tel = source.readString();
        dataFromType = DataFromType.convert(source.readInt());
        useCount = source.readInt();
    }

    public static final Creator<OftenContact> CREATOR = new Creator<OftenContact>() {
        @Override
        public OftenContact createFromParcel(Parcel in) {
            return new OftenContact(in);
        }

        @Override
        public OftenContact[] newArray(int size) {
            return new OftenContact[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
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

    public DataFromType getDataFromType() {
        return dataFromType;
    }

    public void setDataFromType(DataFromType dataFromType) {
        this.dataFromType = dataFromType;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public enum DataType {
        Unknown(0),
        Dial(1),
        Private(2),
        Member(3),
        Group(4);

        private final int id;

        public int getId() {
            return id;
        }

        DataType(int id) {
            this.id = id;
        }

        /**
         * Returns null for -1, the matching constant for a known id, and Unknown for anything
         * else. For example, 4 gives Group and 9 gives Unknown. Because Unknown has id 0, an
         * unmatched id is saved back as 0.
         */
        public static DataType convert(int id) {
            if (id == -1) {
                return null;
            }

            for (DataType item : DataType.values()) {
                if (item.getId() == id) {
                    return item;
                }
            }

            return Unknown;
        }
    }

    /**
     * Lets greenDAO store DataType as an Integer column. A null column and a null enum map to each
     * other, and a stored -1 also reads back as null through convert.
     */
    public static class DataTypeConverter implements PropertyConverter<DataType, Integer> {
        @Override
        public DataType convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }

            return DataType.convert(databaseValue);
        }

        @Override
        public Integer convertToDatabaseValue(DataType entityProperty) {
            return entityProperty == null ? null : entityProperty.getId();
        }
    }

    /**
     * Uses the same scheme as DataType, with only the ids 0 and 1.
     */
    public enum DataFromType {
        Unknown(0),
        Meeting(1);

        private final int id;

        public int getId() {
            return id;
        }

        DataFromType(int id) {
            this.id = id;
        }

        /**
         * For example, 1 gives Meeting, 5 gives Unknown and -1 gives null.
         */
        public static DataFromType convert(int id) {
            if (id == -1) {
                return null;
            }

            for (DataFromType item : DataFromType.values()) {
                if (item.getId() == id) {
                    return item;
                }
            }

            return Unknown;
        }
    }

    /**
     * Database mapping for DataFromType, with the same null handling as DataTypeConverter.
     */
    public static class DataFromTypeConverter implements PropertyConverter<DataFromType, Integer> {
        @Override
        public DataFromType convertToEntityProperty(Integer databaseValue) {
            if (databaseValue == null) {
                return null;
            }

            return DataFromType.convert(databaseValue);
        }

        @Override
        public Integer convertToDatabaseValue(DataFromType entityProperty) {
            return entityProperty == null ? null : entityProperty.getId();
        }
    }
}
