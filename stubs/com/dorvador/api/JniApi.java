/*
 * Stand-in for the native engine's JniApi (JNI face of libjniofdapi, not available here).
 * It does no work: the engine is never initialised (see EngineStandIn), so each call fails.
 */
package com.dorvador.api;

public class JniApi {

    public static void SetEnv(String name, String value) {
    }

    /** The real engine checks the licence carried in params; this stand-in always refuses. */
    public static Result Init(String params) {
        return EngineStandIn.refuseLicense();
    }

    public static void Dispose() {
    }

    public long CreateApiContext() {
        return EngineStandIn.newContext();
    }

    public void DestoryApiContext(long ctx) {
    }

    public void Close(long ctx) {
    }

    public int GetErrorCode(long ctx) {
        return EngineStandIn.NOT_INITIALISED;
    }

    public Result OpenFile(long ctx, String path, String params) {
        return EngineStandIn.fail();
    }

    public Result OpenBuffer(long ctx, byte[] buff, String params) {
        return EngineStandIn.fail();
    }

    public Result OpenStream(long ctx, OFDStream stream, String params) {
        return EngineStandIn.fail();
    }

    public Result OpenOnline(long ctx, OFDOnline online, String params) {
        return EngineStandIn.fail();
    }

    public Result Save(long ctx, String params) {
        return EngineStandIn.fail();
    }

    public Result SaveToFile(long ctx, String path, String params) {
        return EngineStandIn.fail();
    }

    public Result SaveToBuffer(long ctx, String params) {
        return EngineStandIn.fail();
    }

    public Result SaveToStream(long ctx, OFDStream stream, String params) {
        return EngineStandIn.fail();
    }

    public Result ExportToBuffer(long ctx, String params) {
        return EngineStandIn.fail();
    }

    public Result ExportToFile(long ctx, String path, String type, String params) {
        return EngineStandIn.fail();
    }

    public Result ExportToStream(long ctx, OFDStream stream, String params) {
        return EngineStandIn.fail();
    }
}
