/*
 * Payload of the app manager's device notices: which terminal (MAC) and its type (1 talk-back
 * device, 2 body camera).
 */
package cn.velvirio.sc_uni_app.vo.deviceManage;

public class TypeAndMac {
    private String mac;
    private int devType;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public int getDevType() { return devType; }
    public void setDevType(int devType) { this.devType = devType; }
}
