/*
 * Push: a conversation was dismissed (or this user quit it).
 */
package cn.velvirio.sc_uni_app.vo.mqtt;

public class ConversationDismiss {
    private Long conversationId;

    public Long getConversationId() { return conversationId; }
    public void setConversationId(Long conversationId) { this.conversationId = conversationId; }

    /** The push envelope around a ConversationDismiss. */
    public static class MqttConversationDismiss {
        private String type;
        private ConversationDismiss data;

        public String getType() { return type; }
        public ConversationDismiss getData() { return data; }
        public void setData(ConversationDismiss data) { this.data = data; }
    }
}
