/*
 * A terminal's state pushed to the broker for the app manager.
 */
package cn.velvirio.sc_uni_app.vo.deviceManage;

public class JxStateBean {
    private String mac;
    private int devType;
    private int state;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public int getDevType() { return devType; }
    public void setDevType(int devType) { this.devType = devType; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
}
