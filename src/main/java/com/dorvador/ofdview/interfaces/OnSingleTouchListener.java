/*
 * Single tap on the document.
 */
package com.dorvador.ofdview.interfaces;

import android.view.MotionEvent;

public interface OnSingleTouchListener {
    void onSingleTouch(MotionEvent event);
}
