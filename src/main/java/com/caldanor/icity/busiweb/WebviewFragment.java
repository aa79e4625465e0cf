/*
 * Hosts a bridge-enabled web view inside a fragment and passes lifecycle, permission and activity
 * results through to it. Launch data arrives as an IcityBean, either from the fragment arguments
 * in onCreate or from the host intent through initIntent. dealArgiments copies it into fields, and
 * those fields then decide whether initView shows the title bar and which URL it loads first. The
 * web view reports back through dispatch2NativeMsg and the doOnPage callbacks, which toggle the
 * loading dialog, the failure panel and a fullscreen custom view laid over the window decor.
 * WebviewPresenter turns openWebView requests into a new IcityBean for ClickHelperUtil to open,
 * and goShare either opens a share popup or sends the user to login first.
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
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.alibaba.android.arouter.launcher.ARouter;
import com.caldanor.icity.base.BaseActivity;
import com.caldanor.icity.base.BaseFragment;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.util.CountlyUtil;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.NetStateUtil;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.view.skeleton.SkeletonScreen;
import com.caldanor.icity.busiweb.contract.NewWebViewContract;
import com.caldanor.icity.busiweb.model.ThirdAppInfoBean;
import com.caldanor.icity.busiweb.presenter.WebviewPresenter;
import com.caldanor.icity.busiweb.view.ThirdAppPopUpWindow;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.ref.BaseObjectParameterBean;
import com.caldanor.icity.ib.ref.RouterClassUtil;
import com.caldanor.icity.ib.util.ClickHelperUtil;
import com.caldanor.icity.ib.util.IcityStringUtil;
import com.caldanor.icity.ib.util.LoginUtil;
import com.caldanor.icity.share.OnSharedListener;
import com.caldanor.icity.share.ShareBean;
import com.caldanor.icity.share.SharePopWindows;
import com.caldanor.icity.web.NewBridgeWebview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as container for the bridge web view, as the view of WebviewPresenter, as
 * listener for share results and as watcher of login state, so callbacks from all four reach the
 * same fields.
 */
