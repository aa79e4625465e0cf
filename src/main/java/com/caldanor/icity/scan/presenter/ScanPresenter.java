/*
 * Runs the scan screen's network work: checking scanned content, loading help-page info, and
 * adding a friend from a scanned token. Each method subscribes to a CheckUrlDataSource Observable
 * on the main thread, reads the JSON "code" field, and calls back into ScanActivity. Code "0000"
 * means success. The view passed in is held as a ScanActivity for all of these callbacks.
 */
package com.caldanor.icity.scan.presenter;

import android.text.TextUtils;

import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.scan.ScanActivity;
import com.caldanor.icity.scan.contract.ScanContract;
import com.caldanor.icity.scan.data.CheckUrlDataSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * 扫一扫 Presenter
 */
public class ScanPresenter implements ScanContract.Presenter {

    private static final String TAG = "ScanPresenter";
    private CheckUrlDataSource mCheckUrlDataSource;
    private ScanActivity mScanActivity;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public ScanPresenter(ScanContract.View mainView) {
        // The view must be a ScanActivity; any other implementation fails here with a
        // ClassCastException.
        this.mScanActivity = (ScanActivity) mainView;
        mCheckUrlDataSource = CheckUrlDataSource.getInstance();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        mCompositeDisposable.clear();
    }

    @Override
    public void checkUrl(String scanParam) {
        mCompositeDisposable.add(mCheckUrlDataSource.checkUrlFromNet(scanParam)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // The progress dialog is hidden before parsing, so it closes for every
                    // response. Codes other than 0000 are reported the same way as an error.
                    mScanActivity.hideProgressDialog();
                    JSONObject jsonObject = new JSONObject(s);
                    if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                        // If the data object is missing, data is null and the next line throws.
                        // RxJava then passes that exception to the error consumer below.
                        JSONObject data = jsonObject.optJSONObject("data");
                        String handleType = data.optString("handleType");
                        // optInt yields 0 for a missing or non-numeric field.
                        int contentPermission = data.optInt("contentPermission");
                        String handleContent = data.optString("handleContent");
                        int isPreventCaptureScreen = data.optInt("isPreventCaptureScreen");
                        mScanActivity.checkUrlResult(true, handleType, handleContent, contentPermission, isPreventCaptureScreen);
                    } else {
                        mScanActivity.checkUrlResult(false, "-1", "", 0, 1);
                    }
                }, throwable -> {
                    LogProxy.w(TAG, "checkUrl: ", throwable);
                    mScanActivity.hideProgressDialog();
                    // Failure is reported as handleType "-1", empty content, permission 0 and
                    // isPreventCaptureScreen 1.
                    mScanActivity.checkUrlResult(false, "-1", "", 0, 1);
                }));
    }

    @Override
    public void getScanHelpPageInfo() {
        mCompositeDisposable.add(mCheckUrlDataSource.getScanHelpPageInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                // data can be null here if the response has no data object.
                                // onGetScanHelp also receives null for every other code and for
                                // errors.
                                JSONObject data = jsonObject.optJSONObject("data");
                                mScanActivity.onGetScanHelp(data);
                                break;
                            default:
                                mScanActivity.onGetScanHelp(null);
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mScanActivity.onGetScanHelp(null);
                    }
                }));
    }

    @Override
    public void addFriends(String token) {

        mCompositeDisposable.add(mCheckUrlDataSource.addFriends(token).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        JSONObject jsonObject = new JSONObject(s);
                        String msg = "";
                        // Only 0000 counts as success; 0009 (already friends) and 0010 (adding
                        // oneself) get their own messages. Every other code, an unparsable body
                        // and a network error all show the same generic failure message.
                        switch (jsonObject.optString("code")) {
                            case "0000":
                                msg = "添加好友成功";
                                mScanActivity.onAddFriend(true, msg);
                                break;
                            case "0009":
                                msg = "已经是好友";
                                mScanActivity.onAddFriend(false, msg);
                                break;
                            case "0010":
                                msg = "不能添加自己为好友";
                                mScanActivity.onAddFriend(false, msg);
                                break;
                            default:
                                msg = "人气太旺了";
                                mScanActivity.onAddFriend(false, msg);
                                break;
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        String html = "人气太旺了";
                        mScanActivity.onAddFriend(false, html);
                    }
                }));
    }
}
