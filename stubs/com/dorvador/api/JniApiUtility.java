/*
 * Stand-in for the native engine's JniApiUtility (JNI face of libjniofdapi, not available here).
 * It does no work: the engine is never initialised (see EngineStandIn), so each call fails.
 */
package com.dorvador.api;

public class JniApiUtility {

    public static int DIBitmapGetWidth(long id) {
        return 0;
    }

    public static int DIBitmapGetHeight(long id) {
        return 0;
    }

    public static Result DIBitmapGetBuffer(long id) {
        return EngineStandIn.fail();
    }

    public static void DIBitmapDestroy(long id) {
    }
}
