/*
 * The platform account of an org member.
 */
package velvirio.cn.contact.model;

public class OrgMemberAccount {

    private Long accId;
    private Long memId;
    private String accUsername;

    public Long getAccId() {
        return accId;
    }

    public void setAccId(Long accId) {
        this.accId = accId;
    }

    public Long getMemId() {
        return memId;
    }

    public void setMemId(Long memId) {
        this.memId = memId;
    }

    public String getAccUsername() {
        return accUsername;
    }

    public void setAccUsername(String accUsername) {
        this.accUsername = accUsername;
    }

}
