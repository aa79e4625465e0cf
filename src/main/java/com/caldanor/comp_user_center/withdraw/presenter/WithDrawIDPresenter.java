/*
 * Sends an account-cancellation request keyed by a name and an encrypted ID-card number, and
 * reports the outcome to the view as a success flag plus a message. withDrawID builds an
 * authenticated POST that retries once on failure. It delivers the parsed reply on the Android
 * main thread, so the view callback always runs on the UI thread. subscribe and unSubscribe do
 * nothing, and the request's subscription is not kept.
 */
package com.caldanor.comp_user_center.withdraw.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.withdraw.contract.WithDrawIDContract;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

public class WithDrawIDPresenter implements WithDrawIDContract.Presenter{

    private WithDrawIDContract.View mView;

    public WithDrawIDPresenter(WithDrawIDContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void withDrawID(String name, String idCardNum) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        // Only the ID number goes through AESUtils.idCardEncrypt before sending; the name is sent
        // as given.
        params.put("idCard", AESUtils.idCardEncrypt(idCardNum));
        params.put("name", name);
        builder.url("https://www.city-portal.example:8443/usercenter/cancellation/cancellationByIdCard").post().params(params).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1).execute().observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            JSONObject jsonObject = new JSONObject(response);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            // Only code "0000" counts as success, with an empty message. Any other code fails,
            // including a missing one, which optString returns as "". A failure carries the
            // server's message, or the fixed fallback text when that message is empty. Network and
            // JSON errors reach the error handler and get the same fallback.
            switch (code) {
                case "0000":
                    mView.onWithDrawID(true, "");
                    break;
                default:
                    message = TextUtils.isEmpty(message) ? "人气太旺了，请稍后再试！" : message;
                    mView.onWithDrawID(false, message);
                    break;
            }
        }, throwable -> mView.onWithDrawID(false, "人气太旺了，请稍后再试！"));
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
