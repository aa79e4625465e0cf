/*
 * Init callback for SpeechHelper's engine; only a SUCCESS status runs that helper's configuration
 * step.
 */
package com.caldanor.icity.older.speech;

import android.speech.tts.TextToSpeech;

public class SpeechListener implements TextToSpeech.OnInitListener {
    @Override
    public void onInit(int status) {
        if(status == TextToSpeech.SUCCESS){
            SpeechHelper.getInstance().init();
        }
    }
}
