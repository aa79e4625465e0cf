/*
 * Stand-in for the native engine's JniInvoice (JNI face of libjniofdapi, not available here).
 * It does no work: the engine is never initialised (see EngineStandIn), so each call fails.
 */
package com.dorvador.api;

public class JniInvoice {

    public Result GetInvoiceInfo(long c, int i) {
        return EngineStandIn.fail();
    }

    public Result IsInvoiced(long c) {
        return EngineStandIn.fail();
    }
}
