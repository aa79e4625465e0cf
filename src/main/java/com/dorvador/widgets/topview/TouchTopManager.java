/*
 * Touch handling of the note overlay (TopLayout). The overlay covers the whole document, but the
 * note editor (NoteView, its child) receives its own touches first; every other touch belongs to
 * the pen layer and the document beneath, so the overlay declines it and Android hands it on.
 */
package com.dorvador.widgets.topview;

import android.view.MotionEvent;

import com.dorvador.ofdview.OFDView;

public class TouchTopManager {

    private final OFDView mOfdView;

    public TouchTopManager(OFDView ofdView) {
        this.mOfdView = ofdView;
    }

    /** Always false: a touch that reaches the overlay itself is not a note editor's. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
