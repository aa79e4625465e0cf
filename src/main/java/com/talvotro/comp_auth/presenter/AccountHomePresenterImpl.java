/*
 * Asks a remote endpoint whether the cached user passes the foreigner check and reports a yes or
 * no to the view. The request is built from the stored real name and ID card, and the response is
 * handled on the main thread. The view callback always receives null as its second argument.
 */
package com.talvotro.comp_auth.presenter;

import androidx.collection.ArrayMap;

import com.talvotro.comp_auth.contract.AccountVerifyHomeContract;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONObject;

public class AccountHomePresenterImpl implements AccountVerifyHomeContract.AccountVerifyPresenter {

    private AccountVerifyHomeContract.AccountVerifyView verifyView;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public AccountHomePresenterImpl(AccountVerifyHomeContract.AccountVerifyView verifyView) {
        this.verifyView = verifyView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void checkIfForeignerVerify() {
        // The type field is sent empty. Name and ID card come from the user info cached by
        // SpHelper, so that info must be loaded before this call.
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("type","");
        params.put("name", SpHelper.getInstance().getUserInfoBean().getRealName());
        params.put("idCard", SpHelper.getInstance().getUserInfoBean().getIdcard());
        disposables.add(new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.service.example:8443/foreignersauthentication/foreignerAuthentic/judgeForeigner")
                .post()
                .isHaveHeader(true)
                .params(params)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject object = new JSONObject(s);
                    String code = object.optString("code");
                    // Only code "0009" yields true. "0007", any other code, and any request error
                    // (handled below) all report false.
                    switch (code) {
                        case "0009" :
                            verifyView.onCheckIfForeignerVerifyResult(true,null);
                            break;
                        case "0007" :
                        default :
                            verifyView.onCheckIfForeignerVerifyResult(false,null);
                            break;
                    }
                },throwable -> {
                    verifyView.onCheckIfForeignerVerifyResult(false,null);
                }));
    }

    @Override
    public void unSubscribe() {
        disposables.clear();
    }
}
