package com.caldanor.icity.feedback.contract;

import com.caldanor.icity.base.mvp.BasePresenter;
import com.caldanor.icity.base.mvp.BaseView;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.caldanor.icity.feedback.aiassistant.Visitable;
import com.caldanor.icity.feedback.aiassistant.bean.JiNanAIAssistantResponseBean;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import org.json.JSONObject;

public interface FeedbackAIAssistantContract {
    interface View extends BaseView<Object> {
        void initTitle();  // OVR?
        boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent);  // OVR?
        void showData(Visitable visitable, String showPosition);  // OVR?
        void showError(String errorMsg, String showPosition);  // OVR?
        void showItemLoading(String showPosition);  // OVR?
        void dismissItemLoading();  // OVR?
        void showFirstData(Visitable visitable);  // OVR?
        void onGetApplicationInfo(String id, JSONObject data);  // OVR?
        void initIntent();  // OVR?
        void onVolumeChanged(int i, byte[] bytes);  // OVR?
        void onBeginOfSpeech();  // OVR?
        void onEndOfSpeech();  // OVR?
        void onResult(RecognizerResult recognizerResult, boolean b);  // OVR?
        void onError(SpeechError speechError);  // OVR?
        void onEvent(int i, int i1, int i2, Bundle bundle);  // OVR?
        void setChangedUrl(String url);  // OVR?
        void doOnPageStarted();  // OVR?
        void doOnPageFinished();  // OVR?
        void doOnReceivedSslError();  // OVR?
        void doOnReceivedError(int errorCode);  // OVR?
        String getTitleName();  // OVR?
        void onTagClick(JiNanAIAssistantResponseBean.Label label);  // OVR?
        void onReceive(Context context, Intent intent);  // OVR?
        void showLoading();  // OVR?
        void hideLoading();  // OVR?
        View getRootView();  // OVR?
        Object dispatch2NativeMsg(String action, JSONObject data);  // OVR?
        void onWebViewActivityResult(int requestCode, int resultCode, Intent data);  // OVR?
        void onWebViewRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);  // OVR?
    }
}
