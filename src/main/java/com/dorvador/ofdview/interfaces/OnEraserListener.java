/*
 * Eraser circle down, move and up.
 */
package com.dorvador.ofdview.interfaces;

import com.dorvador.ofdview.pen.Circle;

public interface OnEraserListener {
    void eraserDown(Circle circle);
    void eraserMove(Circle circle);
    void eraserUp();
}
