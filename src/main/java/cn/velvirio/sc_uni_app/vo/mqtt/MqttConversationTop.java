/*
 * Push: a conversation was pinned to the top (or unpinned).
 */
package cn.velvirio.sc_uni_app.vo.mqtt;

public class MqttConversationTop {
    private Long conversationId;
    private Integer conversationTop;

    public Long getConversationId() { return conversationId; }
    public void setConversationId(Long conversationId) { this.conversationId = conversationId; }
    public Integer getConversationTop() { return conversationTop; }
    public void setConversationTop(Integer conversationTop) { this.conversationTop = conversationTop; }
}
