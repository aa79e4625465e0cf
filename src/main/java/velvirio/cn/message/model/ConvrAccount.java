/*
 * A member account of a conversation (account, org member, name, number).
 */
package velvirio.cn.message.model;


public class ConvrAccount {

    private Long id;
    private long conversationId;
    private long accId;
    private Long memId;
    private String name;
    private String tel;

    public ConvrAccount() {
    }

    public ConvrAccount(Long id, long conversationId, long accId, Long memId, String name, String tel) {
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

}
