/*
 * Drives the splash screen's startup network work and reports each outcome back to the view it was
 * given. That work is a certificate check and download, device-id selection with a token check,
 * and fetching the launch advert. Each request is built with an ICityHttpOperation builder and
 * observed on the Android main thread. Its Disposable goes into one CompositeDisposable, so
 * unSubscribe can cancel them all at once and drop the view. checkCer hands off to downloadCer
 * when the server returns a download address, and either path ends by calling the view's checkCer.
 * checkToken and getAd report through onCheckTokenRes and showAdView, and skip the call once the
 * view is null.
 */
package com.caldanor.icity.dazhousc.modules.splash.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.jpush.android.api.JPushInterface;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.dazhousc.R;
import com.caldanor.icity.dazhousc.modules.splash.contract.StartupContract;
import com.caldanor.icity.dazhousc.modules.splash.model.AdImageBean;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.net.HttpOperation;
import com.caldanor.icity.ib.util.LoginUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupPresenter implements StartupContract.Presenter{

    private static final String TAG = "StartupPresenter";
    /**
     * View that receives results; unSubscribe sets it to null, after which checkToken and getAd
     * drop their results.
     */
    private StartupContract.View startUpView;
    /**
     * Collects every request subscription started here so they can be cancelled together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public StartupPresenter(StartupContract.View startUpView) {
        this.startUpView = startUpView;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {
        startUpView = null;
        if (mCompositeDisposable != null) {
            // Clearing disposes all pending requests, so their callbacks no longer run once the
            // screen has unsubscribed.
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    @Override
    public void checkCer() {
        // check cer
        final String filePath = FileUtils.getCerPath() + "icity.cer";
        final File file = new File(filePath);
        // Fingerprint sent as sign: the MD5 of the cached certificate when one was downloaded
        // before, otherwise the MD5 of the certificate bundled as a raw resource.
        String md5 = "";
        if (file.exists()) {
            md5 = EncryptUtil.getFileMD5NoCatch(file);
        } else {
            InputStream is = BaseApplication.getInstance().getResources().openRawResource(R.raw.icity);
            md5 = EncryptUtil.getFileMD5(is);
        }

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("sign", md5);
        try {
            // Only the host part of the portal URL is sent; if the URL cannot be parsed, a fixed
            // fallback host is sent instead.
            URL url = new URL("https://www.portal-one.example:8443");
            String host = url.getHost();
            params.put("cpdHost", host);
        } catch (MalformedURLException e) {
            params.put("cpdHost", "new3.service-b.example");
        }

        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        // Posts the fingerprint and host with one retry on failure; the response decides whether a
        // newer certificate must be fetched.
        Disposable disposable = builder.url("https://s.service-b.example/getCrt").post().params(params).retryWhenFailed(true).maxRetryTimes(1)
                .isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    JSONObject resJo = new JSONObject(res);
                    // On success code "0000", a non-empty data field is taken as the download
                    // address, and downloadCer then takes over reporting to the view.
                    if (TextUtils.equals("0000", resJo.optString("code"))) {
                        if (!TextUtils.isEmpty(resJo.optString("data"))) {
                            downloadCer(resJo.optString("data"));
                        } else {
                            // Nothing new to fetch: apply the cached certificate if one exists,
                            // then let the view continue.
                            if (file.exists())
                                HttpOperation.getInstance().updateCert(filePath);
                            startUpView.checkCer();
                        }
                    } else {
                        // Any other code, or a request error, still calls the view's checkCer, so
                        // startup continues with the existing certificate setup.
                        startUpView.checkCer();
                    }
                }, err -> {
                    startUpView.checkCer();
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void downloadCer(String downloadUrl) {

        // Same path that checkCer fingerprints, so the next start compares the server's
        // certificate against this download.
        final String filePath = FileUtils.getCerPath() + "icity.cer";
        ICityHttpOperation.ICityLoadFileRequestBuilder builder = new ICityHttpOperation.ICityLoadFileRequestBuilder();
        // The download runs on the io scheduler and emits progress objects on the main thread,
        // with one retry on failure.
        Disposable disposable = builder.url(downloadUrl).download().to(filePath).retryWhenFailed(true).maxRetryTimes(1)
                .execute().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        LogProxy.d(TAG, "progress: " + jsonObject.optInt("VALUE"));
                        // LOAD_STATE 1 marks completion; earlier emissions only log VALUE as
                        // progress. On completion the file is applied through updateCert if it
                        // exists, and the view continues either way.
                        if (jsonObject.optInt("LOAD_STATE") == 1) {
                            File file = new File(filePath);
                            LogProxy.d(TAG, "file.exists: " + file.exists());
                            if (file.exists()) {
                                HttpOperation.getInstance().updateCert(filePath);
                            }
                            startUpView.checkCer();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogProxy.d(TAG, "accept: ");
                        // A failed download still lets the view continue, so startup is not
                        // blocked on the certificate.
                        startUpView.checkCer();
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void setJpushAlias() {
        // Push tags come from the user's tag/alias value and the alias is the user's phone number;
        // both calls pass sequence 0.
        UserInfoBean userInfoBean = BaseApplication.getUserInfo();
        JPushInterface.setTags(BaseApplication.getInstance(), 0, userInfoBean.getTagAndAlias());
        JPushInterface.setAlias(BaseApplication.getInstance(), 0, userInfoBean.getPhoneNum());
    }

    @Override
    public void checkToken(boolean isRealDeviceId) {

        // Settles the stored DEVICE_ID before the token request. If it is empty, the real id is
        // stored when isRealDeviceId is true, setting IS_REAL_DEVICE_ID and REMAKE_DEVICE_ID;
        // otherwise a random UUID is stored with IS_REAL_DEVICE_ID false. A stored random id is
        // replaced by the real id on the first call with isRealDeviceId true. A stored real id
        // without REMAKE_DEVICE_ID is read again once, and REMAKE_DEVICE_ID is set. After that,
        // DEVICE_ID is left unchanged.
        String deviceId = SpHelper.getInstance().readStringPreference("DEVICE_ID");

        if (TextUtils.isEmpty(deviceId)) {
            if (isRealDeviceId) {
                //用真实的 DeviceId
                String realDeviceId = DeviceUtil.getDeviceUniqueId(BaseApplication.getInstance());
                SpHelper.getInstance().writeToPreferences("DEVICE_ID", realDeviceId);
                SpHelper.getInstance().writeToPreferences("IS_REAL_DEVICE_ID", true);
                SpHelper.getInstance().writeToPreferences("REMAKE_DEVICE_ID", true);
            } else {
                //生成一个随机的 DeviceId
                String randomUUID = UUID.randomUUID().toString();
                SpHelper.getInstance().writeToPreferences("DEVICE_ID", randomUUID);
                SpHelper.getInstance().writeToPreferences("IS_REAL_DEVICE_ID", false);
            }
        } else {
            if (!SpHelper.getInstance().readBooleanPreferences("IS_REAL_DEVICE_ID", false)) {
                if (isRealDeviceId) {
                    //用真实的 DeviceId
                    String realDeviceId = DeviceUtil.getDeviceUniqueId(BaseApplication.getInstance());
                    SpHelper.getInstance().writeToPreferences("DEVICE_ID", realDeviceId);
                    SpHelper.getInstance().writeToPreferences("IS_REAL_DEVICE_ID", true);
                    SpHelper.getInstance().writeToPreferences("REMAKE_DEVICE_ID", true);
                }
            } else {
                //已是真实的 DeviceId 但尚未重新生成过时，重新读取一次真实的 DeviceId
                if (!SpHelper.getInstance().readBooleanPreferences("REMAKE_DEVICE_ID", false)) {
                    if (isRealDeviceId) {
                        String realDeviceId = DeviceUtil.getDeviceUniqueId(BaseApplication.getInstance());
                        SpHelper.getInstance().writeToPreferences("DEVICE_ID", realDeviceId);
                        SpHelper.getInstance().writeToPreferences("REMAKE_DEVICE_ID", true);
                    }
                }
            }
        }
        final ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        // Token check request whose parameters come from LoginUtil with the "on" argument, sent
        // with headers and one retry.
        builder.url("https://www.portal-one.example:8443/usercenter/access/checkToken.v.2.0").post()
                .params(LoginUtil.getInstance().getCheckTokenParams("on"))
                .retryWhenFailed(true).maxRetryTimes(1).isHaveHeader(true);

        Disposable disposable = builder.execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    JSONObject jsonObject = new JSONObject(response);
                    if ("0000".equals(jsonObject.optString("code"))) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // A logged-in user whose token comes back with scope guest is logged out
                        // using the returned token; otherwise the returned access_token becomes
                        // the client's token. Example: isLogin true and scope "guest" leads to
                        // doLogOut, while isLogin false leads to setAccessToken.
                        if (LoginUtil.getInstance().isLogin() && TextUtils.equals("guest", dataObject.optString("scope"))) {
                            MobclickAgent.onEvent(BaseApplication.getInstance(), "doLogOut", jsonObject.toString());//统计 checkToken失效
                            LoginUtil.getInstance().doLogOut(dataObject.optString("access_token"));
                        } else {
                            ICityHttpOperation.getInstance().setAccessToken(dataObject.optString("access_token"));
                        }
                        String isSwitch = dataObject.optString("isSwitch");
                        // isSwitch from data is persisted as a string whichever login branch ran.
                        SpHelper.getInstance().writeToPreferences("isSwitch", isSwitch);
                        // Only the success code reports true. Other codes report false with no
                        // error, and request failures report false with the Throwable.
                        if (startUpView != null)
                            startUpView.onCheckTokenRes(true, null);
                    } else {
                        if (startUpView != null)
                            startUpView.onCheckTokenRes(false, null);
                    }
                }, error -> {
                    if (startUpView != null) {
                        startUpView.onCheckTokenRes(false, error);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void getAd() {
        final ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap<String, String> params = new ArrayMap<>();
        // The advert is looked up for the current user's city code.
        params.put("cityCode", BaseApplication.getUserInfo().getCityCode());
        builder.url("https://www.portal-one.example:8443/operation/advert/findAdvert.v.2.0").post().params(params).isHaveHeader(true);
        Disposable disposable = builder.execute().observeOn(AndroidSchedulers.mainThread())
                .subscribe(responce -> {
                    JSONObject resObject = new JSONObject(responce);
                    switch (resObject.optString("code")) {
                        case "0000": {
                            JSONArray jsonArray = resObject.optJSONArray("data");
                            String appBgColor = resObject.optString("appBgColor");
                            // Only the first advert in data is shown; a missing or empty array
                            // shows no advert.
                            if (null != jsonArray && 0 < jsonArray.length()) {
                                AdImageBean adImageBean = FastJsonUtils.getObject(jsonArray.optJSONObject(0).toString(), AdImageBean.class);
                                //视图处理
                                if (null != startUpView) {
                                    // The second argument is true only when appBgColor is exactly
                                    // "0": "0" gives true, while "1" or empty gives false.
                                    startUpView.showAdView(adImageBean, !TextUtils.isEmpty(appBgColor) ? TextUtils.equals(appBgColor, "0") : false);
                                }
                            } else {
                                if (null != startUpView) {
                                    startUpView.showAdView(null, false);
                                }
                            }

                        }
                        break;
                        // Any non-success code, like the error handler below, calls showAdView
                        // with no advert, so the view always gets an answer.
                        default: {
                            if (null != startUpView) {
                                startUpView.showAdView(null, false);
                            }
                        }
                        break;

                    }
                }, err -> {
                    if (null != startUpView) {
                        startUpView.showAdView(null, false);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

}
