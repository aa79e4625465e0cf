package com.talvotro.comp_auth.model;

public class MarkBean {
    public String isPop;
    public String mark;

}
