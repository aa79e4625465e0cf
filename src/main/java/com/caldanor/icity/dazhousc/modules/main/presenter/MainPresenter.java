/*
 * Drives the main screen. Each request method builds a POST with ICityRequestBuilder, treats a
 * reply code of "0000" as success and reports to the view, most of them after switching to the
 * Android main thread. Location and city lookup share state: getLocation stores userLocationBean
 * and currentUser and then calls getCityList, which reads that location to pick the city logos.
 * Tracked subscriptions go into mCompositeDisposable, which unSubscribe clears and nulls along
 * with the view, so no request method may run after it. The presenter also registers itself as the
 * MainMessageApi for module lookups.
 */
package com.caldanor.icity.dazhousc.modules.main.presenter;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.caldanor.comp_update.AppVersionBean;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.bean.UserLocationBean;
import com.caldanor.icity.base.el.ElModuleApi;
import com.caldanor.icity.base.location.LocationManger;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.dazhousc.modules.main.contract.MainContract;
import com.caldanor.icity.dazhousc.modules.main.model.HomeOpenCityBean;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.IcityApplication;
import com.caldanor.icity.ib.el.IcityElModuleApi;
import com.caldanor.icity.ib.model.IcityBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPresenter extends MainContract.Presenter implements IcityElModuleApi.MainMessageApi {
    private static final String TAG = "MainPresenter";
    /**
     * Set once in the constructor and nulled by unSubscribe.
     */
    private MainContract.View view;
    private UserInfoBean currentUser;
    /**
     * Written by getLocation just before it calls getCityList(true); getCityList reads it only
     * when withLocation is true.
     */
    private UserLocationBean userLocationBean;
    /**
     * Image URL of the open city whose code matches the user's saved city code, filled by
     * getCityList; it stays empty until then, or when that city has no image.
     */
    private String defaultCityLogo = "";
    /**
     * Image URL of the open city matching the located city code; it is set only when getCityList
     * runs with a location.
     */
    private String locationCityLogo = "";

    public MainPresenter(MainContract.View view) {
        this.view = view;
    }

    /**
     * Collects the tracked requests so unSubscribe can cancel them all in one call.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void unSubscribe() {
        // Clearing disposes all pending tracked requests; the field is then nulled, so any later
        // add would fail.
        view = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    @Override
    public void subscribe() {

    }

    @Override
    public Map<Class<? extends ElModuleApi>, ElModuleApi> getModuleApi() {
        // Builds a new map on each call, with only MainMessageApi mapped to this presenter.
        Map<Class<? extends ElModuleApi>, ElModuleApi> map = new HashMap<>();
        map.put(IcityElModuleApi.MainMessageApi.class, this);
        return map;
    }

    @Override
    public void getLocation() {
        LogProxy.d(TAG, "getLocation: ========================");
        Disposable disposable = LocationManger.getInstance().getLocation(view.getViewContext())
                .subscribe(mapLocation -> {
                    this.userLocationBean = new UserLocationBean(mapLocation);
                    currentUser = BaseApplication.getUserInfo();
                    LogProxy.d(TAG, "realCityCode = " + currentUser.getLastRealCityCode()
                            + " ;" + " 定位城市 = " + userLocationBean.cityCode + " ; "
                            + "用户是否登录 = " + currentUser.isLogin());
                    // This check runs before setLastRealCityCode below overwrites the stored code,
                    // so the footprint upload fires only when the located city differs from the
                    // previous one and the user is logged in.
                    if (!TextUtils.equals(currentUser.getLastRealCityCode(), userLocationBean.cityCode) && currentUser.isLogin()) {
                        upLoadUserRealLocation();
                    }
                    currentUser.setRealLocationBean(userLocationBean);
                    // Stored as "name,code", while the error path stores "0", so anything reading
                    // this key must handle both forms.
                    SpHelper.getInstance().writeToPreferences("location_city_code", userLocationBean.cityName + "," + userLocationBean.cityCode);
                    currentUser.setLastRealCityCode(userLocationBean.cityCode);
                    SpHelper.getInstance().refreshUserInfo(currentUser);
                    // The city name is URL-encoded as UTF-8, and the coordinates are joined as
                    // "latitude,longitude".
                    CountlyUtil.getInstance().setLocation("CN", URLEncoder.encode(userLocationBean.cityName, "utf-8"),
                            userLocationBean.latitude + ","
                                    + userLocationBean.longitude, null);
                    // Called only after userLocationBean is set, because getCityList(true) matches
                    // against it.
                    getCityList(true);
                }, throwable -> {
                    LogProxy.e(TAG, "getLocation: ", throwable);
                    throwable.printStackTrace();
                    currentUser = BaseApplication.getUserInfo();
                    // On a location failure the real location is cleared and getCityList runs
                    // without location matching, so only the default city logo can be found.
                    currentUser.setRealLocationBean(null);
                    SpHelper.getInstance().writeToPreferences("location_city_code", "0");
                    getCityList(false);
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void getTabs() {
        // With no network the request is skipped and the default tabs are shown at once.
        if (NetStateUtil.isNetworkAvailable(view.getViewContext())) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("type", "appDict");
            params.put("code", "common");
            Disposable disposable = new ICityHttpOperation.ICityRequestBuilder()
                    .isHaveHeader(true)
                    .url("https://www.service.example:8443/baseinfo/dictionary/getDictByTypeAndCode.v.2.0")
                    .params(params)
                    .post()
                    .execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(str -> {
                                LogProxy.d(TAG, "getCityList: " + str);
                                JSONObject jsonObject = new JSONObject(str);
                                if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                                    // content is a comma list of flags; if data is missing,
                                    // optJSONObject gives null and this call throws, which RxJava
                                    // routes to the error handler and so to the defaults.
                                    String content = jsonObject.optJSONObject("data").optString("content");
                                    if (!TextUtils.isEmpty(content)) {
                                        String[] split = content.split(",");
                                        if (split != null) {
                                            boolean isShowExplore = true;
                                            boolean isShowEmphasizedExplore = false;
                                            boolean isShowServerTab = false;
                                            // Each flag is read only if present, otherwise it
                                            // keeps its default; "1,0,1" gives (true, true, true)
                                            // and "0" gives (false, false, false), and the second
                                            // flag is true on "0", unlike the others.
                                            if (split.length >= 1) {
                                                isShowExplore = TextUtils.equals(split[0], "1");
                                            }
                                            if (split.length >= 2) {
                                                isShowEmphasizedExplore = TextUtils.equals(split[1], "0");
                                            }
                                            if (split.length >= 3) {
                                                isShowServerTab = TextUtils.equals(split[2], "1");
                                            }
                                            view.onGetTabs(isShowExplore, isShowEmphasizedExplore, isShowServerTab);
                                        } else {
                                            view.onGetTabs(true, false, false);
                                        }
                                    } else {
                                        view.onGetTabs(true, false, false);
                                    }
                                } else {
                                    view.onGetTabs(true, false, false);
                                }
                            }, throwable -> {
                                // Every failure path, including network errors, falls back to the
                                // same defaults: explore shown, no emphasis and no server tab.
                                view.onGetTabs(true, false, false);
                            }
                    );
            mCompositeDisposable.add(disposable);
        } else {
            view.onGetTabs(true, false, false);
        }
    }

    @Override
    public void getCityList(boolean withLocation) {
        // Sends an empty JSON body; on success, data.open holds groups of open cities, each with a
        // citys list.
        Disposable disposable = new ICityHttpOperation.ICityRequestBuilder()
                .isHaveHeader(true)
                .url("https://www.service.example:8443/icityapp/appCity/getOpenSiteCityLstForSwitchSite.v.2.0")
                .params(new JSONObject())
                .post()
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(str -> {
                            LogProxy.d(TAG, "getCityList: " + str);
                            JSONObject jsonObject = new JSONObject(str);
                            if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                // getString throws when open is missing, which ends in the empty
                                // error handler and leaves both logos unchanged.
                                String open = data.getString("open");
                                List<HomeOpenCityBean> beans = FastJsonUtils.getArray(open, HomeOpenCityBean.class);
                                for (HomeOpenCityBean homeOpenCityBean : beans) {
                                    for (HomeOpenCityBean.CitysBean citysBean : homeOpenCityBean.citys) {
                                        // The user's city code is read again for every entry, and
                                        // when several entries match, the last one wins.
                                        if (citysBean.code.equals(BaseApplication.getUserInfo().getCityCode())) {
                                            defaultCityLogo = citysBean.imgUrl == null ? "" : citysBean.imgUrl;
                                        }
                                        // Only with a location: the matched entry's name and code
                                        // replace the located values, so userLocationBean then
                                        // carries the server's name for that city.
                                        if (withLocation && TextUtils.equals(citysBean.code, userLocationBean.cityCode)) {
                                            userLocationBean.cityName = citysBean.name;
                                            userLocationBean.cityCode = citysBean.code;
                                            locationCityLogo = citysBean.imgUrl == null ? "" : citysBean.imgUrl;
                                        }
                                    }
                                }
                                view.onGetCityList(beans);
                            }
                        }, throwable -> {
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    private void upLoadUserRealLocation() {
        // No footprint is sent when the located city code is empty.
        if (!userLocationBean.cityCode.equals("")) {
            ArrayMap<String, String> params = new ArrayMap<>();
            // custId falls back to -1 when not stored and is sent as the string "-1".
            params.put("custId", SpHelper.getInstance().readIntPreference("custId", -1) + "");
            params.put("cityCode", userLocationBean.cityCode);
            // Both the reply and any error are ignored.
            Disposable disposable = new ICityHttpOperation.ICityRequestBuilder()
                    .isHaveHeader(true)
                    .url("https://www.service.example:8443/usercenter/burialPoint/addCustFootPrint")
                    .params(params)
                    .post()
                    .execute()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(str -> {
                            }
                            , throwable -> {
                            }
                    );
            mCompositeDisposable.add(disposable);
        }
    }

    @Override
    public void checkNoticeState(String msgId) {
        final ICityHttpOperation.ICityRequestBuilder requestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        final ArrayMap<String, String> params = new ArrayMap<>();
        params.put("msgId", msgId);
        requestBuilder.url("https://www.service.example:8443/message/notif/isMessageRecall").post().params(params).isHaveHeader(true);
        Disposable disposable = requestBuilder.
                execute().
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    JSONObject object = new JSONObject(s);
                    // Only a "0000" reply passes its data through, and optBoolean gives false when
                    // data is missing; any other code, a parse error or a network failure also
                    // reports false.
                    if (object.optString("code").equals("0000")) {
                        view.onCheckNoticeStateResult(object.optBoolean("data"));
                    } else {
                        view.onCheckNoticeStateResult(false);
                    }
                }, throwable -> view.onCheckNoticeStateResult(false));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void updateCurrentCityCode(String cityCode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("cityCode", cityCode);
        // Fire-and-forget: neither the reply nor an error reaches the view.
        Disposable disposable = new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.service.example:8443/usercenter/user/updateCurrentCityCode")
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        str -> {

                        }, throwable -> {

                        }
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void checkNewVersion() {
        final ICityHttpOperation.ICityRequestBuilder requestBuilder = new ICityHttpOperation.ICityRequestBuilder();
        final ArrayMap<String, String> params = new ArrayMap<>();
        params.put("os", "android");
        // The builder retries once on failure before the error handler runs.
        requestBuilder.url("https://www.service.example:8443/icityapp/mobileAppVersion/version.v.2.0")
                .post()
                .params(params)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1);
        // There is no observeOn here, so the view calls below run on the thread the request emits
        // on, and getRemoteFileSize blocks that thread while it fetches. This subscription is
        // added to mCompositeDisposable, so unSubscribe cancels it.
        Disposable disposable = requestBuilder.execute().subscribe(
                new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        JSONObject obj = new JSONObject(str);
                        String code = obj.optString("code");
                        if (TextUtils.equals("0000", code)) {
                            final AppVersionBean bean = JSON.parseObject(obj.optString("data"), AppVersionBean.class);
                            if (bean != null) {
                                // Only a build above 409 that is also online counts as a new
                                // version; every other outcome, including a null bean, a
                                // non-"0000" code or a request error, records no new version.
                                if (bean.getVerionBuild() > 409) {
                                    if (bean.isOnline) {
                                        setNewVersionIfOnline(true);
                                        // When an APK was already saved, its length sets the
                                        // second dialog flag: a file shorter than the expected
                                        // fileSize (say 8 of 12 MB) gives false, and a complete
                                        // one gives true.
                                        if (bean.isApkFileExits()) {
                                            long fileSize = new File(bean.getApkSavePath()).length();
                                            if (fileSize < bean.fileSize) {
                                                view.showUpdateDialog(true, false, bean);
                                            } else {
                                                view.showUpdateDialog(true, true, bean);
                                            }
                                        } else {
                                            // Unknown sizes (zero or below) are looked up from the
                                            // download URL, and the result is kept only if
                                            // positive, because the lookup returns 0 on an I/O
                                            // error and OkHttp reports -1 when the length is
                                            // unknown.
                                            if (bean.fileSize <= 0) {
                                                long fileSize = getRemoteFileSize(bean.downloadUrl);
                                                if (fileSize > 0) {
                                                    bean.fileSize = fileSize;
                                                }
                                            }
                                            view.showUpdateDialog(true, false, bean);
                                        }
                                    } else {
                                        setNewVersionIfOnline(false);
                                    }
                                } else {
                                    setNewVersionIfOnline(false);
                                }
                            } else {
                                setNewVersionIfOnline(false);
                            }
                        } else {
                            setNewVersionIfOnline(false);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setNewVersionIfOnline(false);
                    }
                });
        mCompositeDisposable.add(disposable);
    }


    /**
     * Sends a plain GET on a new OkHttpClient and reads the body's declared length without reading
     * the body; the response is closed on both paths. The call is blocking, and Android does not
     * allow network calls on the main thread.
     */
    public static long getRemoteFileSize(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder() // 构建请求
                .url(url)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute(); // 执行请求
            ResponseBody body = response.body(); // 获取响应体
            long contentLength = body.contentLength(); // 获取内容长度（单位：Byte）
            response.close();
            return contentLength;
        } catch (IOException e) {
            if (response != null) {
                response.close();
            }
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Every outcome of the version check ends here: the flag is stored and the check is marked
     * done, whether or not an update exists.
     */
    private void setNewVersionIfOnline(boolean isOnline) {
        SpHelper.getInstance().writeToPreferences("exist_new_version_app_online", isOnline);
        IcityApplication.setIsCheckUpdate(true);
    }

    @Override
    public void getDynamicShortcut() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("1", "1");
        Disposable disposable = new ICityHttpOperation.ICityRequestBuilder()
                .url("https://www.service.example:8443/operation/app/get3DTouchItems")
                .post()
                .params(params)
                .isHaveHeader(true)
                .execute()
                .map(new io.reactivex.functions.Function<String, JSONArray>() {
                    @Override
                    public JSONArray apply(String str) throws Exception {
                        JSONObject jsonObject = new JSONObject(str);
                        String code = jsonObject.optString("code");
                        switch (code) {
                            case "0000":
                                return jsonObject.optJSONArray("data");
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<JSONArray>() {
                               @Override
                               public void accept(JSONArray jsonArray) throws Exception {
                                   view.onShortcutGot(jsonArray);
                               }
                           }
                        , new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                view.onShortcutGot(null);
                            }
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void changeBottomTab(int position) {
        // Forwards the position unchanged to the view.
        view.changeBottomTab(position);
    }

    @Override
    public void showRedPoint(boolean show) {
    }


    @Override
    public void getPublicAppByModule() {
        ArrayMap<String, String> map = new ArrayMap<>();
        // City and module are fixed values, not taken from the user's current city.
        map.put("cityCode", "511700");
        map.put("module", "app_recommend");
        final ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        builder.url("https://www.service.example:8443/icityapp/app.v.2.0/getPublicAppByModule")
                .post()
                .params(map)
                .isHaveHeader(true)
                .retryWhenFailed(true)
                .maxRetryTimes(1);
        // There is no observeOn, so onAppPublicByModule is called on the thread the request emits
        // on; a failed request is retried once first.
        Disposable disposable = builder.execute()
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                               @Override
                               public void accept(String str) throws Exception {
                                   JSONObject jsonObject = new JSONObject(str);
                                   String code = jsonObject.optString("code");
                                   // A non-"0000" code or a missing data array still reports
                                   // success with an empty list; only a thrown error reports false
                                   // with null.
                                   ArrayList<IcityBean> appList = new ArrayList<>();
                                   if (TextUtils.equals("0000", code)) {
                                       JSONArray array = jsonObject.optJSONArray("data");
                                       if (array != null) {
                                           for (int i = 0; i < array.length(); i++) {
                                               // getJSONObject throws when an element is not an
                                               // object, which sends the whole result to the error
                                               // consumer instead of a partial list.
                                               JSONObject json = array.getJSONObject(i);
                                               IcityBean bean = new IcityBean();
                                               bean.type = json.optString("type");
                                               bean.code = json.optString("code");
                                               bean.id = json.optInt("id");
                                               bean.name = json.optString("name");
                                               // The image is read from imgUrl here, while
                                               // ActivityPopupBean reads it from imageUrl.
                                               bean.imgUrl = json.optString("imgUrl");
                                               bean.gotoUrl = json.optString("gotoUrl");
                                               bean.shareUrl = json.optString("shareUrl");
                                               bean.setDescription(json.optString("description"));
                                               bean.setLevel(json.optInt("level"));
                                               bean.isShowTopTitle = json.optString("isShowTopTitle");
                                               bean.levelJson = json.optString("levelJson");
                                               bean.security = json.optString("security");
                                               bean.appType = json.optString("appType");
                                               bean.isSupportShortcut = json.optString("isSupportShortcut");
                                               bean.isShare = json.optString("isShare");

                                               appList.add(bean);
                                           }
                                       }
                                   }
                                   view.onAppPublicByModule(true, appList);
                               }
                           }, new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                view.onAppPublicByModule(false, null);
                            }
                        }
                );
        mCompositeDisposable.add(disposable);
    }
}
