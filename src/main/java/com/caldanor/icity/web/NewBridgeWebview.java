/*
 * Turns a WebView into the host for a bridge-driven H5 page. The constructors run init, which
 * installs the clients: permission prompts for audio and location, file choosers, fullscreen
 * video, downloads and saving long-pressed images. configWebView must run next, because it sets
 * mContext, the container, level and the B2N managers that nearly every other method uses. JS
 * calls arrive through the "bridgeToNative" handler, which is registered on attach, and go to
 * IcityB2nManager. Native-level messages go through dispatch2NativeMsg, which handles some itself
 * and forwards the rest to the container. Pending upload callbacks and camera URIs are kept in
 * fields and exposed by getters for result handling.
 */
package com.caldanor.icity.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.huantansheng.easyphotos.EasyPhotos;
import com.caldanor.icity.base.jsbridge.BridgeHandler;
import com.caldanor.icity.base.jsbridge.CallBackFunction;
import com.caldanor.icity.base.jsbridge.CommonB2NManager;
import com.caldanor.icity.base.jsbridge.IBridgeWebViewContainer;
import com.caldanor.icity.base.jsbridge.WebViewPermissionUtils;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.StringUtil;
import com.caldanor.icity.base.util.image.CommonUtil;
import com.caldanor.icity.base.util.image.ISavePic;
import com.caldanor.icity.base.view.refresh.ProgressDrawable;
import com.caldanor.icity.base.view.skeleton.Skeleton;
import com.caldanor.icity.base.view.skeleton.SkeletonScreen;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.util.PermissionResult;
import com.caldanor.icity.web.util.CheckPermissions;
import com.caldanor.icity.web.util.GlideEngine;
import com.caldanor.icity.web.view.AiRemindPopup;
import com.caldanor.icity.web.view.AudioPopup;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class NewBridgeWebview extends AbstractBridgeWebView {
    /**
     * Request codes for activities started for a result or for runtime permission requests; their
     * answers come back through onWebViewActivityResult or onWebViewRequestPermissionResult.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    public static final int ALL_FILE_CHOOSER_RESULT_CODE = 12000;
    public static final int VIDEO_REQUEST = 4099;
    public static final int ALBUM_VIDEO_REQUEST = 4100;
    public static final int WRITE_AND_READ = 4098;
    public static final int WEB_LOCATION = 4112;
    public static final int WRITE_AND_VIDEO = 4386;
    /**
     * imageUri is set only below Android N and contentUri only on N and above, both in
     * openImageChooserActivity, so result handling has to check the one that matches the running
     * version.
     */
    private Uri imageUri, imageUri2;
    private Uri contentUri, contentUri2;
    /**
     * Pending upload callbacks: mUploadMessage comes from the legacy openFileChooser path and
     * mUploadCallbackAboveL from onShowFileChooser. The denial path below answers each with null
     * and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private static final String TAG = "NewBridgeWebview";
    /**
     * Origin and callback saved from the latest geolocation prompt, so the "webLocation" message
     * in dispatch2NativeMsg can answer it after the user has been asked.
     */
    private String mOrigin;
    private GeolocationPermissions.Callback mCallBack;
    /**
     * Latest WebView permission request, kept so the audio popup's cancel button can deny it after
     * the popup closes.
     */
    public PermissionRequest mRequest;
    private IcityB2nManager mIcityB2N;
    private Bridge2NativeManager bridge2NativeManager;
    private Dialog dialog;
    private IcityBean icityBean;
    /**
     * Raw JSON of the most recent bridgeToNative call; it is also passed on to WebPermissionResult
     * when a permission result arrives.
     */
    private String mData;
    private Bridge2WebManager bridge2WebManager;
    private IBridgeWebViewContainer webViewContainer;
    private WebViewResultDelegate webViewResultDelegate;
    /**
     * Host activity resolved in configWebView from the container; it stays null until then and is
     * dereferenced by most methods below.
     */
    private Activity mContext;
    /**
     * Accept types of the latest file-chooser request, with multiple types concatenated; see
     * onShowFileChooser.
     */
    private String mAcceptTypes;
    /**
     * Level given to configWebView. File choosers only pick up new accept types when it is above
     * zero, and it is passed along with every bridge dispatch.
     */
    private int level;
    /**
     * Created lazily on the first dispatch2NativeMsg call, so this getter returns null until a
     * message has been dispatched.
     */
    private Webview2NativeMsgHandler nativeMsgHandler;

    public Webview2NativeMsgHandler getNativeMsgHandler() {
        return nativeMsgHandler;
    }

    private String moduleName; // 模块名称
    /**
     * Set by the "cb_notice_permission" message and consumed in onResume, so the notification
     * state is reported once, after the user comes back.
     */
    private boolean isH5NeedCallback = false;

    public boolean isThirdApp() {
        return isThirdApp;
    }

    public void setThirdApp(boolean thirdApp) {
        isThirdApp = thirdApp;
    }

    /**
     * Chooses between a progress dialog, when true, and the skeleton overlay, when false, while a
     * page loads.
     */
    private boolean isThirdApp = false; //是否是第三方应用
    private SkeletonScreen skeletonScreen;
    private ImageView progressView;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reporting, so the status goes out once. It is sent as
        // {"type":"notice_permission","data":"1"} when notifications are enabled and "0" when they
        // are not, through the stored bridge callback.
        if (isH5NeedCallback) {
            isH5NeedCallback = false;
            NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "notice_permission");
                jsonObject.put("data", manager.areNotificationsEnabled() ? "1" : "0");
                executeCallback(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every constructor calls init, so the clients and listeners exist before configWebView
     * supplies the container and context.
     */
    public NewBridgeWebview(Context context) {
        super(context);
        init();
    }

    public NewBridgeWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewBridgeWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void showProgressDialog() {
        // A finishing or destroyed activity no longer has a usable window for a dialog, so showing
        // is skipped. The dialog is built once and reused on later calls.
        if (!mContext.isDestroyed() && !mContext.isFinishing()) {
            if (dialog == null) {
                dialog = getDialog();
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void hideProgressDialog() {
        if (!mContext.isDestroyed() || !mContext.isFinishing()) {
            // Dismisses only when a dialog was built and is currently showing, so calling this
            // before any page start is harmless.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @NonNull
    public Dialog getDialog() {
        // Builds a non-modal loading overlay that starts 48dp below the top of the screen.
        // Example: screen 2340px, status bar 80px, density 3 gives y = 144 and height = 2340 − 80
        // − 144 = 2116. The show and dismiss listeners start and stop the spinner. Each call
        // replaces progressView, so only the newest dialog's spinner is animated.
        LogProxy.i(TAG, "onCreateDialog: ");
        Dialog dialog = new Dialog(mContext, R.style.common_dialog);
        dialog.setOnDismissListener(dialog1 ->stopAnim());
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_common_dialog, null);
        progressView = view.findViewById(R.id.img_progress);
        ProgressDrawable animDrawable = new ProgressDrawable();
        animDrawable.setColor(0xff666666);
        progressView.setImageDrawable(animDrawable);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(dialogInterface -> startAnim());
        //设置dialog的具体属性
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.x = 0;
        lp.y = DeviceUtil.dpTopx(mContext, 48);
        //设置dialog的宽
        lp.width = DeviceUtil.getDeviceScreenWidth(mContext);
        lp.height = DeviceUtil.getDeviceScreenHeight(mContext)
                - DeviceUtil.getStatusBarHeight(mContext) - DeviceUtil.dpTopx(mContext, 48);
        LogProxy.i(TAG, "onCreateDialog: " + lp.x + "============" + lp.y);
        window.setAttributes(lp);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog go to the window behind. Clearing
        // the dim keeps the page underneath fully visible while loading.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    /**
     * Stops the spinner only when its drawable implements Animatable; otherwise it does nothing.
     */
    private void stopAnim() {
        if (progressView != null) {
            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }
        }
    }

    /**
     * Starts the spinner if the drawable supports animation; it is called from the dialog's show
     * listener.
     */
    private void startAnim() {
        if (progressView != null) {
            Drawable drawable = progressView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
    }

    public IcityBean getIcityBean() {
        return icityBean;
    }

    /**
     * 初始化信息
     *
     * @param webViewContainer
     * @param level
     * @param seeSecret
     * @param IV
     * @param icityBean
     * @param moduleName
     * @param isOuter
     */
    public void configWebView(IBridgeWebViewContainer webViewContainer, int level, String seeSecret, String IV, IcityBean icityBean, String moduleName, boolean isOuter) {
        // The context comes from the container's type: an Activity directly, or the activity of an
        // androidx or platform Fragment. Any other container leaves mContext unchanged. This must
        // run before the page calls the bridge, because the handler uses mIcityB2N and level.
        this.webViewContainer = webViewContainer;
        if (this.webViewContainer instanceof Activity) {
            mContext = (Activity) this.webViewContainer;
        } else if (this.webViewContainer instanceof androidx.fragment.app.Fragment) {
            // requireActivity throws if the fragment is not attached, while the platform Fragment
            // branch gets null from getActivity in that case.
            mContext = ((androidx.fragment.app.Fragment) this.webViewContainer).requireActivity();
        } else if (this.webViewContainer instanceof Fragment) {
            mContext = ((Fragment) this.webViewContainer).getActivity();
        }
        initWebSettings();
        this.level = level;
        // Encryption parameters and level go into IcityB2nManager. Its inner manager is kept
        // separately because executeCallback reads the current JS callback from it.
        mIcityB2N = new IcityB2nManager(new CommonB2NManager(), webViewContainer, this, level, seeSecret, IV);
        bridge2NativeManager = mIcityB2N.getmB2nManager();
        this.icityBean = icityBean;
        this.moduleName = moduleName;
        // The result delegate receives this view, so activity results can be matched against the
        // pending callbacks and URIs exposed by the getters.
        webViewResultDelegate = new WebViewResultDelegate(this.webViewContainer, this,isOuter);
    }

    public void setChangedUrl(String changedUrl) {
        // Ignored until configWebView has set a container.
        if (webViewContainer != null)
            webViewContainer.setChangedUrl(changedUrl);
    }

    public Bridge2NativeManager getBridge2NativeManager() {
        return bridge2NativeManager;
    }

    public Activity getActivityContext() {
        return mContext;
    }

    public String getData() {
        return mData;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessageAboveL() {
        return mUploadCallbackAboveL;
    }

    private void init() {
        // Runs from the constructors, before configWebView, so everything set up here reads the
        // container, context and level only when its callbacks fire, not while it is being built.
        bridge2WebManager = new Bridge2WebManager(this);
        setWebViewClient(new IcityWebviewClient<>(this));
        setWebChromeClient(new WebChromeClient() {
            /**
             * 音频权限适配
             * @param request
             */
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onPermissionRequest(PermissionRequest request) {
                // Kept in a field because the popup answers asynchronously; if the user cancels,
                // the popup's onCancel denies this request.
                mRequest = request;
                // Only the first requested resource is checked. Any request whose first resource
                // is not audio capture, for example video capture, is denied at once.
                if (request.getResources()[0].equals("android.webkit.resource.AUDIO_CAPTURE")) {
                    // 判断是否有录音权限
                    if (WebViewPermissionUtils.checkPermission(webViewContainer, PermissionUtils.AUDIO)) {
                        LogProxy.i("onPermissionRequest", "checkPermission true");
                        // If the audio permission is already held, every requested resource is
                        // granted in one call.
                        request.grant(request.getResources());// 允许录音
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ViewGroup viewGroup = mContext.findViewById(android.R.id.content);
                            View parent = viewGroup.getChildAt(0);
                            View contentView = LayoutInflater.from(mContext).inflate(R.layout.web_ai_popup, null, false);
                            // Popup width is four fifths of the content root, with integer
                            // division first: 1080 / 5 * 4 = 864px.
                            int width = parent.getWidth() / 5 * 4;
                            AiRemindPopup mPopup = new AiRemindPopup(contentView
                                    , width
                                    , WindowManager.LayoutParams.WRAP_CONTENT
                                    , mContext, new AiRemindPopup.OnClick() {
                                @Override
                                public void onStart() {
                                    // "Start" asks for the runtime audio permission with request
                                    // code 299; the answer arrives through
                                    // onWebViewRequestPermissionResult.
                                    WebViewPermissionUtils.getPermission(webViewContainer, 299, PermissionUtils.AUDIO);
                                }

                                @Override
                                public void onCancel() {
                                    mRequest.deny();// 拒绝录音
                                }
                            });
                            // Not focusable and no outside dismissal, so the user has to pick
                            // start or cancel for the request to be answered.
                            mPopup.setFocusable(false);
                            mPopup.setTouchable(true);
                            mPopup.setOutsideTouchable(false);
                            mPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                        }
                    }
                } else {
                    request.deny();
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                LogProxy.d(TAG, "onGeolocationPermissionsHidePrompt");
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                LogProxy.d(TAG, "onGeolocationPermissionsShowPrompt");
                // The prompt is saved for a later answer. getLocationInfo grants at once if
                // permission is held, or else opens a remind screen and leaves the answer to the
                // "webLocation" message.
                mOrigin = origin;
                mCallBack = callback;
                getLocationInfo(origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame is used as the video loading view, so nothing is drawn
                // while the video buffers.
                FrameLayout frameLayout = new FrameLayout(mContext);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Fullscreen video forces landscape. The view and callback travel to the container
                // inside a JSONObject, which here only carries the objects and is never
                // serialized. "show_custom_view" falls through to the default branch and so
                // reaches the container.
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("view", view);
                    jsonObject.put("customViewCallback", callback);
                    dispatch2NativeMsg("show_custom_view", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHideCustomView() {
                // Back to portrait. "hide_custom_view" is forwarded with a null payload, so the
                // receiver must not read from it.
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                dispatch2NativeMsg("hide_custom_view", null);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogProxy.d("console message: ", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogProxy.d("alert s: ", url);
                LogProxy.d("alert s1: ", message);
                return super.onJsAlert(view, url, message, result);
            }

            // Has no @Override because it matches the hidden callback that older WebView versions
            // call. It only opens a chooser when level is above zero.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                mAcceptTypes = acceptType;
                if (level != 0 && level > 0) {
                    openFileChooserByAcceptType(acceptType);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Callback used to notify the web page that a file chooser is ready to open.
                mUploadCallbackAboveL = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();

                LogProxy.d(TAG, "acceptTypes.length=" + acceptTypes.length);

                StringBuilder mime = new StringBuilder();
                for (String acceptType : acceptTypes) {
                    mime.append(acceptType);
                }

                // With level zero or below, the previous mAcceptTypes is kept and the chooser
                // still opens with it.
                if (level != 0 && level > 0) {
                    mAcceptTypes = mime.toString();
                }

                openFileChooserByAcceptType(mAcceptTypes);
                // Returning true tells WebView that filePathCallback will be answered later, by
                // the chooser result or by the denial path.
                return true;
            }

        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                try {
                    // Downloads are handed to whatever app handles the URL through ACTION_VIEW. If
                    // no app can handle it, the failure is only logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogProxy.w(TAG, "onDownloadStart: ", e);
                }
            }
        });
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // 添加监听的时候就表示可能要在JS调用原生方法
                LogProxy.d(TAG, "onViewAttachedToWindow");
                // Registers the JS handler each time the view is attached, so it is there before
                // the page can call native code.
                registerBridge2Native();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only pages whose URL contains a fixed host string get image saving. Image and
                // image-link hits return true and use up the long press even when nothing is
                // saved; other hits return false so the default handling runs.
                if (getUrl().contains("ca.rrx.cn")) {
                    HitTestResult result = getHitTestResult();
                    int type = result.getType();
                    if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_ANCHOR_TYPE) {
                        String extra = result.getExtra();
                        try {
                            if (!TextUtils.isEmpty(extra)&&extra.startsWith("data:image/png;base64")) {
                                // The watcher is registered before the permission screen opens, so
                                // its result cannot be missed. Only a successful result with
                                // request code 1, the "type" passed below, saves the image.
                                PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.PermissionStateWatcher() {
                                    @Override
                                    public void onPermissionStateChanged(int requestCode, boolean isSuccess) {
                                        try {
                                            if (!isSuccess || requestCode != 1) return;
                                            if (extra.startsWith("http")) return;
                                            if (extra.startsWith("data:image/png;base64")) {
                                                // The data URI is split at its comma:
                                                // "data:image/png;base64,AAAA" decodes only the
                                                // "AAAA" payload.
                                                byte[] bytes = Base64.decode(extra.split(",")[1], Base64.NO_WRAP);
                                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                                CommonUtil.getInstance().saveBmp2Gallery(getContext(), bitmap, new ISavePic() {
                                                    @Override
                                                    public void onScanCompleted() {
                                                        // The success toast is posted to the UI thread,
                                                        // because onScanCompleted is not guaranteed to run
                                                        // there.
                                                        mContext.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                IcityToast.getInstance().showToastShort(getContext(),"保存图片成功");
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                ARouter.getInstance().build("/base/BasePermissionRemindActivity")
                                        .withString("title", "图库")
                                        .withInt("type", 1)
                                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 获取定位权限信息
     */
    public void getLocationInfo(String origin, GeolocationPermissions.Callback callback) {
        // When location permission is held, the prompt is granted at once, with the last argument
        // false so WebView does not remember the choice.
        if (WebViewPermissionUtils.checkPermission(webViewContainer, PermissionUtils.GET_PHONE_LOCATION)) {
            callback.invoke(origin, true, false);
        } else {
            // Otherwise a remind screen opens for result WEB_LOCATION, titled with the app's name
            // and location text, or with empty strings when no IcityBean was configured.
            if (icityBean != null) {
                ARouter.getInstance().build("/h5/H5PermissionRemindActivity")
                        .withString("title", icityBean.getName())
                        .withString("desc", icityBean.getLocation())
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .navigation(mContext, WEB_LOCATION);
            } else {
                ARouter.getInstance().build("/h5/H5PermissionRemindActivity")
                        .withString("title", "")
                        .withString("desc", "")
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .navigation(mContext, WEB_LOCATION);
            }
        }

    }

    public String getmAcceptTypes() {
        return mAcceptTypes;
    }

    /**
     * 打开本地文件或上传图片
     */
    protected void openFileChooserByAcceptType(final String acceptType) {
        // Opens the permission screen with type 3 and acts only on request code 3. On denial, both
        // pending upload callbacks get null and are cleared, so the page is freed to open another
        // chooser. On success the accept type picks the picker.
        PermissionResult.getInstance().registerPermissionStateWatcher(new PermissionResult.PermissionStateWatcher() {
            @Override
            public void onPermissionStateChanged(int requestCode, final boolean isSuccess) {
                if (requestCode != 3) return;
                if (!isSuccess) {
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(null);
                        mUploadCallbackAboveL = null;
                    }
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                    return;
                }
                // Routing: anything StringUtil.isValidate accepts opens the generic file picker.
                // "image" or "camera" opens the gallery-or-camera chooser. "video" opens the album
                // when it starts with "album" and the recorder otherwise. "audio" opens the audio
                // popup, and any other value opens the generic picker.
                if (StringUtil.isValidate(acceptType)) {
                    openChooserActivity();
                } else {
                    if (acceptType.contains("image") || acceptType.contains("camera")) {
                        openImageChooserActivity();
                    } else {
                        if (acceptType.contains("video")) {
                            if (acceptType.startsWith("album"))
                                getAlbumVideo();
                            else
                                recordVideo();
                        } else {
                            if (acceptType.contains("audio")) {
                                getAudio();
                            } else {
                                openChooserActivity();
                            }
                        }
                    }
                }
            }
        });
        // Opened only after the watcher above is registered. NEW_TASK is needed because
        // navigation() is called without an activity context.
        ARouter.getInstance().build("/base/BasePermissionRemindActivity")
                .withString("title", "图片跟拍照")
                .withInt("type", 3)
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation();
    }

    private void getAudio() {
        CheckPermissions permissions = new CheckPermissions();
        // When CheckPermissions reports success, read/write permissions are requested on Android Q
        // and above and no popup is shown. The recorder popup appears only when the check fails.
        if (permissions.checkPermissions(mContext)) { //权限申请通过
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 申请读写权限
                permissions.getPermissions(mContext);
            }
        } else { //未获取权限
            ViewGroup viewGroup = mContext.findViewById(android.R.id.content);
            View contentView = viewGroup.getChildAt(0);
            View mPopupView = LayoutInflater.from(mContext).inflate(R.layout.web_audio_popup, null, false);
            // Same four-fifths width rule as the audio-permission popup.
            int width = contentView.getWidth() / 5 * 4;
            AudioPopup audioPopup = new AudioPopup(mPopupView, width, WindowManager.LayoutParams.WRAP_CONTENT, mContext);
            audioPopup.setFocusable(false);
            audioPopup.setTouchable(true);
            audioPopup.setOutsideTouchable(false);
            // Only the Lollipop-and-later callback is answered: an empty array when nothing was
            // recorded, or a single URI. It is then cleared so it is not answered twice.
            audioPopup.setOnData(data -> {
                if (data == null) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[0]);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{data});
                }
                mUploadCallbackAboveL = null;
            });
            audioPopup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    }

    private void getAlbumVideo() {
        // Opens the EasyPhotos album filtered to videos. The pick returns through
        // ALBUM_VIDEO_REQUEST to the container's activity result and then to
        // onWebViewActivityResult.
        EasyPhotos.createAlbum(mContext
                , false
                , true
                , GlideEngine.getInstance())
                .filter("video")
                .start(ALBUM_VIDEO_REQUEST);
    }

    private void openChooserActivity() {
        // Starts the picker only when getPermission reports read/write access as available.
        if (PermissionUtils.getPermission(mContext, WRITE_AND_READ, PermissionUtils.GET_READ_WRITE)) {
            // A generic picker for any openable file; its result arrives under
            // ALL_FILE_CHOOSER_RESULT_CODE.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResultFromContainer(Intent.createChooser(i, "File Chooser"), ALL_FILE_CHOOSER_RESULT_CODE);
        }

    }

    private void recordVideo() {
        if (PermissionUtils.getPermission(mContext, WRITE_AND_READ, PermissionUtils.WEB_INPUT)) {
            // 视频录制
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Quality 1 asks the camera app for high quality, and the clip is limited to 30
            // seconds. The result arrives under VIDEO_REQUEST.
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);//限制时长
            startActivityForResultFromContainer(takeVideoIntent, VIDEO_REQUEST);
        }

    }

    private void openImageChooserActivity() {
        // Without the input permission nothing is started, and the pending upload callback stays
        // unanswered.
        if (!PermissionUtils.getPermission(mContext, WRITE_AND_READ, PermissionUtils.WEB_INPUT)) {
            return;
        }
        try {
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // 拍照
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to a file named after the current milliseconds, such as
            // 1234567890123.jpg, so each capture gets a new file.
            String fileName = System.currentTimeMillis() + ".jpg";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(mContext, "com.caldanor.icity.dazhousc.fileProvider", FileUtils.getCameraImg(fileName));
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                imageUri = Uri.fromFile(FileUtils.getCameraImg(fileName));
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            getContentIntent.addCategory(Intent.CATEGORY_DEFAULT);
            getContentIntent.setType("*/*");
            Intent chooser = Intent.createChooser(getContentIntent, "文件选择");
            // The camera intent is added as an extra choice next to the file picker, so the user
            // can choose between gallery and camera in one dialog. The result arrives under
            // FILE_CHOOSER_RESULT_CODE.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
            startActivityForResultFromContainer(chooser, FILE_CHOOSER_RESULT_CODE);
        } catch (Exception e) {
            LogProxy.w(TAG, "e------------" + e.getMessage());
        }
    }

    /**
     * 功能：活动返回适配androidx
     */
    private void startActivityForResultFromContainer(Intent intent, int code) {
        // The request is started from the container, so onActivityResult reaches that fragment or
        // activity. If the container matches none of the three types, nothing is started.
        if (webViewContainer instanceof Activity) {
            mContext.startActivityForResult(intent, code);
        } else if (webViewContainer instanceof androidx.fragment.app.Fragment) {
            ((androidx.fragment.app.Fragment) webViewContainer).startActivityForResult(intent, code);
        } else if (webViewContainer instanceof Fragment) {
            ((Fragment) webViewContainer).startActivityForResult(intent, code);
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebSettings() {
        // JavaScript and DOM storage are on for the bridge pages. Pinch zoom works but the zoom
        // buttons are hidden. Wide viewport plus overview mode fits pages to the screen width, and
        // the cache is off, so every load goes to the network.
        LogProxy.d(TAG, "initWebSettings");
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);      //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false);      //隐藏原生的缩放控件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // An app tag is added to the existing user agent, so pages and servers can tell when they
        // run inside this app.
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(ua + " Caldanor ICity dazhou/5.5.2");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setEnableSmoothTransition(true);// 开启平滑过渡(Smooth transition)
        //======= 为定位权限而设 =======
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 兼容模式下允许部分混合内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // File URLs may be loaded, but scripts on them cannot read other files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //不保存密码
        webSettings.setSavePassword(false);
        //允许自动播放音频
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    public void registerBridge2Native() {
        // Registers the "bridgeToNative" handler. Each call stores the raw JSON in mData, then
        // passes level, the data, the JS callback and this view to mIcityB2N. That object exists
        // only after configWebView.
        registerHandler("bridgeToNative", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // data html 当中传过来的 json
                mData = data;
                LogProxy.d(TAG, "bridgeToNative");
                // 里面部分接口 需要 传递参数，所以传当前webview
                mIcityB2N.dispatchMessage(level, mData, function, NewBridgeWebview.this);
            }
        });
    }

    @Override
    public Object dispatch2NativeMsg(String methodName, JSONObject jsonObject) {
        // The handler is created on first use with the current container and IcityBean.
        if (nativeMsgHandler == null) {
            nativeMsgHandler = new Webview2NativeMsgHandler(webViewContainer, this, this,icityBean);
        }
        switch (methodName) {
            case "loading_show":
                // "1" shows the container's loading view and "0" hides it; any other value,
                // including a missing key, does nothing.
                String isShow = jsonObject.optString("isShow");
                if (TextUtils.equals("1", isShow)) {
                    webViewContainer.showLoading();
                } else if (TextUtils.equals("0", isShow)) {
                    webViewContainer.hideLoading();
                }
                break;
            case "share":
                // opt accessors turn missing keys into "" or false, so incomplete share payloads
                // still reach the handler.
                nativeMsgHandler.goShare(jsonObject.optString("url"),
                        jsonObject.optString("title"),
                        jsonObject.optString("content"),
                        jsonObject.optString("description"),
                        jsonObject.optString("imageUrl"),
                        jsonObject.optString("id"),
                        jsonObject.optBoolean("isContent"));
                break;
            case "normal_share":
                nativeMsgHandler.goNormalShare(jsonObject.optString("url"),
                        jsonObject.optString("title"),
                        jsonObject.optString("description"),
                        jsonObject.optString("imageUrl"),
                        jsonObject.optString("id"),
                        jsonObject.optString("shareType"));
                break;
            case "image_share":
                nativeMsgHandler.goImgShare(jsonObject.optString("imageUrl"),
                        jsonObject.optString("id"),
                        jsonObject.optString("shareType"));
                break;
            case "image64_share":
                nativeMsgHandler.goImg64Share(jsonObject.optString("imgdata"),
                        jsonObject.optString("id"),
                        jsonObject.optString("shareType"));
                break;
            case "webLocation":
                // Answers the saved geolocation prompt with the page's resultCode, without
                // remembering it. If no prompt has been saved, nothing happens.
                if (mCallBack != null) {
                    boolean resultCode = jsonObject.optBoolean("resultCode");
                    mCallBack.invoke(mOrigin, resultCode, false);
                }
                break;
            case "cb_notice_permission":
                // Only sets the flag; the notification state is sent from the next onResume.
                isH5NeedCallback = true;
                break;
            case "app_id":
                // The only branch that returns a value: the configured app id as a string, so an
                // id of 42 returns "42". Every other branch returns null.
                return Integer.toString(icityBean.getId());
            default:
                // Unhandled names, including the custom-view messages, go to the container
                // unchanged.
                webViewContainer.dispatch2NativeMsg(methodName, jsonObject);
                break;
        }
        return null;
    }

    public  void initSkeletonScreen(){
        // Overlays the skeleton layout with a shimmer that runs for 1500ms. It is bound once and
        // then shown again on later page starts.
        skeletonScreen = Skeleton.bind(this)
                .load(R.layout.web_skeleton)
                .shimmer(true)
                .duration(1500)
                .color(R.color.color_FFFFFF)
                .show();
    }

    @Override
    public void doOnPageStarted() {
        if (isThirdApp) {
            showProgressDialog();
        } else {
            // The skeleton is skipped only when the configured gotoUrl contains one fixed id
            // string; with no IcityBean it is always shown.
            if(icityBean == null || !icityBean.gotoUrl.contains("686b207a-f568-4e42-94f4-807158a83ce2")){
                if(skeletonScreen == null){
                    initSkeletonScreen();
                }else {
                    skeletonScreen.show();
                }
            }
        }
        // Runs after the loading indicator, for both app types.
        webViewContainer.doOnPageStarted();
    }

    @Override
    public void doOnPageFinished() {
        // Hides whichever indicator doStarted chose, using the same isThirdApp test.
        if (isThirdApp) {
            hideProgressDialog();
        } else {
            if (skeletonScreen != null)
                skeletonScreen.hide();
        }
        webViewContainer.doOnPageFinished();
    }

    @Override
    public void doOnReceivedError(int errorCode) {
        // Error handling belongs to the container; only the error code is passed on.
        webViewContainer.doOnReceivedError(errorCode);
    }

    @Override
    public void doOnReceivedSslError() {
        // Only the fact that an SSL error happened is passed on.
        webViewContainer.doOnReceivedSslError();
    }

    @Override
    public void sendCommonDataToWeb() {
        // Sends the configured IcityBean and module name to the page through Bridge2WebManager.
        bridge2WebManager.sendCommonDataToWeb(icityBean, moduleName);
    }

    @Override
    public void sendImageToWeb(List<String> urls) {
        bridge2WebManager.sendImageToWeb(urls);
    }

    @Override
    public void sendCropImageToWeb(List<String> images) {
        bridge2WebManager.sendCropImageToWeb(images);
    }

    @Override
    public void sendRemindMsgToWeb(String msg) {
        bridge2WebManager.sendRemindMsgToWeb(msg);
    }

    @Override
    public void sendData2Web(String data) {
        bridge2WebManager.sendData2Web(data);
    }

    @Override
    public void executeCallback(String msg) {
        // The message goes to whatever JS callback the bridge manager holds at the moment. When
        // none is stored, the message is only logged and then dropped.
        LogProxy.i(TAG, msg);
        CallBackFunction function = bridge2NativeManager.getCallBackFunction();
        if (function != null) {
            function.onCallBack(msg);
        }
    }

    @Override
    public void onWebViewActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, for both file choosers and location, is handled by the delegate
        // created in configWebView.
        webViewResultDelegate.handleResult(requestCode, resultCode, data);
    }

    @Override
    public void onWebViewRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // A new or shared WebPermissionResult receives the latest bridge payload, so it can retry
        // the bridge call that asked for the permission.
        WebPermissionResult.getInstance(mContext, this, mData, mIcityB2N, webViewContainer).onWebViewRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onShareResult(JSONObject jsonObject, String id) {
        try {
            // Depends on nativeMsgHandler having been created by an earlier dispatch2NativeMsg
            // call. A JSON failure while reporting is only printed.
            nativeMsgHandler.sharedToServer(jsonObject, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera output URI for Android N and above, read back when the image chooser returns.
     */
    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * Camera output URI for versions below Android N.
     */
    public Uri getImageUri() {
        return imageUri;
    }

    public Uri getContentUri2() {
        return contentUri2;
    }

    public Uri getImageUri2() {
        return imageUri2;
    }

    @Override
    public WebView getWebview() {
        return this;
    }
}
