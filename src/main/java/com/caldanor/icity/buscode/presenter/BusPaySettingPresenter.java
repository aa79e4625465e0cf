/*
 * Sends the user's payment password to the close-QR-code endpoint and reports the outcome to a
 * bound view. closeQRCode builds an encrypted parameter map, posts it, and switches on the
 * response's code field. Every branch and the error path end in one onCloseQRCode call on the main
 * thread. bindView must run first, because results are dropped while no view is held.
 */
package com.caldanor.icity.buscode.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.buscode.contract.BusPaySettingContract;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class BusPaySettingPresenter implements BusPaySettingContract.BusPaySettingPresenter {
    /**
     * Set only by bindView. Each callback checks it for null, so a response that arrives with no
     * view bound is discarded without notice.
     */
    private BusPaySettingContract.BusPaySettingView mBusPaySettingView;

    public void bindView(BusPaySettingContract.BusPaySettingView busPaySettingView) {
        mBusPaySettingView = busPaySettingView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void closeQRCode(String payPassword) {
        ArrayMap<String, String> params = new ArrayMap<>();
        String originalKey = AESUtils.getKey();
        // The password bytes are Base64-encoded and then AES-encrypted with a fresh key from
        // AESUtils.getKey. payPassword must not be null, because getBytes would throw.
        String encryptPassWord = AESUtils.Encrypt(EncryptUtil.base64Encode(payPassword.getBytes()), originalKey);
        // The same session key is sent along with the ciphertext, passed through publicEncrypt
        // with the embedded public key, so the server receives both.
        params.put("aesKey", AESUtils.publicEncrypt(originalKey,
                AESUtils.getPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCTmye3AnBy/X/gKyjn1H+LD0tV6OP0hexPA/pgkevwNFXhulgF5OljYmO66iSoz1xoXZtCfQA/KJbE9i1vEOS0Sr0h8o06XQ5ip0/qZRjn0VdPbko6j0csIk3uVP/QZR4Xm1yW+neyHpIYDO4wG2hLvrPa25oxtAb3XKE1TBTOrQIDAQAB")));
        params.put("payPassword", encryptPassWord);
        ICityHttpOperation.ICityRequestBuilder requestBuilder = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://api.example:8443/icitypay/unionPayCode/closeQrcode").params(params).post();
        requestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                // optString returns an empty string rather than null for a missing code, so the
                // switch cannot throw and such a response falls to default.
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        if (mBusPaySettingView != null) {
                            mBusPaySettingView.onCloseQRCode(true, "");
                        }

                        break;
                    case "0601":
                        if (mBusPaySettingView != null) {
                            mBusPaySettingView.onCloseQRCode(false, "钱包密码错误");
                        }

                        break;
                    default:
                        if (mBusPaySettingView != null) {
                            String message = jsonObject.optString("message");
                            mBusPaySettingView.onCloseQRCode(false, TextUtils.isEmpty(message) ? "人气太旺了" : message);
                        }

                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Runs on network failures and, because RxJava routes exceptions thrown in the
                // success consumer here, on unparseable response bodies too.
                throwable.printStackTrace();
                if (mBusPaySettingView != null) {
                    mBusPaySettingView.onCloseQRCode(false, "人气太旺了");
                }
            }
        });
    }
}
