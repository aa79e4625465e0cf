/*
 * Hosts a bridge web page inside a fragment and relays events between the page and the app. Launch
 * data arrives as an IcityBean, from the fragment arguments or from the activity intent, and fills
 * the URL, title, sharing and page-options fields before onCreateView builds the views and loads
 * the URL. Messages from the page arrive through dispatch2NativeMsg and set flags that onResume
 * later answers, or trigger full-screen video, sharing or opening another app page through the
 * presenter. Login and location changes reload the starting URL. onDestroy unregisters the
 * watchers and destroys the web view.
 */
package com.caldanor.icity.busiweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.bean.UserInfoBean;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.busiweb.contract.NewWebViewContract;
import com.caldanor.icity.busiweb.model.ThirdAppInfoBean;
import com.caldanor.icity.busiweb.presenter.WebviewPresenter;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.ref.BaseObjectParameterBean;
import com.caldanor.icity.ib.ref.RouterClassUtil;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.IcityStringUtil;
import com.caldanor.icity.ib.util.LocationUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.ib.util.OauthDbHelper;
import com.caldanor.icity.ib.util.OnBackPress;
import com.caldanor.icity.share.OnSharedListener;
import com.caldanor.icity.share.ShareBean;
import com.caldanor.icity.share.SharePopWindows;
import com.caldanor.icity.web.NewBridgeWebview;

