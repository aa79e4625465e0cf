package com.caldanor.icity.busi_msb_banshi.presenter;

import com.caldanor.icity.busi_msb_banshi.contract.MsbBusinessDataSource;

import io.reactivex.Observable;

/**
 * 办事大厅数据仓库：先发本城市的缓存（有则先显示），再发网络结果
 */
public class MsbBusinessRepository {
    private final MsbBusinessDataSource remote = new MsbBusinessRemoteDataSource();

    public Observable<String> getBusinessData() {
        return Observable.concat(remote.getBusinessDataLocal(), remote.getBusinessData());
    }
}
