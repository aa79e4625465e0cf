/*
 * The local account a third-party token maps to.
 */
package cn.velvirio.sc_uni_app.vo.authManage;

public class ThirdUserBean {
    private String username;
    private String password;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
