/*
 * Checks a phone verification code against the server and reports the result to the bound view.
 * checkVerifyCode sends the number and code through the shared LoginRemoteDataSource and watches
 * the reply on the Android main thread. It then maps the reply's "code" field to a pass/fail call
 * on showCheckVerifyCode. The subscription is stored so that unSubscribe can drop a pending
 * request; the subscribe hook does nothing.
 */
package com.caldanor.comp_user_center.safecenter.main.presenter;

import com.caldanor.comp_user_center.loginregister.contract.VerifyCodeContract;
import com.caldanor.comp_user_center.loginregister.presenter.LoginRemoteDataSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * 校验验证码Presenter
 */
public class CheckVerifyCodePresenterImpl implements VerifyCodeContract.CheckVerifyCodePresenter {
    private LoginRemoteDataSource loginRemoteDataSource;
    private VerifyCodeContract.CheckVerifyCodeView checkVerifyCodeView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public CheckVerifyCodePresenterImpl(VerifyCodeContract.CheckVerifyCodeView checkVerifyCodeView) {
        this.checkVerifyCodeView = checkVerifyCodeView;
        // The data source comes from getInstance, so every presenter uses the same remote
        // instance.
        loginRemoteDataSource = LoginRemoteDataSource.getInstance();
    }

    @Override
    public void checkVerifyCode(String phoneNum, String verifyCode) {

        // Both consumers run on the main thread, so they can touch the view directly.
        compositeDisposable.add(loginRemoteDataSource.checkVerificationCode(phoneNum, verifyCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                JSONObject jsonObject = new JSONObject(s);
                                // optString gives an empty string when "code" is absent, so that
                                // reply falls to the default branch. A reply that is not JSON
                                // makes the JSONObject constructor throw, and RxJava then routes
                                // the error to the Throwable consumer.
                                String code = jsonObject.optString("code");
                                switch (code) {
                                    case "0000":
                                        checkVerifyCodeView.showCheckVerifyCode(true, "验证码正确");
                                        break;
                                    // Only these codes pass the server's own "message" text to the
                                    // view. For example, {"code":"2205","message":"m"} ends as
                                    // showCheckVerifyCode(false, "m").
                                    case "2202":
                                    case "2205":
                                    case "2206":
                                    case "2208":
                                    case "2213":
                                        checkVerifyCodeView.showCheckVerifyCode(false, jsonObject.optString("message"));
                                        break;
                                    default:
                                        checkVerifyCodeView.showCheckVerifyCode(false, "验证码错误");
                                        break;
                                }

                            }
                        },
                        new Consumer<Throwable>() {
                            // Network and parse errors all get the same fixed failure text as an
                            // unknown code.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                checkVerifyCodeView.showCheckVerifyCode(false, "验证码错误");
                            }
                        }
                ));
    }

    /**
     * Nothing is started here; unSubscribe drops any request still in flight.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        compositeDisposable.clear();
    }
}
