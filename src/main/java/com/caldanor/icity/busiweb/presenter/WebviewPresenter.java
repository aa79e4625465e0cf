/*
 * Fetches app metadata, collect state and share rewards for the web-container screen and reports
 * each result to the view it was built with. Every request goes through ICityRequestBuilder as a
 * POST with the common header and is observed on the Android main thread, so View callbacks run on
 * the UI thread. A reply counts as success only when its code field is "0000"; other codes and
 * transport errors fold into one failure callback. Share reporting and shortcut info go through
 * the view's bridge web view, so it must exist before those calls. makeCommonData builds the user
 * and session block handed to the page.
 */
package com.caldanor.icity.busiweb.presenter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.collection.ArrayMap;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.util.FastJsonUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.busiweb.R;
import com.caldanor.icity.busiweb.config.WebConfig;
import com.caldanor.icity.busiweb.contract.NewWebViewContract;
import com.caldanor.icity.busiweb.model.ThirdAppInfoBean;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.ICityHttpOperation.ICityRequestBuilder;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.share.MarkBean;
import com.caldanor.icity.web.module.DataBean;
import com.caldanor.icity.web.module.LifeJSBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewPresenter implements NewWebViewContract.Presenter {
    private static final String TAG = "WebviewPresenter";
    /**
     * Receives every result; set once in the constructor and not cleared by any method here.
     */
    private NewWebViewContract.View mContext;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static final int APP_CACHE_MAX_SIZE = 5 * 1024 * 1024; // 缓存最多5M;
    public static final int READ_WRITE_CODE = 0x000064;
    public static final int BANK_QILU_REQUEST = 1101;
    public WebviewPresenter(NewWebViewContract.View context,int type) {
        mContext = context;
    }

    /**
     * Both lifecycle hooks do nothing, so requests already started keep running and still call
     * back into the view.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }


    @Override
    public void getThirdAppInfo(String appId) {
        // Sent as a form map with the single key appId.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("appId", appId);
        new ICityRequestBuilder().url(WebConfig.GET_THIRD_APP_INFO).post().isHaveHeader(true).params(params).execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject icityBeanJsonObject = new JSONObject(s);
                String code = icityBeanJsonObject.optString("code");
                switch (code) {
                    case "0000":
                        JSONObject dataBean = icityBeanJsonObject.optJSONObject("data");
                        // portrait holds a JSON string rather than a nested object, so it is
                        // parsed a second time into ThirdAppInfoBean.
                        ThirdAppInfoBean thirdAppInfoBean = FastJsonUtils.getObject(dataBean.optString("portrait"), ThirdAppInfoBean.class);
                        // Only 1 becomes true; 0, or a missing field (optInt gives 0), becomes
                        // false.
                        int isScreenShot = dataBean.optInt("isScreenShot");
                        mContext.onGetThirdAppInfo(dataBean.optBoolean("isExist"),dataBean.optBoolean("isPossibleToCollect"),dataBean.optBoolean("isCollected"),isScreenShot == 1,thirdAppInfoBean);
                        break;
                    default:
                        // A non-"0000" code gives the same all-false, null-bean result as a
                        // network error, so the view cannot tell them apart.
                        mContext.onGetThirdAppInfo(false,false,false,false,null);
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mContext.onGetThirdAppInfo(false,false,false,false,null);
            }
        });
    }
    @Override
    public void collectOrDisCollectApp(String appId, final String toCollect) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("appId", appId);
        // Sent as given; the contract's TO_COLLECT and TO_DISCOLLECT are the expected values.
        params.put("isCollect", toCollect);
        new ICityRequestBuilder().url(WebConfig.COLLECT_THIRD_APP).post().isHaveHeader(true).params(params).execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject icityBeanJsonObject = new JSONObject(s);
                String code = icityBeanJsonObject.optString("code");
                // Only "0002" gets its own message; every other failing code shares a generic
                // retry message.
                switch (code) {
                    case "0000":
                        mContext.onCollectAppResult(true, toCollect, null);
                        break;
                    case "0002":
                        mContext.onCollectAppResult(false, toCollect, "缺少参数");
                        break;
                    default:
                        mContext.onCollectAppResult(false, toCollect, "请求失败，请重试");
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Transport errors pass a null message, unlike the server failures above, so the
                // view must handle a null msg.
                mContext.onCollectAppResult(false, toCollect, null);
            }
        });
    }

    /**
     * Both parameters are final because the anonymous consumers capture them and return callback
     * with the result.
     */
    @Override
    public void getApplicationByGotoUrl(final String gotoUrl,final JSONObject callback) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("gotoUrl", gotoUrl);
        new ICityRequestBuilder().url(WebConfig.GET_APPLICATION).post().params(params).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                String code = jsonObject.optString("code");
                if (TextUtils.equals("0000", code)) {
                    // data is handed over as an unparsed string; parsing is left to the view.
                    String appInfo = jsonObject.optString("data");
                    mContext.onGetApplicationInfo(appInfo,callback);
                } else {
                    mContext.onGetApplicationInfo(null,callback);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mContext.onGetApplicationInfo(null,callback);
            }
        });
    }

    @Override
    public void getAppIcon(int appId) {
        // Parameters are built as a JSONObject rather than an ArrayMap and passed to the params
        // overload that takes one.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId", appId);
        } catch (JSONException e) {
            e.printStackTrace();
            LogProxy.e(TAG, "getAppIcon: sth is wrong");
            mContext.onAppIconGot(false, "", "");
        }
        new ICityRequestBuilder().url(WebConfig.GET_APP_ICON).post().params(obj).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jsonObject = new JSONObject(s);
                if (TextUtils.equals(jsonObject.optString("code"), "0000")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // img and title come from the data object of a "0000" reply; every failure
                    // path reports empty strings for both.
                    mContext.onAppIconGot(true, data.optString("img"), data.optString("title"));
                } else {
                    mContext.onAppIconGot(false, "", "");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mContext.onAppIconGot(false, "", "");
            }
        });
    }

    @Override
    public void getAppInfo(String appId, int typeValue) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appId",typeValue);
        } catch (JSONException e) {
            e.printStackTrace();
            LogProxy.e(TAG, "getAppInfo: sth is wrong");
            mContext.onAppInfoGot(false, null);
        }
        new ICityRequestBuilder().url(WebConfig.GET_APP_INFO).post().params(obj).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Logs the raw reply before parsing.
                LogProxy.d(TAG, "getAppInfo: s=" + s);
                JSONObject jsonObject = new JSONObject(s);
                if (TextUtils.equals(jsonObject.optString("code"), "0000")) {
                    IcityBean bean = new IcityBean();
                    JSONObject data = jsonObject.optJSONObject("data");
                    // toastType "1" marks the app as out of date: the view gets only the name and
                    // tip, and onAppInfoGot is not called for this reply.
                    if ("1".equals(data.optString("toastType"))) {
                        mContext.onAppOutOfDate(data.optString("name"), data.optString("tip"));
                        return;
                    }
                    // Copies the reply field by field into the new IcityBean.
                    bean.setImgUrl(data.optString("imgUrl"));
                    bean.setId(data.optInt("id"));
                    bean.setType(data.optString("type"));
                    bean.setGotoUrl(data.optString("gotoUrl"));
                    bean.setLevel(data.optInt("level"));
                    bean.setName(data.optString("name"));
                    bean.setIsScreenShot(data.optInt("isScreenShot"));
                    bean.setDescription(data.optString("description"));
                    bean.setIsShare(data.optString("isShare"));
                    bean.setShareUrl(data.optString("shareUrl"));
                    bean.setContent(data.optString("content"));
                    // Forced to "0" whatever the reply contains.
                    bean.isSupportShortcut = "0";
                    bean.setSecurity(data.optString("security"));
                    bean.isShowTopTitle = data.optString("isShowTopTitle");
                    bean.appType = data.optString("appType");
                    mContext.onAppInfoGot(true, bean);
                } else {
                    mContext.onAppInfoGot(false, null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogProxy.e(TAG, "getAppInfo: throwable=" + throwable.getMessage());
                mContext.onAppInfoGot(false, null);
            }
        });
    }

    @Override
    public void sharedToServer(JSONObject params,final String state) throws JSONException{
        params.put("extParam",mContext.getBridgeWebView().getBridge2NativeManager().getExtParam());
        JSONObject paramsObj = new JSONObject();
        paramsObj.put("params",params);
        new ICityRequestBuilder().url(WebConfig.SEND_MSG_AFTER_SHARE).post().params(paramsObj).isHaveHeader(true).execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject object = new JSONObject(s);
                if (TextUtils.equals(object.optString("code") , "0000")){
                    JSONObject dataObject = object.optJSONObject("data");
                    MarkBean markBean = FastJsonUtils.getObject(dataObject.optString("markInfo"),MarkBean.class);
                    // The toast depends on state and the server's isPop flag. With state "1" and
                    // isPop 1, the mark reward is shown; with state "1" otherwise, plain success
                    // text. Any other state shows nothing.
                    if (TextUtils.equals("1",state) && markBean.isPop == 1){
                        SpannableString ss = new SpannableString("五彩石+" + markBean.mark);
                        // Indices 0–3 cover the three-character label in white; the rest, from the
                        // plus sign on, is orange. Example: mark 10 gives a six-character string,
                        // indices 0–2 white and 3–5 orange.
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#fc901d")), 3, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        IcityToast.getInstance().makeOneShotToast(ResourcesUtil.getString(BaseApplication.getTopActivity(), R.string.share_success),ss);
                    } else if (TextUtils.equals("1",state)){
                        IcityToast.getInstance().showToastShort(BaseApplication.getTopActivity(), ResourcesUtil.getString(BaseApplication.getTopActivity(), R.string.share_success));
                    }
                }
                // Runs for every parsed reply, including non-success codes, so the page always
                // receives the caller's state back.
                dealWithCallBack(state);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Network failures report state "2". RxJava also routes an exception thrown in the
                // success consumer here.
                dealWithCallBack("2");
            }
        });
    }

    /**
     * reqid and type are left blank, so only data.state carries information. The JSON string is
     * passed to the bridge web view's executeCallback.
     */
    private void dealWithCallBack(String state) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("reqid", "");
        object.put("type","");
        JSONObject dataObject = new JSONObject();
        dataObject.put("state",state);
        object.put("data",dataObject);
        LogProxy.d(TAG, "dealWithCallBack: " + object.toString());
        mContext.getBridgeWebView().executeCallback(object.toString());
    }

    /**
     * Forwards the string untouched to the bridge manager of the view's web view.
     */
    public void setShortcutInfo(String shortcutInfo) {
        mContext.getBridgeWebView().getBridge2NativeManager().setShortcutInfo(shortcutInfo);
    }
    /**
     * Builds a message of type "common" with city code, login state, access token, and fixed
     * version and build strings. Authenticated users also get face-check and person-type fields.
     */
    public LifeJSBean makeCommonData() {
        LifeJSBean bean1 = new LifeJSBean();
        bean1.setType("common");
        bean1.setReqid("");
        DataBean bean2 = new DataBean();
        UserInfoBean userInfoBean = BaseApplication.getUserInfo();
        bean2.setCitycode(userInfoBean.getCityCode());
        // Version and build are literal strings here, not read from the installed package.
        bean2.setVersion("5.5.2");
        bean2.setState(userInfoBean.getStatue());
        bean2.setBuild("409");
        bean2.setToken(ICityHttpOperation.getInstance().getAccessToken());
        if (userInfoBean.isAuthenticate()) {
            // 认证，非认证，添加人脸检验结果
            try {
                // If the user object is not an AuthUserInfoBean, the cast throws and the check
                // falls back to "0".
                bean2.setFaceRealNameCheck(((AuthUserInfoBean) userInfoBean).faceRealNameCheck ? "1" : "0");
            } catch (Exception e) {
                bean2.setFaceRealNameCheck("0");
            }
            // Types 0 and 1 keep their own strings; any other value, for example 5 or -1, becomes
            // "2".
            int personType = BaseApplication.getUserInfo().getPersonType();
            if (personType == 0) {
                bean2.setPersonType("0");
            } else if (personType == 1) {
                bean2.setPersonType("1");
            } else {
                bean2.setPersonType("2");
            }
        } else {
            // Unauthenticated users always get "0", and personType is left unset.
            bean2.setFaceRealNameCheck("0");
        }
        bean1.setData(bean2);
        return bean1;
    }
}
