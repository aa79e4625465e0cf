/*
 * Loads an extra native library the host names by path (Dom.libraryPath) before the engine starts.
 */
package com.dorvador.ofdview.tools;

import android.content.Context;

public class InvokeUtils {

    /** A library that cannot be loaded is logged and skipped; the engine init then decides. */
    public static void invokeSystemLoadLibrary(Context context, String libraryPath) {
        try {
            System.load(libraryPath);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Logger.e("InvokeUtils", "load " + libraryPath + " failed: " + e);
        }
    }
}
