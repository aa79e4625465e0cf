/*
 * Requests a payment QR code for a card and confirms a pending consumption with the user's payment
 * password, reporting each result to the view given to the constructor. Both methods build a
 * parameter map, post it, and translate the server's code field into an integer status plus a
 * message or bean. Any password is encrypted with a fresh AES key, and that key is itself sent
 * through publicEncrypt. getBusCode echoes the caller's BusCodeStatusBean back in every callback.
 * confirmConsume reports only a status with an optional string.
 */
package com.caldanor.icity.buscode.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.buscode.contract.ConfirmPasswordContract;
import com.caldanor.icity.buscode.model.BusCodeBean;
import com.caldanor.icity.buscode.model.BusCodeStatusBean;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class ConfirmPasswordPresenter implements ConfirmPasswordContract.ConfirmPasswordPresenter {
    /**
     * Fixed at construction. getBusCode checks it for null before each callback, while
     * confirmConsume calls it directly.
     */
    private ConfirmPasswordContract.ConfirmPasswordView mConfirmPasswordView;

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public ConfirmPasswordPresenter(ConfirmPasswordContract.ConfirmPasswordView view) {
        mConfirmPasswordView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * Each optional input changes the request: a null password omits aesKey and payPassword, a
     * null gps omits gps, and an empty faceData omits certifyId. cardId always comes from
     * busCodeStatusBean, so that bean must be non-null.
     */
    @Override
    public void getBusCode(final BusCodeStatusBean busCodeStatusBean, String deviceId, String sourceIp, String password, String gps, String faceData) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if (password != null) {
            String originalKey = AESUtils.getKey();
            // The password is Base64-encoded first, then AES-encrypted with the session key. The
            // key goes along through publicEncrypt so the server can decrypt it.
            String encryptPassWord = AESUtils.Encrypt(EncryptUtil.base64Encode(password.getBytes()), originalKey);
            params.put("aesKey", AESUtils.publicEncrypt(originalKey,
                    AESUtils.getPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTmye3AnBy/X/gKyjn1H+LD0tV6OP0hexPA/pgkevwNFXhulgF5OljYmO66iSoz1xoXZtCfQA/KJbE9i1vEOS0Sr0h8o06XQ5ip0/qZRjn0VdPbko6j0csIk3uVP/QZR4Xm1yW+neyHpIYDO4wG2hLvrPa25oxtAb3XKE1TBTOrQIDAQAB")));
            params.put("payPassword", encryptPassWord);
        }
        params.put("cardId", busCodeStatusBean.getCardId());
        params.put("deviceId", deviceId);
        if (gps != null) {
            params.put("gps", gps);
        }
        if (!TextUtils.isEmpty(faceData)) {
            // Only the presence of faceData matters here. Its value is not sent, just a fixed
            // certifyId of "1".
            params.put("certifyId", "1");
        }
        params.put("sourceIp", sourceIp);
        ICityHttpOperation.ICityRequestBuilder requestBuilder = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://api.example:8443/colorfulstonebus/busPay/createPayQR").params(params).post();
        mCompositeDisposable.add(requestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        String data = jsonObject.optString("data");
                        // Success needs both code "0000" and a non-null bean from getObject. A
                        // null bean is reported as status 110 with the generic busy text.
                        BusCodeBean busCodeBean = FastJsonUtils.getObject(data, BusCodeBean.class);
                        if (busCodeBean != null) {
                            if (mConfirmPasswordView != null) {
                                // Status 140 with an empty message signals success and carries the
                                // parsed bean.
                                mConfirmPasswordView.onGetBusCode(140, busCodeStatusBean, busCodeBean, "");
                            }
                        } else {
                            if (mConfirmPasswordView != null) {
                                mConfirmPasswordView.onGetBusCode(110, busCodeStatusBean, null, "人气太旺了");
                            }
                        }
                        break;
                    case "0003":
                        if (mConfirmPasswordView != null) {
                            mConfirmPasswordView.onGetBusCode(130, busCodeStatusBean, null, "未登录");
                        }
                        break;
                    case "0095":
                        if (mConfirmPasswordView != null) {
                            String message = jsonObject.optString("message");
                            // For "0095" the server message is used when present. The
                            // wrong-password text is only a fallback.
                            mConfirmPasswordView.onGetBusCode(210, busCodeStatusBean, null, !TextUtils.isEmpty(message) ? message : "密码错误");
                        }
                        break;
                    case "0096":
                        if (mConfirmPasswordView != null) {
                            String message = jsonObject.optString("message");
                            // For "0096" the failNum value is carried in the orderNumber field of
                            // a new BusCodeBean. Without a data object the bean is still sent,
                            // with orderNumber unset.
                            JSONObject data1 = jsonObject.optJSONObject("data");
                            BusCodeBean busCodeBean1 = new BusCodeBean();
                            if (data1 != null) {
                                busCodeBean1.setOrderNumber(data1.optString("failNum"));
                            }
                            mConfirmPasswordView.onGetBusCode(230, busCodeStatusBean, busCodeBean1, !TextUtils.isEmpty(message) ? message : "密码错误");
                        }
                        break;
                    case "0097":
                        if (mConfirmPasswordView != null) {
                            // For "0097" the message slot carries back the password that was
                            // submitted, or an empty string when none was, instead of server text.
                            mConfirmPasswordView.onGetBusCode(340, busCodeStatusBean, null, TextUtils.isEmpty(password) ? "" : password);
                        }
                        break;
                    case "0098":
                        if (mConfirmPasswordView != null) {
                            String message = jsonObject.optString("message");
                            // For "0098" the fallback text says that face verification failed.
                            mConfirmPasswordView.onGetBusCode(360, busCodeStatusBean, null, TextUtils.isEmpty(message) ? "人脸验证不通过" : message);
                        }
                        break;
                    default:
                        if (mConfirmPasswordView != null) {
                            String message = jsonObject.optString("message");
                            mConfirmPasswordView.onGetBusCode(110, busCodeStatusBean, null, !TextUtils.isEmpty(message) ? message : "人气太旺了");
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Thrown exceptions become status 110, including a JSONException from the success
                // consumer that RxJava routes here.
                throwable.printStackTrace();
                if (mConfirmPasswordView != null) {
                    mConfirmPasswordView.onGetBusCode(110, busCodeStatusBean, null, "人气太旺了");
                }
            }
        }));
    }

    /**
     * password must be non-null because it is encrypted unconditionally. The QR, voucher and
     * reserved values are sent as given, and results arrive through onConfirmConsume as a status
     * and one string.
     */
    @Override
    public void confirmConsume(String password, String qrNo, String voucherNum, String upReserved, String reqReserved, String cardId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        String originalKey = AESUtils.getKey();
        String encryptPassWord = AESUtils.Encrypt(EncryptUtil.base64Encode(password.getBytes()), originalKey);
        params.put("aesKey", AESUtils.publicEncrypt(originalKey,
                AESUtils.getPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTmye3AnBy/X/gKyjn1H+LD0tV6OP0hexPA/pgkevwNFXhulgF5OljYmO66iSoz1xoXZtCfQA/KJbE9i1vEOS0Sr0h8o06XQ5ip0/qZRjn0VdPbko6j0csIk3uVP/QZR4Xm1yW+neyHpIYDO4wG2hLvrPa25oxtAb3XKE1TBTOrQIDAQAB")));
        params.put("payPassword", encryptPassWord);
        params.put("qrNo", qrNo);
        params.put("voucherNum", voucherNum);
        params.put("upReserved", upReserved);
        params.put("reqReserved", reqReserved);
        ICityHttpOperation.ICityRequestBuilder requestBuilder = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://api.example:8443/icitypay/unionPayCode/addnOpNotif").params(params).post();
        mCompositeDisposable.add(requestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        ConfirmPasswordPresenter.this.mConfirmPasswordView.onConfirmConsume(140, null);
                        break;
                    case "0095":
                        // Status 210 passes the server message directly. It is an empty string if
                        // the response has none.
                        ConfirmPasswordPresenter.this.mConfirmPasswordView.onConfirmConsume(210, jsonObject.optString("message"));
                        break;
                    case "0096":
                        JSONObject data = jsonObject.optJSONObject("data");
                        // When "0096" arrives without a data object, no callback is made at all,
                        // unlike every other branch.
                        if (data != null) {
                            String failNum = data.optString("failNum");
                            ConfirmPasswordPresenter.this.mConfirmPasswordView.onConfirmConsume(230, failNum);
                        }
                        break;
                    default:
                        // Any other code, like any thrown error below, gives status 110 with a
                        // null string.
                        ConfirmPasswordPresenter.this.mConfirmPasswordView.onConfirmConsume(110, null);
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                ConfirmPasswordPresenter.this.mConfirmPasswordView.onConfirmConsume(110, null);
            }
        }));
    }
}
