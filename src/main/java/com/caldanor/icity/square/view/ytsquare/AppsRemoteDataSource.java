/*
 * Fetches the square's app list and sends collect requests over HTTP, keeping a disk copy of the
 * last successful app-list response so it can be read back without the network. Both network calls
 * post through ICityHttpOperation with headers and one retry on failure, and return Observables
 * that the caller subscribes to. The remote and local app-list methods must build the same cache
 * key, the endpoint URL followed by the city code, or the local read will not find what the remote
 * call wrote.
 */
package com.caldanor.icity.square.view.ytsquare;

import androidx.collection.ArrayMap;

import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.json.JSONObject;

//this is remote data source
public class AppsRemoteDataSource implements SquareDataSource {

    public static AppsRemoteDataSource INSTANCE;
    private AppsRemoteDataSource(){}

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static AppsRemoteDataSource getInstance() {
        if (INSTANCE == null){
            INSTANCE = new AppsRemoteDataSource();
        }
        return INSTANCE;
    }
    @Override
    public Observable<String> getAppLstByCityForSquare() {

        ArrayMap<String, String> map = new ArrayMap<>();
        // The city code is fixed here and is also appended to the cache key used below.
        map.put("cityCode", "511700"); // 城市编码写死
        map.put("updateTime", "0");

        Observable<String> observable = new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.city-service.example:8443/icityapp/app.v.2.0/getAppLstByCityForSquare.v.3.0")
                .post()
                .params(map)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
        Observable<String> resultObservable = observable
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        String statusCodeString = jsonObject.optString("code");
                        // Only a response whose code field equals 0000 is cached; other codes pass
                        // downstream unchanged, while text that is not a JSON object makes
                        // JSONObject throw and ends the stream with an error.
                        if (statusCodeString.equals("0000")){
                            DiskLruCacheHelper.asyncWriteStringToCache("https://www.city-service.example:8443/icityapp/app.v.2.0/getAppLstByCityForSquare.v.3.0" + "511700", s);
                        }
                        return s;
                    }
                });
        return resultObservable;
    }

    @Override
    public Observable<String> getAppLstByCityForSquareLocal() {
        return DiskLruCacheHelper.getLocal("https://www.city-service.example:8443/icityapp/app.v.2.0/getAppLstByCityForSquare.v.3.0" + "511700");
    }

    @Override
    public Observable<String> collectApp(String appId) {

        ArrayMap<String, String> map = new ArrayMap<>();
        // The caller's string is sent as appIds as given, and the raw response is returned with no
        // status check and no caching.
        map.put("appIds", appId);

        Observable<String> observable = new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.city-service.example:8443/icityapp/appUsr/collectApp.v.2.0")
                .post()
                .params(map)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
        return observable;
    }
}
