/*
 * Presenter that turns account and wallet actions from an AccountContent.View into POST requests
 * and reports each outcome back to that view. Each request method builds a fresh
 * ICityHttpOperation.ICityRequestBuilder, sends either an empty JSONObject or an ArrayMap of form
 * values with isHaveHeader(true), moves delivery to the Android main thread, parses the reply as a
 * JSONObject and branches on its string "code", where "0000" is the value handled as the normal
 * success case. Results go to one view callback per action, usually a success flag plus either a
 * fixed text or the server's "message"; the only state the methods share is the single view
 * reference. Every method that calls showLoadingDialog calls dismissLoadingDialog first in both
 * its result and error consumers. sendVerifyCode chains two requests, starting doSendVerifyCode
 * only after an existence check, and sendNewPhoneVerifyCode also writes the new number into the
 * user info cached by SpHelper.
 */
package com.caldanor.icity.ib.wallet.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.bean.LoginUserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.wallet.contract.AccountContent;
import com.caldanor.icity.ib.wallet.model.AlipayInfo;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.icity.ib.wallet.model.WalletInfoBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * Implements the AccountContent.Presenter contract against a single view. Every request is
 * asynchronous: each public method returns as soon as the request is subscribed, and the view
 * learns the outcome later through its callback on the main thread.
 */
public class AccountPresenter implements AccountContent.Presenter {
    private static String TAG = "AccountPresenter";

    private static final String IS_SUCCESS = "isSuccess";
    private static final String MSG = "msg";


    /**
     * Receiver of every result callback. It is assigned once in the constructor and never
     * replaced, and hasEmailOrAuth is the only method that checks it for null before use, so the
     * other methods expect a non-null view.
     */
    private AccountContent.View mView;

    /**
     * Stores the view that all later callbacks report to; no request is started here.
     */
    public AccountPresenter(AccountContent.View view) {
        mView = view;
    }

