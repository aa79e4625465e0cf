/*
 * Asks the host to leave the current annotation mode.
 */
package com.dorvador.ofdview.interfaces;

public interface OnModeListener {
    void setClearMode();
}
