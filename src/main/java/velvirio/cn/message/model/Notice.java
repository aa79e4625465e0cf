/*
 * A group notice of a conversation: author, time, title and text, and who has read it.
 */
package velvirio.cn.message.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Notice implements Parcelable {

    private long id;
    private long conversationId;
    private long creatorId;
    private String creatorName;
    private long createTime;
    private String title;
    private String content;
    private int readTimes;
    private String readIds;

    public Notice() {
    }

    public Notice(long id, long conversationId, long creatorId, String creatorName, long createTime, String title, String content, int readTimes, String readIds) {
        this.id = id;
        this.conversationId = conversationId;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
        this.createTime = createTime;
        this.title = title;
        this.content = content;
        this.readTimes = readTimes;
        this.readIds = readIds;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(int readTimes) {
        this.readTimes = readTimes;
    }

    public String getReadIds() {
        return readIds;
    }

    public void setReadIds(String readIds) {
        this.readIds = readIds;
    }

    protected Notice(Parcel in) {
        this(in.readLong(), in.readLong(), in.readLong(), in.readString(), in.readLong(), in.readString(),
                in.readString(), in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(conversationId);
        dest.writeLong(creatorId);
        dest.writeString(creatorName);
        dest.writeLong(createTime);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(readTimes);
        dest.writeString(readIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) {
            return new Notice(in);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };
}
