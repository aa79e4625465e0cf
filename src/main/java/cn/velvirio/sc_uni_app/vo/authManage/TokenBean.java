/*
 * Answer of the login calls: the session token.
 */
package cn.velvirio.sc_uni_app.vo.authManage;

public class TokenBean {
    private String token;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    @Override
    public String toString() {
        return "TokenBean{token='" + token + "'}";
    }
}
