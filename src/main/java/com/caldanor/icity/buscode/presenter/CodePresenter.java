/*
 * Requests a single code string from the code-generation endpoint with an empty parameter map and
 * hands it to the bound view through onGetCode. The response's code field decides the outcome:
 * only "0000" passes the data string as the result. Everything else, including transport or parse
 * failures, passes false with a displayable message.
 */
package com.caldanor.icity.buscode.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.icity.buscode.contract.DaZhouCodeContract;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class CodePresenter implements DaZhouCodeContract.DaZhouCodePresenter {
    private DaZhouCodeContract.DaZhouCodeView mCodeView;

    public void bindView(DaZhouCodeContract.DaZhouCodeView view) {
        mCodeView = view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void getBusCode() {
        // No request fields are needed, so the call carries nothing beyond what isHaveHeader(true)
        // adds.
        ArrayMap<String, String> params = new ArrayMap<>();
        ICityHttpOperation.ICityRequestBuilder requestBuilder = new ICityHttpOperation.ICityRequestBuilder().isHaveHeader(true).url("https://api.example:8443/icitypay/eCard/genCodeNo").params(params).post();
        requestBuilder.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.optString("code");
                switch (code) {
                    case "0000":
                        // The data field is read as a plain string. If it is missing, optString
                        // yields an empty string and the view still gets success true.
                        String codeStr = jsonObject.optString("data");
                        if (mCodeView != null) {
                            mCodeView.onGetCode(true, codeStr);
                        }
                        break;
                    default:
                        String message = jsonObject.optString("message");
                        if (mCodeView != null) {
                            mCodeView.onGetCode(false, TextUtils.isEmpty(message) ? "人气太旺了" : message);
                        }
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The error consumer sends the same generic busy text used for an empty server
                // message, so the view cannot tell the two apart.
                throwable.printStackTrace();
                if (mCodeView != null) {
                    mCodeView.onGetCode(false, "人气太旺了");
                }
            }
        });
    }
}
