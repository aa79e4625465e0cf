/*
 * Handles the alternative sign-in paths: whether a WeChat openId still needs binding, whether the
 * current user is bound, the user's real city, fingerprint login and face login. Each method
 * builds a form from the stored device id or an AESUtils-encrypted phone number, posts it with
 * headers, and maps the reply's "code" field onto one view callback on the main thread. Face login
 * needs two calls in order: getFaceToken obtains a biz_token, which must then be passed to
 * faceLogin together with the meglive_data. Successful logins hand the full response to LoginUtil
 * with the stored context, and the fingerprint and face paths also record an analytics event.
 */
package com.caldanor.comp_user_center.loginregister.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.loginregister.contract.LoginContract;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.fingerprint.FingerprintUtil;
import com.caldanor.icity.ib.util.LoginUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class LoginCheckPresenter implements LoginContract.WeChatCheckPresenter {
    /** The key fingerprint and face login encrypt the phone number with. */
    static final String PHONE_KEY = "SM4_KEY_PLACEHOLDER";

    private LoginContract.WeChatCheckView view;
    /**
     * Handed to LoginUtil.doLogin on each successful login and held for the presenter's lifetime.
     */
    private Context context;

    public LoginCheckPresenter(LoginContract.WeChatCheckView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * Posts the WeChat openId with the device id. On "0000", data's isNeedBind decides the path.
     * When it is true, the view gets success with needBind true and no login happens. When it is
     * false, the user is logged in at once and needBind is reported false. The listed error codes
     * show the server message, and any other code or a failure shows the fallback text, always
     * with needBind true.
     */
    @Override
    public void checkIsBind(String openId) {

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        params.put("openId", openId);

        Observable<String> source = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://www.cityapp.example:8443/usercenter/wechat/isNeedBind").params(params).post().execute();

        source.observeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {

            @Override
            public void accept(String s) throws Exception {

                JSONObject result = new JSONObject(s);
                String code = result.optString("code");
                switch (code) {

                    case "0000":
                        JSONObject data = result.optJSONObject("data");
                        // optBoolean yields false when the key is absent, so a missing flag counts
                        // as not needing binding and triggers an immediate login.
                        Boolean isNeedBind = data.optBoolean("isNeedBind");

                        if (isNeedBind == true) {
                            view.onCheckBind(true, true, "");
                        } else {
                            LoginUtil.getInstance().doLogin(context, result, false, null);
                            view.onCheckBind(true, false, "");
                        }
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
                        view.onCheckBind(false, true, result.optString("message"));
                        break;

                    default:
                        view.onCheckBind(false, true, "人气太旺了");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.onCheckBind(false, true, "人气太旺了");
            }
        });
    }

    /**
     * Asks whether the logged-in user is bound, posting an empty JSON body. Only a "0000" reply
     * can report unbound, using the boolean in "data", which is false if absent. Code "0003", any
     * other code and errors all report true.
     */
    @Override
    public void checkIfUserBinded() {
        Observable<String> source = new ICityHttpOperation.ICityRequestBuilder().url("https://www.cityapp.example:8443/usercenter/wechat/isBinded").post().params(new JSONObject()).isHaveHeader(true).execute();

        source.observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            JSONObject result = new JSONObject(s);
            if (TextUtils.equals("0000", result.optString("code"))) {
                boolean isBinded = result.optBoolean("data");
                view.onCheckUserBinded(isBinded);
            } else if (TextUtils.equals("0003", result.optString("code"))) {
                view.onCheckUserBinded(true);

            } else {
                view.onCheckUserBinded(true);
            }

        }, throwable -> {
            // 接口报错时跳过判断
            view.onCheckUserBinded(true);
        });
    }

    /**
     * Uploads the user's real city code with the stored custId, which reads as 0 when absent. It
     * returns at once if the city code is empty, and nothing from the reply reaches the view.
     */
    @Override
    public void upLoadUserRealLocation() {
        String cityCode = SpHelper.getInstance().getUserInfoBean().getRealCityCodeForUpLoad();
        if (cityCode.equals("")) {
            return;
        }

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("custId", SpHelper.getInstance().readIntPreference("custId", 0) + "");
        params.put("cityCode", cityCode);

        Observable<String> source = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://www.cityapp.example:8443/usercenter/burialPoint/addCustFootPrint").params(params).post().execute();

        // Subscribing is what sends the request. The empty error consumer keeps a failure from
        // reaching RxJava's global error handler.
        source.observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
        }, throwable -> {
        });
    }

    /**
     * The phone comes from FingerprintUtil's current not-logged-in user and is encrypted before
     * sending; no password or code is sent. "0000" logs in, notifies the view and then marks
     * "personFingerLogIn". "2008" and the listed codes report messages, while other codes and
     * transport errors report a generic failure.
     */
    @Override
    public void fingerLogin() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        params.put("mobilePhone", AESUtils.Encrypt(FingerprintUtil.getCurrentUnLoginUser().phone, PHONE_KEY));

        Observable<String> source = new ICityHttpOperation.ICityRequestBuilder().url("https://www.cityapp.example:8443/usercenter/dazhou/fingerprintLogin").post().params(params).isHaveHeader(true).execute();

        source.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject result = new JSONObject(s);
                String code = result.optString("code");

                switch (code) {

                    case "0000":// 登录成功
                        LoginUtil.getInstance().doLogin(context, result, false, null);
                        view.onFingerLogin(true, "登录成功");
                        CountlyUtil.getInstance().markPointWithInfo("personFingerLogIn");
                        break;
                    case "2008":
                        view.onFingerLogin(false, "用户注销中");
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
                        view.onFingerLogin(false, result.optString("message"));
                        break;

                    default:
                        view.onFingerLogin(false, "登录失败");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                view.onFingerLogin(false, "登录失败");
            }
        });

    }

    /**
     * Second step of face login. It sends the biz_token from getFaceToken and the meglive_data
     * along with the encrypted phone from FingerprintUtil.getPhone. The result mapping matches
     * fingerLogin but uses onFaceLogin and the "personFaceLogIn" event.
     */
    @Override
    public void faceLogin(String biz_token, String meglive_data) {

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("deviceToken", SpHelper.getInstance().readStringPreference("DEVICE_ID"));
        params.put("mobilePhone", AESUtils.Encrypt(FingerprintUtil.getPhone(), PHONE_KEY));
        params.put("biz_token", biz_token);
        params.put("meglive_data", meglive_data);

        Observable<String> source = new ICityHttpOperation.ICityRequestBuilder().url("https://www.cityapp.example:8443/usercenter/dazhou/faceLogin").post().params(params).isHaveHeader(true).execute();

        source.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject result = new JSONObject(s);
                String code = result.optString("code");

                switch (code) {

                    case "0000":// 登录成功
                        LoginUtil.getInstance().doLogin(context, result, false, null);
                        view.onFaceLogin(true, "登录成功");
                        CountlyUtil.getInstance().markPointWithInfo("personFaceLogIn");
                        break;
                    case "2008":
                        view.onFaceLogin(false, "用户注销中");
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
                        view.onFaceLogin(false, result.optString("message"));
                        break;

                    default:
                        view.onFaceLogin(false, "登录失败");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                view.onFaceLogin(false, "登录失败");
            }
        });

    }

    /**
     * First step of face login: requests a biz_token for the encrypted phone. Success needs code
     * "0000", a data object and a non-empty biz_token, and then the token itself is passed as the
     * second argument. Every other reply passes the server message instead, and a transport error
     * passes a fixed failure text.
     */
    @Override
    public void getFaceToken() {

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobilePhone", AESUtils.Encrypt(FingerprintUtil.getPhone(), PHONE_KEY));

        Observable<String> source = new ICityHttpOperation.ICityRequestBuilder().url("https://www.cityapp.example:8443/usercenter/user/getTokenForFaceCheck").post().params(params).isHaveHeader(true).execute();

        source.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject result = new JSONObject(s);
                String code = result.optString("code");
                JSONObject data = result.optJSONObject("data");

                switch (code) {

                    case "0000":
                        // optJSONObject returns null when "data" is absent or not an object, so
                        // this check must come before biz_token is read.
                        if (data == null) {
                            view.onFaceToken(false, result.optString("message"));
                            return;
                        }
                        String biz_token = data.optString("biz_token");

                        if (!TextUtils.isEmpty(biz_token)) {
                            view.onFaceToken(true, biz_token);
                        } else {
                            view.onFaceToken(false, result.optString("message"));
                        }
                        break;

                    default:
                        view.onFaceToken(false, result.optString("message"));
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                view.onFaceToken(false, "登录失败");
            }
        });

    }

    @Override
    public void updateImei() {
    }
}
