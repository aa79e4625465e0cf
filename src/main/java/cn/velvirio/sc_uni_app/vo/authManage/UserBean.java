/*
 * The logged-in account as getAccountStatus reports it: user id, the organisation member it is
 * bound to, its corporation, user name and display name.
 */
package cn.velvirio.sc_uni_app.vo.authManage;

public class UserBean {
    private int userId;
    private int orgMemberId;
    private int corpId;
    private String username;
    private String showname;

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getOrgMemberId() { return orgMemberId; }
    public void setOrgMemberId(int orgMemberId) { this.orgMemberId = orgMemberId; }
    public int getCorpId() { return corpId; }
    public void setCorpId(int corpId) { this.corpId = corpId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getShowname() { return showname; }
    public void setShowname(String showname) { this.showname = showname; }

    @Override
    public String toString() {
        return "UserBean{userId=" + userId + ", orgMemberId=" + orgMemberId + ", username='" + username + "'}";
    }
}
