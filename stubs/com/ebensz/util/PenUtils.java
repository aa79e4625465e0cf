/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * the system pen (colour, type, width) an app asks for. No system pen service exists here, so the
 * current pen is the one last set in this process.
 */
package com.ebensz.util;

import android.content.Context;

public class PenUtils {

    private static int penColor = 0xff000000;
    private static int penType;
    private static float penWidth = 2f;

    public static void requestPen(Context context, String packageName, boolean show) {
    }

    public static void setCurrentPen(int color, int type, float width) {
        penColor = color;
        penType = type;
        penWidth = width;
    }

    public static int getCurrentPenColor(String packageName) {
        return penColor;
    }

    public static float getCurrentPenWidth(String packageName) {
        return penWidth;
    }
}
