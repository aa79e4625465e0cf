package com.caldanor.icity.square.model;

public class SquareBean {
    public String appCount;
    public String list;
    public String name;
    public String type;


    public static class SquareItemBean {
    public String appType;
    public String cityCode;
    public String code;
    public String createTime;
    public String description;
    public String disable;
    public String eventName;
    public String gotoUrl;
    public String hintJson;
    public String icon;
    public String iconContent;
    public String iconUrl;
    public String id;
    public String imgUrl;
    public String infoSource;
    public String isCollection;
    public String isShare;
    public String isShowTopTitle;
    public String isSupportShortcut;
    public String level;
    public String levelJson;
    public String module;
    public String name;
    public String scope;
    public String security;
    public String sequence;
    public String tip;
    public String type;
    public String updateTime;
    public String visible;

}
}
