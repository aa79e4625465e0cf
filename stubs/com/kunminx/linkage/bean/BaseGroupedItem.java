/*
 * Stand-in for the linkage-recyclerview library's grouped item (library not served): one row of the
 * linked list, either a group header (header text, optional gotoUrl) or an item carrying info.
 */
package com.kunminx.linkage.bean;

import java.io.Serializable;

public class BaseGroupedItem<T extends BaseGroupedItem.ItemInfo> implements Serializable {
    public boolean isHeader;
    public T info;
    public String header;
    public String gotoUrl;

    public static class ItemInfo implements Serializable {
        private String title;
        private String group;
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
