/*
 * Drives a bind-and-register screen through three independent server calls, each reporting to one
 * view on the main thread: checking whether a phone number is registered, requesting an SMS code,
 * and registering with a params map. Replies are JSON objects, and only "code" "0000" counts as
 * success. getVerifyCode does not work out whether the user is new. It echoes back the flag and
 * type it was given, such as the isNew value the view received earlier through onNewUser. No state
 * is kept between calls apart from the view and context.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.loginregister.contract.WeChatBindContract;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class WeChatBindPresenter implements WeChatBindContract.Presenter {

    private WeChatBindContract.View view;
    /**
     * Context handed to LoginUtil.doLogin after a successful registration. It is held for as long
     * as the presenter lives.
     */
    private Context context;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public WeChatBindPresenter(WeChatBindContract.View view,Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        disposables.clear();
    }

    @Override
    public void bindWeChat(ArrayMap<String, String> params) {

        disposables.add(new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://www.usercenter.example:8443/usercenter/dazhou/userRegister")
                .params(params).maxRetryTimes(0)
                .post().execute()
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                        // A body that is not a JSON object throws here, and RxJava 2 passes the
                        // exception to the error consumer, which reports the generic failure text.
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                LoginUtil.getInstance().doLogin(context, jsonObject, true, "");
                                view.onBindWeChat(true, "");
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
                            case "2602":
                                // The listed codes, including 2602, forward the server's message.
                                // Any other code, including the empty one from a missing field,
                                // gets the generic failure text.
                                view.onBindWeChat(false, jsonObject.optString("message"));
                                break;
                            default:
                                view.onBindWeChat(false, "登录失败");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onBindWeChat(false, "登录失败");
                    }
                }));

    }

    @Override
    public void isNewUser(String phone) {
        // Only the phone number is sent.
        ArrayMap<String,String> para = new ArrayMap<>();
        para.put("mobilePhone",phone);
        disposables.add(new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true)
                .url("https://www.usercenter.example:8443/usercenter/dazhou/checkUserExist")
                .params(para).maxRetryTimes(0)
                .post().execute()
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                boolean isNew;
                                // data == 1 means the user already exists
                                int data = jsonObject.optInt("data",0);
                                // Worked values: data 1 gives isNew false. A data of 0, any other
                                // number, or a missing field (optInt falls back to 0) gives isNew
                                // true.
                                isNew = data != 1;
                                view.onNewUser(true, isNew, "");
                                break;
                            default:
                                // The false isNew passed here carries no meaning. The first
                                // argument marks the call itself as failed, so the view must check
                                // it before reading the second.
                                view.onNewUser(false, false, "人气太旺了");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.onNewUser(false, false, "人气太旺了");
                    }
                }));

    }

    @Override
    public void getVerifyCode(String phoneNumber, String type, boolean isNewUser) {
        // Fetches the shared LoginRemoteDataSource instance on each call instead of keeping it in
        // a field.
        disposables.add(LoginRemoteDataSource.getInstance().getCode(phoneNumber,type).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        view.showVerifyCode(true,isNewUser, "验证码发送成功",type);
                        break;
                    case "2001":
                    case "2201":
                    case "2204":
                    case "2209":
                    case "2210":
                    case "2401":
                    case "2404":
                    // 2202 is not in this list, so it falls to the default branch. For example,
                    // "2202" shows the fixed prefix followed by "[2202]".
                    case "2609":
                        view.showVerifyCode(false,isNewUser, jsonObject.optString("message"),type);
                        break;
                    case "2608":
                        view.showVerifyCode(false, isNewUser,"该账户关闭了短信登录功能",type);
                        break;
                    default:
                        view.showVerifyCode(false, isNewUser,"人气太旺了[" + code + "]",type);
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures still echo isNewUser and type, so the view keeps its context for a
                // retry.
                view.showVerifyCode(false, isNewUser,"人气太旺了", type);
            }
        }));

    }
}
