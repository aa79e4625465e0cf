/*
 * Pinch zoom begin, step and end.
 */
package com.dorvador.ofdview.interfaces;

import android.graphics.PointF;

public interface OnScaleListener {
    void onScaleBegin(PointF focus);
    void onScale(PointF focus, float scaleFactor);
    void onScaleEnd(PointF focus);
}
