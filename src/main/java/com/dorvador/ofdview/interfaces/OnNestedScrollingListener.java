/*
 * Scroll offsets handed to a nested scrolling parent.
 */
package com.dorvador.ofdview.interfaces;

public interface OnNestedScrollingListener {
    void onNestedScrolling(float[] offset);
}
