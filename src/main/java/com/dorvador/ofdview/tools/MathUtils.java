/*
 * Small number helpers for paging and scrolling.
 */
package com.dorvador.ofdview.tools;

public class MathUtils {

    /** value held within [min, max]. */
    public static float limit(float value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    public static float max(float value, int max) {
        return value > max ? max : value;
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }
}
