/*
 * Runs a follow-up face verification: getBizToken fetches a token for a name and an encrypted id
 * card, then verify or confirmFace submits that token with the megliveData string. Each request
 * goes through ICityHttpOperation and is observed on the Android main thread, so view callbacks
 * may touch the UI. Every request's Disposable is collected in one CompositeDisposable. Responses
 * are JSON whose "code" field is "0000" on success, and any other code is turned into user-facing
 * text by getErrorTip. Transport or parsing exceptions reach each subscription's error consumer,
 * which reports a failure to the view.
 */
package com.caldanor.icity.face.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.face.contract.ContinueVerifyContract;
import com.caldanor.icity.face.model.MarkBean;
import com.caldanor.icity.face.model.VerifyBean;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class ContinueVerifyPrensenterImpl implements ContinueVerifyContract.ContinueVerifyPrensenter {

    private static String TAG = "ContinueVerifyPrensenterImpl";
    /**
     * Set once in the constructor; every callback dereferences it.
     */
    private ContinueVerifyContract.ContinueVerifyView mView;
    /**
     * Holds one Disposable per issued request so they can be cancelled as a group.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public ContinueVerifyPrensenterImpl(ContinueVerifyContract.ContinueVerifyView view) {
        mView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        compositeDisposable.clear();
    }

    @Override
    public void getBizToken(String realName, String idCard) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("realName", realName);
        // The id card is encrypted with AESUtils.idCardEncrypt before sending, while realName is
        // sent as given.
        map.put("idCard", AESUtils.idCardEncrypt(idCard));
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        Disposable disposable = builder.url("https://www.cityservice.example:8443/usercenter/user/getTokenForFaceCheck")
                .params(map).isHaveHeader(true).post().execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // getString throws when "code" is missing, and RxJava routes a throw inside
                    // this consumer to the error consumer below, so the view still gets a failure
                    // callback.
                    String code = jsonObject.getString("code");
                    if ("0000".equals(code)) {
                        // data comes from optJSONObject and may be null; a null data or a missing
                        // biz_token also throws here and ends in the error consumer with an empty
                        // message.
                        String bizToken = data.getString("biz_token");
                        // A success code with an empty token is still reported as a failure, and
                        // getErrorTip maps code "0000" to the default busy text.
                        if (!TextUtils.isEmpty(bizToken)) {
                            mView.onGetBizToken(true, bizToken);
                        }else {
                            String msg = getErrorTip(jsonObject,code);
                            mView.onGetBizToken(false, msg);
                        }
                    }else {
                        String msg = getErrorTip(jsonObject,code);
                        mView.onGetBizToken(false, msg);
                    }
                }, throwable -> {
                    // Network and parse failures send an empty message, leaving the wording to the
                    // view.
                    mView.onGetBizToken(false, "");
                    LogProxy.w(TAG, "presenter getBizToken error : ", throwable);
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void verify(String phone, String bizToken, String megliveData, String realName, String idCard) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("realName", realName);
        map.put("idCard", AESUtils.idCardEncrypt(idCard));
        // mobilePhone is sent only when a non-empty phone is given; the other fields are always
        // sent.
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
                    JSONObject data = jsonObject.optJSONObject("data");
                    String code = jsonObject.optString("code");
                    if ("0000".equals(code)) {
                        // Both nested values are JSON strings inside data and are deserialised
                        // separately; optString yields an empty string for an absent key, and a
                        // null data throws into the error consumer.
                        String markInfo = data.optString("markInfo");
                        String accountInfo = data.optString("AccountSecurityInfo");
                        MarkBean markBean = FastJsonUtils.getObject(markInfo, MarkBean.class);
                        VerifyBean verifyBean = FastJsonUtils.getObject(accountInfo,VerifyBean.class);
                        // The success message is fixed text, not taken from the server.
                        mView.onVerify(true, verifyBean, markBean, "实名认证成功");
                    } else {
                        String msg = getErrorTip(jsonObject,code);
                        mView.onVerify(false, null, null, msg);
                    }
                }, throwable -> {
                    LogProxy.e(TAG, "face verify error:", throwable);
                    mView.onVerify(false, null, null,"");
                });
        compositeDisposable.add(appDisposable);
    }

    @Override
    public void confirmFace(String phone, String bizToken, String megliveData) {
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();

        ArrayMap<String, String> map = new ArrayMap<>();
        // Unlike verify, this request sends no name or id card, and it sends mobilePhone
        // unconditionally.
        map.put("mobilePhone", phone);
        map.put("biz_token", bizToken);
        map.put("meglive_data", megliveData);

        Disposable appDisposable = builder.url("https://www.cityservice.example:8443/usercenter/user/faceCheckForPwd").post()
                .params(map).isHaveHeader(true).execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    if ("0000".equals(code)) {
                        // The data field is forwarded to the view as a raw string, whatever its
                        // JSON type.
                        String data = jsonObject.optString("data");
                        mView.confirmFace(true, data);
                    } else {
                        String msg = getErrorTip(jsonObject,code);
                        mView.confirmFace(false, msg);
                    }
                }, throwable -> {
                    LogProxy.e(TAG, "face verify error:", throwable);
                    // Here a thrown error yields fixed failure text rather than the empty string
                    // the other requests send.
                    mView.confirmFace(false, "实名认证失败");
                });
        compositeDisposable.add(appDisposable);
    }

    /**
     * Maps a response code to the message shown to the user. Codes 2411, 2412, 2413, 2418 and 1100
     * pass the server's own "message" through, empty if absent. Other listed codes get fixed text,
     * e.g. "9000" gives the timeout text. Any unlisted code, such as "0000" or "401", gets the
     * default busy text. code must be non-null, because switching on a null String throws.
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
