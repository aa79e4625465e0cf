/*
 * Data-change notice from the broker: the changed record's id, the change type ("ADD",
 * "UPDATE", "DELETE"...) and the record itself.
 */
package cn.velvirio.sc_uni_app.vo.mqtt;

public class MqttBean {
    private long id;
    private String type;
    private Object data;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
