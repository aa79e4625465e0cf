/*
 * Loads the news tab categories and the per-category news lists from the network, with a disk
 * cache as the local source. A network response with code "0000" is written to DiskLruCacheHelper
 * under a key that ends in the current user's city code. The matching FromLocal method reads it
 * back by rebuilding exactly the same key. The key expressions in each Net and Local pair must
 * therefore stay identical, or the cached data will never be found.
 */
package com.caldanor.icity.news.data;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;
import com.caldanor.icity.news.config.NewsConfig;
import com.caldanor.icity.news.contract.NewsContract;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.json.JSONObject;

public class NewsPageDataSource implements NewsContract.NewsPageDataSource {
    private static final NewsPageDataSource instance = new NewsPageDataSource();

    public static NewsPageDataSource getInstance() {
        return instance;
    }

    @Override
    public Observable<String> getNewsPageFromNet() {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("newsTab", "newsTab");
        return builder.url(NewsConfig.GET_NEWS_TYPE)
                .isHaveHeader(true)
                .post()
                .params(map)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute()
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        JSONObject object = new JSONObject(s);
                        String code = object.optString("code");
                        if (code.equals("0000")) {
                            // The write happens inside map, so it runs for each successful
                            // emission before the string is passed on unchanged. A non-"0000" code
                            // writes nothing and leaves any earlier cache entry as it was.
                            DiskLruCacheHelper.asyncWriteStringToCache(NewsConfig.GET_NEWS_TYPE + SpHelper.getInstance().getUserInfoBean().getCityCode(), s);
                        }
                        return s;
                    }
                });
    }

    @Override
    public Observable<String> getNewsPageFromLocal() {
        return DiskLruCacheHelper.getLocal(NewsConfig.GET_NEWS_TYPE + SpHelper.getInstance().getUserInfoBean().getCityCode());
    }

    @Override
    public Observable<String> getNewsListFromNet(int cityCodeIndex, int page, String type) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("cityCode", BaseApplication.getUserInfo().getCityCode());
        map.put("type", type);
        map.put("page", "" + page);
        map.put("limit", "" + 12);
        return builder.url(NewsConfig.NEWS_LIST)
                .isHaveHeader(true)
                .post()
                .params(map)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute().map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        JSONObject object = new JSONObject(s);
                        String code = object.optString("code");
                        // only the first page is cached
                        if (code.equals("0000") && page == 1) {
                            // For example, cityCodeIndex 0, page 1 and type "hot" give NEWS_LIST +
                            // "01hot" + the city code. This is the same string
                            // getNewsListFromLocal builds for those arguments.
                            DiskLruCacheHelper.asyncWriteStringToCache(NewsConfig.NEWS_LIST + cityCodeIndex + page + type + SpHelper.getInstance().getUserInfoBean().getCityCode(), s);
                        }
                        return s;
                    }
                });
    }

    @Override
    public Observable<String> getNewsListFromLocal(int cityCodeIndex, int page, String type) {
        Observable<String> observable = DiskLruCacheHelper
                .getLocal(NewsConfig.NEWS_LIST + cityCodeIndex + page + type + SpHelper.getInstance().getUserInfoBean().getCityCode());
        return observable;
    }
}
