/*
 * Process-wide static slot for a ServiceBean; it stays null until some caller assigns it.
 */
package com.caldanor.icity.busi_msb_banshi.model;

/**
 * 底层缓存类（缓存一些业务数据提供给其他模块使用）
 */

public class DataBean {
    public static ServiceBean mServiceBean;
}
