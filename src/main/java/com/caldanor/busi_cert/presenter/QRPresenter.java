/*
 * Presenter for the electronic license screen. Each public method calls the matching QRDataSource
 * request, switches to the main thread, reads the response's "code" field and reports a plain
 * result to the view. verifyLoginPwd and getQRCodeUrl dismiss the loading dialog on success and on
 * error, while getHasLicenses and pollRequest never touch it. Request errors are mapped to the
 * same negative result the view gets for an unexpected code.
 */
package com.caldanor.busi_cert.presenter;

import android.text.TextUtils;

import com.caldanor.busi_cert.bean.LicensesBean;
import com.caldanor.busi_cert.contract.QRContract;
import com.caldanor.busi_cert.data.QRDataSource;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONObject;

/**
 * 电子证照Presenter
 */
public class QRPresenter implements QRContract.QRPresenter {

    private static final String TAG = "QRPresenter";
    private QRContract.QRView mView;
    private QRContract.QRDataSource dataSource;
    /**
     * Keys of the intermediate JSONObject built in pollRequest; IS_SUCCESS is read back in the
     * subscriber.
     */
    private final String IS_SUCCESS = "isSuccess";
    private final String MSG = "msg";
    public QRPresenter(QRContract.QRView mView) {
        this.mView = mView;
        dataSource = QRDataSource.getInstance();
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void verifyLoginPwd(String username, String loginPwd) {
        dataSource.verifyLoginPwd(username, loginPwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The dialog is dismissed before parsing, so it closes whatever the code
                        // turns out to be.
                        mView.dismissLoadingDialog();
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            // "2403" passes the server's message through, and "0000" means
                            // data.checkPWD holds the result. Every other code is reported as a
                            // wrong password.
                            case "2403":
                                mView.handleLoginPwd(false, jsonObject.optString("message"));
                                break;
                            case "0000":
                                JSONObject data = jsonObject.optJSONObject("data");
                                int isSetPay = data.optInt("checkPWD");
                                // Example: {"code":"0000","data":{"checkPWD":0}} gives
                                // handleLoginPwd(false, ...), while checkPWD 1 gives true. A
                                // missing checkPWD reads as 0 through optInt.
                                if (isSetPay == 1) {
                                    mView.handleLoginPwd(true, "密码正确");
                                } else {
                                    mView.handleLoginPwd(false, "密码错误");
                                }
                                break;
                            default:
                                mView.handleLoginPwd(false, "密码错误");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.dismissLoadingDialog();
                        // Network and parse failures are reported to the view as a wrong password.
                        mView.handleLoginPwd(false, "密码错误");
                    }
                });
    }

    @Override
    public void getQRCodeUrl() {
        dataSource.getQRCodeUrlFromNet()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> {
                            mView.dismissLoadingDialog();
                            JSONObject result = new JSONObject(s);
                            String code = result.optString("code");
                            // Only "0000" calls showQRCode; any other code makes no view call
                            // besides dismissing the dialog.
                            if (TextUtils.equals("0000", code)) {
                                JSONObject data = result.optJSONObject("data");
                                String url = data.optString("url");
                                mView.showQRCode(url);
                            }
                        }
                        , throwable -> {
                            mView.dismissLoadingDialog();
                            // On failure an empty string is passed, the same value optString gives
                            // for a success without "url".
                            mView.showQRCode("");
                        });
    }

    @Override
    public void getHasLicenses() {
        dataSource.getHasLicenses()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    JSONObject jsonObject = new JSONObject(r);
                    String code = jsonObject.optString("code");
                    switch (code) {
                        case "0000":
                            LicensesBean licensesBean = FastJsonUtils.getObject(jsonObject.optString("data"), LicensesBean.class);

                            if (licensesBean.isSupport()) {
                                // Arguments are (supported, approveFlag equals "0", cards,
                                // content). For example, support true with approveFlag "1" gives
                                // isHasLicense(true, false, cards, content).
                                if (TextUtils.equals("0", licensesBean.getApproveFlag())){
                                    mView.isHasLicense(true, true, licensesBean.getCards(), licensesBean.getContent());
                                }else {
                                    mView.isHasLicense(true, false, licensesBean.getCards(), licensesBean.getContent());
                                }
                            } else {
                                mView.isHasLicense(false, false, null, "");
                            }
                            break;
                        // "0003" and "0014" are listed apart but end the same way as the default
                        // case: unsupported, no cards, empty content.
                        case "0003":
                        case "0014":
                            mView.isHasLicense(false, false, null, "");
                            break;
                        default:
                            mView.isHasLicense(false, false, null, "");
                            break;
                    }
                }, t -> {
                    // A request or parse error is treated the same as having no supported license.
                    mView.isHasLicense(false, false, null, "");
                });


    }

    @Override
    public void pollRequest() {
        dataSource.pollRequest()
                .map(new Function<String, JSONObject>() {
                    @Override
                    public JSONObject apply(String data) throws Exception {
                        LogProxy.d(TAG, "apply: " + data);
                        JSONObject result = new JSONObject();
                        // Starts as not scanned, so any code other than "0000", and "0000" with
                        // scaned false, yields isSuccess false and no "result" key.
                        result.put(IS_SUCCESS, false);
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.optString("code");
                        switch (code){
                            case "0000":
                                // "data" is parsed again from its string form. If it is missing,
                                // optString gives "" and new JSONObject("") throws, which ends in
                                // dealWithPoll(false, null).
                                JSONObject jsonData = new JSONObject(jsonObject.optString("data"));
                                if (jsonData.optBoolean("scaned")){
                                    // 执法人员已扫码
                                    result.put(IS_SUCCESS, true);
                                    result.put("result", jsonData);
                                    String policeName = jsonData.optString("policeName");
                                    String licence = jsonData.optString("licenceNo");
                                    String organization = jsonData.optString("organization");
                                    // These top-level copies are not read by the subscriber, which
                                    // passes on only IS_SUCCESS and "result"; jsonData already
                                    // holds the same fields.
                                    result.put("policeName", policeName);
                                    result.put("licenceNo", licence);
                                    result.put("organization", organization);
                                }
                                break;
                            default:
                                break;
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                               @Override
                               public void accept(JSONObject jsonObject) throws Exception {
                                       // The view gets (true, scan data) once an officer has
                                       // scanned. Otherwise it gets (false, null), because
                                       // optJSONObject returns null for the absent "result" key.
                                       mView.dealWithPoll(jsonObject.optBoolean(IS_SUCCESS), jsonObject.optJSONObject("result"));

                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // Errors report the same not-scanned result as a normal
                                   // negative poll.
                                   mView.dealWithPoll(false, null);
                               }
                           }
                );
    }


}
