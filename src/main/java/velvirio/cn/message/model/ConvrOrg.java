/*
 * The organisation unit a conversation belongs to (type 0 a department, 3 a dispatch group).
 */
package velvirio.cn.message.model;


public class ConvrOrg {

    private Long id;
    private Long conversationId;
    private Long orgId;
    private int type;

    public ConvrOrg() {
    }

    public ConvrOrg(Long id, Long conversationId, Long orgId, int type) {
        this.id = id;
        this.conversationId = conversationId;
        this.orgId = orgId;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
