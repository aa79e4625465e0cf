/*
 * Serializable data holder for one app item: a type, images, a title and colour, plus a nested
 * Detail with link, sharing and level fields.
 */
package com.caldanor.icity.buscode.model;

import java.io.Serializable;

public class AppItemBean implements Serializable {
    public static final String BUS_CODE = "N_BusCode";
    public static final String H5_CODE = "h5_code";
    /**
     * This HEALTH_CODE value differs from CodeItemBean.HEALTH_CODE, so the two constants cannot be
     * used interchangeably.
     */
    public static final String HEALTH_CODE = "icon_box";
    public static final String PAY_CODE = "N_PayCode";
    public String type;
    public String imageUrl;
    public String imageUrl2;
    public String title;
    public String colour;
    public Detail detail;
    /**
     * An inner class rather than a static one: each Detail holds a hidden reference to its
     * AppItemBean, must be created through an instance, and serializes that outer object along
     * with itself.
     */
    public class Detail implements Serializable{
        public String code;
        public String description;
        public String gotoUrl;
        public int id;
        public String infoSource;
        public String isLocal;
        public String isShare;
        public String isShowTopTitle;
        public String isSupportShortcut;
        public String security;
        public String title;
        public String mobileTerminal;
        public int level;
    }
}
