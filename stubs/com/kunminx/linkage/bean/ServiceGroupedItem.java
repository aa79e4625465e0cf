/*
 * Stand-in (with the linkage-recyclerview library, not served): the city app's grouped service row,
 * whose info carries the service fields a tap hands on to the jump.
 */
package com.kunminx.linkage.bean;

public class ServiceGroupedItem extends BaseGroupedItem<ServiceGroupedItem.ItemInfo> {

    public static class ItemInfo extends BaseGroupedItem.ItemInfo {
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
        public String iconContent;
        public String module;
        public String infoSource;

        /** The row's title: the service name when no title was set (the service-guide presenter fills only the name). */
        @Override
        public String getTitle() {
            return super.getTitle() != null ? super.getTitle() : name;
        }
    }
}
