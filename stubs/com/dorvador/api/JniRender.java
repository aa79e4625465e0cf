/*
 * Stand-in for the native engine's JniRender (JNI face of libjniofdapi, not available here).
 * It does no work: the engine is never initialised (see EngineStandIn), so each call fails.
 */
package com.dorvador.api;

public class JniRender {

    public Result RenderPage(long c, String a) {
        return EngineStandIn.fail();
    }
}
