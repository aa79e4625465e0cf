/*
 * Turns each verification-code action of the login, registration, binding and wallet screens into
 * a server call and reports the outcome to a single view. Each method either builds a POST request
 * with ICityHttpOperation.ICityRequestBuilder or asks the shared LoginRemoteDataSource for an
 * observable. It then switches delivery to the Android main thread, parses the reply as JSON and
 * maps its "code" field to one view callback. "0000" is always the success code. Other codes
 * either pass the server's "message" through or substitute a fixed text, and a transport or parse
 * failure goes to a separate Throwable consumer. The presenter keeps no per-call state between
 * requests.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.loginregister.contract.VerifyCodeContract;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class VerifyCodePresenterImpl implements VerifyCodeContract.VerifyCodePresenter {
    /**
     * Receives every result callback. All callbacks run on the main thread because every chain
     * calls observeOn(AndroidSchedulers.mainThread()) before subscribing.
     */
    private VerifyCodeContract.VerifyCodeView verifyCodeView;
    /**
     * Shared instance fetched once in the constructor. doLogin, getVerifyCode and the wallet and
     * new-phone methods use it, while the register, verify, withdraw and bind methods build their
     * requests directly.
     */
    private LoginRemoteDataSource loginRemoteDataSource;

    /**
     * The view must be non-null because every handler dereferences it. doLogin further requires it
     * to be a Context.
     */
    public VerifyCodePresenterImpl(VerifyCodeContract.VerifyCodeView verifyCodeView) {
        this.verifyCodeView = verifyCodeView;
        this.loginRemoteDataSource = LoginRemoteDataSource.getInstance();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void doRegister(String phoneNum, String verifyCode, String type) {
        // Both the result handler and the error handler hide this dialog, so it closes on every
        // path that reaches a handler.
        verifyCodeView.showLoadingDialog();
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("mobilePhone", phoneNum);
        arrayMap.put("verifyCode", verifyCode);
        // The body holds the phone, the code and the caller's type. verifyPhoneCode posts to the
        // same endpoint with the type fixed to "findPassword".
        arrayMap.put("type", type);

        ICityHttpOperation.ICityRequestBuilder progressRequestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        progressRequestBuilder.url("https://www.usercenter.example:8443/usercenter/dazhou/validPhoneMsgCode").post().params(arrayMap).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1);
        progressRequestBuilder
                .execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                // new JSONObject throws when the body is not a JSON object. In RxJava 2 an
                // exception thrown in the success consumer is passed to the error consumer below,
                // which then reports a failed registration.
                JSONObject jsonObject = new JSONObject(result);
                // optString returns an empty string for a missing key, so a reply with no "code"
                // takes the default branch.
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                switch (code) {
                    case "0000":
                        // On success the message argument is empty. On failure it is the server's
                        // message, which may itself be empty.
                        verifyCodeView.handleRegister(true, "");
                        break;
                    default:
                        verifyCodeView.handleRegister(false, message);
                        break;
                }
                verifyCodeView.hideLoadingDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                verifyCodeView.hideLoadingDialog();
                // Reports failure with a fixed message rather than anything taken from the
                // throwable.
                verifyCodeView.handleRegister(false, "验证码错误");
            }
        });
    }

    @Override
    public void doLogin(String phoneNum, String verifyCode, String type) {
        // Unlike doRegister, no loading dialog is shown or hidden around this request.
        loginRemoteDataSource.quicklyLogin(phoneNum, verifyCode).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                // The cast requires the view to be a Context, such as an Activity.
                                // Any other implementation throws ClassCastException here, and
                                // RxJava routes that to the error consumer. The whole reply object
                                // goes to LoginUtil before the view is told of success.
                                LoginUtil.getInstance().doLogin((Context) verifyCodeView,jsonObject,false,null);
                                verifyCodeView.handleLogin(true, "登录成功");
                                break;
                            case "2001":
                            case "2202":
                            case "2205":
                            case "2206":
                            case "2208":
                            case "2213":
                            case "2402":
                            case "2403":
                                // These codes forward the server's message. 2401 and 2008 get
                                // fixed texts instead, and any unlisted code, including the empty
                                // one from a missing field, gets a generic failure text.
                                verifyCodeView.handleLogin(false, jsonObject.optString("message"));
                                break;
                            case "2401":
                                verifyCodeView.handleLogin(false, "您尚未注册账号");
                                break;
                            case "2008":
                                verifyCodeView.handleLogin(false, "用户注销中");
                                break;
                            default:
                                verifyCodeView.handleLogin(false, "登录失败");
                                break;
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        verifyCodeView.handleLogin(false, "登录失败");
                        // Prints the stack trace in addition to reporting the failure.
                        throwable.printStackTrace();
                    }
                });

    }

    @Override
    public void verifyPhoneCode(String phoneNum, String verifyCode) {
        // Same endpoint and body as doRegister, except the type is always "findPassword".
        verifyCodeView.showLoadingDialog();
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("mobilePhone", phoneNum);
        arrayMap.put("verifyCode", verifyCode);
        arrayMap.put("type", "findPassword");

        ICityHttpOperation.ICityRequestBuilder iCityRequestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        iCityRequestBuilder.url("https://www.usercenter.example:8443/usercenter/dazhou/validPhoneMsgCode").post().params(arrayMap).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1);
        iCityRequestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                switch (code) {
                    case "0000":
                        // On success the third argument carries the entered verify code. On
                        // failure the same slot holds the server's message, so the view has to
                        // tell the two apart by the boolean.
                        verifyCodeView.onPhoneVerifyStatus(true, phoneNum, verifyCode);
                        break;
                    default:
                        verifyCodeView.onPhoneVerifyStatus(false, phoneNum, message);

                }
                verifyCodeView.hideLoadingDialog();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                verifyCodeView.hideLoadingDialog();
                verifyCodeView.onPhoneVerifyStatus(false, phoneNum, "验证码错误");
            }
        });

    }

    @Override
    public void withdrawPhoneCode(String verifyCode) {
        // Posts only the code, with no phone number, and shows no loading dialog.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("verifyCode", verifyCode);
        ICityHttpOperation.ICityRequestBuilder iCityRequestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        iCityRequestBuilder.url("https://www.usercenter.example:8443/usercenter/cancellation/cancellationByVerifyCode").post().params(params).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1);
        iCityRequestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                switch (code) {
                    case "2202":
                    case "2205":
                    case "2206":
                    case "2208":
                    case "2213":
                        // An empty or missing message falls back to a fixed retry text. The
                        // default branch applies the same fallback to every unlisted code.
                        verifyCodeView.handleWithdraw(false, !TextUtils.isEmpty(message) ? message : "人气太旺了，请重试");
                        break;
                    case "0000":
                        // On success the verify code is passed back in place of a message.
                        verifyCodeView.handleWithdraw(true, verifyCode);
                        break;
                    default:
                        verifyCodeView.handleWithdraw(false, !TextUtils.isEmpty(message) ? message : "人气太旺了，请重试");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                verifyCodeView.handleWithdraw(false, "人气太旺了，请重试");
            }
        });

    }

    @Override
    public void getVerifyCode(String phone, String type) {
        // Delegates sending to LoginRemoteDataSource.getCode with the phone and type unchanged.
        loginRemoteDataSource.getCode(phone, type).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        verifyCodeView.showVerifyCode(true, "验证码发送成功");
                        break;
                    case "2001":
                    case "2201":
                    case "2202":
                    case "2204":
                    case "2209":
                    case "2210":
                    case "2401":
                    case "2404":
                    case "2609":
                        // Listed codes show the server's message, while 2608 gets a fixed text.
                        verifyCodeView.showVerifyCode(false, jsonObject.optString("message"));
                        break;
                    case "2608":
                        verifyCodeView.showVerifyCode(false, "该账户关闭了短信登录功能");
                        break;
                    default:
                        // Unlisted codes append the code in brackets. For example, code "9999"
                        // yields the fixed prefix followed by "[9999]", and a reply with no code
                        // yields "[]".
                        verifyCodeView.showVerifyCode(false, "人气太旺了[" + code + "]");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A transport or parse failure shows the prefix with no code appended.
                verifyCodeView.showVerifyCode(false, "人气太旺了");
            }
        });
    }


    @Override
    public void bindWeChat(ArrayMap<String, String> params) {
        // Posts the caller's map unchanged to the third-party bind endpoint. Unlike the
        // two-argument overload it sets no retry options, and on success it logs the user in
        // before notifying the view.
        new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://www.usercenter.example:8443/usercenter/dazhou/appThirdUserBind").params(params).post().execute()
                .observeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        // On "0000" the reply goes to LoginUtil first, and only then is
                        // onBindWeChat(true) called.
                        LoginUtil.getInstance().doLogin(null, jsonObject, false, "");
                        verifyCodeView.onBindWeChat(true, "");
                        break;
                    case "2001":
                    case "2202":
                    case "2205":
                    case "2206":
                    case "2208":
                    case "2213":
                    case "2401":
                    case "2402":
                    case "2403":
                        // Listed codes forward the server message. Every other code and every
                        // failure gets the same generic failure text.
                        verifyCodeView.onBindWeChat(false, jsonObject.optString("message"));
                        break;
                    default:
                        verifyCodeView.onBindWeChat(false, "登录失败");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                verifyCodeView.onBindWeChat(false, "登录失败");
            }
        });

    }

    @Override
    public void bindWeChat(String phone, String code) {
        // The second argument is sent under the key "weixinId" next to the phone. Success only
        // notifies the view and does not call LoginUtil.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobilePhone", phone);
        params.put("weixinId", code);

        ICityHttpOperation.ICityRequestBuilder iCityRequestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        iCityRequestBuilder.url("https://www.usercenter.example:8443/usercenter/dazhou/appThirdUserBind").post().params(params).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1);
        iCityRequestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                switch (code) {
                    case "0000":
                        verifyCodeView.onBindWeChat(true, "");
                        break;
                    default:
                        // Falls back to a fixed retry text when the message is empty or missing.
                        verifyCodeView.onBindWeChat(false, !TextUtils.isEmpty(message) ? message : "人气太旺了，请重试");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                verifyCodeView.onBindWeChat(false, "人气太旺了，请重试");
            }
        });

    }

    @Override
    public void bindALiPay(String phone, String code) {
        // Same endpoint and flow as bindWeChat(String, String), except that the second argument
        // goes under "alipayId" and results go to onBindALiPay.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobilePhone", phone);
        params.put("alipayId", code);
        ICityHttpOperation.ICityRequestBuilder iCityRequestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        iCityRequestBuilder.url("https://www.usercenter.example:8443/usercenter/dazhou/appThirdUserBind").post().params(params).isHaveHeader(true).retryWhenFailed(true).maxRetryTimes(1);
        iCityRequestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                switch (code) {
                    case "0000":
                        verifyCodeView.onBindALiPay(true, "");
                        break;
                    default:
                        verifyCodeView.onBindALiPay(false, !TextUtils.isEmpty(message) ? message : "人气太旺了，请重试");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                verifyCodeView.onBindALiPay(false, "人气太旺了，请重试");
            }
        });

    }

    @Override
    public void getVerifyCodeForWallet() {
        loginRemoteDataSource.getVerifyCodeForWallet().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                // other codes get the fixed retry text
                switch (code) {
                    case "0000":
                        // Success passes null as the message, so the view cannot rely on a text in
                        // the success case.
                        verifyCodeView.onGetVerifyCodeForWalletResult(true, null);
                        break;
                    case "0001":
                        // 0001 gets a fixed retry text, while 0003, 2209 and 2210 pass the server
                        // message through.
                        verifyCodeView.onGetVerifyCodeForWalletResult(false, "人气太旺了，请重试");
                        break;
                    case "0003":
                    case "2209":
                    case "2210":
                        verifyCodeView.onGetVerifyCodeForWalletResult(false, message);
                        break;
                    default:
                        verifyCodeView.onGetVerifyCodeForWalletResult(false, "人气太旺了，请重试");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                verifyCodeView.onGetVerifyCodeForWalletResult(false, "人气太旺了，请重试");
            }
        });
    }

    @Override
    public void verifyCodeForWallet(String verifyCode) {
        // Follows the same code-to-callback scheme as getVerifyCodeForWallet, but here 0002 also
        // gets the fixed text and 2205 and 2206 pass the message through.
        loginRemoteDataSource.verifyCodeForWallet(verifyCode).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                // other codes get the fixed retry text
                switch (code) {
                    case "0000":
                        verifyCodeView.onVerifyWalletCodeResult(true, null);
                        break;
                    case "0001":
                    case "0002":
                        verifyCodeView.onVerifyWalletCodeResult(false, "人气太旺了，请重试");
                        break;
                    case "0003":
                    case "2205":
                    case "2206":
                        verifyCodeView.onVerifyWalletCodeResult(false, message);
                        break;
                    default:
                        verifyCodeView.onVerifyWalletCodeResult(false, "人气太旺了，请重试");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                verifyCodeView.onVerifyWalletCodeResult(false, "人气太旺了，请重试");
            }
        });
    }

    @Override
    public void getNewPhoneVerifyCode(String mobilePhone, String newMobilePhone, String type) {
        // The data source receives newMobilePhone first and mobilePhone second, the reverse of
        // this method's parameter order.
        loginRemoteDataSource.getNewPhoneVerifyCode(newMobilePhone, mobilePhone, type).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        verifyCodeView.showVerifyCode(true, "验证码发送成功");
                        break;
                    case "2001":
                    case "2002":
                    case "2201":
                    case "2204":
                    case "2209":
                    case "2210":
                    case "2401":
                    case "2404":
                    case "2608":
                    case "2609":
                        // Compared with getVerifyCode, this list adds 2002 and 2608 and omits
                        // 2202. As a result 2608 shows the server's message here rather than a
                        // fixed text, and 2202 falls to the bracketed default.
                        verifyCodeView.showVerifyCode(false, jsonObject.optString("message"));
                        break;
                    default:
                        // For example, code "2202" produces the fixed prefix followed by "[2202]".
                        verifyCodeView.showVerifyCode(false, "人气太旺了[" + code + "]");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any thrown error, including a JSON parse failure in the handler above, ends here
                // with the bare prefix.
                verifyCodeView.showVerifyCode(false, "人气太旺了");
            }
        });

    }

}
