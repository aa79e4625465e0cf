/*
 * The device configuration the app manager keeps for this terminal; centerId is the dispatch
 * centre it belongs to.
 */
package cn.velvirio.sc_uni_app.vo.deviceManage;

public class DeviceConfig {
    private String centerId;
    private String devName;
    private String sipTel;

    public String getCenterId() { return centerId; }
    public void setCenterId(String centerId) { this.centerId = centerId; }
    public String getDevName() { return devName; }
    public void setDevName(String devName) { this.devName = devName; }
    public String getSipTel() { return sipTel; }
    public void setSipTel(String sipTel) { this.sipTel = sipTel; }
}
