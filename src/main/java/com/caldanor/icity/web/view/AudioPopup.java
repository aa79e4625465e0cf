/*
 * Records audio in a dimmed popup and hands the result back as a Uri. The start button toggles a
 * RecordUtils recorder, bound to the VoiceWave view, between starting and stopping. The use button
 * stops recording, converts the recorder's file to a Uri and passes it, or null when there is no
 * file, to the OnGetData listener. The return button reports null. Every exit goes through
 * onDismiss, which releases the recorder and restores the window's opacity.
 */
package com.caldanor.icity.web.view;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.caldanor.icity.base.popuwindow.BasePopupWindow;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.view.toast.ToastUtils;
import com.caldanor.icity.web.R;
import com.caldanor.icity.web.util.RecordUtils;
import com.caldanor.icity.web.util.UriUtils;

import java.io.File;

public class AudioPopup extends BasePopupWindow {
    private Activity activity;
    private RecordUtils recordUtils;
    private Boolean isStart = false;
    /**
     * Set through setOnData. It must be set before any button is tapped, because all three click
     * handlers call it without a null check.
     */
    OnGetData mOnGetData;

    public AudioPopup(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height);
        this.activity = activity;
        backgroundAlpha(0.4f);
        initData(contentView);

    }

    private void initData(View contentView) {
        Button btn_start = contentView.findViewById(R.id.btn_start);
        Button btn_play = contentView.findViewById(R.id.btn_play);
        ImageView iv_return = contentView.findViewById(R.id.iv_return);
        VoiceWave videoView = contentView.findViewById(R.id.videoView);

        // Created once per popup and released by destroy in onDismiss.
        recordUtils = new RecordUtils(activity, videoView);

        iv_return.setOnClickListener(v -> {
            mOnGetData.onDataCallBack(null);
            onDismiss();
        });
        // isStart tracks whether a recording is running, so one button toggles. The first tap
        // starts recording and relabels the button stop; the second tap stops it and restores the
        // record label.
        btn_start.setOnClickListener(v -> {
            if (isStart) {
                isStart = false;
                stopAudio();
                btn_start.setText("录音");
            } else {
                isStart = true;
                startAudio();
                btn_start.setText("停止");
            }
        });
        btn_play.setOnClickListener(v -> {
            // Stopping first ends the recording before its file is read, even if the user never
            // tapped stop.
            stopAudio();
            File file = recordUtils.getRecorderFile();
            if (file != null) {
                Uri uri = UriUtils.file2Uri(file);
                mOnGetData.onDataCallBack(uri);
            } else {
                mOnGetData.onDataCallBack(null);
            }
            onDismiss();
        });
    }


    /**
     * 开始录音
     */
    private void startAudio() {
        recordUtils.startRecorder(new RecordUtils.OnRecordListener() {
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
        recordUtils.stopRecord(new RecordUtils.OnRecordListener() {
            @Override
            public void onRecordSuccess() {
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
        void onDataCallBack(Uri data);
    }
}
