/*
 * The document is loaded and shown.
 */
package com.dorvador.ofdview.interfaces;

public interface OnLoadCompleteListener {
    void loadComplete();
}
