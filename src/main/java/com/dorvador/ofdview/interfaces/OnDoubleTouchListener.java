/*
 * Double tap on the document.
 */
package com.dorvador.ofdview.interfaces;

import android.view.MotionEvent;

public interface OnDoubleTouchListener {
    void onDoubleTouch(MotionEvent event);
}
