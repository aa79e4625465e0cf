/*
 * Runs the two server calls behind account withdrawal and reports each result to the view on the
 * main thread. doVerifyPwd hashes the typed password with AESUtils.sm3Encrypt and, when the server
 * accepts it, hands that hashed value back to the view. doWithDraw posts whatever it is given
 * unchanged, so the password is transformed exactly once across the pair. Both calls are
 * authenticated POSTs retried at most once, and any request or parse error becomes a fixed failure
 * message.
 */
package com.caldanor.comp_user_center.settings.presenter;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.settings.contract.WithdrawContract;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

public class WithdrawPresenter implements WithdrawContract.WithdrawPresenter {

    private static final String TAG = "SettingPresenter";
    private WithdrawContract.WithdrawView mView;

    public WithdrawPresenter(WithdrawContract.WithdrawView view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * Verification passes only when code is "0000" and data is true. optBoolean gives false when
     * data is missing or not a boolean, so a "0000" reply without it fails with the server
     * message.
     */
    @Override
    public void doVerifyPwd(String pwd) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> postMap = new ArrayMap<>();
        postMap.put("password", AESUtils.sm3Encrypt(pwd));
        builder.url("https://www.city-portal.example:8443/usercenter/dazhou/checkPassword")
                .post()
                .params(postMap)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1);

        builder.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    boolean passed = jsonObject.optBoolean("data");
                    switch (code) {
                        case "0000":
                            if (passed) {
                                // On success the second argument carries the hash, not a message;
                                // the view passes it on as the withdraw password.
                                mView.onVerifyPwd(true,  AESUtils.sm3Encrypt(pwd));
                            } else {
                                mView.onVerifyPwd(false,message);
                            }
                            break;
                        default:
                            mView.onVerifyPwd(false,message);
                            break;
                    }
                }, (throwable) -> {
                    mView.onVerifyPwd(false, "检验失败");
                });
    }

    /**
     * pwd is expected to be the value that doVerifyPwd returned, since it is posted here without
     * hashing.
     */
    @Override
    public void doWithDraw(String pwd) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> postMap = new ArrayMap<>();
        postMap.put("password",pwd);
        builder.url("https://www.city-portal.example:8443/usercenter/dazhou/cancellationByPassword")
                .post()
                .params(postMap)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1);
        builder.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Only "0000" counts as withdrawn; other codes pass on the server message,
                    // which the activity replaces with its own toast.
                    switch (code) {
                        case "0000":
                            mView.onWithDraw(true, "注销成功");
                            break;
                        default:
                            mView.onWithDraw(false, message);
                            break;
                    }
                }, (throwable) -> {
                    mView.onWithDraw(false, "注销失败");
                });
    }
}
