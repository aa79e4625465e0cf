/*
 * Typefaces made from font files, one per path.
 */
package com.dorvador.ofdview.tools;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontStyleUtils {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /** null when the file is not a font Android can read. */
    public static synchronized Typeface getTypeFace(String fontPath) {
        Typeface typeface = CACHE.get(fontPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(fontPath);
                CACHE.put(fontPath, typeface);
            } catch (RuntimeException e) {
                Logger.e("FontStyleUtils", "getTypeFace " + fontPath + ": " + e);
            }
        }
        return typeface;
    }
}
