package com.caldanor.icity.face.model;

public class MarkBean {
    public String isPop;
    public String mark;

}
