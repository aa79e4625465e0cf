/*
 * Callback pair signalling that annotation work or note work has finished.
 */
package com.dorvador.ofdview.interfaces;

public interface AnnotationStateListener {
    void onAnnotFinish();
    void onNoteFinish();
}
