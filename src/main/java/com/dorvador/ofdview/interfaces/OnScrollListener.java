/*
 * Forwards fling and scroll gestures, and signals when scrolling ends.
 */
package com.dorvador.ofdview.interfaces;

import android.view.MotionEvent;

public interface OnScrollListener {
    void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    void onScrollEnd();
}
