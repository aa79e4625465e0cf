/*
 * A watermark drawn over the pages at run time only: type 0 text (content, size, angle, position words, margins), type 1 bitmap.
 */
package com.dorvador.ofdview.models;

import android.graphics.Bitmap;

public class RunTimeTextWatermark {
    public int type;
    public String content;
    public float fontSize;
    public float degree;
    /** Left/Right/centre and Top/Bottom/centre as position words. */
    public String x;
    public String y;
    public float marginLeft;
    public float marginTop;
    public float marginRight;
    public float marginBottom;
    public Bitmap bitmap;
}
