/*
 * Shows a web page in a com.tencent.smtt WebView and serves the page's native requests:
 * JavascriptHelper is bound to the view and calls back into this activity as its listener for
 * navigation, photo and video capture, location and audio recording. Results come back through
 * onActivityResult and reach the page either through the helper's chrome client or as a
 * javascript: call. The pick/take methods set mediaRequestCode and storageFile, which
 * onActivityResult reads later, so a capture must be started through them. startRecord and
 * stopRecord share the recorder and tmpFile fields and are meant to be called as a pair.
 */
package cn.velvirio.sc_uni_app.view.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velvirio.sc_uni_app.R;
import cn.velvirio.sc_uni_app.SipManager;
import cn.velvirio.sc_uni_app.utils.StorageUtil;
import cn.velvirio.sc_uni_app.view.base.BaseActivity;
import cn.velvirio.sc_uni_app.vo.DataModel;
import cn.jaldevel.sc_sip.SipConfigurationService;
import cn.jaldevel.sc_sip.SipContext;
import cn.jaldevel.sc_sip.utils.ToastUtil;
import cn.jaldevel.utils.PhoneUtils;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;

import velvirio.cn.sc_base.SCFileUtils;
import velvirio.cn.sc_base.SCLog;

public class WebViewActivity extends BaseActivity implements JavascriptHelper.BaseActionListener, JavascriptHelper.MediaActionListener, JavascriptHelper.MapListener, JavascriptHelper.OnRecordAudioListener {

    /**
     * Intent extra holding the URL loaded in initView; the static newPage builds this value with
     * the host prefix and token.
     */
    public static final String EXTRA_LOAD_URL = "extra_load_url.WebViewActivity";