import java.io.File;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGWebviewFragment extends BaseFragment implements IBridgeWebViewContainer,
        NewWebViewContract.View, OnSharedListener, LoginUtil.LoginStateWatcher,
        LocationUtil.LocationStateWatcher, OnBackPress {
    private static final String TAG = "NMGWebviewFragment";
    /**
     * One shared instance is used both when the full-screen holder is added to the decor view and
     * when a custom view is added to that holder.
     */
    public static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Set by a "need_onresume" page message and cleared after the next onResume has sent the page
     * an "onResume" event.
     */
    public boolean isNeedOnResume = false;
    /**
     * Maps a page URL to its display name, kept sorted by URL; an entry is added only when both
     * the URL and the name are non-empty.
     */
    public Map<String, String> mUrlTitle = new TreeMap<>();
    protected IcityBean icityBean;
    /**
     * Set in onCreateView and cleared at the end of onResume, so the first resume after the view
     * is built sends the page nothing.
     */
    private boolean isCreated;
    private Intent mIntent;
    private String mType = "app";// H5的内容类别（ app的，资讯的，直播等）
    private String mUrl;// 打开一个url地址加载到网页
    private String mContent;// 分享内容
    private String mFromPage;// 服务来源
    private String name;// 名称
    private RelativeLayout mRlTitle;
    private SharePopWindows mPopupWindow;
    private View mWebSpreadLine;
    private View rootView;
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    //分享的参数
    private String shareUrl;
    private String description;
    private String isShare;
    private String isShowTopTitle;
    private String isShortcut;
    private int level;//应用等级
    private int id;
    private String cityCode;//  上级页面传递至本页面的城市码
    //具体业务
    private WebviewPresenter mWebviewPresenter;
    private String moduleName;
    private NewBridgeWebview mBridgeWebview;
    private LinearLayout mllWebFail;
    private Button mBtnFail;
    /**
     * Comes from setUserVisibleHint; showLoading checks it, so a fragment the user cannot see
     * never opens the progress dialog.
     */
    private boolean mIsVisibleToUser;
    /**
     * Built once, on the first call to dealArgiments, so later beans never replace its type, id,
     * code or name entries.
     */
    private ArrayMap<String, String> markPointMap;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the web view's own permission requests get their results.
        mBridgeWebview.onWebViewRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBridgeWebview.onWebViewActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean is read before the view exists, so initView can use the title option and the
        // URL it sets.
        icityBean = getArguments().getParcelable("icityBean");
        if (icityBean != null) {
            dealArgiments(icityBean);
        }
        // Both watchers stay registered until onDestroy, and each change reloads mUrl.
        LoginUtil.getInstance().registerLoginStateWatcher(this);
        LocationUtil.getInstance().registerLocationStateWatcher(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.bweb_layout_webview, container, false);
        mWebviewPresenter = new WebviewPresenter(this, 2);
        isCreated = true;
        initView(rootView);
        return rootView;
    }



    /**
     * 获取页面启动时，intent传来的数据。
     */
    @Override
    public void initIntent() {
        try {
            // Gives the same fields as the arguments path, taken from the hosting activity's
            // intent, and also reads the city and module codes that only the intent carries.
            mIntent = getFrgmActivity().getIntent();
            if (mIntent != null) {
                cityCode = mIntent.getStringExtra("cityCode");
                icityBean = mIntent.getParcelableExtra("icityBean");
                moduleName = mIntent.getStringExtra("module_code");
                if (icityBean != null) {
                    dealArgiments(icityBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies launch options out of the bean. A missing type, or the literal text "null", becomes
     * "app". The from-page suffix comes out as "_" plus the value, so "home" gives "_home", and a
     * null or empty value gives "_其他".
     */
    private void dealArgiments(IcityBean icityBean) {
        mType = icityBean.getType();
        if(TextUtils.isEmpty(mType)||"null".equals(mType)){
            mType = "app";
        }
        this.name = icityBean.getName();
        mUrl = icityBean.getGotoUrl();
        isShare = icityBean.getIsShare();
        isShortcut = icityBean.isSupportShortcut;
        isShowTopTitle = icityBean.isShowTopTitle;
        description = icityBean.getDescription();
        shareUrl = icityBean.getShareUrl();
        level = icityBean.getLevel();
        id = icityBean.getId();
        mContent = icityBean.getContent();
        int isScreenShot = icityBean.getIsScreenShot();
        // A value of exactly 1 adds FLAG_SECURE to the whole activity window, which stops
        // screenshots and screen recording for as long as the window keeps the flag.
        if (1 == isScreenShot) {
            getFrgmActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        if(!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(name)){
            mUrlTitle.put(mUrl, name);
        }
        if (icityBean.getFromPage() != null && !TextUtils.equals("", icityBean.getFromPage())) {
            this.mFromPage = "_" + icityBean.getFromPage();
        } else {
            this.mFromPage = "_其他";
        }
        if (markPointMap == null) {
            markPointMap = new ArrayMap<>();
            markPointMap.put("type", mType);
            markPointMap.put("id", Integer.toString(id));
            markPointMap.put("content_code", icityBean.code);
            markPointMap.put("content_name", name);
        }
    }

    @Override
    public String getTitle() {
        return TAG;
    }

    @Override
    public String getViewName() {
        return TAG;
    }



    @Override
    public void initView() {

    }
    /**
     * Looks up the floating-button presenter by reflection. When that class is not in the build,
     * the lookup throws ClassNotFoundException, which is logged, and no button is shown. Otherwise
     * the host activity and the current bean are passed to its show method.
     */
    public void refFloatPresenter(){
        try {
            Class FloatingBtnPresenterClass = Class.forName("com.caldanor.icity.hover.presenter.FloatingBtnPresenter");
            RouterClassUtil.getInstance().routerV("showFloatingButtonAtWebview", FloatingBtnPresenterClass);
            List<BaseObjectParameterBean> params = new ArrayList<>();
            params.add(new BaseObjectParameterBean(Context.class,getFrgmActivity()));
            params.add(new BaseObjectParameterBean(IcityBean.class,icityBean));
            RouterClassUtil.getInstance().callMethodInModule("showFloatingButtonAtWebview", "com.caldanor.icity.hover.presenter.FloatingBtnPresenter", "showFloatingButtonAtWebview",params);
        } catch (ClassNotFoundException e) {
            LogProxy.d(TAG,"con't find FloatBtnMainApi module");
        }
    }
    private String getFileLength(File file) {
        double fileS = 0;
        if (file.exists() && file.isFile()) {
            fileS = file.length();
        }
        return getCacheSize(fileS);
    }

    private String getCacheSize(double fileS) {
        double fileLength = fileS/ 1000000;
        if (fileLength > 0) {
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(2);
            format.setRoundingMode(RoundingMode.UP);
            return String.format(getResources().getString(R.string.bweb_vs_mb), format.format(fileLength));
        } else {
            return "0MB";
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume after the view is created. On later resumes a pending
        // "need_onresume" request wins over a pending oauth request, so when both are set the
        // oauth reply waits for a later resume.
        if (!isCreated) {
            if (isNeedOnResume) {
                if (mBridgeWebview != null) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("type", "onResume");
                        object.put("reqid", "");
                        mBridgeWebview.sendData2Web(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Cleared in finally so the resume event is sent once, even when building
                        // the JSON fails.
                        isNeedOnResume = false;
                    }
                }
            } else if (isNeedOauth) {
                dealOauthCallBack();
            }
        }
        isCreated = false;

        try {
            if (mBridgeWebview != null) {
                mBridgeWebview.onResume();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // Paired with endEvent in onStop and in onHiddenChanged to time how long the page is on
        // screen.
        CountlyUtil.getInstance().startEvent("webview_duration");
    }

    /**
     * Answers a page "oauth" request with login, real-name and authorization states, each as 1 or
     * 0. The authorization lookup key is a hash of the requested gotoUrl followed by the user's
     * city code, customer id and "oauth". Any failure is only logged, and the flag is always
     * cleared, so each request gets at most one answer.
     */
    private void dealOauthCallBack() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "oauth");
            UserInfoBean user_info = SpHelper.getInstance().getUserInfoBean();
            JSONObject data = new JSONObject();
            data.put("isLogin", user_info.isLogin() ? 1 : 0);

            data.put("isRealName", user_info.isAuthenticate() ? 1 : 0);
            data.put("isOauth",
                    OauthDbHelper.getInstance().getIsOauth(
                            IcityStringUtil.getHash(mOauthData.optString("gotoUrl")
                                    + user_info.getCityCode()
                                    + user_info.getCustId()
                                    + "oauth")));
            object.put("data", data);
            mBridgeWebview.sendData2Web(object.toString());
        } catch (Exception e) {
            LogProxy.d(TAG, "dealOauthCallBack: ");
        } finally {
            isNeedOauth = false;
        }
    }

    @Override
    public void onPause() {
        // Pausing the web view here matches the onResume call below it; any exception from the web
        // view is printed and ignored.
        super.onPause();
        try {
            if (mBridgeWebview != null) {
                mBridgeWebview.onPause();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        LogProxy.e(TAG, "onPause");
    }



    @Override
    public void onStop() {
        super.onStop();
        CountlyUtil.getInstance().endEvent("webview_duration", new ArrayMap<>());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogProxy.e(TAG, "setUserVisibleHint-------->" + isVisibleToUser + "    --->" + mUrl);
        mIsVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, timing restarts and, if a URL was loaded, the page
        // gets the same "onResume" event that onResume sends. Hiding ends the timing.
        if (!hidden) {
            CountlyUtil.getInstance().startEvent("webview_duration");
            if (mBridgeWebview != null && !TextUtils.isEmpty(mUrl)) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("type", "onResume");
                    object.put("reqid", "");
                    mBridgeWebview.sendData2Web(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            CountlyUtil.getInstance().endEvent("webview_duration", new ArrayMap<>());
        }
        LogProxy.e(TAG, "onHiddenChanged------->" + hidden);
    }

    /**
     * 初始化布局中的视图及事件
     *
     * @param view
     */
    private void initView(View view) {
        mRlTitle = view.findViewById(R.id.title_rl);
        mWebSpreadLine = view.findViewById(R.id.web_spread_line);

        // The title bar is hidden only for a non-empty value other than "1". Null, empty or "1"
        // shows it. The divider line is only ever hidden, never shown, here.
        if (!TextUtils.isEmpty(isShowTopTitle) && !TextUtils.equals("1", isShowTopTitle)) {
            mWebSpreadLine.setVisibility(View.GONE);
            mRlTitle.setVisibility(View.GONE);
        } else {
            mRlTitle.setVisibility(View.VISIBLE);
        }

        mBridgeWebview = view.findViewById(R.id.bridge_web);
        // The web view must be configured with this container before loadUrl at the end of this
        // method, so page callbacks can reach this fragment.
        mBridgeWebview.configWebView(this, 2, this.getClass().getName(),
                "_other",
                icityBean, "", false);

        mllWebFail = view.findViewById(R.id.web_fail_view_ll);
        mllWebFail.setVisibility(View.GONE);

        mBtnFail = view.findViewById(R.id.web_fail_loadingTv);
        ImageView ivFailPic = view.findViewById(R.id.web_fail_iv);
        ivFailPic.setImageResource(R.drawable.web_fail_loading);

        mBridgeWebview.loadUrl(mUrl);
    }

    @Override
    public void showFail(String msg) {
        mllWebFail.setVisibility(View.VISIBLE);
        // Replaced on every failure. A retry reloads only when a network is reachable; otherwise
        // the fail view stays and a short toast appears.
        mBtnFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetStateUtil
                        .isNetworkAvailable(BaseApplication.getInstance())) {
                    hideFail();
                    mBridgeWebview.reload();
                } else {
                    IcityToast.getInstance().showToastShort(BaseApplication.getTopActivity(),
                            getResources().getString(R.string.common_error_server));
                }
            }
        });
    }

    @Override
    public void hideFail() {
        mllWebFail.setVisibility(View.GONE);
    }




    @Override
    public NewBridgeWebview getBridgeWebView() {
        return mBridgeWebview;
    }


    public Activity getFrgmActivity() {
        return getFragmentActivity();
    }

    @Override
    public void setTitleName(String urlTitle) {

    }

    @Override
    public void setClose() {

    }

    @Override
    public void setChangedUrl(String url) {

    }

    @Override
    public void setUrlTitle(){
    }

    @Override
    public void setRightTitle() {

    }

    @Override
    public void setShareIsToShow() {

    }

    @Override
    public void setIvShare(String url, String title,String content, String description, String imgUrl, String h5id) {

    }

    /**
     * Only one custom view at a time: a second request is ended at once through its own callback.
     * The view goes into a black holder added over the window's decor view, and the status bar is
     * hidden.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        Activity activity = getActivity();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(activity);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * Does nothing when no custom view is showing. Otherwise it undoes showCustomView in reverse
     * order and then tells the saved callback that the view is hidden.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        mBridgeWebview.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        // The dialog is shown only through a BaseActivity host and only while the fragment is
        // visible to the user.
        if (mIsVisibleToUser) {
            Activity activity = getFrgmActivity();
            if (activity instanceof BaseActivity)
                ((BaseActivity) activity).showProgressDialog();
        }
        LogProxy.d(TAG, "showLoading--->" + mIsVisibleToUser + "   --->" + mUrl);
    }

    @Override
    public void hideLoading() {
        // No visibility check, so a dialog opened while visible is still closed after the fragment
        // becomes hidden.
        Activity activity = getFrgmActivity();
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).hideProgressDialog();
        LogProxy.d(TAG, "hideLoading--->" + mUrl);
    }

    @Override
    public View getRootView() {
        return getView();
    }

    private JSONObject mOauthData;
    private boolean isNeedOauth = false;
    /**
     * 前端发to native
     * @param type
     * @param data
     * @return
     */
    @Override
    public Object dispatch2NativeMsg(String type, JSONObject data) {
        // Handles page messages by type and returns null for every type. "title" falls through to
        // "iv_share". "oauth" and "need_onresume" only set flags, which onResume acts on later.
        // Unknown types are ignored.
        switch (type) {
            case "title":
            case "iv_share":
                setIvShare(data.optString("url"), data.optString("title"), data.optString("content"), data.optString("description"), data.optString("imageUrl"), data.optString("id"));
                break;
            case "local_storage":
                String locaData = data.optString("data");
                setLocalStorage(locaData);
                return null;
            case "oauth":
                isNeedOauth = true;
                mOauthData = data;
                break;
            case "show_custom_view":
                // The view and the callback are taken as objects stored in the JSON, not as JSON
                // values.
                showCustomView((View) data.opt("view"), (WebChromeClient.CustomViewCallback) data.opt("customViewCallback"));
                break;
            case "openWebView":
                // The loading dialog stays up until onGetApplicationInfo calls hideLoading with
                // the presenter's result.
                showLoading();
                JSONObject dataObject = data.optJSONObject("data");
                mWebviewPresenter.getApplicationByGotoUrl(dataObject.optString("url"), dataObject);
                break;
            case "hide_custom_view":
                hideCustomView();
                break;
            case "need_onresume":
                isNeedOnResume = true;
                break;
            default:
                break;
        }
        return null;
    }

    private void setLocalStorage(String json) {

    }

    @Override
    public void h5GoBack() {
        // Does nothing when the page has no back history.
        if (mBridgeWebview != null && mBridgeWebview.canGoBack())
            mBridgeWebview.goBack();
    }

    @Override
    public void doOnPageStarted() {
        showLoading();
    }

    @Override
    public void doOnPageFinished() {
        hideLoading();
    }

    /**
     * Network and SSL errors take the same path: the spinner is closed and the retry view is
     * shown.
     */
    @Override
    public void doOnReceivedError(int errorCode) {
        hideLoading();
        showFail(null);
    }

    @Override
    public void doOnReceivedSslError() {
        hideLoading();
        showFail(null);
    }

    @Override
    public void onWebViewActivityResult(int requestCode, int resultCode, Intent data) {
        mBridgeWebview.onWebViewActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWebViewRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        mBridgeWebview.onWebViewRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onShareResult(JSONObject data, String state) {
        LogProxy.d(TAG, "setOnSharedListener: ");
        try {
            // Reports the share result to the server through the presenter; a JSON error is only
            // printed.
            mWebviewPresenter.sharedToServer(data, state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        if (mBridgeWebview != null) {
            // Reloads the starting URL, not the page the user has navigated to.
            mBridgeWebview.loadUrl(mUrl);
        }
    }

    @Override
    public void onLocationStateChanged(String city) {
        if (mBridgeWebview != null) {
            mBridgeWebview.loadUrl(mUrl);
        }
    }

    /**
     * A black full-screen frame for custom views such as video. It consumes every touch, so taps
     * never reach the views below it.
     */
    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

    @Override
    public void onAppInfoGot(boolean isNetError, IcityBean icityBean) {

    }

    @Override
    public void onAppIconGot(boolean isNetError, String gotoUrl, String iconurl) {

    }

    @Override
    public void onAppOutOfDate(String gotoUrl, String msg) {

    }

    @Override
    public void onCollectAppResult(boolean isNetError, String gotoUrl, String msg) {

    }

    @Override
    public void onGetThirdAppInfo(boolean isNetError, boolean isInstalled, boolean isAuth, boolean isAuthed, ThirdAppInfoBean appInfoBean) {

    }

    /**
     * Handles back presses. When the page has history it goes back one step and returns true.
     * Otherwise it returns false so the caller can handle the press itself.
     */
    @Override
    public boolean canGoBack() {
        if (mBridgeWebview != null && mBridgeWebview.canGoBack()) {
            mBridgeWebview.goBack();
            return true;
        }
        return false;
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags changes only the bits in the mask, so passing 0 clears FLAG_FULLSCREEN and
        // passing the flag sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 打开分享弹出框
     * @param shareUrl 分享链接
     * @param shareTitle 分享title
     * @param shareContent 分享内容
     * @param description 分享描述
     * @param imageUrl 图片链接
     * @param id id
     */
    @Override
    public void goShare(String shareUrl, String shareTitle, String shareContent, String description, String imageUrl, String id, boolean collected) {
        // A user who is not logged in is sent to the login screen with request code 106, and
        // nothing is shared.
        if(!LoginUtil.getInstance().isLogin()){
            ARouter.getInstance().build("/login/LoginActivity")
                    .withString("comefrom", "NMGWebviewFragment")
                    .withBoolean("h5_with_callback", true)
                    .navigation(BaseApplication.getTopActivity(), 106);
            return;
        }
        LogProxy.d(TAG, "goShare: " + shareUrl + " title=" + shareTitle + " content=" + shareContent + " description=" + description + " h5id=" + id);
        // An empty share link is replaced by the share-page link from getShareUrl, built from the
        // id and the user's city code.
        if(TextUtils.isEmpty(shareUrl)) {
            shareUrl = getShareUrl(id);
        }
        ShareBean shBean = new ShareBean();
        if (!TextUtils.isEmpty(id)) {
            shBean.setId(id);
        }
        shBean.setType("app");
        shBean.setShareUrl(shareUrl);
        if (TextUtils.isEmpty(shareTitle)) {
            shBean.setTitle(ResourcesUtil.getString(BaseApplication.getTopActivity(),R.string.bicity_comefrom));
        } else {
            shBean.setTitle(shareTitle);
        }
        if (TextUtils.isEmpty(imageUrl)) {
            shBean.setImageUrl("");
        } else {
            shBean.setImageUrl(IcityStringUtil.getImgUrl(imageUrl));
        }

        if (TextUtils.isEmpty(description)) {
            // With no description the title is reused, and that title may itself be the fallback
            // string resource.
            shBean.setDescription(shBean.getTitle());
        } else {
            shBean.setDescription(description);
        }

        if (!TextUtils.isEmpty(shareContent)) {
            shBean.setContent(shareContent);
        }
        LogProxy.d(TAG, "initIntent: web title=" + shareTitle + "   mContent=" + shareContent + "   description=" + description);
        mPopupWindow = new SharePopWindows(getActivity(), shBean);
        mPopupWindow.setOnSharedListener(this);
        // The popup reports back through this fragment's onShareResult.
        mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 按获取到的应用信息打开页面
     */
    @Override
    public void onGetApplicationInfo(String appflag, JSONObject data) {
        // Builds a new launch bean from the presenter's data with type "app", level 2 and this
        // page's from-page suffix. Fields from appflag are applied only when StringUtil.isValidate
        // returns false for it. The bean is then passed to ClickHelperUtil to open the page.
        hideLoading();
        try {
            IcityBean baseEntity = new IcityBean();
            baseEntity.setType("app");
            baseEntity.setComefrom("广场");
            baseEntity.setGotoUrl(data.optString("url"));
            baseEntity.setLevel(2);
            baseEntity.setIsShare(data.optString("isShare"));
            baseEntity.setCode("H_cloudchain");
            baseEntity.setId(data.optInt("id"));
            baseEntity.setImgUrl(data.optString("imgUrl"));
            baseEntity.setName(data.optString("title"));
            baseEntity.setDescription(data.optString("description"));
            baseEntity.setContent(data.optString("content"));
            baseEntity.setFromPage(mFromPage);
            baseEntity.setSecurity(data.optString("security"));
            baseEntity.isSupportShortcut = data.optString("isSupportShortcut");
            baseEntity.isShowTopTitle = data.optString("isShowTopTitle");
            if (!StringUtil.isValidate(appflag)) {
                // Image and id from appflag replace the values already set from data only when
                // isValidate returns false for them; levelJson and hintJson are always copied.
                JSONObject appObject = new JSONObject(appflag);
                if (!StringUtil.isValidate(appObject.optString("imgUrl"))) {
                    baseEntity.setImgUrl(appObject.optString("imgUrl"));
                }
                if (!StringUtil.isValidate(appObject.optString("id"))) {
                    baseEntity.setId(Integer.parseInt(appObject.optString("id")));
                }
                if (StringUtil.isValidate(data.optString("title"))) {
                    baseEntity.setName(appObject.optString("name"));
                }
                baseEntity.setLevelJson(appObject.optString("levelJson"));
                baseEntity.setHintJson(appObject.optString("hintJson"));
            }
            ClickHelperUtil.getInstance().doJumpWithCheck(baseEntity, "", false);
        } catch (JSONException e) {
            LogProxy.w(TAG, "onGetApplicationInfo:" + e.getMessage());
        }
    }

    /**
     * The id parameter is left empty when no id is given; the city code is read from the current
     * user each time.
     */
    private String getShareUrl(String id) {
        if (TextUtils.isEmpty(id)) {
            return "https://www.share-portal.example:8443/icity/apps/appShare/index.html?id=&build=50&version=3.6.2&cityCode=" + BaseApplication.getUserInfo().getCityCode() + "&appflag=dazhou";
        } else {
            return "https://www.share-portal.example:8443/icity/apps/appShare/index.html?id=" + id + "&build=50&version=3.6.2&cityCode=" + BaseApplication.getUserInfo().getCityCode() + "&appflag=dazhou";
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops login or location changes from reloading a web view that is
        // being destroyed.
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
        LocationUtil.getInstance().unRegisterLocationStateWatcher(this);
        if (mBridgeWebview != null) {
            mBridgeWebview.removeAllViews();
            mBridgeWebview.destroy();
            // Set to null so the null checks in other callbacks skip the destroyed web view.
            mBridgeWebview = null;
        }
        removeFloatView();
    }
    /**
     * Calls the floating-button presenter's remove method by reflection. When the class is not in
     * the build, the exception is logged and the call is skipped.
     */
    public void removeFloatView(){
        try {
            Class FloatingBtnPresenterClass = Class.forName("com.caldanor.icity.hover.presenter.FloatingBtnPresenter");
            RouterClassUtil.getInstance().routerV("remove", FloatingBtnPresenterClass);
            RouterClassUtil.getInstance().callMethodInModule("remove", "com.caldanor.icity.hover.presenter.FloatingBtnPresenter" , "removeFloatingButtonAtWebview");
        } catch (ClassNotFoundException e) {
            LogProxy.d(TAG,"con't find FloatBtnMainApi module");
        }
    }


}
