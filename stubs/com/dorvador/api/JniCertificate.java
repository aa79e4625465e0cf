/*
 * Stand-in for the native engine's JniCertificate (JNI face of libjniofdapi, not available here).
 * It does no work: the engine is never initialised (see EngineStandIn), so each call fails.
 */
package com.dorvador.api;

public class JniCertificate {

    public Result GetCertificateInfo(long c, int i) {
        return EngineStandIn.fail();
    }
}