    private static final String TAG = "WebViewActivity";
    /**
     * Intent extra that selects the title; a missing extra reads as 0, which picks the first
     * title.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE.WebViewActivity";

    private TextView tvTitle;
    private WebView webView;

    private JavascriptHelper javascriptHelper;
    private BroadcastReceiver locationReceiver;

    private MediaRecorder recorder;
    private File tmpFile;
    /**
     * These fixed codes are used only when the page passes request code 0; onActivityResult
     * answers them by calling shot.getPhotoSrc or shot.getVideoSrc in the page.
     */
    public final int REQUEST_CODE_PICK_IMAGE = 101;//系统相册返回码
    public final int REQUEST_CODE_TAKE_IMAGE = 102;//系统相机返回码
    public final int REQUEST_CODE_PICK_VIDEO = 103;//系统视频选择返回码
    public final int REQUEST_CODE_TAKE_VIDEO = 104;//系统视频录制返回码
    /**
     * Camera output file set by takePhoto/takeVideo and cleared to null by the pick methods; used
     * as the result when the returned Intent is null.
     */
    private File storageFile = null;
    /**
     * Request code the page passed for the current capture; 0 means the fixed REQUEST_CODE_* path
     * handles the result instead of the chrome client.
     */
    private int mediaRequestCode = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initView() {
        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.fl_container);
        String initLoadUrl = getIntent().getStringExtra(EXTRA_LOAD_URL);
        // Values outside 0 to 4 leave the title from the layout unchanged.
        if (getIntent().getIntExtra(EXTRA_TYPE, 0) == 0) {
            tvTitle.setText("事件上报");
        } else if (getIntent().getIntExtra(EXTRA_TYPE, 0) == 1) {
            tvTitle.setText("事件列表");
        }else if (getIntent().getIntExtra(EXTRA_TYPE, 0) == 2) {
            tvTitle.setText("预案任务");
        }else if (getIntent().getIntExtra(EXTRA_TYPE, 0) == 3) {
            tvTitle.setText("事件任务");
        }else if (getIntent().getIntExtra(EXTRA_TYPE, 0) == 4) {
            tvTitle.setText("防汛地图");
        }
        javascriptHelper = new JavascriptHelper(this);
        // The listeners are set after the view is bound, and the URL is loaded only when it is
        // non-empty, so a missing extra leaves a blank page.
        javascriptHelper.bindWebView(webView, initLoadUrl);
        javascriptHelper.setBaseActionListener(this);
        javascriptHelper.setMediaActionListener(this);
        javascriptHelper.setOnRecordAudioListener(this);
        if (!TextUtils.isEmpty(initLoadUrl)) {
            Log.w(TAG, "WebView loadUrl : " + initLoadUrl);
            webView.loadUrl(initLoadUrl);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initReceiver();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onStop() {
        destroyReceiver();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (javascriptHelper != null) {
            javascriptHelper.destroy();
            javascriptHelper = null;
        }
        if (webView != null) {
            // The view is detached from its parent and its children are removed before destroy, so
            // the layout keeps no reference to a destroyed WebView.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Releases a recorder that stopRecord never ended, so the microphone is freed when the
        // activity goes away.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    private void initReceiver() {

    }

    private void destroyReceiver() {
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            // Going back prefers the cached copy of the previous page; the setting stays on the
            // view for later loads as well.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chrome client gets the first chance at every result; when it reports the result
        // handled, nothing below runs.
        if (javascriptHelper.getWebChromeClient().handleOnActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Only results for the page-supplied code reach this branch. For example, pickPhoto(5)
        // stores 5 and launches with 5, so it lands here; pickPhoto(0) stores 0 and launches with
        // 101, so it skips to the fixed-code block.
        if (requestCode == mediaRequestCode && mediaRequestCode != 0) {
            // A null Intent is treated as a camera capture whose output went to storageFile; for a
            // gallery pick storageFile is null, so this gives null.
            Uri resultUri = data == null ? (storageFile == null ? null : Uri.fromFile(storageFile)) : data.getData();
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                Uri[] results = null;
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                // A single data string takes priority over a multi-item ClipData result when both
                // are present.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
                if (javascriptHelper.getWebChromeClient().handleMediaChooser(requestCode, resultCode, results)) {
                    return;
                }
            } else {
                if (javascriptHelper.getWebChromeClient().handleMediaChooser(requestCode, resultCode, resultUri)) {
                    return;
                }
            }
        }


        // Handles the fixed codes, reached only with RESULT_OK; cancelled or failed results fall
        // through to super with no call into the page.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_PICK_IMAGE || requestCode == REQUEST_CODE_TAKE_IMAGE || requestCode == REQUEST_CODE_PICK_VIDEO || requestCode == REQUEST_CODE_TAKE_VIDEO)) {

            File file = PhoneUtils.getActivyResultMediaFile(this, storageFile, data);
            if (file == null || !file.exists()) {
                Log.e(TAG, "file=null");
                ToastUtil.showToast(this, "拍摄失败");
                return;
            }
            String callJsStr = null;
            if (requestCode == REQUEST_CODE_PICK_IMAGE || requestCode == REQUEST_CODE_TAKE_IMAGE) {
                callJsStr = "javascript:shot.getPhotoSrc('android://image" + file.getPath() + "');";
            } else if (requestCode == REQUEST_CODE_PICK_VIDEO || requestCode == REQUEST_CODE_TAKE_VIDEO) {
                callJsStr = "javascript:shot.getVideoSrc('android://video" + file.getPath() + "');";
            }

            JavascriptHelper.callJs(webView, callJsStr, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.w(TAG, "callJS : " + value);
                }
            });
        }
        // Runs for every result that no earlier branch returned on.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void back() {
        super.onBack(null);
    }

    @Override
    public void newPage(String url) {
        newPage(this, sipContext, url);
    }

    public static void newPage(Context context, SipContext sipContext, String url) {
        String urlHost = getUrlHost(context, sipContext);
        if (!TextUtils.isEmpty(urlHost)&&!TextUtils.isEmpty(DataModel.getInstance().token)) {
            url = urlHost + url;
            // A plain substring test, so any URL already containing "token" anywhere, even in its
            // path, gets no token appended.
            if (!url.contains("token")) {
                if (url.contains("?")) {
                    url += ("&token=" + DataModel.getInstance().token);
                } else {
                    url += ("?token=" + DataModel.getInstance().token);
                }
            }
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(EXTRA_LOAD_URL, url);
            context.startActivity(intent);
        }
    }

    public static String getUrlHost(Context context, SipContext sipContext) {
        SipConfigurationService sipConfigurationService = sipContext.getConfigurationService();
        String sipServerAddress = sipConfigurationService.getString("ACCOUTHOST.AppConfigurationEntry", "");
        int sipServerPort = sipConfigurationService.getInt("ACCOUTPORT.AppConfigurationEntry", 8080);
        String sipServerAddressLocal = sipConfigurationService.getString("ACCHOST.AppConfigurationEntry", "");
        int sipServerPortLocal = sipConfigurationService.getInt("ACCPORT.AppConfigurationEntry", 8080);
        if (SipManager.getInstance().isInner() && !TextUtils.isEmpty(sipServerAddressLocal)) {
            return "http://" + sipServerAddressLocal + ":" + sipServerPortLocal + "/info-report-app";
        } else if (!TextUtils.isEmpty(sipServerAddress)) {
            return "http://" + sipServerAddress + ":" + sipServerPort + "/info-report-app";
        } else {
            return null;
        }
    }


    @Override
    public void pickPhoto(int requestCode) {
        mediaRequestCode = requestCode;
        storageFile = null;
        // Request code 0 is replaced by the fixed gallery code so the result takes the fixed-code
        // path.
        PhoneUtils.pickPhoto(this, requestCode == 0 ? REQUEST_CODE_PICK_IMAGE : requestCode);
    }

    @Override
    public void takePhoto(int requestCode) {
        mediaRequestCode = requestCode;
        // Camera output goes to a file created up front; its Uri is handed to the camera, and the
        // File is kept for onActivityResult.
        storageFile = StorageUtil.getPictureOutputFile(context);
        PhoneUtils.takePhoto(this, StorageUtil.getUriForFile(getApplicationContext(), storageFile), requestCode == 0 ? REQUEST_CODE_TAKE_IMAGE : requestCode);
    }

    @Override
    public void pickVideo(int requestCode) {
        mediaRequestCode = requestCode;
        storageFile = null;
        PhoneUtils.pickVideo(this, requestCode == 0 ? REQUEST_CODE_PICK_VIDEO : requestCode);
    }

    @Override
    public void takeVideo(int requestCode) {
        mediaRequestCode = requestCode;
        storageFile = StorageUtil.getVideoOutputDirFile(context);
        // The numeric arguments are passed unchanged to PhoneUtils.takeVideo.
        PhoneUtils.takeVideo(this, storageFile.getAbsolutePath(), requestCode == 0 ? REQUEST_CODE_TAKE_VIDEO : requestCode, 60, 1024 * 1024, 640, 480, false);
    }

    @Override
    public void startLocation() {
        initReceiver();
    }

    @Override
    public void stopLocation() {
        destroyReceiver();
    }

    @Override
    public void startRecord() {
        // A recording still running is stopped and released before a new one starts, so only one
        // MediaRecorder exists at a time.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        // The previous recording file is deleted here, including one already handed to the chrome
        // client by stopRecord.
        if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
            tmpFile = null;
        }
        tmpFile = getRecordFile();
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then format, then encoder, then output file,
        // then prepare; a different order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(tmpFile.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            SCLog.e(TAG, e.toString());
            recorder.release();
            recorder = null;
            return;
        }
        Log.e(TAG, "------start---------" + tmpFile.getAbsolutePath());
        recorder.start();
    }

    private File getRecordFile() {
        // Names the file from the current time in milliseconds under the "voice" folder, for
        // example voice/<millis>.aac, and returns null if the file cannot be created.
        File rootFile = new File(SCFileUtils.bindAppPacketToPath(context));
        File voiceAndFileDir = new File(rootFile,"voice");
        File RecordFile = new File(voiceAndFileDir, System.currentTimeMillis() + ".aac");
        if (!RecordFile.exists()) {
            if (!SCFileUtils.createFile(RecordFile)) {
                return null;
            }
        }
        return RecordFile;
    }

    @Override
    public String stopRecord() {
        // Returns null when no recording file exists, so calling stopRecord without startRecord is
        // harmless.
        if (tmpFile == null || !tmpFile.exists()) {
            return null;
        }
        if (recorder != null) {
            boolean stopped = false;
            try {
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                recorder.setPreviewDisplay(null);
                // stop throws a RuntimeException when no valid audio was captured, for example
                // when it is called right after start; in that case stopped stays false.
                recorder.stop();
                stopped = true;
            } catch (IllegalStateException e) {
                Log.i("Exception", Log.getStackTraceString(e));
            } catch (RuntimeException e) {
                Log.i("Exception", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.i("Exception", Log.getStackTraceString(e));
            }
            // The recorder is reset and released whether stop succeeded or not, so the microphone
            // is always freed here.
            recorder.reset();
            recorder.release();
            recorder = null;
            // A failed stop leaves an unusable file, so it is deleted and the page receives null.
            if (!stopped) {
                tmpFile.delete();
                tmpFile = null;
                return null;
            }
            // On success the file is handed to the chrome client and a non-null string is returned
            // to the page.
            javascriptHelper.getWebChromeClient().setVoiceFile(tmpFile);
            Log.e(TAG, "------stop----------" + tmpFile.getAbsolutePath());
            return "amr";
        }
        return null;
    }
}
