/*
 * Compresses a video in a popup that shows progress, then hands the result back to the web layer.
 * There are two entry paths. The file-path constructor compresses at medium quality into a name
 * taken from the compressVideo preference, Base64-encodes the output on a background thread and
 * sends it as a video LifeJSBean to the bridge web view, one without a video when compression
 * fails. The Uri constructor compresses at low quality into a timestamped .mp4 and returns the
 * output's Uri through the file chooser's ValueCallback (null when compression fails). In both
 * paths the window dims when compression starts and returns to full opacity, with the popup
 * closed, on success or failure.
 */
package com.caldanor.icity.web.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.image.BitmapUtil;
import com.caldanor.icity.base.view.toast.ToastUtils;
import com.caldanor.icity.web.AbstractBridgeWebView;
import com.caldanor.icity.web.R;
import com.caldanor.icity.web.module.DataBean;
import com.caldanor.icity.web.module.LifeJSBean;
import com.caldanor.icity.web.util.UriUtils;
import com.caldanor.icity.web.videocompressor.VideoCompress;

import java.io.File;

public class CompressPopup extends BasePopupWindow {
    private String TAG = "CompressPopup";
    private long startTime, endTime;
    private Activity activity;
    private ProgressBar progressBar;
    private AbstractBridgeWebView bridgeWebview;
    /**
     * Holds the output path on success. In the file-path flow the background thread then
     * overwrites it with the Base64 text of that file.
     */
    private String compressPath;//压缩路径
    /**
     * Set only by the Uri constructor; the file-path flow leaves it null and never reads it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Set only by the file-path constructor, which assigns it before calling initData, which reads
     * it.
     */
    private String filePath;

    public CompressPopup(View contentView, int width, int height, String filePath, AbstractBridgeWebView bridgeWebview, Activity activity) {
        super(contentView, width, height);
        this.filePath = filePath;
        this.bridgeWebview = bridgeWebview;
        this.activity = activity;
        initData(contentView);
    }

    public CompressPopup(View contentView, int width, int height, AbstractBridgeWebView bridgeWebview, Activity activity, Uri uri, ValueCallback<Uri[]> mUploadCallbackAboveL) {
        super(contentView, width, height);
        this.bridgeWebview = bridgeWebview;
        this.activity = activity;
        this.mUploadCallbackAboveL = mUploadCallbackAboveL;
        initData(contentView, uri);
    }

    private void initData(View contentView, Uri uri) {
        progressBar = contentView.findViewById(R.id.progressBar);
        compress(uri);
    }

    private void initData(View contentView) {
        progressBar = contentView.findViewById(R.id.progressBar);
        compress(filePath);
    }


    /**
     * 视频压缩
     */
    private void compress(String filePath) {
        // The destination sits in Android/media/<package> on external storage, named out_VID_
        // followed by the stored compressVideo value, with no extension added here.
        String outfilePath = BaseApplication.getmSpHelper().readStringPreference("compressVideo");
        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "media" + File.separator + activity.getPackageName() + File.separator +
                "out_" + "VID_" + outfilePath;
        VideoCompress.compressVideoMedium(filePath, destPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                LogProxy.e(TAG, "onStart");
                startTime = System.currentTimeMillis();
                backgroundAlpha(0.4f);
            }

            @Override
            public void onSuccess() {
                LogProxy.e(TAG, "onSuccess");
                endTime = System.currentTimeMillis();
                compressPath = destPath;

                // Encoding runs on a new thread, so the popup dismisses below without waiting for
                // it. The JSON payload, with type video and an empty reqid, is sent from that
                // thread only if the web view is present.
                new Thread(() -> {
                    compressPath = BitmapUtil.file2Base64(compressPath);
                    sendVideo(compressPath);
                }).start();
                backgroundAlpha(1f);
                dismiss();
            }

            @Override
            public void onFail() {
                LogProxy.e(TAG, "onFail");
                // The page gets the video message without a video, as the Uri flow's chooser gets
                // null.
                sendVideo(null);
                backgroundAlpha(1f);
                dismiss();
            }

            @Override
            public void onProgress(float percent) {
                LogProxy.e(TAG, "onProgress-------->" + percent);
                // percent is rounded to the nearest integer for the bar, for example 42.6 becomes
                // 43.
                progressBar.setProgress(Math.round(percent));
            }
        });
    }

    /** Sends the page a video message (type video, empty reqid) when the web view is present. */
    private void sendVideo(String video) {
        LifeJSBean lifeJSBean = new LifeJSBean();
        lifeJSBean.setType("video");
        lifeJSBean.setReqid("");

        DataBean dataBean = new DataBean();
        dataBean.setVideo(video);
        lifeJSBean.setData(dataBean);

        LogProxy.e(TAG, "" + JSON.toJSONString(lifeJSBean));
        if (bridgeWebview != null) {
            bridgeWebview.executeCallback(JSON.toJSONString(lifeJSBean));
        }
    }

    /**
     * Uri格式压缩视频
     */
    private void compress(Uri uri) {
        // The output name uses the current time to keep it distinct, for example out_VID_ followed
        // by the millisecond timestamp and .mp4.
        File file = UriUtils.uri2File(uri);
        String filePath = file.getPath();
        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "media" + File.separator + activity.getPackageName() + File.separator +
                "out_" + "VID_" + System.currentTimeMillis() + ".mp4";
        VideoCompress.compressVideoLow(filePath, destPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                LogProxy.e(TAG, "onStart");
                startTime = System.currentTimeMillis();
                backgroundAlpha(0.4f);
            }

            @Override
            public void onSuccess() {
                LogProxy.e(TAG, "onSuccess");
                ToastUtils.show("视频压缩成功");
                endTime = System.currentTimeMillis();
                compressPath = destPath;
                LogProxy.e(TAG, compressPath);
                File file = FileUtils.getFileByPath(compressPath);
                // The chooser callback receives a single-element array holding the compressed
                // file's Uri instead of the original one.
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{UriUtils.file2Uri(file)});
                backgroundAlpha(1f);
                dismiss();
            }

            @Override
            public void onFail() {
                LogProxy.e(TAG, "onFail");
                mUploadCallbackAboveL.onReceiveValue(null);
                backgroundAlpha(1f);
                dismiss();
            }

            @Override
            public void onProgress(float percent) {
                LogProxy.e(TAG, "onProgress-------->" + percent);
                progressBar.setProgress(Math.round(percent));

            }
        });
    }

    /**
     * 设置背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
