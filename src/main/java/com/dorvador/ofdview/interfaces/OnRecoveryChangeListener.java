/*
 * The undo/redo stacks changed.
 */
package com.dorvador.ofdview.interfaces;

public interface OnRecoveryChangeListener {
    void onRecoveryChange();
}
