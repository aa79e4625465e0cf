package cn.velvirio.sc_uni_app.view.task;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.utils.CallUtil;
import cn.velvirio.sc_uni_app.utils.StorageUtil;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.utils.ToastUtil;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import velvirio.cn.sc_base.SCFileUtils;
import velvirio.cn.sc_base.SCLog;

/**
 * 提供JS主动调用Android方法的操作，都写到这里。
 */
public class JavascriptHelper {

    /**
     * Log tag for native log lines here; page messages passed to log use it with ".WebView"
     * appended.
     */
    private static final String TAG = JavascriptHelper.class.getCanonicalName();

    public static final String SCHEME_CONTROL = "sccontrol://";
    public static final String SCHEME_LOCAL_IMAGE = "android://image";
    /**
     * Works like the image prefix, but the file is answered with a video MIME type.
     */
    public static final String SCHEME_LOCAL_VIDEO = "android://video";

    /**
     * 发送短信意图，用于监听短信发送结果
     */
    public static final String SENT_SMS_ACTION = "sms_send_action." + JavascriptHelper.class.getCanonicalName();
    /**
     * 发送短信时，存放电话号码的key
     */
    public static final String KEY_PHONE_NUM = "phone_num." + JavascriptHelper.class.getCanonicalName();
    /**
     * 发送短信意图时，请求码
     */
    public static final int REQUEST_CODE_SMS = 10;

    /**
     * Lowest notification id handed out by addNotification; each search for a new id starts at
     * this value plus the number of live ids.
     */
    private static final int START_ID = 100;

    /**
     * Activity used to start intents, show dialogs and toasts and post work to the UI thread;
     * destroy sets it to null.
     */
    private BaseActivity context;
    private SipContext sipContext;
    private NotificationManager notificationManager;

    /**
     * Host callbacks stay null until their setters run; while null, the page-callable methods that
     * use them do nothing, except goBack, which falls back to onBackPressed.
     */
    private BaseActionListener baseActionListener;
    private OnLoadUrlListener onLoadUrlListener;
    private OnRecordAudioListener onRecordAudioListener;
    /**
     * Ids of notifications posted by addNotification and not yet cancelled; cancelNotification
     * only acts on ids found here.
     */
    private HashSet<Integer> idSet = new HashSet<>();
    private WebView webView;

    /**
     * List dialog offering camera, gallery and video choices; showNormalPhotoDialog builds it on
     * first use and reuses it after that.
     */
    private NormalListDialog normalListDialog;

    /**
     * Chrome client made by bindWebView; it holds the pending upload callbacks.
     */
    private SimpleWebChromeClient webChromeClient;
    private MediaActionListener mediaActionListener;
    /**
     * Fallback that getLocation returns when no location has been set; starts empty.
     */
    private String strLocation = "";
    /**
     * Created together with the helper, so the constructor registers and destroy unregisters the
     * same instance.
     */
    private SmsSendReceiver smsSendReceiver = new SmsSendReceiver();

    /**
     * Takes the SIP context from the SipManager singleton and registers the SMS result receiver
     * straight away, so every helper must later go through destroy while the same activity is
     * alive.
     */
    public JavascriptHelper(BaseActivity context) {
        this.context = context;
        sipContext = SipManager.getInstance().getSipContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED limits the receiver to
        // broadcasts from this app, which covers the PendingIntent broadcast built in sendSms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(smsSendReceiver, new IntentFilter(SENT_SMS_ACTION), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(smsSendReceiver, new IntentFilter(SENT_SMS_ACTION));
        }

