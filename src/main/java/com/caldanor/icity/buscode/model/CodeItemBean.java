/*
 * Serializable model for one module of the code page, holding a type, title, image, link and a
 * list of ItemBean entries. Each entry carries its own nested Detail. ServiceAdapter reads the
 * entries and copies their fields into an IcityBean when a tile is tapped.
 */
package com.caldanor.icity.buscode.model;

import java.io.Serializable;
import java.util.List;

public class CodeItemBean implements Serializable {
    public static final String BUS_CODE = "N_BusCode";
    public static final String H5_CODE = "h5_code";
    public static final String PAY_CODE = "N_PayCode";
    /**
     * Differs from AppItemBean.HEALTH_CODE, although the other three type constants match.
     */
    public static final String HEALTH_CODE = "N_HealthCard";
    public String moduleType;
    public String moduleTitle;
    public String moduleImgUrl;
    public String moduleGotoUrl;
    /**
     * Left null when not populated; ServiceAdapter.setData would throw if handed a null list.
     */
    public List<ItemBean> value;

    /**
     * Static, so it can be created and serialized without an enclosing CodeItemBean, unlike
     * AppItemBean.Detail.
     */
    public static class ItemBean implements Serializable {
        public String iconUrl;
        public String type;
        public String imageUrl;
        public String title;
        public Detail detail;
        /**
         * Copied straight into IcityBean.comment on tap.
         */
        public String comment;
        /**
         * ServiceAdapter reads this object unconditionally, so every ItemBean shown there needs a
         * non-null detail.
         */
        public static class Detail implements Serializable {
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
            /**
             * Both JSON fields are passed through as raw strings into IcityBean without being
             * parsed here.
             */
            public String levelJson;
            public String hintJson;
        }
    }
}
