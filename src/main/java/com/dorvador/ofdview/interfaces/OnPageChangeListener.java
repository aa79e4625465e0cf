/*
 * The current page changed.
 */
package com.dorvador.ofdview.interfaces;

public interface OnPageChangeListener {
    void onPageChanged(int oldPage, int newPage);
}
