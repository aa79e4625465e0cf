/*
 * Runs the account-verification face check: getBizToken obtains a token for a name and an id card,
 * verify submits that token with megliveData and learns whether the user is a government user, and
 * untieIdCard unbinds an id card. Requests are built with ICityHttpOperation, observed on the main
 * thread and tracked in a CompositeDisposable. unSubscribe clears the view and disposes them all,
 * so pending callbacks are dropped. Failures reach the view with the server's "message" and are
 * also recorded as MobclickAgent analytics events keyed by operation name.
 */
package com.caldanor.icity.face.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.LoginBean;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.face.contract.FaceAccountVerifyContract;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class FaceAccountVerifyPresenter implements FaceAccountVerifyContract.Presenter {

    private static String TAG = "FaceAccountVerifyActivity";
    /**
     * Set to null by unSubscribe; callbacks dereference it without a check, so they depend on
     * disposal having stopped them first.
     */
    private FaceAccountVerifyContract.View view;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public FaceAccountVerifyPresenter(FaceAccountVerifyContract.View view) {
        this.view = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        view = null;
        // A disposed CompositeDisposable disposes anything added later, so requests issued after
        // this never deliver results.
        compositeDisposable.dispose();
    }

    @Override
    public void getBizToken(boolean isEncrypt, String realName, String idCard) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("realName", realName);
        // isEncrypt chooses between sending the id card AES-encrypted with a fixed key or as
        // given; verify and untieIdCard always encrypt.
        if (isEncrypt) {
            map.put("idCard", AESUtils.Encrypt(idCard, "AES_KEY_16_BYTES"));
        } else {
            map.put("idCard", idCard);
        }
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        Disposable disposable = builder.url("https://www.cityservice.example:8443/usercenter/user/getTokenForFaceCheck")
                .params(map).isHaveHeader(true).post().execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    String code = jsonObject.getString("code");
                    if ("0000".equals(code)) {
                        // A null data or a missing biz_token throws here, and the throw is
                        // delivered to the error consumer.
                        String bizToken = data.getString("biz_token");
                        if (!TextUtils.isEmpty(bizToken)) {
                            view.onGetBizToken(true, bizToken);
                            // This return is the only success exit; a "0000" response with an
                            // empty token falls through to the failure report below.
                            return;
                        }
                    }
                    // Failure text is the server message, or the default busy text when that is
                    // empty or absent. For example, {"code":"0000","data":{"biz_token":""}} ends
                    // here with the default text.
                    String msg = TextUtils.isEmpty(jsonObject.optString("message")) ? "人气太旺了，请稍后再试！" : jsonObject.optString("message");
                    view.onGetBizToken(false, msg);
                }, throwable -> {
                    view.onGetBizToken(false, "");
                    // Records a "getBizToken" analytics event with the exception message as its
                    // label, which may be null.
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "getBizToken", throwable.getMessage());
                    LogProxy.w(TAG, "presenter getBizToken error : ", throwable);
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void verify(String phone, String bizToken, String megliveData, String realName, String idCard) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        // This request names the field "name", while getBizToken sends "realName".
        map.put("name", realName);
        map.put("idCard", AESUtils.Encrypt(idCard, "AES_KEY_16_BYTES"));

        if (!TextUtils.isEmpty(phone)) {
            map.put("mobilePhone", phone);
        }
        map.put("biz_token", bizToken);
        map.put("meglive_data", megliveData);
        Disposable appDisposable = builder.url("https://www.cityservice.example:8443/usercenter/dazhou/realNameAuth").post()
                .params(map).isHaveHeader(true).execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    if ("0000".equals(code)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // optBoolean returns false when isGovUser is missing, so an absent
                            // flag is treated as an ordinary user.
                            boolean isGovUser = data.optBoolean("isGovUser");
                            if (isGovUser) {
                                // 用户为政务用户
                                String govUserJsonString = data.optString("govUser");
                                LoginBean.GovUser govUser = FastJsonUtils.getObject(govUserJsonString, LoginBean.GovUser.class);
                                // On success the view gets back the caller's own realName, idCard
                                // and phone, with phone in the msg slot; only govUser comes from
                                // the response.
                                view.onVerify(true, realName, idCard, phone, govUser);
                            } else {
                                view.onVerify(true, realName, idCard, phone, null);
                            }
                        }else {
                            // A "0000" response without data still counts as success, with no
                            // government user.
                            view.onVerify(true, realName, idCard, phone, null);
                        }
                    } else {
                        // The failure text comes straight from the server, may be empty, and is
                        // passed on unchanged.
                        String msg = jsonObject.optString("message");
                        MobclickAgent.onEvent(BaseApplication.getInstance(), "verify", msg);
                        view.onVerify(false, null, null, msg, null);
                    }
                }, throwable -> {
                    LogProxy.e(TAG, "face verify error:", throwable);
                    view.onVerify(false, null, null, "", null);
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "verify", throwable.getMessage());
                });
        compositeDisposable.add(appDisposable);
    }

    @Override
    public void untieIdCard(String idCard) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> map = new ArrayMap<>();
        // Only the encrypted id card is sent.
        map.put("idCard", AESUtils.Encrypt(idCard, "AES_KEY_16_BYTES"));
        Disposable appDisposable = builder.url("https://www.cityservice.example:8443/usercenter/dazhou/untieIdCard").post()
                .params(map).isHaveHeader(true).execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    if ("0000".equals(code)) {
                        // Success carries an empty message.
                        view.onUntieIdCard(true, "");
                    } else {
                        String msg = jsonObject.optString("message");
                        MobclickAgent.onEvent(BaseApplication.getInstance(), "onUntieIdCard", msg);
                        view.onUntieIdCard(false, msg);
                    }
                }, throwable -> {
                    LogProxy.e(TAG, "face verify error:", throwable);
                    // An exception here is reported through onUntieIdCard and is logged under the
                    // "verify" event.
                    view.onUntieIdCard(false, "");
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "verify", throwable.getMessage());
                });
        compositeDisposable.add(appDisposable);
    }

    @Override
    public void getPhoneByIdCard(String idCard) {
    }

    /**
     * Maps a response code to user-facing text with the same table as
     * ContinueVerifyPrensenterImpl. For example, "2411" passes the server message through, "413"
     * gives the image-too-large text, and an unlisted code gives the default busy text.
     */
    private String getErrorTip(JSONObject jsonObject, String code) {
        String msg;
        switch (code) {
            case "2000":
                msg = "认证失败，请调节光线和角度后重试";
                break;
            case "2411":
            case "2412":
            case "2413":
            case "2418":
                msg = jsonObject.optString("message");
                break;
            case "3000":
                msg = "认证失败，请检查姓名和身份证号，并调整光线和角度后重试";
                break;
            case "4100":
                msg = "认证失败，请确保是本人操作";
                break;
            case "4200":
                msg = "认证失败，请检查APP的手机权限";
                break;
            case "6000":
                msg = "认证失败，好像网络有点儿问题";
                break;
            case "9000":
                msg = "认证失败，操作超时";
                break;

            case "1100":
                msg = jsonObject.optString("message");
                break;

            case "400":
                msg = "认证失败，请重试或联系客服";
                break;
            case "403":
                msg = "抱歉，发生一点儿问题，请重试或联系客服";
                break;
            case "404":
                msg = "抱歉，请重试";
                break;
            case "413":
                msg = "上传的图片太大了";
                break;
            case "429":
                msg = "抱歉，刚才有点儿忙没收到，请重试一下";
                break;
            case "500":
                msg = "好尴尬，发生一点儿问题，请重试或联系客服";
                break;
            default:
                msg = "人气太旺了，请稍后再试！";
                break;
        }
        return msg;
    }
}
