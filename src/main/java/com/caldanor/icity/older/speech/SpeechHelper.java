/*
 * Lazily created singleton around one TextToSpeech engine bound to the application context.
 * Creating the singleton starts the engine, whose SpeechListener callback later calls init on this
 * same instance to set Chinese, the rate and the pitch, and to attach a progress listener that
 * only logs. speech can run before that callback arrives, in which case it uses an engine that is
 * not yet configured.
 */
package com.caldanor.icity.older.speech;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.LogProxy;

import java.util.Locale;

public class SpeechHelper {
    private static SpeechHelper mSpeechHelper;
    /**
     * The engine is bound to the application context rather than to an activity, and it starts
     * initialising as soon as the singleton is constructed.
     */
    TextToSpeech mSpeech = new TextToSpeech(BaseApplication.getInstance(),new SpeechListener());

    /**
     * Double-checked locking makes sure that only one instance, and so one engine, is created even
     * if the first calls race.
     */
    public static SpeechHelper getInstance(){
        if(mSpeechHelper == null){
            synchronized (SpeechHelper.class){
                if(mSpeechHelper == null){
                    mSpeechHelper = new SpeechHelper();
                }
            }
        }
        return mSpeechHelper;
    }

    public void speech(String info){
        // The current time in milliseconds serves as the utterance id; QUEUE_FLUSH drops anything
        // still being spoken before the new text plays.
        long utteranceId = System.currentTimeMillis();
        mSpeech.speak(info,TextToSpeech.QUEUE_FLUSH,null,String.valueOf(utteranceId));
    }

    /**
     * 设置成功，初始化设置
     */
    public void init(){
        if(mSpeech != null){
            // Only an exact LANG_AVAILABLE result applies the language, rate and pitch; any other
            // result leaves the engine defaults in place.
            int result = mSpeech.isLanguageAvailable(Locale.CHINESE);
            TextToSpeech.getMaxSpeechInputLength();
            // 判断支持语言
            if (result == TextToSpeech.LANG_AVAILABLE) {
                mSpeech.setLanguage(Locale.CHINESE);
                //setSpeechRate设置语速
                mSpeech.setSpeechRate(1.0f);
                //setPitch设置音调
                mSpeech.setPitch(5.0f);
                // 获取引擎
                mSpeech.getDefaultEngine();
            }
            // The progress listener is attached whatever the language check returned.
            mSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    LogProxy.e("SpeechHelper","onStart");
                }

                @Override
                public void onDone(String s) {
                    LogProxy.e("SpeechHelper","onDone");
                }

                @Override
                public void onError(String s) {
                    LogProxy.e("SpeechHelper","onError");
                }
            });
        }
    }

}
