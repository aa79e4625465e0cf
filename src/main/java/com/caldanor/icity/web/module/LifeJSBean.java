package com.caldanor.icity.web.module;

/**
 * 原生发给 H5 的消息：type 为消息类型，reqid 为请求号，data 为内容
 */
public class LifeJSBean {
    private String type;
    private String reqid;
    private DataBean data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

}
