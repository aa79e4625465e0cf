/*
 * Handwriting recognition result of the ebensz pen (best candidate).
 */
package com.dorvador.ofdview.interfaces;

public interface OnEbenStrokeRecognizerListener {
    void onRecognizerContent(String content);
}
