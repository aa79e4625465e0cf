/*
 * Holds one entry of the module list that MinePresenter parses from the data array of its
 * response. FastJson fills the private string fields through the public getters and setters. A
 * nested annotation type groups three module name constants.
 */
package com.caldanor.comp_user_center.mine;

public class ModuleInfoBean {
    /**
     * Groups the module name strings as constants of a nested annotation type, with the meaning of
     * each given in its trailing comment.
     */
    @interface Module {
        String MODULE_SELF_INFO = "MineInfo";//个人信息
        String MODULE_MINE = "MineService";//我的
        String MODULE_NUMBERHOME = "NumberHome";//数字首页
    }


    private String moduleName;
    private String moduleGotoUrl;
    private String moduleImgUrl;
    private String moduleTag;
    private String moduleTitle;
    private String moduleType;
    private String value;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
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

    public String getModuleTag() {
        return moduleTag;
    }

    public void setModuleTag(String moduleTag) {
        this.moduleTag = moduleTag;
    }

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The switch has only a default branch, so this method always returns null, whatever
     * moduleType holds.
     */
    public static BaseModuleValue getModuleDetail(ModuleInfoBean moduleBean) {
        switch (moduleBean.moduleType) {
            default:
                break;
        }
        return null;
    }
}
