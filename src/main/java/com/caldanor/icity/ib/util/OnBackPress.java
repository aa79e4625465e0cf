package com.caldanor.icity.ib.util;

/**
 * Fragment 处理返回键：返回 true 表示自己还能后退（已处理）
 */
public interface OnBackPress {
    boolean canGoBack();
}
