/*
 * Result of signing with a seal.
 */
package com.dorvador.ofdview.interfaces;

public interface OnSignListener {
    void signResult(boolean success, String message);
}
