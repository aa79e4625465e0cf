package com.caldanor.busi_home.callback;

import com.caldanor.busi_home.model.HomePageItemBean;

/**
 * 首页模块条目点击
 */
public interface OnItemClickListener {
    void onItemClick(HomePageItemBean bean);
}
