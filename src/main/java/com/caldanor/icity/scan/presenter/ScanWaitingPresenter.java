/*
 * Polls the licence service until the scanned user's decision arrives, then reports it to
 * ScanWaitingActivity. pollRequest posts the activity's user token. A code 0000 response with a
 * missing state or state "2" schedules the same call again one second later on mHandler, and the
 * other known states end the loop through dealWithRequest. For state "1", the licence types the
 * user agreed to are first stored as a UserAgreeBean in preferences under "UserAgree".
 */
package com.caldanor.icity.scan.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.model.UserAgreeBean;
import com.caldanor.icity.scan.ScanWaitingActivity;
import com.caldanor.icity.scan.config.ScanConfig;
import com.caldanor.icity.scan.contract.ScanWaitingContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanWaitingPresenter implements ScanWaitingContract.Presenter {

    private static final String TAG = "ScanWaitingPresenter";
    private ScanWaitingActivity mActivity;
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the presenter, and the delayed polls run there.
     */
    Handler mHandler = new Handler();
    private Disposable mDisposable;

    public ScanWaitingPresenter(ScanWaitingContract.View mainView) {
        // The view must be a ScanWaitingActivity, or this cast fails.
        this.mActivity = (ScanWaitingActivity) mainView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        mHandler.removeCallbacksAndMessages(null);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public void pollRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("accesstoken", mActivity.getUser_token());
            // Only a fixed marker is logged; the token value is not written to the log.
            LogProxy.d(TAG, "被扫人的accesstoken: ***");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDisposable = new ICityHttpOperation.ICityRequestBuilder()
                .post()
                .isHaveHeader(true)
                .params(object)
                .url(ScanConfig.GET_POLICE_SCAN_LICENCES)
                .retryWhenFailed(true)
                .maxRetryTimes(1)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        LogProxy.d(TAG, "pollRequest: " + s);
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                JSONObject data = jsonObject.optJSONObject("data");
                                String state = data.optString("state");
                                // A missing state and "2" both mean no answer yet and lead to the
                                // retry branch. A state outside 0 to 4 ends polling without any
                                // callback.
                                if (data.has("state") && !TextUtils.equals("2", state)) {
                                    if (TextUtils.equals("1", state)) {
                                        UserAgreeBean userAgreeBean = new UserAgreeBean();
                                        String typeStr = data.optString("typeStr");
                                        // Types are stored only when StringUtil.isValidate returns
                                        // false for typeStr. The comma-separated values then set
                                        // bean fields: "1,3" sets the ID-card flag and the
                                        // driving-card state, and takes the number from
                                        // carCodeStr. Unknown values are skipped.
                                        if (!StringUtil.isValidate(typeStr)) {
                                            String[] split = typeStr.split(",");
                                            for (String type : split) {
                                                if (TextUtils.equals("1", type)) {
                                                    userAgreeBean.setIdCard("1");
                                                } else if (TextUtils.equals("2", type)) {
                                                    userAgreeBean.setDriverCard("1");
                                                } else if (TextUtils.equals("3", type)) {
                                                    userAgreeBean.setDrivingCardState("1");
                                                    userAgreeBean.setDrivingCardNum(data.optString("carCodeStr"));
                                                }
                                            }
                                            LogProxy.d(TAG, "pollRequest: " + userAgreeBean.toJsonStr());
                                            SpHelper.getInstance().writeToPreferences("UserAgree", userAgreeBean.toJsonStr());
                                            mActivity.dealWithRequest(true, state, "");
                                        }
                                    } else if (TextUtils.equals("0", state) || TextUtils.equals("3", state) || TextUtils.equals("4", state)) {
                                        mActivity.dealWithRequest(true, state, "");
                                    }
                                } else {
                                    // 尚无结果时一秒后再次轮询
                                    mHandler.postDelayed(() -> pollRequest(), 1000);
                                }
                                break;

                            // These codes pass the server's message to the activity, while any
                            // other code passes an empty message.
                            case "0003":
                            case "0014":
                            case "0800":
                            case "0801":
                            case "0802":
                                String message = jsonObject.optString("message");
                                mActivity.dealWithRequest(false, "", message);
                                break;
                            default:
                                mActivity.dealWithRequest(false, "", "");
                                break;

                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogProxy.w(TAG, "pollRequest: ", throwable);
                        // A network failure ends polling with the throwable's message. So does a
                        // body that fails to parse or lacks a data object, because RxJava routes
                        // that exception here.
                        mActivity.dealWithRequest(false, "", throwable.getMessage());
                    }
                });
    }

}
