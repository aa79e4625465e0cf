/*
 * Stand-in for the native engine's JniAnnot (JNI face of libjniofdapi, not available here).
 * It does no work: the engine is never initialised (see EngineStandIn), so each call fails.
 */
package com.dorvador.api;

public class JniAnnot {

    public Result AddWatermark(long c, String a) {
        return EngineStandIn.fail();
    }

    public void TransformAnnotByID(long c, int i, long id, String a) {
    }

    public void SetAnnotPropertiesByID(long c, int i, long id, String a) {
    }

    public void SetAnnotParamsByID(long c, int i, long id, String a) {
    }

    public void SetAnnotAppearanceByID(long c, int i, long id, String a) {
    }

    public void SetAnnotByID(long c, int i, int n, String a) {
    }

    public Result GetPurposeAnnotParams(long c) {
        return EngineStandIn.fail();
    }

    public int GetAnnotCount(long c, int i) {
        return 0;
    }

    public long InsertAnnot(long c, int i, int t, String a) {
        return 0;
    }

    public Result GetAnnotByID(long c, int i, long id) {
        return EngineStandIn.fail();
    }

    public Result GetAnnot(long c, int i, int n) {
        return EngineStandIn.fail();
    }

    public void RemoveAnnotByID(long c, int i, long id) {
    }

    public void RemoveAnnot(long c, int i, int n) {
    }

    public Result ExportAnnotToFile(long c, String a, String b) {
        return EngineStandIn.fail();
    }

    public Result ImportAnnotFromFile(long c, String a, String b) {
        return EngineStandIn.fail();
    }
}
