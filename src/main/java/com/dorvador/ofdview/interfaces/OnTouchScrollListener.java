/*
 * Scrolling by touch, fling and the rectifying move after it.
 */
package com.dorvador.ofdview.interfaces;

import android.view.MotionEvent;

public interface OnTouchScrollListener {
    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    void onScrollEnd();
    void onFling();
    void onFlingEnd();
    void onRectify();
}
