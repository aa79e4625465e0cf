package com.caldanor.comp_user_center.userinfo.model;

/**
 * 个人信息编辑页的数据（setUserInfo 的参数，目前不带字段）
 */
public class UserInfoEditBean {
}
