package com.caldanor.comp_user_center.mine;

/**
 * 按 moduleType 解析出的模块详情的公共父类
 */
public class BaseModuleValue {
    public String moduleType;
}
