/*
 * Sends the fingerprint login setting to the server and maps the reply onto the view.
 * setFingerLogin posts the status as the "type" parameter, then handles the response on the
 * Android main thread, so the view can be updated directly. A "0000" code means success; any other
 * code, or a thrown error, is reported as a failure.
 */
package com.caldanor.comp_user_center.safecenter.safesetting.presenter;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.safecenter.safesetting.contract.FingerContract;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class FingerPresenter implements FingerContract.Presenter{
    private FingerContract.View mView;

    public FingerPresenter(FingerContract.View view){
        this.mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void setFingerLogin(final int status) {

        // The request is sent with a header, and a failed request is retried at most once before
        // the error consumer runs.
        final ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> mArrayMap = new ArrayMap<>();
        mArrayMap.put("type", String.valueOf(status));
        builder.url("https://www.city-app.example:8443/usercenter/region/fingerprintBinding").post().params(mArrayMap).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String errorCode = jsonObject.optString("code");
                String msg = jsonObject.optString("message");
                switch (errorCode) {
                    case "0000": //成功
                        // Success with status 1 reports login on; any other status, for example 0,
                        // reports it off.
                        boolean openFinger = (status == 1);
                        mView.updateLoginStatus(true,openFinger,"设置成功");
                        break;
                    default://设置失败
                        // Passes the server's own message through, or optString's default when the
                        // key is missing.
                        mView.updateLoginStatus(false,false,msg);
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Network errors and unparsable JSON both end up here, because RxJava routes an
                // exception thrown in the success consumer to the error consumer.
                mView.updateLoginStatus(false,false,"设置失败");
            }
        });
    }
}
