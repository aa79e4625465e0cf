/*
 * A chat message as the message server sends it (HTTP or MQTT).
 */
package velvirio.cn.message.http.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageBean implements Parcelable {

    private Long id;
    private long sender;
    private String senderName;
    private Long conversationId;
    private int type;
    private String content;
    private String fileName;
    private String fileSize;
    private String extra;
    private String sendTime;

    public Long getId() {
        return id;
    }

    public long getSender() {
        return sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public Long getConversationId() {
        return conversationId;
    }

    /** The message type id (see MessageType). */
    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getExtra() {
        return extra;
    }

    /** "yyyy-MM-dd HH:mm:ss" as the server writes it. */
    public String getSendTime() {
        return sendTime;
    }

    /** The send time, or null when it is missing or unreadable. */
    public Date getSendTimeDate() {
        if (sendTime == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sendTime);
        } catch (ParseException e) {
            return null;
        }
    }

    public long getSendTimeLong() {
        Date date = getSendTimeDate();
        return date == null ? 0 : date.getTime();
    }

    public MessageBean() {
    }

    protected MessageBean(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        sender = in.readLong();
        senderName = in.readString();
        conversationId = (Long) in.readValue(Long.class.getClassLoader());
        type = in.readInt();
        content = in.readString();
        fileName = in.readString();
        fileSize = in.readString();
        extra = in.readString();
        sendTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeLong(sender);
        dest.writeString(senderName);
        dest.writeValue(conversationId);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(fileName);
        dest.writeString(fileSize);
        dest.writeString(extra);
        dest.writeString(sendTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };
}
