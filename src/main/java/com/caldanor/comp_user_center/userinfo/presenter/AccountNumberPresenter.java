/*
 * Sets the user's city account on the server and reports the outcome to the view, with the
 * server's message on failure.
 */
package com.caldanor.comp_user_center.userinfo.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.ServerUrl;
import com.caldanor.comp_user_center.userinfo.contract.AccountNumberContract;
import com.caldanor.icity.ib.ICityHttpOperation;

import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AccountNumberPresenter implements AccountNumberContract.AccountNumberPresenter {

    private AccountNumberContract.AccountNumberView mView;

    public AccountNumberPresenter(AccountNumberContract.AccountNumberView view) {
        this.mView = view;
    }

    @Override
    public void setCityAccount(String cityAccount) {
        mView.showLoadingProgress();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("cityAccount", cityAccount);
        new ICityHttpOperation.ICityRequestBuilder()
                .url(ServerUrl.SET_CITY_ACCOUNT)
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    mView.hideLoadingProgress();
                    JSONObject json = new JSONObject(response);
                    if (TextUtils.equals("0000", json.optString("code"))) {
                        mView.showCityAccount(true, "");
                    } else {
                        mView.showCityAccount(false, json.optString("message"));
                    }
                }, throwable -> {
                    mView.hideLoadingProgress();
                    mView.showCityAccount(false, "");
                });
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }
}