public class WebviewFragment extends BaseFragment implements IBridgeWebViewContainer,
        NewWebViewContract.View, OnSharedListener, LoginUtil.LoginStateWatcher {

    public final static String COLLECTION_STATE_CHANGED = "isCollectionStateChanged";

    /**
     * One shared match-parent params object sizes both the custom view inside FullscreenHolder and
     * the holder inside the decor, so the custom view covers the whole window.
     */
    public static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * Maps a URL to its display name. dealArgiments adds an entry only when both the goto URL and
     * the name are non-empty, and a repeated URL replaces the earlier name.
     */
    public Map<String, String> mUrlTitle = new TreeMap<>();
    public TextView mTvTitle;
    public TextView mTvRightTitle;
    public TextView mTvClose;
    /**
     * Set to true when the page sends need_onresume through dispatch2NativeMsg.
     */
    public boolean isNeedOnResume = false;
    private View mView;
    protected IcityBean icityBean;
    protected View mLLWarning;
    private String isShortcut;
    private String description;
    private String cityCode;
    private String moduleName;
    private Intent mIntent;
    private boolean isCollectionStateChanged = false;
    /**
     * fullscreenContainer, customView and customViewCallback are set together by showCustomView
     * and cleared together by hideCustomView. A non-null customView means fullscreen mode is
     * active.
     */
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean isThirdAppCollected;
    private SharePopWindows mPopupWindow;
    private boolean isPossibleCollectThirdApp;
    private boolean isThirdAppInfoSet = false;
    private boolean isThirdApp = false;
    private String accessToken;
    private boolean isThirdAppIconGet = false;
    private String appLogoUrl;
    /**
     * Analytics attributes are built only on the first dealArgiments call. Later calls, for
     * example from initIntent, leave the map as it was.
     */
    private ArrayMap<String, String> markPointMap;
    /**
     * True from onCreateView until the first onResume after it, so that first resume does not send
     * the onResume event to the page.
     */
    private boolean isCreated;
    private ThirdAppPopUpWindow thirdAppPopUpWindow;
    private ThirdAppInfoBean thirdAppInfoBean;
    private String name;
    private View rootView;
    private View mContainer;
    private View mToolBar;
    /**
     * Set in initView and set to null in onDestroy.
     */
    private NewBridgeWebview mBridgeWebview;
    private WebviewPresenter mWebviewPresenter;
    private LinearLayout mllWebFail;
    private Button mBtnFail;
    private ImageView mIvMenu;
    private ImageView mIvShare;
    private RelativeLayout mRlBack;
    private RelativeLayout mRlMenu;
    private SkeletonScreen skeletonScreen;

    /**
     * The base class handles the result first, then the same arguments go on to the web view.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mBridgeWebview.onWebViewRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Same order as the permission relay: base class first, then the web view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBridgeWebview.onWebViewActivityResult(requestCode, resultCode, data);
    }

    private String mContent;
    /**
     * Defaults to app. dealArgiments also falls back to app when the bean's type is empty or is
     * the literal text null.
     */
    private String mType = "app";
    private boolean isH5NeedCallback = false;
    private boolean isLoginNeedCallback = false;
    private String isShowTopTitle;
    private ImageView mIvShortcut;
    private String isShare;
    private String shareUrl;
    private String mFromPage;
    private int level;
    private int id;
    private String mUrl;
    private RelativeLayout mRlTitle;
    private View mWebSpreadLine;

    /**
     * Reads the launch bean before the view exists, so initView can already use isShowTopTitle and
     * mUrl. Registering as login watcher makes any later login change reload mUrl.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        icityBean = getArguments().getParcelable("icityBean");
        // Without a bean, every launch field keeps its default, and mUrl stays null.
        if (icityBean != null) {
            dealArgiments(icityBean);
        }
        LoginUtil.getInstance().registerLoginStateWatcher(this);
    }

    /**
     * Inflates the layout, creates the presenter, reads the stored access token and builds the
     * views. The token read returns -1 when nothing is stored.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bweb_layout_webview, container, false);
        mWebviewPresenter = new WebviewPresenter(this, 2);
        // Marks a fresh view so the next onResume skips notifying the page.
        isCreated = true;
        accessToken = SpHelper.getInstance().readStringPreference("accessToken", "-1");
        initView(rootView);
        return rootView;
    }

    /**
     * Reads launch data from the host activity's intent instead of the arguments. Any exception is
     * printed and swallowed, which leaves the fields as they were. A bean found here overwrites
     * the values taken in onCreate, but markPointMap keeps its first contents.
     */
    public void initIntent() {
        try {
            mIntent = getFragmentActivity().getIntent();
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
     * Copies launch fields from the bean into this fragment. It has to run before initView reads
     * isShowTopTitle and mUrl.
     */
    private void dealArgiments(final IcityBean icityBean) {
        // isThirdApp is true only for the exact appType thirdParty.
        isThirdApp = TextUtils.equals(icityBean.getAppType(), "thirdParty");
        appLogoUrl = icityBean.getImgUrl();
        mType = icityBean.getType();
        if (TextUtils.isEmpty(mType) || "null".equals(mType)) {
            mType = "app";
        }
        name = icityBean.getName();
        mUrl = icityBean.getGotoUrl();
        isShare = icityBean.getIsShare();
        isShortcut = icityBean.isSupportShortcut;
        isShowTopTitle = icityBean.isShowTopTitle;
        description = icityBean.getDescription();
        shareUrl = icityBean.getShareUrl();
        level = icityBean.getLevel();
        id = icityBean.getId();
        mContent = icityBean.getContent();
        // An isScreenShot value of 1 sets FLAG_SECURE on the host window. That blocks screenshots
        // for the whole activity, not just this fragment, and nothing shown here clears it.
        if (1 == icityBean.getIsScreenShot()) {
            getFragmentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Both URL and name must be non-empty, so a page with an empty name gets no title entry.
        if (!TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(name)) {
            mUrlTitle.put(mUrl, name);
        }
        // A non-empty fromPage becomes a suffix with a leading underscore, so home gives _home. A
        // null or empty fromPage falls back to a fixed label.
        if (icityBean.getFromPage() != null && !TextUtils.equals("", icityBean.getFromPage())) {
            mFromPage = "_" + icityBean.getFromPage();
        } else {
            mFromPage = "_其他";
        }

        // Filled only once, using the type already defaulted above, so a bean type of null is
        // stored as app.
        if (markPointMap == null) {
            markPointMap = new ArrayMap<>();
            markPointMap.put("type", mType);
            // The numeric id is stored as text, so 42 becomes "42".
            markPointMap.put("id", Integer.toString(id));
            markPointMap.put("content_code", icityBean.code);
            markPointMap.put("content_name", name);
        }
    }

    /**
     * Finds the floating-button presenter by class name at run time, so the hover module is
     * optional. If the class is not on the classpath, the ClassNotFoundException is logged and no
     * button appears. The activity and the current bean go in as typed parameters for the
     * reflective call.
     */
    public void refFloatPresenter() {
        try {
            RouterClassUtil.getInstance().routerV("showFloatingButtonAtWebview", Class.forName("com.caldanor.icity.hover.presenter.FloatingBtnPresenter"));
            List<BaseObjectParameterBean> list = new ArrayList<BaseObjectParameterBean>();
            list.add(new BaseObjectParameterBean(Context.class, getFragmentActivity()));
            list.add(new BaseObjectParameterBean(IcityBean.class, icityBean));
            RouterClassUtil.getInstance().callMethodInModule("showFloatingButtonAtWebview", "com.caldanor.icity.hover.presenter.FloatingBtnPresenter", "showFloatingButtonAtWebview", list);
        } catch (ClassNotFoundException e) {
            LogProxy.d(TAG, "con't find FloatBtnMainApi module");
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Tells the page it is back in the foreground by sending an onResume JSON message with an
     * empty reqid. The first resume after onCreateView is skipped through isCreated. It then
     * resumes the web view and starts the webview_duration timer, which onStop or hiding ends.
     */
    public void onResume() {
        super.onResume();
        if (!isCreated) {
            if (mBridgeWebview != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "onResume");
                    jsonObject.put("reqid", "");
                    mBridgeWebview.sendData2Web(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared here so every later resume does notify the page.
        isCreated = false;
        try {
            // A failure while resuming the web view is printed and does not stop the duration
            // timer from starting.
            if (mBridgeWebview != null) {
                mBridgeWebview.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CountlyUtil.getInstance().startEvent("webview_duration");
    }

    /**
     * Pauses the web view when it exists. Exceptions are printed and ignored, so the pause of the
     * fragment itself still completes.
     */
    public void onPause() {
        super.onPause();
        try {
            if (mBridgeWebview != null) {
                mBridgeWebview.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the duration event with an empty attribute map. This pairs with the startEvent in
     * onResume.
     */
    public void onStop() {
        super.onStop();
        CountlyUtil.getInstance().endEvent("webview_duration", new ArrayMap<String, String>());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Handles show and hide inside a fragment transaction, where onResume and onStop do not fire.
     * Hiding ends the duration timer and showing restarts it. On show, the page gets the same
     * onResume message as in onResume, but only when a URL was set.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            CountlyUtil.getInstance().endEvent("webview_duration", new ArrayMap<String, String>());
        } else {
            CountlyUtil.getInstance().startEvent("webview_duration");
            if (mBridgeWebview != null) {
                if (!TextUtils.isEmpty(mUrl)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "onResume");
                        jsonObject.put("reqid", "");
                        mBridgeWebview.sendData2Web(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public WebviewFragment getFragment() {
        return this;
    }

    @Override
    public String getTitle() {
        return "webviewfragment";
    }

    @Override
    public String getViewName() {
        return "WebviewFragment";
    }

    /**
     * The no-argument override does nothing, because setup needs the inflated root. The private
     * overload below does the work.
     */
    @Override
    public void initView() {
    }

    /**
     * Finds the views, applies the title-bar rule and configures the bridge web view with this
     * fragment as container and the launch bean. It then hides the failure panel and loads mUrl.
     */
    private void initView(View view) {
        mRlTitle = view.findViewById(R.id.title_rl);
        mWebSpreadLine = view.findViewById(R.id.web_spread_line);
        // An empty isShowTopTitle or 1 shows the title bar. Any other value, for example 0, hides
        // both the bar and the divider line under it.
        if (TextUtils.isEmpty(isShowTopTitle) || "1".equals(isShowTopTitle)) {
            mRlTitle.setVisibility(View.VISIBLE);
        } else {
            mWebSpreadLine.setVisibility(View.GONE);
            mRlTitle.setVisibility(View.GONE);
        }
        mBridgeWebview = view.findViewById(R.id.bridge_web);
        // The container and bean are attached before any URL is loaded.
        mBridgeWebview.configWebView(this, 2, this.getClass().getName(),
                "_other", icityBean, "", false);
        mllWebFail = view.findViewById(R.id.web_fail_view_ll);
        mllWebFail.setVisibility(View.GONE);
        mBtnFail = view.findViewById(R.id.web_fail_loadingTv);
        ImageView iv = view.findViewById(R.id.web_fail_iv);
        iv.setImageResource(R.drawable.web_fail_loading);
        // Loads the URL taken from the bean. If no bean was supplied, mUrl is null here.
        mBridgeWebview.loadUrl(mUrl);
    }

    /**
     * Shows the failure panel and attaches a fresh retry handler on each call, replacing the
     * previous one. msg is not read. A retry hides the panel and reloads only when a network is
     * available; otherwise a toast appears and the panel stays.
     */
    @Override
    public void showFail(String msg) {
        mllWebFail.setVisibility(View.VISIBLE);
        mBtnFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetStateUtil.isNetworkAvailable(BaseApplication.getInstance())) {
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
    public void setClose() {

    }

    @Override
    public void setRightTitle() {

    }

    @Override
    public void setIvShare(String url, String shareTitle, String content, String description,
                           String imageUrl, String resid) {


    }

    @Override
    public void setChangedUrl(String url) {
    }

    @Override
    public void setUrlTitle() {

    }

    @Override
    public void setShareIsToShow() {
    }

    @Override
    public NewBridgeWebview getBridgeWebView() {
        return mBridgeWebview;
    }


    /**
     * Always returns the text 1, whatever the launch bean holds.
     */
    public String getAppId() {
        return Integer.toString(1);
    }


    /**
     * Lays the page's fullscreen custom view, such as a fullscreen video, over the whole window.
     * It wraps the view in a black FullscreenHolder added to the decor and hides the status bar.
     * Only one custom view may show at a time: a second request is dismissed at once through its
     * own callback and nothing is added.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        getActivity().getWindow().getDecorView();
        // The cast to FrameLayout lets the holder be stacked on top of all activity content.
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        fullscreenContainer = new WebviewFragment.FullscreenHolder(getActivity());
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        // The callback is kept so hideCustomView can tell the web view that the view is gone.
        customViewCallback = callback;
    }


    /**
     * Reverses showCustomView: restores the status bar, detaches the holder from the decor and
     * clears the state. Then it notifies the web view through the stored callback and makes the
     * web view visible. It returns early when no custom view is showing, so a second hide does
     * nothing.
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

    /**
     * The progress dialog appears only when the host is a BaseActivity; other hosts get no
     * indicator.
     */
    @Override
    public void showLoading() {
        Activity activity = getFragmentActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgressDialog();
        }
    }

    /**
     * Mirrors showLoading. A host that is not a BaseActivity gets no call.
     */
    @Override
    public void hideLoading() {
        Activity activity = getFragmentActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgressDialog();
        }
    }


    /**
     * Returns the fragment's view, which is null before onCreateView and after the view is
     * destroyed.
     */
    @Override
    public View getRootView() {
        return getView();
    }

    private void setLocalStorage(String s) {

    }

    /**
     * Routes messages from the bridge web view by their type string. The JSON can carry native
     * objects, the view and its callback, read with opt, which is why they are cast back. title
     * and iv_share share one branch. Unknown types are ignored, and the return value is always
     * null.
     */
    @Override
    public Object dispatch2NativeMsg(String type, JSONObject jsonObject) {
        switch (type) {
            case "show_custom_view":
                showCustomView((View) jsonObject.opt("view"),
                        (WebChromeClient.CustomViewCallback) jsonObject.opt("customViewCallback"));
                break;
            case "need_onresume":
                isNeedOnResume = true;
                break;
            case "local_storage":
                setLocalStorage(jsonObject.optString("data"));
                break;
            case "title":
            case "iv_share":
                setIvShare(jsonObject.optString("url"),
                        jsonObject.optString("title"),
                        jsonObject.optString("content"),
                        jsonObject.optString("description"),
                        jsonObject.optString("imageUrl"),
                        jsonObject.optString("id"));
                break;
            // Shows the loading dialog and asks the presenter to resolve the target.
            // onGetApplicationInfo hides the dialog again. The data object must be present, since
            // both its url and the whole object are passed on.
            case "openWebView":
                showLoading();
                JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                mWebviewPresenter.getApplicationByGotoUrl(jsonObject2.optString("url"), jsonObject2);
                break;
            case "hide_custom_view":
                hideCustomView();
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * The loading dialog brackets each page load: started here, and hidden on finish or on either
     * kind of error.
     */
    @Override
    public void doOnPageStarted() {
        showLoading();
    }

    @Override
    public void doOnPageFinished() {
        hideLoading();
    }

    /**
     * errorCode is not read. Any load error hides the dialog and shows the failure panel.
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

    /**
     * Public relays so a host activity can forward results straight to the web view.
     */
    public void onWebViewActivityResult(int requestCode, int resultCode, Intent data) {
        mBridgeWebview.onWebViewActivityResult(requestCode, resultCode, data);
    }

    public void onWebViewRequestPermissionResult(int requestCode, String[] permissions, int[]
            grantResults) {
        mBridgeWebview.onWebViewRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Passes the share outcome from SharePopWindows to the presenter. A JSONException there is
     * printed and ignored.
     */
    @Override
    public void onShareResult(JSONObject result, String state) {
        LogProxy.d("BlockchainFragment", "setOnSharedListener: ");
        try {
            mWebviewPresenter.sharedToServer(result, state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the launch URL on any login change, login or logout alike. The page therefore starts
     * again from its first URL, not from the one currently shown.
     */
    @Override
    public void onLoginStateChanged(boolean isLogined) {
        if (mBridgeWebview != null) {
            mBridgeWebview.loadUrl(mUrl);
        }
    }

    /**
     * A black, full-window frame that hosts the custom view.
     */
    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black
            ));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch that reaches the frame, so taps do not pass through to views
            // underneath.
            return true;
        }

    }

    /**
     * The mask limits setFlags to FLAG_FULLSCREEN alone. Visible clears that bit by passing 0, and
     * hidden sets it, while other window flags such as FLAG_SECURE stay as they were.
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void setTitleName(String title) {

    }

    @Override
    public Activity getFragmentActivity() {
        return super.getFragmentActivity();
    }

    /**
     * For a logged-in user, fills gaps in the share data and opens the share popup. A user who is
     * not logged in goes to the login screen instead, with request code 106, comefrom set to
     * WebviewFragment and h5_with_callback set to true.
     */
    @Override
    public void goShare(String shareUrl, String title, String content, String description,
                        String imageUrl, String h5Id, boolean needCallback) {
        if (LoginUtil.getInstance().isLogin()) {
            LogProxy.d(TAG, "goShare: " + shareUrl + " title=" + title + " content=" + content +
                    " description=" + description + " h5id=" + h5Id);
            if (TextUtils.isEmpty(shareUrl)) {
                // With no share URL, one is built from h5Id and the user's city code.
                shareUrl = getShareUrl(h5Id);
            }
            ShareBean shareBean = new ShareBean();
            if (!TextUtils.isEmpty(h5Id)) {
                shareBean.setId(h5Id);
            }
            shareBean.setType("app");
            shareBean.setShareUrl(shareUrl);
            // A missing title falls back to a formatted string that includes the app name. A
            // missing description then copies whichever title was set.
            if (TextUtils.isEmpty(title)) {
                shareBean.setTitle(getString(R.string.bicity_comefrom,
                        getString(R.string.shell_app_name)));
            } else {
                shareBean.setTitle(title);
            }
            // An empty image URL stays empty instead of going through getImgUrl.
            if (TextUtils.isEmpty(imageUrl)) {
                shareBean.setImageUrl("");
            } else {
                shareBean.setImageUrl(IcityStringUtil.getImgUrl(imageUrl));
            }
            if (TextUtils.isEmpty(description)) {
                shareBean.setDescription(shareBean.getTitle());
            } else {
                shareBean.setDescription(description);
            }
            if (!TextUtils.isEmpty(content))
                shareBean.setContent(content);
            LogProxy.d(TAG, "initIntent: web title=" + title + "   mContent=" + content + "   description=" + description);
            mPopupWindow = new SharePopWindows(getActivity(), shareBean);
            mPopupWindow.setOnSharedListener(this);
            // A new popup is created for each share and anchored at the bottom of the root view,
            // with this fragment as result listener.
            mPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else {
            ARouter.getInstance().build("/login/LoginActivity")
                    .withString("comefrom", "WebviewFragment")
                    .withBoolean("h5_with_callback", true)
                    .navigation(BaseApplication.getTopActivity(), 106);
        }
    }

    @Override
    public void onGetThirdAppInfo(boolean isThirdApp, boolean isPossibleCollect, boolean isCollected, boolean isShowSettingIcon, ThirdAppInfoBean appInfoBean) {
    }

    /**
     * Builds a new IcityBean from the presenter's app JSON and opens it through ClickHelperUtil.
     * Type, comefrom, code and level 2 are fixed. Keys missing from the JSON become empty strings,
     * or 0 for id, because of the opt calls. A JSONException is logged, and then no jump happens.
     */
    @Override
    public void onGetApplicationInfo(String preApp, JSONObject app) {
        hideLoading();
        try {
            IcityBean icityBean = new IcityBean();
            icityBean.setType("app");
            icityBean.setComefrom("广场");
            icityBean.setGotoUrl(app.optString("url"));
            icityBean.setShareUrl(app.optString("shareUrl"));
            icityBean.setLevel(2);
            icityBean.setIsShare(app.optString("isShare"));
            icityBean.setCode("H_cloudchain");
            icityBean.setId(app.optInt("id"));
            icityBean.setImgUrl(app.optString("imgUrl"));
            icityBean.setName(app.optString("title"));
            icityBean.setDescription(app.optString("description"));
            icityBean.setContent(app.optString("content"));
            icityBean.setFromPage(mFromPage);
            icityBean.setSecurity(app.optString("security"));
            icityBean.isSupportShortcut = app.optString("isSupportShortcut");
            icityBean.isShowTopTitle = app.optString("isShowTopTitle");
            // When StringUtil.isValidate(preApp) is false, preApp is parsed as JSON and its
            // imgUrl, id, name, levelJson and hintJson override the app values under the per-field
            // checks below.
            if (!StringUtil.isValidate(preApp)) {
                JSONObject jsonObject = new JSONObject(preApp);
                if (!StringUtil.isValidate(jsonObject.optString("imgUrl"))) {
                    icityBean.setImgUrl(jsonObject.optString("imgUrl"));
                }
                if (!StringUtil.isValidate(jsonObject.optString("id"))) {
                    icityBean.setId(Integer.parseInt(jsonObject.optString("id")));
                }
                if (!StringUtil.isValidate(jsonObject.optString("name"))) {
                    icityBean.setName(jsonObject.optString("name"));
                }
                icityBean.setLevelJson(jsonObject.optString("levelJson"));
                icityBean.setHintJson(jsonObject.optString("hintJson"));
            }
            // A news_detail type also sets closePre and records a click event that carries the
            // title.
            if (TextUtils.equals(app.optString("type"), "news_detail")) {
                icityBean.closePre = "news_detail";
                CountlyUtil.getInstance().markPointWithTitle("news_detail_click", app.optString("title"));
            }
            ClickHelperUtil.getInstance().doJumpWithCheck(icityBean, "", false);
        } catch (JSONException e) {
            LogProxy.w(TAG, "onGetApplicationInfo:" + e.getMessage());
        }
    }

    @Override
    public void onCollectAppResult(boolean isCollected, String appId, String code) {
    }

    @Override
    public void onAppInfoGot(boolean success, IcityBean iBean) {
    }

    @Override
    public void onAppIconGot(boolean success, String appId, String iconUrl) {
    }

    @Override
    public void onAppOutOfDate(String message, String appId) {
    }

    @Override
    public void h5GoBack() {

    }


    /**
     * Builds the share page address from h5Id and the current user's city code. An empty h5Id
     * leaves the id parameter empty. For example, h5Id 12 with city code 3701 puts id=12 and
     * cityCode=3701 into the query.
     */
    private String getShareUrl(String h5Id) {
        String url;
        if (TextUtils.isEmpty(h5Id))
            url = "https://www.cityservice.example:8443/icity/apps/appShare/index.html?id=&build=409&version=5.5.2&cityCode=" + BaseApplication.getUserInfo().getCityCode() + "&appflag=cityservice";
        else
            url = "https://www.cityservice.example:8443/icity/apps/appShare/index.html?id=" + h5Id + "&build=409&version=5.5.2&cityCode=" + BaseApplication.getUserInfo().getCityCode() + "&appflag=cityservice";
        return url;
    }

    /**
     * Tears down the web view: child views are removed before destroy, and the field is then set
     * to null so later callbacks see null. It also removes the floating button that
     * refFloatPresenter may have shown.
     */
    public void onDestroy() {
        super.onDestroy();
        LoginUtil.getInstance().unReginsterLoginStateWatcher(this);
        if (mBridgeWebview != null) {
            mBridgeWebview.removeAllViews();
            mBridgeWebview.destroy();
            mBridgeWebview = null;
        }
        removeFloatView();
    }

    /**
     * Uses the same reflective lookup as refFloatPresenter. If the hover module is absent, the
     * call is only logged.
     */
    public void removeFloatView() {
        try {
            RouterClassUtil.getInstance().routerV("remove", Class.forName("com.caldanor.icity.hover.presenter.FloatingBtnPresenter"));
            RouterClassUtil.getInstance().callMethodInModule("remove", "com.caldanor.icity.hover.presenter.FloatingBtnPresenter", "removeFloatingButtonAtWebview");
        } catch (ClassNotFoundException e) {
            LogProxy.d(TAG, "con't find FloatBtnMainApi module");
        }
    }

    private static final String TAG = "BlockchainFragment";

}
