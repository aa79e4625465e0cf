/*
 * Sets the account password with a message code in one POST request and reports the outcome to its
 * view as a success flag and a message. The password goes through AESUtils.sm3Encrypt before
 * sending, while the code is sent as entered. Results arrive on the main thread, so the view can
 * update its widgets directly.
 */
package com.caldanor.comp_user_center.settings.presenter;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.settings.contract.SetPasswordContract;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

public class SetPasswordPresenter implements SetPasswordContract.Presenter {
    private SetPasswordContract.View mView;
    public SetPasswordPresenter(SetPasswordContract.View view) {
        this.mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void setPassword(String code, String pwd) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> postMap = new ArrayMap<>();
        postMap.put("password", AESUtils.sm3Encrypt(pwd));
        postMap.put("msgCode", code);
        // Authenticated POST (isHaveHeader) that is retried at most once after a failure.
        builder.url("https://www.city-portal.example:8443/usercenter/user/setPwd")
                .post()
                .params(postMap)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1);
        builder.execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject jsonObject = new JSONObject(response);
                    String code1 = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // A missing code comes back from optString as an empty string and falls to
                    // default, which forwards the server message (also empty if absent); three
                    // specific codes get fixed messages instead.
                    switch (code1){
                        case "0000":
                            mView.updatePassword(true,"设置成功");
                            break;
                        case "2213":
                            mView.updatePassword(false,"验证码错误");
                            break;
                        case "0003":
                            mView.updatePassword(false,"未登录");
                            break;
                        case "0009":
                            mView.updatePassword(false,"已设置过密码");
                            break;
                        default:
                            mView.updatePassword(false,message);
                            break;
                    }
                },(throwable)->{
                    mView.updatePassword(false,"设置失败");
                });
    }
}
