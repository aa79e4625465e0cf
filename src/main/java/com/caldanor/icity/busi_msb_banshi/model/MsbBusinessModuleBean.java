package com.caldanor.icity.busi_msb_banshi.model;

import java.util.List;

public class MsbBusinessModuleBean {
    private List<BusinessAppBean> apps;
    private int isLeaf;
    private String moduleName;
    private List<MsbBusinessModuleBean> modules;
    private String typeCode;

    public List<BusinessAppBean> getApps() {
        return apps;
    }

    public void setApps(List<BusinessAppBean> apps) {
        this.apps = apps;
    }

    public int getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(int isLeaf) {
        this.isLeaf = isLeaf;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public List<MsbBusinessModuleBean> getModules() {
        return modules;
    }

    public void setModules(List<MsbBusinessModuleBean> modules) {
        this.modules = modules;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

}
