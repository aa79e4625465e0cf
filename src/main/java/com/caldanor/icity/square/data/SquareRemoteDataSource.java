/*
 * Fetches the square's app data over HTTP and returns raw response strings as RxJava Observables
 * from one shared instance. A successful list fetch is written to a disk cache keyed by the list
 * endpoint plus the user's city code, and getListFromDisk reads that same key, so the cached copy
 * follows the current city.
 */
package com.caldanor.icity.square.data;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;
import com.caldanor.icity.square.config.SquareConfig;
import com.caldanor.icity.square.contract.SquareContract;

import io.reactivex.Observable;

import org.json.JSONObject;

public class SquareRemoteDataSource implements SquareContract.SquareDataSource{

    private static final String TAG = "SquareRemoteDataSource";

    public static SquareRemoteDataSource INSTANCE;

    private SquareRemoteDataSource(){

    }

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static SquareRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SquareRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<String> getAppLstByCityForSquare() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("cityCode", BaseApplication.getUserInfo().getCityCode());
        // updateTime is always sent as 0.
        params.put("updateTime", "0");
        // Posted with the common header and retried at most once on failure.
        return new ICityHttpOperation.ICityRequestBuilder().url(SquareConfig.GET_SQUARE_LIST)
                .post().params(params).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1).execute()
                .map(response -> {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    // Only a reply with code 0000 is cached; any other reply is still passed
                    // downstream unchanged, so callers must check the code themselves.
                    if (code.equals("0000")) {
                        String key = SquareConfig.GET_SQUARE_LIST + BaseApplication.getUserInfo().getCityCode();
                        DiskLruCacheHelper.asyncWriteStringToCache(key, response);
                    }
                    return response;
                });
    }

    @Override
    public Observable<String> getListFromDisk(){
        // Must match the key built in getAppLstByCityForSquare.
        String key = SquareConfig.GET_SQUARE_LIST + BaseApplication.getUserInfo().getCityCode();
        return DiskLruCacheHelper.getLocal(key);
    }

    @Override
    public Observable<String> collectApp(String appIds) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // appIds is forwarded as one string under appList without parsing.
        params.put("appList", appIds);
        return new ICityHttpOperation.ICityRequestBuilder().url(SquareConfig.COLLECT_APP)
                .post().params(params).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1).execute();
    }

    @Override
    public Observable<String> getMessageCount() {
        // Sends an empty JSON body and, unlike the other calls, sets no retry.
        return new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url(SquareConfig.GET_MICRO_APPLICATION_MESSAGE_COUNT).params(new JSONObject()).post().execute();
    }
}
