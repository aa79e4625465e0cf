/*
 * Receives JSON commands from a web page in a bridge WebView and carries them out natively,
 * answering through a CallBackFunction or by asking the hosting container to act via
 * dispatch2NativeMsg. bridgeToNative reads "type", checks the page's level and hands the parsed
 * object to a handler. Some handlers reply at once, some start an activity for a result, and some
 * forward data to the container. Commands that finish later first store their callback in
 * mCallBackFunction, and executeCallBack later hands the result to whichever callback was stored
 * last. gotoRequest, getRequest and postRequest share mKeyList, mTableName and mCacheName for
 * cached web requests.
 */
package com.caldanor.icity.web;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.bean.UserLocationBean;
import com.caldanor.icity.base.jsbridge.BridgeWebView;
import com.caldanor.icity.base.jsbridge.CallBackFunction;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.jsbridge.WebViewPermissionUtils;
import com.caldanor.icity.base.location.LocationManger;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.AESUtils;
import com.caldanor.icity.base.util.DateTimeUtil;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.EncryptUtil;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.glide.GlideApp;
import com.caldanor.icity.base.util.image.BitmapUtil;
import com.caldanor.icity.base.util.image.CommonUtil;
import com.caldanor.icity.base.util.image.ISavePic;
import com.caldanor.icity.base.view.ClearpoupWindows;
import com.caldanor.icity.ib.CustomPopWindow;
import com.caldanor.icity.ib.HintTitleDialog;
import com.caldanor.icity.ib.ICityDbOperate;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.model.UserAgreeBean;
import com.caldanor.icity.ib.ref.BaseObjectParameterBean;
import com.caldanor.icity.ib.ref.RouterClassUtil;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.IcityStringUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.NotificationHelper;
import com.caldanor.icity.ib.util.OauthDbHelper;
import com.caldanor.icity.ib.util.OauthHelper;
import com.caldanor.icity.ib.util.PermissionResult;
import com.caldanor.icity.ib.util.WXAppletHelper;
import com.caldanor.icity.icitymd5library.ICityMD5;
import com.caldanor.icity.ocr.IDCardHelper;
import com.caldanor.icity.web.module.DataBean;
import com.caldanor.icity.web.module.LifeJSBean;
import com.caldanor.icity.web.module.OpenTokenBean;
import com.caldanor.icity.web.module.RequestDataBean;
import com.caldanor.icity.web.util.PDFShare;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bridge2NativeManager {

    private static final String TAG = "Bridge2NativeManager";

    /**
     * Intent extra key telling a started login or verification screen that the page wants to hear
     * the outcome; it is added only when dealWithCallback finds callback "1".
     */
    static final String H5_WITH_CALLBACK = "h5_with_callback";
    /**
     * The request codes below tag activity results and permission requests started here, so that a
     * returning result or permission answer can be matched to the web command that started it.
     */
    public static final int SAVE_PHOTO = 112;
    static final int QRCODE_SCAN = 103;
    static final int CGSP_AUTH = 106;
    public static final int GET_USER_ADDRESS = 104;
    static final int BANK_CARD_SCAN = 102;
    static final int H5_CAMERA_PERMISSION_REQUEST_ID_CODE = 255;
    static final int H5_CAMERA_PERMISSION_REQUEST_CODE = 235;
    static final int H5_ALBUM_PERMISSION_REQUEST_CODE = 244;

    public static final int PAYREQUESTCODE = 6666;
    public static final int PAYRESULTCODE = 6677;
    static final int H5_LOCATION_REQUEST_CODE = 6677;

    static final int BANK_QILU_REQUEST = 1101;

    static final int H5_CAMERA_PERMISSION_REQUEST = 3332;

    public static final int H5_VIDEO_SELECTION = 108;
    public static final int H5_AUDIO_PERMISSION_REQUEST_CODE = 299;

    public static final int SAVE_ODF = 1617;
    public static final int REQUEST_POSITION = 1145;
    public static final String KEY_MAX = "key_max";

    private static final int RESULT_PROTOCOL_OK = 112;
    static final int H5_CAMERA_REQUEST_CODE = 111;

    static final int GET_LOCATION_CODE = 101;

    static final int CAMERA_REQUEST_CODE = 1;
    public static final int SELECT_IMAGE_CODE = 30002;

    static final int H5_CROP_REQUEST_CODE = 113;

    /**
     * Message keys passed to dispatch2NativeMsg, each naming an action the container is asked to
     * perform, such as showing a share sheet, setting a title or showing the loading view.
     */
    public static final String LOCAL_STORAGE = "local_storage";
    public static final String SHOW_CUSTOM_VIEW = "show_custom_view";
    public static final String HIDE_CUSTOM_VIEW = "hide_custom_view";
    static final String APP_ID = "app_id";
    public static final String NEED_ONRESUME = "need_onresume";
    public static final String PAY_TRAFFIC = "pay_traffic";
    public static final String HIDE_MOBILE_VERIFY = "hideMobileVerify";
    public static final String TITLE = "title";
    public static final String DEAL_WITH_IMAGE_SHARE = "deal_with_image_share";
    public static final String IV_SHARE = "iv_share";

    static final int REQUEST_PERMISSIONS_SHARE_DOCMENT = 365;


    static final String IMAGE_SHARE = "image_share";
    static final String NORMAL_SHARE = "normal_share";
    static final String IMAGE64_SHARE = "image64_share";
    static final String CALLBACK_NOTICE_PERMISSION = "cb_notice_permission";

    /**
     * cityCode holds the value given to setShortcutInfo. mComeFrom is forwarded to the login
     * screen as "comefrom". mData keeps the raw request text of the latest multiShare, navigator,
     * scan or shareDocument call, and getData exposes it.
     */
    private String cityCode, mComeFrom, mData;
    private final String mFromPage;
    /**
     * Table name and row key of the cached web request being handled; gotoRequest sets them and
     * passes them to getRequest or postRequest, whose callbacks write the network result under
     * these names.
     */
    private String mCacheName, mTableName;
    /**
     * Created lazily from ICityDbOperate.getInstance() by gotoSQLite and gotoRequest, whichever
     * runs first.
     */
    private ICityDbOperate mICityDbOperateInstance;

    /**
     * Callback of the most recent command that expects a delayed answer. Each such branch
     * overwrites it, so a later executeCallBack reaches only the newest pending web call, not
     * earlier ones.
     */
    private CallBackFunction mCallBackFunction;
    /**
     * Activity used for every navigation, toast, popup and dialog; the constructor takes it from
     * the container itself or from the fragment's host activity.
     */
    private FragmentActivity mActivity;
    /**
     * Trust level of the page. At 0 or below only dateCache, sqlite and WebHTTPRequest run. Level
     * 1 admits the rest of the commands that have no level check of their own, and realInfo then
     * returns only the phone number. Level 2 also unlocks real-name, face, password, personal info
     * and module commands. Requests carry headers only when the level is above 0.
     */
    int mLevel;
    private IBridgeWebViewContainer webViewContainer;
    private AbstractBridgeWebView bridgeWebview;
    /**
     * Share fields persist between calls: goToShare, goShareContent and dealCommonShare overwrite
     * a field only when the page sends that key, so a share request without "title" reuses the
     * title of the previous share.
     */
    private String imageUrl, description, url, title, id;
    /**
     * Optional "extParam" object of the latest share request, exposed through getExtParam.
     */
    public JSONObject extParam;
    static final String VERIFY_FOR_CASH = "verifyForCash";
    /**
     * Values put in the "status" field of a location reply built by onLocatedFinished.
     */
    private final int LOCATION_SUCCESS = 1;
    private final int LOCATION_FAILED = 0;
    private final int LOCATION_DENIED = 2;
    /**
     * Side of the ID card chosen in ocr, true for front; startScanID reads it to start the same
     * scan again.
     */
    private boolean mIsFront;
    /**
     * Sorted parameter names of the current request. gotoRequest fills it and postRequest reads
     * it, so postRequest depends on running right after gotoRequest for the same request.
     */
    private ArrayList<String> mKeyList;
    /**
     * Last successful location fix, read by onLocatedFinished right after getLocationInfo stores
     * it.
     */
    private UserLocationBean userLocationBean;
    static final String LOADING_SHOW = "loading_show";
    static final String SHARE = "share";

    // 通知提示弹窗
    private ClearpoupWindows mClearPopupWindows;
    /**
     * Keeps the container, the bridge view, the level and the caller context, then resolves
     * mActivity. For a Fragment container requireActivity throws if the fragment is not attached
     * to an activity at this moment.
     */
    public Bridge2NativeManager(IBridgeWebViewContainer webViewContainer, AbstractBridgeWebView bridgeWebView, int level, String comeFrom, String fromPage) {
        this.webViewContainer = webViewContainer;
        this.mLevel = level;
        this.bridgeWebview = bridgeWebView;
        this.mComeFrom = comeFrom;
        this.mFromPage = fromPage;
        if (webViewContainer instanceof FragmentActivity) {
            mActivity = (FragmentActivity) webViewContainer;
        } else if (webViewContainer instanceof Fragment) {
            mActivity = ((Fragment) webViewContainer).requireActivity();
        }
    }

    /**
     * Dispatches one web command. It returns the given manager when the command was taken, and
     * null when it was refused or not recognised: too low a level, an unknown type, invalid JSON,
     * or a login request while already logged in. A few fire-and-forget commands also return null.
     * A JSONException thrown by any handler, such as a missing "data", lands in the catch below
     * and yields null as well.
     */
    public IcityB2nManager bridgeToNative(IcityB2nManager manager, String data, CallBackFunction mCallBackFunction) {
        //b2n
        LogProxy.w(TAG, "level=" + mLevel + "   data=" + data);
        try {
            // getString throws when "type" is absent, so a payload such as {"data":{}} goes
            // straight to the catch and returns null without any reply to the page.
            JSONObject b2nObject = new JSONObject(data);
            String fun = b2nObject.getString("type");
            // The three data-access types are checked before the level gate, so even a level 0
            // page can use cached requests, its own SQLite table and plain HTTP requests.
            if (TextUtils.equals(fun, "dateCache")) {
                //缓存请求处理
                gotoRequest(b2nObject, mCallBackFunction, true);
                return manager;
            } else if (TextUtils.equals(fun, "sqlite")) {
                //sqlite操作
                gotoSQLite(b2nObject, mCallBackFunction);
                return manager;
            } else if (TextUtils.equals(fun, "WebHTTPRequest")) {
                //无缓存请求处理
                gotoRequest(b2nObject, mCallBackFunction, false);
                return manager;
            } else {
                // Every other type needs a level above 0; a lower level gets the error reply with
                // code "100" and the low-level message, and the method returns null.
                if (mLevel <= 0) {
                    mCallBackFunction.onCallBack(getNullInfo(mLevel, ResourcesUtil.getString(mActivity, R.string.base_level_low), "100"));
                    return null;
                }
                if (TextUtils.equals(fun, "login")) {
                    // Login starts only for a logged-out user; an already logged-in user gets null
                    // and no callback at all.
                    if (!BaseApplication.getUserInfo().isLogin()) {
                        // With callback "1" the callback is kept and the login screen is started
                        // for a result. Otherwise the container is told no page callback is needed
                        // and the login screen opens without a result.
                        if (dealWithCallback(b2nObject.optJSONObject("data"))) {
                            this.mCallBackFunction = mCallBackFunction;
                            jumpWithCallback(fun);
                        } else {
                            JSONObject json = new JSONObject();
                            json.put("isNeedH5Callback", false);
                            json.put("isLoginCallback", true);
                            // The container hears about the login before the login screen opens,
                            // with isNeedH5Callback false, so it knows not to report the outcome
                            // to the page.
                            webViewContainer.dispatch2NativeMsg("login", json);
                            ARouter.getInstance().build("/login/LoginActivity").withString("comefrom", mComeFrom).navigation();
                        }

                        return manager;
                    }
                    return null;
                } else if ("loading".equals(fun)) {
                    gotoLoading(b2nObject);
                } else if ("webtitle".equals(fun)) {
                    gotoSetTitle(b2nObject);
                } else if ("showLiveVideo".equals(fun)) {
                    showLiveVideo(b2nObject);
                    return manager;
                } else if (TextUtils.equals(fun, "dialog")) {
                    goToShowDialog(b2nObject);
                } else if ("reqdata".equals(fun)) {
                    processReqdata(b2nObject, mCallBackFunction);


                } else if (TextUtils.equals(fun, "realname")) {
                    // Real-name verification is limited to level 2; lower levels get the "100"
                    // error and null.
                    if (mLevel == 2) {
                        if (dealWithCallback(b2nObject.optJSONObject("data"))) {
                            this.mCallBackFunction = mCallBackFunction;
                            gotoVerifyActivity(true);
                        } else {
                            gotoVerifyActivity(false);
                        }
                    } else {
                        mCallBackFunction.onCallBack(getNullInfo(mLevel, ResourcesUtil.getString(mActivity, R.string.base_level_low), "100"));
                        return null;
                    }
                } else if ("share".equals(fun)) {
                    goToShare(b2nObject, mCallBackFunction);
                } else if ("share_content".equals(fun)) {
                    goShareContent(b2nObject, mCallBackFunction);
                } else if (TextUtils.equals(fun, "share_single")) {
                    gotoShareSingle(b2nObject, mCallBackFunction);
                } else if (TextUtils.equals(fun, "multiShare")) {
                    mData = data;
                    this.mCallBackFunction = mCallBackFunction;
                    dealWithShare(b2nObject, mCallBackFunction);
                } else if (TextUtils.equals(fun, "cam")) {
                    // The camera opens in this call only when permission is already granted;
                    // otherwise only the permission request with code 1 is made.
                    if (WebViewPermissionUtils.getPermission(webViewContainer, 1, Manifest.permission.CAMERA)) {
                        goToCamera();
                    }
                } else if (TextUtils.equals(fun, "view_odf")) {

                    // The document reader opens only when both storage permissions are already
                    // held; otherwise the request with SAVE_ODF is made and nothing opens now.
                    if (PermissionUtils.getPermission(mActivity, SAVE_ODF, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                        openODFF(b2nObject);
                    }
                } else if (TextUtils.equals(fun, "cut_avatar")) {
                    // cut_avatar picks the image source from data.type: "cam" takes a photo and
                    // "photolib" picks one image, each behind its own permission code; any other
                    // type, or missing data, does nothing.
                    JSONObject cutJSONObject = b2nObject.optJSONObject("data");
                    if (cutJSONObject != null) {
                        String type = cutJSONObject.optString("type");
                        if (TextUtils.equals(type, "cam")) {
                            if (WebViewPermissionUtils.getPermission(webViewContainer, H5_CAMERA_PERMISSION_REQUEST_CODE, Manifest.permission.CAMERA)) {
                                goToCameraAndCrop();
                            }
                        } else if (TextUtils.equals(type, "photolib")) {
                            if (WebViewPermissionUtils.getPermission(webViewContainer, H5_ALBUM_PERMISSION_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                gotoPhotoSelectorAndCrop(b2nObject);
                            }
                        }
                    }
                } else if ("photolib".equals(fun)) {
                    // The callback is stored before asking for storage permission, so that picked
                    // images can still be returned to the page after the picker or the permission
                    // answer comes back.
                    this.mCallBackFunction = mCallBackFunction;
                    if (WebViewPermissionUtils.getPermission(webViewContainer, 2, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        gotoPhotoSelector(b2nObject);
                    }
                } else if (TextUtils.equals(fun, "navigator")) {
                    mData = data;
                    this.mCallBackFunction = mCallBackFunction;
                    // The raw request and callback are stored before the location permission
                    // check, so the navigator request is still available through getData when
                    // permission is answered later.
                    if (WebViewPermissionUtils.getPermission(webViewContainer, REQUEST_POSITION, PermissionUtils.GET_PHONE_LOCATION)) {
                        goToNavigator(b2nObject);
                    }
                } else if (TextUtils.equals(fun, "wallet")) {
                    goToWallet();
                } else if (TextUtils.equals(fun, "changephone")) {
                    gotoChangePhone();
                } else if (TextUtils.equals(fun, "savephoto")) {
                    this.mCallBackFunction = mCallBackFunction;
                    if (WebViewPermissionUtils.getPermission(webViewContainer, SAVE_PHOTO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        gotoSavePhoto(b2nObject);
                    }
                } else if (TextUtils.equals(fun, "close")) {
                    close();
                } else if (TextUtils.equals(fun, "feedback")) {
                    gotoFeedback();
                } else if (TextUtils.equals(fun, "open_token")) {
                    getOpenToken(mCallBackFunction);
                } else if (TextUtils.equals(fun, "openApp")) {
                    // The container is told it needs an onResume pass before another app or web
                    // page is opened from here.
                    bridgeWebview.dispatch2NativeMsg(NEED_ONRESUME, null);
                    goToApp(b2nObject);
                } else if (TextUtils.equals(fun, "search")) {
                    ARouter.getInstance().build("/isearch/IcitySearchActivity").withString("type", "home").navigation();
                    return null;
                } else if (TextUtils.equals(fun, "message_dazhou")) {
                    ARouter.getInstance().build("/msg/MessageActivity").navigation();
                    return null;
                } else if (TextUtils.equals(fun, "close_share")) {
                    bridgeWebview.dispatch2NativeMsg("close_share", null);
                    return null;
                } else if (TextUtils.equals(fun, "open_id")) {
                    getOpenId(mCallBackFunction);
                } else if (TextUtils.equals(fun, "scan")) {
                    mData = data;
                    this.mCallBackFunction = mCallBackFunction;
                    // The scan runs only when a permission change for permission 2 is reported as
                    // coming from the settings page. The watcher is registered before the reminder
                    // screen starts, so a change made there is not missed.
                    PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.PermissionStateWatcher() {
                        @Override
                        public void onPermissionStateChanged(int permissionName, boolean fromSetting) {
                            if (fromSetting && permissionName == 2) {
                                goScan(b2nObject, mCallBackFunction);
                            }
                        }
                    });
                    // The reminder screen is asked for permission type 2 with the title shown to
                    // the user; NEW_TASK and CLEAR_TOP make it reuse an existing instance.
                    ARouter.getInstance().build("/base/BasePermissionRemindActivity").withString("title", "扫一扫").withInt("type", 2).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
                } else if (TextUtils.equals(fun, "openWebView")) {
                    bridgeWebview.dispatch2NativeMsg(NEED_ONRESUME, null);
                    openNewWeb(b2nObject);
                } else if (TextUtils.equals(fun, "openUserAddress")) {
                    openUserAddress(mCallBackFunction);
                } else if (TextUtils.equals(fun, "face_verification")) {
                    // Face verification requires level 2; callback "1" keeps the callback and
                    // marks the verification screen with H5_WITH_CALLBACK.
                    if (mLevel == 2) {
                        if (dealWithCallback(b2nObject.optJSONObject("data"))) {
                            this.mCallBackFunction = mCallBackFunction;
                            gotoFaceVerifyActivity(true, false, false);
                        } else {
                            gotoFaceVerifyActivity(false, false, false);
                        }
                    } else {
                        mCallBackFunction.onCallBack(getNullInfo(mLevel, ResourcesUtil.getString(mActivity, R.string.base_level_low), "100"));
                    }
                } else if (TextUtils.equals(fun, "check_password")) {
                    this.mCallBackFunction = mCallBackFunction;
                    // The password screen opens only at level 2; at lower levels this branch sends
                    // no reply at all.
                    if (mLevel == 2) {
                        gotoPwdCheckActivity();
                    }
                } else if (TextUtils.equals(fun, "WebType_iCityPay_WeChatPay")) {
                    // Payment and social card commands pass the whole raw request string to a
                    // module, not the parsed object.
                    dealIWechatPay(data, mCallBackFunction);
                } else if (TextUtils.equals(fun, "WebType_iCityPay")) {
                    this.mCallBackFunction = mCallBackFunction;
                    dealWithPay(b2nObject);
                } else if (TextUtils.equals(fun, "applet")) {
                    this.mCallBackFunction = mCallBackFunction;
                    // The applet branch stores the callback first because the popup answers later,
                    // after the user taps a button.
                    startApplet(b2nObject.optJSONObject("data"));
                } else if (TextUtils.equals(fun, "realnameed")) {
                    if (mLevel == 2) {
                        gotoVerifyShowActivity();
                    } else {
                        mCallBackFunction.onCallBack(getNullInfo(mLevel, ResourcesUtil.getString(mActivity, R.string.base_level_low), "100"));
                    }
                } else if (TextUtils.equals(fun, "gotopersoninfo")) {
                    if (mLevel == 2) {
                        gotoPersonInfoActivity();
                    } else {
                        mCallBackFunction.onCallBack(getNullInfo(mLevel, ResourcesUtil.getString(mActivity, R.string.base_level_low), "100"));
                    }
                } else if (TextUtils.equals(fun, "YJ_SDK")) {
                    if (mLevel == 2) {
                        // The module gets only the "data" object as text; a request without "data"
                        // is accepted but nothing is run.
                        JSONObject jsonObject = b2nObject.optJSONObject("data");
                        if (jsonObject != null) {
                            String data2Module = jsonObject.toString();
                            yjSdk(mCallBackFunction, data2Module);
                        }
                    } else {
                        mCallBackFunction.onCallBack(getNullInfo(mLevel, ResourcesUtil.getString(mActivity, R.string.base_level_low), "100"));
                    }
                } else if (TextUtils.equals(fun, "mulface_verification")) {
                    // The multi-factor face check needs level 2, a logged-in user and camera
                    // permission; a logged-out user is sent to login, and without permission only
                    // the permission request is made.
                    if (mLevel == 2) {
                        this.mCallBackFunction = mCallBackFunction;
                        JSONObject dataJsonObject = b2nObject.optJSONObject("data");
                        if (LoginUtil.getInstance().isLogin()) {
                            if (PermissionUtils.getPermission(mActivity, Manifest.permission.CAMERA, H5_CAMERA_PERMISSION_REQUEST)) {
                                faceCheck(mCallBackFunction, dataJsonObject.toString());
                            }
                        } else {
                            ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
                        }
                    } else {
                        mCallBackFunction.onCallBack(getNullInfo(mLevel, ResourcesUtil.getString(mActivity, R.string.base_level_low), "100"));
                    }
                } else if (TextUtils.equals(fun, "fos_face_check")) {
                    // This type is recognised but does nothing and returns null.
                    return null;
                } else if (TextUtils.equals(fun, "WebType_IdCardOcr")) {
                    ocr(mCallBackFunction, b2nObject);
                } else if (TextUtils.equals(fun, "set_titlebar_btn")) {
                    this.mCallBackFunction = mCallBackFunction;
                    JSONObject data2jsobj = b2nObject.optJSONObject("data");
                    if (data2jsobj != null) {
                        String url = data2jsobj.optString("icon");
                        if (!TextUtils.isEmpty(url)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", url);
                            webViewContainer.dispatch2NativeMsg("set_titlebar_btn", jsonObject);
                        }
                    }
                } else if (TextUtils.equals(fun, "notice_permission")) {
                    this.mCallBackFunction = mCallBackFunction;
                    checkNotificationEnable();
                } else if (TextUtils.equals(fun, "shareDocument")) {
                    mData = data;
                    // The document download starts only when storage permission is already held.
                    // "data" must be a JSON string, which is parsed a second time here; its
                    // docName, docType and docUrl go to PDFShare.
                    if (WebViewPermissionUtils.getPermission(webViewContainer, Bridge2NativeManager.REQUEST_PERMISSIONS_SHARE_DOCMENT,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        String app_data = b2nObject.getString("data");
                        if (!TextUtils.isEmpty(app_data)) {
                            JSONObject jsonObject = new JSONObject(app_data);
                            String docName = jsonObject.optString("docName");
                            String docType = jsonObject.optString("docType");
                            String docUrl = jsonObject.optString("docUrl");
                            PDFShare.get().download(docUrl, mActivity, docType, docName);
                        }
                    }
                } else if (TextUtils.equals(fun, "gowrite_aihelper")) {
                    String app_data = b2nObject.getString("data");
                    if (!TextUtils.isEmpty(app_data)) {
                        JSONObject jsonObject = new JSONObject(app_data);
                        String source = jsonObject.optString("source");
                        // The feedback screen gets "source" from the page, or "online" when the
                        // value is empty; a request with empty "data" opens nothing.
                        Postcard postcard = ARouter.getInstance().build("/feedback/FeedbackInformationActivity");
                        if (!TextUtils.isEmpty(source)) {
                            postcard.withString("source", source);
                        } else {
                            postcard.withString("source", "online");
                        }
                        postcard.navigation();
                    }
                } else if (TextUtils.equals(fun, "show_skeleton")) {
                    // The skeleton commands only tell the container to show or hide its
                    // placeholder, with isSkeletonShow true or false.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("isSkeletonShow", true);
                    webViewContainer.dispatch2NativeMsg("show_skeleton", jsonObject);
                } else if (TextUtils.equals(fun, "hide_skeleton")) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("isSkeletonShow", false);
                    webViewContainer.dispatch2NativeMsg("hide_skeleton", jsonObject);
                } else if (TextUtils.equals(fun, "socialCard") || TextUtils.equals(fun, "useSocialCard") || TextUtils.equals(fun, "socialCardVer")) {
                    this.mCallBackFunction = mCallBackFunction;
                    dealSSCA(data, mCallBackFunction);
                } else if (TextUtils.equals(fun, "news_common")) {
                    // The three news types differ only in the mode given to gotoCommonNews: 1 for
                    // a normal article, 2 for a picture gallery, 3 for a special topic.
                    String dataStr = b2nObject.getString("data");
                    JSONObject jsonObject = new JSONObject(dataStr);
                    gotoCommonNews(jsonObject, 1);
                } else if (TextUtils.equals(fun, "news_tuji")) {
                    String dataStr = b2nObject.getString("data");
                    JSONObject jsonObject = new JSONObject(dataStr);
                    gotoCommonNews(jsonObject, 2);
                } else if (TextUtils.equals(fun, "news_special")) {
                    String dataStr = b2nObject.getString("data");
                    JSONObject jsonObject = new JSONObject(dataStr);
                    gotoCommonNews(jsonObject, 3);
                } else if (TextUtils.equals(fun, "show_status_bar")) {
                    // getLocalClassName is the activity class name relative to the app package;
                    // when it names the main screen the status bar is left alone, yet the command
                    // still counts as handled.
                    if (TextUtils.equals("modules.main.view.MainActivity", mActivity.getLocalClassName())) {
                        //首页不允许
                        return manager;
                    }
                    StatusBarUtil.clearColorSetting(mActivity);
                    JSONObject jsonObject = b2nObject.optJSONObject("data");
                    // Opacity is parsed as a number; a non-numeric value such as "abc" ends the
                    // command with null and leaves the bar unchanged.
                    String opacityValue = jsonObject.optString("opacity");
                    double opacity;
                    try {
                        opacity = Float.parseFloat(opacityValue);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    // The status bar is shown first and then given the opacity, after
                    // clearColorSetting removed any colour set earlier.
                    StatusBarUtil.isShowStatusBar(mActivity, true);
                    StatusBarUtil.setStatusBar(opacity, mActivity);
                    // Only a fully opaque bar, opacity exactly 1, also takes "bgcolor"; a colour
                    // Color.parseColor cannot read throws IllegalArgumentException, which is
                    // caught, and the bar keeps no extra colour.
                    if (opacity == 1) {
                        try {
                            StatusBarUtil.setColorForH5(mActivity, Color.parseColor(jsonObject.optString("bgcolor")), 0);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    webViewContainer.dispatch2NativeMsg("show_status_bar", jsonObject);
                } else if (TextUtils.equals(fun, "show_bottom_bar")) {
                    JSONObject jsonObject = b2nObject.optJSONObject("data");
                    if (jsonObject == null) {
                        return null;
                    }
                    String opacityValue = jsonObject.optString("opacity");
                    double opacity;
                    try {
                        opacity = Float.parseFloat(opacityValue);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    // Same opacity handling for the navigation bar, but without a colour step and
                    // without the main screen check.
                    StatusBarUtil.isShowNavBar(mActivity, true);
                    StatusBarUtil.setNavBar(opacity, mActivity);
                    webViewContainer.dispatch2NativeMsg("show_bottom_bar", jsonObject);
                } else if (TextUtils.equals(fun, "hide_status_bar")) {
                    if (TextUtils.equals("modules.main.view.MainActivity", mActivity.getLocalClassName())) {
                        //首页不允许
                        return manager;
                    }
                    StatusBarUtil.clearColorSetting(mActivity);
                    StatusBarUtil.isShowStatusBar(mActivity, false);
                    JSONObject jsonObject = b2nObject.optJSONObject("data");
                    webViewContainer.dispatch2NativeMsg("hide_status_bar", jsonObject);
                } else if (TextUtils.equals(fun, "hide_bottom_bar")) {
                    StatusBarUtil.isShowNavBar(mActivity, false);
                    JSONObject jsonObject = b2nObject.optJSONObject("data");
                    webViewContainer.dispatch2NativeMsg("hide_bottom_bar", jsonObject);
                } else if (TextUtils.equals(fun, "statusbar_safe_height")) {
                    if (TextUtils.equals("modules.main.view.MainActivity", mActivity.getLocalClassName())) {
                        //首页不允许
                        return manager;
                    }
                    this.mCallBackFunction = mCallBackFunction;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "statusbar_safe_height");
                    // The reply gives the status bar height as a fraction of screen width: a 72 px
                    // bar on a 1080 px wide screen gives "0.06666666666666667", which the page can
                    // multiply by its own width.
                    double height = StatusBarUtil.getStatusBarHeight(mActivity);
                    jsonObject.put("height", "" + (height / DeviceUtil.getDeviceScreenWidth(mActivity)));
                    mCallBackFunction.onCallBack(jsonObject.toString());
                } else if (TextUtils.equals(fun, "statusbar_theme_color")) {
                    if (TextUtils.equals("modules.main.view.MainActivity", mActivity.getLocalClassName())) {
                        //首页不允许
                        return manager;
                    }
                    JSONObject jsonObject = b2nObject.optJSONObject("data");
                    // The "theme" text is passed on to StatusBarUtil and the same data is
                    // forwarded to the container.
                    StatusBarUtil.setStatuBarTheme(mActivity, jsonObject.optString("theme"));
                    webViewContainer.dispatch2NativeMsg("statusbar_theme_color", jsonObject);
                } else if (TextUtils.equals(fun, "saveUrlPhoto")) {
                    savePhotoFromUrl(b2nObject.optJSONObject("data"));
                } else if (TextUtils.equals(fun, "watch_oa")) {
                    watch(mCallBackFunction, b2nObject.optString("data"));
                } else if (TextUtils.equals(fun, "openfile")) {

                    openFile(b2nObject);
                } else if (TextUtils.equals(fun, "scheme")) {
                    goByScheme(b2nObject);
                } else if (TextUtils.equals(fun, "upgrade")) {
                    gotoAbout();
                } else if (TextUtils.equals(fun, "hideTitleBar")) {
                    JSONObject titleBar = b2nObject.optJSONObject("data");
                    webViewContainer.dispatch2NativeMsg("hideTitleBar", titleBar != null ? titleBar : new JSONObject());
                } else if (TextUtils.equals(fun, "busCode")) {
                    // busCode acts on data.type: "openBusCode" and "authorizeColorBus" both open
                    // the bus code screen with CLEAR_TOP, "openBankCard" forwards the nested data
                    // to the container, and any other type does nothing.
                    JSONObject orig = b2nObject.optJSONObject("data");
                    String type = orig.optString("type");
                    if (TextUtils.equals("openBusCode", type)) {
                        ARouter.getInstance().build("/bus/BusCodeActivity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
                    } else if (TextUtils.equals("openBankCard", type)) {
                        JSONObject bankData = orig.optJSONObject("data");
                        webViewContainer.dispatch2NativeMsg("openBankCard", bankData);
                    } else if (TextUtils.equals("authorizeColorBus", type)) {
                        ARouter.getInstance().build("/bus/BusCodeActivity").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation();
                    }
                } else if (TextUtils.equals(fun, "safe")) {
                    // The anti-spoofing check answers through the same callback it is given here.
                    JSAntiSpoofing.getInstance().ydtAntiSpoofing(mActivity, b2nObject.optJSONObject("data"), mCallBackFunction);
                } else if (TextUtils.equals(fun, "iflySDK")) {
                    this.mCallBackFunction = mCallBackFunction;
                    dealWithIflySDK(b2nObject);
                } else if (TextUtils.equals(fun, "app_check_exist")) {
                    this.mCallBackFunction = mCallBackFunction;
                    checkAppExist(b2nObject, mCallBackFunction);
                } else if (TextUtils.equals(fun, "auth_list")) {
                    dealOauthList(mCallBackFunction);
                } else if (TextUtils.equals(fun, "cancel_auth")) {
                    dealCancleAuth(b2nObject, mCallBackFunction);
                } else if (TextUtils.equals(fun, "oauth")) {
                    dealH5Oauth(b2nObject.optJSONObject("data"));
                } else if (TextUtils.equals(fun, "audio")) {
                    this.mCallBackFunction = mCallBackFunction;
                    dealAudio(b2nObject.optJSONObject("data"));
                } else {
                    return null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return manager;
    }

    /**
     * Forwards audio commands unchanged to the container.
     */
    private void dealAudio(JSONObject data) {
        webViewContainer.dispatch2NativeMsg("audio", data);
    }

    /**
     * Tells the container about the authorization request, then lets OauthHelper.dealOauth handle
     * it. When dealOauth returns false the page is sent the current login, real-name and
     * authorization state as 1 or 0 values through sendData2Web, not through a callback.
     */
    private void dealH5Oauth(JSONObject data) {
        webViewContainer.dispatch2NativeMsg("oauth", data);
        IcityBean bean = new IcityBean();
        bean.setImgUrl(data.optString("imgUrl"));
        bean.setGotoUrl(data.optString("gotoUrl"));
        bean.setLevelJson(data.optString("levelJson"));
        bean.setHintJson(data.optString("hintJson"));
        bean.setName(data.optString("title"));
        bean.setIsH5Oauth("1");
        if (!OauthHelper.dealOauth(bean, "", false)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "oauth");
                UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
                JSONObject callbackJsonObject = new JSONObject();
                callbackJsonObject.put("isLogin", userInfoBean.isLogin() ? 1 : 0);
                callbackJsonObject.put("isRealName", userInfoBean.isAuthenticate() ? 1 : 0);
                // The authorization record is looked up by a hash of gotoUrl, the user's city
                // code, the customer id and the literal "oauth", so the same target URL is tracked
                // separately per user and per city.
                callbackJsonObject.put("isOauth", OauthDbHelper.getInstance().getIsOauth(IcityStringUtil.getHash(data.optString("gotoUrl") + userInfoBean.getCityCode() + userInfoBean.getCustId() + "oauth")));
                jsonObject.put("data", callbackJsonObject);
                bridgeWebview.sendData2Web(jsonObject.toString());
            } catch (Exception e) {
                LogProxy.d(TAG, "dealOauthCallBack: ");
            }

        }
    }

    /**
     * 取消授权接口
     */
    private void dealCancleAuth(JSONObject b2nObject, CallBackFunction mCallBackFunction) {
        // Deletes the stored authorization with the page's "key" and always replies data "true",
        // whether or not a matching row existed.
        JSONObject jsonObject = b2nObject.optJSONObject("data");
        String cacheKey = jsonObject.optString("key");
        OauthDbHelper.getInstance().delByCacheKey(cacheKey);
        JSONObject calbackJsonObject = new JSONObject();
        try {
            calbackJsonObject.put("type", "cancel_auth");
            calbackJsonObject.put("data", "true");
            mCallBackFunction.onCallBack(calbackJsonObject.toString());
        } catch (JSONException e) {

        }

    }

    /**
     * 获取全部授权列表
     */
    private void dealOauthList(CallBackFunction mCallBackFunction) {
        // The query runs asynchronously and its result is delivered on the main thread as type
        // "auth_list"; a failure answers with code "10010".
        OauthDbHelper.getInstance().quareAllOauth()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        jsonArray -> {
                            JSONObject calbackJsonObject = new JSONObject();
                            calbackJsonObject.put("type", "auth_list");
                            calbackJsonObject.put("data", jsonArray);
                            mCallBackFunction.onCallBack(calbackJsonObject.toString());
                        }
                        ,
                        throwable -> mCallBackFunction.onCallBack(getNullInfo(mLevel, "查询异常", "10010")));
    }

    /**
     * 判断应用是否安装 使用包名
     */
    private void checkAppExist(JSONObject jsonObject, CallBackFunction mCallBackFunction) throws JSONException {
        // Replies {"exist":"1"} or {"exist":"0"} for data.package; a request without "data" gets
        // no reply.
        JSONObject object = jsonObject.optJSONObject("data");
        if (object != null) {
            JSONObject jsonObject1 = new JSONObject();
            boolean isInstalled = checkAppInstalled(mActivity, object.optString("package"));
            if (isInstalled) {
                jsonObject1.put("exist", "1");//安装
            } else {
                jsonObject1.put("exist", "0");//未安装
            }
            mCallBackFunction.onCallBack(jsonObject1.toString());
        }
    }

    /**
     * 判断是否安装目标应用
     *
     * @param context  上下文
     * @param packName 目标应用安装后的包名
     * @return true为已安装
     */
    private boolean checkAppInstalled(Context context, String packName) {
        // Null or empty package names count as not installed; otherwise the PackageManager lookup
        // decides, and NameNotFoundException means not installed.
        if (packName == null || packName.isEmpty()) {
            return false;
        }
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            info = null;
        }
        return info != null;
    }

    /**
     * 通过OCR识别身份证
     */
    private void ocr(CallBackFunction mCallBackFunction, JSONObject b2nObject) throws JSONException {
        // A logged-out user is sent to login and nothing is scanned. IDCardShootPage "0" scans the
        // front and "1" the back; other values do nothing. The side is stored in mIsFront before
        // the permission check, so startScanID can start the same scan after permission is
        // granted.
        if (LoginUtil.getInstance().isLogin()) {
            this.mCallBackFunction = mCallBackFunction;
            String data = b2nObject.getString("data");
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                String idCardShootPage = jsonObject.optString("IDCardShootPage");
                if (!TextUtils.isEmpty(idCardShootPage)) {
                    if (idCardShootPage.equals("0")) {
                        mIsFront = true;
                        if (PermissionUtils.getPermission(mActivity, Manifest.permission.CAMERA, H5_CAMERA_PERMISSION_REQUEST_ID_CODE)) {
                            IDCardHelper.getIDCardHelper().startScan(mActivity, true, true);
                        }
                    } else if (idCardShootPage.equals("1")) {
                        mIsFront = false;
                        if (PermissionUtils.getPermission(mActivity, Manifest.permission.CAMERA, H5_CAMERA_PERMISSION_REQUEST_ID_CODE)) {
                            IDCardHelper.getIDCardHelper().startScan(mActivity, true, false);
                        }
                    }
                }
            }
        } else {
            ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
        }
    }

    private void gotoAbout() {
        ARouter.getInstance().build("/upgrade/AboutActivity").navigation();
    }

    /**
     * Opens whatever app handles the page's "scheme" URI; when no app handles it a not-installed
     * toast is shown.
     */
    private void goByScheme(JSONObject b2nObject) {
        JSONObject jsonObject = b2nObject.optJSONObject("data");
        String scheme = jsonObject.optString("scheme");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            IcityToast.getInstance().showToastShort(mActivity, ResourcesUtil.getString(mActivity, R.string.base_no_install));
            return;
        }
    }

    private void openFile(JSONObject b2nObject) {
        JSONObject jsonObject = b2nObject.optJSONObject("data");
        if (jsonObject != null) {
            String url = jsonObject.optString("url");
            String type = jsonObject.optString("type");
            String title = jsonObject.optString("title");
            String token = jsonObject.optString("token");
            // If any of url, type or title is empty, the URL is handed to the system viewer:
            // {"url":"U","type":"","title":"T"} opens U with ACTION_VIEW. Only with all three
            // present is PDFShare.view used, together with the optional token.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(type) || TextUtils.isEmpty(title)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IcityToast.getInstance().showToastShort(mActivity, ResourcesUtil.getString(mActivity, R.string.base_no_install));
                }
            } else {
                PDFShare.get().view(url, mActivity, type, title, token);
            }
        }
    }

    private void savePhotoFromUrl(JSONObject jsonObject) {
        if (jsonObject != null) {
            String imgUrl = jsonObject.optString("imgUrl");
            // Glide downloads the image to a file. onLoadFailed returns true, so Glide treats the
            // failure as handled and the target is not told; onResourceReady returns false, so the
            // file reaches the SimpleTarget below.
            GlideApp.with(mActivity).downloadOnly().load(imgUrl).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    IcityToast.getInstance().showToastShort(mActivity, "图片下载失败");
                    if (e != null) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    // The downloaded file is decoded into a bitmap and saved to the gallery; the
                    // success toast shows once the media scan reports completion.
                    CommonUtil.getInstance().saveBmp2Gallery(mActivity, BitmapFactory.decodeFile(resource.getPath()), new ISavePic() {
                        @Override
                        public void onScanCompleted() {
                            IcityToast.getInstance().showToastShort(mActivity, "图片保存成功");
                        }
                    });
                }
            });
        }
    }

    /**
     * 人脸验证Manager
     */
    public void faceCheck(CallBackFunction mCallBackFunction, String data2Module) {

        // Runs only for a real-name authenticated user. It registers the face module class under
        // "face_b2n" and calls its findMessage by reflection with level, request data, callback
        // and bridge view, each paired with its declared type. If the module class is absent,
        // ClassNotFoundException is printed and the page gets no reply.
        try {
            if (SpHelper.getInstance().getUserInfoBean().isAuthenticate()) {
                RouterClassUtil.getInstance().routerV("face_b2n", Class.forName("com.caldanor.icity.FaceB2nManager"));
                List<BaseObjectParameterBean> mList = new ArrayList<>();
                mList.add(new BaseObjectParameterBean(int.class, mLevel));
                mList.add(new BaseObjectParameterBean(String.class, data2Module));
                mList.add(new BaseObjectParameterBean(CallBackFunction.class, mCallBackFunction));
                mList.add(new BaseObjectParameterBean(BridgeWebView.class, bridgeWebview));
                RouterClassUtil.getInstance().callMethodInModule("face_b2n", "com.caldanor.icity.FaceB2nManager", "findMessage", mList);
            } else {
                IcityToast.getInstance().showToast(mActivity, "请先进行实名认证");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * uac认证
     */
    public void uacAuth(CallBackFunction mCallBackFunction, String data2Module) {

        // Same reflective pattern as faceCheck, calling UacManager.authOperation with the
        // activity, the request data, the fixed strings "userName" and "transactionText", and the
        // callback.
        try {
            if (SpHelper.getInstance().getUserInfoBean().isAuthenticate()) {
                RouterClassUtil.getInstance().routerV("uac", Class.forName("com.caldanor.icity.uac.UacManager"));
                List<BaseObjectParameterBean> mList = new ArrayList<>();
                mList.add(new BaseObjectParameterBean(Activity.class, mActivity));
                mList.add(new BaseObjectParameterBean(String.class, data2Module));
                String realName = "userName";
                String idCard = "transactionText";
                mList.add(new BaseObjectParameterBean(String.class, realName));
                mList.add(new BaseObjectParameterBean(String.class, idCard));
                mList.add(new BaseObjectParameterBean(CallBackFunction.class, mCallBackFunction));
                RouterClassUtil.getInstance().callMethodInModule("uac", "com.caldanor.icity.uac.UacManager", "authOperation", mList);
            } else {
                IcityToast.getInstance().showToast(mActivity, "请先进行实名认证");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * uac验证
     */
    public void uacReg(CallBackFunction mCallBackFunction, String data2Module) {

        // Calls UacManager.regOperation with the activity, request data and callback, only for an
        // authenticated user.
        try {
            if (SpHelper.getInstance().getUserInfoBean().isAuthenticate()) {
                RouterClassUtil.getInstance().routerV("uac", Class.forName("com.caldanor.icity.uac.UacManager"));
                List<BaseObjectParameterBean> mList = new ArrayList<>();
                mList.add(new BaseObjectParameterBean(Activity.class, mActivity));
                mList.add(new BaseObjectParameterBean(String.class, data2Module));
                mList.add(new BaseObjectParameterBean(CallBackFunction.class, mCallBackFunction));
                RouterClassUtil.getInstance().callMethodInModule("uac", "com.caldanor.icity.uac.UacManager", "regOperation", mList);
            } else {
                IcityToast.getInstance().showToast(mActivity, "请先进行实名认证");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * uac人脸
     */
    public void uacFaceCheck(CallBackFunction mCallBackFunction, String data2Module) {

        // For an authenticated user, reads the real name and decrypts the stored ID number with
        // AESUtils.DecryptIDCard, then passes both with the activity and callback to
        // UacManager.faceCheck.
        try {
            if (SpHelper.getInstance().getUserInfoBean().isAuthenticate()) {
                AuthUserInfoBean userInfoBean = (AuthUserInfoBean) SpHelper.getInstance().getUserInfoBean();
                String realName = userInfoBean.realName;
                String idCard = AESUtils.DecryptIDCard(userInfoBean.idNum);
                RouterClassUtil.getInstance().routerV("uac", Class.forName("com.caldanor.icity.uac.UacManager"));
                List<BaseObjectParameterBean> mList = new ArrayList<>();
                mList.add(new BaseObjectParameterBean(Activity.class, mActivity));
                mList.add(new BaseObjectParameterBean(String.class, realName));
                mList.add(new BaseObjectParameterBean(String.class, idCard));
                mList.add(new BaseObjectParameterBean(CallBackFunction.class, mCallBackFunction));
                RouterClassUtil.getInstance().callMethodInModule("uac", "com.caldanor.icity.uac.UacManager", "faceCheck", mList);
            } else {
                IcityToast.getInstance().showToast(mActivity, "请先进行实名认证");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * YJ sdk
     */
    public void yjSdk(CallBackFunction mCallBackFunction, String data2Module) {

        // Unlike the face and UAC entries there is no real-name check here; the level and bridge
        // view are passed along with the data and callback.
        try {
            RouterClassUtil.getInstance().routerV("YJB2nManager", Class.forName("com.talvotro.yj.YJB2nManager"));
            List<BaseObjectParameterBean> mList = new ArrayList<>();
            mList.add(new BaseObjectParameterBean(int.class, mLevel));
            mList.add(new BaseObjectParameterBean(String.class, data2Module));
            mList.add(new BaseObjectParameterBean(CallBackFunction.class, mCallBackFunction));
            mList.add(new BaseObjectParameterBean(BridgeWebView.class, bridgeWebview));
            RouterClassUtil.getInstance().callMethodInModule("YJB2nManager", "com.talvotro.yj.YJB2nManager", "findMessage", mList);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * watch功能
     */
    public void watch(CallBackFunction mCallBackFunction, String data2Module) {

        // Forwards the raw "data" string of a watch_oa command to the watch module's findMessage
        // with the level, callback and bridge view.
        try {
            RouterClassUtil.getInstance().routerV("watch_b2n", Class.forName("com.caldanor.icity.watch.core.WatchB2nManager"));
            List<BaseObjectParameterBean> mList = new ArrayList<>();
            mList.add(new BaseObjectParameterBean(int.class, mLevel));
            mList.add(new BaseObjectParameterBean(String.class, data2Module));
            mList.add(new BaseObjectParameterBean(CallBackFunction.class, mCallBackFunction));
            mList.add(new BaseObjectParameterBean(BridgeWebView.class, bridgeWebview));
            RouterClassUtil.getInstance().callMethodInModule("watch_b2n", "com.caldanor.icity.watch.core.WatchB2nManager", "findMessage", mList);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 opens a normal article in a level 2 page without a top title, marked as coming from a
     * push, and needs the id as an integer for that screen. Modes 2 and 3 pass the id string
     * unchanged; any other mode does nothing.
     */
    private void gotoCommonNews(JSONObject jsonObject, int i) {
        String id = jsonObject.optString("id");
        switch (i) {
            case 1:
                IcityBean bean = new IcityBean();
                bean.setGotoUrl("https://news.example:8443/h5-news/index.html#/" + id);
                bean.setLevel(2);
                bean.isShowTopTitle = "0";
                bean.setComefrom("tuisong");
                ClickHelperUtil.getInstance().doJumpToNewsDetail(Integer.parseInt(id), bean);
                break;
            case 2:
                ClickHelperUtil.getInstance().doJumpTuJi(id);
                break;
            case 3:
                ClickHelperUtil.getInstance().doJumpSpecial(id);
                break;
        }
    }

    /**
     * Opens the password check screen from the top activity for result 133, with type
     * "type_pwd_4_fromh5" telling it the request came from a web page.
     */
    public void gotoPwdCheckActivity() {
        ARouter.getInstance()
                .build("/user/CheckPwdActivity")
                .withString("title", ResourcesUtil.getString(BaseApplication.getInstance(), R.string.web_pwd_check))
                .withString("type", "type_pwd_4_fromh5")
                .navigation(BaseApplication.getTopActivity(), 133);
    }

    /**
     * Hands the raw request to the social card module, which answers through the callback and
     * bridge view; a missing module is only logged.
     */
    private void dealSSCA(String data, CallBackFunction f) {
        //分发给业务模块，然后通过业务模块在dispatch回来
        try {
            RouterClassUtil.getInstance().routerV("essc_b2n", Class.forName("com.caldanor.icity.essc.EsscB2nManager"));
            List<BaseObjectParameterBean> mList = new ArrayList<>();
            mList.add(new BaseObjectParameterBean(int.class, mLevel));
            mList.add(new BaseObjectParameterBean(String.class, data));
            mList.add(new BaseObjectParameterBean(CallBackFunction.class, f));
            mList.add(new BaseObjectParameterBean(BridgeWebView.class, bridgeWebview));
            RouterClassUtil.getInstance().callMethodInModule("essc_b2n", "com.caldanor.icity.essc.EsscB2nManager", "findMessage", mList);
        } catch (ClassNotFoundException e) {
            LogProxy.d(TAG, e.getMessage());
        }
    }

    /**
     * Same forwarding for the payment module; its answer also goes through the given callback.
     */
    private void dealIWechatPay(String data, CallBackFunction f) {
        //分发给业务模块，然后通过业务模块在dispatch回来
        try {
            RouterClassUtil.getInstance().routerV("wechat_pay_b2n", Class.forName("com.talvotro.comp_pay.PayB2NManager"));
            List<BaseObjectParameterBean> mList = new ArrayList<>();
            mList.add(new BaseObjectParameterBean(int.class, mLevel));
            mList.add(new BaseObjectParameterBean(String.class, data));
            mList.add(new BaseObjectParameterBean(CallBackFunction.class, f));
            mList.add(new BaseObjectParameterBean(BridgeWebView.class, bridgeWebview));
            RouterClassUtil.getInstance().callMethodInModule("wechat_pay_b2n", "com.talvotro.comp_pay.PayB2NManager", "findMessage", mList);
        } catch (ClassNotFoundException e) {
            LogProxy.d(TAG, e.getMessage());
        }
    }

    /**
     * Starts the ID card scan again for the side last chosen by ocr.
     */
    public void startScanID() {
        IDCardHelper.getIDCardHelper().startScan(mActivity, true, mIsFront);
    }

    /**
     * When notifications are off, a dialog offers to open settings: cancel replies data "0",
     * confirm opens the system setting and tells the container via CALLBACK_NOTICE_PERMISSION
     * instead of replying. When notifications are on, the reply is data "1" at once.
     */
    private void checkNotificationEnable() throws JSONException {
        if (!NotificationHelper.isNotificationEnable(mActivity)) {
            new HintTitleDialog.HintTitleDialogBuilder(mActivity).title("友情提示")
                    .titleBold().content("您关闭了推送通知功能，需要打开相关设置以便及时接收最新便民服务和资讯信息吗？")
                    .textColor(R.color.color_666666, R.color.color_FE952C)
                    .button1("取消", new HintTitleDialog.OnBtnClickListener() {
                        @Override
                        public void onClick(@NonNull HintTitleDialog dialog) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", "notice_permission");
                                jsonObject.put("data", "0");
                                mCallBackFunction.onCallBack(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    })
                    .button2("确定", new HintTitleDialog.OnBtnClickListener() {
                        @Override
                        public void onClick(@NonNull HintTitleDialog dialog) {
                            Intent intent = new Intent();
                            NotificationHelper.toNotificationSetting(mActivity);
                            bridgeWebview.dispatch2NativeMsg(CALLBACK_NOTICE_PERMISSION, null );
                            dialog.dismiss();
                        }
                    })
                    .build().show(mActivity.getSupportFragmentManager(), "notif_check");
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "notice_permission");
            jsonObject.put("data", "1");
            mCallBackFunction.onCallBack(jsonObject.toString());
        }
    }

    private void gotoPersonInfoActivity() {
        ClickHelperUtil.getInstance().doJumpNative("/user/UserInfoEditActivity");
    }

    /**
     * The cashier opens for result PAYREQUESTCODE only when both total_amount and trade_no are
     * non-empty; otherwise nothing happens and no reply is sent.
     */
    private void dealWithPay(JSONObject b2nObject) {
        JSONObject jsonObject = b2nObject.optJSONObject("data");
        if (jsonObject != null) {
            String total_amount = jsonObject.optString("total_amount");
            String trade_no = jsonObject.optString("trade_no");
            if (!TextUtils.isEmpty(total_amount) && !TextUtils.isEmpty(trade_no)) {

                ARouter.getInstance().build("/pay/CashierActivity")
                        .withString("pay_amount", total_amount)
                        .withString("pay_order", trade_no)
                        .navigation(mActivity, PAYREQUESTCODE);
            }
        }
    }

    /**
     * Logged-in real-name users see the verification home page, logged-in users without real name
     * the face verification page, and logged-out users the login screen.
     */
    private void gotoVerifyShowActivity() {
        if (LoginUtil.getInstance().isLogin()) {
            if (BaseApplication.getUserInfo().isAuthenticate()) {
                ARouter.getInstance().build("/auth/AccountVerifyHomeActivity").withBoolean("nameVerifyStatus", true).navigation();
            } else {
                ARouter.getInstance().build("/direct/FaceAccountVerifyActivity").withBoolean("nameVerifyStatus", false).navigation();
            }
        } else {
            ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
        }
    }

    private void startApplet(JSONObject jsonObject) {
        String userName;
        String path;
        String tag;
        // All three of userName, path and tag are required; a missing one answers code "103" and
        // no popup is shown.
        try {
            userName = jsonObject.getString("userName");
            path = jsonObject.getString("path");
            tag = jsonObject.getString("tag");
        } catch (JSONException e) {
            e.printStackTrace();
            mCallBackFunction.onCallBack(getNullInfo(mLevel, ResourcesUtil.getString(mActivity, R.string.web_exception), "103"));
            return;
        }
        // A centered confirmation popup asks before leaving the app; background dimming and
        // outside touches are enabled.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.web_wechat_remind, null);
        CustomPopWindow mPopUpWindow = new CustomPopWindow.PopupWindowBuilder(mActivity)
                .setView(view)
                .setOutsideTouchable(true)
                .enableBackgroundDark(true)
                .setTouchable(true)
                .setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED)
                .size(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)//显示大小
                .create()//创建PopupWindow
                .showAtLocation(webViewContainer.getRootView(), Gravity.CENTER, 0, 0);//显示PopupWindow
        // Disagree only closes the popup; no reply is sent to the page.
        view.findViewById(com.caldanor.icity.ib.R.id.tv_disagree).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mPopUpWindow.dissmiss();
            }
        });
        view.findViewById(com.caldanor.icity.ib.R.id.tv_agree).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mPopUpWindow.dissmiss();
                // Agree closes the popup and starts the mini program; the result is reported with
                // callInfo state "1" or "0" and code "104", and an exception with code "103".
                WXAppletHelper.startWXApplet(mActivity, userName, path, tag, new WXAppletHelper.AppletCallback() {
                    @Override
                    public void onResponse(boolean succeed) throws JSONException {
                        if (succeed) {
                            mCallBackFunction.onCallBack(callInfo("1", "104", ""));
                        } else {
                            mCallBackFunction.onCallBack(callInfo("0", "104", ""));
                        }
                    }

                    @Override
                    public void onException() {
                        mCallBackFunction.onCallBack(getNullInfo(mLevel, ResourcesUtil.getString(mActivity, R.string.web_exception), "103"));
                    }
                });
            }
        });
    }

    /**
     * Starts through the Fragment when the container is one, so the result comes back to that
     * fragment's onActivityResult.
     */
    private void startActivityForResult(Intent intent, int requestCode) {
        if (webViewContainer instanceof FragmentActivity) {
            mActivity.startActivityForResult(intent, requestCode);
        } else if (webViewContainer instanceof Fragment) {
            ((Fragment) webViewContainer).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Only "login" is passed here by bridgeToNative; it tells the container a page callback is
     * needed and starts login for result 106 with H5_WITH_CALLBACK set.
     */
    private void jumpWithCallback(String type) {
        switch (type) {
            case "login":
                try {
                    JSONObject json = new JSONObject();
                    json.put("isNeedH5Callback", true);
                    json.put("isLoginCallback", true);
                    webViewContainer.dispatch2NativeMsg("login", json);
                } catch (Exception e) {
                    LogProxy.w(TAG, e.getMessage());
                }
                ARouter.getInstance().build("/login/LoginActivity")
                        .withString("comefrom", mComeFrom)
                        .withBoolean(H5_WITH_CALLBACK, true)
                        .navigation(mActivity, 106);
                break;
            case "realname":
                gotoVerifyActivity(true);
                break;
            case "face_verification":
                gotoFaceVerifyActivity(true, false, false);
                break;
            default:
                break;
        }
    }

    /**
     * True only when data.callback reads as "1". optString turns a number into text, so
     * {"callback":1} and {"callback":"1"} both count, while a missing key, null data or "0" give
     * false.
     */
    private boolean dealWithCallback(JSONObject data) {
        if (data != null) {
            String callback = data.optString("callback", null);
            if (callback != null) {
                if (callback.equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delivers a delayed result to the last stored callback; does nothing when no command has
     * stored one.
     */
    public void executeCallBack(String data) {
        if (mCallBackFunction != null) {
            mCallBackFunction.onCallBack(data);
        }
    }


    public void setShortcutInfo(String info) {
        this.cityCode = info;
    }

    public JSONObject getExtParam() {
        return extParam;
    }

    /**
     * sharetype "0" sends a normal link share through dealCommonShare and "1" hands the whole data
     * to the container as a poster share; other values do nothing.
     */
    private void dealWithShare(JSONObject jsonObject, CallBackFunction f) {
        JSONObject data = jsonObject.optJSONObject("data");
        extParam = data.optJSONObject("extParam");
        String sharetype = data.optString("sharetype");
        if (TextUtils.equals("0", sharetype)) {//常规分享
            dealCommonShare(data);
        } else if (TextUtils.equals("1", sharetype)) {//海报分享
            dealImageShaare(data);
        }

    }

    private void dealImageShaare(JSONObject data) {
        if (data != null) {
            bridgeWebview.dispatch2NativeMsg(DEAL_WITH_IMAGE_SHARE, data);
        }
    }

    /**
     * Merges the page's fields into the persisted share fields and sends them to the container as
     * IV_SHARE with empty content.
     */
    private void dealCommonShare(JSONObject data) {
        if (data != null) {
            if (data.has("imageUrl")) {
                imageUrl = data.optString("imageUrl");
            }
            if (data.has("url")) {
                url = data.optString("url");
            }
            if (data.has("title")) {
                title = data.optString("title");
            }
            if (data.has("shareDesc")) {
                description = data.optString("shareDesc");
            }
            if (data.has("id")) {
                id = data.optString("id");
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("title", title);
                jsonObject.put("content", "");
                jsonObject.put("description", description);
                jsonObject.put("imageUrl", imageUrl);
                jsonObject.put("id", id);
                bridgeWebview.dispatch2NativeMsg(Bridge2NativeManager.IV_SHARE, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    private void openNewWeb(JSONObject b2nObject) {
        webViewContainer.dispatch2NativeMsg("openWebView", b2nObject);

    }

    private void openUserAddress(CallBackFunction mCallBackFunction) {
        this.mCallBackFunction = mCallBackFunction;
        ARouter.getInstance().build("/user/AddressActivity").withBoolean("jsBridge", true).navigation(mActivity, GET_USER_ADDRESS);
    }

    /**
     * A valid "type" opens the scanner to run its own flow; otherwise the scanner opens for result
     * QRCODE_SCAN with needResult set, so the scanned text can be returned.
     */
    private void goScan(JSONObject b2nObject, CallBackFunction mCallBackFunction) {
        JSONObject data = b2nObject.optJSONObject("data");
        String anInt = data.optString("type");
        if (StringUtil.isValidate(anInt)) {
            //直接扫码并走业务流程
            ARouter.getInstance().build("/scan/ScanActivity").navigation();
        } else {
            ARouter.getInstance().build("/scan/ScanActivity").withBoolean("needResult", true)
                    .navigation(mActivity, QRCODE_SCAN);
        }
    }

    /**
     * Opens the older news detail by numeric id; optInt gives 0 when the id is missing.
     */
    private void gotoNews(JSONObject b2nObject) {
        JSONObject jsonObject = b2nObject.optJSONObject("data");
        if (jsonObject != null) {
            ClickHelperUtil.doJumpOldNewsDetail(jsonObject.optInt("id"));
        }
    }

    /**
     * Builds an app entry from the page's fields and opens it through doJumpWithCheck, which
     * receives the level, levelJson and hintJson; the app id is written to history only for
     * logged-in users.
     */
    private void goToApp(JSONObject b2nObject) throws JSONException {
        JSONObject jsonObject = b2nObject.optJSONObject("data");
        if (jsonObject != null) {
            IcityBean bean = new IcityBean();
            bean.setType("app");
            bean.setGotoUrl(jsonObject.optString("gotoUrl"));
            bean.setLevel(jsonObject.optInt("level"));
            bean.setIsShare(jsonObject.optString("isShare"));
            bean.setCode(jsonObject.optString("code"));
            bean.setId(jsonObject.optInt("id"));
            bean.setImgUrl(jsonObject.optString("imgUrl"));
            bean.setName(jsonObject.optString("title"));
            bean.setDescription(jsonObject.optString("description"));
            bean.setContent(jsonObject.optString("content"));
            bean.setSecurity(jsonObject.optString("security"));
            bean.isSupportShortcut = jsonObject.optString("isSupportShortcut");
            bean.setFromPage(mFromPage);
            bean.isShowTopTitle = jsonObject.optString("isShowTopTitle");
            if (BaseApplication.getUserInfo().isLogin()) {
                ICityDbOperate.getInstance().AppHistoryInsert(jsonObject.optInt("id"));

            }
            bean.setLevelJson(jsonObject.optString("levelJson"));
            bean.setHintJson(jsonObject.optString("hintJson"));
            ClickHelperUtil.getInstance().doJumpWithCheck(bean, "", false);
        }
    }

    /**
     * Each web app gets its own table, named "app_" plus the id the container returns for APP_ID,
     * e.g. "app_42". If the container returns null, no table is touched and no reply is sent.
     */
    public void gotoSQLite(JSONObject jsonObject, CallBackFunction mCallBackFunction) throws JSONException {
        if (mICityDbOperateInstance == null) {
            mICityDbOperateInstance = ICityDbOperate.getInstance();
        }
        Object appId = bridgeWebview.dispatch2NativeMsg(APP_ID, null);
        if (appId == null) {
            return;
        }
        String tablename = "app_"+appId;
        mICityDbOperateInstance.createTable(tablename);
        JSONObject data = jsonObject.optJSONObject("data");
        String type = data.optString("type");
        String key = data.optString("key");
        String value = data.optString("value");
        // "get" answers the stored value at once; "getall" answers asynchronously on the main
        // thread, or with code "101" on failure. "put", stamped with today's date, and "delete"
        // send no reply, and unknown types do nothing.
        switch (type) {
            case "get":
                String result = mICityDbOperateInstance.coreQuery(tablename, key, "value");
                JSONObject callData = new JSONObject();
                callData.put("type", type);
                callData.put("reqid", "");

                JSONObject resultJsonObject = new JSONObject();
                resultJsonObject.put("value", result);
                callData.put("data", resultJsonObject);
                mCallBackFunction.onCallBack(callData.toString());
                break;
            case "put":
                String time = DateTimeUtil.formatTodayDate1();
                mICityDbOperateInstance.coreInsertOrUpdateData(tablename, key, value, time);
                break;
            case "delete":
                mICityDbOperateInstance.coreDeleteData(tablename, key);
                break;
            case "getall":
                mICityDbOperateInstance.quareAllByName(tablename)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(arrayJSONObject -> {
                                    JSONObject callallData = new JSONObject();
                                    callallData.put("type", "getall");
                                    callallData.put("data", arrayJSONObject);
                                    mCallBackFunction.onCallBack(callallData.toString());
                                }
                                , throwable -> mCallBackFunction.onCallBack(getNullInfo(mLevel, "查询数据异常", "101")));
                break;
        }
    }

    /**
     * 访问绝对地址并缓存数据
     */
    private void gotoRequest(JSONObject jsonObject, CallBackFunction mCallBackFunction, boolean withCache) {
        // Parameter names are sorted so the same parameters in any order give the same text: url
        // "U" with {"z":"1","a":"2"} becomes "U?a=2&z=1". With caching, this text is hashed with
        // EncryptUtil.getSHA into the row key.
        if (mICityDbOperateInstance == null) {
            mICityDbOperateInstance = ICityDbOperate.getInstance();
        }
        JSONObject data = jsonObject.optJSONObject("data");
        String type = data.optString("isPost");
        String url = data.optString("url");
        JSONObject paraDic = data.optJSONObject("paraDic");
        //现将json key值转换成list 排序
        mKeyList = new ArrayList<>();
        if (paraDic != null) {
            Iterator it = paraDic.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                mKeyList.add(key);
            }
            Collections.sort(mKeyList);
        }
        StringBuilder sb;
        sb = new StringBuilder(url);
        for (int i = 0; i < mKeyList.size(); i++) {
            if (i == 0) {
                sb.append("?");
                sb.append(mKeyList.get(i));
                sb.append("=");
                sb.append(paraDic == null ? "" : paraDic.optString(mKeyList.get(i)));
            } else {
                sb.append("&");
                sb.append(mKeyList.get(i));
                sb.append("=");
                sb.append(paraDic == null ? "" : paraDic.optString(mKeyList.get(i)));
            }
        }
        boolean isHaveCache = false;
        boolean isToday = false;
        String cacheValue = "";
        if (withCache) {
            //重新定义表名和字段名，用于专门存储请求得到的results
            mCacheName = EncryptUtil.getSHA(sb.toString());
            {
                // options.tablename "news" stores in "core_news", created here; without it the
                // shared "core_data_cache" table is used.
                JSONObject options = data.optJSONObject("options");
                if (options != null) {
                    mTableName = options.optString("tablename");
                } else {
                    mTableName = "";
                }
                if (!TextUtils.isEmpty(mTableName)) {
                    mTableName = "core_" + mTableName;
                    mICityDbOperateInstance.createTable(mTableName);
                } else {
                    mTableName = "core_data_cache";
                }
            }

            // A cached value counts only when its length equals the length saved in preferences
            // when it was written, so a missing or partly written row is ignored. If it was also
            // written today, it is returned at once with source "cache", and the network call
            // below still runs to refresh it.
            String updateTime = mICityDbOperateInstance.coreQuery(mTableName, mCacheName, "updateTime");
            isToday = TextUtils.equals(DateTimeUtil.formatTodayDate1(), updateTime);
            //先从数据库查找 然后返回
            cacheValue = mICityDbOperateInstance.coreQuery(mTableName, mCacheName, "value");
            if (!TextUtils.isEmpty(cacheValue)) {
                int cacheLength = BaseApplication.getmSpHelper().readIntPreference(mCacheName, -1);
                if (cacheLength == cacheValue.length()) {
                    isHaveCache = true;
                    if (isToday) {
                        RequestDataBean dataBean = new RequestDataBean();
                        dataBean.setSource("cache");
                        dataBean.setState("1");
                        dataBean.setBody(cacheValue);
                        mCallBackFunction.onCallBack(dataBean.toString());
                    }
                }
            }
        }

        // isPost "1" sends a POST; anything else, including a missing value, sends a GET.
        if ("1".equals(type)) {
            postRequest(url, paraDic, mCallBackFunction, withCache, isHaveCache, mTableName, mCacheName, cacheValue, isToday);
        } else {
            getRequest(url, paraDic, mCallBackFunction, withCache, isHaveCache, mTableName, mCacheName, cacheValue, isToday);
        }

    }

    /**
     * Success means code "0000" with a non-empty "result" or "data"; only then is the body cached
     * with today's date and its length. When today's cache was already sent, no second reply
     * follows. An unsuccessful body falls back to older cache if any, or else is sent as it is.
     * Without caching the body is always sent with source "network".
     */
    private void getRequest(String url, JSONObject paraDic, CallBackFunction mCallBackFunction,
                            boolean withCache, boolean isHaveCache, String tablename, String cacheName, String cacheValue, boolean isToday) {
        new ICityHttpOperation.ICityRequestBuilder()
                .get()
                .isHaveHeader(mLevel > 0)
                .url(url)
                .params(paraDic == null ? new JSONObject() : paraDic)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((@NonNull String resultValue) -> {
                    LogProxy.i(TAG, "getRequest: " + resultValue);
                    JSONObject net = new JSONObject(resultValue);
                    String status = net.optString("code");
                    String String_pubmsg = net.optString("result");
                    String String_data = net.optString("data");
                    RequestDataBean dataBean;
                    dataBean = new RequestDataBean();
                    dataBean.setSource("network");
                    dataBean.setState("1");
                    dataBean.setBody(resultValue);
                    if (withCache) {
                        if (!TextUtils.isEmpty(resultValue) && TextUtils.equals(status, "0000") && (!TextUtils.isEmpty(String_pubmsg) || !TextUtils.isEmpty(String_data))) {
                            String time = DateTimeUtil.formatTodayDate1();
                            mICityDbOperateInstance.coreInsertOrUpdateData(tablename, cacheName, resultValue, time);
                            BaseApplication.getmSpHelper().writeToPreferences(cacheName, resultValue.length());
                            if (isHaveCache && isToday) {
                                return;
                            }
                            mCallBackFunction.onCallBack(JSON.toJSONString(dataBean));
                            LogProxy.i(TAG, "getRequest" + "callback:  (network) " + JSON.toJSONString(dataBean));
                        } else {
                            //请求网络返回cache数据
                            if (isHaveCache && isToday) {
                                return;
                            } else if (isHaveCache) {
                                dataBean = new RequestDataBean();
                                dataBean.setSource("cache");
                                dataBean.setState("1");
                                dataBean.setBody(cacheValue);
                                mCallBackFunction.onCallBack(JSON.toJSONString(dataBean));
                                LogProxy.i(TAG, "getRequest" + "callback:  (cache) " + JSON.toJSONString(dataBean));
                            } else {
                                mCallBackFunction.onCallBack(JSON.toJSONString(dataBean));
                                LogProxy.i(TAG, "getRequest" + "callback:  (error_network) " + JSON.toJSONString(dataBean));
                            }
                        }
                    } else {
                        mCallBackFunction.onCallBack(JSON.toJSONString(dataBean));
                        LogProxy.i(TAG, "getRequest" + "callback:  (web_network) " + JSON.toJSONString(dataBean));
                    }
                }, (Throwable e) -> {
                    e.printStackTrace();
                    if (isHaveCache) {
                        if (isToday) {//请求网络失败，当天缓存已返回
                            return;
                        } else {
                            RequestDataBean dataBean = new RequestDataBean();
                            dataBean.setSource("cache");
                            dataBean.setState("1");
                            dataBean.setBody(cacheValue);
                            mCallBackFunction.onCallBack(dataBean.toString());
                        }
                    } else {
                        RequestDataBean dataBean = new RequestDataBean();
                        dataBean.setSource("network");
                        dataBean.setState("0");
                        dataBean.setBody("{\"status\":\"700\"}");
                        mCallBackFunction.onCallBack(dataBean.toString());
                    }
                });
    }

    private void postRequest(String url, JSONObject paraDic, CallBackFunction mCallBackFunction,
                             boolean withCache, boolean isHaveCache, String tablename, String cacheName, String cacheValue, boolean isToday) {
        // Builds the POST form from mKeyList, which gotoRequest leaves empty when paraDic is null,
        // so paraDic is never read in that case. Array values are joined without a separator:
        // ["a","b"] becomes "ab".
        ICityHttpOperation.ICityRequestBuilder builder = new ICityHttpOperation.ICityRequestBuilder();
        ArrayMap postMap = new ArrayMap<>();
        for (int i = 0; i < mKeyList.size(); i++) {
            String key = mKeyList.get(i);
            try {
                if (paraDic.get(key) instanceof JSONArray) {
                    StringBuilder stringBuilder = new StringBuilder();
                    JSONArray jsonArray = paraDic.optJSONArray(key);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        stringBuilder.append(jsonArray.optString(j));
                    }
                    postMap.put(key, stringBuilder.toString());
                } else {
                    postMap.put(key, paraDic.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        builder.url(url)
                .isHaveHeader(mLevel > 0)
                .post()
                .params(postMap)
                .execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((@NonNull String resultValue) -> {
                    // Same success, caching and fallback rules as getRequest.
                    JSONObject net = new JSONObject(resultValue);
                    String status = net.optString("code");
                    String String_pubmsg = net.optString("result");
                    String String_data = net.optString("data");
                    RequestDataBean dataBean;
                    dataBean = new RequestDataBean();
                    dataBean.setSource("network");
                    dataBean.setState("1");
                    dataBean.setBody(resultValue);
                    if (withCache) {
                        if (!TextUtils.isEmpty(resultValue) && TextUtils.equals(status, "0000") && (!TextUtils.isEmpty(String_pubmsg) || !TextUtils.isEmpty(String_data))) {
                            String time = DateTimeUtil.formatTodayDate1();
                            mICityDbOperateInstance.coreInsertOrUpdateData(tablename, cacheName, resultValue, time);
                            BaseApplication.getmSpHelper().writeToPreferences(cacheName, resultValue.length());
                            if (isHaveCache && isToday) {
                                return;
                            }
                            mCallBackFunction.onCallBack(JSON.toJSONString(dataBean));
                        } else {
                            //请求网络返回cache数据
                            if (isHaveCache && isToday) {
                                return;
                            } else if (isHaveCache) {
                                dataBean = new RequestDataBean();
                                dataBean.setSource("cache");
                                dataBean.setState("1");
                                dataBean.setBody(cacheValue);
                                mCallBackFunction.onCallBack(JSON.toJSONString(dataBean));
                            } else {
                                mCallBackFunction.onCallBack(JSON.toJSONString(dataBean));
                            }
                        }
                    } else {
                        mCallBackFunction.onCallBack(JSON.toJSONString(dataBean));
                    }
                }, (Throwable e) -> {
                    e.printStackTrace();
                    if (isHaveCache) {
                        if (isToday) {//请求网络失败，当天缓存已返回
                            return;
                        } else {
                            RequestDataBean dataBean = new RequestDataBean();
                            dataBean.setSource("cache");
                            dataBean.setState("1");
                            dataBean.setBody(cacheValue);
                            mCallBackFunction.onCallBack(dataBean.toString());
                        }
                    } else {
                        RequestDataBean dataBean = new RequestDataBean();
                        dataBean.setSource("network");
                        dataBean.setState("0");
                        dataBean.setBody("{\"status\":\"700\"}");
                        mCallBackFunction.onCallBack(dataBean.toString());
                    }

                });

    }

    /**
     * Returns the open token held by ICityHttpOperation as a serialized OpenTokenBean.
     */
    private void getOpenToken(CallBackFunction mCallBackFunction) {
        String openToken = ICityHttpOperation.getInstance().getOpenToken();
        OpenTokenBean bean = new OpenTokenBean();
        bean.setOpenToken(openToken);
        mCallBackFunction.onCallBack(JSON.toJSONString(bean));
    }

    /**
     * The open id is the MD5 of the customer id as decimal text. When the user info has id 0, the
     * "custId" preference is used instead, and if that is missing too, the text "-1" is hashed.
     */
    private void getOpenId(CallBackFunction mCallBackFunction) {
        LifeJSBean bean = new LifeJSBean();
        bean.setType("open_id");
        bean.setReqid("");
        DataBean dataBean = new DataBean();
        String custId = "";
        if (BaseApplication.getUserInfo().getCustId() == 0) {
            custId = BaseApplication.getmSpHelper().readIntPreference("custId", -1) + "";
        } else {
            custId = BaseApplication.getUserInfo().getCustId() + "";
        }

        LogProxy.i(TAG, "getOpenId: " + custId);
        String openId = ICityMD5.MD5Message(custId);
        dataBean.setOpenId(openId);
        bean.setData(dataBean);
        mCallBackFunction.onCallBack(JSON.toJSONString(bean));
    }

    private void gotoFeedback() {
        if (LoginUtil.getInstance().isLogin()) {
            ClickHelperUtil.getInstance().doJumpNative("/feedback/FeedbackInformationActivity");
        } else {
            ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
        }
    }

    /**
     * Gives RESULT_PROTOCOL_OK to the caller of the hosting activity and finishes it, even when
     * the web view sits in a fragment.
     */
    private void close() {
        mActivity.setResult(RESULT_PROTOCOL_OK);
        mActivity.finish();
    }

    /**
     * Decodes "imgdata" as Base64 with NO_WRAP and saves the bitmap to the gallery; the toast is
     * posted to the UI thread whichever thread reports the scan. A request without "imgdata" does
     * nothing.
     */
    protected void gotoSavePhoto(JSONObject b2nObject) {
        JSONObject jsonObject = b2nObject.optJSONObject("data");
        if (jsonObject.has("imgdata")) {
            String data = jsonObject.optString("imgdata");
            LogProxy.d(TAG, "gotoSavePhoto: " + data);
            Bitmap bitmap;
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            CommonUtil.getInstance().saveBmp2Gallery(mActivity, bitmap, new ISavePic() {
                @Override
                public void onScanCompleted() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IcityToast.getInstance().showToastShort(mActivity, "保存图片成功");
                        }
                    });
                }
            });
        }
    }

    /**
     * Logged-out users go to login. imgshare "1" shares an image by URL, "0" a link with title and
     * description, "2" a Base64 image; other values do nothing. Unlike goToShare, the fields are
     * read with optString and become empty when absent.
     */
    private void gotoShareSingle(JSONObject b2nObject, CallBackFunction mCallBackFunction) {
        if (LoginUtil.getInstance().isLogin()) {
            this.mCallBackFunction = mCallBackFunction;
            JSONObject data = b2nObject.optJSONObject("data");
            extParam = data.optJSONObject("extParam");
            LogProxy.d(TAG, "gotoShareSingle: " + data);
            //imgdata 图片base64
            String isImgShare = data.optString("imgshare");
            try {
                if (TextUtils.equals("1", isImgShare)) {
                    this.imageUrl = data.optString("imageUrl");
                    this.id = data.optString("id");
                    String shareType = data.optString("sharetype");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("imageUrl", imageUrl);
                    jsonObject.put("id", id);
                    jsonObject.put("shareType", shareType);
                    bridgeWebview.dispatch2NativeMsg(IMAGE_SHARE, jsonObject);

                } else if (TextUtils.equals("0", isImgShare)) {
                    this.url = data.optString("url");
                    String shareType = data.optString("sharetype");
                    this.title = data.optString("title");
                    this.description = data.optString("shareDesc");
                    this.imageUrl = data.optString("imageUrl");
                    this.id = data.optString("id");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", url);
                    jsonObject.put("title", title);
                    jsonObject.put("description", description);
                    jsonObject.put("imageUrl", imageUrl);
                    jsonObject.put("id", id);
                    jsonObject.put("shareType", shareType);
                    bridgeWebview.dispatch2NativeMsg(NORMAL_SHARE, jsonObject);

                } else if (TextUtils.equals("2", isImgShare)) {
                    String imgData = data.optString("imgdata");
                    this.id = data.optString("id");
                    String shareType = data.optString("sharetype");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("imgdata", imgData);
                    jsonObject.put("id", id);
                    jsonObject.put("shareType", shareType);
                    bridgeWebview.dispatch2NativeMsg(IMAGE64_SHARE, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ARouter.getInstance().build("/login/LoginActivity").withString("comefrom", mComeFrom).navigation();
        }
    }

    private void gotoChangePhone() {
        ARouter.getInstance().build("/user/SafeCenterActivity")
                .withBoolean("changePhone", true).navigation();
    }

    @SuppressWarnings("WeakerAccess")
    private void goToWallet() {
        ClickHelperUtil.getInstance().doJumpNative("/wallet/NewWalletActivity");
    }

    /**
     * getJSONObject throws when "data" is missing, which bridgeToNative catches; an empty title is
     * ignored.
     */
    private void gotoSetTitle(JSONObject b2nObject) throws JSONException {
        JSONObject data = b2nObject.getJSONObject("data");
        if (data != null && data.has("title")) {
            String title = data.getString("title");
            if (!TextUtils.isEmpty(title)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", title);
                bridgeWebview.dispatch2NativeMsg(TITLE, jsonObject);
            }
        }

    }

    /**
     * Opens the video player only for a non-empty liveVideo path.
     */
    private void showLiveVideo(JSONObject b2nObject) throws JSONException {
        JSONObject data = b2nObject.getJSONObject("data");
        if (data != null && data.has("liveVideo")) {
            String liveVideo = data.getString("liveVideo");
            if (!TextUtils.isEmpty(liveVideo)) {
                ARouter.getInstance().build("/liveVideo/VideoActivity").withString("videoPath", liveVideo).navigation();
            }
        }
    }

    /**
     * Forwards "isShow" unchanged to the container as LOADING_SHOW.
     */
    private void gotoLoading(JSONObject b2nObject) throws JSONException {
        JSONObject data = b2nObject.getJSONObject("data");
        if (data != null && data.has("isShow")) {
            LogProxy.i(TAG, "gotoLoading: " + data.getString("isShow"));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isShow", data.getString("isShow"));
            bridgeWebview.dispatch2NativeMsg(LOADING_SHOW, jsonObject);
        }

    }

    /**
     * Same field merge as dealCommonShare, but it also stores the callback and extParam first.
     */
    private void goShareContent(JSONObject b2nObject, CallBackFunction mCallBackFunction) throws JSONException {
        this.mCallBackFunction = mCallBackFunction;
        JSONObject data = b2nObject.getJSONObject("data");
        extParam = data.optJSONObject("extParam");
        if (data != null) {
            if (data.has("imageUrl")) {
                imageUrl = data.optString("imageUrl");
            }
            if (data.has("url")) {
                url = data.optString("url");
            }
            if (data.has("title")) {
                title = data.optString("title");
            }
            if (data.has("shareDesc")) {
                description = data.optString("shareDesc");
            }
            if (data.has("id")) {
                id = data.optString("id");
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", url);
            jsonObject.put("title", title);
            jsonObject.put("content", "");
            jsonObject.put("description", description);
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("id", id);
            bridgeWebview.dispatch2NativeMsg(Bridge2NativeManager.IV_SHARE, jsonObject);
        }
    }

    /**
     * Chooses the reply by data.type: realInfo gives real-name data at level 2 and only the phone
     * number at level 1. location is answered asynchronously. Unknown or empty types get no reply.
     */
    private void processReqdata(JSONObject b2nObject, CallBackFunction mCallBackFunction) throws JSONException {

        JSONObject data = b2nObject.getJSONObject("data");
        if (data.has("type")) {
            String type = data.getString("type").trim();
            if (!TextUtils.isEmpty(type)) {
                if ("realInfo".equals(type)) {
                    if (mLevel == 2) {
                        mCallBackFunction.onCallBack(getRealInfoData());
                    } else if (1 == mLevel) {
                        mCallBackFunction.onCallBack(getPhoneInfo());
                    }
                } else if ("baseInfo".equals(type)) {
                    mCallBackFunction.onCallBack(getBaseInfo());
                } else if ("location".equals(type)) {
                    getLocationInfo(mCallBackFunction);
                } else if ("deviceInfo".equals(type)) {
                    mCallBackFunction.onCallBack(getDeviceInfo());
                } else if ("phone".equals(type)) {
                    mCallBackFunction.onCallBack(getPhoneInfo());
                } else if ("licenseInfo".equals(type)) {
                    mCallBackFunction.onCallBack(getLicensesInfo());
                } else if ("network_info".equals(type)) {
                    mCallBackFunction.onCallBack(getNetInfo());
                }
            }
        }
    }

    /**
     * With location permission, the fix is stored on the user info, saved encrypted as "USER_INFO"
     * and reported with status 1; a failed fix reports status 0 with the last saved position.
     * Without permission the callback is kept and a reminder screen opens for result
     * H5_LOCATION_REQUEST_CODE.
     */
    public void getLocationInfo(CallBackFunction mCallBackFunction) {

        if (WebViewPermissionUtils.checkPermission(webViewContainer, PermissionUtils.GET_PHONE_LOCATION)) {
            LocationManger.getInstance().getLocation(mActivity)
                    .subscribe(aMapLocation -> {
                        userLocationBean = new UserLocationBean(aMapLocation);
                        UserInfoBean bean = BaseApplication.getUserInfo();
                        bean.setRealLocationBean(userLocationBean);
                        BaseApplication.getmSpHelper().writeToPreferences("USER_INFO", AESUtils.userInfoEncrypt(bean.toJson().toString()));
                        onLocatedFinished(true, LOCATION_SUCCESS, mCallBackFunction);
                    }, (Throwable throwable) -> {
                        onLocatedFinished(false, LOCATION_FAILED, mCallBackFunction);
                    });
        } else {
            this.mCallBackFunction = mCallBackFunction;
            // A NewBridgeWebview with an IcityBean lets the reminder show the app's name and its
            // location reason; otherwise both are empty.
            if (bridgeWebview instanceof NewBridgeWebview) {
                IcityBean bean = ((NewBridgeWebview) bridgeWebview).getIcityBean();
                if (bean != null) {
                    ARouter.getInstance().build("/h5/H5PermissionRemindActivity")
                            .withString("title", bean.getName())
                            .withString("desc", bean.getLocation())
                            .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation(mActivity, H5_LOCATION_REQUEST_CODE);
                    return;
                }
            }
            ARouter.getInstance().build("/h5/H5PermissionRemindActivity")
                    .withString("title", "")
                    .withString("desc", "")
                    .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation(mActivity, H5_LOCATION_REQUEST_CODE);
        }
    }

    /**
     * On success the fix in userLocationBean is used; on failure the user's stored latitude and
     * longitude and the saved "address" preference.
     */
    private void onLocatedFinished(boolean isSuccess, int flag, CallBackFunction mCallBackFunction) {
        LifeJSBean bean = new LifeJSBean();
        bean.setType("location");
        bean.setReqid("");
        DataBean dataBean = new DataBean();
        dataBean.setStatus(flag);
        if (isSuccess) {
            dataBean.setLatitude(userLocationBean.latitude);
            dataBean.setLongitude(userLocationBean.longitude);
            dataBean.setLocation(userLocationBean.address);
        } else {
            UserInfoBean info = BaseApplication.getUserInfo();
            dataBean.setLatitude(info.getLatitude());
            dataBean.setLongitude(info.getLongitude());
            dataBean.setLocation(BaseApplication.getmSpHelper().readStringPreference("address"));
        }
        bean.setData(dataBean);
        if (mCallBackFunction != null) {
            mCallBackFunction.onCallBack(JSON.toJSONString(bean));
        }
    }

    /**
     * noticeState is "open" unless the isReceivePush preference was set false; it counts as true
     * when never written.
     */
    private String getDeviceInfo() {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("type", "deviceInfo");
            deviceInfo.put("reqid", "");

            JSONObject dataObject = new JSONObject();
            dataObject.put("os", "android");
            dataObject.put("deviceToken", BaseApplication.getmSpHelper().readStringPreference("DEVICE_ID"));
            if (BaseApplication.getmSpHelper().readBooleanPreferences("isReceivePush", true)) {
                dataObject.put("noticeState", "open");
            } else {
                dataObject.put("noticeState", "close");
            }
            deviceInfo.put("data", dataObject);
            return deviceInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "数据读取异常" + " or " + "其他";
        }
    }

    /**
     * Returns the profile (phone, nickname, sex, avatar, registration city code) with no level
     * check of its own.
     */
    public String getBaseInfo() {
        LifeJSBean bean = new LifeJSBean();
        bean.setType("baseInfo");
        bean.setReqid("");
        DataBean dataBean = new DataBean();
        UserInfoBean info = BaseApplication.getUserInfo();
        dataBean.setPhone(info.getPhoneNum());
        dataBean.setNickname(info.getNickName());
        dataBean.setSex(info.getSex());
        dataBean.setLogo(info.getImgUrl());
        dataBean.setRegisterCityCode(info.getRegisterCityCode());
        bean.setData(dataBean);
        return JSON.toJSONString(bean);
    }

    public String getPhoneInfo() {
        LifeJSBean bean = new LifeJSBean();
        bean.setType("reqdata");
        bean.setReqid("");
        DataBean dataBean = new DataBean();
        UserInfoBean info = BaseApplication.getUserInfo();
        dataBean.setPhone(info.getPhoneNum());
        bean.setData(dataBean);
        return JSON.toJSONString(bean);
    }

    /**
     * Real-name fields are filled only when the user's state is 2, by casting to AuthUserInfoBean
     * and decrypting the ID number; otherwise, or when that fails, all three stay empty strings.
     */
    private String getRealInfoData() {
        LifeJSBean bean = new LifeJSBean();
        bean.setType("realInfo");
        bean.setReqid("");
        DataBean dataBean = new DataBean();
        UserInfoBean info = BaseApplication.getUserInfo();
        String realName = "", realPhone = "", realIDCard = "";
        try {
            if (info.getStatue() == 2) {
                AuthUserInfoBean bean1 = (AuthUserInfoBean) info;
                realName = bean1.realName;
                realPhone = bean1.realPhoneNum;
                realIDCard = AESUtils.DecryptIDCard(bean1.idNum);
            }
        } catch (Exception e) {
            LogProxy.e(TAG, "getRealInfoData: sth is wrong : e=" + e);
        }

        dataBean.setRealphone(realPhone + "");
        dataBean.setRealname(realName + "");
        dataBean.setRealid(realIDCard + "");
        bean.setData(dataBean);
        return JSON.toJSONString(bean);
    }

    /**
     * Merges the page's fields into the persisted share fields, then asks the container to show
     * the share sheet with isContent false.
     */
    private void goToShare(JSONObject b2nObject, CallBackFunction mCallBackFunction) throws JSONException {
        this.mCallBackFunction = mCallBackFunction;
        JSONObject data = b2nObject.getJSONObject("data");
        extParam = data.optJSONObject("extParam");
        if (data.has("url")) {
            url = data.optString("url");
        }
        if (data.has("title")) {
            title = data.optString("title");
        }
        if (data.has("shareDesc")) {
            description = data.optString("shareDesc");
        }
        if (data.has("imageUrl")) {
            imageUrl = data.optString("imageUrl");
        }
        if (data.has("id")) {
            this.id = data.optString("id");
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", this.url);
        jsonObject.put("title", this.title);
        jsonObject.put("content", "");
        jsonObject.put("description", this.description);
        jsonObject.put("imageUrl", this.imageUrl);
        jsonObject.put("id", id);
        jsonObject.put("isContent", false);
        bridgeWebview.dispatch2NativeMsg(SHARE, jsonObject);
    }

    public CallBackFunction getCallBackFunction() {
        return mCallBackFunction;
    }

    public String getData() {
        return mData;
    }

    /**
     * Only type "notice" shows the popup with msg, styled for dark mode when that is on;
     * "location" only logs and other types do nothing.
     */
    private void goToShowDialog(JSONObject b2nObject) throws JSONException {
        JSONObject data = b2nObject.getJSONObject("data");
        String type = "", msg = "";
        if (data.has("type")) {
            type = data.getString("type");
        }
        if (data.has("msg")) {
            msg = data.getString("msg");
        }

        if (!TextUtils.isEmpty(type)) {
            if (TextUtils.equals("notice", type)) {
                mClearPopupWindows = new ClearpoupWindows(mActivity, itemsOnClick, msg);
                mClearPopupWindows.setDark(mClearPopupWindows.getContentView(), SpHelper.getInstance().isDarkMode());
                mClearPopupWindows.showAtLocation(webViewContainer.getRootView(), Gravity.CENTER, 0, 0);
            } else if (TextUtils.equals("location", type)) {
                LogProxy.i(TAG, "goToShowDialog: ");
            } else if (TextUtils.equals("locationDialog", type)) {
            }
        }


    }

    /**
     * OK resumes JPush delivery, records isReceivePush true, which getDeviceInfo reports, and
     * opens the notification settings; cancel only closes the popup.
     */
    private final View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_clear_ok) {
                //打开极光推送
                JPushInterface.resumePush(mActivity);
                //记录推送更新ui
                BaseApplication.getmSpHelper().writeToPreferences("isReceivePush", true);
                openMsg();
                mClearPopupWindows.dismiss();
            } else if (id == R.id.tv_clear_cancel) {
                mClearPopupWindows.dismiss();
            }
        }

    };

    /**
     * With both coordinates 0 or missing, the address is searched through AMap input tips limited
     * to the region, the user's city code when "region" is empty, and the loading view shows until
     * the tips arrive. Otherwise the route screen opens at the given coordinates.
     */
    protected void goToNavigator(JSONObject b2nObject) throws JSONException {
        JSONObject data = b2nObject.getJSONObject("data");
        double latitude = 0.0;
        double longitude = 0.0;
        if (data.has("longitude")) {
            longitude = data.optDouble("longitude");
        }
        if (data.has("latitude")) {
            latitude = data.optDouble("latitude");
        }
        if (longitude == 0.0 && latitude == 0.0) {
            String address = data.optString("address");
            String region = data.optString("region");
            if (TextUtils.isEmpty(region)) {
                region = BaseApplication.getUserInfo().getCityCode();
                if (TextUtils.isEmpty(region)) {
                    region = BaseApplication.getUserInfo().getCityCode();
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isShow", "1");
            bridgeWebview.dispatch2NativeMsg(LOADING_SHOW, jsonObject);
            InputtipsQuery inputtipsQuery = new InputtipsQuery(address, region);
            inputtipsQuery.setCityLimit(true);
            Inputtips inputtips = new Inputtips(mActivity, inputtipsQuery);
            inputtips.setInputtipsListener(new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> list, int i) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("isShow", "0");
                        bridgeWebview.dispatch2NativeMsg(LOADING_SHOW, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            inputtips.requestInputtipsAsyn();

        } else {
            ARouter.getInstance().build("/map/RouteActivity").withDouble("lng", longitude).withDouble("lat", latitude).navigation();
        }
    }


    /**
     * Starts the picker through the Fragment when the container is one, so the picked photos
     * return to that fragment.
     */
    private void startPhotoPicker(PhotoPicker.PhotoPickerBuilder builder, int requestCode) {
        if (webViewContainer instanceof FragmentActivity) {
            builder.start(mActivity, requestCode);
        } else if (webViewContainer instanceof Fragment) {
            builder.start(mActivity, (Fragment) webViewContainer, requestCode);
        }
    }

    /**
     * imgnum must be present since getString throws otherwise; an empty value allows one image.
     * Results come back under request code 233.
     */
    public void gotoPhotoSelector(JSONObject b2nObject) throws JSONException {
        JSONObject data = b2nObject.getJSONObject("data");
        String imgNumber = data.getString("imgnum");
        int number;
        number = !TextUtils.isEmpty(imgNumber) ? Integer.valueOf(imgNumber) : 1;
        PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.builder()
                .setPhotoCount(number)
                .setShowCamera(false)
                .setShowGif(true)
                .setPreviewEnabled(false);
        startPhotoPicker(builder, 233);
    }

    /**
     * Opens the document reader with the page's path and title; the storage permission is checked
     * by the caller.
     */
    public void openODFF(JSONObject b2nObject) {
        JSONObject data = b2nObject.optJSONObject("data");
        if (data != null) {
            String title = data.optString("title");
            String path = data.optString("path");
            ARouter.getInstance().build("/odf/ReadActivity").withString("path", path).withString("title", title).navigation();
        }
    }

    public void goToCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (BitmapUtil.hasSdcard()) {
            String imgNameCamera = System.currentTimeMillis() + ".jpg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, (FileProvider.getUriForFile(mActivity, "com.caldanor.icity.dazhousc.fileProvider", FileUtils.getCameraImg(imgNameCamera))));
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getCameraImg(imgNameCamera)));
            }
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            BaseApplication.getmSpHelper().writeToPreferences("camera", imgNameCamera);
            startActivityForResult(intent, CAMERA_REQUEST_CODE);
        } else {
            IcityToast.getInstance().showToastShort(mActivity, ResourcesUtil.getString(mActivity, R.string.base_error_camera));
        }
    }

    /**
     * Same as goToCamera but with result code H5_CAMERA_REQUEST_CODE, so this photo can be told
     * apart from a plain one.
     */
    public void goToCameraAndCrop() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (BitmapUtil.hasSdcard()) {
            String imgNameCamera = System.currentTimeMillis() + ".jpg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, (FileProvider.getUriForFile(mActivity, "com.caldanor.icity.dazhousc.fileProvider", FileUtils.getCameraImg(imgNameCamera))));
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.getCameraImg(imgNameCamera)));
            }
            BaseApplication.getmSpHelper().writeToPreferences("camera", imgNameCamera);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, H5_CAMERA_REQUEST_CODE);
        } else {
            IcityToast.getInstance().showToastShort(mActivity, ResourcesUtil.getString(mActivity, R.string.base_error_camera));
        }
    }

    /**
     * One image, request code 234, so the result can be told apart from gotoPhotoSelector's 233.
     */
    public void gotoPhotoSelectorAndCrop(JSONObject b2nObject) throws JSONException {
        PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(false)
                .setShowGif(true)
                .setPreviewEnabled(false);
        startPhotoPicker(builder, 234);
    }

    /**
     * Starts verification from the top activity for result 107, adding H5_WITH_CALLBACK only when
     * the page asked for a reply.
     */
    private void gotoVerifyActivity(boolean hasCallback) {
        Postcard postcard = ARouter.getInstance().build("/direct/FaceAccountVerifyActivity");
        if (hasCallback) {
            postcard.withBoolean(H5_WITH_CALLBACK, true);
        }
        postcard.navigation(BaseApplication.getTopActivity(), 107);
    }

    /**
     * 人脸识别
     */
    private void gotoFaceVerifyActivity(boolean hasCallback, boolean hintTop, boolean singleProcess) {
        // Logged-out users go to login; otherwise verification opens for result 307 and the
        // navigation callback only logs its stages.
        if (LoginUtil.getInstance().isLogin()) {
            Postcard postcard = ARouter.getInstance().build("/direct/FaceAccountVerifyActivity");
            if (hasCallback) {
                postcard.withBoolean(H5_WITH_CALLBACK, true);
            }
            postcard.navigation(mActivity, 307, new NavigationCallback() {
                @Override
                public void onFound(Postcard postcard) {
                    LogProxy.d(TAG, "onFound");
                }

                @Override
                public void onLost(Postcard postcard) {
                    LogProxy.d(TAG, "onLost");
                }

                @Override
                public void onArrival(Postcard postcard) {
                    LogProxy.d(TAG, "onArrival");
                }

                @Override
                public void onInterrupt(Postcard postcard) {
                    LogProxy.d(TAG, "onInterrupt");
                }
            });
        } else {
            ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
        }
    }

    /**
     * Error reply of type "reqdata" with the level, a message and a code such as "100" for too low
     * a level or "103" for an exception.
     */
    public String getNullInfo(int level, String reminder, String code) {
        LifeJSBean bean = new LifeJSBean();
        bean.setType("reqdata");
        DataBean dataBean = new DataBean();
        dataBean.setLevel(level);
        dataBean.setDescription(reminder);
        dataBean.setCode(code);
        bean.setData(dataBean);
        return JSON.toJSONString(bean);
    }

    /**
     * Tries the app notification settings screen with extras for several system versions; if that
     * start throws, the app details settings page is opened instead.
     */
    private void openMsg() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", mActivity.getApplicationInfo().uid);
            intent.putExtra("app_package", mActivity.getPackageName());
            intent.putExtra("app_uid", mActivity.getApplicationInfo().uid);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
            mActivity.startActivity(intent);
        }
    }

    /**
     * Reads license data from the "UserAgree" preference; a JSON failure returns an empty string.
     */
    public String getLicensesInfo() {
        UserAgreeBean bean = new UserAgreeBean(BaseApplication.getmSpHelper().readStringPreference("UserAgree"));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "licenseInfo");
            jsonObject.put("reqid", "");

            JSONObject dataObject = new JSONObject();
            dataObject.put("idCard", bean.idCard);
            dataObject.put("driverCard", bean.driverCard);

            JSONObject drivingObject = new JSONObject();
            drivingObject.put("state", bean.drivingCardState);
            drivingObject.put("number", bean.drivingCardNum);

            dataObject.put("drivingCard", drivingObject);

            jsonObject.put("data", dataObject);
            LogProxy.d(TAG, "getLicensesInfo: " + jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            LogProxy.w(TAG, "getLicensesInfo: ", e);
        }
        return "";
    }

    /**
     * Reports the current network type from DeviceUtil.getAPNType.
     */
    private String getNetInfo() {
        UserAgreeBean bean = new UserAgreeBean(BaseApplication.getmSpHelper().readStringPreference("UserAgree"));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "network_info");
            jsonObject.put("reqid", "");
            JSONObject dataObject = new JSONObject();
            dataObject.put("type", DeviceUtil.getAPNType(mActivity));
            jsonObject.put("data", dataObject);
            LogProxy.d(TAG, "getNetInfo: " + jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            LogProxy.w(TAG, "getNetInfo: ", e);
        }
        return "";
    }

    /**
     * Builds a "reqdata" reply with state, code and description, used for the mini program result.
     */
    public String callInfo(String state, String code, String description) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "reqdata");
        JSONObject dataObject = new JSONObject();
        dataObject.put("state", state);
        dataObject.put("code", code);
        dataObject.put("description", description);
        jsonObject.put("data", dataObject);
        LogProxy.d(TAG, "callInfo: " + jsonObject.toString());
        return jsonObject.toString();
    }


    /*讯飞sdk*/
    public void dealWithIflySDK(JSONObject b2nObject) throws JSONException {
        // Forwards the whole request to the container.
        bridgeWebview.dispatch2NativeMsg("iflySDK", b2nObject);
    }

}
