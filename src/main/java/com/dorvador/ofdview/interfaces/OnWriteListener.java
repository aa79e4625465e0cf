/*
 * Whether there is unsaved pen writing.
 */
package com.dorvador.ofdview.interfaces;

public interface OnWriteListener {
    void onWrite(boolean written);
}
