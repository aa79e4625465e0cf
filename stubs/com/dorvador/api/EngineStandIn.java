/*
 * Stand-in for the native OFD engine (libjniofdapi) behind the Jni* classes of this package.
 * The engine cannot be had, so nothing here parses, renders or signs. Init is where the real engine
 * verifies the licence; this stand-in cannot verify one, so it refuses every Init, and every call
 * that needs an initialised engine answers with a failure Result (or 0 / -1 / false).
 */
package com.dorvador.api;

final class EngineStandIn {

    /** Code of a refused Init: the licence could not be verified. */
    static final int LICENSE_REFUSED = 603;
    /** Code of a call made while the engine is not initialised. */
    static final int NOT_INITIALISED = 2;

    private static long nextContext = 1;

    private EngineStandIn() {
    }

    static synchronized long newContext() {
        return nextContext++;
    }

    static Result refuseLicense() {
        return new Result(LICENSE_REFUSED,
                "OFD engine not present: the licence cannot be verified", null, null);
    }

    static Result fail() {
        return new Result(NOT_INITIALISED, "OFD engine not initialised", null, null);
    }
}
