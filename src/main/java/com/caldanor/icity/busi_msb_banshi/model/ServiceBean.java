/*
 * Serializable data tree for services. A ServiceBean names a category and holds AppItemBean
 * groups. Each group lists SquareItemBean entries that carry one service's identity, display,
 * navigation and statistics fields.
 */
package com.caldanor.icity.busi_msb_banshi.model;

import java.io.Serializable;
import java.util.List;

public class ServiceBean implements Serializable{

    public String name;
    public String type;
    /**
     * Second level: each AppItemBean is a named group with its own gotoUrl and its own
     * SquareItemBean list.
     */
    public List<AppItemBean> lowerList;

    public static class AppItemBean implements Serializable {
       public String name;
       public String gotoUrl;
       public List<SquareItemBean> list;
    }

    /**
     * The collection table persists only some of these fields; the others come back at their
     * defaults after a database read.
     */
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
        public String gotoUrl;
        public String isCollection;
        public String description;
        public String isShowTopTitle;
        public String appType;
        public String security;
        public int sequence;//排序--越小越靠前
        public int visible;//是否显示--0不显示，2显示
        public int disable;//是否可以跳转--0可跳转，1不可跳转
        public long createTime;
        public long updateTime;
        public String scope;//1--app版，2--web版
        public String isShare;
        public String isSupportShortcut; //是否加入快捷服务，用于首页微动态下方显示快捷服务
        public String hintJson; //底部标签提示
        public String levelJson; //二级字段，用于二级搜索
        public String tip; //底部标签提示说明
        public String iconContent;
        public String module;
        public String infoSource;
        public String eventName; //用于统计点击哪个应用

    }


}
