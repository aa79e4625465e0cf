/*
 * Sends the requests behind the news detail screen: marking a news item as a favorite, removing
 * that mark, and loading the item's details. Each call posts a fresh form map with the header flag
 * and a single retry, and hands back the raw response string. The presenter decides success from
 * the response's code field. getInstance returns one shared instance.
 */
package com.caldanor.icity.news.data;

import androidx.collection.ArrayMap;

import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.news.config.NewsConfig;
import com.caldanor.icity.news.contract.NewsDetailContract;

import io.reactivex.Observable;

public class NewsDeatailDataSource implements NewsDetailContract.NewsDeatailDataSource {

    private static final NewsDeatailDataSource instance = new NewsDeatailDataSource();

    public static NewsDeatailDataSource getInstance() {
        return instance;
    }

    @Override
    public Observable<String> doCollectionFromNet(int newsId, String newsType) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("newsId", "" + newsId);
        return builder.url(NewsConfig.FAVORITE)
                .isHaveHeader(true)
                .post()
                .params(map)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    @Override
    public Observable<String> cancelCollectionFromNet(int newsId, String newsType) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("newsId", "" + newsId);
        return builder.url(NewsConfig.CANCEL_FAVORITE)
                .isHaveHeader(true)
                .post()
                .params(map)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    @Override
    public Observable<String> getNewsDataFromNet(int newsId, String newsType) {

        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("type", newsType);
        map.put("newsId", "" + newsId);
        // The details request also carries the news type and an h5Flag field whose value is its
        // own name, unlike the two favorite calls.
        map.put("h5Flag", "h5Flag");
        return builder.url(NewsConfig.FIND_NEWS_DETAILS)
                .isHaveHeader(true)
                .post()
                .params(map)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }
}