        sipContext.getConfigurationService();
    }

    /**
     * Tears down in order: first the WebView, so page scripts and client callbacks can no longer
     * reach this helper, then the receiver, then every reference. bindWebView must have run before
     * this, because the chrome client is reached through webChromeClient.
     */
    public void destroy() {
        if (this.webView != null) {
            // The "android" interface and both clients are removed before destroy, so no bridge
            // call or navigation callback lands on a half-cleared helper.
            this.webView.removeJavascriptInterface("android");
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            this.webView.clearCache(true);
            this.webView.getSettings().setJavaScriptEnabled(false);
            this.webView.clearHistory();
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        this.webView = null;

        // context is nulled below, so a second call skips unregisterReceiver, which throws for a
        // receiver that is no longer registered.
        if (this.context != null) {
            this.context.unregisterReceiver(smsSendReceiver);
        }
        this.context = null;
        sipContext = null;
        notificationManager = null;

        // Drops the chrome client's own reference to the activity, even if something still holds
        // the client.
        webChromeClient.activity = null;
        webChromeClient = null;

        // Forgets the posted notification ids; the notifications themselves stay in the status
        // bar.
        idSet.clear();
        baseActionListener = null;
        onLoadUrlListener = null;
        onRecordAudioListener = null;
        mediaActionListener = null;
        mapListener = null;
    }

    /**
     * 绑定Android和js回调是为了保证Android的方法可以被js调用。
     */
    public SimpleWebChromeClient bindWebView(WebView view, String defUrl) {
        // 1.设置
        this.webView = view;
        // These settings apply to this view only. The chrome client returned at the end is the
        // object whose handleOnActivityResult and handleMediaChooser must receive picker results
        // from the host activity.
        WebSettings settings = view.getSettings();
        settings.setAllowFileAccess(true);
        // 打开页面时， 自适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 用户可以对网页进行缩放
        settings.setSupportZoom(true);
        // 使其支持放大，缩小
        settings.setBuiltInZoomControls(true);
        // 扩大比例的缩放
        settings.setUseWideViewPort(true);
        // 不支持多窗口
        settings.setSupportMultipleWindows(false);
        // 设置是否使用缓存
        settings.setAppCacheEnabled(true);
        // DOM-storage
        settings.setDomStorageEnabled(true);
        // 设置JavaScript是否可用
        settings.setJavaScriptEnabled(true);
        // 支持地理定位
        settings.setGeolocationEnabled(true);
        // 最大缓存
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // 按需加载插件
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Exposes the @JavascriptInterface methods as window.android; for example, page script
        // calling window.android.goBack() lands in goBack below. goBack, newPage and sendSms move
        // their UI work onto the UI thread with runOnUiThread.
        view.addJavascriptInterface(this, "android");

        // 2.web客户端
        webChromeClient = new SimpleWebChromeClient(context);
        view.setWebChromeClient(webChromeClient);
        view.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; true means it was handled
                // here. A set onLoadUrlListener sees every URL first and its answer is final, so
                // the scheme checks below run only when no listener is set.
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                if (onLoadUrlListener != null) {
                    return onLoadUrlListener.handleUrlLoading(url, null);
                }

                // http and https pages load inside the view as normal.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                if (url.startsWith(SCHEME_CONTROL)) {
                    String query = url.substring(SCHEME_CONTROL.length());
                    Map<String, String> params = decodeQuery(query);
                    handleQuery(params);
                    return true;
                }

                // Any other scheme, such as tel: or mailto:, goes to the system as ACTION_VIEW.
                // When no app takes it, the error is only logged and true is still returned, so
                // the view stays on its current page.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no activity for url: " + url);
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning a response serves the request from the given stream; returning the
                // super result leaves normal loading in place. Only the two local prefixes are
                // served here.
                Log.d(TAG, "shouldInterceptRequest: " + url);
                File file = null;
                String mimeType = null;

                // The MIME type is fixed per prefix rather than taken from the extension: every
                // image is sent as image/jpg and every video as video/mpeg. String.replace removes
                // the prefix wherever it occurs, and trim drops surrounding spaces.
                if (url.startsWith(SCHEME_LOCAL_IMAGE)) {
                    String path = url.replace(SCHEME_LOCAL_IMAGE, "");
                    file = new File(path.trim());
                    mimeType = "image/jpg";
                } else if (url.startsWith(SCHEME_LOCAL_VIDEO)) {
                    String path = url.replace(SCHEME_LOCAL_VIDEO, "");
                    file = new File(path.trim());
                    mimeType = "video/mpeg";
                }

                if (null != file) {
                    // Only an existing file whose resolved path lies in one of inMediaFolder's
                    // folders is opened; anything else falls through to default loading.
                    if (file.exists() && inMediaFolder(context, file)) {
                        Log.e(TAG, "file:[" + file.getAbsolutePath() + "]");
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", fis);
                            Log.i(TAG, "return WebResourceResponse");
                            return response;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (favicon != null) {
                    Log.e(TAG, "onPageStarted ----------------已加载：" + favicon.toString());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears any network-image block once the page has finished loading.
                view.getSettings().setBlockNetworkImage(false);
                Log.e(TAG, "onPageFinished ----------------已加载：" + url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description,
                                        String failingUrlText) {
                // Only logs; the default error handling is kept.
                SCLog.e(TAG, "onReceivedError(" + errorCode + ", " + description + ", "
                        + failingUrlText + ")");
                super.onReceivedError(webView, errorCode, description, failingUrlText);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                SCLog.e(TAG, "onReceivedHttpError(" + request.getUrl() + ", status:" + errorResponse.getStatusCode() + ", header:" + errorResponse.getResponseHeaders().toString() + ")");
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                SCLog.e(
                        TAG,
                        "onReceivedSslError(" + error.getUrl() + ", "
                                + error.getCertificate().toString() + ")"
                );
                // Cancels every load whose certificate fails to verify, after logging its URL and
                // certificate; the page gets no content for that request.
                handler.cancel();
            }
        });

        return webChromeClient;
    }

    /**解析查询参数**/
    private Map<String,String> decodeQuery(String query){
        // Splits on "&" and then splits each pair at its first "=". Trace: "a=1&b=x=y&c" gives
        // {a=1, b=x=y}, and "c" has no "=" so it is skipped. Values stay URL-encoded, so "%20" is
        // kept as written, and a repeated key keeps its last value.
        Map<String,String> map = new HashMap<>();
        String[] params =  query.split("&");
        // split drops trailing empty strings, so a query made only of "&", such as "&&", yields an
        // empty array. An empty query yields [""], which has no "=" and also ends as an empty map.
        if(params.length == 0) return map;

        for (String param: params
             ) {
            int index = param.indexOf('=');
            if (index < 0) continue;
            String key = param.substring(0,index);
            String value = param.substring(index+1);
            map.put(key,value);
        }
        return map;
    }

    /**处理sccontrol指令**/
    private void handleQuery(Map<String,String> params){
        // Only "op=back" does anything; other ops and a missing op are ignored. The value is never
        // null here, since decodeQuery stores only substrings, so the switch cannot fail on it.
        if(params.containsKey("op")) {
            String op = params.get("op");
            switch(op) {
                case "back":
                    goBack();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * H5向Android端输出日志
     */
    @JavascriptInterface
    public void log(String msg) {
        // The ".WebView" suffix keeps page messages apart from the helper's own logs.
        SCLog.i(TAG + ".WebView", msg);
    }

    /**
     * webview返回上一个页面
     */
    @JavascriptInterface
    public void goBack() {
        // The host's back callback wins; without one, the activity's own back handling runs.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != baseActionListener) {
                    baseActionListener.back();
                } else {
                    context.onBackPressed();
                }
            }
        });
    }


    @JavascriptInterface
    public void newPage(final String url) {
        // Without a host listener the request is dropped.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != baseActionListener) {
                    baseActionListener.newPage(url);
                }
            }
        });
    }

    /**
     * js中任意调用电话功能
     *
     * @param phone   电话号码
     * @param isVoice true-语音，false-视频
     */
    @JavascriptInterface
    public void sipCall(String phone, boolean isVoice) {
        // The call type passed on is "voice_call" when isVoice is true and "video_call" otherwise,
        // together with the SIP context taken in the constructor.
        CallUtil.makeCall(context, sipContext, isVoice ? "voice_call" : "video_call", phone);
    }

    @JavascriptInterface
    public String getLocation() {
        // A location pushed by setLocation wins; while it is null or empty, the page gets
        // strLocation, which starts as "".
        if (!TextUtils.isEmpty(location)) {
            Log.d(TAG, "向h5传递定位信息1：" + location);
            return location;
        }
        Log.d(TAG, "向h5传递定位信息2：" + strLocation);
        return strLocation;
    }

    /**
     * Written from native code by setLocation and read by the page through getLocation; null until
     * first set.
     */
    private String location;

    @JavascriptInterface
    public void dial(String phoneNum) {
        // ACTION_DIAL only fills in the dialer, so no CALL_PHONE grant is needed; the number is
        // appended to "tel:" as given, so "123" gives "tel:123".
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dial);
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * 任意拨号
     *
     * @param phoneNum 电话号码
     */
    @JavascriptInterface
    public void makeCall(String phoneNum) {
        // ACTION_CALL places the call at once and needs CALL_PHONE; without the grant the user
        // sees a toast, and no permission request is made here.
        Intent dial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // 没有拨打电话的权限
            Toast.makeText(context, "没有拨打电话的权限", Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(dial);
        }
    }

    /**
     * 短信界面
     *
     * @param phoneNum       电话号码
     * @param smsContentText 短信内容
     */
    @JavascriptInterface
    public void smsPage(String phoneNum, String smsContentText) {
        // Opens a messaging app on "smsto:" with the text in the "sms_body" extra; the user sends
        // it from there, so no SMS permission is checked.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + phoneNum));
        sendIntent.putExtra("sms_body", smsContentText);
        context.startActivity(sendIntent);
    }

    /**
     * 用户确认后发送短信
     *
     * @param phoneNum       电话号码
     * @param smsContentText 短信内容
     */
    @JavascriptInterface
    public void sendSms(final String phoneNum, final String smsContentText) {
        // divideMessage splits long text into parts that each fit one SMS. Every part is sent with
        // the same PendingIntent, so a text split into 3 parts raises 3 result broadcasts and 3
        // toasts.
        final SmsManager smsManager = SmsManager.getDefault();
        final ArrayList<String> list = smsManager.divideMessage(smsContentText); //因为一条短信有字数限制，因此要将长短信拆分

        Intent itSendSms = new Intent(SENT_SMS_ACTION);
        // The number travels in the broadcast, so SmsSendReceiver can name it in its toast.
        itSendSms.putExtra(KEY_PHONE_NUM, phoneNum); // 将电话号码存放进去，以供判断哪个电话号码发送失败

        // Without SEND_SMS only a toast is shown; nothing is sent and no permission is requested.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限
            Toast.makeText(context, "没有发送短信的权限", Toast.LENGTH_SHORT).show();
        } else {
            // With the fixed request code and FLAG_UPDATE_CURRENT there is a single such
            // PendingIntent, and each call rewrites its phone-number extra. FLAG_IMMUTABLE stops
            // other code from filling in its intent; from API 31 every PendingIntent must state
            // its mutability.
            final PendingIntent itPending = PendingIntent.getBroadcast(context, REQUEST_CODE_SMS, itSendSms, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because it builds a dialog. Nothing is sent until the
                    // user taps the positive button; cancelling sends nothing and raises no
                    // broadcast.
                    new AlertDialog.Builder(context)
                            .setMessage("确认发送短信给 " + phoneNum + " ？\n" + smsContentText)
                            .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 遍历所有的短信内容对象集合，逐个进行发送
                                    for (int i = 0; i < list.size(); i++) {
                                        // No delivery intent is passed, so only the send result is
                                        // reported, not delivery to the receiving phone.
                                        smsManager.sendTextMessage(phoneNum, null, list.get(i), itPending, null);
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
            });
        }
    }

    /**
     * 通知栏
     *
     * @param tickerText       滚动字符
     * @param title            通知标题
     * @param noticeInfo       通知的详细信息
     * @param onSaleText       通知的右上方数字
     * @param notificationTime 通知时间
     * @return 与 cancelNotification 方法适配
     */
    @JavascriptInterface
    public int addNotification(String tickerText, String title, String noticeInfo, String onSaleText, long notificationTime) {
        // bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification);

        // The large and small icons come from the same drawable; setWhen takes notificationTime as
        // given, in epoch milliseconds as the platform API expects.
        Notification.Builder noBuilder = new Notification.Builder(context);
        Notification noti = noBuilder.setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.icon_notification)
                .setTicker(tickerText) //第一次的滚动字符，因此只展示一次就不再出现了
                .setContentTitle(title)  //标题
                .setContentText(noticeInfo) //内容
                .setContentInfo(onSaleText) //右上方的数字
                .setWhen(notificationTime) //通知时间
                .setDefaults(Notification.DEFAULT_VIBRATE) //通知的振动
                .build(); //构建

        // The id search starts at START_ID plus the live count and steps past ids in use. Trace:
        // with {100, 101} live and 100 cancelled, the set is {101}; the next call tries 101, finds
        // it taken and returns 102, and the call after that tries 102 and returns 103. A freed 100
        // is reused only once the set is empty.
        int id = START_ID + idSet.size(); // 按照个数
        while (idSet.contains(id)) id++;
        // Posting with an id already shown would replace that notification; the search above
        // avoids this for ids the helper tracks.
        notificationManager.notify(id, noti);
        idSet.add(id);
        return id;
    }

    /**
     * 取消通知
     *
     * @param notificationID 通知的id
     */
    @JavascriptInterface
    public void cancelNotification(int notificationID) {
        // Ids not recorded here are ignored, including ids already cancelled, so a repeated cancel
        // does nothing.
        if (idSet.contains(notificationID)) {
            notificationManager.cancel(notificationID);
            idSet.remove(notificationID);
        }
    }

    /**
     * 开始录音
     */
    @JavascriptInterface
    public void startRecordAudio() {
        // Without a recording listener the call does nothing.
        if (null != onRecordAudioListener) {
            onRecordAudioListener.startRecord();
        }
    }

    /**
     * 停止录音并返回录音文件的路径
     *
     * @return 录音文件路径
     */
    @JavascriptInterface
    public String stopRecordAudio() {
        // Returns the listener's file path, or null when there is no listener; deleteAACFile and
        // the audio branch of openFileChooser only act on files in the app's voice folder.
        if (null != onRecordAudioListener) {
            return onRecordAudioListener.stopRecord();
        }
        return null;
    }

    /**
     * 删除录音目录下的录音文件
     *
     * @param path 录音文件路径
     */
    @JavascriptInterface
    public void deleteAACFile(String path) {
        Log.i(TAG, path);
        // Null or empty paths are ignored.
        if (TextUtils.isEmpty(path)) return;
        File voice = new File(path);
        try {
            // Deletes only when the resolved path lies inside the voice folder. A path such as
            // ".../voice/../config" resolves outside and is left alone, and a failure to resolve
            // the path also leaves the file in place.
            if (!inVoiceFolder(context, voice)) return;
        } catch (IOException e) {
            return;
        }
        voice.delete();
    }

    /** Whether the file lies inside the app's voice folder, once links and ".." are resolved. */
    private static boolean inVoiceFolder(Context context, File file) throws IOException {
        // Both paths are resolved with getCanonicalPath and compared with a trailing separator.
        // With a voice folder of "/data/app/voice", "/data/app/voice/a.aac" passes, while
        // "/data/app/voice2/a.aac" and the folder itself fail.
        String voiceDir = new File(SCFileUtils.bindAppPacketToPath(context), "voice").getCanonicalPath();
        return file.getCanonicalPath().startsWith(voiceDir + File.separator);
    }

    /**
     * Whether the file lies, once links and ".." are resolved, in a folder whose pictures and videos
     * the app hands the page: its own picture and video folders, or a shared media folder that a
     * picked gallery file comes from.
     */
    private static boolean inMediaFolder(Context context, File file) {
        // Six roots are allowed: the parent of the app's picture output file, the parent of its
        // video output folder, and the shared DCIM, Pictures, Movies and Download folders. A
        // resolve failure before any match makes the answer false.
        File[] dirs = {StorageUtil.getPictureOutputFile(context).getParentFile(), StorageUtil.getVideoOutputDirFile(context).getParentFile(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)};
        try {
            String path = file.getCanonicalPath();
            for (File dir : dirs) {
                // The trailing separator keeps out sibling folders that share a name prefix, such
                // as "DCIM2" next to "DCIM".
                if (path.startsWith(dir.getCanonicalPath() + File.separator)) return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    @JavascriptInterface
    public void pickPhoto() {
        if (null != mediaActionListener) {
            // Page-triggered media actions pass request code 0, which handleMediaChooser does not
            // handle, so their results never answer an upload callback held by the chooser.
            mediaActionListener.pickPhoto(0);
        }
    }

    @JavascriptInterface
    public void takePhoto() {
        if (null != mediaActionListener) {
            mediaActionListener.takePhoto(0);
        }
    }

    @JavascriptInterface
    public void pickVideo() {
        if (null != mediaActionListener) {
            mediaActionListener.pickVideo(0);
        }
    }

    @JavascriptInterface
    public void takeVideo() {
        if (null != mediaActionListener) {
            mediaActionListener.takeVideo(0);
        }
    }

    @JavascriptInterface
    public void startLocation() {
        // Location start and stop go only to the host's listener; without one they do nothing.
        if (null != mapListener) {
            mapListener.startLocation();
        }
    }

    @JavascriptInterface
    public void stopLocation() {
        if (null != mapListener) {
            mapListener.stopLocation();
        }
    }

    public static void callJs(WebView webView, String js, final ValueCallback<String> callback) {
        // Static and bound to no helper, so it works with any view. An empty or null script
        // returns at once and the callback is never called; otherwise the result string is logged
        // and then passed on, if a callback was given.
        if (TextUtils.isEmpty(js)) return;
        Log.i(TAG, "callJs fun : [" + js + "]");
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.e(TAG, "callJs js fun result : [" + s + "]");
                if (callback != null) {
                    callback.onReceiveValue(s);
                }
            }
        });
    }

    /**
     * 在地图上打开百度地图
     *
     * @param originalLatitude
     * @param originalLongitude
     * @param toLatitude
     * @param toLongitude
     */
    private void openBaiduMap(String originalLatitude, String originalLongitude, String toLatitude, String toLongitude) {
        // Checks for the map app's package first, so a missing app only gets a toast. Otherwise a
        // driving-route URI is built with each point as "latitude,longitude", e.g. an origin of
        // 30.1, 120.2 gives "origin=30.1,120.2". A failure to start is only logged.
        if (!isHasApp("com.baidu.BaiduMap")) {
            // 未安装百度地图
            ToastUtil.showToast(context, "未检测到百度地图，请先安装百度地图！");
            return;
        }
        String uriText = "baidumap://map/direction?origin=" + originalLatitude + ","
                + originalLongitude + "&destination=" + toLatitude + ","
                + toLongitude + "&mode=driving";
        // 跳转百度地图路线
        Intent intent = new Intent();
        intent.setData(Uri.parse(uriText));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 在地图上打开高德地图
     *
     * @param originalLatitude
     * @param originalLongitude
     * @param toLatitude
     * @param toLongitude
     */
    private void openMiniMap(String originalLatitude, String originalLongitude, String toLatitude, String toLongitude) {
        // Same check-then-launch pattern, but setPackage pins the intent to the map app's package
        // so no other app answers it; start and end points go as separate lat and lon parameters.
        if (!isHasApp("com.autonavi.minimap")) {
            // 未安装高德地图
            Toast.makeText(context, "未检测到高德地图，请先安装高德地图！", Toast.LENGTH_SHORT).show();
            return;
        }
        String uriText = "amapuri://route/plan/?slat=" + originalLatitude
                + "&slon=" + originalLongitude + "&sname=起点"
                + "&dlat=" + toLatitude
                + "&dlon=" + toLongitude + "&dname=终点"
                + "&dev=0&t=0";
        // 跳转高德地图路线
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse(uriText));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Scans the installed packages for an exact name match. From Android 11 the returned list
     * holds only packages visible to this app under the platform's package-visibility rules, so an
     * installed app that is not visible is reported missing.
     */
    public boolean isHasApp(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (PackageInfo p : packageInfoList) {
                if (p.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null until bindWebView runs, and null again after destroy.
     */
    public SimpleWebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * 设置返回上一页面、打开新页面的回调
     */
    public void setBaseActionListener(BaseActionListener baseActionListener) {
        this.baseActionListener = baseActionListener;
    }

    /**
     * A set listener takes over every navigation decision in shouldOverrideUrlLoading, including
     * sccontrol commands and external schemes.
     */
    public void setOnLoadUrlListener(OnLoadUrlListener l) {
        onLoadUrlListener = l;
    }

    public void setOnRecordAudioListener(OnRecordAudioListener l) {
        onRecordAudioListener = l;
    }

    public void setMediaActionListener(MediaActionListener l) {
        mediaActionListener = l;
    }

    public void setMapListener(MapListener l) {
        mapListener = l;
    }

    /**
     * Host callback for startLocation and stopLocation; destroy clears it.
     */
    private MapListener mapListener;

    /**
     * 返回上一页面、打开新页面的回调
     */
    public static interface BaseActionListener {
        /**
         * When a listener is set, goBack calls this instead of the activity's onBackPressed.
         */
        void back();

        /**
         * Receives the URL exactly as the page passed it, on the UI thread.
         */
        void newPage(String url);
    }

    public static interface OnLoadUrlListener {
        /**
         * Its boolean becomes the result of shouldOverrideUrlLoading; the one call in this class
         * passes null for the query map.
         */
        boolean handleUrlLoading(String url, Map<String, String> queryMap);
    }

    public static interface OnRecordAudioListener {
        /**
         * 开始录音
         */
        void startRecord();

        /**
         * @return 录音文件路径
         */
        String stopRecord();
    }

    public static interface MediaActionListener {
        /**
         * handleMediaChooser acts only on codes 1011 to 1014, so the code passed here decides
         * whether a result can answer a pending upload; the page-callable methods pass 0.
         */
        void pickPhoto(int requestCode);

        void takePhoto(int requestCode);

        void pickVideo(int requestCode);

        void takeVideo(int requestCode);
    }

    public static interface MapListener {
        void startLocation();

        void stopLocation();
    }

    /**
     * 负责监听发送短信的结果
     */
    private class SmsSendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs once per sent part. The text starts as a failure message naming the number and
            // RESULT_OK replaces it; each other listed code appends its constant name. So a send
            // with the radio off ends with the failure text plus "RESULT_ERROR_RADIO_OFF", and an
            // unlisted code ends with "default".
            String action = intent.getAction();
            if (SENT_SMS_ACTION.equals(action)) {
                String phone = intent.getStringExtra(KEY_PHONE_NUM);
                String text = "发送消息给 " + phone + " 出错! ";
                // 发送的结果
                int code = getResultCode();
                switch (code) {
                    case Activity.RESULT_OK:
                        // 短信发送成功
                        text = "发送消息给 " + phone + " 成功!";
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        // 其它错误
                        text += "RESULT_ERROR_GENERIC_FAILURE";
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        // 没有开启服务
                        text += "RESULT_ERROR_NO_SERVICE";
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        // 没有pdu
                        text += "RESULT_ERROR_NULL_PDU";
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        // 没有打开无线设备
                        text += "RESULT_ERROR_RADIO_OFF";
                        break;
                    default:
                        text += "default";
                        break;
                }
                // The toast uses the receiver's own context argument, which shadows the helper's
                // activity field.
                ToastUtil.showToast(context, text);
            }
        }
    }

    public class SimpleWebChromeClient extends WebChromeClient {

        /**
         * Activity used to start pickers and show toasts; the outer helper's destroy clears it.
         */
        private Activity activity;
        /**
         * Single-URI upload callback stored by openFileChooser; the first result path that sees it
         * answers it and clears it.
         */
        private ValueCallback<Uri> mFileUpload;
        /**
         * Multi-URI callback stored by onShowFileChooser. Each stored callback is answered once
         * and then set to null; in the platform WebView, the page cannot open another chooser
         * until the previous callback has been answered.
         */
        private ValueCallback<Uri[]> mFilePathCallback;
        /**
         * 1001 marks the system image picker started by the one-argument openFileChooser;
         * handleOnActivityResult answers 1002.
         */
        private final int REQUEST_CODE_FILE_CHOOSE = 1001;
        private final int REQUEST_CODE_INPUT_FILE_CHOOSE = 1002;
        /**
         * Codes 1011 to 1014 go to the host media actions for uploads; handleMediaChooser ignores
         * every other code.
         */
        private final int REQUEST_CODE_INPUT_FILE_PICK_IMAGE = 1011;
        private final int REQUEST_CODE_INPUT_FILE_TAKE_IMAGE = 1012;
        private final int REQUEST_CODE_INPUT_FILE_PICK_VIDEO = 1013;
        private final int REQUEST_CODE_INPUT_FILE_TAKE_VIDEO = 1014;
        /**
         * Recording returned for audio accept types in onShowFileChooser; set through
         * setVoiceFile.
         */
        private File voiceFile;
        /**
         * Path of the last file made by createImageFile; used when a camera result comes back
         * without a data intent.
         */
        private String mCameraPhotoPath;

        public SimpleWebChromeClient(Activity ac) {
            activity = ac;
        }

        /**
         * Builds "<app folder>/tmp/<random UUID>tmp.jpg" and creates the folder and an empty file.
         * Returns null when the app folder is unknown or creation fails. The path is recorded in
         * mCameraPhotoPath before creation, so it is set even then.
         */
        private File createImageFile() {
            String path = SCFileUtils.bindAppPacketToPath(activity);
            if (path == null) return null;
            File fileDir = new File(path, "tmp");
            File file = new File(fileDir, UUID.randomUUID().toString() + "tmp" + ".jpg");
            mCameraPhotoPath = file.getAbsolutePath();  // 保存路径
            if (!file.exists()) {
                try {
                    if (!fileDir.exists() && !fileDir.mkdirs()) return null;
                    if (!file.createNewFile()) return null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return file;
        }

        public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
            // Returns true for the two request codes this method owns, so the caller can stop
            // there, and false for any other code.
            if (requestCode == REQUEST_CODE_FILE_CHOOSE) {
                if (null == mFileUpload) return true;
                // A cancelled pick, or one with no data, answers the callback with null, which the
                // page sees as no file.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (null != result) {
                    String path = result.getPath();
                    if (!TextUtils.isEmpty(path) && !"content".equals(result.getScheme())) {
                        result = Uri.parse("file:///" + path);
                    }
                }
                mFileUpload.onReceiveValue(result);
                mFileUpload = null;
                return true;
            } else if (requestCode == REQUEST_CODE_INPUT_FILE_CHOOSE) {
                Uri[] results = null;
                // With RESULT_OK and no data intent, the result is the camera file at
                // mCameraPhotoPath; with data, its URI is used. Any other result code answers
                // null.
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        if (mCameraPhotoPath != null) {
                            Log.e(TAG, "camera photo path : " + mCameraPhotoPath);
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    } else {
                        Log.e(TAG, "camera data string : " + mCameraPhotoPath);
                        Uri dataUri = data.getData();
                        if (dataUri != null) {
                            results = new Uri[]{dataUri};
                        }
                    }
                }
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
                return true;
            }
            return false;
        }

        public boolean handleMediaChooser(int requestCode, int resultCode, Uri file) {
            // Only results for the upload codes 1011 to 1014 are handled. A page-triggered action
            // with code 0 returns false here and leaves any pending callback alone.
            if (REQUEST_CODE_INPUT_FILE_PICK_IMAGE != requestCode
                    && REQUEST_CODE_INPUT_FILE_TAKE_IMAGE != requestCode
                    && REQUEST_CODE_INPUT_FILE_PICK_VIDEO != requestCode
                    && REQUEST_CODE_INPUT_FILE_TAKE_VIDEO != requestCode
            ) {
                return false;
            }

            // On success the same URI goes to every pending callback; a null URI brings a toast
            // but is still passed on. Any other result code answers both callbacks with null.
            if (Activity.RESULT_OK == resultCode) {
                if (null == file) {
                    Log.e(TAG, "file=null");
                    ToastUtil.showToast(activity, "拍摄失败");
                }
                if (null != mFileUpload) {
                    mFileUpload.onReceiveValue(file);
                    mFileUpload = null;
                }

                if (null != mFilePathCallback) {
                    mFilePathCallback.onReceiveValue(new Uri[]{file});
                    mFilePathCallback = null;
                }
            } else {
                if (null != mFileUpload) {
                    mFileUpload.onReceiveValue(null);
                    mFileUpload = null;
                }

                if (null != mFilePathCallback) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
            }
            return false;
        }

        public boolean handleMediaChooser(int requestCode, int resultCode, Uri[] file) {
            // Uses the same code filter as the single-URI form; on success only the multi-URI
            // callback is answered, with the array as given.
            if (REQUEST_CODE_INPUT_FILE_PICK_IMAGE != requestCode
                    && REQUEST_CODE_INPUT_FILE_TAKE_IMAGE != requestCode
                    && REQUEST_CODE_INPUT_FILE_PICK_VIDEO != requestCode
                    && REQUEST_CODE_INPUT_FILE_TAKE_VIDEO != requestCode
            ) {
                return false;
            }

            if (Activity.RESULT_OK == resultCode) {
                if (null == file) {
                    Log.e(TAG, "file=null");
                    ToastUtil.showToast(activity, "拍摄失败");
                }
                if (null != mFilePathCallback) {
                    mFilePathCallback.onReceiveValue(file);
                    mFilePathCallback = null;
                }
            } else {
                if (null != mFileUpload) {
                    mFileUpload.onReceiveValue(null);
                    mFileUpload = null;
                }

                if (null != mFilePathCallback) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
            }
            return false;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.e(TAG, "onShowFileChooser");
            // A previous chooser left unanswered is answered with null before the new callback is
            // stored, so that chooser is released.
            if (null != mFilePathCallback) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            if (null != mediaActionListener) {
                String mediaType;
                if (fileChooserParams.getAcceptTypes() == null || fileChooserParams.getAcceptTypes().length == 0) {
                    mediaType = "image/*";
                } else {
                    mediaType = fileChooserParams.getAcceptTypes()[0];
                }
                Log.e(TAG, "-------------:" + mediaType);
                List<String> filterTypes = Arrays.asList(fileChooserParams.getAcceptTypes());
                if (fileChooserParams.getAcceptTypes() != null) {
                    for (int i = 0; i < fileChooserParams.getAcceptTypes().length; i++) {
                        Log.e(TAG, "-------size:" + filterTypes.size() +
                                " ,i=" + i + " ,type=" + fileChooserParams.getAcceptTypes()[i]);
                    }
                }

                // Audio is answered at once from voiceFile, with no picker; if no recording
                // exists, both callbacks get null and a toast is shown.
                if (mediaType != null && mediaType.startsWith("audio/")) {
                    if (voiceFile != null && voiceFile.exists()) {
                        final Uri result = Uri.fromFile(voiceFile);

                        if (null != mFileUpload) {
                            mFileUpload.onReceiveValue(result);
                            mFileUpload = null;
                        }

                        if (null != mFilePathCallback) {
                            mFilePathCallback.onReceiveValue(new Uri[]{result});
                            mFilePathCallback = null;
                        }
                    } else {
                        if (null != mFileUpload) {
                            mFileUpload.onReceiveValue(null);
                            mFileUpload = null;
                        }

                        if (null != mFilePathCallback) {
                            mFilePathCallback.onReceiveValue(null);
                            mFilePathCallback = null;
                        }
                        ToastUtil.showToast(activity, "录音文件未找到");
                    }
                } else if (filterTypes.size() > 0) {
                    showNormalPhotoDialog();
                } else if ("image/*".equals(mediaType)) {
                    mediaActionListener.pickPhoto(REQUEST_CODE_INPUT_FILE_PICK_IMAGE);
                } else if ("image/take".equals(mediaType)) {
                    mediaActionListener.takePhoto(REQUEST_CODE_INPUT_FILE_TAKE_IMAGE);
                } else if (mediaType.contains("image/")) {
                    mediaActionListener.pickPhoto(REQUEST_CODE_INPUT_FILE_PICK_IMAGE);
                } else if ("video/*".equals(mediaType)) {
                    mediaActionListener.pickVideo(REQUEST_CODE_INPUT_FILE_PICK_VIDEO);
                } else if ("video/take".equals(mediaType)) {
                    mediaActionListener.takeVideo(REQUEST_CODE_INPUT_FILE_TAKE_VIDEO);
                } else {
                    mFilePathCallback = null;
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                // Returning true tells the WebView the callback will be answered later, from the
                // dialog or from a media result.
                return true;
            }

            // Without a media listener the default chooser handling is used.
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        /**
         * 设置录音文件位置
         *
         * @param voice
         */
        public void setVoiceFile(File voice) {
            voiceFile = voice;
        }

        /**
         * The dialog and its click handler are built once and kept in the outer helper's field.
         * Positions follow stringItems: 0 takes a photo, 1 picks a photo, 2 records a video, 3
         * picks a video, and 4 (cancel) answers the pending callbacks with null.
         */
        private void showNormalPhotoDialog() {
            if (null == normalListDialog) {
                final String[] stringItems = {"拍照", "本地相册", "录像", "本地视频", "取消"};
                normalListDialog = new NormalListDialog(activity, stringItems);
                normalListDialog.widthScale(0.75f);//显示宽度 :手机屏幕宽度*0.75
                normalListDialog.cornerRadius(4);//圆角角度
                normalListDialog.title("请选择");
                normalListDialog.showAnim(new BounceTopEnter())
                        .dismissAnim(new SlideBottomExit())
                        .itemTextSize(16);

                normalListDialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                mediaActionListener.takePhoto(REQUEST_CODE_INPUT_FILE_TAKE_IMAGE);
                                normalListDialog.dismiss();
                                break;
                            case 1:
                                mediaActionListener.pickPhoto(REQUEST_CODE_INPUT_FILE_PICK_IMAGE);
                                normalListDialog.dismiss();
                                break;
                            case 2:
                                mediaActionListener.takeVideo(REQUEST_CODE_INPUT_FILE_TAKE_VIDEO);
                                normalListDialog.dismiss();
                                break;
                            case 3:
                                mediaActionListener.pickVideo(REQUEST_CODE_INPUT_FILE_PICK_VIDEO);
                                normalListDialog.dismiss();
                                break;
                            default:
                                if (null != mFileUpload) {
                                    mFileUpload.onReceiveValue(null);
                                    mFileUpload = null;
                                }

                                if (null != mFilePathCallback) {
                                    mFilePathCallback.onReceiveValue(null);
                                    mFilePathCallback = null;
                                }
                                normalListDialog.dismiss();
                        }
                    }
                });
                // Back and outside taps cannot dismiss the dialog, so the only way out is an item.
                // The pending callback is therefore either handed to a media action or answered
                // with null.
                normalListDialog.setCancelable(false);
                normalListDialog.setCanceledOnTouchOutside(false);
            }
            normalListDialog.show();
        }


        /**
         * Opens the system content picker for images with request code 1001; the result returns
         * through handleOnActivityResult.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.e(TAG, "openFileChooser1");
            this.mFileUpload = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_CODE_FILE_CHOOSE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.e(TAG, "openFileChooser2");
            // Delegates with no capture value.
            openFileChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            Log.e(TAG, "openFileChooser3");
            this.mFileUpload = uploadMsg;

            // "audio/" followed by a name picks the file of that name in the app's voice folder.
            // "audio/rec1.aac" looks for "<app folder>/voice/rec1.aac", while "audio/../x"
            // resolves outside the folder and is refused; an empty name only shows a toast.
            if (acceptType != null && acceptType.startsWith("audio/")) {
                String name = acceptType.substring("audio/".length());
                if (!TextUtils.isEmpty(name)) {
                    File file = null;
                    // Any exception while building or resolving the path leaves file null, which
                    // leads to the not-found branch.
                    try {
                        file = new File(new File(SCFileUtils.bindAppPacketToPath(activity), "voice"), name);
                        if (!inVoiceFolder(activity, file)) {
                            file = null;
                        }
                    } catch (Exception e) {
                    }
                    if (file != null && file.exists()) {
                        Uri result = Uri.fromFile(file);
                        mFileUpload.onReceiveValue(result);
                        mFileUpload = null;
                    } else {
                        ToastUtil.showToast(activity, "获取的文件不存在");
                        mFileUpload.onReceiveValue(null);
                        mFileUpload = null;
                    }
                } else {
                    ToastUtil.showToast(activity, "地址无效");
                }
            } else if ("image/*".equals(acceptType)) {
                mediaActionListener.pickPhoto(REQUEST_CODE_INPUT_FILE_PICK_IMAGE);
            } else if ("image/take".equals(acceptType)) {
                mediaActionListener.takePhoto(REQUEST_CODE_INPUT_FILE_TAKE_IMAGE);
            } else if ("video/*".equals(acceptType)) {
                mediaActionListener.pickVideo(REQUEST_CODE_INPUT_FILE_PICK_VIDEO);
            } else if ("video/take".equals(acceptType)) {
                mediaActionListener.takeVideo(REQUEST_CODE_INPUT_FILE_TAKE_VIDEO);
            } else {
                mFileUpload.onReceiveValue(null);
                mFileUpload = null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only logs load progress.
            Log.e(TAG, "----------------已加载：" + newProgress);
        }
    }
}
