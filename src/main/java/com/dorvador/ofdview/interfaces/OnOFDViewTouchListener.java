/*
 * Pen writing started and ended.
 */
package com.dorvador.ofdview.interfaces;

import android.view.MotionEvent;

public interface OnOFDViewTouchListener {
    void startWrite(MotionEvent event);
    void endWrite(MotionEvent event);
}
