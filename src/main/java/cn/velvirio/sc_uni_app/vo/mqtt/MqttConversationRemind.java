/*
 * Push: a conversation's "do not disturb" setting changed.
 */
package cn.velvirio.sc_uni_app.vo.mqtt;

public class MqttConversationRemind {
    private Long conversationId;
    private Integer conversationRemind;

    public Long getConversationId() { return conversationId; }
    public void setConversationId(Long conversationId) { this.conversationId = conversationId; }
    public Integer getConversationRemind() { return conversationRemind; }
    public void setConversationRemind(Integer conversationRemind) { this.conversationRemind = conversationRemind; }
}
