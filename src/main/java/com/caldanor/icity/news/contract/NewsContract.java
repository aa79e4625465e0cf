package com.caldanor.icity.news.contract;

import io.reactivex.Observable;

/**
 * 新闻频道与各频道新闻列表（网络与磁盘缓存）
 */
public interface NewsContract {

    interface NewsPageDataSource {
        Observable<String> getNewsPageFromNet();

        Observable<String> getNewsPageFromLocal();

        Observable<String> getNewsListFromNet(int cityCodeIndex, int page, String type);

        Observable<String> getNewsListFromLocal(int cityCodeIndex, int page, String type);
    }
}
