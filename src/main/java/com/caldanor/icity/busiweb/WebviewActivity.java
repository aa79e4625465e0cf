/*
 * Hosts a bridged WebView page for one app entry, described by an IcityBean taken from the
 * launching intent, and builds native features around it: a title bar, sharing, desktop shortcuts,
 * a third-party app menu, voice input and full-screen video. onCreate reads the intent. It then
 * loads the page at once, or, when the bean carries a nonzero id, waits for the presenter's
 * onAppInfoGot callback before building the view. Page scripts reach native code through
 * dispatch2NativeMsg, which mostly stores flags and fields that onResume, onWindowFocusChanged,
 * onLoginStateChanged and the click handlers act on later. Native results go back to the page
 * through sendData2Web or executeCallback, while WebviewPresenter makes the network calls and
 * answers through the NewWebViewContract.View callbacks.
 */
package com.caldanor.icity.busiweb;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.NoDoubleClickListener;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.AuthUserInfoBean;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.StatusBarUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.skeleton.SkeletonScreen;
import com.caldanor.icity.busiweb.contract.NewWebViewContract;
import com.caldanor.icity.busiweb.model.ThirdAppInfoBean;
import com.caldanor.icity.busiweb.presenter.WebviewPresenter;
import com.caldanor.icity.busiweb.view.ThirdAppNotExistView;
import com.caldanor.icity.busiweb.view.ThirdAppPopUpWindow;
import com.caldanor.icity.ib.ICityHttpOperation;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.ref.BaseObjectParameterBean;
import com.caldanor.icity.ib.ref.RouterClassUtil;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.IcityPUtils;
import com.caldanor.icity.ib.util.IcityStringUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.OauthDbHelper;
import com.caldanor.icity.ib.util.ShortcutUtil;
import com.caldanor.icity.share.OnSharedListener;
import com.caldanor.icity.share.ShareBean;
import com.caldanor.icity.share.SharePopWindows;
import com.caldanor.icity.web.NewBridgeWebview;
import com.caldanor.icity.web.module.LifeJSBean;
import com.caldanor.icity.web.util.CheckPermissions;
import com.caldanor.icity.web.view.AudioRecordPopup;
import com.umeng.socialize.UMShareAPI;

import icityapp.icity.caldanor.com.lib_iflysdk.IflytekSpeechRecognizer;
import icityapp.icity.caldanor.com.lib_iflysdk.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the presenter's view, the container the bridge WebView calls back into, a
 * login-state watcher and a speech-recognition listener, so all of these callbacks share the
 * fields declared below.
 */
