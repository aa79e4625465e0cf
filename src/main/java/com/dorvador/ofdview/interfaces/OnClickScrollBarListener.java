/*
 * Receives the raw touch event when the scroll bar is clicked.
 */
package com.dorvador.ofdview.interfaces;

import android.view.MotionEvent;

public interface OnClickScrollBarListener {
    void onClickScrollBar(MotionEvent e);
}
