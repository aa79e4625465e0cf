/*
 * The third-party watermark view is laid out.
 */
package com.dorvador.ofdview.interfaces;

public interface OnWaterViewChangeListener {
    void onViewLoadComplete();
}
