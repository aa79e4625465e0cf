package com.caldanor.icity.base.config;

/**
 * Description: 基础类配置
 */
public class BaseConfig {

    /**
     * 存储的数据库版本,跟着存储的修改而修改
     */
    public static final int DB_VERSION = 9;

    /**
     * 两次点击的时常
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
}
