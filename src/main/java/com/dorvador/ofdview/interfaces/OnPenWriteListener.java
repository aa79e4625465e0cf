/*
 * Pen stroke down, move and up.
 */
package com.dorvador.ofdview.interfaces;

import com.dorvador.ofdview.pen.Circle;

public interface OnPenWriteListener {
    void penWriteDown(long penId, Circle circle);
    void penWriteMove(Circle circle);
    void penWriteUp();
}
