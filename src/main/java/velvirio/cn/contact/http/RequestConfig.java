/*
 * Where the contacts API is (base URL from host and port) and the login token to send.
 */
package velvirio.cn.contact.http;

import java.net.MalformedURLException;
import java.net.URL;

public class RequestConfig {

    private String baseUrl;
    private String token;

    /** For example ("10.0.0.2", 8080) gives the base URL http://10.0.0.2:8080/. */
    public void setBaseIp(String ip, int port) throws MalformedURLException {
        this.baseUrl = new URL("http", ip, port, "/").toString();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
