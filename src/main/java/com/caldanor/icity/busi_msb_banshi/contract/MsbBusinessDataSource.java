package com.caldanor.icity.busi_msb_banshi.contract;

import io.reactivex.Observable;

/**
 * 办事大厅数据源：网络与本地缓存
 */
public interface MsbBusinessDataSource {
    Observable<String> getBusinessData();

    Observable<String> getBusinessDataLocal();
}
