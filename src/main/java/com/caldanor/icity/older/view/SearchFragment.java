/*
 * Press-and-hold voice search. Pressing the mic icon checks permissions, starts recognition and
 * shows a tip layer; sliding the finger up by more than 80 pixels switches to cancel mode, and
 * moving back down clears it. Partial results are gathered in arrival order, keyed by their sn
 * field. When speech ends without a cancel, the joined text is sent to the search page and the
 * host activity finishes; empty text shows a "no saying" tip for one second instead. The
 * recognizer is created on first use and stopped in onStop.
 */
package com.caldanor.icity.older.view;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.caldanor.icity.base.util.DeviceUtil;
import com.caldanor.icity.base.util.PermissionUtils;
import com.caldanor.icity.base.util.ResourcesUtil;
import com.caldanor.icity.older.R;

import icityapp.icity.caldanor.com.lib_iflysdk.IflytekSpeechRecognizer;
import icityapp.icity.caldanor.com.lib_iflysdk.JsonParser;
import icityapp.icity.caldanor.com.lib_iflysdk.VolumeLevelView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements View.OnTouchListener {


    private static final String TAG = "SearchFragment";

    private IflytekSpeechRecognizer mRecognizer;

    /**
     * Insertion order keeps the joined text in arrival order, and a repeated sn replaces the
     * earlier segment; the map is cleared whenever speech begins.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();
    private ImageView mClose;
    private View mSoundTipView;//语音提示层
    private ImageView mIvTip;//语音提示图标
    private TextView mTvTip;//语音提示文字
    private ImageView mImageSpeech;//语音输入图标
    private VolumeLevelView mVolumeLView;//音量变化视图
    /**
     * Raw screen Y at the press, which each move compares against.
     */
    private float yStart = 0.0f;
    /**
     * 是否取消了语音识别（通过滑动屏幕）
     */
    private boolean mCancelRecognize;
    /**
     * Stays "" without arguments; only the value "normal" shows the close button.
     */
    String from = "";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.older_layout_search_fragment,container,false);
        // Padding by the status bar height keeps the content below the status bar.
        view.setPadding(0,DeviceUtil.getStatusBarHeight(requireContext()),0,0);//根布局距离状态栏高度
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initIntent();
    }

    private void initIntent() {
        Bundle arguments = getArguments();
        // Without arguments the close button keeps its layout-defined visibility.
        if(arguments == null){
            return;
        }
        from = arguments.getString("from");
        // getString may return null, which TextUtils.equals treats as unequal, so the button is
        // hidden.
        if(TextUtils.equals("normal",from)){
            mClose.setVisibility(View.VISIBLE);
        }else{
            mClose.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        mSoundTipView = view.findViewById(R.id.fl_ai_assistant_sound_tip);
        mIvTip = view.findViewById(R.id.iv_ai_assistant_sound_tip_icon);
        mTvTip = view.findViewById(R.id.tv_ai_assistant_sound_tip_text);
        mImageSpeech = view.findViewById(R.id.img_speech);
        // The touch listener drives the whole recognition flow.
        mImageSpeech.setOnTouchListener(this);
        mImageSpeech.setContentDescription("按住说话");
        mImageSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mVolumeLView = view.findViewById(R.id.vlv_ai_assistant_sound);
        mVolumeLView = view.findViewById(R.id.vlv_ai_assistant_sound);
        mClose = view.findViewById(R.id.speech_close);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void speechRecognizeListener() {
        // One recognizer is created and then reused for every press.
        if (mRecognizer == null) {
            mRecognizer = new IflytekSpeechRecognizer(getActivity());
        }
        // Each press starts a new recognition with a fresh listener.
        mRecognizer.speechRecognize(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] bytes) {
                // Volumes below 5 leave the meter where it is.
                if (volume >= 5) {
                    mVolumeLView.updateFraction(volume);
                }
            }

            @Override
            public void onBeginOfSpeech() {
                mIatResults.clear();
            }

            @Override
            public void onEndOfSpeech() {
                // The gathered text is joined in onResult once the last result has arrived.
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean end) {
                // Every partial result is stored, and the text is joined once the end flag is set.
                printResult(recognizerResult);
                // The value from the last move decides this: when it is set, the gathered text is
                // dropped without notice.
                if (end && !mCancelRecognize) {
                    StringBuffer resultBuilder = new StringBuffer();
                    // Segments are joined in key order, so {"1":"bus", "2":" route"} gives "bus
                    // route".
                    for (String key : mIatResults.keySet()) {
                        resultBuilder.append(mIatResults.get(key));
                    }
                    if (!TextUtils.isEmpty(resultBuilder.toString())) {

                        // The search page opens with type "home" and the spoken text as the key,
                        // and then the host finishes so that back does not return to the mic page.
                        ARouter.getInstance().build("/isearch/IcitySearchActivity")
                                .withString("type", "home")
                                .withString("key", resultBuilder.toString())
                                .navigation();
                        if(getActivity() != null){
                            getActivity().finish();
                        }

                    } else {
                        // When nothing was recognised, the one-second tip is shown instead.
                        showNoSayingDialog();
                    }
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                // Errors are only logged, and the tip layer stays as the touch handling left it.
                Log.d(TAG, "onError: "+speechError.getErrorCode()+"::"+speechError.getErrorDescription());
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
    }

    //没有说话的情况
    private void showNoSayingDialog() {
        mVolumeLView.setVisibility(View.GONE);
        mIvTip.setImageResource(R.drawable.older_sound_little_time);
        mTvTip.setText(ResourcesUtil.getString(getActivity(),R.string.older_no_saying));
        //显示提示布局
        mSoundTipView.setVisibility(View.VISIBLE);
        // The Handler binds to the current thread's looper, and the tip is hidden 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSoundTipView.setVisibility(View.GONE);
            }
        },1000);

    }

    private void printResult(RecognizerResult recognizerResult) {
        // The display text comes from JsonParser, while sn is read from the same JSON separately.
        String text1 = JsonParser.parseIatResult(recognizerResult.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            // If parsing fails, sn stays null and the segment is stored under a null key, which
            // LinkedHashMap allows.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text1);

    }

    /**
     * Request code 1111; the returned value decides in ACTION_DOWN whether recognition starts.
     */
    private boolean requestAudioPermissions() {
        return PermissionUtils.getPermission(getActivity(), 1111, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A RecyclerView source returns false so that it keeps its own touch handling.
                if (v instanceof RecyclerView) {
                    return false;
                }
                if (requestAudioPermissions()) {
                    speechRecognizeListener();
                    //显示音量动态视图
                    mVolumeLView.setVisibility(View.VISIBLE);
                    mIvTip.setImageResource(R.drawable.older_sounding);
                    mTvTip.setText(ResourcesUtil.getString(getActivity(),R.string.older_cancel_send));
                    //显示提示布局
                    mSoundTipView.setVisibility(View.VISIBLE);
                    // The start Y is recorded only when the permission check passes.
                    yStart = event.getRawY();
                    mCancelRecognize = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (v instanceof RecyclerView) {
                    return false;
                }
                //进行移动
                float yEnd = event.getRawY();
                // The value is positive when the finger moves up: a press at 900 that moves to 800
                // gives 100, which is over 80 and so cancels; moving back to 850 gives 50, which
                // clears the cancel.
                float ySlide = yStart - yEnd;
                if (ySlide > 80) {
                    //向上滑动超过一定距离
                    mVolumeLView.setVisibility(View.GONE);
                    mIvTip.setImageResource(R.drawable.older_icon_sound_cancel);
                    mTvTip.setText(ResourcesUtil.getString(getActivity(),R.string.older_loosen_cancel_send));
                    mCancelRecognize = true;
                } else {
                    mIvTip.setImageResource(R.drawable.older_sounding);
                    mVolumeLView.setVisibility(View.VISIBLE);
                    mTvTip.setText(ResourcesUtil.getString(getActivity(),R.string.older_cancel_send));
                    mCancelRecognize = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (v instanceof RecyclerView) {
                    return false;
                }
                // 停止语音录入窗口隐藏
                mSoundTipView.setVisibility(View.GONE);
                if (mRecognizer != null) {
                    mRecognizer.stopRecognize();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mCancelRecognize = true;
                mSoundTipView.setVisibility(View.GONE);
                if (mRecognizer != null) {
                    mRecognizer.stopRecognize();
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            default:
                // Other actions return false, while handled ones return true so the icon keeps
                // receiving the gesture.
                return false;
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Recognition is stopped whenever the fragment leaves the foreground.
        if(mRecognizer != null){
            mRecognizer.stopRecognize();
        }
    }
}
