/*
 * Page scrolled: current page and relative offset.
 */
package com.dorvador.ofdview.interfaces;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
