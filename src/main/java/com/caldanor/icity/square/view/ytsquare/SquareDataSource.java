package com.caldanor.icity.square.view.ytsquare;

import io.reactivex.Observable;

/**
 * 应用广场数据源：应用列表（网络/本地缓存）与收藏
 */
public interface SquareDataSource {
    Observable<String> getAppLstByCityForSquare();

    Observable<String> getAppLstByCityForSquareLocal();

    Observable<String> collectApp(String appId);
}
