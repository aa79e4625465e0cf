/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * the handwriting callbacks of the ink view.
 */
package com.ebensz.epen.scrawl;

import android.view.MotionEvent;

import com.ebensz.epen.StrokesRenderer;

public class Scrawl {

    public interface HandwritingEventListener {
        int onStrokeStart(MotionEvent event);

        int onPenMove(MotionEvent event);

        int onStrokeEnd(StrokesRenderer renderer);
    }
}
