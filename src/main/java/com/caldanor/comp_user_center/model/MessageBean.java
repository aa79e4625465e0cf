/*
 * Carries an overall unread total together with a list of per-module message types, each with its
 * own module name, code, city code, id and unread count.
 */
package com.caldanor.comp_user_center.model;

import java.util.ArrayList;

public class MessageBean {

    /**
     * Stored on its own; nothing here sums the per-type unReadCount values into it.
     */
    private int allUnReadCount;
    private ArrayList<MessageTypeBean> cityMsgTypeList;

    public int getAllUnReadCount() {
        return allUnReadCount;
    }

    public void setAllUnReadCount(int allUnReadCount) {
        this.allUnReadCount = allUnReadCount;
    }

    /**
     * Returns the held list itself, or null until a list has been set.
     */
    public ArrayList<MessageTypeBean> getCityMsgTypeList() {
        return cityMsgTypeList;
    }

    public void setCityMsgTypeList(ArrayList<MessageTypeBean> cityMsgTypeList) {
        this.cityMsgTypeList = cityMsgTypeList;
    }

    @Override
    public String toString() {
        // Each element of the list is printed through MessageTypeBean's own toString.
        return "MessageBean{" +
                "allUnReadCount=" + allUnReadCount +
                ", cityMsgTypeList=" + cityMsgTypeList +
                '}';
    }

    /**
     * Static nested, so instances can be built without an enclosing MessageBean.
     */
    public static class MessageTypeBean {

        private String notice_module_code;
        private String module_name;
        private String city_code;
        private int id;
        private int unReadCount;

        public String getModule_name() {
            return module_name;
        }

        public void setModule_name(String module_name) {
            this.module_name = module_name;
        }

        public String getNotice_module_code() {
            return notice_module_code;
        }

        public void setNotice_module_code(String notice_module_code) {
            this.notice_module_code = notice_module_code;
        }

        public String getCity_code() {
            return city_code;
        }

        public void setCity_code(String city_code) {
            this.city_code = city_code;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUnReadCount() {
            return unReadCount;
        }

        public void setUnReadCount(int unReadCount) {
            this.unReadCount = unReadCount;
        }

        @Override
        public String toString() {
            return "MessageTypeBean{" +
                    "notice_module_code='" + notice_module_code + '\'' +
                    ", module_name='" + module_name + '\'' +
                    ", city_code='" + city_code + '\'' +
                    ", id=" + id +
                    ", unReadCount=" + unReadCount +
                    '}';
        }
    }
}
