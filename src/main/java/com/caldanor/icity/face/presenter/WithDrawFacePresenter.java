/*
 * Cancels an account after a face check: getBizToken fetches a token for a name and an encrypted
 * id card, then withDrawFace posts that token, megliveData and the same identity to the
 * cancellation endpoint. Both requests are observed on the main thread and tracked in a
 * CompositeDisposable, which unSubscribe disposes after dropping the view. Error text for a failed
 * token request comes from FaceVerifyResponseHandler.getErrorTip.
 */
package com.caldanor.icity.face.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.face.FaceVerifyResponseHandler;
import com.caldanor.icity.face.contract.WithDrawFaceContract;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class WithDrawFacePresenter implements WithDrawFaceContract.Presenter {

    private WithDrawFaceContract.View mView;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private String TAG = "WithDrawFacePresenter";

    public WithDrawFacePresenter(WithDrawFaceContract.View view) {
        mView = view;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
        mView = null;
        // Once disposed, the composite immediately disposes any request added later, so the
        // presenter delivers no results after this.
        compositeDisposable.dispose();
    }

    @Override
    public void getBizToken(String realName, String idCard) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("realName", realName);
        map.put("idCard", AESUtils.idCardEncrypt(idCard));
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        Disposable disposable = builder.url("https://www.cityservice.example:8443/usercenter/user/getTokenForFaceCheck")
                .params(map).isHaveHeader(true).post().execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // getString throws on a missing code, and a null data or missing biz_token
                    // throws on the next lines. RxJava hands these throws to the error consumer,
                    // which reports failure with an empty message.
                    String code = jsonObject.getString("code");
                    if ("0000".equals(code)) {
                        String bizToken = data.getString("biz_token");
                        // A "0000" response with an empty token is still a failure, and it is
                        // passed to getErrorTip with code "0000".
                        if (!TextUtils.isEmpty(bizToken)) {
                            mView.onGetBizToken(true, bizToken);
                        } else {
                            String msg = FaceVerifyResponseHandler.getErrorTip(jsonObject, code);
                            mView.onGetBizToken(false, msg);
                        }
                    } else {
                        String msg = FaceVerifyResponseHandler.getErrorTip(jsonObject, code);
                        mView.onGetBizToken(false, msg);
                    }
                }, throwable -> {
                    mView.onGetBizToken(false, "");
                    LogProxy.w(TAG, "presenter getBizToken error : ", throwable);
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void withDrawFace(String bizToken, String megliveData, String realName, String idCard) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("biz_token", bizToken);
        map.put("meglive_data", megliveData);
        map.put("realName", realName);
        // The id card gets the same idCardEncrypt encoding as in getBizToken.
        map.put("idCard", AESUtils.idCardEncrypt(idCard));
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        Disposable disposable = builder.url("https://www.cityservice.example:8443/usercenter/cancellation/cancellationByFaceCheck")
                .params(map).isHaveHeader(true).post().execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    JSONObject jsonObject = new JSONObject(result);
                    // The message is read before the code so it can serve as failure text. A blank
                    // message falls back to the default busy text, e.g. {"code":"1001"} with no
                    // message yields that default.
                    String msg = jsonObject.optString("message");
                    String code = jsonObject.getString("code");
                    if ("0000".equals(code)) {
                        // Success reports an empty message.
                        mView.onWithDrawFace(true, "");
                    } else {
                        mView.onWithDrawFace(false, TextUtils.isEmpty(msg) ? "人气太旺了，请稍后再试！" : msg);
                    }
                }, throwable -> {
                    // Exceptions, including a missing code, report failure with an empty message,
                    // leaving the wording to the view.
                    mView.onWithDrawFace(false, "");
                    LogProxy.w(TAG, "presenter getBizToken error : ", throwable);
                });
        compositeDisposable.add(disposable);
    }
}
