/*
 * The document could not be opened.
 */
package com.dorvador.ofdview.interfaces;

public interface OnOpenErrorListener {
    void onError(Throwable t);
}
