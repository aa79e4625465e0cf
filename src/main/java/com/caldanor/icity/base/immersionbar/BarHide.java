package com.caldanor.icity.base.immersionbar;

/**
 * 隐藏哪些系统栏
 */
public enum BarHide {
    FLAG_HIDE_STATUS_BAR,
    FLAG_HIDE_NAVIGATION_BAR,
    FLAG_HIDE_BAR,
    FLAG_SHOW_BAR
}
