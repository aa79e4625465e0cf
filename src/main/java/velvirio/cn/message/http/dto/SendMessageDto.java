/*
 * Result of sending a message: its server id, the server time and the conversations it went to.
 */
package velvirio.cn.message.http.dto;

import java.util.List;

public class SendMessageDto {

    private Long messageId;
    private String sendTime;
    private List<Long> conversations;

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public List<Long> getConversations() {
        return conversations;
    }

    public void setConversations(List<Long> conversations) {
        this.conversations = conversations;
    }

}
