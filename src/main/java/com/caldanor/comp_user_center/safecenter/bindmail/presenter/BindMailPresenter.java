/*
 * Requests an email verification code and reports the outcome to the view. sendMail shows a
 * progress dialog and posts the type and the email with headers. It then parses the JSON reply on
 * the main thread. Every path dismisses the dialog and calls handleSendMail with the same type, so
 * the view can tell which flow made the request. subscribe and unSubscribe do nothing.
 */
package com.caldanor.comp_user_center.safecenter.bindmail.presenter;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.safecenter.bindmail.contract.BindMailContract;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class BindMailPresenter implements BindMailContract.Presenter {

    private static final String TAG = BindMailPresenter.class.getSimpleName();
    private BindMailContract.View mView;

    public BindMailPresenter(BindMailContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * 发送验证码
     */
    @Override
    public void sendMail(final String email, final String type) {
        mView.showLoadingProgress();
        ICityHttpOperation.ICityRequestBuilder iCityRequestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        String url = "https://www.usercenter-host.example:8443/usercenter/user/sendEmailVerificationCode.v.2.0";

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("type", type);
        params.put("email", email);

        // The reply is observed on the main thread because both consumers update the view.
        iCityRequestBuilder.url(url).post().params(params).isHaveHeader(true).execute()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                mView.dismissLoadingProgress();
                mView.dismissLoadingProgress();
                JSONObject o = new JSONObject(s);
                String code = o.optString("code");
                // For the listed codes the server's own message is shown. "0000" counts as success
                // and returns the email. Any other code gets a generic failure text and an empty
                // email.
                switch (code) {
                    case "0003":
                    case "2208":
                    case "2603":
                    case "2604":
                    case "2605":
                    case "2607":
                        mView.handleSendMail(type, false, o.optString("message"), "");
                        break;
                    case "0000":
                        mView.handleSendMail(type, true, "邮件验证码发送成功", email);
                        break;
                    default:
                        mView.handleSendMail(type, false, "邮件验证码发送失败", "");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Request errors end up here. Under RxJava's lambda observer, an exception thrown
                // in the success consumer, such as one from a malformed JSON body, also ends up
                // here.
                mView.dismissLoadingProgress();
                mView.handleSendMail(type, false, "邮件验证码发送失败", "");
            }
        });
    }

}
