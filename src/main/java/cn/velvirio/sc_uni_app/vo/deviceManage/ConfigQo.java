/*
 * A device configuration pushed to the broker for the app manager: the terminal's MAC, type and
 * its configuration JSON.
 */
package cn.velvirio.sc_uni_app.vo.deviceManage;

public class ConfigQo {
    private String mac;
    private int devType;
    private String config;

    public ConfigQo() {
    }

    public ConfigQo(String mac, int devType, String config) {
        this.mac = mac;
        this.devType = devType;
        this.config = config;
    }

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public int getDevType() { return devType; }
    public void setDevType(int devType) { this.devType = devType; }
    public String getConfig() { return config; }
    public void setConfig(String config) { this.config = config; }
}
