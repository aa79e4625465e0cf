/*
 * Push: members joined or left a conversation (type says which), with their account ids.
 */
package cn.velvirio.sc_uni_app.vo.mqtt;

import java.util.List;

public class ConversationChange {
    private Long conversationId;
    private int type;
    private List<Long> accIds;

    public Long getConversationId() { return conversationId; }
    public void setConversationId(Long conversationId) { this.conversationId = conversationId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public List<Long> getAccIds() { return accIds; }
    public void setAccIds(List<Long> accIds) { this.accIds = accIds; }

    /** The push envelope around a ConversationChange. */
    public static class MqttConversationBean {
        private String type;
        private ConversationChange data;

        public String getType() { return type; }
        public ConversationChange getData() { return data; }
        public void setData(ConversationChange data) { this.data = data; }
    }
}
