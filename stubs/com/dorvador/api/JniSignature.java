/*
 * Stand-in for the native engine's JniSignature (JNI face of libjniofdapi, not available here).
 * It does no work: the engine is never initialised (see EngineStandIn), so each call fails.
 */
package com.dorvador.api;

public class JniSignature {

    public Result Sign(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result ApplySignature(long c, String a) {
        return EngineStandIn.fail();
    }

    public static void AddOesPluginPath(String a, String b) {
    }

    public Result Verify(long c, String a) {
        return EngineStandIn.fail();
    }

    public int GetSignatureCount(long c) {
        return 0;
    }

    public Result GetSignatureInfo(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result GetOESPlugins(long c) {
        return EngineStandIn.fail();
    }

    public Result GetSealList(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result GetSealImage(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result GetSealInfo(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result GetCertList(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result GetSignatureValue(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result AddSignDate(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result ClearSignDate(long c, String a) {
        return EngineStandIn.fail();
    }
}
