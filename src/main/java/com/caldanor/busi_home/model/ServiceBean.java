package com.caldanor.busi_home.model;

import java.util.List;

/**
 * 分组服务模块（分类服务、便民服务、特色专区）：主标题、副标题与各分组
 */
public class ServiceBean {
    private String moduleMaintitle;
    private String moduleSubtitle;
    private List<ServiceBeanDetail> lowerList;

    public String getModuleMaintitle() {
        return moduleMaintitle;
    }

    public void setModuleMaintitle(String moduleMaintitle) {
        this.moduleMaintitle = moduleMaintitle;
    }

    public String getModuleSubtitle() {
        return moduleSubtitle;
    }

    public void setModuleSubtitle(String moduleSubtitle) {
        this.moduleSubtitle = moduleSubtitle;
    }

    public List<ServiceBeanDetail> getLowerList() {
        return lowerList;
    }

    public void setLowerList(List<ServiceBeanDetail> lowerList) {
        this.lowerList = lowerList;
    }

    /**
     * 一个分组：标题、图标、标题颜色、跳转地址与其下的服务
     */
    public static class ServiceBeanDetail {
        private String moduleTitle;
        private String moduleSubtitle;
        private String moduleType;
        private String moduleGotoUrl;
        private String moduleImgUrl;
        private String moduleTitleColor;
        private List<HomePageItemBean> value;

        public String getModuleTitle() {
            return moduleTitle;
        }

        public void setModuleTitle(String moduleTitle) {
            this.moduleTitle = moduleTitle;
        }

        public String getModuleSubtitle() {
            return moduleSubtitle;
        }

        public void setModuleSubtitle(String moduleSubtitle) {
            this.moduleSubtitle = moduleSubtitle;
        }

        public String getModuleType() {
            return moduleType;
        }

        public void setModuleType(String moduleType) {
            this.moduleType = moduleType;
        }

        public String getModuleGotoUrl() {
            return moduleGotoUrl;
        }

        public void setModuleGotoUrl(String moduleGotoUrl) {
            this.moduleGotoUrl = moduleGotoUrl;
        }

        public String getModuleImgUrl() {
            return moduleImgUrl;
        }

        public void setModuleImgUrl(String moduleImgUrl) {
            this.moduleImgUrl = moduleImgUrl;
        }

        public String getModuleTitleColor() {
            return moduleTitleColor;
        }

        public void setModuleTitleColor(String moduleTitleColor) {
            this.moduleTitleColor = moduleTitleColor;
        }

        public List<HomePageItemBean> getValue() {
            return value;
        }

        public void setValue(List<HomePageItemBean> value) {
            this.value = value;
        }
    }
}
