/*
 * A message published on the platform push service: id, type, payload and the sending module.
 */
package cn.welnevio;

import com.google.gson.Gson;

public class MessageModel {

    private final int id;
    private final String type;
    private final Object data;
    private final String source;

    public MessageModel(int id, String type, Object data, String source) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.source = source;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public String getSource() {
        return source;
    }

    /** The JSON that is published: {"id":..,"type":..,"data":..,"source":..}. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
