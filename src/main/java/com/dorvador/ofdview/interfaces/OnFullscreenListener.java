/*
 * Full-screen toggled by a tap.
 */
package com.dorvador.ofdview.interfaces;

public interface OnFullscreenListener {
    void onFullscreen(boolean fullscreen);
}
