package com.caldanor.icity.busi_msb_banshi.adapter;

import com.caldanor.icity.busi_msb_banshi.model.BusinessAppBean;

/**
 * 办事大厅列表/轮播的点击回调
 */
public interface AdapterEventListener {
    void onBannerClick(BusinessAppBean bean);
}
