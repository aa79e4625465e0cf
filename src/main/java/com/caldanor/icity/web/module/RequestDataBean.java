package com.caldanor.icity.web.module;

/**
 * H5 代发请求（WebHTTPRequest/dateCache）的回应：source 为 cache 或 net，state 1 成功 0 失败，body 为返回内容
 */
public class RequestDataBean {
    private String source;
    private String state;
    private String body;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * 回给 H5 的 JSON 文本
     */
    @Override
    public String toString() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("source", source);
            json.put("state", state);
            json.put("body", body);
        } catch (org.json.JSONException ignored) {
        }
        return json.toString();
    }

}
