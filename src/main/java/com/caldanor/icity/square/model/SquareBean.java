package com.caldanor.icity.square.model;

import java.io.Serializable;
import java.util.List;

/**
 * 应用广场的一个分类（type 为分类键，第一个分类为“我的收藏”）及其应用
 */
public class SquareBean implements Serializable {
    public String appCount;
    public List<SquareItemBean> list;
    public String name;
    public String type;


    public static class SquareItemBean implements Serializable {
        public int id;
        public String name;
        public String cityCode;
        public String type;
        public String code;
        public int level;
        public String imgUrl;
        public String icon;
        public String iconUrl;
        public String iconContent;
        public String gotoUrl;
        public String isCollection;
        public String description;
        public String isShowTopTitle;
        public String appType;
        public String security;
        public int sequence;
        public int visible;
        public int disable;
        public long createTime;
        public long updateTime;
        public String scope;
        public String isShare;
        public String isSupportShortcut;
        public String hintJson;
        public String levelJson;
        public String tip;
        public String module;
        public String infoSource;
        public String eventName;
    }
}
