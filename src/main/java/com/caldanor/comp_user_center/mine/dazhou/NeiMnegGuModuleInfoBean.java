package com.caldanor.comp_user_center.mine.dazhou;

import com.caldanor.comp_user_center.mine.FuncItemBean;
import com.caldanor.comp_user_center.mine.ModuleInfoBean;
import com.caldanor.icity.base.util.FastJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * “我的”页的一个模块，value（服务端为 FuncItemBean 数组的 JSON 文本）已解析为列表
 */
public class NeiMnegGuModuleInfoBean {
    private String moduleName;
    private String moduleGotoUrl;
    private String moduleImgUrl;
    private String moduleTag;
    private String moduleTitle;
    private String moduleType;
    private List<FuncItemBean> value;

    public NeiMnegGuModuleInfoBean(ModuleInfoBean bean) {
        moduleName = bean.getModuleName();
        moduleGotoUrl = bean.getModuleGotoUrl();
        moduleImgUrl = bean.getModuleImgUrl();
        moduleTag = bean.getModuleTag();
        moduleTitle = bean.getModuleTitle();
        moduleType = bean.getModuleType() == null ? "" : bean.getModuleType();
        List<FuncItemBean> list = bean.getValue() == null || bean.getValue().isEmpty() ? null
                : FastJsonUtils.getArray(bean.getValue(), FuncItemBean.class);
        value = list == null ? new ArrayList<>() : list;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getModuleGotoUrl() {
        return moduleGotoUrl;
    }

    public String getModuleImgUrl() {
        return moduleImgUrl;
    }

    public String getModuleTag() {
        return moduleTag;
    }

    public String getModuleTitle() {
        return moduleTitle;
    }

    public String getModuleType() {
        return moduleType;
    }

    public List<FuncItemBean> getValue() {
        return value;
    }
}
