/*
 * The first page changed, so its thumbnail must be redrawn.
 */
package com.dorvador.ofdview.interfaces;

public interface OnThumbnailChangedListener {
    void onThumnailChanged();
}
