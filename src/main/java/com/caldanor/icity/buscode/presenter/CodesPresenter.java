/*
 * Loads the list of code entries for a dynamic page and, separately, the URL of a health-code
 * page, reporting each to the bound view. getCodes posts a fixed page code and turns the data
 * string into CodeItemBean objects. getHealthUrl posts a fixed code type and passes back the list
 * it was given, together with the URL or a login/auth marker. The two requests are independent and
 * share only the view field, so the view decides when to call each.
 */
package com.caldanor.icity.buscode.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.buscode.contract.CodesContract;
import com.caldanor.icity.buscode.model.CodeItemBean;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CodesPresenter implements CodesContract.Presenter {
    /**
     * Set by bindView and read inside every consumer. While it is null, all results from both
     * requests are dropped.
     */
    private CodesContract.View mCodesView;

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    public void bindView(CodesContract.View view) {
        mCodesView = view;
    }

    @Override
    public void getCodes() {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The page code is fixed, so this presenter always requests the same page.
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
                        // An empty data string is treated as failure, not as an empty list.
                        if (TextUtils.isEmpty(data)) {
                            if (mCodesView != null) {
                                mCodesView.onGetCodes(false, false, null);
                            }
                        } else {
                            // Parsing happens before the view check, so it runs even with no view
                            // bound. A parse exception is routed to the error consumer by RxJava.
                            ArrayList<CodeItemBean> codeItemBeans = FastJsonUtils.getArray(data, CodeItemBean.class);
                            if (mCodesView != null) {
                                // The second flag is false in every branch of this method.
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

    /**
     * The caller's list is not read or changed here. Both consumers capture it and hand it back
     * unchanged in every callback, so the view can pair the URL with it.
     */
    @Override
    public void getHealthUrl(List<CodeItemBean> codeItemBeans) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("codeType", "NM_SHOW_ACCESS_CARD");
        ICityHttpOperation.ICityRequestBuilder requestBuilder = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://api.example:8443/healthcode-mengsuban/healthCode/getIHealthCodeH5Url").params(params).post();
        requestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        String data = jsonObject.optString("data");
                        // On "0000" the data string itself is the URL. An empty one counts as
                        // failure with a null URL.
                        if (TextUtils.isEmpty(data)) {
                            if (mCodesView != null) {
                                mCodesView.onGetHealthUrl(false, null, codeItemBeans);
                            }
                        } else {
                            if (mCodesView != null) {
                                mCodesView.onGetHealthUrl(true, data, codeItemBeans);
                            }
                        }
                        break;
                    case "0003":
                        //登录
                        if (mCodesView != null) {
                            // For "0003" and "0014" the url argument carries the marker "login" or
                            // "auth" instead of an address, so the view must check the success
                            // flag before treating it as a URL.
                            mCodesView.onGetHealthUrl(false, "login", codeItemBeans);
                        }
                        break;
                    case "0014":
                        //授权
                        if (mCodesView != null) {
                            mCodesView.onGetHealthUrl(false, "auth", codeItemBeans);
                        }
                        break;
                    default:
                        if (mCodesView != null) {
                            mCodesView.onGetHealthUrl(false, null, codeItemBeans);
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Network or parse failures are reported the same way as an unknown code: false
                // with a null URL.
                throwable.printStackTrace();
                if (mCodesView != null) {
                    mCodesView.onGetHealthUrl(false, null, codeItemBeans);
                }
            }
        });
    }
}
