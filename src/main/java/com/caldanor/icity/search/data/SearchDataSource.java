/*
 * Builds the search module's network requests. Each method fills a parameter map or JSON object,
 * points an ICityHttpOperation request builder at a fixed endpoint with headers and POST, and
 * returns the builder's Observable of the response body as a String. No method keeps state between
 * calls, so one shared instance can serve every call.
 */
package com.caldanor.icity.search.data;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.search.ServerUrl;
import com.caldanor.icity.search.contract.SearchContract;
import com.caldanor.icity.search.contract.SearchCore;

import io.reactivex.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataSource implements SearchContract.ISearchDataSource {

    /**
     * Created eagerly when the class loads; the class has no other fields to initialise.
     */
    private static final SearchDataSource instance = new SearchDataSource();

    public static SearchDataSource getInstance() {
        return instance;
    }

    /**
     * Sends a constant cityCode and flag "1" with the keyword, unlike the three-argument overload,
     * which takes the city code from the stored user info.
     */
    @Override
    public Observable<String> getSearchFromNet(String keyWord) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> appsArrayMap = new ArrayMap<>();
        appsArrayMap.put("cityCode", "511700");
        appsArrayMap.put("keyword", keyWord);
        appsArrayMap.put("flag", "1");
        return builder
                .url(SearchCore.SEARCH_NEIMENGGU)
                .isHaveHeader(true)
                .post()
                .params(appsArrayMap)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    /**
     * Posts the partial keyword under "input" to the associate-words endpoint.
     */
    @Override
    public Observable<String> getAssociateWords(String keyWord) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> appsArrayMap = new ArrayMap<>();
        appsArrayMap.put("input", keyWord);
        return builder
                .url(SearchCore.GETASSOCIATEWORDS)
                .isHaveHeader(true)
                .post()
                .params(appsArrayMap)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    /**
     * JSONObject.put can throw JSONException, so this overload declares it. p is sent as "page",
     * and pageSize is always 12 whatever the caller wants.
     */
    @Override
    public Observable<String> getSearchFromNet(String keyWord, String type, int p) throws JSONException {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        JSONObject object = new JSONObject();
        // getUserInfoBean() must not return null here, or the call fails before any request is
        // built.
        object.put("cityCode", SpHelper.getInstance().getUserInfoBean().getCityCode());
        object.put("keywords", keyWord);
        object.put("type", type);
        object.put("page", p);
        object.put("pageSize", 12);
        return builder
                .url(ServerUrl.SEARCH)
                .isHaveHeader(true)
                .post()
                .params(object)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    @Override
    public Observable<String> getSearchNews(String keyWord, int p, int pageSize) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        // Page and limit are sent as strings, e.g. page 2 with size 10 becomes "2" and "10".
        ArrayMap appsArrayMap = new ArrayMap();
        appsArrayMap.put("keyWord", keyWord);
        appsArrayMap.put("page", p + "");
        appsArrayMap.put("limit", pageSize + "");
        return builder
                .url(ServerUrl.SEARCH_MORE_NEWS)
                .isHaveHeader(true).post()
                .params(appsArrayMap)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    /**
     * Posts an empty JSON body and, unlike the other requests, sets no retry on failure.
     */
    @Override
    public Observable<String> getSuggestByNameAndCity() {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        JSONObject object = new JSONObject();
        return builder
                .isHaveHeader(true)
                .post()
                .url(ServerUrl.GET_SUGGEST_BY_NAME_AND_CITY)
                .params(object)
                .execute();
    }

}
