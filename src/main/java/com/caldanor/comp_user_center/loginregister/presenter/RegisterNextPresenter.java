/*
 * Finishes phone-and-password registration and signs the new user in. doLogin calls
 * passwordRegister; on code "0000" it passes the reply, a true flag and the phone to
 * LoginUtil.doLogin, then reports to the view. Known error codes surface the server message, and
 * everything else shows fixed text. Registration subscriptions are collected in
 * mCompositeDisposable so unSubscribe can stop pending callbacks. sendImei fires a request whose
 * result is ignored and whose subscription is not tracked.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterNextPresenter implements LoginContract.RegisterNextPresenter {

    private final static String TAG = "RegisterNextPresenter";
    private LoginRemoteDataSource dataSource;
    private LoginContract.RegisterNextView registerView;
    /**
     * clear() disposes every tracked request but leaves the container usable, so doLogin can still
     * add after unSubscribe.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public RegisterNextPresenter(LoginContract.RegisterNextView registerView) {
        this.registerView = registerView;
        dataSource = LoginRemoteDataSource.getInstance();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void doLogin(final String strPhone, final String strPassword, final String verifyCode) {
        // Performs registration, not a plain login: the data source sm3-encrypts the password and
        // adds the device id.
        Disposable disposable = dataSource.passwordRegister(strPhone, strPassword, verifyCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject json = new JSONObject(s);
                        switch (json.optString("code")) {
                            case "0000":  //密码注册成功
                                // Passes true and the phone number, where the one-tap flows pass
                                // false and no phone.
                                LoginUtil.getInstance().doLogin(registerView.getViewContext(), json, true, strPhone);
                                registerView.handleLogin(true, "");
                                break;
                            // These five codes show the server's message; any other code shows
                            // fixed text.
                            case "2002":
                            case "2213":
                            case "2401":
                            case "2403":
                            case "2101":
                                registerView.handleLogin(false, json.optString("message"));
                                break;
                            default:
                                registerView.handleLogin(false, "注册失败");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Also reached when the reply is not valid JSON, since RxJava routes
                        // exceptions from the success consumer here.
                        registerView.handleLogin(false, "注册失败");
                    }
                });
        // Tracked so unSubscribe can dispose it and the view gets no callback after it has gone.
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void sendImei(String imei) {
        // Both consumers are empty, so the answer and any error are dropped; passing an error
        // consumer keeps failures out of RxJava's global error handler.
        dataSource.sendImei(imei)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

}
