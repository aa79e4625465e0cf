/*
 * Reports the current content offsets after a move.
 */
package com.dorvador.ofdview.interfaces;

public interface OffsetChangeListener {
    void offsetChange(float xOffset, float yOffset);
}
