package com.talvotro.comp_auth.model;

public class VerifyBean {
    public String checkPhone;
    public String custName;
    public boolean faceRealNameCheck;
    public String idCard;
    public String isRealName;
    public boolean phoneRealNameCheck;

}
