/*
 * A stroke was added or removed.
 */
package com.dorvador.ofdview.interfaces;

public interface OneStrokeChangeListener {
    void onChange(boolean status);
}
