/*
 * Combines two independent requests, each reported to the bound view through its own callback.
 * getCodes fetches a fixed page's list of CodeItemBean entries, and getDaZhouCode fetches a single
 * generated code string. The two share only the view field and each turns the response's code
 * field into a success flag, with only "0000" counting as success. Every failure, including thrown
 * errors, still produces exactly one callback while a view is bound.
 */
package com.caldanor.icity.buscode.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.buscode.contract.DemoCodesContract;
import com.caldanor.icity.buscode.model.CodeItemBean;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONObject;

public class DemoCodesPresenter implements DemoCodesContract.Presenter {
    /**
     * Set by bindView and read inside both requests' consumers. While it is null, results from
     * either request are dropped.
     */
    private DemoCodesContract.View mCodesView;

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    public void bindView(DemoCodesContract.View view) {
        mCodesView = view;
    }

    @Override
    public void getCodes() {
        ArrayMap<String, String> params = new ArrayMap<>();
        // This is the same fixed page code that CodesPresenter.getCodes posts, so both list
        // requests fetch the same page.
        params.put("pageCode", "H_dazhouECode");
        ICityHttpOperation.ICityRequestBuilder requestBuilder = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://api.example:8443/operation/dynamicPage/getPageList").params(params).post();
        requestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        String data = jsonObject.optString("data");
                        // Empty data is failure. Otherwise the string is parsed into beans before
                        // the view is checked, so a parse exception goes to the error consumer.
                        if (TextUtils.isEmpty(data)) {
                            if (mCodesView != null) {
                                mCodesView.onGetCodes(false, false, null);
                            }
                        } else {
                            ArrayList<CodeItemBean> codeItemBeans = FastJsonUtils.getArray(data, CodeItemBean.class);
                            if (mCodesView != null) {
                                // The middle flag is false on every path of this method.
                                mCodesView.onGetCodes(true, false, codeItemBeans);
                            }
                        }
                        break;

                    default:
                        if (mCodesView != null) {
                            mCodesView.onGetCodes(false, false, null);
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (mCodesView != null) {
                    mCodesView.onGetCodes(false, false, null);
                }
            }
        });
    }

    @Override
    public void getDaZhouCode() {
        // The code request takes no parameters, so the map is posted empty.
        ArrayMap<String, String> params = new ArrayMap<>();
        ICityHttpOperation.ICityRequestBuilder requestBuilder = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://api.example:8443/icitypay/eCard/genCodeNo").params(params).post();
        requestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        // On "0000" the data field is passed as the code. A missing field gives an
                        // empty string with success still true.
                        String codeStr = jsonObject.optString("data");
                        if (mCodesView != null) {
                            mCodesView.onGetDaZhouCode(true, codeStr);
                        }
                        break;

                    default:
                        String message = jsonObject.optString("message");
                        if (mCodesView != null) {
                            // The server message is used when present and the generic busy text
                            // otherwise. Thrown errors always get the busy text.
                            mCodesView.onGetDaZhouCode(false, TextUtils.isEmpty(message) ? "人气太旺了" : message);
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                if (mCodesView != null) {
                    mCodesView.onGetDaZhouCode(false, "人气太旺了");
                }
            }
        });
    }
}
