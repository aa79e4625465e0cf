/*
 * Reads and updates a per-payment limit setting over POST requests and reports each outcome to a
 * bound view. bindView stores the view. initData queries the current state. setStatus and
 * setMoneyAmonut both post to the same set endpoint, each with a different pair of parameters.
 * Every response is observed on the Android main thread and parsed as JSON. Only the code "0000"
 * leads to a success callback; any other code, and any error, produces a failure callback.
 */
package com.caldanor.icity.buscode.presenter;

import androidx.collection.ArrayMap;

import com.caldanor.icity.buscode.contract.NoSecurityContract;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class NoSecurityPresenter implements NoSecurityContract.NoSecurityPresenter{

    /**
     * Receives every result. It is null until bindView is called, and each callback checks it, so
     * responses that arrive while no view is bound are dropped.
     */
    private NoSecurityContract.NoSecurityView mNoSecurityView;

    @Override
    public void subscribe() {

    }

    public void bindView(NoSecurityContract.NoSecurityView noSecurityView) {
        mNoSecurityView = noSecurityView;
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void initData() {
        ArrayMap<String, String> queryMap = new ArrayMap<>();
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://www.citypay.example:8443/icitypay/unionPayCode/queryLimitPay")
                .params(queryMap)
                .post() //提交方式  post
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String splashBean) throws Exception {
                        // If the body is not valid JSON, this constructor throws. RxJava then
                        // passes the exception thrown from this consumer to the error consumer
                        // below, which reports failure.
                        JSONObject jsonObject = new JSONObject(splashBean);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            // Only the exact code string "0000" is treated as success. A missing
                            // code gives an empty string from optString and falls to the default
                            // branch.
                            case "0000":
                                JSONObject data = jsonObject.optJSONObject("data");
                                // limitState becomes a boolean by comparison with 1. For example,
                                // data {limitState:1, limitPerPay:500} yields onInitData(true,
                                // true, 500), while a limitState of 0 or an absent one yields
                                // false.
                                int limitState = data.optInt("limitState");
                                int limitPerPay = data.optInt("limitPerPay");
                                if (mNoSecurityView != null) {
                                    mNoSecurityView.onInitData(true, limitState == 1, limitPerPay);
                                }
                                break;
                            default:
                                if (mNoSecurityView != null) {
                                    // Failure reports the limit as off with an amount of 0, the
                                    // same values the error consumer sends.
                                    mNoSecurityView.onInitData(false, false, 0);
                                }
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (mNoSecurityView != null) {
                            mNoSecurityView.onInitData(false, false, 0);
                        }
                    }
                });
    }

    @Override
    public void setStatus(boolean open) {
        ArrayMap<String, String> queryMap = new ArrayMap<>();
        queryMap.put("limitState", String.valueOf(open?1:0));
        queryMap.put("limitPerPay", String.valueOf(300));
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://www.citypay.example:8443/icitypay/unionPayCode/setLimitPay")
                .params(queryMap)
                .post() //提交方式  post
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String splashBean) throws Exception {
                        JSONObject jsonObject = new JSONObject(splashBean);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                if (mNoSecurityView != null) {
                                    // open comes from the method argument, so on success the view
                                    // gets back the state that was requested. Both failure paths
                                    // always report false.
                                    mNoSecurityView.onSetStatus(true, open);
                                }
                                break;
                            default:
                                if (mNoSecurityView != null) {
                                    mNoSecurityView.onSetStatus(false, false);
                                }
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (mNoSecurityView != null) {
                            mNoSecurityView.onSetStatus(false, false);
                        }
                    }
                });
    }

    @Override
    public void setMoneyAmonut(int money) {
        ArrayMap<String, String> queryMap = new ArrayMap<>();
        queryMap.put("limitState", String.valueOf(1));
        queryMap.put("limitPerPay", String.valueOf(money));
        new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://www.citypay.example:8443/icitypay/unionPayCode/setLimitPay")
                .params(queryMap)
                .post() //提交方式  post
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String splashBean) throws Exception {
                        JSONObject jsonObject = new JSONObject(splashBean);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                if (mNoSecurityView != null) {
                                    mNoSecurityView.onSetMoneyAmonut(true, money);
                                }
                                break;
                            default:
                                if (mNoSecurityView != null) {
                                    // Unlike setStatus, the failure callbacks still carry the
                                    // requested amount, so the view receives the same value in
                                    // both outcomes.
                                    mNoSecurityView.onSetMoneyAmonut(false, money);
                                }
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (mNoSecurityView != null) {
                            mNoSecurityView.onSetMoneyAmonut(false, money);
                        }
                    }
                });
    }
}
