/*
 * Stand-in for the native engine's JniDom (JNI face of libjniofdapi, not available here).
 * It does no work: the engine is never initialised (see EngineStandIn), so each call fails.
 */
package com.dorvador.api;

public class JniDom {

    public Result CreateDocument(long c, String a, String b) {
        return EngineStandIn.fail();
    }

    public Result DocSplit(long c, String a) {
        return EngineStandIn.fail();
    }

    public int GetPageCount(long c) {
        return 0;
    }

    public Result GetPageInfo(long c, int i, String a) {
        return EngineStandIn.fail();
    }

    public Result GetStandardMetadata(long c) {
        return EngineStandIn.fail();
    }

    public Result GetCustomMetadata(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result AddCustomMetadata(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result ProcessMetadata(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result GetFontList(long c) {
        return EngineStandIn.fail();
    }

    public Result GetAllMetadata(long c) {
        return EngineStandIn.fail();
    }

    public int GetAttachmentCount(long c) {
        return 0;
    }

    public Result GetAttachmentInfo(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result ExportAttachmentToFile(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result SelectText(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result RemovePages(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result AddResource(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result GetMediaResource(long c, long id) {
        return EngineStandIn.fail();
    }

    public Result ResetMediaResource(long c, long id, String a, String b) {
        return EngineStandIn.fail();
    }

    public Result AddBookmark(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result GetBookmark(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result ModifyBookmark(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result RemoveBookmark(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result GetOutline(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result RemoveOutline(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result GetPermissions(long c) {
        return EngineStandIn.fail();
    }

    public Result InsertDocument(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result SearchText(long c, String a) {
        return EngineStandIn.fail();
    }

    public Result StopSearchText(long c) {
        return EngineStandIn.fail();
    }

    public Result SetMaxCacheCount(long c, int n) {
        return EngineStandIn.fail();
    }

    public Result GetCustomTags(long c) {
        return EngineStandIn.fail();
    }

    public Result GetPageObjectJson(long c, int i, int t) {
        return EngineStandIn.fail();
    }

    public int GetPageIndexByPageID(long c, int id) {
        return -1;
    }

    public Result GetAVIActions(long c, int i) {
        return EngineStandIn.fail();
    }

    public int GetFileType(long c, String a) {
        return -1;
    }

    public int GetFileTypeByBuffer(long c, byte[] b) {
        return -1;
    }

    public int GetFileTypeByStreamReader(long c, OFDStream s) {
        return -1;
    }

    public Result GetFileMBBlockDataByFile(long c, String a, String b, boolean t) {
        return EngineStandIn.fail();
    }

    public Result GetFileMBBlockDataByBuffer(long c, byte[] d, String b, boolean t) {
        return EngineStandIn.fail();
    }

    public Result GetFileMBBlockDataStreamReader(long c, OFDStream s, String b, boolean t) {
        return EngineStandIn.fail();
    }

    public Result GetDocParamter(long c, boolean d) {
        return EngineStandIn.fail();
    }

    public boolean SetDocParamter(long c, String a, boolean e) {
        return false;
    }

    public boolean RemoveDocParamter(long c, String a, boolean d) {
        return false;
    }

    public Result GetDocExtended(long c, boolean d) {
        return EngineStandIn.fail();
    }

    public boolean SetDocExtended(long c, String a, boolean e) {
        return false;
    }

    public Result GetFileAbstract(long c, boolean t) {
        return EngineStandIn.fail();
    }

    public Result GetFileAbstractByFile(long c, String a, boolean t) {
        return EngineStandIn.fail();
    }

    public Result GetFileAbstractByBuffer(long c, byte[] d, boolean t) {
        return EngineStandIn.fail();
    }

    public Result GetFileAbstractByStreamReader(long c, OFDStream s, boolean t) {
        return EngineStandIn.fail();
    }

    public int GetDecryptType(long c) {
        return -1;
    }

    public int GetDecryptTypeByFile(long c, String a) {
        return -1;
    }

    public int GetDecryptTypeByBuffer(long c, byte[] d) {
        return -1;
    }

    public int GetDecryptTypeByStreamReader(long c, OFDStream s) {
        return -1;
    }

    public int GetDecryptLayerCount(long c) {
        return 0;
    }

    public int GetDecryptLayerCountByFile(long c, String a) {
        return 0;
    }

    public int GetDecryptLayerCountByBuffer(long c, byte[] d) {
        return 0;
    }

    public int GetDecryptLayerCountByStreamReader(long c, OFDStream s) {
        return 0;
    }

    public Result GetDecryptRandKey(long c) {
        return EngineStandIn.fail();
    }
}
