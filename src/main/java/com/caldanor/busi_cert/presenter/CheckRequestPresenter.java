/*
 * Presenter that submits the user's answer to an officer's license request. It takes the selection
 * JSON from CheckRequestActivity, adds the submit flag, posts it, and on the main thread either
 * closes the activity or shows a toast. The activity calls pushData with "1" to allow and "0" to
 * refuse.
 */
package com.caldanor.busi_cert.presenter;

import com.caldanor.busi_cert.contract.CheckRequestContract;
import com.caldanor.busi_cert.ui.activity.CheckRequestActivity;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.UIToolKit;
import com.caldanor.icity.ib.ICityHttpOperation;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执法人员请求证件presenter
 */
public class CheckRequestPresenter implements CheckRequestContract.Presenter {

    private static final String TAG = "CheckRequestPresenter";
    private CheckRequestActivity mActivity;
    public CheckRequestPresenter(CheckRequestContract.View view) {
        // The view must be a CheckRequestActivity, since getParam and finish are called on it; any
        // other View implementation fails here with a ClassCastException.
        mActivity = (CheckRequestActivity) view;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void pushData(String submitFlag) {
        // submitFlag is added to the JSON the activity builds from its adapter's selection.
        JSONObject param = mActivity.getParam();
        try {
            param.put("submitFlag", submitFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ICityHttpOperation.ICityRequestBuilder()
                .post()
                .url("https://api.example:8443/elecLicenses/elecLicense/submitSelectedLicenses")
                .isHaveHeader(true)
                .params(param)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result ->{
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    // Example: code "0000" closes the screen, and "0003" or "0007" show the
                    // server's message. Any other code, and any request or parse error below,
                    // shows the generic retry toast and keeps the screen open.
                    switch (code){
                        case "0000":
                            mActivity.finish();
                            break;
                        case "0003":
                        case "0007":
                            UIToolKit.getInstance().showToastShort(mActivity, jsonObject.optString("message"));
                            break;
                        default:
                            UIToolKit.getInstance().showToastShort(mActivity, "提交失败，请重试");
                            break;
                    }
                }, throwable -> {
                    LogProxy.e(TAG, "pushData: " + throwable.getMessage());
                    UIToolKit.getInstance().showToastShort(mActivity, "提交失败，请重试");
                });
    }
}
