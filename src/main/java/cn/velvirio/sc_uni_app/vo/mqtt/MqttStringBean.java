/*
 * Envelope of the IM server's MQTT pushes: data holds the JSON text of the pushed object.
 */
package cn.velvirio.sc_uni_app.vo.mqtt;

public class MqttStringBean {
    private String type;
    private String data;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
