/*
 * Wraps three POST requests to the scan service as RxJava Observables of the raw response body,
 * and ScanPresenter subscribes to them and parses the JSON itself. All callers share one eagerly
 * created instance, and each call builds a fresh request with the common header enabled.
 */
package com.caldanor.icity.scan.data;

import androidx.collection.ArrayMap;

import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.scan.config.ScanConfig;
import com.caldanor.icity.scan.contract.ScanContract;

import io.reactivex.Observable;

public class CheckUrlDataSource implements ScanContract.ICheckUrlDataSource {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final CheckUrlDataSource instance = new CheckUrlDataSource();

    public static CheckUrlDataSource getInstance() {
        return instance;
    }

    private CheckUrlDataSource() {
    }

    @Override
    public Observable<String> checkUrlFromNet(String scanParam) {
        // The scanned text goes in the scanParam form field, with retry enabled and a limit of
        // one.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("scanParam", scanParam);
        return builder.url(ScanConfig.GET_URL_STATE)
                .isHaveHeader(true)
                .post()
                .params(param)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    @Override
    public Observable<String> getScanHelpPageInfo() {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        // The parameter map stays empty, so the help request sends no fields.
        ArrayMap<String, String> param = new ArrayMap<>();
        return builder.url(ScanConfig.SCAN_HELP)
                .isHaveHeader(true)
                .post()
                .params(param)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute();
    }

    @Override
    public Observable<String> addFriends(String token) {
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("token", token);
        // Unlike the other two calls, no retry is configured here.
        return new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true).url(ScanConfig.ADD_FRIEND_BY_QRCODE)
                .params(param).post().execute();
    }
}
