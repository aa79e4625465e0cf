package icityapp.icity.caldanor.com.lib_iflysdk;

import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * 讯飞听写的封装：中文普通话、JSON 结果、前后端点 4 秒
 */
public class IflytekSpeechRecognizer {
    private static final String TAG = "IflytekSpeechRecognizer";

    private final SpeechRecognizer mIat;

    public IflytekSpeechRecognizer(Context context) {
        mIat = SpeechRecognizer.createRecognizer(context, code -> Log.d(TAG, "init " + code));
        if (mIat != null) {
            mIat.setParameter("engine_type", "cloud");
            mIat.setParameter("result_type", "json");
            mIat.setParameter("language", "zh_cn");
            mIat.setParameter("accent", "mandarin");
            mIat.setParameter("vad_bos", "4000");
            mIat.setParameter("vad_eos", "4000");
            mIat.setParameter("asr_ptt", "1");
        }
    }

    /**
     * 开始听写，结果与音量交给 listener
     */
    public int speechRecognize(RecognizerListener listener) {
        return mIat == null ? -1 : mIat.startListening(listener);
    }

    public void stopRecognize() {
        if (mIat != null) mIat.stopListening();
    }

    public void cancelRecognize() {
        if (mIat != null) mIat.cancel();
    }

    public void destroyRecognize() {
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
    }

    public boolean isListening() {
        return mIat != null && mIat.isListening();
    }
}
