/*
 * Stand-in for the native engine's invoice-to-xlsx export (libjniofdapi, not available here).
 * It writes nothing: init hands out no export id, so the caller stops there.
 */
package com.dorvador.api;

public class ExportInvoice {

    public static long invoice2xlsxInit(String destFile, String srcFile) {
        return 0;
    }

    public static void invoice2xlsxAddData(long id, String json) {
    }

    public static Result invoice2xlsxDone(long id) {
        return EngineStandIn.fail();
    }
}
