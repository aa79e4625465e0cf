/*
 * Payload of the MQTT "logged in elsewhere" notice: the device the account logged in from.
 */
package cn.velvirio.sc_uni_app.vo.authManage;

public class LoginCheckBean {
    private String deviceId;
    private String username;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
}
