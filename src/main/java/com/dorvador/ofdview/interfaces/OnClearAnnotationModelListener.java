/*
 * Single callback invoked when annotation model data is cleared.
 */
package com.dorvador.ofdview.interfaces;

public interface OnClearAnnotationModelListener {
    /**
     * Called when the annotation model is cleared
     */
    void clearOperate();
}
