/*
 * Records audio in a dimmed popup and returns it to the caller as a Base64 string. The start
 * button toggles recording through AudioRecordUtils; stopping also closes the popup without
 * reporting any data. The use button stops recording, reads the recorder's file, encodes it with
 * fileToBase64 and passes the text, or null when there is no file, to the OnGetData listener
 * before closing. onDismiss releases the recorder and restores the activity window's full opacity.
 */
package com.caldanor.icity.web.view;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.view.toast.ToastUtils;
import com.caldanor.icity.web.R;
import com.caldanor.icity.web.util.AudioRecordUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import java.util.Base64;

public class AudioRecordPopup extends BasePopupWindow {
    private Activity activity;
    private AudioRecordUtils recordUtils;
    private Boolean isStart = false;
    /**
     * Must be set through setOnData before the use button is tapped, since its handler calls it
     * without a null check.
     */
    OnGetData mOnGetData;

    public AudioRecordPopup(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height);
        this.activity = activity;
        backgroundAlpha(0.4f);
        initData(contentView);

    }

    private void initData(View contentView) {
        Button btn_start = contentView.findViewById(R.id.btn_start);
        Button btn_play = contentView.findViewById(R.id.btn_play);
        ImageView img = contentView.findViewById(R.id.img);
        Glide.with(activity).load(R.drawable.web_audiopower).into(img);

        recordUtils = new AudioRecordUtils(activity);
        btn_start.setOnClickListener(v -> {
            // When already recording, this tap stops and then dismisses the popup at once, so
            // nothing is delivered through the listener on this path. Only the use button returns
            // data.
            if (isStart) {
                isStart = false;
                stopAudio();
                btn_start.setText("录音");
                onDismiss();
            } else {
                isStart = true;
                startAudio();
                btn_start.setText("停止");
            }
        });
        btn_play.setOnClickListener(v -> {
            // Stop is issued before the file is read, so the recorder has ended its output first.
            stopAudio();
            File file = recordUtils.getRecorderFile();
            if (file != null) {
                mOnGetData.onDataCallBack(fileToBase64(file));
            } else {
                mOnGetData.onDataCallBack(null);
            }
            onDismiss();
        });
    }

    /**
     * 读取音频文件，并转成Base64编码，失败时返回空串
     */
    public String fileToBase64(File file) {
        // Reads the file into a buffer sized by available(), encodes it and logs the full encoded
        // text. The result is the encoded string on success or an empty string on any exception;
        // both paths assign base64, so the starting null is never returned.
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            in.close();

            base64 = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(bytes);

            LogProxy.i("AudioRecord", "fileToBase64 = " + base64);
        } catch (Exception e) {
            LogProxy.e("AudioRecord", "fileToBase64 error:" + e.getMessage());
            base64 = "";
        }

        return base64;
    }

    /**
     * 开始录音
     */
    private void startAudio() {
        recordUtils.startRecorder(new AudioRecordUtils.OnRecordListener() {
            @Override
            public void onRecordSuccess() {
            }

            @Override
            public void onRecordFail() {
                LogProxy.e("startAudio", "录音失败请重新录音");
            }
        });
    }

    /**
     * 停止录音
     */
    private void stopAudio() {
        recordUtils.stopRecord(new AudioRecordUtils.OnRecordListener() {
            @Override
            public void onRecordSuccess() {
                LogProxy.e("stopAudio", "录音结束");
            }

            @Override
            public void onRecordFail() {
                LogProxy.e("stopAudio", "录音失败请重新录音");
            }
        });
    }

    /**
     * 播放录音
     */
    private void playAudio() {
        recordUtils.clickPlay((mp, what, extra) -> {
            ToastUtils.show("播放失败");
            return false;
        });
    }

    /**
     * 关闭界面
     */
    public void onDismiss() {
        isStart = false;
        recordUtils.destroy();
        backgroundAlpha(1f);
        dismiss();
    }

    /**
     * 设置背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public void setOnData(OnGetData mOnGetData) {
        this.mOnGetData = mOnGetData;
    }

    public interface OnGetData {
        /**
         * Receives Base64 text, an empty string when encoding failed, or null when the recorder
         * had no file.
         */
        void onDataCallBack(String data);
    }
}
