/*
 * A chat message as the message server sends it (HTTP or MQTT).
 */
package velvirio.cn.message.http.dto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageBean {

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
}
