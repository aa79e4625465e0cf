/*
 * Error while opening or showing a document.
 */
package com.dorvador.ofdview.interfaces;

public interface OnErrorListener {
    void onError(Throwable t);
}