@Route(path = "/web/WebviewActivity")
public class WebviewActivity extends BaseActivity implements NewWebViewContract.View,
        View.OnClickListener,  OnSharedListener, ThirdAppPopUpWindow.ItemOnClickListener,
        LoginUtil.LoginStateWatcher, IBridgeWebViewContainer, RecognizerListener
{
    private final String TAG = "WebviewActivity";
    public static final int REQ_CMBC = 1;
    /**
     * Result code set before every back navigation; webviewActivityFinish may later replace it
     * with RESULT_OK when a third-party collection state changed.
     */
    public static final int RESULT_PROTOCOL_CANCLE = 110;
    /**
     * Maps page URLs to the header titles. initIntent and onAppInfoGot seed it with url to name,
     * the page's "title" message adds mChangeUrl to the new title, and setUrlTitle reads it after
     * going back. A page given as htmlString has no url, so its title is kept under a null key.
     */
    public Map<String, String> mUrlTitle = new HashMap<>();
    private WebviewPresenter   mWebviewPresenter;
    private RelativeLayout mRlBack, mRlMenu;

    public TextView mTvTitle;
    protected IcityBean icityBean;
    public  TextView mTvRightTitle;
    private LinearLayout mllWebFail;
    private Button mBtnFail;
    private ImageView mIvShare;
    private ImageView mIvShortcut;
    private ImageView mIvMenu;
    private ImageView mIvClose;//关闭按钮
    private String htmlString;

    public String mChangeUrl;//当前webview的url
    private String mType = "app";
    /**
     * Set by the page's "need_onresume" message; onResume sends one "onResume" event to the page
     * and then clears it, so each request fires at most once.
     */
    public boolean isNeedOnResume = false;

    /**
     * Passed to the presenter's constructor and to configWebView, so it must be read from the
     * intent before onCreate builds the presenter.
     */
    private int level;
    /**
     * A nonzero id makes onCreate fetch app info before loading the page; the id is also the share
     * id fallback and the key for collect and icon requests.
     */
    private int id;
    /**
     * True when the bean's app type equals "thirdParty"; it switches sharing to deferred fields,
     * drives the collection result on finish and changes what happens after login.
     */
    private boolean isThirdApp = false;//第三方应用标识
    private boolean isThirdAppCollected = false;
    private boolean isPossibleCollectThirdApp = false;
    /**
     * Records whether the user was logged in when third-party info arrived; collect requests in
     * onItemClick are refused while it is false.
     */
    private boolean isThirdAppInfoSet = false;
    /**
     * Set only for third-party apps when the icon request succeeds; the popup's shortcut item
     * works only once it is true.
     */
    private boolean isThirdAppIconGet = false;
    /**
     * Set after any successful collect or remove, so that finishing returns
     * COLLECTION_STATE_CHANGED to the caller.
     */
    private boolean isCollectionStateChanged = false;
    public static final String COLLECTION_STATE_CHANGED = "isCollectionStateChanged";
    private ThirdAppInfoBean thirdAppInfoBean;
    private String appLogoUrl;//应用logo Url

    private String cityCode;//城市编码
    private String mContent;//分享内容描述
    private String url;
    private String name;
    private String isShare;
    private String isShortcut;
    private String description;
    private String shareUrl;
    private String moduleName;
    private String isShowTopTitle;

    private ThirdAppPopUpWindow thirdAppPopUpWindow;
    private Intent mIntent;
    public TextView mTvClose;//退出关闭按钮

    protected View mLLWarning;

    private View mToolBar;
    private View mWebSpreadLine;
    private View mContainer;
    /**
     * Share values the page supplies through "iv_share" for a third-party app; they are stored
     * rather than bound to the icon and are used by the popup's share item.
     */
    private String jsShareTitle, jsShareImgUrl, jsShareH5Id;
    /**
     * The holder for full-screen video that is attached to the decor view; it is non-null only
     * between showCustomView and hideCustomView.
     */
    private FrameLayout fullscreenContainer;//页面最外层的容器
    /**
     * The view in full screen at the moment; non-null means full screen is active, and a second
     * request is refused.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * One shared match-parent params instance, used both to place the video view inside the holder
     * and to place the holder over the decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private NewBridgeWebview mBridgeWebview;
    public SkeletonScreen skeletonScreen;
    private String mFromPage;
    /**
     * Analytics tags sent when the duration event ends in onStop; created only once, so a later
     * onNewIntent does not replace them.
     */
    private ArrayMap<String, String> markPointMap;
    /**
     * Set from the page's "login" message or by setIfCallback; onLoginStateChanged checks the H5
     * flag before the native flag and clears whichever one it acts on.
     */
    private boolean isH5NeedCallback = false;//h5是否需要登录后回调
    private boolean isLoginNeedCallback = false;//native是否需要登录后回调
    /**
     * Last status or navigation bar request from the page, with its "type" key filled in by
     * dispatch2NativeMsg; it is applied on each window focus change.
     */
    private JSONObject data = null;
    private ImageView mIvThirdAppClose;
    private ImageView mIvThirdAppMore;
    /**
     * Payload of the page's "oauth" message; its gotoUrl is part of the hash looked up in
     * dealOauthCallBack.
     */
    private JSONObject mOauthData;
    private boolean isNeedOauth = false;
    private boolean isNewsDetail = false;
    /**
     * Time of opening a news detail page, used in onStop to work out the stay duration.
     */
    private long enterTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Passes null rather than the saved bundle, so the superclass chain receives no saved
        // state and every start goes through a fresh intent read.
        super.onCreate(null);
        setContentView(R.layout.bweb_layout_webview);
        // The intent must be read before the presenter is built, because the presenter takes
        // level, and before the header is set up, because that reads isShowTopTitle, isNewsDetail
        // and name.
        initIntent();
        mWebviewPresenter = new WebviewPresenter(this, level);
        mllWebFail = findViewById(R.id.web_fail_view_ll);
        mllWebFail.setVisibility(View.GONE);
        initWebHeader();
        // With a nonzero id the view is built later in onAppInfoGot once the presenter answers;
        // otherwise the page loads from intent data at once.
        if (id != 0) {
            mWebviewPresenter.getAppInfo(cityCode, id);
        } else {

            initView();
        }
        // setClose needs mIvClose, which initWebHeader finds, so this call must stay after
        // initWebHeader.
        setClose();

        // Paired with the unregister call in onDestroy; login changes arrive in
        // onLoginStateChanged.
        LoginUtil.getInstance().registerLoginStateWatcher(this);
    }

    private void initWebHeader() {
        findViewById(R.id.webview_outofdate).setVisibility(View.GONE);
        mContainer = findViewById(R.id.container_view);
        mToolBar = findViewById(R.id.title_rl);
        mWebSpreadLine = findViewById(R.id.web_spread_line);
        // The toolbar and the line under it stay visible when the flag is empty; any other value
        // than "1" hides both.
        if (!TextUtils.isEmpty(isShowTopTitle)) {
            if (!isShowTopTitle.equals("1")) {
                mToolBar.setVisibility(View.GONE);
                mWebSpreadLine.setVisibility(View.GONE);
            }
        }

        mTvTitle = findViewById(R.id.tv_common_title);
        // News detail pages keep the title's space but make its text invisible; the text is still
        // read in onStop and goShare.
        if (isNewsDetail) {
            mTvTitle.setVisibility(View.INVISIBLE);
        }
        setTitleName(name);

        mIvShare = findViewById(R.id.iv_isShare);
        mIvShortcut = findViewById(R.id.iv_shortcut);
        mIvMenu = findViewById(R.id.iv_menu);
        mRlMenu = findViewById(R.id.webview_shadow_rl);
        mRlMenu.setOnClickListener(this);

        findViewById(R.id.webview_add_share).setOnClickListener(this);
        findViewById(R.id.webview_add_shortcut).setOnClickListener(this);


        mRlBack = findViewById(R.id.iv_common_back);
        mRlBack.setOnClickListener(this);
        mTvClose = findViewById(R.id.comment_header_left);
        mIvClose = findViewById(R.id.iv_header_left);


    }

    @Override
    public NewBridgeWebview getBridgeWebView() {
        return mBridgeWebview;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initIntent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (null != data) {
            switch (data.optString("type")) {
                case "hide_status_bar":
                    StatusBarUtil.isShowStatusBar(this, false);
                    break;
                case "statusbar_theme_color":
                    StatusBarUtil.setStatuBarTheme(this, data.optString("theme"));
                    break;
                case "show_bottom_bar":
                    StatusBarUtil.isShowNavBar(this, true);
                    StatusBarUtil.setNavBar(Double.parseDouble(data.optString("opacity")), this);
                    break;
                case "hide_bottom_bar":
                    StatusBarUtil.isShowNavBar(this, false);
                    break;
                case "show_status_bar":
                    StatusBarUtil.isShowStatusBar(this, true);
                    double opacity = Double.parseDouble(data.optString("opacity"));
                    if(opacity != 1) {
                        StatusBarUtil.setStatusBar(opacity, this);
                    } else {
                        StatusBarUtil.setColorForH5(this, Color.parseColor(data.optString("bgcolor")), 0);
                    }
                    break;
            }
        }
    }

    @Override
    public String getTitleName() {
        return  name + mFromPage;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recognizer and login watcher are released before the WebView is torn down; the field is
        // set to null so that later null-checked bridge calls skip it.
        if (null != mRecognizer) {
            mRecognizer.destroyRecognize();
        }
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
        if (null != mBridgeWebview) {
            mBridgeWebview.removeAllViews();
            mBridgeWebview.destroy();
            mBridgeWebview = null;
        }

        // The share API is released only when the stored privacy-agreement flag is true.
        if (SpHelper.getInstance().readBooleanPreferences("privacy_Agree_3.2.2", false)) {
            UMShareAPI.get(this).release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the floating button module to show itself again on every resume.
        refFloatPresenter();
        CountlyUtil.getInstance().startEvent("webview_duration");
        if (null != mBridgeWebview) {
            mBridgeWebview.onResume();
        }
        // isCreate comes from BaseActivity; the page events below are sent only when it is false.
        // A pending "need_onresume" request wins over a pending oauth reply, and the oauth reply
        // waits for a later resume.
        if (!isCreate) {
            if (isNeedOnResume) {
                try{
                    if (null == mBridgeWebview) {
                        // This return still runs the finally block, so the flag is cleared even
                        // when the WebView is gone.
                        return;
                    }
                    JSONObject object = new JSONObject();
                    object.put("type", "onResume");
                    object.put("reqid", "");
                    mBridgeWebview.sendData2Web(object.toString());
                }catch(Exception e){
                    LogProxy.w(TAG, "onResume: ",e);
                } finally {
                    isNeedOnResume = false;
                }
            } else if (isNeedOauth) {
                dealOauthCallBack();
            }
        }
    }

    /**
     * Builds the "oauth" reply from the saved user info and sends it to the page. Any exception,
     * such as a missing mOauthData, is logged and nothing is sent, and the finally block clears
     * isNeedOauth either way.
     */
    private void dealOauthCallBack() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "oauth");
            UserInfoBean userInfoBean = SpHelper.getInstance().getUserInfoBean();
            JSONObject dataObject = new JSONObject();

            dataObject.put("citycode", userInfoBean.getCityCode());
            dataObject.put("version", "3.6.2");
            dataObject.put("state", userInfoBean.getStatue());
            dataObject.put("build", "50");
            dataObject.put("token", ICityHttpOperation.getInstance().getAccessToken());
            if (!BaseApplication.getUserInfo().isAuthenticate()) {
                dataObject.put("faceRealNameCheck", "0");
            } else {
                // The user info is cast to AuthUserInfoBean; if the cast fails, the field falls
                // back to "0" like an unauthenticated user.
                try {
                    AuthUserInfoBean authUserInfoBean = (AuthUserInfoBean) BaseApplication.getUserInfo();
                    dataObject.put("faceRealNameCheck", authUserInfoBean.faceRealNameCheck ? "1" : "0");
                } catch (Exception e) {
                    dataObject.put("faceRealNameCheck", "0");
                }
            }
            // Maps person type 0 to "0", 1 to "1" and any other value, for example 5, to "2".
            if (BaseApplication.getUserInfo().getPersonType() == 0) {
                dataObject.put("personType", "0");
            } else if (BaseApplication.getUserInfo().getPersonType() == 1) {
                dataObject.put("personType", "1");
            } else {
                dataObject.put("personType", "2");
            }
            dataObject.put("isLogin", userInfoBean.isLogin() ? 1 : 0);
            dataObject.put("isRealName", userInfoBean.isAuthenticate() ? 1 : 0);

            // The isOauth flag is found by hashing gotoUrl, city code, customer id and the literal
            // "oauth" joined in that order, so it matches only records stored under the same four
            // parts.
            dataObject.put("isOauth", OauthDbHelper.getInstance().getIsOauth(
                    IcityStringUtil.getHash(mOauthData.optString("gotoUrl") + userInfoBean.getCityCode() +
                            userInfoBean.getCustId() + "oauth")));

            json.put("data", dataObject);
            mBridgeWebview.sendData2Web(json.toString());
        } catch (Exception e) {
            LogProxy.d(TAG, "dealOauthCallBack: ");
        } finally {
            isNeedOauth = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mRecognizer) {
            mRecognizer.stopRecognize();
        }
        // Ends the duration event that onResume started, tagged with markPointMap.
        CountlyUtil.getInstance().endEvent("webview_duration", markPointMap);
        if (isNewsDetail) {
            long stayTimes = Calendar.getInstance().getTimeInMillis() - enterTime;
            String newsTitle = mTvTitle.getText().toString();
            if (!TextUtils.isEmpty(newsTitle)) {
                CountlyUtil.getInstance().markNewsLength("news_detail_duration", String.valueOf(stayTimes), newsTitle);
            }
        }
    }

    /**
     * Called before sending the user to login; onLoginStateChanged reads these flags once login
     * succeeds.
     */
    public void setIfCallback(boolean h5Callback, boolean loginCallback) {
        isH5NeedCallback = h5Callback;
        isLoginNeedCallback = loginCallback;
    }

    @Override
    public void onAppIconGot(boolean isSuccess, String uploadPath, String appName) {
        hideProgressDialog();
        if(isSuccess){
            icityBean.imgUrl = uploadPath;
            icityBean.name = appName;
            // A normal app gets its shortcut at once, using the launcher API on Android O and
            // above and the older helper below that. A third-party app only records success here
            // and adds the shortcut from its popup menu.
            if (!isThirdApp) {
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                    ShortcutUtil.addShortcut(this, icityBean, BaseApplication.getUserInfo().getCityCode());
                }else{
                    ShortcutUtil.addShortcutBelowAndroidN(this, icityBean, BaseApplication.getUserInfo().getCityCode());
                }
            } else {
                isThirdAppIconGet = true;
            }
        } else {
            IcityToast.getInstance().showToastShort(this, "获取应用桌面图标失败");
        }
    }

    @Override
    public void onAppInfoGot(boolean isSuccess, IcityBean icityBean) {
        if (isSuccess) {
            // Entries protected by password or fingerprint are not shown here; they are handed
            // back to ClickHelperUtil with closePre "1" and the method returns before initView, so
            // this page is never built.
            if (TextUtils.equals(icityBean.security, "password") || TextUtils.equals(icityBean.security, "fingerprint")) {
                icityBean.closePre = "1";
                ClickHelperUtil.getInstance().doJump(icityBean, false);
                return;
            }
            this.icityBean = icityBean;
            mType = this.icityBean.getType();
            // A missing type, or the literal string "null", defaults to "app", in the same way as
            // in initIntent.
            if (TextUtils.isEmpty(mType) || "null".equals(mType)) {
                mType = "app";
            }
            name = this.icityBean.getName();
            url = this.icityBean.getGotoUrl();
            isShare = this.icityBean.getIsShare();
            isShortcut = this.icityBean.isSupportShortcut;
            description = this.icityBean.getDescription();
            shareUrl = this.icityBean.getShareUrl();
            level = this.icityBean.getLevel();
            id = this.icityBean.getId();
            mContent = this.icityBean.getContent();
            // When the entry's screenshot flag is 1, FLAG_SECURE blocks screenshots and screen
            // recording of this window.
            if (1 == this.icityBean.getIsScreenShot()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            mUrlTitle.put(url, name);
            if (this.icityBean.getFromPage() != null && !TextUtils.equals("", this.icityBean.getFromPage())) {
                mFromPage = "_" + this.icityBean.getFromPage();
            } else {
                mFromPage = "_其他";
            }
        }
        // Runs even when the request failed, so the page then loads with the values read from the
        // intent.
        initView();
    }

    @Override
    public void onAppOutOfDate(String name, String disableText) {
        // Replaces the page with the disabled notice and rebinds back and title, because this path
        // can run before the header is set up again.
        findViewById(R.id.web_fail_view_ll).setVisibility(View.GONE);
        findViewById(R.id.webview_outofdate).setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.tv_app_disable);
        textView.setText(disableText);
        mRlBack = findViewById(R.id.iv_common_back);
        mRlBack.setOnClickListener(this);
        mTvTitle = findViewById(R.id.tv_common_title);
        mTvTitle.setText(name);

    }

    @Override
    public void initIntent() {
        // Called from onCreate and onNewIntent; any exception, including a missing bean, is
        // printed and leaves the fields as they were.
        try {
            mIntent = getIntent();
            if (null != mIntent) {
                htmlString = mIntent.getStringExtra("htmlString");
                cityCode = "511700";
                icityBean = mIntent.getParcelableExtra("icityBean");

                if (null != icityBean && !TextUtils.isEmpty(icityBean.closePre)) {
                    // closePre "news_detail" marks a news page; onGetApplicationInfo sets that
                    // value when opening news from a page.
                    isNewsDetail = TextUtils.equals(icityBean.closePre, "news_detail");
                }
                if (isNewsDetail) {
                    enterTime = Calendar.getInstance().getTimeInMillis();
                }
                appLogoUrl = icityBean.getImgUrl();
                isThirdApp = TextUtils.equals("thirdParty", icityBean.getAppType());
                moduleName = mIntent.getStringExtra("module_code");
                mType = icityBean.getType();
                if (TextUtils.isEmpty(mType) || "null".equals(mType)) {
                    mType = "app";
                }
                name = icityBean.getName();
                url = icityBean.getGotoUrl();
                isShare = icityBean.getIsShare();
                isShortcut = icityBean.isSupportShortcut;
                isShowTopTitle = icityBean.isShowTopTitle;
                description = icityBean.getDescription();
                shareUrl = icityBean.getShareUrl();
                level = icityBean.getLevel();
                id = icityBean.getId();
                mContent = icityBean.getContent();

                if (1 == icityBean.getIsScreenShot()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

                mUrlTitle.put(url, name);
                // An empty or null source page gives the fallback suffix; the leading underscore
                // is removed again in initView.
                if (icityBean.getFromPage() != null && !TextUtils.equals("", icityBean.getFromPage())) {
                    mFromPage = "_" + icityBean.getFromPage();
                } else {
                    mFromPage = "_其他";
                }
                if (null == markPointMap) {
                    markPointMap = new ArrayMap<>();
                    markPointMap.put("type", mType);
                    markPointMap.put("content_id", Integer.toString(id));
                    markPointMap.put("content_code", icityBean.code);
                    markPointMap.put("content_name", name);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses reflection through RouterClassUtil so this activity compiles without the floating
     * button module. When that class is absent, ClassNotFoundException is only logged and the page
     * works without the button.
     */
    public void refFloatPresenter() {
        try {
            RouterClassUtil.getInstance().routerV("showFloatingButtonAtWebview",
                    Class.forName("com.caldanor.icity.hover.presenter.FloatingBtnPresenter"));
            List<BaseObjectParameterBean> list = new ArrayList<>();
            BaseObjectParameterBean contextParameter = new BaseObjectParameterBean(Context.class, this);
            list.add(contextParameter);
            BaseObjectParameterBean icityBeanParameter = new BaseObjectParameterBean(IcityBean.class, icityBean);
            list.add(icityBeanParameter);
            RouterClassUtil.getInstance().callMethodInModule("showFloatingButtonAtWebview",
                    "com.caldanor.icity.hover.presenter.FloatingBtnPresenter",
                    "showFloatingButtonAtWebview",
                    list);

        } catch (ClassNotFoundException e) {
            LogProxy.d(TAG, "con't find FloatBtnMainApi module");
        }
    }

    @Override
    public void initView()
    {
        mBridgeWebview = findViewById(R.id.bridge_web);
        // The same flag is passed again to configWebView below.
        if (isThirdApp) {
            mBridgeWebview.setThirdApp(true);
        } else {
            mBridgeWebview.setThirdApp(false);
        }
        // The WebView is configured only when the suffix has more than its underscore; for
        // example, "_home" with name "Bus" passes the label "home_Bus".
        if (null != mFromPage) {
            if (mFromPage.length() > 1) {
                mBridgeWebview.configWebView(this, level, getClass().getName(), mFromPage.substring(1) + "_" + name, icityBean, moduleName, isThirdApp);
            }
        }
        mBtnFail = findViewById(R.id.web_fail_loadingTv);
        ImageView mIVfail = findViewById(R.id.web_fail_iv);
        mIVfail.setImageResource(R.drawable.web_fail_loading);

        mLLWarning = findViewById(R.id.ll_warning);
        initCommonToolbar();

        // The presenter asks for shortcut info only when a city code is present; initIntent always
        // assigns one unless it failed.
        if(!TextUtils.isEmpty(cityCode)){
            //获取快捷方式信息
            mWebviewPresenter.setShortcutInfo(cityCode);
        }
        setRightTitle();
        setShowWarning();
        setShareIsToShow();//修改右上角分享按钮是否显示
        // Inline HTML from the intent takes priority over the URL; the data is loaded as UTF-8
        // text/html.
        if(!TextUtils.isEmpty(htmlString)) {
            mBridgeWebview.loadData(htmlString, "text/html", "UTF-8");
        } else {
            mBridgeWebview.loadUrl(url);
        }
    }

    private void initCommonToolbar() {
        mTvRightTitle = findViewById(R.id.comment_header_righttitle);
        mTvRightTitle.setVisibility(View.GONE);
        mTvRightTitle.setOnClickListener(this);

    }

    @Override
    public void onGetThirdAppInfo(boolean success, boolean possibleCollected, boolean isCollected, boolean isScreenShot, ThirdAppInfoBean thirdAppInfoBean) {
        hideProgressDialog();
        if (isScreenShot) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Captures the login state at response time; if it is false, collect requests are refused
        // until the info is fetched again after login.
        isThirdAppInfoSet = LoginUtil.getInstance().isLogin();
        isThirdAppCollected = isCollected;
        isPossibleCollectThirdApp = possibleCollected;
        this.thirdAppInfoBean = thirdAppInfoBean;
        if (success) {
            initView();
        } else {
            showThirdAppNotExistView();
        }

    }

    @Override
    public void onCollectAppResult(boolean resultBoolean, String state, String message) {
        if (resultBoolean) {
            isCollectionStateChanged = true;
            // State "1" means the app is now collected. The popup receives false after collecting
            // and true after removing, which matches onClick passing the inverse of
            // isThirdAppCollected.
            if (state.equals("1")) {
                isThirdAppCollected = true;
                thirdAppPopUpWindow.changeCollectionState(false);
                IcityToast.getInstance().showToastShort(this, "收藏成功");
            } else {
                isThirdAppCollected = false;
                isPossibleCollectThirdApp = true;
                thirdAppPopUpWindow.changeCollectionState(true);
                IcityToast.getInstance().showToastShort(this, "移除收藏成功");
            }

        } else {
            if (null != message) {
                IcityToast.getInstance().showToastShort(this, message);
            }
        }
    }

    @Override
    public void onGetApplicationInfo(String jsBeanStr, JSONObject jsonObject) {
        hideLoading();
        try {
            IcityBean icityBean = new IcityBean();
            icityBean.setType( "app");
            icityBean.setComefrom("广场");
            icityBean.setGotoUrl(jsonObject.optString("url"));
            icityBean.setShareUrl(jsonObject.optString("shareUrl"));
            icityBean.setLevel(2);
            icityBean.setIsShare(jsonObject.optString("isShare"));
            icityBean.setCode("H_cloudchain");
            icityBean.setId(jsonObject.optInt("id"));
            icityBean.setImgUrl(jsonObject.optString("imgUrl"));
            icityBean.setName(jsonObject.optString("title"));
            icityBean.setDescription(jsonObject.optString("description"));
            icityBean.setContent(jsonObject.optString("content"));
            icityBean.setFromPage(mFromPage);
            icityBean.setSecurity(jsonObject.optString("security"));
            icityBean.isSupportShortcut = jsonObject.optString("isSupportShortcut");
            icityBean.isShowTopTitle = jsonObject.optString("isShowTopTitle");
            if (!StringUtil.isValidate(jsBeanStr)) {
                JSONObject bean = new JSONObject(jsBeanStr);
                if (!StringUtil.isValidate(bean.optString("imgUrl"))) {
                    icityBean.setImgUrl(bean.optString("imgUrl"));
                }
                if (!StringUtil.isValidate(bean.optString("id"))) {
                    icityBean.setId(Integer.parseInt(bean.optString("id")));
                }
                if (!StringUtil.isValidate(bean.optString("title"))) {
                    icityBean.setName(bean.optString("title"));
                }

                icityBean.setLevelJson(bean.optString("levelJson"));
                icityBean.setHintJson(bean.optString("hintJson"));
            }
            // Marks news entries with closePre "news_detail", so the opened WebviewActivity treats
            // them as news and times the visit.
            if (TextUtils.equals(jsonObject.optString("type"), "news_detail")) {
                icityBean.closePre = "news_detail";
                CountlyUtil.getInstance().markPointWithTitle("news_detail_click", jsonObject.optString("title"));
            }
            ClickHelperUtil.getInstance().doJumpWithCheck(icityBean, "", false);
        } catch (JSONException e) {
            LogProxy.w(TAG, "onGetApplicationInfo:" + e.getMessage());
        }

    }

    /**
     * Covers the page content with a full-size overlay added to rl_content; nothing here removes
     * it again.
     */
    private void showThirdAppNotExistView() {
        ThirdAppNotExistView thirdAppNotExistView = new ThirdAppNotExistView(this);
        thirdAppNotExistView.setAppName(name);
        thirdAppNotExistView.setAppLogo(appLogoUrl);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup rootView = findViewById(R.id.rl_content);
        rootView.addView(thirdAppNotExistView, lp);
    }

    public String getAppId() {
        return Integer.toString(id);
    }

    @Override
    public void setTitleName(String newTitleName)
    {
        mTvTitle.setText(newTitleName);
    }

    @Override
    public void setRightTitle() {
    }

    @Override
    public void setUrlTitle()
    {
        // Falls back to the entry name when there is no current URL or no stored title for it, for
        // example after going back to a page that never set one.
        String destUrl = mBridgeWebview.getUrl();
        if (destUrl == null || TextUtils.isEmpty(destUrl)) {
            setTitleName(name);
        } else {
            String title = mUrlTitle.get(destUrl);
            if (TextUtils.isEmpty(title)) {
                title = name;
            }
            setTitleName(title);
        }
    }

    @Override
    public void showFail(String failIcon) {
        mllWebFail.setVisibility(View.VISIBLE);
        // Retry reloads only when the network is available; otherwise it shows a server error
        // toast and leaves the fail view on screen.
        mBtnFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetStateUtil.isNetworkAvailable(WebviewActivity.this)){
                    hideFail();
                    mBridgeWebview.reload();
                }else {
                    IcityToast.getInstance().showToastShort(WebviewActivity.this, getResources().getString(R.string.common_error_server));
                }

            }
        });
    }

    @Override
    public void hideFail() {
        mllWebFail.setVisibility(View.GONE);
    }

    @Override
    public void setShareIsToShow()
    {
        // Share has priority over shortcut: isShare "1" shows the share icon, isShortcut "1" keeps
        // all three icons hidden but binds the shortcut click, and anything else hides them all.
        if (!TextUtils.isEmpty(isShare) && TextUtils.equals("1", isShare)) {
            mIvShare.setVisibility(View.VISIBLE);
            mIvShortcut.setVisibility(View.GONE);
            mIvMenu.setVisibility(View.GONE);
            mIvShare.setImageResource(R.drawable.hyapp_share);
            mIvShare.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (TextUtils.isEmpty(shareUrl)) {
                        goShare();
                    } else if (shareUrl.contains("ca.rrx.cn")) {
                        if (null != mBridgeWebview) {
                            mBridgeWebview.evaluateJavascript("RRXAPI.getShareInfo()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    if (!TextUtils.isEmpty(value)) {
                                        String title = "";
                                        String image = "";
                                        try{
                                            JSONObject shareInfo = new JSONObject(value);
                                            String urlTemp = shareInfo.optString("url");
                                            String desc = shareInfo.optString("desc");
                                            title = shareInfo.optString("title");
                                            image = shareInfo.optString("image");
                                            if (!TextUtils.isEmpty(urlTemp)) {
                                                shareUrl = urlTemp;
                                                description = desc;
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        goShare(shareUrl, description, "", title, image, "", true );
                                    } else {
                                        goShare();
                                    }
                                }
                            });
                        } else {
                            goShare();
                        }
                    } else {
                        goShare();
                    }
                }
            });
        } else if (!TextUtils.isEmpty(isShortcut) && TextUtils.equals("1", isShortcut)) {
            mIvShortcut.setVisibility(View.GONE);
            mIvShare.setVisibility(View.GONE);
            mIvMenu.setVisibility(View.GONE);
            mIvShortcut.setOnClickListener(v -> goCreateShortcut());
        } else {
            mIvShare.setVisibility(View.GONE);
            mIvShortcut.setVisibility(View.GONE);
            mIvMenu.setVisibility(View.GONE);
        }
    }

    private void showPopupWindow() {
        if (null == mRlMenu) {
            return;
        }
        if (mRlMenu.getVisibility() == View.VISIBLE) {
            mRlMenu.setVisibility(View.GONE);
        } else {
            mRlMenu.setVisibility(View.VISIBLE);
        }

    }

    public void goCreateShortcut() {
        showProgressDialog();
        mWebviewPresenter.getAppIcon(id);
    }

    public void goShare() {
        // Argument order matters: mContent goes in as the content and description as the
        // description, with no title and no image.
        goShare(shareUrl, "", mContent, description, "", "", false);
    }

    @Override
    public void goShare(String shareUrl, String jsShareTitle, String jsShareContent, String jsShareDesc, String jsShareImgUrl, String jsShareH5Id, boolean isUseJsTitle)
    {
        if(LoginUtil.getInstance().isLogin()){
            LogProxy.d(TAG,"goShare: " + shareUrl + " title=" +jsShareTitle+ " content="+jsShareContent+" description="+jsShareDesc+ " h5id=" + jsShareH5Id);
            String url = shareUrl;
            if (TextUtils.isEmpty(shareUrl)) {
                url = "https://www.city-app.example:8443";
            }
            ShareBean bean = new ShareBean();
            if (!TextUtils.isEmpty(jsShareH5Id)) {
                bean.setId(jsShareH5Id);
            } else {
                bean.setId(id + "");
            }
            bean.setType(mType);
            bean.setShareUrl(url);
            if (isUseJsTitle && !TextUtils.isEmpty(jsShareTitle)) {
                bean.setTitle2(jsShareTitle);
            } else {
                bean.setTitle("示例城市 · 便民服务");
            }
            if (TextUtils.isEmpty(jsShareImgUrl)) {
                bean.setImageUrl("");
            }
            else  {
                bean.setImageUrl(IcityStringUtil.getImgUrl(jsShareImgUrl));
            }
            if(TextUtils.isEmpty(jsShareDesc)){
                String appTitle = mTvTitle.getText().toString();
                if(TextUtils.isEmpty(appTitle)) {
                    bean.setDescription(bean.getTitle());
                } else {
                    bean.setDescription(appTitle);

                }
            } else {
                bean.setDescription(jsShareDesc);
            }
            LogProxy.d(TAG, "initIntent: web title="+jsShareTitle + "   mContent=" + jsShareContent + "   description="+jsShareDesc);
            SharePopWindows shareWindow = new SharePopWindows(this, bean);
            shareWindow.setOnSharedListener(this);
            shareWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM, 0, 0);
        }else{
            setIfCallback(false, true);
            LoginUtil.getInstance().toLogin(WebviewActivity.class.getName());
        }
    }

    /**
     * 设置右上角按钮（常驻）
     */
    public void setRightIconByH5Control(String imgUrl) {
        mIvShare.setVisibility(View.GONE);
        mIvShortcut.setVisibility(View.GONE);
        mIvMenu.setVisibility(View.GONE);
        IcityPUtils.loadPictureIntoView(this,imgUrl,mIvShare);
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "set_titlebar_btn");
                    jsonObject.put("reqid", "");
                    mBridgeWebview.executeCallback(jsonObject.toString());
                }catch (Exception e){
                    LogProxy.d(TAG,e.getMessage());
                }

            }
        });

    }

    private String getShareUrl(String appId){
        if (TextUtils.isEmpty(appId)) {
            return "https://www.city-app.example:8443/icity/apps/appShare/index.html?id="
                    + id
                    + "&build=409&version=5.5.2&cityCode="
                    + BaseApplication.getUserInfo().getCityCode()
                    + "&appflag=dazhou";
        }else {
            return "https://www.city-app.example:8443/icity/apps/appShare/index.html?id="
                    + appId
                    + "&build=409&version=5.5.2&cityCode="
                    + BaseApplication.getUserInfo().getCityCode()
                    + "&appflag=dazhou";
        }

    }

    @Override
    public void setIvShare(String url, String title, String jsContent, String jsShareDesc, String jsShareImgUrl, String jsShareH5Id) {

        if (!isThirdApp) {
            mIvShare.setVisibility(View.VISIBLE);
            mIvShortcut.setVisibility(View.GONE);
            mIvMenu.setVisibility(View.GONE);
            mIvShare.setImageResource(R.drawable.hyapp_share);
            mIvShare.setOnClickListener(v -> goShare(url, title, jsContent, jsShareDesc, jsShareImgUrl, jsShareH5Id,  false));
        } else {
            shareUrl = url;
            jsShareTitle = title;
            mContent = jsContent;
            description = jsShareDesc;
            this.jsShareImgUrl = jsShareImgUrl;
            this.jsShareH5Id = jsShareH5Id;
        }

    }

    public void setIvShareHide(){
        mIvShare.setVisibility(View.GONE);
        mIvShortcut.setVisibility(View.GONE);
        mIvMenu.setVisibility(View.GONE);
    }

    public void setToolBarHide(JSONObject object) {
        // Only the presence of "isShow" counts, not its value; for example, {"isShow":false} still
        // shows the toolbar.
        if (!object.has("isShow")) {
            mToolBar.setVisibility(View.GONE);
            if (mWebSpreadLine != null) {
                mWebSpreadLine.setVisibility(View.GONE);
            }
        } else {
            mToolBar.setVisibility(View.VISIBLE);
            if (mWebSpreadLine != null) {
                mWebSpreadLine.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setShowWarning()
    {
    }

    @Override
    public void setClose() {
        mIvClose.setVisibility(View.VISIBLE);
        mIvClose.setOnClickListener(this);
    }
    @Override
    public void h5GoBack(){
        String currentUrl = "";
        if(mBridgeWebview != null && mBridgeWebview.copyBackForwardList() != null){
            WebHistoryItem currentItem;
            currentItem = mBridgeWebview.copyBackForwardList().getCurrentItem();
            if (currentItem != null) {
                currentUrl = currentItem.getOriginalUrl();
            }
            if(mBridgeWebview != null &&  mBridgeWebview.canGoBack()){
                if (mBridgeWebview.copyBackForwardList().getSize() == 2 && !StringUtil.isValidate(currentUrl) && currentUrl.contains("auth")) {
                    webviewActivityFinish();
                } else {
                    mBridgeWebview.goBack();
                    setClose();
                    setUrlTitle();
                    setRightTitle();
                    if (!isThirdApp) {
                        setShareIsToShow();
                    }
                }
            }else{
                webviewActivityFinish();
            }
        }else{
            webviewActivityFinish();
        }
    }

    private void webviewActivityFinish() {
        removeFloatView();
        // Only a third-party app whose collection changed returns RESULT_OK with
        // COLLECTION_STATE_CHANGED; otherwise the result set before, such as
        // RESULT_PROTOCOL_CANCLE, stays.
        if (isThirdApp && isCollectionStateChanged) {
            Intent i = new Intent();
            i.putExtra(COLLECTION_STATE_CHANGED, true);
            setResult(RESULT_OK, i);
        }
        finish();
    }
    /**
     * Reflective call like refFloatPresenter, so a missing module is only logged.
     */
    public void removeFloatView() {
        try {
            RouterClassUtil.getInstance().routerV("remove",
                    Class.forName("com.caldanor.icity.hover.presenter.FloatingBtnPresenter"));
            RouterClassUtil.getInstance().callMethodInModule("remove",
                    "com.caldanor.icity.hover.presenter.FloatingBtnPresenter",
                    "removeFloatingButtonAtWebview");

        } catch (ClassNotFoundException e) {
            LogProxy.d(TAG, "con't find FloatBtnMainApi module");
        }
    }

    /**
     * Shared by onBackPressed and onKeyDown to throttle repeated back presses.
     */
    private long lastClickTime;
    @Override
    public void onBackPressed() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // lastClickTime is updated on every press, including ignored ones. Presses at 0, 600 and
        // 1200 ms with lastClickTime at 0 act only on the first, because each later press comes
        // within 1000 ms of the one before.
        if(currentTime - lastClickTime > 1000){
            hideProgressDialog();
            setResult(RESULT_PROTOCOL_CANCLE);
            h5GoBack();
        }
        lastClickTime=currentTime;
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        // The close label and the left close icon finish at once, skipping WebView history; back
        // goes through h5GoBack.
        if (viewId == R.id.comment_header_left) {//退出关闭按钮
            webviewActivityFinish();
        } else if (viewId == R.id.iv_common_back) {
            hideLoading();
            setResult(RESULT_PROTOCOL_CANCLE);
            h5GoBack();
        } else if (viewId == R.id.webview_add_share) {
            goShare();
            mRlMenu.setVisibility(View.GONE);
        } else if (viewId == R.id.webview_add_shortcut) {
            goCreateShortcut();
            mRlMenu.setVisibility(View.GONE);
        } else if (viewId == R.id.webview_shadow_rl) {
            mRlMenu.setVisibility(View.GONE);
        } else if (viewId == R.id.iv_thirdapp_more) {
            // The popup is created once. On first creation it is marked collected only when the
            // info arrived while logged in and the app is collected; on later opens it receives
            // the inverse of isThirdAppCollected.
            if (null == thirdAppPopUpWindow) {
                thirdAppPopUpWindow = new ThirdAppPopUpWindow(this, this);
                if (isThirdAppInfoSet && isThirdAppCollected) {
                    thirdAppPopUpWindow.changeCollectionState(false);
                }
            } else {
                boolean collected = !isThirdAppCollected;
                thirdAppPopUpWindow.changeCollectionState(collected);
            }
            thirdAppPopUpWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM, 0, 0);
        } else if (viewId == R.id.iv_thirdapp_close) {
            // Plain finish, so no collection result is returned, unlike the other close paths.
            finish();
        } else if (viewId == R.id.iv_header_left) {
            webviewActivityFinish();
        }
    }

    @Override
    public void onItemClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_thirdapp_collect) {
            if (LoginUtil.getInstance().isLogin()) {
                if (isThirdAppInfoSet) {
                    if (isThirdAppCollected) {
                        mWebviewPresenter.collectOrDisCollectApp(String.valueOf(id), "0");
                    } else if (isPossibleCollectThirdApp) {
                        mWebviewPresenter.collectOrDisCollectApp(String.valueOf(id), "1");
                    } else {
                        IcityToast.getInstance().showToastShort(this, getString(R.string.bweb_collect_app_limit));
                    }
                } else {
                    IcityToast.getInstance().showToastShort(this, "接口错误，请重试");
                }
            } else {
                LoginUtil.getInstance().toLogin(WebviewActivity.class.getName());
            }
        } else if (viewId == R.id.iv_thirdapp_shortcut) {
            if (isThirdAppIconGet) {
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                    ShortcutUtil.addShortcut(this, icityBean, BaseApplication.getUserInfo().getCityCode());
                }else{
                    ShortcutUtil.addShortcutBelowAndroidN(this, icityBean, BaseApplication.getUserInfo().getCityCode());
                }
            } else {
                IcityToast.getInstance().showToastShort(this, "接口错误，请重试");
            }
        } else if (viewId == R.id.iv_thirdapp_about) {
            if (null != thirdAppInfoBean) {
                Intent intent = new Intent(this, ThirdAppAboutActivity.class);
                intent.putExtra("thirdAppInfo", thirdAppInfoBean);
                startActivity(intent);
                thirdAppPopUpWindow.dismiss();
            } else {
                IcityToast.getInstance().showToastShort(this, "应用信息请求错误");
            }
        } else if (viewId == R.id.iv_thirdapp_share) {
            thirdAppPopUpWindow.dismiss();
            // Uses the values stored by setIvShare for third-party apps, then logs an analytics
            // point tagged with the app id.
            goShare(shareUrl, jsShareTitle, mContent, description, jsShareImgUrl, jsShareH5Id, false);
            ArrayMap<String, String> markShareMap = new ArrayMap<>();
            markShareMap.put("id", Integer.toString(id));
            CountlyUtil.getInstance().markPointWithMap("JN_DSFYYZJFXGN_分享按钮点击量", markShareMap);
        }
    }
    // ----------- ---------Video全屏播放----------------- --------------------------
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // Only one full-screen view at a time; a second request is refused at once by telling
            // its callback that the view is hidden.
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // The holder is attached above the whole decor view, so it covers the toolbar and the
        // WebView, and its touch handling keeps touches from reaching them.
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }
    /**
     * Undoes showCustomView in reverse order, then tells the WebView through the stored callback
     * that the view is gone.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        mBridgeWebview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShareResult(JSONObject record, String state) {
        LogProxy.d(TAG,"setOnSharedListener: ");
        try {
            mWebviewPresenter.sharedToServer(record,state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    /**
     * Also hides mContainer, which "show_skeleton" makes visible.
     */
    @Override
    public void hideLoading() {
        hideProgressDialog();
        if (null != mContainer) {
            mContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public View getRootView() { return findViewById(R.id.ll_main); }

    @Override
    public void doOnPageStarted(){
    }

    /**
     * A finished page load clears the progress dialog, the skeleton and its container.
     */
    @Override
    public void doOnPageFinished(){
        hideLoading();
    }

    @Override
    public void doOnReceivedError(int errorCode) {
        hideProgressDialog();
        showFail(null);
    }

    @Override
    public void doOnReceivedSslError() {
        hideProgressDialog();
        showFail(null);
    }

    @Override
    public void onWebViewActivityResult(int requestCode, int resultCode, Intent data) {
        if(null != mBridgeWebview) {
            mBridgeWebview.onWebViewActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onWebViewRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if(null != mBridgeWebview ) {
            mBridgeWebview.onWebViewRequestPermissionResult(requestCode,permissions,grantResults);
        }
    }

    /**
     * js和native交互，区分消息类型
     *
     * @param type
     * @param data
     */
    @Override
    public Object dispatch2NativeMsg(String type, JSONObject data) {
        switch (type) {
            case "getThirdAppInfo"://第三方应用初始化
                mWebviewPresenter.getThirdAppInfo(String.valueOf(id));
                break;
            case "iv_share":
                setIvShare(data.optString("url"),
                        data.optString("title"), data.optString("content"),
                        data.optString("description"), data.optString("imageUrl"),
                        data.optString("id"));
                break;
            case "hideTitleBar":
                setToolBarHide(data);
                break;
            case "local_storage":
                setLocalStorage(data.optString("data"));
                break;
            case "need_onresume":
                isNeedOnResume = true;
                break;
            case "oauth":
                isNeedOauth = true;
                mOauthData = data;
                break;
            case "login":
                setIfCallback(data.optBoolean("isNeedH5Callback"), data.optBoolean("isLoginCallback"));
                break;
            case "title":
                String title = data.optString("title");
                setTitleName(title);
                // Keys the new title under mChangeUrl, which setChangedUrl keeps up to date, so
                // setUrlTitle shows it again after a back navigation.
                mUrlTitle.put(mChangeUrl, title);//手动设置title之后Native的webview头部标题随之变化
                break;
            case "show_custom_view":
                // The JSON object carries the View and callback objects themselves, not text, so
                // they are read back with opt and cast.
                showCustomView((View) data.opt("view"), (WebChromeClient.CustomViewCallback) data.opt("customViewCallback"));
                break;
            case "hide_custom_view":
                hideCustomView();
                break;

            case "show_skeleton":
                if (null != mContainer) {
                    mContainer.setVisibility(View.VISIBLE);
                }
                if (null != skeletonScreen) {
                    skeletonScreen.show();
                }
                break;
            case "hide_skeleton":
                if (null != mContainer) {
                    mContainer.setVisibility(View.GONE);
                }
                if (null != skeletonScreen) {
                    skeletonScreen.hide();
                }
                break;
            case "set_titlebar_btn":
                setRightIconByH5Control(data.optString("url"));
                break;
            case "close_share":
                setIvShareHide();
                break;
            case "iflySDK":
                try {
                    // The nested data.type picks start or cancel. Start runs only when the
                    // permissions are already granted; otherwise the permission result arrives in
                    // onRequestPermissionsResult.
                    String speechType = data.getJSONObject("data").getString("type");
                    if (TextUtils.equals(speechType, "start")) {
                        if (requestAudioPermissions()) {
                            speechRecognizeListener();
                        }
                    } else if (TextUtils.equals(speechType, "cancel")) {
                        canCelRecognize();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "deal_with_image_share":
                dealWithImgShare(data);
                break;
            case "openWebView":
                showLoading();
                JSONObject subDataJson = data.optJSONObject("data");
                // Shows loading while the presenter resolves the URL; the answer arrives in
                // onGetApplicationInfo, which hides it.
                mWebviewPresenter.getApplicationByGotoUrl(subDataJson.optString("url"), subDataJson);
                break;
            case "openBankCard":
                Intent intent = new Intent();
                // Passes the caller's "init" extra back unchanged with RESULT_OK, then closes the
                // page.
                intent.putExtra("init", getIntent().getBooleanExtra("init", false));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case "audio":
                getAudio();
                break;
            case "statusbar_theme_color":
            case "show_status_bar":
            case "hide_status_bar":
            case "show_bottom_bar":
            case "hide_bottom_bar":
                try {
                    // The message type is stored inside the object, so onWindowFocusChanged can
                    // switch on it later.
                    data.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.data = data;
                break;
            default:
                break;
        }
        return null;
    }

    private void getAudio() {
        // When checkAudioPermissions returns true, the popup is not shown, and on Android Q and
        // above getAudioPermissions is called. Otherwise a recording popup opens at four fifths of
        // the content width; for example, 1080 px gives 216 times 4, which is 864.
        CheckPermissions mCheckPermissions = new CheckPermissions();
        if (mCheckPermissions.checkAudioPermissions(this)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mCheckPermissions.getAudioPermissions(this);
            }
        } else {
            ViewGroup mCon = ((ViewGroup) findViewById(android.R.id.content));
            View mParent = mCon.getChildAt(0);
            // 获取view
            View audioRecordView = LayoutInflater.from(this).inflate(com.caldanor.icity.web.R.layout.web_audio_record_popup, null, false);
            int sW = mParent.getWidth();
            int width = sW / 5;
            AudioRecordPopup audioRecordPopup = new AudioRecordPopup(audioRecordView, width * 4, ViewGroup.LayoutParams.WRAP_CONTENT, this);
            audioRecordPopup.setFocusable(false);
            audioRecordPopup.setTouchable(true);
            audioRecordPopup.setOutsideTouchable(false);

            // A non-null recording result goes back to the page as an "audio" callback.
            audioRecordPopup.setOnData(result -> {
                try {
                    if(null != result) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "audio");
                        jsonObject.put("reqid", "");
                        jsonObject.put("data", result);
                        mBridgeWebview.executeCallback(jsonObject.toString());
                    }
                } catch (Exception e) {
                    LogProxy.e(TAG, "AudioRecordPopup getDate error " + e.toString());
                }
            });

            audioRecordPopup.showAtLocation(mParent, Gravity.CENTER, 0, 0);
        }
    }

    //语音识别部分
    private IflytekSpeechRecognizer mRecognizer;
    /**
     * Recognition pieces keyed by their "sn" field; the LinkedHashMap keeps them in arrival order,
     * and a repeated sn replaces its earlier text.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    public void speechRecognizeListener() {
        if (null == mRecognizer) {
            mRecognizer = new IflytekSpeechRecognizer(this);
        }
        // Resetting the cancel flag lets onEndOfSpeech deliver text again after an earlier cancel.
        mCancelRecognize = false;
        mRecognizer.speechRecognize(this);
    }

    public void canCelRecognize() {
        if (null != mRecognizer) {
            // Only a recognizer that is listening is cancelled and marked, so that its
            // end-of-speech event sends nothing.
            if (mRecognizer.isListening()) {
                mCancelRecognize = true;
                mRecognizer.cancelRecognize();
            }
        }
    }
    public void setLocalStorage(String data) {
    }

    private void setStatusBarVisibility(boolean visible) {
        // Passes FLAG_FULLSCREEN as the mask, so true clears the flag and false sets it, leaving
        // other window flags unchanged.
        int uiOptions = (visible) ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(uiOptions, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        // Only a change to logged in is handled. A pending H5 callback sends the common user data,
        // or an empty string when there is none. A pending native callback reloads the page, or
        // fetches the third-party info again so the collect state matches the new user.
        if (isLogin) {
            if (isH5NeedCallback) {
                isH5NeedCallback = false;
                LifeJSBean lifeJSBean = mWebviewPresenter.makeCommonData();
                mBridgeWebview.executeCallback(null != lifeJSBean ?  JSON.toJSONString(lifeJSBean) : "");
            } else if (isLoginNeedCallback) {
                isLoginNeedCallback = false;
                if (isThirdApp) {
                    mWebviewPresenter.getThirdAppInfo(String.valueOf(id));
                } else {
                    mBridgeWebview.reload();
                }
            }
        }
    }

    /**
     * 录音是否取消
     */
    private boolean mCancelRecognize;
    private void dealWithImgShare(JSONObject jsonData) {
        String imgShareType = jsonData.optString("imgshare");
        String jsShareImgExtraData;
        // imgshare "1" takes the image URL, "2" takes base64 image data, and any other value
        // passes null.
        if (TextUtils.equals(imgShareType, "1")) {
            jsShareImgExtraData = jsonData.optString("imageUrl");
        } else if (TextUtils.equals(imgShareType, "2")) {
            jsShareImgExtraData = jsonData.optString("imgdata");
        } else {
            jsShareImgExtraData = null;
        }
        String jsShareH5Id = jsonData.optString("id");
        doImgShare(imgShareType, jsShareImgExtraData, jsShareH5Id);
    }
    public void doImgShare(String imgShareType, String jsShareImgExtraData, String jsShareH5Id) {
        // Hides all three icons and rebinds the share icon's click to image sharing with these
        // values.
        mIvShare.setVisibility(View.GONE);
        mIvShortcut.setVisibility(View.GONE);
        mIvMenu.setVisibility(View.GONE);
        mIvShare.setOnClickListener(v -> goWebImgShare(imgShareType, jsShareImgExtraData, jsShareH5Id));
    }
    private void goWebImgShare(String imgShareType, String jsShareImgExtraData, String jsShareH5Id) {
        if (LoginUtil.getInstance().isLogin()) {
            ShareBean bean = new ShareBean();
            if (!TextUtils.isEmpty(jsShareH5Id)) {
                bean.setId(jsShareH5Id);
            } else {
                bean.setId(id + "");
            }
            bean.setType("app");
            bean.setShareUrl(shareUrl);
            if(TextUtils.equals("1", imgShareType)) {
                if (TextUtils.isEmpty(jsShareImgExtraData)) {
                    bean.setImageUrl("");
                }
                else  {
                    bean.setImageUrl(jsShareImgExtraData);
                }
            } else if(TextUtils.equals("2", imgShareType)) {
                // Type "2" decodes the page's data with NO_WRAP; other types besides "1" set no
                // image at all.
                bean.setBase64(Base64.decode(jsShareImgExtraData, Base64.NO_WRAP));
            }
            SharePopWindows shareWindow = new SharePopWindows(this, bean, true, imgShareType);
            shareWindow.setOnSharedListener(this);
            shareWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM, 0, 0);
        } else {
            ClickHelperUtil.getInstance().doJumpNative("/login/LoginActivity");
        }
    }

    /**
     * 申请动态权限
     */
    private boolean requestAudioPermissions() {
        // Uses request code 1111, which onRequestPermissionsResult forwards to the WebView; voice
        // recognition starts only when this returns true.
        return PermissionUtils.getPermission(this,
                1111,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void setChangedUrl(String url) {
        mChangeUrl = url;
    }

    @Override
    public void onBeginOfSpeech() {
        // Clears the pieces from the previous session, so results never mix across sessions.
        mIatResults.clear();
    }

    @Override
    public void onEndOfSpeech() {
        // Joins the stored pieces in arrival order and always sends an "iflySDK" callback, with an
        // empty resultStr when nothing was recognized, unless the session was cancelled.
        if (!mCancelRecognize) {
            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            JSONObject json = new JSONObject();
            JSONObject dataObject = new JSONObject();

            if (!TextUtils.isEmpty(resultBuffer.toString())) {
                try {
                    dataObject.put("resultStr", resultBuffer.toString());
                    json.put("type", "iflySDK");
                    json.put("reqid", "");
                    json.put("data",dataObject);
                    mBridgeWebview.executeCallback(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    dataObject.put("resultStr","");
                    json.put("type", "iflySDK");
                    json.put("reqid", "");
                    json.put("data",dataObject);
                    mBridgeWebview.executeCallback(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean b) {
        printResult(recognizerResult);
    }

    @Override
    public void onVolumeChanged(int i, byte[] bytes) {

    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    @Override
    public void onError(SpeechError speechError) {
        LogProxy.d(TAG, "onError: " + speechError.getErrorCode() + "::" + speechError.getErrorDescription());
    }

    private void printResult(RecognizerResult results) {
        // The sn field is read again from the raw JSON; if parsing fails it stays null, and the
        // LinkedHashMap stores the text under a null key.
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only handled while the WebView can go back. A second press within 1100 ms returns false
        // without calling super, and other presses go back through h5GoBack and return true.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != mBridgeWebview && mBridgeWebview.canGoBack()) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if(currentTime - lastClickTime < 1100){
                lastClickTime = currentTime;
                return false;
            }else{
                lastClickTime = currentTime;
                h5GoBack();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Share results are passed on first, then the WebView's own activity results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        onWebViewActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 299 answers the WebView's pending permission request: every requested resource is
        // granted when the first result is granted, and otherwise the request is denied. All other
        // codes, including 1111, go to the WebView.
        if (requestCode == 299) {
            if (mBridgeWebview.mRequest != null) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mBridgeWebview.mRequest.grant(mBridgeWebview.mRequest.getResources());
                } else {
                    mBridgeWebview.mRequest.deny();
                }
            }
        } else {
            mBridgeWebview.onWebViewRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void hideProgressDialog() {
        // Also hides the skeleton, so every path that clears the progress dialog clears the
        // skeleton too.
        super.hideProgressDialog();
        if (null != skeletonScreen) {
            skeletonScreen.hide();
        }
    }

    public String getIsShare() {
        return isShare;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Black full-screen holder for video; onTouchEvent returns true, so touches on it never reach
     * the views beneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

}