    @Override
    public void getUserWalletInfo() {
        // Sends an empty JSON body, with retry on failure enabled and maxRetryTimes set to 1. The
        // reply's "data" is expected to describe the wallet, and the view receives (request ok,
        // has wallet password, bean).
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://service.example:8443/finance/wallet/getMyWallet").
                post().
                params(new JSONObject()).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        // observeOn(mainThread) makes both consumers below run on the Android main thread, so the
        // view callbacks can touch the UI directly.
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            // new JSONObject throws if the response is not a JSON object; RxJava
                            // 2's lambda subscriber routes an exception thrown in the success
                            // consumer to the error consumer, so a malformed reply ends in the
                            // failure callback below. The same holds for every consumer in this
                            // class.
                            JSONObject jsonObject = new JSONObject(response);
                            // optString returns "" when "code" is absent, which matches no case
                            // and lands in default.
                            String code = jsonObject.optString("code");
                            switch (code) {
                                case "0000":
                                    WalletInfoBean walletInfoBean = FastJsonUtils.getObject(jsonObject.optString("data"), WalletInfoBean.class);
                                    // The second flag is true only when hasWalletPassword is
                                    // exactly 1; a value of 0, or any other number, reports (true,
                                    // false, bean), so the bean still reaches the view.
                                    if (walletInfoBean.hasWalletPassword == 1) {
                                        mView.onGetUserWalletInfo(true, true, walletInfoBean);
                                    } else {
                                        mView.onGetUserWalletInfo(true, false, walletInfoBean);
                                    }
                                    break;
                                default:
                                    // Any code other than "0000" reports failure with no bean, the
                                    // same shape as the network error path.
                                    mView.onGetUserWalletInfo(false, false, null);
                                    break;
                            }
                        },
                        e -> {
                            mView.onGetUserWalletInfo(false, false, null);
                        }
                );
    }

    /**
     * 设置钱包密码
     *
     * @param pwd      登录密码
     * @param newPwd   钱包密码
     * @param rePwdNew 确认密码
     */
    @Override
    public void setWalletPassword(String pwd, String newPwd, String rePwdNew) {
        // The login password goes out as an MD5 digest, while the new wallet password goes through
        // base64 and then AESUtils.walletEncrypt. Retry is enabled with maxRetryTimes of 1, and
        // the result is reported through onSetPasswordRes.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("loginPassword", EncryptUtil.md5(pwd));
        // Order matters here: the raw bytes are base64-encoded first and that base64 text is what
        // walletEncrypt receives, so swapping the two calls would send a different value.
        params.put("newPassword", AESUtils.walletEncrypt(EncryptUtil.base64Encode(newPwd.getBytes())));
        builder.url("https://service.example:8443/finance/wallet/setWalletPassword").
                post().
                params(params).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            // Three outcomes: "0000" gives (true, fixed success text); "2403" and
                            // "0612" pass the server's "message" through; any other code gives
                            // (false, fixed failure text). For example, code "0612" with message m
                            // reports (false, m).
                            switch (code) {
                                case "0000":
                                    mView.onSetPasswordRes(true, "密码设置成功");
                                    break;
                                case "2403":
                                case "0612":
                                    // optString yields "" when "message" is missing, so the view
                                    // can receive an empty text on these two codes.
                                    mView.onSetPasswordRes(false, jsonObject.optString("message"));
                                    break;
                                default:
                                    mView.onSetPasswordRes(false, "密码设置失败");
                                    break;
                            }
                        },
                        e -> {
                            // Network or parse failure reports the same fixed failure text as an
                            // unknown code.
                            mView.onSetPasswordRes(false, "密码设置失败");
                        }
                );
    }

    /**
     * 修改钱包密码
     *
     * @param pwdOld   旧密码
     * @param newPwd   新密码
     * @param rePwdNew 确认密码
     */
    @Override
    public void motifyWalletPassword(String pwdOld, String newPwd, String rePwdNew) {
        // Both the old and the new wallet password are encoded the same way, base64 first and then
        // walletEncrypt, with no MD5 step. The request goes to the same setWalletPassword endpoint
        // with the same retry settings, and results are reported through onSetPasswordRes with the
        // same code mapping.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("oldPassword", AESUtils.walletEncrypt(EncryptUtil.base64Encode(pwdOld.getBytes())));
        params.put("newPassword", AESUtils.walletEncrypt(EncryptUtil.base64Encode(newPwd.getBytes())));
        builder.url("https://service.example:8443/finance/wallet/setWalletPassword").
                post().
                params(params).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            // Same mapping as in setWalletPassword: "0000" succeeds, "2403" and
                            // "0612" relay the server text, every other code reports the fixed
                            // failure text.
                            switch (code) {
                                case "0000":
                                    mView.onSetPasswordRes(true, "密码设置成功");
                                    break;
                                case "2403":
                                case "0612":
                                    mView.onSetPasswordRes(false, jsonObject.optString("message"));
                                    break;
                                default:
                                    mView.onSetPasswordRes(false, "密码设置失败");
                                    break;
                            }
                        },
                        e -> {
                            mView.onSetPasswordRes(false, "密码设置失败");
                        }
                );
    }

    @Override
    public void verifyPwd(String pwd) {
        // The loading dialog opens before the request, and both consumers below close it first, so
        // it is dismissed on every outcome.
        mView.showLoadingDialog();
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        // The password is sent only as the AESUtils.sm3Encrypt result. Unlike the wallet calls,
        // this request sets no retry options.
        params.put("password", AESUtils.sm3Encrypt(pwd));
        builder.url("https://service.example:8443/usercenter/city/checkPassword").post().params(params).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        // Dismissing before parsing keeps the dialog from staying open if the
                        // reply turns out to be malformed; the error consumer dismisses again in
                        // that case.
                        mView.dismissLoadingDialog();
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        // optBoolean with default false means a missing or non-boolean "data"
                        // counts as a failed check. For example, {"code":"0000","data":true}
                        // reports (true, pass text).
                        boolean checkResult = jsonObject.optBoolean("data", false);
                        switch (code) {
                            case "0000":
                                // The boolean passed on "0000" is the server's "data" value, while
                                // the text on this branch is always the fixed pass text.
                                mView.handleVerifyPwd(checkResult, "密码验证通过");
                                break;
                            // "2403" has no body of its own and falls into default, so it and
                            // every other non-"0000" code report false with the server's
                            // "message", or "" if it is absent.
                            case "2403":
                            default:
                                mView.handleVerifyPwd(false, jsonObject.optString("message"));
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.dismissLoadingDialog();
                        // A transport or parse failure is reported as a wrong password with a
                        // fixed text rather than the server message.
                        mView.handleVerifyPwd(false, "密码输入错误");
                    }
                });
    }

    /**
     * 发送验证码
     */
    @Override
    public void sendVerifyCode(String strPhone) {
        // First stage of a two-request flow. It asks checkUserExist whether the number is
        // registered and only starts doSendVerifyCode when it is not. Either stage, not both, ends
        // in a single sendVerifyCode callback.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobilePhone", strPhone);
        builder.url("https://service.example:8443/usercenter/city/checkUserExist").
                post().params(params).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                switch (code) {
                                    case "0000":
                                        // optInt defaults to 0, so a missing "data" is treated as
                                        // not registered. For example, data 1 reports failure with
                                        // the server message, while data 0 or no data sends the
                                        // code.
                                        int isRegister = jsonObject.optInt("data", 0);
                                        if (isRegister == 1) {
                                            mView.sendVerifyCode(false, jsonObject.optString("message"));
                                        } else {
                                            // The second request is started from inside this
                                            // main-thread callback, so the two requests always run
                                            // one after the other.
                                            doSendVerifyCode(strPhone);
                                        }
                                        break;
                                    default:
                                        // Any code other than "0000" stops the flow here and
                                        // relays the server message.
                                        mView.sendVerifyCode(false, jsonObject.optString("message"));
                                        break;
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors in the existence check never reach the sending stage.
                                mView.sendVerifyCode(false, "验证码发送失败");
                            }
                        });

    }

    /**
     * Second stage, also public, so calling it directly sends the code without the registration
     * check. Every outcome is reported through sendVerifyCode, with true only for "0000".
     */
    public void doSendVerifyCode(String strPhone) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobilePhone", strPhone);
        builder.url("https://service.example:8443/usercenter/city/sendVerificationCode").
                post().params(params).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                // Most listed codes relay the server's "message" unchanged; "2608"
                                // is the one listed code that uses a fixed text, and unlisted
                                // codes fall to default.
                                switch (code) {
                                    case "0000":
                                        mView.sendVerifyCode(true, "验证码发送成功");
                                        break;
                                    // 效验失败
                                    case "2401":
                                        mView.sendVerifyCode(false, jsonObject.optString("message"));
                                        break;
                                    // 手机号验证失败
                                    case "2201":
                                    case "2202":
                                        mView.sendVerifyCode(false, jsonObject.optString("message"));
                                        break;
                                    // 短信开关关闭
                                    case "2204":
                                        mView.sendVerifyCode(false, jsonObject.optString("message"));
                                        break;

                                    // 频繁提示
                                    case "2209":
                                        mView.sendVerifyCode(false, jsonObject.optString("message"));
                                        break;
                                    // 该账户关闭了短信登录功能
                                    case "2608":
                                        // This branch ignores any server message and always shows
                                        // the fixed text.
                                        mView.sendVerifyCode(false, "该账户关闭了短信登录功能");
                                        break;
                                    // 手机已注册
                                    case "2210":
                                        mView.sendVerifyCode(false, jsonObject.optString("message"));
                                        break;
                                    case "2001":
                                    case "2404":
                                        mView.sendVerifyCode(false, jsonObject.optString("message"));
                                        break;
                                    case "2609":
                                        mView.sendVerifyCode(false, jsonObject.optString("message"));
                                        break;
                                    default:
                                        // Unlisted codes append the raw code in brackets to the
                                        // fixed text; for example, code "9999" produces the fixed
                                        // text followed by "[9999]".
                                        mView.sendVerifyCode(false, "人气太旺了[" + code + "]");
                                        break;
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Transport or parse failures use the fixed send-failure text, as
                                // in the first stage.
                                mView.sendVerifyCode(false, "验证码发送失败");
                            }
                        });
    }


    @Override
    public void checkVerifyCode(String strNewPhone, String verifyCode) {
    }

    /**
     * 手机号更换
     *
     * @param strNewPhone
     * @param verifyCode
     */
    @Override
    public void sendNewPhoneVerifyCode(String strNewPhone, String verifyCode) {
        // Sends the new number with its verification code to updatePhone. The loading dialog is
        // closed first in both consumers, and the view is told through handNewPhoneVerifyCallback.
        mView.showLoadingDialog();
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobilePhone", strNewPhone);
        params.put("verifyCode", verifyCode);
        builder.url("https://service.example:8443/usercenter/city/updatePhone").
                post().params(params).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                mView.dismissLoadingDialog();
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                // Read once before the switch; it is "" when absent and is used
                                // only by the listed error codes.
                                String message = jsonObject.optString("message");
                                switch (code) {
                                    case "0000":
                                        //修改成功
                                        LoginUserInfoBean userInfoBean = (LoginUserInfoBean) SpHelper.getInstance().getUserInfoBean();
                                        userInfoBean.setPhoneNum(strNewPhone);
                                        // refreshUserInfo writes the changed bean back;
                                        // setPhoneNum alone only changes the local object.
                                        SpHelper.getInstance().refreshUserInfo(userInfoBean);
                                        mView.handNewPhoneVerifyCallback(true, "手机号更换成功");
                                        break;
                                    // 参数非法(检查验证码非法或者是过期等等)
                                    case "0003":
                                    case "2202":
                                    case "2205":
                                    case "2206":
                                    case "2208":
                                    case "2209":
                                    case "2210":
                                        // These seven codes relay the server's message; any other
                                        // code falls to the fixed failure text.
                                        mView.handNewPhoneVerifyCallback(false, message);
                                        break;
                                    default:
                                        mView.handNewPhoneVerifyCallback(false, "手机号更换失败");
                                        break;

                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                mView.dismissLoadingDialog();
                                mView.handNewPhoneVerifyCallback(false, "手机号更换失败");
                            }
                        });
    }

    @Override
    public void doVerifyStatus() {


    }

    @Override
    public void onBindedWechat() {

    }

    /**
     * 获取用户密保设置情况
     */
    @Override
    public void getSecurity() {
        // Sends an empty ArrayMap and reports two settings back. On "0000" the view gets the
        // "findPwByMsg" and "loginByMsg" values from "data" in that order, each "" when its key is
        // missing.
        mView.showLoadingDialog();
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        builder.url("https://service.example:8443/usercenter/user/getSecurity.v.2.0").
                post().params(params).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                mView.dismissLoadingDialog();
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                switch (code) {
                                    case "0000":
                                        // "data" is read as a nested JSON object, not as a string,
                                        // so the two flags are looked up inside it.
                                        JSONObject object = jsonObject.optJSONObject("data");
                                        mView.getSecurity(true, "设置成功", object.optString("findPwByMsg"), object.optString("loginByMsg"));
                                        break;
                                    default:
                                        // Failure passes empty strings for both settings, so the
                                        // view receives the same argument shape on every path.
                                        mView.getSecurity(false, "设置失败", "", "");
                                        break;
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                mView.dismissLoadingDialog();
                                mView.getSecurity(false, "设置失败", "", "");
                            }
                        });
    }

    @Override
    public void setSecurity(String phoneCheck, String noSettingWarning) {
        // The parameters cross over: noSettingWarning is sent as "loginByMsg" and phoneCheck as
        // "findPwByMsg". That matches getSecurity, whose first reported value is findPwByMsg, so
        // the first argument here and the first value there refer to the same setting.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("loginByMsg", noSettingWarning);
        params.put("findPwByMsg", phoneCheck);
        builder.url("https://service.example:8443/usercenter/user/setSecurity.v.2.0").
                post().params(params).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                // Only the success flag and a fixed text reach the view; the
                                // server message is not used.
                                switch (code) {
                                    case "0000":
                                        mView.setSecurity(true, "设置成功");
                                        break;
                                    default:
                                        mView.setSecurity(false, "设置失败");
                                        break;
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                mView.setSecurity(false, "设置失败");
                            }
                        });
    }

    /**
     * 解除第三方绑定
     */
    @Override
    public void unbindWechat() {

        // Sends an empty JSON body and reports only a boolean through onUnBindWechat: true for
        // "0000" and false for every other code or failure.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://service.example:8443/usercenter/wechat/unBindForLoginStatus").
                post().params(new JSONObject()).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            switch (code) {
                                case "0000":
                                    mView.onUnBindWechat(true);
                                    break;
                                default:
                                    mView.onUnBindWechat(false);
                                    break;
                            }
                        },
                        e -> {
                            mView.onUnBindWechat(false);
                        });
    }

    @Override
    public void checkBindMail(int fromType) {
        // Reads the bound e-mail and passes fromType back unchanged in every callback. Outcomes:
        // (true, true, email) when "hasEmail" is "1", (true, false, null) when it is anything
        // else, (false, false, "") for a non-"0000" code, and (false, false, exception message) on
        // error.
        mView.showLoadingDialog();
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        builder.url("https://service.example:8443/usercenter/user/getEmailBindInfo.v.2.0").
                post().params(params).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            mView.dismissLoadingDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            // TextUtils.equals keeps the comparison null-tolerant, though
                            // optString already returns "" for a missing code.
                            if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                                JSONObject object = jsonObject.optJSONObject("data");
                                // "hasEmail" is compared as the string "1", so a JSON number 1
                                // still matches because optString converts it to "1".
                                if (object.optString("hasEmail").equals("1")) {
                                    String email = object.optString("email");
                                    mView.onCheckBindMail(fromType, true, true, email + "");
                                } else {
                                    mView.onCheckBindMail(fromType, true, false, null);
                                }
                            } else {
                                mView.onCheckBindMail(fromType, false, false, "");
                            }
                        },
                        e -> {
                            mView.dismissLoadingDialog();
                            // e.getMessage() can be null, so the fourth argument may be null on
                            // this path as well as in the no-email case.
                            mView.onCheckBindMail(fromType, false, false, e.getMessage());
                        }
                );
    }

    @Override
    public void sendMailVerifyCode(String email) {
        // Requests an e-mail verification code with the fixed type "findWalletPassword" for the
        // given address. Retry is enabled with maxRetryTimes of 1, and the dialog is closed first
        // in both consumers.
        mView.showLoadingDialog();
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("type", "findWalletPassword");
        params.put("email", email);
        builder.url("https://service.example:8443/usercenter/user/sendEmailVerificationCode.v.2.0").
                post().params(params).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            mView.dismissLoadingDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            // "0000" reports the fixed success text; the six listed codes relay
                            // the server message; every other code and any error report the fixed
                            // failure text.
                            switch (code) {
                                case "0000":
                                    mView.onSendMailRes(true, "邮件验证码发送成功");
                                    break;
                                // 参数非法 用户不是绑定的手机  用户不存在 邮件发送错误
                                case "0003":
                                case "2208":
                                case "2603":
                                case "2604":
                                case "2605":
                                case "2607":
                                    mView.onSendMailRes(false, jsonObject.optString("message"));
                                    break;
                                default:
                                    mView.onSendMailRes(false, "邮件验证码发送失败");
                                    break;
                            }
                        },
                        e -> {
                            mView.dismissLoadingDialog();
                            mView.onSendMailRes(false, "邮件验证码发送失败");
                        }
                );

    }

    @Override
    public void hasEmailOrAuth(int type) {
        // No request is made: the type is forwarded to the view synchronously on the caller's
        // thread, and nothing happens when the view is null.
        if (mView != null) {
            mView.hasEmailOrAuth(type);
        }
    }

    /**
     * 忘记钱包密码
     *
     * @param newPwd
     * @param rePwd
     */
    @Override
    public void resetWalletPassword(String newPwd, String rePwd) {
        // Only the new wallet password is sent, as base64 text passed through walletEncrypt, the
        // same encoding used by setWalletPassword. The dialog opens first and is closed in both
        // consumers.
        mView.showLoadingDialog();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("newPassword", AESUtils.walletEncrypt(EncryptUtil.base64Encode(newPwd.getBytes())));
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://service.example:8443/finance/wallet/resetWalletPassword").
                post().params(params).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        mView.dismissLoadingDialog();
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        // Only "0000" succeeds; the server message is never shown here, and every
                        // other code reports the fixed reset-failure text.
                        switch (code) {
                            case "0000":
                                mView.onResetWalletPassword(true, "重置钱包密码成功");
                                break;
                            default:
                                mView.onResetWalletPassword(false, "重置钱包密码失败");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.dismissLoadingDialog();
                        mView.onResetWalletPassword(false, "重置钱包密码失败");
                    }
                });
    }

    /**
     * 解绑支付宝
     *
     * @param psw
     */

    @Override
    public void unbindAliPay(String psw) {
        // The password is sent as plain base64 of its bytes under "inputPassword". Retry is
        // enabled with maxRetryTimes of 1, and the result goes to onUnbindAlipay.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("inputPassword", EncryptUtil.base64Encode(psw.getBytes()));
        builder.url("https://service.example:8443/finance/wallet/unbound").
                post().params(params).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            // "0000" reports the fixed success text, "0601" relays the server
                            // message, and every other code reports the fixed unbind-failure text.
                            switch (code) {
                                case "0000":
                                    mView.onUnbindAlipay(true, "解绑支付宝成功");
                                    break;
                                case "0601":
                                    mView.onUnbindAlipay(false, jsonObject.optString("message"));
                                    //钱包密码错误
                                    break;
                                default:
                                    mView.onUnbindAlipay(false, "解绑支付宝失败");
                                    break;
                            }
                        },
                        e -> {
                            // The stack trace is printed before the view gets the same fixed
                            // failure text used for unknown codes.
                            e.printStackTrace();
                            mView.onUnbindAlipay(false, "解绑支付宝失败");
                        }
                );
    }

    @Override
    public void getAlipayKeyInfo() {
        // Sends an empty JSON body and, on "0000", deserializes "data" into an AlipayInfo that is
        // handed to the view. Every failure passes a null AlipayInfo with the fixed failure text.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://service.example:8443/finance/alipayAuth/getAlipayAuthInfo").
                post().params(new JSONObject()).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            switch (code) {
                                case "0000":
                                    AlipayInfo alipayInfo = FastJsonUtils.getObject(jsonObject.optString("data"), AlipayInfo.class);
                                    mView.onGetAliPayInfo(true, alipayInfo, "获取支付宝信息成功");
                                    break;
                                default:
                                    mView.onGetAliPayInfo(false, null, "获取支付宝信息失败");
                                    break;
                            }
                        },
                        e -> {
                            e.printStackTrace();
                            mView.onGetAliPayInfo(false, null, "获取支付宝信息失败");

                        }
                );
    }

    @Override
    public void authAliPay(AlipayInfo alipayInfo) {
    }

    @Override
    public void saveAlipayInfo(String auth_code) {
        // Forwards auth_code unchanged as "authCode". On "0000" the reply's "data" is deserialized
        // into a WalletInfoBean and passed to onSaveAlipayInfo together with the fixed success
        // text.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("authCode", auth_code);
        builder.url("https://service.example:8443/finance/alipayAuth/authUser").
                post().params(params).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            // "0609", "0610" and "0611" relay the server message with a null bean;
                            // unlisted codes and errors use fixed texts.
                            switch (code) {
                                case "0000":
                                    WalletInfoBean walletInfoBean = FastJsonUtils.getObject(jsonObject.optString("data"), WalletInfoBean.class);
                                    mView.onSaveAlipayInfo(true, walletInfoBean, "绑定支付宝成功");
                                    break;
                                // 用户已存在 重复认证同一个支付宝账号 用户已绑定支付宝
                                case "0609":
                                case "0610":
                                case "0611":
                                    mView.onSaveAlipayInfo(false, null, jsonObject.optString("message"));
                                    break;
                                default:
                                    mView.onSaveAlipayInfo(false, null, "保存支付宝用户信息失败");
                                    break;
                            }
                        },
                        e -> {
                            e.printStackTrace();
                            mView.onSaveAlipayInfo(false, null, "绑定支付宝失败");
                        }
                );
    }

    @Override
    public void getAliPayStatus() {
        // Queries the same getMyWallet endpoint as getUserWalletInfo but reports three flags:
        // bound, has wallet password, request ok. The third flag separates a failed request from a
        // successful one that shows the account as unbound.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://service.example:8443/finance/wallet/getMyWallet").
                post().params(new JSONObject()).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            switch (code) {
                                case "0000":
                                    WalletInfoBean walletInfoBean = FastJsonUtils.getObject(jsonObject.optString("data"), WalletInfoBean.class);
                                    // Both branches report request ok as true and differ only in
                                    // the first flag. For example, alipayBinding 1 with
                                    // hasWalletPassword 0 reports (true, false, true), and
                                    // alipayBinding 0 with hasWalletPassword 1 reports (false,
                                    // true, true).
                                    if (walletInfoBean.alipayBinding == 1) {
                                        mView.onGetAliPayStatus(true, walletInfoBean.hasWalletPassword == 1 ? true : false, true);
                                    } else {
                                        mView.onGetAliPayStatus(false, walletInfoBean.hasWalletPassword == 1 ? true : false, true);
                                    }
                                    break;
                                default:
                                    // Any non-"0000" code reports all three flags false, the same
                                    // as the error path.
                                    mView.onGetAliPayStatus(false, false, false);
                                    break;
                            }
                        },
                        e -> {
                            e.printStackTrace();
                            mView.onGetAliPayStatus(false, false, false);
                        }
                );
    }

    @Override
    public void isSettedSeceret() {
        //判断是否设置密码
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        // Sends an empty ArrayMap to isPwdSet and reports the result through settedSecret2.
        ArrayMap<String, String> params = new ArrayMap<>();
        builder.url("https://service.example:8443/usercenter/user/isPwdSet").
                post().params(params).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String response) throws Exception {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                switch (code) {
                                    case "0000":
                                        // optBoolean without a default treats a missing or
                                        // non-boolean "data" as false, so only an explicit true
                                        // reports the password as set.
                                        boolean isSetted = jsonObject.optBoolean("data");
                                        mView.settedSecret2(isSetted, "");
                                        break;
                                    default:
                                        mView.settedSecret2(false, "");
                                        break;
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors report false like the non-"0000" branch, with a non-empty
                                // second argument that the other branches leave empty.
                                mView.settedSecret2(false, "aa");
                            }
                        });
    }

    @Override
    public void bindWechat(String mobilePhone, String unionId) {
        // The number and unionId are sent as "mobilePhone" and "weixinId" to appThirdUserBind, the
        // same endpoint bindAlipay uses with a different id key.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobilePhone", mobilePhone);
        map.put("weixinId", unionId);
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://service.example:8443/usercenter/city/appThirdUserBind")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only "0000" succeeds, with an empty message. Both failure branches behave
                    // the same: they show the server "message", or the fixed fallback text when it
                    // is empty. For example, code "0009" with no message shows the fallback.
                    if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                        mView.onBindWechat(true, "");
                    } else if (TextUtils.equals("0003", jsonObject.optString("code"))
                            || TextUtils.equals("0009", jsonObject.optString("code"))
                    ) {
                        String msg = jsonObject.optString("message");
                        mView.onBindWechat(false, TextUtils.isEmpty(msg) ? "人气太旺了" : msg);
                    } else {
                        String msg = jsonObject.optString("message");
                        mView.onBindWechat(false, TextUtils.isEmpty(msg) ? "人气太旺了" : msg);
                    }
                }, e -> {
                    // Transport or parse errors always show the fixed fallback text.
                    mView.onBindWechat(false, "人气太旺了");
                });
    }

    @Override
    public void bindAlipay(String mobilePhone, String alipayId) {
        // Same endpoint as bindWechat, but the id is sent under "alipayId".
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("mobilePhone", mobilePhone);
        map.put("alipayId", alipayId);
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://service.example:8443/usercenter/city/appThirdUserBind")
                .post()
                .params(map)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject jsonObject = new JSONObject(response);
                    // Unlike bindWechat, only "0003" and "0009" relay the server message, falling
                    // back to the fixed text when it is empty; every other non-"0000" code shows
                    // the fixed text.
                    if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                        mView.onBindAlipay(true, "");
                    } else if (TextUtils.equals("0003", jsonObject.optString("code"))
                            || TextUtils.equals("0009", jsonObject.optString("code"))
                    ) {
                        String msg = jsonObject.optString("message");
                        mView.onBindAlipay(false, TextUtils.isEmpty(msg) ? "人气太旺了" : msg);
                    } else {
                        mView.onBindAlipay(false, "人气太旺了");
                    }
                }, e -> {
                    mView.onBindAlipay(false, "人气太旺了");
                });
    }


    @Override
    public void updateWechat() {
        // Asks isBinded with an empty JSON body. The view gets true only when the code is "0000"
        // and "data" is boolean true; "0003", every other code and any error all report false.
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://service.example:8443/usercenter/wechat/isBinded")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject jsonObject = new JSONObject(response);
                    if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                        boolean isBind = jsonObject.optBoolean("data");
                        mView.onUpdateWechat(isBind);
                    } else if (TextUtils.equals("0003", jsonObject.optString("code"))) {
                        mView.onUpdateWechat(false);
                    } else {
                        mView.onUpdateWechat(false);
                    }
                }, e -> {
                    mView.onUpdateWechat(false);
                });
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void subscribe() {
    }


    @Override
    public void getEmail() {
        // Reads the same getEmailBindInfo endpoint as checkBindMail but without fromType.
        // Outcomes: (true, email) when "hasEmail" is "1", (true, null) when no e-mail is bound,
        // (false, "") for other codes and (false, exception message) on error, so null and "" mean
        // different things.
        mView.showLoadingDialog();
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        builder.url("https://service.example:8443/usercenter/user/getEmailBindInfo.v.2.0").
                post().params(params).isHaveHeader(true).
                retryWhenFailed(true).maxRetryTimes(1);
        builder.execute().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        response -> {
                            mView.dismissLoadingDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                                JSONObject object = jsonObject.optJSONObject("data");
                                // As in checkBindMail, the flag is compared as the string "1".
                                if (object.optString("hasEmail").equals("1")) {
                                    String email = object.optString("email");
                                    mView.onGetEmail(true, email + "");
                                } else {
                                    mView.onGetEmail(true, null);
                                }
                            } else {
                                mView.onGetEmail(false, "");
                            }
                        },
                        e -> {
                            mView.dismissLoadingDialog();
                            mView.onGetEmail(false, e.getMessage());
                        }
                );
    }

    /**
     * 设置钱包密码
     *
     * @param pwdNew
     */
    @Override
    public void setWalletPsdV1(String pwdNew) {
        // Initial capacity 1 matches the single "newPassword" entry, which is base64 text passed
        // through walletEncrypt as in the other wallet-password calls.
        ArrayMap<String, String> params = new ArrayMap<>(1);
        params.put("newPassword", AESUtils.walletEncrypt(EncryptUtil.base64Encode(pwdNew.getBytes())));
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        // This call sets no retry options, and its outcome goes to onSetWalletPsdV1Result.
        builder.url("https://service.example:8443/finance/wallet/setWalletPasswordV1")
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");

                        // The string code is first mapped to an int, and the second switch decides
                        // the callback from that int. Unlisted strings stay at -1.
                        int codeValue = -1;
                        switch (code){
                            case "0000":
                                codeValue = 0;
                                break;
                            case "0001":
                                codeValue = 1;
                                break;
                            case "0002":
                                codeValue = 2;
                                break;
                            case "0003":
                                codeValue = 3;
                                break;
                            default:
                                codeValue = -1;
                                break;
                        }
                        // Only 0 and 3 have their own branches. For example, "0000" maps to 0 and
                        // reports (true, null); "0003" maps to 3 and relays the server message;
                        // "0001" maps to 1 and "0002" maps to 2, and both fall to default with the
                        // fixed retry text just like -1.
                        switch (codeValue) {
                            case 0:
                                mView.onSetWalletPsdV1Result(true,null);
                                break;
                            case 3:
                                mView.onSetWalletPsdV1Result(false,message);
                                break;
                            default:
                                mView.onSetWalletPsdV1Result(false,"人气太旺了，请重试");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors report the same fixed retry text as an unrecognised code.
                        mView.onSetWalletPsdV1Result(false,"人气太旺了，请重试");
                    }
                });
    }

    @Override
    public void getPersonalDataOfUser() {
        // Sends an empty JSON body and deserializes "data" into a UserPersonalBean on "0000".
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://service.example:8443/usercenter/city/getPersonalData.V.2.0")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    switch (code) {
                        case "0000":
                            UserPersonalBean personalBean = FastJsonUtils.getObject(jsonObject.optString("data"), UserPersonalBean.class);
                            mView.showPersonalDataOfUser(true, personalBean);
                            break;
                        // "2001" still reports true but with a null bean, so the view must accept
                        // success without data. For example, a reply with code "2001" calls
                        // showPersonalDataOfUser(true, null).
                        case "2001":
                            mView.showPersonalDataOfUser(true, null);
                            break;
                        default:
                            // Every other code and the error path report (false, null).
                            mView.showPersonalDataOfUser(false, null);
                            break;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The trace is printed before the view is told of the failure.
                        throwable.printStackTrace();
                        mView.showPersonalDataOfUser(false, null);
                    }
                });
    }

}
