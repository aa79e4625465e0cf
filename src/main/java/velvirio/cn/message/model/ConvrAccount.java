/*
 * A member account of a conversation (account, org member, name, number).
 */
package velvirio.cn.message.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConvrAccount implements Parcelable {

    private Long id;
    private long conversationId;
    private long accId;
    private Long memId;
    private String name;
    private String tel;

    public ConvrAccount() {
    }

    public ConvrAccount(Long id, long conversationId, long accId, String name, Long memId, String tel) {
        this.id = id;
        this.conversationId = conversationId;
        this.accId = accId;
        this.memId = memId;
        this.name = name;
        this.tel = tel;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getAccId() {
        return accId;
    }

    public void setAccId(long accId) {
        this.accId = accId;
    }

    public Long getMemId() {
        return memId;
    }

    public void setMemId(Long memId) {
        this.memId = memId;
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

    protected ConvrAccount(Parcel in) {
        this((Long) in.readValue(Long.class.getClassLoader()), in.readLong(), in.readLong(), in.readString(),
                (Long) in.readValue(Long.class.getClassLoader()), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeLong(conversationId);
        dest.writeLong(accId);
        dest.writeString(name);
        dest.writeValue(memId);
        dest.writeString(tel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConvrAccount> CREATOR = new Creator<ConvrAccount>() {
        @Override
        public ConvrAccount createFromParcel(Parcel in) {
            return new ConvrAccount(in);
        }

        @Override
        public ConvrAccount[] newArray(int size) {
            return new ConvrAccount[size];
        }
    };
}
