package com.caldanor.busi_home.model;

import java.util.List;

/**
 * “都在办”推荐：候选分组，position 为当前展示的一组
 */
public class RecommendBean {
    public int position;
    private List<RecommendBeanDetail> lowerList;

    public List<RecommendBeanDetail> getLowerList() {
        return lowerList;
    }

    public void setLowerList(List<RecommendBeanDetail> lowerList) {
        this.lowerList = lowerList;
    }

    public static class RecommendBeanDetail {
        private String moduleTitle;
        private String moduleType;
        private List<HomePageItemBean> value;

        public String getModuleTitle() {
            return moduleTitle;
        }

        public void setModuleTitle(String moduleTitle) {
            this.moduleTitle = moduleTitle;
        }

        public String getModuleType() {
            return moduleType;
        }

        public void setModuleType(String moduleType) {
            this.moduleType = moduleType;
        }

        public List<HomePageItemBean> getValue() {
            return value;
        }

        public void setValue(List<HomePageItemBean> value) {
            this.value = value;
        }
    }
}
