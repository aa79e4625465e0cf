/*
 * Loads the data for the mine screen and hands each result to the view: the dynamic module list,
 * personal user and app data, licence and invite QR code flags, and a foreigner check. Each
 * request is a POST with headers whose result is observed on the main thread. Only a response code
 * of "0000" is treated as success; other codes and request errors call the same view method with
 * false or empty values. The module list is also cached on disk, keyed by its request address plus
 * the stored city code, so it can be shown offline. The presenter registers itself as a
 * MainMineApi, so other modules can trigger showRedPoint and updateMine, which only forward to the
 * view.
 */
package com.caldanor.comp_user_center.mine;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.caldanor.comp_user_center.userinfo.model.AppPersonalBean;
import com.caldanor.icity.ib.wallet.model.UserPersonalBean;
import com.caldanor.icity.base.el.ElModuleApi;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.el.IcityElModuleApi;
import com.caldanor.icity.ib.util.DiskLruCacheHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MinePresenter extends MineContract.UserProfilePresenter implements IcityElModuleApi.MainMineApi {
    private static final String TAG = "UserProfilePresenterImp";
    /**
     * The only view this presenter reports to. getModulesInfo also casts it to MineFragment, so a
     * view of any other type fails there with a ClassCastException.
     */
    private final MineContract.UserProfileView userProfileView;

    public MinePresenter(MineContract.UserProfileView userProfileView) {
        this.userProfileView = userProfileView;
    }

    /**
     * Builds a new map on each call that binds the MainMineApi interface to this presenter, so
     * callers outside this class can reach showRedPoint and updateMine.
     */
    @Override
    public Map<Class<? extends ElModuleApi>, ElModuleApi> getModuleApi() {
        Map<Class<? extends ElModuleApi>, ElModuleApi> map = new HashMap<>();
        map.put(IcityElModuleApi.MainMineApi.class, this);
        return map;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * With a network, concat emits the cached JSON first and then the network JSON, so
     * onGetModulesInfo can be called twice: the cached list, then the fresh one. Offline, only the
     * cache is read, and if there is none the view is told at once that loading failed.
     */
    @Override
    public void getModulesInfo() {
        Observable<String> observable;
        // The network check needs the fragment's activity, which is why the view is cast here.
        if (NetStateUtil.isNetworkAvailable(((MineFragment) userProfileView).getFragmentActivity())) {
            observable = Observable.concat(getModulesInfoLocal(), getModulesInfoFromNet());
        } else {
            //查找本地缓存
            boolean hasCache = DiskLruCacheHelper.hasCache("https://app.example:8443/icityapp/mine/getDynamicMine.v.2.0"
                    + SpHelper.getInstance().getUserInfoBean().getCityCode());
            // The key is the request address followed by the city code from the stored user info.
            // It matches the key used by getModulesInfoLocal and by the cache write in
            // getModulesInfoFromNet, so a city with no saved entry yet gets false here.
            if (hasCache) {
                observable = getModulesInfoLocal();
            } else {
                userProfileView.onGetModulesInfo(false, null);
                return;
            }
        }

        // RxJava passes a JSONException thrown in this consumer to the error consumer below, so a
        // malformed body gets the same handling as a failed request.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            JSONObject codeNet = new JSONObject(res);
            if (TextUtils.equals(codeNet.optString("code"), "0000")) {
                // The data field is parsed as a JSON array of ModuleInfoBean entries.
                userProfileView.onGetModulesInfo(true, FastJsonUtils.getArray(codeNet.optString("data"),
                        ModuleInfoBean.class));
            } else {
                userProfileView.onGetModulesInfo(false, null);
            }
        }, throwable -> {
            //本地读取成功就不处理
            boolean hasCache = DiskLruCacheHelper.hasCache("https://app.example:8443/icityapp/mine/getDynamicMine.v.2.0"
                    + SpHelper.getInstance().getUserInfoBean().getCityCode());
            // The cache check runs again when the error arrives. If an entry exists for the
            // current city, the error is ignored and whatever the view already received stands.
            if (hasCache) {
                return;
            }
            userProfileView.onGetModulesInfo(false, null);
        });
    }


    /**
     * Reads the cached response string for the current city. The city code is read at call time,
     * so changing the stored city switches to a different entry.
     */
    public Observable<String> getModulesInfoLocal() {
        return DiskLruCacheHelper.getLocal("https://app.example:8443/icityapp/mine/getDynamicMine.v.2.0"
                + SpHelper.getInstance().getUserInfoBean().getCityCode());
    }

    /**
     * Posts an empty parameter map and passes the server answer through unchanged. Only a body
     * with code "0000" is written to the disk cache, so an error response never replaces a good
     * cached copy.
     */
    public Observable<String> getModulesInfoFromNet() {
        return new ICityHttpOperation.ICityRequestBuilder().post()
                .params(new ArrayMap<String, String>())
                .isHaveHeader(true)
                .url("https://app.example:8443/icityapp/mine/getDynamicMine.v.2.0").execute()
                .map(s -> {
                    JSONObject object = new JSONObject(s);
                    if (object.optString("code").equals("0000")) {
                        DiskLruCacheHelper.asyncWriteStringToCache("https://app.example:8443/icityapp/mine/getDynamicMine.v.2.0"
                                + SpHelper.getInstance().getUserInfoBean().getCityCode(), s);
                    }
                    return s;
                });
    }

    /**
     * On success, stores data.countId under the preference key "custId" before handing the parsed
     * UserPersonalBean to the view, so the stored value is already current when the view reacts.
     */
    @Override
    public void getPersonalDataOfUser() {
        new ICityHttpOperation.ICityRequestBuilder().url("https://app.example:8443/usercenter/region/getPersonalData.V.2.0").post()//url
                .params(new JSONObject())//params
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    JSONObject jsonObject = new JSONObject(res);
                    if ("0000".equals(jsonObject.optString("code"))) {
                        UserPersonalBean userBean = FastJsonUtils.getObject(jsonObject.optString("data"),
                                UserPersonalBean.class);
                        SpHelper.getInstance().writeToPreferences("custId", userBean.countId);
                        userProfileView.showPersonalDataOfUser(true, userBean);
                    } else {
                        userProfileView.showPersonalDataOfUser(false, null);
                    }
                }, throwable -> {
                    userProfileView.showPersonalDataOfUser(false, null);
                });
    }

    /**
     * Uses the same request and result pattern as getPersonalDataOfUser, but parses an
     * AppPersonalBean and stores nothing.
     */
    @Override
    public void getPersonalDataOfApp() {
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/operation/app/getPersonalData.V.2.0")
                .post()
                .params(new JSONObject())
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    JSONObject jsonObject = new JSONObject(res);
                    if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                        AppPersonalBean appBean = FastJsonUtils.getObject(jsonObject.optString("data"),
                                AppPersonalBean.class);
                        userProfileView.showPersonalDataOfApp(true, appBean);
                    } else {
                        userProfileView.showPersonalDataOfApp(false, null);
                    }
                }, throwable -> {
                    userProfileView.showPersonalDataOfApp(false, null);
                });
    }

    /**
     * Passes the three strings isNeed, url and isNeedPassword from data to the view. Any code
     * other than "0000", or a failure, sends three empty strings instead; failures are also
     * logged.
     */
    @Override
    public void getIsOpenLicense() {
        new ICityHttpOperation.ICityRequestBuilder().url("https://app.example:8443/usercenter/burialPoint/getMyQRCodeIfPwd")
                .post()//url
                .params(new JSONObject())//params
                .isHaveHeader(true)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    JSONObject jsonObject = new JSONObject(res);
                    if (TextUtils.equals("0000", jsonObject.optString("code"))) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // optString returns an empty string when a key is absent, so to the view a
                        // missing field looks the same as the failure case.
                        String isNeed = data.optString("isNeed");
                        String url = data.optString("url");
                        String isNeedPassword = data.optString("isNeedPassword");
                        userProfileView.onOpenLicenseGet(isNeed, url, isNeedPassword);
                    } else {
                        userProfileView.onOpenLicenseGet("", "", "");
                    }
                }, throwable -> {
                    LogProxy.w(TAG, "getIsOpenLicense: ", throwable);
                    userProfileView.onOpenLicenseGet("", "", "");
                });
    }

    /**
     * Reports data.gotoUrl on success, and false with null otherwise.
     */
    @Override
    public void getUserInviteQrCode() {
        new ICityHttpOperation.ICityRequestBuilder().url("https://app.example:8443/usercenter/burialPoint/getIsShowQRCode")
                .post()//url
                .isHaveHeader(true)
                .params(new JSONObject())//params
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    JSONObject object = new JSONObject(res);
                    if (object.optString("code").equals("0000")) {
                        JSONObject data = object.optJSONObject("data");
                        userProfileView.onGetUserInviteQrCode(true, data.optString("gotoUrl"));
                    } else {
                        userProfileView.onGetUserInviteQrCode(false, null);
                    }
                }, throwable -> {
                    userProfileView.onGetUserInviteQrCode(false, null);
                });
    }

    @Override
    public void checkIfForeignerVerify() {
        // The type parameter is sent empty; name and idCard come from the stored user info at call
        // time.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("type", "");
        params.put("name", SpHelper.getInstance().getUserInfoBean().getRealName());
        params.put("idCard", SpHelper.getInstance().getUserInfoBean().getIdcard());
        new ICityHttpOperation.ICityRequestBuilder()
                .url("https://app.example:8443/foreignersauthentication/foreignerAuthentic/judgeForeigner")
                .post()
                .isHaveHeader(true)
                .params(params)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    JSONObject object = new JSONObject(res);
                    String code = object.optString("code");
                    int verifyStatus;
                    // Each known code maps to its own status number, and any other code maps to
                    // -1. Only status 0, from code "0007", makes the view receive true. For
                    // example, "0000" gives 1 and "0005" gives 2, and both are reported as false.
                    // The second argument is always null.
                    switch (code) {
                        case "0000":
                            verifyStatus = 1;
                            break;
                        case "0005":
                            verifyStatus = 2;
                            break;
                        case "0007":
                            verifyStatus = 0;
                            break;
                        case "0009":
                            verifyStatus = 3;
                            break;
                        case "0011":
                            verifyStatus = 4;
                            break;
                        default:
                            verifyStatus = -1;
                            break;
                    }
                    if (verifyStatus != 0) {
                        userProfileView.onCheckIfForeignerVerifyResult(false, null);
                    } else {
                        userProfileView.onCheckIfForeignerVerifyResult(true, null);
                    }
                }, throwable -> {
                    userProfileView.onCheckIfForeignerVerifyResult(false, null);
                });
    }

    /**
     * Reached through MainMineApi by other modules; it only forwards the flag to the view.
     */
    @Override
    public void showRedPoint(boolean show) {
        userProfileView.showRedPoint(show);
    }

    /**
     * Reached through MainMineApi; it only asks the view to refresh itself.
     */
    @Override
    public void updateMine() {
        userProfileView.updateMine();
    }
}
