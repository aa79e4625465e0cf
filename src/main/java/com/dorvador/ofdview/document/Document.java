/*
 * Wraps a native OFD/PDF engine (OfdApi) in one Java object that opens content from a file, URL,
 * byte buffer, stream or online source, then offers rendering, text selection and search,
 * bookmarks, annotations, watermarks, seals and signatures, metadata, attachments and saving. The
 * static open, openUrl and createDocument factories build an instance and call a private
 * synchronized open method. That method first runs initLicense, which checks the license and
 * initializes the native library once per process through the static inited flag; it then closes
 * any earlier handle and opens a new OfdApi. Instance methods share mAPI under rwLock: queries
 * take the read lock, while edits, saves and close take the write lock. Edits set isModify and
 * successful signing clears it. Callers use zero-based page indexes, which become the engine's
 * one-based numbers by adding one.
 */
package com.dorvador.ofdview.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvador.api.ExportInvoice;
import com.dorvador.api.OFDOnline;
import com.dorvador.api.OFDStream;
import com.dorvador.api.OfdApi;
import com.dorvador.api.Result;
import com.dorvador.api.Version;
import com.dorvador.ofdview.document.cmd.Annot;
import com.dorvador.ofdview.document.cmd.Dom;
import com.dorvador.ofdview.document.cmd.Invoice;
import com.dorvador.ofdview.document.cmd.Render;
import com.dorvador.ofdview.document.cmd.Signature;
import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.Attachment;
import com.dorvador.ofdview.document.models.ExportImage;
import com.dorvador.ofdview.document.models.OESPlugins;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.OFDColor;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDSafety;
import com.dorvador.ofdview.document.models.OFDSemantics;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.OesCert;
import com.dorvador.ofdview.document.models.OutLine;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.document.models.Range;
import com.dorvador.ofdview.document.models.SM.SMBlockData;
import com.dorvador.ofdview.document.models.SM.SMExtended;
import com.dorvador.ofdview.document.models.Seal;
import com.dorvador.ofdview.document.models.SealImage;
import com.dorvador.ofdview.document.models.SealInfo;
import com.dorvador.ofdview.document.models.SearchTextLine;
import com.dorvador.ofdview.document.models.SignBase64;
import com.dorvador.ofdview.document.models.VerifyInfo;
import com.dorvador.ofdview.document.models.Watermark;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.document.models.graphic.OFDPath;
import com.dorvador.ofdview.document.stream.SDStream;
import com.dorvador.ofdview.document.util.Config;
import com.dorvador.ofdview.https.HttpApi;
import com.dorvador.ofdview.interfaces.OnSignListener;
import com.dorvador.ofdview.models.ExcelInvoiceTitle;
import com.dorvador.ofdview.models.InvoiceInfo;
import com.dorvador.ofdview.tools.DocumentsUtils;
import com.dorvador.ofdview.tools.GsonUtil;
import com.dorvador.ofdview.tools.InvokeUtils;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.MatrixUitls;
import com.dorvador.ofdview.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/**
 * Every public operation goes through the single engine handle mAPI, so an instance holds at most
 * one open document at a time; each private open method closes whatever this instance had open
 * before starting.
 */
public class Document implements Serializable {

    private static final String TAG = "OFDDocument";
    /**
     * Process-wide flag shared by every Document: initLicense sets it only after Dom.Init succeeds
     * and destoryOFDSource clears it. Nearly every instance method checks it first and returns 0,
     * null, false or an empty list instead of throwing when it is false, so a silent empty result
     * often means the library was never initialized.
     */
    private static volatile boolean inited;
    /**
     * Engine handle, replaced by openFile, openBuffer, openStream, openOnline, newDocument and
     * renameAndRestartSD. Instance methods dereference it without a null check, so they expect one
     * of those paths to have run first.
     */
    private OfdApi mAPI;
    private OFDOnline mOfdOnline;
    /**
     * Set only by openStream. When it is non-null, save() writes back through saveToStream and
     * close() closes it as well.
     */
    private OFDStream mOfdStream;
    /**
     * Set by openFile once the engine has returned any result, even a failing one. save() uses it
     * as the write-back target and getFilePath reports it.
     */
    private File mOfdFile;
    /**
     * True only after the engine reports a successful open; close() and failed opens reset it.
     * mergeDocumentToFile checks it before inserting and saving.
     */
    private boolean isOpen;
    /**
     * Dirty flag: edits set it, successful native saves and signing clear it, and setModify lets
     * callers override it. isModify() reads it without taking the lock.
     */
    private boolean isModify;
    /**
     * Monitor for renderUpdatePageBitmap. new Integer creates a distinct object for each Document,
     * unlike Integer.valueOf, whose small values are cached and shared, so two documents never
     * contend on this monitor.
     */
    private Integer renderLock = new Integer(1);
    /**
     * Separate per-instance monitor that lets only one signatureVerify run at a time on this
     * document, while other readers still proceed under the read lock.
     */
    private Integer verifySeal = new Integer(2);

    /**
     * Kept so renameAndRestartSD can reopen the same stream with the original credentials after
     * replacing its file; the reopen in save() passes nulls instead.
     */
    private String mPassword;
    private String mRandkey;
    private String mSMDataMd5;
    /**
     * Raw codes returned by OfdApi.getFileType. getRealFileType folds them into the names "OFD"
     * and "PDF", and the static getFileRealType methods fall back to -1 when the probe throws.
     */
    private static int OFDAPI_FILETYPE_UNKNOWN = -1;
    private static int OFDAPI_FILETYPE_OFD = 0;
    private static int OFDAPI_FILETYPE_ENVELOPE = 1;
    private static int OFDAPI_FILETYPE_TAKEAWAYFILES = 2;
    private static int OFDAPI_FILETYPE_BLOCKENCRYPT = 3;
    private static int OFDAPI_FILETYPE_AUTHORITYSERVER = 4;
    private static int OFDAPI_FILETYPE_PDF = 5;
    private static int OFDAPI_FILETYPE_PDFENC = 6;
    private static int OFDAPI_FILETYPE_SMBLOCKSERVER = 7;

    /**
     * Effective type after probing. It is normally "OFD" or "PDF", but keeps the caller's string
     * when the probe maps to Unknown. save and saveToStream compare it case-insensitively with
     * "pdf" to choose a PDF export over a native save.
     */
    private String mFileType;

    /**
     * Guards mAPI. It is reentrant, so a thread holding the write lock may still call getPageCount
     * (read lock) or close (write lock) without deadlocking; a thread holding only the read lock
     * must not call a write-locking method, since upgrading blocks.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Returns null for documents opened from a buffer, stream or online source, or built by
     * createDocument, because only openFile assigns mOfdFile.
     */
    public String getFilePath() {
        if (mOfdFile != null) {
            return mOfdFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Reports an estimate of how many threads are waiting on rwLock for either lock, which shows
     * when a long render or save is holding others back.
     */
    public int getQueueLength() {
        return rwLock.getQueueLength();
    }

    /**
     * Convenience overloads fill the missing password, random key and data password with null
     * before reaching the five-argument form.
     */
    public static Document open(File ofdFile, String fileType) throws IOException {
        return open(ofdFile, fileType, null);
    }

    public static Document open(File ofdFile, String fileType, String password) throws IOException {
        return open(ofdFile, fileType, password, null, null);
    }

    /**
     * Refuses anything that is not a readable regular file with code -601 before any native work.
     * On a non-zero engine result the new Document is not returned and the code travels in the
     * thrown exception. For example, a missing path makes isFile() false and throws -601, and a
     * null engine result (-1) is thrown as "-1".
     */
    public static Document open(File ofdFile, String fileType, String password, String randKey, String smDataMd5) throws IOException {
        if (ofdFile.isFile() && ofdFile.canRead()) {
            Logger.i(TAG, "open:" + ofdFile.getAbsolutePath() + "   " + fileType);

            Document ofdDocument = new Document();
            int ret = ofdDocument.openFile(ofdFile, fileType, password, randKey, smDataMd5);
            if (ret == 0) {
                return ofdDocument;
            } else {
                throw Utils.getThrowable("open file failed!", String.valueOf(ret));
            }
        } else {
            throw Utils.getThrowable("File is not readable", "-601");
        }
    }


    /**
     * Overloads default the password and keys to null.
     */
    public static Document openUrl(String ofdUrl, String fileType, boolean download) throws IOException {
        return openUrl(ofdUrl, fileType, download, null);
    }

    public static Document openUrl(String ofdUrl, String fileType, boolean download, String password) throws IOException {
        return openUrl(ofdUrl, fileType, download, password, null, null);
    }

    /**
     * Fetches the content before opening it. With download true, HttpApi saves it to a file that
     * is then opened by path; otherwise the bytes stay in memory and are opened as a buffer.
     * error[0] is the out-parameter the HTTP helpers fill. A non-zero code, an empty path or a
     * null array falls through to the -604 exception, and an empty URL also throws -604.
     */
    public static Document openUrl(String ofdUrl, String fileType, boolean download, String password, String randKey, String smDataMd5) throws IOException {
        if (!TextUtils.isEmpty(ofdUrl)) {
            Logger.i(TAG, "openUrl:" + ofdUrl + "   " + fileType);
            // The start time is used only for the download-cost log.
            long timeMills = System.currentTimeMillis();
            if (download) {
                int[] error = new int[1];
                String filePath = HttpApi.downloadFile(ofdUrl, Dom.appContext, error);

                if (error[0] == 0 && !TextUtils.isEmpty(filePath)) {
                    Logger.i(TAG, "downlaod cost=" + (System.currentTimeMillis() - timeMills));
                    return Document.open(new File(filePath), fileType, password, randKey, smDataMd5);
                }
            } else {
                int[] error = new int[1];
                byte[] ret = HttpApi.downloadFileBytes(ofdUrl, error);
                if (error[0] == 0 && ret != null) {
                    Logger.i(TAG, "downlaod cost=" + (System.currentTimeMillis() - timeMills));
                    return Document.open(ret, fileType, password, randKey, smDataMd5);
                }
            }


            // Reached when either download branch fails, so a network error and a missing file
            // both surface as -604.
            throw Utils.getThrowable("file not exist!", "-604");
        } else {

            throw Utils.getThrowable("url is null", "-604");
        }
    }


    /**
     * Overloads default the password and keys to null.
     */
    public static Document open(byte[] ofdBuffer, String fileType) throws IOException {
        return open(ofdBuffer, fileType, null);
    }

    public static Document open(byte[] ofdBuffer, String fileType, String password) throws IOException {
        return open(ofdBuffer, fileType, password, null, null);
    }

    /**
     * A null buffer is rejected with -602. Otherwise this behaves like the file form and throws
     * the engine code when openBuffer does not return 0.
     */
    public static Document open(byte[] ofdBuffer, String fileType, String password, String randKey, String smDataMd5) throws IOException {
        Logger.i(TAG, "open: buffer");
        if (ofdBuffer != null) {
            Document ofdDocument = new Document();
            int ret = ofdDocument.openBuffer(ofdBuffer, fileType, password, randKey, smDataMd5);
            if (ret == 0) {
                return ofdDocument;
            } else {
                throw Utils.getThrowable("open file failed!", String.valueOf(ret));
            }
        } else {
            throw Utils.getThrowable("ofd buffer is null", "-602");
        }
    }

    public static Document open(OFDStream ofdStream, String fileType) throws IOException {
        return open(ofdStream, fileType, null);
    }

    public static Document open(OFDStream ofdStream, String fileType, String password) throws IOException {
        return open(ofdStream, fileType, password, null, null);
    }

    /**
     * A null stream is rejected with -2. openStream keeps the stream, and save() later writes back
     * to it.
     */
    public static Document open(OFDStream ofdStream, String fileType, String password, String randKey, String smDataMd5) throws IOException {
        Logger.i(TAG, "open: stream");
        if (ofdStream != null) {
            Document ofdDocument = new Document();
            int ret = ofdDocument.openStream(ofdStream, fileType, password, randKey, smDataMd5);
            if (ret == 0) {
                return ofdDocument;
            } else {
                throw Utils.getThrowable("open file failed!", String.valueOf(ret));
            }
        } else {
            throw Utils.getThrowable("ofd ofdStream is null", "-2");
        }
    }

    public static Document open(OFDOnline ofdOnline, String fileType) throws IOException {
        return open(ofdOnline, fileType, null);
    }

    public static Document open(OFDOnline ofdOnline, String fileType, String password) throws IOException {
        return open(ofdOnline, fileType, password, null, null);
    }

    /**
     * Same contract as the stream form, but for an online source whose own open() must succeed
     * inside openOnline.
     */
    public static Document open(OFDOnline ofdOnline, String fileType, String password, String randKey, String smDataMd5) throws IOException {
        Logger.i(TAG, "open: stream");
        if (ofdOnline != null) {
            Document ofdDocument = new Document();
            int ret = ofdDocument.openOnline(ofdOnline, fileType, password, randKey, smDataMd5);
            if (ret == 0) {
                return ofdDocument;
            } else {
                throw Utils.getThrowable("open file failed!", String.valueOf(ret));
            }
        } else {
            throw Utils.getThrowable("ofd ofdOnline is null", "-2");
        }
    }

    /**
     * Synchronized on this instance so two opens cannot interleave. The order matters: initLicense
     * may initialize the library, the previous handle is closed, a fresh OfdApi is created, the
     * real type is probed, and only then is the file opened. Returns the engine error code, where
     * 0 means success, and -1 for a null result. Throws -604 for a null file and -603 when the
     * library is still not initialized after initLicense.
     */
    private synchronized int openFile(File ofdFile, String fileType, String pwd, String randKey, String smDataMd5) throws IOException {
        initLicense();
        if (inited) {
            if (ofdFile != null) {
                // close() takes the write lock. The lock is reentrant, so this also works when
                // save or saveAs reopen while already holding it.
                close();
                mAPI = new OfdApi();
                long startTime = System.currentTimeMillis();


                // The content decides the type: the caller's fileType is replaced unless the probe
                // maps to Unknown. Example: a PDF passed with fileType "OFD" probes as code 5,
                // getRealFileType returns "PDF", and that string is both stored and sent to the
                // engine.
                int fileRealType = mAPI.getFileType(ofdFile.getAbsolutePath());
                String realfileType = getRealFileType(fileRealType);
                if (!TextUtils.isEmpty(realfileType) && !realfileType.equals("Unknown")) {
                    fileType = realfileType;
                }
                mFileType = fileType;
                mPassword = pwd;
                mRandkey = randKey;
                mSMDataMd5 = smDataMd5;
                // Options reach the engine as JSON built from this input object; a null password
                // or null keys are passed through unchanged.
                Dom.OpenDocument.Input input = new Dom.OpenDocument.Input();
                input.setFileType(fileType);
                input.setPassword(pwd);
                input.setRandkey(randKey);
                input.setSMDataPassword(smDataMd5);

                Result result = mAPI.openFile(ofdFile.getAbsolutePath(), GsonUtil.toJson(input));
                // A null result means the engine gave no answer. -1 is returned, and the static
                // open turns it into an exception carrying "-1".
                if (result == null) {
                    Logger.e(TAG, "openFile: result=null");
                    return -1;
                }
                Logger.i(TAG, "openFile: cost" + (System.currentTimeMillis() - startTime) + "  id=" + mAPI.getApiCtx());
                // Assigned before the success check, so a failed open still leaves the path
                // recorded.
                mOfdFile = ofdFile;
                if (result.isSuccess()) {
                    isOpen = true;
                    isModify = false;
                } else {
                    isOpen = false;
                    Logger.i(TAG, "openFile: error " + result.toString());
                }
                // The static open treats anything but 0 as failure.
                return result.getErrorcode();
            } else {
                throw Utils.getThrowable("file not exist!", "-604");
            }
        } else {
            throw Utils.getThrowable("ofd License not set!", "-603");
        }
    }

    /**
     * Mirrors openFile for an in-memory buffer but never sets mOfdFile or mOfdStream. A later
     * save() on such a document finds neither and reports -604, so saveAs, saveToStream or
     * saveToBuffer are the ways to persist it.
     */
    private synchronized int openBuffer(byte[] ofdBuffer, String fileType, String password, String randKey, String smDataMd5) throws IOException {
        initLicense();
        if (inited) {
            close();
            mAPI = new OfdApi();

            int fileRealType = mAPI.getFileType(ofdBuffer);
            String realfileType = getRealFileType(fileRealType);
            if (!TextUtils.isEmpty(realfileType) && !realfileType.equals("Unknown")) {
                fileType = realfileType;
            }
            mFileType = fileType;
            mPassword = password;
            mRandkey = randKey;
            mSMDataMd5 = smDataMd5;
            Dom.OpenDocument.Input input = new Dom.OpenDocument.Input();
            input.setFileType(fileType);
            input.setPassword(password);
            input.setRandkey(randKey);
            input.setSMDataPassword(smDataMd5);

            Result result = mAPI.openFile(ofdBuffer, GsonUtil.toJson(input));

            if (result == null) {
                Logger.e(TAG, "openBuffer: result=null");
                return -1;
            }
            if (result.isSuccess()) {
                isOpen = true;
                isModify = false;
            } else {
                isOpen = false;
                Logger.i(TAG, "openBuffer: error " + result.toString());
            }
            return result.getErrorcode();
        } else {
            throw Utils.getThrowable("ofd License not set!", "-603");
        }
    }

    /**
     * Mirrors openFile for a stream. The stream is stored before probing because both getFileType
     * and openFile read from it, and save() later writes back to it.
     */
    private synchronized int openStream(OFDStream ofdStream, String fileType, String password, String randKey, String smDataMd5) throws IOException {
        initLicense();
        if (inited) {
            close();
            mAPI = new OfdApi();
            mOfdStream = ofdStream;
            int fileRealType = mAPI.getFileType(mOfdStream);
            String realfileType = getRealFileType(fileRealType);
            if (!TextUtils.isEmpty(realfileType) && !realfileType.equals("Unknown")) {
                fileType = realfileType;
            }
            mFileType = fileType;
            mPassword = password;
            mRandkey = randKey;
            mSMDataMd5 = smDataMd5;
            Dom.OpenDocument.Input input = new Dom.OpenDocument.Input();
            input.setFileType(fileType);
            input.setPassword(password);
            input.setRandkey(randKey);
            input.setSMDataPassword(smDataMd5);

            Result result = mAPI.openFile(mOfdStream, GsonUtil.toJson(input));
            if (result == null) {
                Logger.e(TAG, "openStream: result=null");
                return -1;
            }
            if (result.isSuccess()) {
                isOpen = true;
                isModify = false;
            } else {
                isOpen = false;
                Logger.i(TAG, "openStream: error " + result.toString());
            }
            return result.getErrorcode();
        } else {
            throw Utils.getThrowable("ofd License not set!", "-603");
        }
    }

    /**
     * The online source must open first, or -605 is thrown. Unlike the other paths, no type probe
     * runs: mFileType is fixed to "OFD", while the engine still receives the caller's fileType in
     * the open options.
     */
    private synchronized int openOnline(OFDOnline ofdOnline, String fileType, String password, String randKey, String smDataMd5) throws IOException {
        initLicense();
        if (inited) {
            close();
            mOfdOnline = ofdOnline;
            if (mOfdOnline.open()) {
                mFileType = "OFD";
                mPassword = password;
                mRandkey = randKey;
                mSMDataMd5 = smDataMd5;

                mAPI = new OfdApi();
                Dom.OpenDocument.Input input = new Dom.OpenDocument.Input();
                input.setFileType(fileType);
                input.setPassword(password);
                input.setRandkey(randKey);
                input.setSMDataPassword(smDataMd5);
                Result result = mAPI.openFile(mOfdOnline, GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "openStream: result=null");
                    return -1;
                }
                if (result.isSuccess()) {
                    isOpen = true;
                    isModify = false;
                } else {
                    isOpen = false;
                    Logger.i(TAG, "openStream: error " + result.toString());
                }
                return result.getErrorcode();
            } else {
                throw Utils.getThrowable("服务器出错!", "-605");
            }

        } else {
            throw Utils.getThrowable("ofd License not set!", "-603");
        }
    }


    /**
     * Folds raw probe codes into names: 0 to 4 and 7 give "OFD", 5 and 6 give "PDF". Any other
     * value, including -1, gives "Unknown", which the open methods treat as "keep the given type".
     */
    private String getRealFileType(int type) {
        if (type == OFDAPI_FILETYPE_OFD) {
            return "OFD";
        } else if (type == OFDAPI_FILETYPE_ENVELOPE) {
            return "OFD";
        } else if (type == OFDAPI_FILETYPE_TAKEAWAYFILES) {
            return "OFD";
        } else if (type == OFDAPI_FILETYPE_BLOCKENCRYPT) {
            return "OFD";
        } else if (type == OFDAPI_FILETYPE_AUTHORITYSERVER) {
            return "OFD";
        } else if (type == OFDAPI_FILETYPE_PDF) {
            return "PDF";
        } else if (type == OFDAPI_FILETYPE_PDFENC) {
            return "PDF";
        } else if (type == OFDAPI_FILETYPE_SMBLOCKSERVER) {
            return "OFD";
        }
        return "Unknown";
    }

    /**
     * Static probe that needs no open Document: it runs initLicense, uses a throwaway OfdApi, and
     * closes it only when its context is non-zero. Any exception, including a license failure
     * thrown by initLicense, is printed and becomes -1.
     */
    public static int getFileRealType(String ofdPath) {
        try {
            initLicense();
            OfdApi ofdApi = new OfdApi();
            int type = ofdApi.getFileType(ofdPath);
            if (ofdApi.getApiCtx() != 0) {
                ofdApi.close();
            }
            return type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OFDAPI_FILETYPE_UNKNOWN;
    }

    /**
     * Buffer variant of the static probe, with the same cleanup and the same -1 fallback.
     */
    public static int getFileRealType(byte[] ofdBuffer) {
        try {
            initLicense();
            OfdApi ofdApi = new OfdApi();
            int type = ofdApi.getFileType(ofdBuffer);
            if (ofdApi.getApiCtx() != 0) {
                ofdApi.close();
            }
            return type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OFDAPI_FILETYPE_UNKNOWN;
    }

    /**
     * Stream variant of the static probe, with the same cleanup and the same -1 fallback.
     */
    public static int getFileRealType(OFDStream ofdStream) {
        try {
            initLicense();
            OfdApi ofdApi = new OfdApi();
            int type = ofdApi.getFileType(ofdStream);
            if (ofdApi.getApiCtx() != 0) {
                ofdApi.close();
            }
            return type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OFDAPI_FILETYPE_UNKNOWN;
    }


    /**
     * Only a zero page count is rejected here; negative counts reach the engine. On failure the
     * new Document is dropped and a plain IOException is thrown with no engine code.
     */
    public static Document createDocument(int pageCount, float width, float height, String fileFullPath) throws IOException {
        Logger.i(TAG, "open: buffer");
        if (pageCount != 0) {
            Document ofdDocument = new Document();
            if (ofdDocument.newDocument(pageCount, width, height, fileFullPath)) {
                return ofdDocument;
            } else {
                throw new IOException("open buffer failed!");
            }
        } else {
            throw new IOException("ofd pages is 0");
        }
    }

    /**
     * Creates a blank document with pageCount pages of the given size. With a non-empty path the
     * engine writes it out at once through save(null), and the document counts as open only if
     * that save succeeds. With an empty path it stays in memory. mOfdFile is not set either way,
     * so save() later reports -604.
     */
    private synchronized boolean newDocument(int pageCount, float width, float height, String fileFullPath) throws IOException {
        initLicense();
        if (inited) {
            close();
            mAPI = new OfdApi();
            Dom.CreateDocument.Input input = new Dom.CreateDocument.Input();
            input.setCount(pageCount);
            input.setWidth(width);
            input.setHeight(height);
            Result result = mAPI.createDocument(fileFullPath, GsonUtil.toJson(input));
            if (result == null) {
                Logger.e(TAG, "newDocument: result=null");
                return false;
            }
            if (result.isSuccess()) {
                if (!TextUtils.isEmpty(fileFullPath)) {
                    result = mAPI.save(null);
                    if (result.isSuccess()) {
                        isOpen = true;
                        isModify = false;
                    } else {
                        isOpen = false;
                        Logger.i(TAG, "newDocument: error " + result.toString());
                    }
                } else {
                    isOpen = true;
                    isModify = false;
                }
            } else {
                isOpen = false;
                Logger.i(TAG, "newDocument: error " + result.toString());
            }
            if (isOpen) {
                return true;
            }
        } else {
            throw new IOException("ofd License not set!");
        }
        return false;
    }

    /**
     * Lazy one-time native setup, rerun at the start of every open and every static helper.
     * Nothing happens unless Dom.appContext, Dom.LICENSE and Dom.LICENSE_VALUE are all set, which
     * leaves inited false so callers throw -603. checkLicense throws for a malformed, mismatched
     * or expired license. fonts.conf is rewritten on every call, but the native setup below runs
     * only while inited is false, and a failed Dom.Init leaves it false so the next call retries.
     */
    private static void initLicense() throws IOException {
        if (Dom.appContext != null && !TextUtils.isEmpty(Dom.LICENSE) && !TextUtils.isEmpty(Dom.LICENSE_VALUE)) {
            if (!checkLicense(Dom.appContext, Dom.LICENSE)) {
                return;
            }
            String fontConfPath = initFontDir();
            if (!inited) {
                // The font configuration path is placed in the environment before Dom.Init below
                // reads it.
                Dom.SetEnv("FONTCONFIG_FILE", fontConfPath);
                // An extra native library is loaded only when Dom.libraryPath names an existing
                // file; a missing file is skipped without error.
                if (!TextUtils.isEmpty(Dom.libraryPath)) {
                    File ofdPlugin = new File(Dom.libraryPath);
                    if (ofdPlugin.exists()) {
                        InvokeUtils.invokeSystemLoadLibrary(Dom.appContext, Dom.libraryPath);
                    }
                }
                String dir = Dom.appContext.getCacheDir().getPath();
                Config config = new Config();
                config.setUseDefaultLogger(Dom.isLogger);
                config.license(dir, Dom.LICENSE, Dom.LICENSE_VALUE);
                // Derives a native library path from the files directory by replacing "files" with
                // "lib/liboes.so". Example: "/data/user/0/com.example.app/files" becomes
                // "/data/user/0/com.example.app/lib/liboes.so". The same path is registered with
                // OfdApi after a successful Init.
                String oesSoLibPath = Dom.appContext.getFilesDir().getAbsolutePath().replace("files", "lib/liboes.so");
                config.signature(oesSoLibPath, "V4");
                if (Dom.isLogger) {
                    config.log(Config.LogLevel.DEBUG, Dom.isLogger);
                }
                // The Config is flattened to a JSON string, the single argument Dom.Init takes.
                JSONObject params = new JSONObject(config.data());
                String output = params.toString();

                // Only logs versions. If the linked api classes lack Version.getVersion, the
                // NoSuchMethodError is swallowed so initialization carries on.
                try {
                    Logger.i(TAG, "view版本号 : 3.0_20230104");
                    Logger.i(TAG, "native版本号 : " + Version.getVersion());
                } catch (NoSuchMethodError e) {

                }


                // inited becomes true only on success; a failing Init is logged and leaves the
                // flag false for a retry.
                Result r = Dom.Init(output);
                String message = "Init result {" + r + "}";
                Logger.i(TAG, message);
                if (r.isSuccess()) {
                    inited = true;
                    OfdApi.addOesPluginPath(oesSoLibPath, "V4");
                } else {
                    Logger.e(TAG, "OFDPlugin Init falied!");
                }

            }
        }
    }

    /**
     * Accepts a license of the form prefix-applicationId or prefix-applicationId-yyyyMMdd.
     * Example: "abc-com.example.app" with package com.example.app has two parts and returns true.
     * "abc-com.example.app-yyyyMMdd" also requires the current time not to be past that day. "abc"
     * alone throws as invalid. With four or more parts, a matching id returns true without a date
     * check. One fixed sample string passes before all checks. Every failure throws with code
     * -603; the method never returns false.
     */
    private static boolean checkLicense(Context appContext, String license) throws IOException {
        if (!TextUtils.isEmpty(license)) {
            if (license.equals("测试-com.dorvador.sample")) {
                Logger.i(TAG, license);
                return true;
            }
            String applicationId = appContext.getPackageName();
            if (TextUtils.isEmpty(applicationId)) {
                Logger.e(TAG, "get packageName failed!");
                throw Utils.getThrowable("get packageName failed!", "-603");
            }
            String[] array = license.split("-");
            if (array.length == 1) {
                Logger.e(TAG, license + "格式不对！");
                throw Utils.getThrowable("OFD License is invalid!", "-603");
            }

            if (array.length >= 2) {
                if (applicationId.equals(array[1])) {
                    if (array.length == 3) {
                        // The third part is parsed with pattern yyyyMMdd, and the license stays
                        // valid while the current time is at or before the returned instant.
                        long time = Utils.getTime(array[2], "yyyyMMdd");
                        if (System.currentTimeMillis() <= time) {
                            return true;
                        } else {
                            Logger.e(TAG, "OFD License授权过期！");
                            throw Utils.getThrowable("OFD License授权过期！", "-603");
                        }
                    } else {
                        return true;
                    }
                } else {
                    Logger.e(TAG, "applicationId " + applicationId + " 匹配失败！");
                    throw Utils.getThrowable("applicationId " + applicationId + " 匹配失败！", "-603");
                }
            } else {
                throw Utils.getThrowable("OFD License set failed!", "-603");
            }
        } else {
            Logger.e(TAG, "OFD License is empty!");
            throw Utils.getThrowable("OFD License is empty!", "-603");
        }
    }

    /**
     * Writes the text from Dom.getFontConfig to fonts.conf in a fixed folder under the files
     * directory and returns that file's full path. Font properties are initialized only once per
     * process.
     */
    private static String initFontDir() {
        String fontConfigDir = Dom.appContext.getFilesDir().getAbsolutePath() + "/dorvadorFontConf/";
        String dorvadorFontConfig = Dom.getFontConfig(fontConfigDir);
        Utils.writeStringToFile(dorvadorFontConfig, fontConfigDir, "fonts.conf");

        if (!Dom.isInitFontProperties()) {
            Dom.initFontProperties();
        }
        return fontConfigDir + "fonts.conf";
    }

    /**
     * Returns the engine's page count, or 0 when the library is not initialized.
     */
    public int getPageCount() {
        rwLock.readLock().lock();
        try {
            if (inited) {
                int pageCount = mAPI.getPageCount();
                Logger.i(TAG, "getPageCount:" + pageCount);
                return pageCount;
            } else {
                Logger.i(TAG, "ofd License not set!");
                return 0;
            }
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Returns the plain page size as {width, height}, with no content-box adjustment, or null when
     * getPageInfo fails.
     */
    public float[] getPageWH(int pageIndex) {
        PageWH pageInfo = getPageInfo(pageIndex, false, false, 0, false, null, null);
        if (pageInfo != null) {
            return new float[]{pageInfo.getWidth(), pageInfo.getHeight()};
        }
        return null;
    }

    /**
     * Reads page info for a zero-based page. When needCropBox is set and a content box comes back,
     * it reshapes that box in place: the box grows by rimTropWidth on each side, clamped to the
     * page; it spans the full height when fullHeight is set; and with fullHeight it may widen to
     * cover firstLoginRectF. Example on a 210x297 page: box (20,30,190,280) with rim 5 becomes
     * (15,25,195,285), and with fullHeight it becomes (15,0,195,297). Returns null on failure.
     */
    public PageWH getPageInfo(int pageIndex, boolean needCropBox, boolean withAnnotBox, float rimTropWidth, boolean fullHeight, RectF firstLoginRectF, RectF pageWHF) {
        rwLock.readLock().lock();
        try {
            if (inited) {
                // Engine pages are one-based; setPage below converts back so the returned PageWH
                // carries the caller's index.
                pageIndex++;

                Dom.GetPageInfo.Input input = new Dom.GetPageInfo.Input();
                input.setContentBox(needCropBox);
                input.setAnnotBox(withAnnotBox);
                Result result = mAPI.getPageInfo(pageIndex, GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "getPageWH: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    // The engine answers in JSON, which is mapped onto PageWH.
                    PageWH pageWH = GsonUtil.toBean((String) result.getResult(), PageWH.class);
                    pageWH.setPage(pageIndex - 1);
                    if (needCropBox && pageWH.getContentBox() != null) {
                        RectF rectF = pageWH.getContentBox();
                        float left = rectF.left - rimTropWidth;
                        if (left < 0) {
                            left = 0;
                        }
                        float top = rectF.top - rimTropWidth;
                        if (top < 0) {
                            top = 0;
                        }
                        float right = rectF.right + rimTropWidth;
                        if (right > pageWH.getWidth()) {
                            right = pageWH.getWidth();
                        }
                        float bottom = rectF.bottom + rimTropWidth;
                        if (bottom > pageWH.getHeight()) {
                            bottom = pageWH.getHeight();
                        }
                        // For pages wider than they are tall, the reference rectangle is swapped
                        // for pageWHF before the widening step below.
                        if (pageWH.getWidth() > pageWH.getHeight()) {
                            //当为横版时，加载rect无效
                            firstLoginRectF = pageWHF;
                        }
                        // fullHeight overrides the vertical grow-and-clamp, so the box always runs
                        // from 0 to the page height.
                        if (fullHeight) {
                            bottom = pageWH.getHeight();
                            top = 0;
                        }
                        // Widening needs fullHeight and a reference of positive size. Continuing
                        // the example with reference (10,0,200,297) on a 210-wide page: left
                        // becomes min(15,10)=10, and right 195 is below 200 so it becomes
                        // min(210,200)=200, giving (10,0,200,297).
                        if (fullHeight && firstLoginRectF != null && firstLoginRectF.width() > 0 && firstLoginRectF.height() > 0) {
                            //当第一个正版时,左右边框也使用rect
                            if (firstLoginRectF.width() > pageWH.getWidth()) {
                                // A reference wider than the page gives the full page width.
                                left = 0;
                                right = pageWH.getWidth();
                            } else {
                                left = left > firstLoginRectF.left ? firstLoginRectF.left : left;
                                // right is only ever widened. If it already reaches the
                                // reference's right edge it is kept; otherwise it takes that edge
                                // capped at the page width.
                                right = right < firstLoginRectF.right ? pageWH.getWidth() < firstLoginRectF.right ? pageWH.getWidth() : firstLoginRectF.right : right;
                            }
                        }
                        // Mutates the RectF held by pageWH, so the returned object carries the
                        // adjusted box.
                        rectF.set(left, top, right, bottom);
                    }
                    return pageWH;
                } else {
                    Logger.i(TAG, "getPageWH: error " + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Overloads render annotations by default, with no mask, no background and no annotation-type
     * filter.
     */
    public Bitmap renderPageBitmap(int pageIndex, OFDRectF boundary, float xScale, float yScale) throws Exception {
        return renderPageBitmap(pageIndex, boundary, xScale, yScale, true);
    }

    public Bitmap renderPageBitmap(int pageIndex, OFDRectF boundary, float xScale, float yScale, boolean annotation) throws Exception {
        return renderPageBitmap(pageIndex, boundary, xScale, yScale, null, null, annotation, null);
    }

    public Bitmap renderPageBitmap(int pageIndex, OFDRectF boundary, float xScale, float yScale, String maskColor) throws Exception {
        return renderPageBitmap(pageIndex, boundary, xScale, yScale, maskColor, null, true, null);
    }

    public Bitmap renderPageBitmap(int pageIndex, OFDRectF boundary, float xScale, float yScale, String maskColor, String bgColor) throws Exception {
        return renderPageBitmap(pageIndex, boundary, xScale, yScale, maskColor, bgColor, true, null);
    }

    /**
     * Renders a zero-based page, or the boundary region of it, at the given scales and returns an
     * Android Bitmap. Returns null when the engine fails or the library is not initialized. The
     * native bitmap is converted to a Java Bitmap, then bgColor and maskColor are applied in that
     * order. Runs under the read lock, so several renders can proceed in parallel.
     */
    public Bitmap renderPageBitmap(int pageIndex, OFDRectF boundary, float xScale, float yScale, String maskColor, String bgColor, boolean annotation, List<AType> annotationFilter) throws OutOfMemoryError {
        rwLock.readLock().lock();
        try {
            if (inited) {
                pageIndex++;
                float[] rect = null;
                // A null boundary sends a null rectangle to the engine; otherwise the four edges
                // go in the order left, top, right, bottom.
                if (boundary != null) {
                    rect = new float[4];
                    rect[0] = boundary.left;
                    rect[1] = boundary.top;
                    rect[2] = boundary.right;
                    rect[3] = boundary.bottom;
                }
                long startTime = System.currentTimeMillis();
                int renderFlag;
                // annotation selects the render flag value, 7 or 5, passed to the engine;
                // annotationFilter is forwarded alongside it.
                if (annotation) {
                    renderFlag = 7;
                } else {
                    renderFlag = 5;
                }
                Render.RenderPage.Input input = new Render.RenderPage.Input(pageIndex, rect, xScale, yScale, renderFlag, annotationFilter);
                Result result = mAPI.renderPageBitmap(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "renderPageBitmap: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    // On success the result is a native bitmap handle. Width, height and pixel
                    // bytes are all read before bitmapDestroy, and the handle is not touched
                    // afterwards.
                    long bitmapNative = (long) result.getResult();
                    int width = mAPI.getBitmapWidth(bitmapNative);
                    int height = mAPI.getBitmapHeight(bitmapNative);
                    byte[] stream = (byte[]) mAPI.getBitmapBuffer(bitmapNative).getResult();
                    mAPI.bitmapDestroy(bitmapNative);
                    // Each helper may return a new Bitmap, so the reassigned reference is the one
                    // returned.
                    Bitmap pageBitmap = Utils.Bytes2Bitmap(stream, width, height);
                    pageBitmap = Utils.setBitmapBg(pageBitmap, bgColor);
                    pageBitmap = Utils.setColorMatrix(pageBitmap, maskColor);
                    Logger.i(TAG, "renderPageBitmap: cost" + (System.currentTimeMillis() - startTime) + "  id=" + mAPI.getApiCtx());
                    return pageBitmap;
                } else {
                    Logger.i(TAG, "renderPageBitmap: page=" + pageIndex + "  error " + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Same as renderPageBitmap but serialized on renderLock: only one renderUpdatePageBitmap runs
     * at a time on this document, while plain renderPageBitmap calls are not held back by that
     * monitor.
     */
    public Bitmap renderUpdatePageBitmap(int pageIndex, OFDRectF boundary, float xScale, float yScale, String maskColor, String bgColor, boolean annotation, List<AType> annotationFilter) throws OutOfMemoryError {
        synchronized (renderLock) {
            return renderPageBitmap(pageIndex, boundary, xScale, yScale, maskColor, bgColor, annotation, annotationFilter);
        }
    }

    /**
     * Selects text inside boundary on a zero-based page. A null boundary means the whole page,
     * taken from getPageWH, and null is returned if the page size cannot be read. A first pass
     * with selectType returns paragraphs. A single paragraph is re-selected with mode 1 and that
     * result returned. With several, the first and last are each re-selected with mode 1 after
     * stretching their boxes to the selection's left and right edges.
     */
    public List<OFDText> getDocumentTextInfo(int pageIndex, OFDRectF boundary, int selectType) {
        if (boundary == null) {
            float[] ff = getPageWH(pageIndex);
            if (ff != null) {
                boundary = new OFDRectF(0, 0, ff[0], ff[1]);
            } else {
                return null;
            }
        }
        rwLock.readLock().lock();
        try {
            // emptyTexts doubles as the default result, so a failed call or parse returns an empty
            // list, as does an uninitialized library.
            List<OFDText> emptyTexts = new ArrayList<>();
            List<OFDText> ofdTexts = emptyTexts;
            if (inited) {
                pageIndex++;
                Dom.DocumentTextInfo.Input input = new Dom.DocumentTextInfo.Input();
                input.setPageIndex(pageIndex);
                input.setMode(selectType);
                List<OFDRectF> boundarys = new ArrayList<>();
                boundarys.add(boundary);
                input.setBoundary(boundarys);
                String value1 = GsonUtil.toJson(input);
                Result result = mAPI.selectText(value1);
                if (result == null) {
                    Logger.e(TAG, "getDocumentTextInfo: result=null");
                    return emptyTexts;
                }
                if (result.isSuccess()) {
                    String value = (String) result.getResult();
                    Logger.i(TAG, "getDocumentTextInfo: " + value);
                    Dom.DocumentTextInfo.Output output = GsonUtil.toBean(value, Dom.DocumentTextInfo.Output.class);
                    if (output == null) {
                        return emptyTexts;
                    }
                    ofdTexts = output.getOfdTexts();
                    if (ofdTexts == null) {
                        return emptyTexts;
                    }
                    //若返回多段，需进一步判定首尾段落是否完全在范围内
                    if (ofdTexts.size() == 1) {
                        // The single-paragraph case reuses the same input with only the mode
                        // changed. If that second call fails, the empty list is returned rather
                        // than the first-pass result.
                        input.setMode(1);
                        String value0 = GsonUtil.toJson(input);
                        result = mAPI.selectText(value0);
                        if (result.isSuccess()) {
                            output = GsonUtil.toBean((String) result.getResult(), Dom.DocumentTextInfo.Output.class);
                            if (output != null) {
                                return output.getOfdTexts();
                            }
                        }
                        return emptyTexts;
                    } else {
                        // The head box is stretched left to the selection's left edge. Example:
                        // with selection left 100, a head box spanning 150..300 becomes 100..300.
                        // If the head box ends at 80, left of the selection, it becomes the 1-unit
                        // strip 79..80 instead.
                        OFDText headOfdText = ofdTexts.get(0);
                        OFDRectF headTextBoundary = headOfdText.getBoundary();
                        if (headTextBoundary.right < boundary.left) {
                            headTextBoundary.left = headTextBoundary.right - 1;
                        } else {
                            headTextBoundary.left = boundary.left;
                        }
                        Dom.DocumentTextInfo.Input headInput = new Dom.DocumentTextInfo.Input();
                        headInput.setPageIndex(pageIndex);
                        headInput.setMode(1);
                        List<OFDRectF> boundarys0 = new ArrayList<>();
                        boundarys0.add(headTextBoundary);
                        headInput.setBoundary(boundarys0);
                        String headValue = GsonUtil.toJson(headInput);
                        Result headResult = mAPI.selectText(headValue);
                        if (headResult.isSuccess()) {
                            Dom.DocumentTextInfo.Output headOutput = GsonUtil.toBean((String) headResult.getResult(), Dom.DocumentTextInfo.Output.class);
                            if (headOutput != null) {
                                // The first-pass head is replaced only when the re-select succeeds
                                // and parses; otherwise the original entry stays.
                                ofdTexts.remove(0);
                                headOfdText = headOutput.getOfdTexts().get(0);
                                ofdTexts.add(0, headOfdText);
                            }
                        }

                        // The tail box's right edge moves to the selection's right edge, and a
                        // successful mode-1 re-select replaces the last entry the same way. These
                        // are the OFDText objects' own boundaries, so an entry that is not
                        // replaced keeps the stretched values.
                        OFDText endOfdText = ofdTexts.get(ofdTexts.size() - 1);
                        headTextBoundary = endOfdText.getBoundary();
                        headTextBoundary.right = boundary.right;

                        headInput = new Dom.DocumentTextInfo.Input();
                        headInput.setPageIndex(pageIndex);
                        headInput.setMode(1);
                        boundarys0 = new ArrayList<>();
                        boundarys0.add(headTextBoundary);
                        headInput.setBoundary(boundarys0);
                        headValue = GsonUtil.toJson(headInput);
                        headResult = mAPI.selectText(headValue);
                        if (headResult.isSuccess()) {
                            Dom.DocumentTextInfo.Output headOutput = GsonUtil.toBean((String) headResult.getResult(), Dom.DocumentTextInfo.Output.class);
                            if (headOutput != null) {
                                ofdTexts.remove(ofdTexts.size() - 1);
                                headOfdText = headOutput.getOfdTexts().get(0);
                                ofdTexts.add(headOfdText);
                            }
                        }
                    }
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return ofdTexts;
        } finally {
            rwLock.readLock().unlock();
        }
    }


    /**
     * Adds a bookmark for a zero-based page, sent to the engine as one-based. An empty title
     * becomes a default page label built from pageIndex+1, so page 0 gets the label for page 1.
     * Returns true and sets isModify only on engine success.
     */
    public boolean addBookMark(int pageIndex, String bookTitle) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                Logger.i(TAG, "addBookMark: " + pageIndex + "  " + bookTitle);
                if (TextUtils.isEmpty(bookTitle)) {
                    bookTitle = "第" + (pageIndex + 1) + "页";
                }
                Dom.AddBookMark.Input input = new Dom.AddBookMark.Input();
                input.addBookMark(pageIndex + 1, bookTitle);
                Result result = mAPI.addBookmark(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "addBookMark: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = true;
                } else {
                    return false;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Returns the engine's bookmarks, or an empty list on any failure. The local list is only
     * replaced by a non-null one, so the result is never null.
     */
    public List<OFDBookMark> getBookMarks() {
        rwLock.readLock().lock();
        try {
            List<OFDBookMark> ofdBookMarks = new ArrayList<>();
            if (inited) {
                Logger.i(TAG, "getBookMarks: ");
                Dom.GetBookMark.Input input = new Dom.GetBookMark.Input();
                Result result = mAPI.getBookmark(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "getBookMarks: result=null");
                    return ofdBookMarks;
                }
                if (result.isSuccess()) {
                    Dom.GetBookMark.Output output = GsonUtil.toBean((String) result.getResult(), Dom.GetBookMark.Output.class);
                    if (output != null && output.getBookmarks() != null) {
                        ofdBookMarks = output.getBookmarks();
                    }
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return ofdBookMarks;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Removes the bookmark identified by its title; success sets isModify, and any failure returns
     * false.
     */
    public boolean removeBookMark(String bookTitle) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                Logger.i(TAG, "removeBookMark: " + bookTitle);

                Dom.RemoveBookMark.Input input = new Dom.RemoveBookMark.Input();
                input.addBookMarkName(bookTitle);
                Result result = mAPI.removeBookmark(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "removeBookMark: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = true;
                } else {
                    return false;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Renames a bookmark from oldTitle to newTitle; success sets isModify.
     */
    public boolean modifyBookMark(String oldTitle, String newTitle) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                Logger.i(TAG, "modifyBookMark:" + oldTitle + "   " + newTitle);
                Dom.ModifyBookMark.Input input = new Dom.ModifyBookMark.Input();
                input.addBookMarkName(oldTitle, newTitle);
                Result result = mAPI.modifyBookmark(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "modifyBookmark: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = true;
                } else {
                    return false;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }


    /**
     * Imports an image file as a document resource and returns the engine's resource id. Returns 0
     * when the engine fails, gives no result, or the library is not initialized. Does not set
     * isModify.
     */
    public int addResource(String imagePath) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                Dom.AddResource.Input input = new Dom.AddResource.Input();
                input.setType("Image");
                input.setFilePath(imagePath);
                Result result = mAPI.addResource(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "addResource: result=null");
                    return 0;
                }
                if (result.isSuccess()) {
                    return (int) result.getResult();
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return 0;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Returns the raw bytes of a media resource by id, or null on failure.
     */
    public byte[] getResource(long resourceId) {
        rwLock.readLock().lock();
        try {
            if (inited) {
                Result result = mAPI.getMediaResource(resourceId);
                if (result == null) {
                    Logger.e(TAG, "addResource: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    return (byte[]) result.getResult();
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Replaces a media resource's content with the file at path. Returns true only on engine
     * success and does not set isModify.
     */
    public boolean modifyResource(long resourceId, String path) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                Dom.ModifyResource.Input input = new Dom.ModifyResource.Input();
                Result result = mAPI.resetMediaResource(resourceId, path, GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "addResource: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    return true;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Inserts an annotation on a zero-based page and returns the engine id, where 0 means failure.
     * On success the id is written back into ofdAnnotation so later modify, transform or delete
     * calls can address it. isModify is set even when the insert returned 0.
     */
    public long addAnnotation(int pageIndex, OFDAnnotation ofdAnnotation) {
        rwLock.writeLock().lock();
        try {
            long id = 0;
            if (inited) {
                String annotationJSon = GsonUtil.toJson(ofdAnnotation);
                Logger.i(TAG, "addAnnotation: " + annotationJSon);
                id = mAPI.insertAnnot(pageIndex + 1, -1, annotationJSon);
                if (0 != id) {
                    ofdAnnotation.setId(id);
                }
                Logger.i(TAG, "addAnnotation:id=" + id + "   error=" + mAPI.getErrorCode());
                isModify = true;
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return id;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Replaces an annotation's content by id on a zero-based page. The boolean reflects only
     * whether the library is initialized: the engine's error code is logged, not checked, and
     * isModify is set either way.
     */
    public boolean modifyAnnotation(int pageIndex, OFDAnnotation ofdAnnotation) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                String annotationJSon = GsonUtil.toJson(ofdAnnotation);
                mAPI.setAnnotByID(pageIndex + 1, (int) ofdAnnotation.getId(), annotationJSon);
                Logger.i(TAG, "modifyAnnotation:id=" + ofdAnnotation.getId() + "   error=" + mAPI.getErrorCode());
                isModify = true;
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Shows or hides an annotation by id. As with modifyAnnotation, the return value and isModify
     * do not depend on the engine's outcome.
     */
    public boolean setAnnotationVisible(int pageIndex, long annotationID, boolean isVisible) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                Annot.Visible.Input input = new Annot.Visible.Input();
                input.setVisible(isVisible);
                String annotationJSon = GsonUtil.toJson(input);
                mAPI.setAnnotPropertiesByID(pageIndex + 1, annotationID, annotationJSon);
                Logger.i(TAG, "setAnnotationVisible:id=" + annotationID + "  isVisible=" + isVisible + "   error=" + mAPI.getErrorCode());
                isModify = true;
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }


    /**
     * Applies an Android Matrix to an annotation by converting it to a CTM array and sending it as
     * a space-separated string. Example: an array {1,0,0,1,10,20} is sent as "1.0 0.0 0.0 1.0 10.0
     * 20.0". A null CTM from MatrixUitls skips the call and leaves isModify unchanged.
     */
    public void transformAnnot(int pageIndex, long annotationID, Matrix matrix) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                pageIndex++;
                float[] CTM = MatrixUitls.matrixToCTM(matrix);
                if (CTM != null) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < CTM.length; i++) {
                        if (i == CTM.length - 1) {
                            buffer.append(CTM[i]);
                        } else {
                            buffer.append(CTM[i] + " ");
                        }
                    }
                    mAPI.transformAnnotByID(pageIndex, annotationID, buffer.toString());
                    isModify = true;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Recolors an annotation. The color's alpha goes to every graphic unit, while its RGB part,
     * made opaque by Color.rgb, becomes both stroke and fill of each path. Example: 0x80FF0000
     * gives alpha 128 and color 0xFFFF0000. The read and the write-back through setAnnotAppearance
     * each take the lock separately, so the appearance is rewritten as it was read.
     */
    public void setAnnotColor(int pageIndex, long annotID, int color) {
        OFDAnnotation annotation = getOFDAnnotationByID(pageIndex, annotID);
        List<GraphicUnit> GraphicUnits = annotation.getAppearance();
        int rgbIndex = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
        int alpha = Color.alpha(color);

        boolean isChanged = false;
        for (int i = 0; i < GraphicUnits.size(); i++) {
            GraphicUnit GraphicUnit = GraphicUnits.get(i);
            GraphicUnit.setAlpha(alpha);
            if (GraphicUnit instanceof OFDPath) {
                OFDPath ofdPath = (OFDPath) GraphicUnit;
                // A single OFDColor instance is shared by the path's stroke and fill.
                OFDColor ofdColor = new OFDColor();
                ofdColor.setColor(rgbIndex);
                ofdPath.setStrokeColor(ofdColor);
                ofdPath.setFillColor(ofdColor);
            }
            // Any unit at all counts as a change, since alpha is always applied.
            isChanged = true;
        }
        if (isChanged) {
            setAnnotAppearance(pageIndex, annotID, GraphicUnits);
        }
    }

    /**
     * Turns filling on or off for every path of an annotation and copies each path's stroke color
     * into its fill color. The whole appearance is written back only if at least one path was
     * found.
     */
    public void setAnnotFill(int pageIndex, long annotID, boolean isFill) {
        OFDAnnotation annotation = getOFDAnnotationByID(pageIndex, annotID);
        List<GraphicUnit> GraphicUnits = annotation.getAppearance();

        boolean isChanged = false;
        for (int i = 0; i < GraphicUnits.size(); i++) {
            GraphicUnit GraphicUnit = GraphicUnits.get(i);
            if (GraphicUnit instanceof OFDPath) {
                OFDPath ofdPath = (OFDPath) GraphicUnit;
                ofdPath.setFill(isFill);
                ofdPath.setFillColor(ofdPath.getStrokeColor());
                isChanged = true;
            }
        }
        if (isChanged) {
            setAnnotAppearance(pageIndex, annotID, GraphicUnits);
        }
    }

    /**
     * Replaces an annotation's appearance with the given graphic units serialized as JSON; a null
     * list is ignored and isModify is left alone.
     */
    public void setAnnotAppearance(int pageIndex, long annotationID, List<GraphicUnit> GraphicUnits) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                pageIndex++;
                if (GraphicUnits != null) {

                    mAPI.setAnnotAppearanceByID(pageIndex, annotationID, GsonUtil.toJson(GraphicUnits));
                    isModify = true;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Marks an annotation locked by adding "locked"="true" to its existing parameters and writing
     * the merged map back. Nothing happens if the annotation cannot be read.
     */
    public void lockAnoot(int pageIndex, long annotationID) {
        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(pageIndex, annotationID);
        if (ofdAnnotation != null) {
            Map<String, String> params = ofdAnnotation.getParameters();
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("locked", "true");
            setAnnotParameters(pageIndex, annotationID, params);
        }
    }

    /**
     * Sends the whole parameter map for an annotation as JSON; a null map returns before any lock
     * is taken. The callers here start from the annotation's current parameters before adding
     * their keys.
     */
    public void setAnnotParameters(int pageIndex, long annotationID, Map<String, String> params) {
        if (params == null) {
            return;
        } else {
            rwLock.writeLock().lock();
            try {
                if (inited) {
                    String annotPropertiesJson = GsonUtil.toJson(params);
                    mAPI.setAnnotParamsByID(pageIndex + 1, annotationID, annotPropertiesJson);
                    isModify = true;
                } else {
                    Logger.i(TAG, "ofd License not set!");
                }
            } finally {
                rwLock.writeLock().unlock();
            }
        }
    }

    /**
     * Records "index" and "ConnectID" on an annotation, merged into its current parameters, and
     * writes them back under the write lock. An unreadable annotation is left alone.
     */
    public void setAnnotConnectInfo(int pageIndex, long annotationID, int index, long connectID) {
        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(pageIndex, annotationID);
        if (ofdAnnotation != null) {
            Map<String, String> params = ofdAnnotation.getParameters();
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("index", String.valueOf(index));
            params.put("ConnectID", String.valueOf(connectID));
            rwLock.writeLock().lock();
            try {
                if (inited) {
                    String annotPropertiesJson = GsonUtil.toJson(params);
                    mAPI.setAnnotParamsByID(pageIndex + 1, annotationID, annotPropertiesJson);
                    isModify = true;
                } else {
                    Logger.i(TAG, "ofd License not set!");
                }
            } finally {
                rwLock.writeLock().unlock();
            }
        }
    }

    /**
     * Collects annotations for the listed zero-based pages in list order, or for every page when
     * the list is null or empty. Each page is fetched with its own lock acquisitions.
     */
    public List<OFDAnnotation> getOFDAnnotationByPages(List<Integer> pageList) {
        Logger.i(TAG, "getOFDAnnotationbyPages: ");
        List<OFDAnnotation> ofdAnnotations = new ArrayList<>();
        if (pageList != null && pageList.size() != 0) {
            for (int i = 0; i < pageList.size(); i++) {
                ofdAnnotations.addAll(getOFDAnnotationByPage(pageList.get(i)));
            }
        } else {
            int pageCount = getPageCount();
            for (int i = 0; i < pageCount; i++) {
                ofdAnnotations.addAll(getOFDAnnotationByPage(i));
            }
        }
        return ofdAnnotations;
    }

    /**
     * Annotation count for a zero-based page, or 0 when the library is not initialized.
     */
    public int getOFDAnnotationCount(int pageIndex) {
        rwLock.readLock().lock();
        try {
            if (inited) {
                int annotCount = mAPI.getAnnotCount(pageIndex + 1);
                return annotCount;
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return 0;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Fetches annotations one by one with one-based indexes from 1 to the count, skips any that
     * fail to load, then reverses the list.
     */
    public List<OFDAnnotation> getOFDAnnotationByPage(int pageIndex) {
        int annotCount = getOFDAnnotationCount(pageIndex);
        Logger.i(TAG, "getOFDAnnotationByPage: annotCount=" + annotCount);
        List<OFDAnnotation> ofdAnnotations = new ArrayList<>();
        for (int annotIndex = 1; annotIndex <= annotCount; annotIndex++) {
            OFDAnnotation ofdAnnotation = getOFDAnnotationByIndex(pageIndex, annotIndex);
            if (ofdAnnotation != null) {
                ofdAnnotations.add(ofdAnnotation);
            }
        }
        //覆盖时，最后载入，最先显示。
        Collections.reverse(ofdAnnotations);
        return ofdAnnotations;
    }

    /**
     * The page index is converted to one-based, but annotationIndex is passed as given, so callers
     * supply a one-based index as getOFDAnnotationByPage does. Returns null on failure, and the
     * result carries the zero-based page.
     */
    public OFDAnnotation getOFDAnnotationByIndex(int pageIndex, int annotationIndex) {
        Logger.i(TAG, "getOFDAnnotationByIndex: page=" + pageIndex + "  annotIndex=" + annotationIndex);
        rwLock.readLock().lock();
        try {
            if (inited) {
                pageIndex++;
                Result result = mAPI.getAnnotByIndex(pageIndex, annotationIndex);
                if (result == null) {
                    Logger.e(TAG, "getOFDAnnotationByIndex: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    OFDAnnotation ofdAnnotation = GsonUtil.toBean((String) result.getResult(), OFDAnnotation.class);
                    if (ofdAnnotation == null) {
                        return null;
                    }
                    ofdAnnotation.setPage(pageIndex - 1);
                    return ofdAnnotation;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }

    }

    /**
     * Returns the graphic units of a page's actions. Null when the engine gives no result or the
     * library is not initialized; an empty list when the engine fails or the JSON does not parse.
     */
    public List<GraphicUnit> getAVIActions(int pageIndex) {
        Logger.i(TAG, "getAVIActions: page=" + pageIndex);
        rwLock.readLock().lock();
        List<GraphicUnit> actions = new ArrayList<>();
        try {
            if (inited) {
                Result result = mAPI.getAVIActions(pageIndex + 1);
                if (result == null) {
                    Logger.e(TAG, "getAVIActions: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    Dom.GetActions.Output output = GsonUtil.toBean((String) result.getResult(), Dom.GetActions.Output.class);
                    if (output == null) {
                        return actions;
                    }
                    return output.getAppearance();
                }
                return actions;
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Scans every page's annotations and returns the first whose "name" parameter matches nameId
     * through Utils.isTextMatch. Pages are visited in order, and each page's list is already
     * reversed. Returns null when nothing matches.
     */
    public OFDAnnotation getOFDAnnotationByNameId(String nameId) {
        List<OFDAnnotation> ofdAnnotations = getOFDAnnotationByPages(null);
        if (ofdAnnotations == null || ofdAnnotations.size() == 0) {
            return null;
        }
        for (OFDAnnotation ofdAnnotation : ofdAnnotations) {
            Map<String, String> params = ofdAnnotation.getParameters();
            if (params != null && Utils.isTextMatch(params.get("name"), nameId)) {
                return ofdAnnotation;
            }
        }
        return null;
    }

    /**
     * An id of 0 is treated as not found. Otherwise deleteAnnotation uses the page recorded on the
     * found annotation.
     */
    public boolean deleteAnnotationByNameId(String nameId) {
        OFDAnnotation ofdAnnotation = getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null || ofdAnnotation.getId() == 0) {
            return false;
        } else
            return deleteAnnotation(ofdAnnotation.getPage(), ofdAnnotation.getId());
    }

    /**
     * Looks up one annotation by id on a zero-based page. Returns null on failure, and the result
     * carries the zero-based page.
     */
    public OFDAnnotation getOFDAnnotationByID(int pageIndex, long annotationID) {
        Logger.i(TAG, "getOFDAnnotationByID: page=" + pageIndex + "  annotID=" + annotationID);
        rwLock.readLock().lock();
        try {
            if (inited) {
                pageIndex++;
                Result result = mAPI.getAnnotByID(pageIndex, annotationID);
                if (result == null) {
                    Logger.e(TAG, "getOFDAnnotationByID: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    OFDAnnotation ofdAnnotation = GsonUtil.toBean((String) result.getResult(), OFDAnnotation.class);
                    if (ofdAnnotation == null) {
                        return null;
                    }
                    ofdAnnotation.setPage(pageIndex - 1);
                    return ofdAnnotation;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }


    /**
     * Converts an engine page id to a zero-based index by subtracting one from the engine's
     * answer; returns -1 when the library is not initialized.
     */
    public int getPageIndexByPageID(int pageID) {
        Logger.i(TAG, "getPageIndexByPageID: pageid=" + pageID);
        rwLock.readLock().lock();
        try {
            if (inited) {
                return mAPI.getPageIndexByPageID(pageID) - 1;
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return -1;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Removes an annotation by id. Returns true and sets isModify whenever the library is
     * initialized, without checking the engine's outcome.
     */
    public boolean deleteAnnotation(int pageIndex, long annotationID) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                pageIndex++;
                Logger.i(TAG, "deleteOFDAnnotationByID: " + (pageIndex - 1) + "   " + annotationID);
                mAPI.removeAnnotByID(pageIndex, annotationID);
                isModify = true;
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Single-page form of deleteDocPages.
     */
    public boolean deleteDocPage(int pageIndex) {
        List<Integer> list = new ArrayList<>();
        list.add(pageIndex);
        return deleteDocPages(list);
    }

    /**
     * Deletes zero-based pages. The list is de-duplicated, keeping first occurrences, then sorted
     * before being added to a Range, so [3,1,3] becomes [1,3]. A null or empty list means every
     * page, 0 through getPageCount()-1. The page count is read before the write lock is taken, and
     * an empty range string returns false without calling the engine.
     */
    public boolean deleteDocPages(List<Integer> pageList) {
        Range range = new Range();
        if (pageList != null && pageList.size() != 0) {
            LinkedHashSet<Integer> simpleHashSet = new LinkedHashSet<>(pageList);
            pageList = new ArrayList<>(simpleHashSet);
            Collections.sort(pageList);
            for (int i = 0; i < pageList.size(); i++) {
                range.add(pageList.get(i));
            }
        } else {
            range.add(0, getPageCount() - 1);
        }
        rwLock.writeLock().lock();
        try {
            if (inited) {
                String rnage = range.getRange();
                Logger.i(TAG, "deleteDocPages: " + rnage);
                if (TextUtils.isEmpty(rnage)) {
                    return false;
                }
                Result result = mAPI.removePages(range.getRange());
                if (result == null) {
                    Logger.e(TAG, "deleteDocPages: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = true;
                } else {
                    Logger.i(TAG, "deleteDocPages: error");
                    return false;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Float coordinates are converted with String.valueOf, so 12.5f is passed as "12.5".
     */
    public void addWaterMark(float x, float y, int opacity, int angle, float width, float height, String imagePath, List<Integer> pageList) {
        addWaterMark(String.valueOf(x), String.valueOf(y), opacity, angle, width, height, imagePath, pageList);
    }

    /**
     * Adds an image watermark, always visible and printable, to the listed zero-based pages, or to
     * every page when the list is null or empty. Success sets isModify; failures are only logged.
     */
    public void addWaterMark(String x, String y, int opacity, int angle, float width, float height, String imagePath, List<Integer> pageList) {
        Logger.i(TAG, "addWaterMark: ");
        rwLock.writeLock().lock();
        try {
            if (inited) {
                Watermark watermark = new Watermark();
                watermark.setType(Watermark.WatermarkType.Image);
                watermark.setX(x);
                watermark.setY(y);
                watermark.setOpacity(opacity);
                watermark.setVisible(true);
                watermark.setPrint(true);
                watermark.setWidth(width);
                watermark.setHeight(height);
                watermark.setRotate(angle);
                watermark.setImageFile(imagePath);

                Annot.AddWatermark.Input input = new Annot.AddWatermark.Input();
                Range range = new Range();
                if (pageList != null && pageList.size() != 0) {
                    for (int i = 0; i < pageList.size(); i++) {
                        range.add(pageList.get(i));
                    }
                } else {
                    // getPageCount takes the read lock while this thread already holds the write
                    // lock. ReentrantReadWriteLock allows that downgrade, so this does not
                    // deadlock.
                    range.add(0, getPageCount() - 1);
                }
                input.setWatermark(range, watermark);
                Result result = mAPI.addWatermark(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "addWaterMark: result=null");
                    return;
                }
                if (result.isSuccess()) {
                    isModify = true;
                } else {
                    Logger.i(TAG, "addWaterMark: error " + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
        } finally {
            rwLock.writeLock().unlock();
        }

    }

    /**
     * Float coordinates become strings through String.valueOf before delegating.
     */
    public void addWaterMark(float x, float y, int opacity, int width, boolean isBold, int rbgColor, boolean isItalic, int fontSize, String fontText, List<Integer> pageList) {
        addWaterMark(String.valueOf(x), String.valueOf(y), opacity, width, isBold, rbgColor, isItalic, fontSize, fontText, pageList);
    }

    /**
     * Adds a text watermark with a fixed font name and the given size, bold, italic and color, on
     * the listed pages or on all pages. Success sets isModify.
     */
    public void addWaterMark(String x, String y, int opacity, int width, boolean isBold, int rbgColor, boolean isItalic, int fontSize, String fontText, List<Integer> pageList) {
        rwLock.writeLock().lock();
        try {
            Logger.i(TAG, "addWaterMark: ");
            if (inited) {
                Watermark watermark = new Watermark();
                watermark.setType(Watermark.WatermarkType.Text);
                watermark.setX(x);
                watermark.setY(y);
                watermark.setOpacity(opacity);
                watermark.setVisible(true);
                watermark.setPrint(true);
                watermark.setFontName("宋体");
                watermark.setFontSize(fontSize);
                watermark.setBold(isBold);
                watermark.setItalic(isItalic);
                // The int color is turned into the hex string form by Utils.getHexString.
                watermark.setForeColor(Utils.getHexString(rbgColor));
                watermark.setText(fontText);

                // The width argument is what becomes the rotation; the watermark's width is never
                // set on this path.
                watermark.setRotate(width);

                Range range = new Range();
                if (pageList != null && pageList.size() != 0) {
                    for (int i = 0; i < pageList.size(); i++) {
                        range.add(pageList.get(i));
                    }
                } else {
                    range.add(0, getPageCount() - 1);
                }
                Annot.AddWatermark.Input input = new Annot.AddWatermark.Input();
                input.setWatermark(range, watermark);

                Result result = mAPI.addWatermark(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "addWaterMark: result=null");
                    return;
                }
                if (result.isSuccess()) {
                    isModify = true;
                } else {
                    Logger.i(TAG, "addWaterMark: error " + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }


    /**
     * Defaults autoAddVersion to false.
     */
    public boolean signatureSign(float centerX, float centerY, float width, String text, int pageIndex, String color, int opacity, String oesName, String derive, String guid, String pwd) {
        return signatureSign(centerX, centerY, width, text, pageIndex, color, opacity, oesName, derive, guid, pwd, false);
    }

    /**
     * Turns a text center point into a top-left position before delegating. Height comes from
     * Paint font metrics at text size 17.63889 with skew and fake bold; the x offset is half the
     * measured text width. Both coordinates are clamped at 0. Example: centerX 200 with a measured
     * width of 100 gives xPos 150; a text height of 20 at centerY 5 gives -5, clamped to 0.
     * Measurement uses Paint's default typeface, while the delegated call sets font size 50.
     */
    public boolean signatureSign(float centerX, float centerY, float width, String text, int pageIndex, String color, int opacity, String oesName, String derive, String guid, String pwd, boolean autoAddVersion) {
        Paint paint = new Paint();
        paint.setTextSkewX(0.5f);
        paint.setFakeBoldText(true);
        paint.setTextSize(17.63889f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textTop = centerY + metrics.top;
        float textBottom = centerY + metrics.bottom;
        float height = textBottom - textTop;
        float xPos = centerX - paint.measureText(text) / 2;
        if (xPos < 0) {
            xPos = 0;
        }
        float yPos = centerY - height / 2;
        if (yPos < 0) {
            yPos = 0;
        }
        return signatureSign(String.valueOf(xPos), String.valueOf(yPos), width, text, pageIndex, color, opacity, oesName, derive, guid, pwd, autoAddVersion);
    }


    /**
     * Defaults autoAddVersion to false.
     */
    public boolean signatureSign(String left, String top, float width, String text, int pageIndex, String color, int opacity, String oesName, String derive, String guid, String pwd) {
        return signatureSign(left, top, width, text, pageIndex, color, opacity, oesName, derive, guid, pwd, false);
    }

    /**
     * Signs one zero-based page with a text appearance. The text becomes a watermark at left/top
     * with the given width and opacity, a fixed font at size 50, black when color is empty, and a
     * DERIVE parameter. The request uses the same one-page range for the watermark and the
     * signature, with sign=true. Success clears isModify; failure is logged and returns false.
     */
    public boolean signatureSign(String left, String top, float width, String text, int pageIndex, String color, int opacity, String oesName, String derive, String guid, String pwd, boolean autoAddVersion) {
        rwLock.writeLock().lock();
        try {
            Logger.i(TAG, "signatureSign: ");
            if (inited) {
                Watermark watermark = new Watermark();
                watermark.setType(Watermark.WatermarkType.Text);
                watermark.setX(left);
                watermark.setY(top);
                watermark.setWidth(width);
                watermark.setOpacity(opacity);
                watermark.setVisible(true);
                watermark.setPrint(true);
                watermark.setFontName("宋体");
                watermark.setFontSize(50);
                watermark.setBold(false);
                watermark.setItalic(false);
                watermark.setForeColor(TextUtils.isEmpty(color) ? "#000000" : color);
                watermark.setText(text);
                watermark.putParameter("DERIVE", derive);

                Signature.Sign.Input input = new Signature.Sign.Input();
                Range range = new Range();
                range.add(pageIndex);
                input.setWatermark(range, watermark);
                input.setPageRange(range);
                input.setOesName(oesName);
                input.setSealId(guid);
                input.setPassword(pwd);
                input.setSign(true);
                input.setAutoAddVersion(autoAddVersion);

                Result result = mAPI.sign(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "signatureSign: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = false;
                    return true;
                } else {
                    Logger.i(TAG, "signatureSign: error " + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }


    /**
     * Defaults autoAddVersion to false.
     */
    public boolean signatureSign(String left, String top, float width, String text, List<Integer> pageList, String color, int opacity, String oesName, String derive, String guid, String pwd) {
        return signatureSign(left, top, width, text, pageList, color, opacity, oesName, derive, guid, pwd, false);
    }

    /**
     * Same text-signature request as the single-page form, but over the listed pages, or over
     * every page when the list is null or empty.
     */
    public boolean signatureSign(String left, String top, float width, String text, List<Integer> pageList, String color, int opacity, String oesName, String derive, String guid, String pwd, boolean autoAddVersion) {
        rwLock.writeLock().lock();
        try {
            Logger.i(TAG, "signatureSign: ");
            if (inited) {
                Watermark watermark = new Watermark();
                watermark.setType(Watermark.WatermarkType.Text);
                watermark.setWidth(width);
                watermark.setX(left);
                watermark.setY(top);
                watermark.setOpacity(opacity);
                watermark.setVisible(true);
                watermark.setPrint(true);
                watermark.setFontName("宋体");
                watermark.setFontSize(50);
                watermark.setBold(false);
                watermark.setItalic(false);
                watermark.setForeColor(TextUtils.isEmpty(color) ? "#000000" : color);
                watermark.setText(text);
                watermark.putParameter("DERIVE", derive);


                Signature.Sign.Input input = new Signature.Sign.Input();
                Range range = new Range();
                if (pageList != null && pageList.size() != 0) {
                    for (int i = 0; i < pageList.size(); i++) {
                        range.add(pageList.get(i));
                    }
                } else {
                    range.add(0, getPageCount() - 1);
                }
                input.setWatermark(range, watermark);
                input.setPageRange(range);
                input.setOesName(oesName);
                input.setSealId(guid);
                input.setPassword(pwd);
                input.setSign(true);
                input.setAutoAddVersion(autoAddVersion);

                Result result = mAPI.sign(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "signatureSign: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = false;
                    return true;
                } else {
                    Logger.i(TAG, "signatureSign: error " + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }


    /**
     * 单页单签
     **/

    public boolean signatureSign(float x, float y, int pageIndex, String oesName, String guid, String pwd) {
        // Single page, single seal: defaults autoAddVersion to false.
        return signatureSign(x, y, pageIndex, oesName, guid, pwd, false);
    }

    public boolean signatureSign(float x, float y, int pageIndex, String oesName, String guid, String pwd, boolean autoAddVersion) {
        // Same request with no listener.
        return signatureSign(x, y, pageIndex, oesName, guid, pwd, null, autoAddVersion);
    }

    public boolean signatureSign(float x, float y, int pageIndex, String oesName, String guid, String pwd, OnSignListener listener) {
        return signatureSign(x, y, pageIndex, oesName, guid, pwd, listener, false);
    }

    /**
     * Wraps the page in a one-element list and uses the multi-page seal form.
     */
    public boolean signatureSign(float x, float y, int pageIndex, String oesName, String guid, String pwd, OnSignListener listener, boolean autoAddVersion) {
        List<Integer> pageList = new ArrayList<>();
        pageList.add(pageIndex);
        return signatureSign(x, y, pageList, oesName, guid, pwd, listener, autoAddVersion);
    }

    /**
     * 多页单签
     **/
    public boolean signatureSign(float x, float y, List<Integer> pageList, String oesName, String guid, String pwd) {
        // Multi-page, single seal: defaults autoAddVersion to false.
        return signatureSign(x, y, pageList, oesName, guid, pwd, false);
    }

    /**
     * Same request with no listener.
     */
    public boolean signatureSign(float x, float y, List<Integer> pageList, String oesName, String guid, String pwd, boolean autoAddVersion) {
        return signatureSign(x, y, pageList, oesName, guid, pwd, null, autoAddVersion);
    }

    public boolean signatureSign(float x, float y, List<Integer> pageList, String oesName, String guid, String pwd, OnSignListener listener) {
        return signatureSign(x, y, pageList, oesName, guid, pwd, listener, false);
    }

    /**
     * Places a seal image at x,y on the listed pages, or on every page when none are listed, with
     * sign=false so no text watermark is built. The listener, if given, receives true on success,
     * or false with "result is null" or the engine message on failure. It is not called when the
     * library is not initialized. Success clears isModify.
     */
    public boolean signatureSign(float x, float y, List<Integer> pageList, String oesName, String guid, String pwd, OnSignListener listener, boolean autoAddVersion) {
        rwLock.writeLock().lock();
        try {
            Logger.i(TAG, "signatureSign: ");
            if (inited) {


                Signature.Sign.Input input = new Signature.Sign.Input();
                Range range = new Range();
                if (pageList != null && pageList.size() != 0) {
                    for (int i = 0; i < pageList.size(); i++) {
                        range.add(pageList.get(i));
                    }
                } else {
                    range.add(0, getPageCount() - 1);
                }
                input.setXPos(x);
                input.setYPos(y);

                input.setPageRange(range);
                input.setOesName(oesName);
                input.setSealId(guid);
                input.setPassword(pwd);
                input.setSign(false);
                input.setAutoAddVersion(autoAddVersion);
                Result result = mAPI.sign(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "signatureSign: result=null");
                    if (listener != null) {
                        listener.signResult(false, "result is null");
                    }
                    return false;
                }
                if (result.isSuccess()) {
                    if (listener != null) {
                        listener.signResult(true, null);
                    }
                    isModify = false;
                    return true;
                } else {
                    Logger.i(TAG, "signatureSign: error " + result.toString());
                    if (listener != null) {
                        listener.signResult(false, result.getMessage());
                    }
                }
            } else {
                Logger.i(TAG, "ofd License not set!");

            }
            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }


    /**
     * 多页同标签章
     *
     * @param left     页面左右位置
     * @param top      签章高低位置
     * @param pageList 需要签章的页码
     */

    public boolean signatureSign(String sealPos, float left, float top, List<Integer> pageList, String oesName, String guid, String pwd) {
        // Defaults autoAddVersion to false.
        return signatureSign(sealPos, left, top, pageList, oesName, guid, pwd, false);
    }

    /**
     * Places a seal across a page edge on several pages. sealPos picks the edge (empty means
     * "Right"); left and top are fractions that fall back to 0.5 outside 0..1. Positions use the
     * first listed page's size (page 0 when none is listed) and the seal image size. Example,
     * Right edge on a 210x297 page with a 40x40 seal: xPos = 210 - 40*0.5 = 190 and yPos = 297*0.5
     * - 20 = 128.5, so half the seal overhangs the right edge.
     */
    public boolean signatureSign(String sealPos, float left, float top, List<Integer> pageList, String oesName, String guid, String pwd, boolean autoAddVersion) {
        if (TextUtils.isEmpty(sealPos)) {
            sealPos = "Right";
        }
        if (left < 0 || left > 1) {
            left = (float) 0.5;
        }
        if (top < 0 || top > 1) {
            top = (float) 0.5;
        }

        Logger.i(TAG, "signatureSign: ");
        boolean ret = false;
        if (inited) {
            Signature.Sign.Input input = new Signature.Sign.Input();

            Range range = new Range();
            int firstPageIndex = 0;
            if (pageList != null && pageList.size() != 0) {
                firstPageIndex = pageList.get(0);
                for (int i = 0; i < pageList.size(); i++) {
                    range.add(pageList.get(i));
                }
            } else {
                range.add(0, getPageCount() - 1);
            }
            // Page size and seal image are fetched before the write lock is taken; a null from
            // either ends the method with false.
            float[] wh = getPageWH(firstPageIndex);
            if (wh == null) {
                return false;
            }
            SealImage sealImage = getSealImage(oesName, guid, pwd);
            if (sealImage != null) {
                float width = sealImage.getImageWidth();
                float height = sealImage.getImageHeight();

                float xPos, yPos;

                // left sets how much of the seal lies on the page. With the example, Left gives
                // xPos = 40*0.5 - 40 = -20. Top and Bottom use top as the fraction of page width
                // and left for the overlap, so Bottom gives yPos = 297 - 40*0.5 = 277.
                if (sealPos.equalsIgnoreCase("Left")) {
                    xPos = width * left - width;
                    yPos = wh[1] * top - height / 2;
                } else if (sealPos.equalsIgnoreCase("Top")) {
                    xPos = wh[0] * top - width / 2;
                    yPos = height * left - height;
                } else if (sealPos.equalsIgnoreCase("Bottom")) {
                    xPos = wh[0] * top - width / 2;
                    yPos = wh[1] - height * left;
                } else {
                    xPos = wh[0] - width * left;
                    yPos = wh[1] * top - height / 2;
                }

                // The write lock covers only the sign call itself.
                rwLock.writeLock().lock();
                try {
                    input.setPageSeal(true);
                    input.setPageSealPos(sealPos);
                    input.setXPos(xPos);
                    input.setYPos(yPos);
                    input.setPageRange(range);
                    input.setOesName(oesName);
                    input.setSealId(guid);
                    input.setPassword(pwd);
                    input.setSign(false);
                    input.setAutoAddVersion(autoAddVersion);
                    Result result = mAPI.sign(GsonUtil.toJson(input));
                    if (result == null) {
                        Logger.e(TAG, "signatureSign: result=null");
                        ret = false;
                    } else {
                        if (result.isSuccess()) {
                            isModify = false;
                            ret = true;
                        } else {
                            ret = false;
                            Logger.i(TAG, "signatureSign: error " + result.toString());
                        }
                    }
                } finally {
                    rwLock.writeLock().unlock();
                }
            }
        } else {
            Logger.i(TAG, "ofd License not set!");
        }
        return ret;

    }

    /**
     * Defaults autoAddVersion to false.
     */
    public boolean applySign(int pageIndex, long annotID, String oesName, String guid, String pwd) {
        return applySign(pageIndex, annotID, oesName, guid, pwd, false);
    }

    /**
     * Signs through an existing annotation. Its parameters gain "sw_signstamp"="true" and are
     * written back as a separate locked step, then applySignature runs with only the seal
     * settings. The apply request carries no page or annotation id, so in the code shown that
     * parameter is the only link to this annotation and must be written first. Returns false if
     * the annotation cannot be read; success clears isModify.
     */
    public boolean applySign(int pageIndex, long annotID, String oesName, String guid, String pwd, boolean autoAddVersion) {
        OFDAnnotation annotation = getOFDAnnotationByID(pageIndex, annotID);
        if (annotation == null) {
            return false;
        }
        Map<String, String> params = annotation.getParameters();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("sw_signstamp", "true");
        setAnnotParameters(pageIndex, annotID, params);
        rwLock.writeLock().lock();
        try {
            Logger.i(TAG, "applySign: ");
            if (inited) {

                Signature.ApplySign.Input input = new Signature.ApplySign.Input();
                input.setOesName(oesName);
                input.setSealId(guid);
                input.setPassword(pwd);
                input.setAutoAddVersion(autoAddVersion);
                Result result = mAPI.applySignature(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "applySign: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = false;
                    return true;
                } else {
                    Logger.i(TAG, "applySign: error " + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }


    /**
     * Defaults autoAddVersion to false.
     */
    public boolean keyWordSignatureSign(String range, boolean isSignatureAnchor, String searchText, boolean isAllHit, boolean isWholeWord, boolean isCaseSensitive, boolean isSBCSensitive, int hitIndex, String OesName, String SealId, String password) {
        return keyWordSignatureSign(range, isSignatureAnchor, searchText, isAllHit, isWholeWord, isCaseSensitive, isSBCSensitive, hitIndex, OesName, SealId, password, false);
    }

    /**
     * Signs next to occurrences of a keyword; range defaults to "all". In anchor mode the search
     * runs here and a seal is centred on each chosen hit through the x/y seal form, which does not
     * pass autoAddVersion. Otherwise the whole search-and-sign request goes to the engine with
     * index, range and match options. Anchor mode returns true once every chosen hit has been
     * tried, whatever each seal call returned.
     */
    public boolean keyWordSignatureSign(String range, boolean isSignatureAnchor, String keyWord, boolean isAllKeyWordSign, boolean isWholeWord, boolean isCaseSensetive, boolean isSBCSensitive, int index, String OesName, String SealId, String password, boolean autoAddVersion) {
        if (range == null) {
            range = "all";
        }
        if (isSignatureAnchor) {
            List<SearchTextLine> searchTextLines = searchText(range, keyWord, isWholeWord, isCaseSensetive, isSBCSensitive, false);
            if (searchTextLines == null || searchTextLines.size() == 0) {
                return false;
            } else {
                int hitCount = searchTextLines.size();
                List<SearchTextLine> searchTextLineList = new ArrayList<>();
                // Either every hit or a single hit picked by index.
                if (isAllKeyWordSign) {
                    searchTextLineList.addAll(searchTextLines);

                } else {
                    // Out-of-range indexes clamp to the ends, and negative ones count from the
                    // end. Example with 3 hits: index 5 picks the third, -1 picks get(2) (the
                    // third), -3 picks get(0), and -7 picks the first. Positive in-range values
                    // are read as one-based, so index 2 picks get(1).
                    if (index >= 0 && index < hitCount) {
                        searchTextLineList.add(searchTextLines.get(index - 1));
                    } else if (index >= hitCount) {
                        searchTextLineList.add(searchTextLines.get(hitCount - 1));
                    } else if (index < 0 && index >= -hitCount) {
                        searchTextLineList.add(searchTextLines.get(hitCount + index));
                    } else if (index < -hitCount) {
                        searchTextLineList.add(searchTextLines.get(0));
                    }
                }
                if (searchTextLineList.size() == 0) {
                    return false;
                } else {
                    for (int i = 0; i < searchTextLineList.size(); i++) {
                        SearchTextLine searchTextLine = searchTextLineList.get(i);
                        RectF rectF = searchTextLine.getRect();
                        int page = searchTextLine.getPageIndex();
                        // The seal image is fetched for each hit so its size can centre the seal
                        // on the hit rectangle: top-left equals the hit centre minus half the
                        // seal's width and height.
                        SealImage sealImage = getSealImage(OesName, SealId, password);
                        float width = sealImage.getImageWidth();
                        float height = sealImage.getImageHeight();
                        float top = rectF.centerY() - height / 2;
                        float left = rectF.centerX() - width / 2;
                        signatureSign(left, top, page, OesName, SealId, password);
                    }
                    return true;
                }
            }
        } else {
            rwLock.writeLock().lock();
            try {
                Logger.i(TAG, "keyWordSignatureSign: ");
                if (inited) {
                    Signature.KeyWordSign.Input input = new Signature.KeyWordSign.Input();
                    input.OesName = OesName;
                    input.Password = password;
                    input.SealId = SealId;
                    input.KeyWordAll = isAllKeyWordSign;
                    input.WholeWord = isWholeWord;
                    input.CaseSensitive = isCaseSensetive;
                    input.SBCSensitive = isSBCSensitive;
                    input.AutoAddVersion = autoAddVersion;
                    // Search options travel in a nested SearchParameter; index and range reach the
                    // engine unchanged on this path.
                    Signature.KeyWordSign.Input.SearchParameter searchParameter = new Signature.KeyWordSign.Input.SearchParameter();
                    searchParameter.Range = range;
                    searchParameter.Index = index;
                    searchParameter.Text = keyWord;
                    input.SearchParam = searchParameter;
                    Result result = mAPI.sign(GsonUtil.toJson(input));
                    if (result == null) {
                        Logger.e(TAG, "keyWordSignatureSign: result=null");
                        return false;
                    }
                    if (result.isSuccess()) {
                        isModify = false;
                        return true;
                    } else {
                        Logger.i(TAG, "keyWordSignatureSign: error " + result.toString());
                    }
                } else {
                    Logger.i(TAG, "ofd License not set!");
                    return false;
                }
                return false;
            } finally {
                rwLock.writeLock().unlock();
            }
        }
    }


    /**
     * Returns the engine's purpose-annotation parameter strings, or an empty list on failure.
     */
    public List<String> getPurposeAnnots() {
        rwLock.readLock().lock();
        try {
            List<String> jsons = new ArrayList<>();
            if (inited) {
                Logger.i(TAG, "getPurposeAnnots: ");
                Result result = mAPI.getPurposeAnnotParams();
                if (result == null) {
                    Logger.e(TAG, "getPurposeAnnots: result=null");
                    return jsons;
                }
                if (result.isSuccess()) {
                    Annot.GetPurposeAnnotParams.Output output = GsonUtil.toBean((String) result.getResult(), Annot.GetPurposeAnnotParams.Output.class);
                    if (output == null) {
                        return jsons;
                    }
                    return output.getAnnotParameters();
                } else {
                    Logger.i(TAG, "getPurposeAnnots: error" + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return jsons;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Reads the annotation by id and applies the SignRef test below; an unreadable annotation
     * counts as not a sign stamp.
     */
    public boolean isSignStamp(int pageIndex, long annotID) {
        OFDAnnotation annotation = getOFDAnnotationByID(pageIndex, annotID);
        return isSignStamp(annotation);
    }


    /**
     * An annotation counts as a sign stamp when its parameters hold a non-empty "SignRef"; a null
     * annotation or missing parameters give false.
     */
    public boolean isSignStamp(OFDAnnotation annotation) {
        if (annotation != null) {
            Map<String, String> params = annotation.getParameters();
            if (params != null && !TextUtils.isEmpty(params.get("SignRef"))) {
                return true;
            }
        }
        return false;

    }

    /**
     * Finds the signature's position in getSignaturesInfo and verifies only that one, using a
     * one-based range string. Example: a signature at list position 2 gives index+1+"" = "3".
     * Returns the first VerifyInfo, or null when the id is not found or verification yields
     * nothing.
     */
    public VerifyInfo signatureVerifyById(int signatureId) {
        List<OFDSignature> ofdSignatures = getSignaturesInfo();
        int index = -1;
        for (int i = 0; i < ofdSignatures.size(); i++) {
            OFDSignature ofdSignature = ofdSignatures.get(i);
            if (ofdSignature.getSignatureId() == signatureId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            List<VerifyInfo> verifyInfos = signatureVerify(index + 1 + "");
            if (verifyInfos != null && verifyInfos.size() > 0) {
                return verifyInfos.get(0);
            }
        }
        return null;
    }

    /**
     * Verifies the signatures in range, one verify at a time per document (verifySeal), while
     * holding the read lock. The JSON is parsed whenever the engine returns a payload, without
     * checking isSuccess. A null result, null payload or unparsable output gives an empty list.
     */
    public List<VerifyInfo> signatureVerify(String range) {
        rwLock.readLock().lock();
        try {
            synchronized (verifySeal) {
                Logger.i(TAG, "signatureVerify: ");
                List<VerifyInfo> verifyInfos = new ArrayList<>();
                if (inited) {
                    Signature.Verify.Input input = new Signature.Verify.Input();
                    input.setRange(range);
                    Result result = mAPI.verify(GsonUtil.toJson(input));
                    if (result == null) {
                        Logger.e(TAG, "signatureVerify: result=null");
                        return verifyInfos;
                    }
                    if (result.getResult() == null) {
                        return verifyInfos;
                    }
                    Signature.Verify.Output output = GsonUtil.toBean((String) result.getResult(), Signature.Verify.Output.class);
                    if (output == null) {
                        return verifyInfos;
                    }
                    verifyInfos = output.getVerifyInfos();
                } else {
                    Logger.i(TAG, "ofd License not set!");
                }
                return verifyInfos;
            }
        } finally {
            rwLock.readLock().unlock();
        }
    }


    /**
     * Exports pages as images. A pageZoom below 10 is doubled while width is halved, so pageZoom 5
     * with width 300 becomes 10 and 150. When hwWidth is not positive, width goes out as Dpi
     * together with the zoom, and only if both are positive; otherwise hwWidth and hwHeight set an
     * explicit pixel size. Runs under the read lock and returns true only on engine success.
     */
    public boolean exportPictuare(String destFile, String password, String destFileType, String pageRange, boolean oneFile, int width, int pageZoom, int hwWidth, int hwHeight) {
        rwLock.readLock().lock();
        try {
            Logger.i(TAG, "exportPictuare: ");
            if (inited) {
                Dom.Export.Input input = new Dom.Export.Input();
                if (pageZoom < 10) {

                    pageZoom *= 2;
                    width = width / 2;
                }
                input.setDestType(destFileType);
                input.setPageRange(pageRange);
                if ((hwWidth <= 0 && hwHeight <= 0)) {

                    if (width > 0 && pageZoom > 0) {
                        ExportImage.ExportImagePageZoom exportImage = new ExportImage.ExportImagePageZoom();
                        exportImage.OneFile = oneFile;
                        exportImage.Dpi = width;
                        exportImage.PageZoom = pageZoom;
                        input.setImageOptions(exportImage);
                    }
                } else {
                    ExportImage.ExportImageWH exportImage = new ExportImage.ExportImageWH();
                    exportImage.OneFile = oneFile;
                    exportImage.ImageWidth = hwWidth;
                    exportImage.ImageHeight = hwHeight;
                    input.setImageOptions(exportImage);
                }
                Result result = mAPI.exportToFile(destFile, password, GsonUtil.toJson(input));

                if (result == null) {
                    Logger.e(TAG, "exportPictuare: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    return true;
                } else {
                    Logger.i(TAG, "exportPictuare: error" + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return false;
        } finally {
            rwLock.readLock().unlock();
        }
    }


    /**
     * Reads the custom metadata key "key_licence_val.xml" and returns it Base64-decoded into a
     * String with the platform default charset. Returns null when the metadata or the key is
     * missing.
     */
    public String getOriginalInfo() {
        Logger.i(TAG, "getOriginalInfo: ");
        Map<String, Object> metadatas = getCustomMetadata();
        if (metadatas == null) {
            return null;
        }
        String key = (String) metadatas.get("key_licence_val.xml");
        if (key == null) {
            return null;
        } else {
            byte[] keyLicense = Base64.decode(key, Base64.DEFAULT);
            return new String(keyLicense);
        }
    }

    /**
     * Number of signatures, or 0 when the library is not initialized.
     */
    public int getSignaturesCount() {
        rwLock.readLock().lock();
        try {
            Logger.i(TAG, "getSignaturesCount: ");
            if (inited) {
                return mAPI.getSignatureCount();
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return 0;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Standard metadata as a map parsed from the engine's JSON; null on failure.
     */
    public Map<String, Object> getStandardMetadata() {
        rwLock.readLock().lock();
        try {
            Logger.i(TAG, "getStandardMetadata: ");
            if (inited) {
                Result result = mAPI.getStandardMetadata();
                if (result == null) {
                    Logger.e(TAG, "getStandardMetadata: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    Map<String, Object> map = GsonUtil.toMaps((String) result.getResult());
                    return map;
                } else {
                    Logger.i(TAG, "getStandardMetadata: error" + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * The text content lives in custom metadata under "documentContent"; null when the metadata
     * cannot be read.
     */
    public String getTextDocument() {
        Map<String, Object> metadatas = getCustomMetadata();
        if (metadatas == null) {
            return null;
        } else {
            return (String) metadatas.get("documentContent");
        }
    }

    /**
     * Writes the "documentContent" custom metadata. When the key is absent it is added through
     * addCustomMetadata. When present, an empty value removes it (false if the stored value is
     * already empty), an unchanged value returns false without an engine call, and anything else
     * is sent as a modify. The metadata is read before the write lock is taken.
     */
    public boolean setTextDocument(String value) {
        Map<String, Object> metadatas = getCustomMetadata();
        if (metadatas == null || !metadatas.containsKey("documentContent")) {
            Map<String, String> metadatas0 = new HashMap<>();
            metadatas0.put("documentContent", value);
            return addCustomMetadata(metadatas0);
        } else {
            rwLock.writeLock().lock();
            try {
                Dom.ModifyTextDoc.Input input = new Dom.ModifyTextDoc.Input();
                HashMap<String, String> customdatas = new HashMap<>();
                if (TextUtils.isEmpty(value)) {
                    String oldValue = (String) metadatas.get("documentContent");

                    if (TextUtils.isEmpty(oldValue)) {
                        return false;
                    }
                    input.setType("remove");
                    customdatas.put("documentContent", oldValue);

                } else {
                    if (value.equals(metadatas.get("documentContent"))) {
                        return false;
                    }
                    input.setType("modify");
                    customdatas.put("documentContent", value);
                }

                input.setCustomDatas(customdatas);
                String json = GsonUtil.toJson(input);
                Result result = mAPI.processMetadata(json);
                if (result == null) {
                    Logger.e(TAG, "setTextDocument: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = true;
                } else {
                    Logger.i(TAG, "setTextDocument: error" + result.toString());
                    return false;
                }
            } finally {
                rwLock.writeLock().unlock();
            }
            return true;
        }
    }

    /**
     * Adds the given key/value pairs as custom metadata. A null or empty map returns false without
     * calling the engine; success sets isModify.
     */
    public boolean addCustomMetadata(Map<String, String> metadatas) {
        rwLock.writeLock().lock();
        try {
            Logger.i(TAG, "addCustomMetadata: ");
            if (inited) {
                if (metadatas != null && metadatas.size() != 0) {
                    String json = GsonUtil.toJson(metadatas);
                    Result result = mAPI.addCustomMetadata(json);
                    if (result == null) {
                        Logger.e(TAG, "addCustomMetadata: result=null");
                        return false;
                    }
                    if (result.isSuccess()) {
                        isModify = true;
                    } else {
                        Logger.i(TAG, "addCustomMetadata: error" + result.toString());
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Passing null asks the engine for all custom metadata, returned as a map; null on failure.
     */
    public Map<String, Object> getCustomMetadata() {
        rwLock.readLock().lock();
        try {
            Logger.i(TAG, "getCustomMetadata: ");
            if (inited) {
                Result result = mAPI.getCustomMetadata(null);
                if (result == null) {
                    Logger.e(TAG, "getCustomMetadata: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    Map<String, Object> map = GsonUtil.toMaps((String) result.getResult());
                    return map;
                } else {
                    Logger.i(TAG, "getCustomMetadata: error" + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * All metadata as one map; null on failure.
     */
    public Map<String, Object> getAllMetadata() {
        rwLock.readLock().lock();
        try {
            Logger.i(TAG, "getAllMetadata: ");
            if (inited) {
                Result result = mAPI.getAllMetadata();
                if (result == null) {
                    Logger.e(TAG, "getAllMetadata: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    Map<String, Object> map = GsonUtil.toMaps((String) result.getResult());
                    return map;
                } else {
                    Logger.i(TAG, "getAllMetadata: error" + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }


    /**
     * Number of attachments, or 0 when the library is not initialized.
     */
    public int getAttachmentCount() {
        rwLock.readLock().lock();
        try {
            Logger.i(TAG, "getAttachmentCount: ");
            if (inited) {
                return mAPI.getAttachmentCount();
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return 0;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Font names reported by the engine, or an empty list on failure.
     */
    public List<String> getFontList() {
        rwLock.readLock().lock();
        try {
            List<String> fonts = new ArrayList<>();
            Logger.i(TAG, "getFontList: ");
            if (inited) {

                Result result = mAPI.getFontList();
                if (result == null) {
                    Logger.e(TAG, "getFontList: result=null");
                    return fonts;
                }
                if (result.isSuccess()) {
                    fonts.addAll(GsonUtil.toList((String) result.getResult(), String.class));
                } else {
                    Logger.i(TAG, "getFontList: error" + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return fonts;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Attachment list for filePath as passed to the engine; an empty list on failure.
     */
    public List<Attachment> getAttachmentInfo(String filePath) {
        rwLock.readLock().lock();
        try {
            List<Attachment> attachments = new ArrayList<>();
            Logger.i(TAG, "getAttachmentInfo: ");
            if (inited) {
                Result result = mAPI.getAttachmentInfo(filePath);
                if (result == null) {
                    Logger.e(TAG, "getAttachmentInfo: result=null");
                    return attachments;
                }
                if (result.isSuccess()) {
                    Dom.GetAttachmentInfo.Output output = GsonUtil.toBean((String) result.getResult(), Dom.GetAttachmentInfo.Output.class);
                    if (output == null) {
                        return attachments;
                    }
                    return output.getAttachments();
                } else {
                    Logger.i(TAG, "getAttachmentInfo: error" + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return attachments;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Exports one attachment by name to outputPath, creating the parent folders first; returns
     * true only on engine success.
     */
    public boolean exportAttachment(String attachmentName, String outputPath) {
        rwLock.readLock().lock();
        try {
            Logger.i(TAG, "exportAttachment: ");
            if (inited) {
                File file = new File(outputPath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Dom.ExportAttachment.Input input = new Dom.ExportAttachment.Input(attachmentName, outputPath);
                Result result = mAPI.exportAttachmentToFile(GsonUtil.toJson(input));

                if (result == null) {
                    Logger.e(TAG, "exportAttachment: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    return true;
                } else {
                    Logger.i(TAG, "exportAttachment: error" + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return false;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Names of installed OES plugins reported by the engine, with any "Default" entry removed.
     * Returns an empty list on failure or when the JSON is empty.
     */
    public List<String> getOESPlugins() {
        rwLock.readLock().lock();
        Logger.i(TAG, "getOESPlugins: ");
        try {
            List<String> oes = new ArrayList<>();
            if (inited) {
                Result result = mAPI.getOESPlugins();
                if (result == null) {
                    Logger.e(TAG, "getOESPlugins: result=null");
                    return oes;
                }
                if (result.isSuccess()) {
                    String value = (String) result.getResult();
                    if (!TextUtils.isEmpty(value)) {
                        OESPlugins oesPlugins = GsonUtil.toBean(value, OESPlugins.class);
                        if (oesPlugins != null) {
                            oes = oesPlugins.getOesName();
                        }
                    }
                }
                // remove(Object) drops only the first "Default" occurrence.
                if (oes.contains("Default")) {
                    oes.remove("Default");
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return oes;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Lists the seals of the named OES, sending the name and password as a small JSON map; an
     * empty list on failure.
     */
    public List<Seal> getSealList(String oesName, String password) {
        Logger.i(TAG, "getSealList: ");
        rwLock.readLock().lock();
        try {
            List<Seal> sealList = new ArrayList<>();
            if (inited) {
                Map<String, String> map = new HashMap<>();
                map.put("OesName", oesName);
                map.put("Password", password);
                String json = GsonUtil.toJson(map);
                Result result = mAPI.getSealList(json);
                if (result == null) {
                    Logger.e(TAG, "getSealList: result=null");
                    return sealList;
                }
                if (result.isSuccess()) {
                    Signature.GetSealList.Output output = GsonUtil.toBean((String) result.getResult(), Signature.GetSealList.Output.class);
                    if (output == null) {
                        return sealList;
                    }
                    return output.getSealList();
                } else {
                    Logger.i(TAG, "getSealList: error" + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return sealList;
        } finally {
            rwLock.readLock().unlock();
        }
    }


    /**
     * Seal image and its size for one seal; the sign paths use it to position seals. Returns null
     * on engine failure or when the library is not initialized.
     */
    public SealImage getSealImage(String oesName, String guid, String pwd) {
        Logger.i(TAG, "getSealImage: ");
        if (inited) {
            Map<String, String> map = new HashMap<>();
            map.put("OesName", oesName);
            map.put("SealId", guid);
            map.put("Password", pwd);
            String json = GsonUtil.toJson(map);
            Result result = mAPI.getSealImage(json);
            if (result == null) {
                Logger.e(TAG, "getSealImage: result=null");
                return null;
            }
            if (result.isSuccess()) {
                return GsonUtil.toBean((String) result.getResult(), SealImage.class);
            } else {
                Logger.i(TAG, "getSealImage: error" + result.toString());
            }
        } else {
            Logger.i(TAG, "ofd License not set!");
        }
        return null;
    }

    /**
     * Seal details parsed from the engine's JSON; null on failure. The inited check happens before
     * the read lock is taken.
     */
    public SealInfo getSealInfo(String oesName, String guid, String pwd) {
        Logger.i(TAG, "getSealInfo: ");
        if (inited) {
            rwLock.readLock().lock();
            try {
                Map<String, String> map = new HashMap<>();
                map.put("OesName", oesName);
                map.put("SealId", guid);
                map.put("Password", pwd);
                String json = GsonUtil.toJson(map);
                Result result = mAPI.getSealInfo(json);
                if (result == null) {
                    Logger.e(TAG, "getSealInfo: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    String value = (String) result.getResult();
                    Logger.i(TAG, "getSealInfo: " + value);
                    return GsonUtil.toBean(value, SealInfo.class);
                }
            } finally {
                rwLock.readLock().unlock();
            }
        } else {
            Logger.i(TAG, "ofd License not set!");
        }
        return null;
    }


    /**
     * Certificates available in the named OES; an empty list on failure.
     */
    public List<OesCert> getCertList(String oesName, String pwd) {
        Logger.i(TAG, "getSealList: ");
        rwLock.readLock().lock();
        try {
            List<OesCert> oesCertList = new ArrayList<>();
            if (inited) {
                Map<String, String> cMap = new HashMap<>();
                cMap.put("OesName", oesName);
                cMap.put("Password", pwd);
                String json = GsonUtil.toJson(cMap);

                Result result = mAPI.getCertList(json);
                if (result == null) {
                    Logger.e(TAG, "getCertList: result=null");
                    return oesCertList;
                }
                if (result.isSuccess()) {
                    Signature.GetCertList.Output output = GsonUtil.toBean((String) result.getResult(), Signature.GetCertList.Output.class);
                    if (output == null) {
                        return oesCertList;
                    }
                    return output.getCertList();
                } else {
                    Logger.i(TAG, "getSealList: error" + result.toString());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return oesCertList;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Sends a null range to the engine and returns the signature values it reports as Base64
     * entries; an empty list on failure.
     */
    public List<SignBase64> getDocSignatureData() {
        rwLock.readLock().lock();
        try {
            List<SignBase64> list = new ArrayList<>();
            if (inited) {
                Signature.GetSignatureValue.Input input = new Signature.GetSignatureValue.Input();
                input.setRange(null);
                Result result = mAPI.getSignatureValue(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "getDocSignatureData: result=null");
                    return list;
                }
                if (result.isSuccess()) {
                    Signature.GetSignatureValue.Output output = GsonUtil.toBean((String) result.getResult(), Signature.GetSignatureValue.Output.class);
                    if (output != null && output.getSigns() != null) {
                        list = output.getSigns();
                    }
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return list;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Static: registers sign-date settings (dpi and provider names) through a short-lived OfdApi
     * after initLicense; any exception is printed and ignored.
     */
    public static void setSignDate(float dpi, List<Signature.SignDate.Prov> provList) {
        try {
            initLicense();
            Signature.SignDate.Input input = new Signature.SignDate.Input();
            input.setDpi(dpi);
            input.setProvNames(provList);
            OfdApi mAPI = new OfdApi();
            mAPI.addSignDate(GsonUtil.toJson(input));
            if (mAPI.getApiCtx() != 0) {
                mAPI.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static counterpart that clears the sign-date settings with a null argument; exceptions are
     * printed and ignored.
     */
    public static void clearSignDate() {
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();
            mAPI.clearSignDate(null);
            if (mAPI.getApiCtx() != 0) {
                mAPI.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signature info list parsed whenever the engine returns a payload, without checking
     * isSuccess; an empty list when nothing parses.
     */
    public List<OFDSignature> getSignaturesInfo() {
        Logger.i(TAG, "getSignaturesInfo: ");
        rwLock.readLock().lock();
        try {
            List<OFDSignature> signatureInfos = new ArrayList<>();
            if (inited) {
                Result result = mAPI.getSignatureInfo(null);
                if (result == null) {
                    Logger.e(TAG, "getSignaturesInfo: result=null");
                    return signatureInfos;
                }
                if (result.getResult() != null) {
                    Signature.GetSignaturesInfo.Output output = GsonUtil.toBean((String) result.getResult(), Signature.GetSignaturesInfo.Output.class);
                    if (output == null) {
                        return signatureInfos;
                    }
                    if (output.getSignInfos() != null) {
                        signatureInfos = output.getSignInfos();
                    }
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return signatureInfos;
        } finally {
            rwLock.readLock().unlock();
        }
    }


    /**
     * Inserts pages from another file. insertAt and range go to the engine as given;
     * mergeDocumentToFile passes -1 and null. A missing file returns false without calling the
     * engine, and success sets isModify.
     */
    public boolean insertDocument(String insertFilePath, int insertAt, String range) {
        rwLock.writeLock().lock();
        try {
            if (inited) {
                File insertFile = new File(insertFilePath);
                if (!insertFile.exists()) {
                    return false;
                }
                long startTime = System.currentTimeMillis();
                Dom.InsertDocument.Input input = new Dom.InsertDocument.Input();
                input.setOtherFile(insertFilePath);
                input.setInsertIndex(insertAt);
                input.setRange(range);
                String value = GsonUtil.toJson(input);
                Result result = mAPI.insertDocument(value);
                Logger.i(TAG, "InsertDocument cost=" + (System.currentTimeMillis() - startTime));
                if (result.isSuccess()) {
                    isModify = true;
                } else {
                    return false;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Exports the annotations of all pages.
     */
    public boolean exportAnnotToFile(String filePath, List<AType> types) {
        return exportAnnotToFile(filePath, types, "all");
    }

    /**
     * Writes annotations of the given types from pageRange to filePath, creating parent folders
     * first, under the read lock. Returns true only on engine success.
     */
    public boolean exportAnnotToFile(String filePath, List<AType> types, String pageRange) {
        Logger.i(TAG, "exportAnnotToFile: ");
        long startTime = System.currentTimeMillis();
        rwLock.readLock().lock();
        try {
            if (inited) {
                File file = new File(filePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Annot.ExportAnnot.Input input = new Annot.ExportAnnot.Input();
                input.AnnotType = types;
                input.PageRange = pageRange;
                Result result = mAPI.exportAnnotToFile(filePath, GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "exportAnnotToFile: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    Logger.i(TAG, "exportAnnotToFile cost: " + (System.currentTimeMillis() - startTime));
                } else {
                    return false;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Imports annotations of the given types from filePath, with isPrint sent as ReadOnly. A
     * missing file returns false; success sets isModify.
     */
    public boolean importAnnotToFile(String filePath, List<AType> types, boolean isPrint) {
        Logger.i(TAG, "exportAnnotToFile: ");
        rwLock.writeLock().lock();
        try {
            if (inited) {
                Annot.ImportAnnot.Input input = new Annot.ImportAnnot.Input();
                input.AnnotType = types;
                input.ReadOnly = isPrint;
                File importFile = new File(filePath);
                if (!importFile.exists()) {
                    return false;
                }
                Result result = mAPI.importAnnotFromFile(filePath, GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "exportAnnotToFile: result=null");
                    return false;
                }
                if (result.isSuccess()) {
                    isModify = true;
                } else {
                    return false;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                return false;
            }
            return true;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Certificate info for index 0 as a map. The ordered empty map is returned when the engine
     * fails or the library is not initialized.
     */
    public Map<String, String> getCertificateInfo() {
        rwLock.readLock().lock();
        try {
            Map<String, String> info = new LinkedHashMap<>();
            if (inited) {
                Result result = mAPI.getCertificateInfo(0);
                if (result.isSuccess()) {
                    info = (Map) GsonUtil.toMaps((String) result.getResult());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return info;
        } finally {
            rwLock.readLock().unlock();
        }
    }


    /**
     * Single-source form of the merge: the file is opened and saved to distFilePath in destType.
     */
    public static boolean mergeDocumentToFile(String srcFilePath, String distFilePath, String destType) {
        List<String> files = new ArrayList<>();
        files.add(srcFilePath);
        return mergeDocumentToFile(files, distFilePath, destType);
    }


    /**
     * Opens the first path with fileType null, so the probed type is used, then appends each
     * further file at -1 and saves the result to distFilePath as destType before closing. A failed
     * open or insert returns false. The destination's parent folders are created first.
     */
    public static boolean mergeDocumentToFile(List<String> srcFilePaths, String distFilePath, String destType) {
        if (srcFilePaths != null && srcFilePaths.size() > 0) {
            File distFile = new File(distFilePath);
            if (!distFile.getParentFile().exists()) {
                distFile.getParentFile().mkdirs();
            }
            Document srcOFDDoc = null;
            for (int i = 0; i < srcFilePaths.size(); i++) {
                if (i == 0) {
                    try {
                        File srcFile = new File(srcFilePaths.get(i));
                        srcOFDDoc = open(srcFile, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    if (srcOFDDoc != null && srcOFDDoc.isOpen) {
                        boolean ret = srcOFDDoc.insertDocument(srcFilePaths.get(i), -1, null);
                        if (!ret) {
                            return false;
                        }
                    }
                }
            }
            if (srcOFDDoc != null && srcOFDDoc.isOpen) {

                boolean result = srcOFDDoc.saveAs(distFilePath, destType);
                if (result) {
                    srcOFDDoc.close();
                    return true;
                }
                srcOFDDoc.close();
            }
        }

        return false;
    }

    /**
     * Static wrapper that opens the file, splits it and closes it; any exception is logged and
     * gives false.
     */
    public static boolean docSplit(String ofdPath, List<Integer> pageIndexs, String distFile) {
        try {
            if (new File(ofdPath).exists()) {

                Document document = Document.open(new File(ofdPath), null);
                boolean isSplit = document.docSplit(pageIndexs, distFile);
                document.close();
                return isSplit;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return false;
    }


    /**
     * Writes the listed zero-based pages to distFile as a new document, creating parent folders.
     * Indexes become a one-based comma list, so [0,2,5] gives "1,3,6", and a null or empty list
     * gives "all". An empty distFile returns false.
     */
    public boolean docSplit(List<Integer> pageIndexs, String distFile) {
        rwLock.writeLock().lock();
        try {
            Logger.i(TAG, "docSplit: " + distFile);
            if (inited) {
                if (TextUtils.isEmpty(distFile)) {
                    return false;
                }
                File file = new File(distFile);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (pageIndexs != null) {
                    int size = pageIndexs.size();
                }
                StringBuffer range = null;
                for (int i = 0; pageIndexs != null && i < pageIndexs.size(); i++) {
                    if (i == 0) {
                        range = new StringBuffer();
                    }
                    if (i > 0) {
                        range.append(",");
                    }
                    range.append(pageIndexs.get(i) + 1);
                }
                String rangeStr = range != null ? range.toString() : "all";
                Dom.DocSplit.Input input = new Dom.DocSplit.Input();
                input.setRange(rangeStr);
                input.setFilePath(distFile);
                Result result = mAPI.docSplit(GsonUtil.toJson(input));
                return result.isSuccess();
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Searches the whole document with every match option off.
     */
    public List<SearchTextLine> searchText(String searchText) {
        return searchText("all", searchText, false, false, false, false);
    }

    /**
     * Any running search is stopped first. Both methods take only the read lock, so a
     * stopSearchText from another thread can reach the engine while a search is running.
     * ignoreReturn is sent as IgnoreSpace. Returns the hit lines, or an empty list on engine
     * failure or when the library is not initialized.
     */
    public List<SearchTextLine> searchText(String range, String searchText, boolean wholeWord, boolean caseSensetive, boolean SBC, boolean ignoreReturn) {
        stopSearchText();
        rwLock.readLock().lock();
        try {
            List<SearchTextLine> searchTextLines = new ArrayList<>();
            if (inited) {
                Dom.SearchText.Input input = new Dom.SearchText.Input();
                input.setSearchText(searchText);
                input.setWholeWord(wholeWord);
                input.setCaseSensitive(caseSensetive);
                input.setSBCSensitive(SBC);
                input.setRange(range);
                input.setIgnoreSpace(ignoreReturn);

                Result result = mAPI.searchText(GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "searchText: result=null");
                    return searchTextLines;
                }
                if (result.isSuccess()) {
                    return GsonUtil.toBean((String) result.getResult(), Dom.SearchText.Output.class).getSearchList();
                }
                return searchTextLines;
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return searchTextLines;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Asks the engine to stop searching. It needs only the read lock, so a search in progress does
     * not block it.
     */
    public void stopSearchText() {
        rwLock.readLock().lock();
        try {
            if (inited) {
                mAPI.stopSearchText();
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
        } finally {
            rwLock.readLock().unlock();
        }

    }

    /**
     * Passes the cache limit straight to the engine under the read lock.
     */
    public void setMaxCacheCount(int maxCacheCount) {
        rwLock.readLock().lock();
        try {
            if (inited) {
                mAPI.setMaxCacheCount(maxCacheCount);
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
        } finally {
            rwLock.readLock().unlock();
        }

    }

    /**
     * Semantic entries parsed from a JSON array; an empty list on failure or empty JSON.
     */
    public List<OFDSemantics> getSemantics() {
        rwLock.readLock().lock();
        try {
            List<OFDSemantics> ofdSemantics = new ArrayList<>();
            if (inited) {

                Result result = mAPI.getSemantics();
                if (result == null) {
                    Logger.e(TAG, "getSemantics: result=null");
                    return ofdSemantics;
                }
                if (result.isSuccess()) {
                    String json = (String) result.getResult();
                    if (!TextUtils.isEmpty(json)) {
                        ofdSemantics = GsonUtil.toArrayList(json, OFDSemantics[].class);
                    }
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return ofdSemantics;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Graphic outline of one semantic range on a zero-based page; null on failure.
     */
    public GraphicUnit getSemanticsRects(int pageIndex, int rangeIndex) {
        rwLock.readLock().lock();
        try {
            if (inited) {
                Result result = mAPI.getSemanticsRects(pageIndex + 1, rangeIndex);
                if (result == null) {
                    Logger.e(TAG, "getSemanticsRects: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    String json = (String) result.getResult();
                    return GsonUtil.toBean(json, GraphicUnit.class);
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Permission settings from the engine; null on failure.
     */
    public OFDSafety getOFDSafety() {
        rwLock.readLock().lock();
        try {
            if (inited) {
                Result result = mAPI.getPermissions();
                if (result == null) {
                    Logger.e(TAG, "getPermissions: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    return GsonUtil.toBean((String) result.getResult(), OFDSafety.class);
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Document outline, requested with an empty string argument; an empty list on failure.
     */
    public List<OutLine> getOutLine() {
        rwLock.readLock().lock();
        try {
            List<OutLine> outlines = new ArrayList<>();
            if (inited) {
                Result result = mAPI.getOutline("");
                if (result == null) {
                    Logger.e(TAG, "getOutLine: result=null");
                    return outlines;
                }
                if (result.isSuccess()) {
                    Dom.GetOutLine.Output output = GsonUtil.toBean((String) result.getResult(), Dom.GetOutLine.Output.class);
                    if (output == null) {
                        return outlines;
                    }
                    if (output.getOutlines() != null) {
                        outlines = output.getOutlines();
                    }
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return outlines;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * True only when the engine succeeds and reports 1; any other value or a failure gives false.
     */
    public boolean isInvoice() {
        rwLock.readLock().lock();
        try {
            boolean isInvoice = false;
            if (inited) {
                Result result = mAPI.isInvoiced();
                if (result == null) {
                    Logger.e(TAG, "isInvoice: result=null");
                    return isInvoice;
                }
                if (result.isSuccess()) {
                    int num = (int) result.getResult();
                    isInvoice = num == 1 ? true : false;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return isInvoice;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Invoice info for index 0; null when it is absent or the call fails.
     */
    public InvoiceInfo getInvoiceInfo() {
        rwLock.readLock().lock();
        try {
            if (inited) {
                Result result = mAPI.getInvoiceInfo(0);
                if (result == null) {
                    Logger.e(TAG, "getInvoiceInfo: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    Invoice.GetInvoiceInfo.Output output = GsonUtil.toBean((String) result.getResult(), Invoice.GetInvoiceInfo.Output.class);

                    if (output == null) {
                        return null;
                    }
                    if (output.getInvoice() != null) {
                        return output.getInvoice();
                    }
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Static spreadsheet export of invoices. It does not call initLicense, so the library must
     * already be initialized by an earlier open. A null or empty list returns false. Each invoice
     * goes through ExcelInvoiceTitle as JSON, then invoice2xlsxDone finishes the file and its
     * success is returned. The parent folder of srcFile is created beforehand.
     */
    public static boolean exportInvoices(String destFile, List<InvoiceInfo> invoiceList, String srcFile) {
        if (inited) {
            if (invoiceList == null || invoiceList.size() == 0) {
                return false;
            }
            File file = new File(srcFile);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }


            long id = ExportInvoice.invoice2xlsxInit(destFile, srcFile);
            if (id == 0) {
                Logger.e(TAG, "exportInvoices: id=0");
                return false;
            } else {
                for (int i = 0; i < invoiceList.size(); i++) {
                    InvoiceInfo invoiceInfo = invoiceList.get(i);
                    ExcelInvoiceTitle excelInvoiceTitle = new ExcelInvoiceTitle(invoiceInfo);
                    String value = GsonUtil.toJson(excelInvoiceTitle);
                    ExportInvoice.invoice2xlsxAddData(id, value);
                }
            }
            Result result = ExportInvoice.invoice2xlsxDone(id);

            if (result.isSuccess()) {
                return true;
            }
        } else {
            Logger.i(TAG, "ofd License not set!");
        }
        return false;
    }


    /**
     * Saves without reopening.
     */
    public boolean saveAs(String filePath, String destType) {
        return saveAs(filePath, destType, false);
    }

    /**
     * No optimization, no embedded fonts, no error code.
     */
    public boolean saveAs(String filePath, String destType, boolean reopen) {
        return saveAs(filePath, destType, reopen, false, false, null);
    }

    /**
     * Paths on an external SD card go through an SDStream and saveToStream, where destType,
     * reopen, optimize and includeFonts do not apply and the current file type is used. Otherwise
     * "pdf" exports a PDF and anything else saves natively. With reopen, the saved file becomes
     * the open document and errorCode gets the open result. isModify is not changed. Codes: -1026
     * for a null result or an IOException, -603 when not initialized, else the engine code.
     */
    public boolean saveAs(String filePath, String destType, boolean reopen, boolean optimize, boolean includeFonts, int[] errorCode) {
        if (DocumentsUtils.isOnExtSdCard(new File(filePath), Dom.appContext)) {
            SDStream sdStream = new SDStream(Dom.appContext, filePath);
            return saveToStream(sdStream, errorCode);
        }
        rwLock.writeLock().lock();
        try {
            Logger.i(TAG, "saveAs: " + filePath);
            if (inited) {
                Result result;
                if (destType.toLowerCase().equals("pdf")) {
                    Dom.ExportToFile.Input input = new Dom.ExportToFile.Input();
                    if (includeFonts) {
                        input.ConvertOptions = new Dom.ExportToFile.Input.ConvertOption();
                    }
                    result = mAPI.exportToFile(filePath, null, GsonUtil.toJson(input));
                } else {
                    Dom.Save.Input input = new Dom.Save.Input();
                    input.setOptimizeRes(optimize);
                    input.setEmbedFont(includeFonts);
                    result = mAPI.saveToFile(filePath, GsonUtil.toJson(input));
                }
                if (result == null) {
                    Logger.e(TAG, "saveAs: result=null");
                    if (errorCode != null && errorCode.length > 0) {
                        errorCode[0] = Utils.getError("-1026");
                    }

                    return false;
                }
                if (result.isSuccess()) {
                    if (reopen) {
                        // openFile reaches close(), which takes the write lock this thread already
                        // holds; the lock is reentrant.
                        int ret = openFile(new File(filePath), destType, null, null, null);
                        if (errorCode != null && errorCode.length > 0) {
                            errorCode[0] = Utils.getError(String.valueOf(ret));
                        }
                    }
                    return true;
                } else {
                    Logger.i(TAG, "save: error" + result.toString());
                    if (errorCode != null && errorCode.length > 0) {
                        errorCode[0] = Utils.getError(String.valueOf(result.getErrorcode()));
                    }
                    return result.isSuccess();
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                if (errorCode != null && errorCode.length > 0) {
                    errorCode[0] = Utils.getError("-603");
                }
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (errorCode != null && errorCode.length > 0) {
                errorCode[0] = Utils.getError("-1026");
            }
        } finally {
            rwLock.writeLock().unlock();
        }

        return false;
    }

    public boolean save() {
        return save(null);
    }

    /**
     * No optimization, no embedded fonts.
     */
    public boolean save(int[] errorCode) {
        return save(false, false, errorCode);
    }

    /**
     * Writes back to the source: through saveToStream when opened from a stream, through an
     * SDStream when the file is not writable, and in place otherwise. A PDF is exported to a
     * sibling temp file; the handle is closed, the original deleted, the temp renamed over it and
     * the file reopened. Example: "/x/a.pdf" is first written to "/x/a.pdf.temp.pdf". A missing or
     * never-set file gives -604.
     */
    public boolean save(boolean optimize, boolean includeFonts, int[] errorCode) {
        if (mOfdStream != null) {
            return saveToStream(mOfdStream, errorCode);
        } else {
            if (mOfdFile != null && mOfdFile.exists()) {
                if (!mOfdFile.canWrite()) {
                    return saveToStream(new SDStream(Dom.appContext, mOfdFile.getAbsolutePath()), errorCode);
                }
                rwLock.writeLock().lock();
                try {
                    if (inited) {
                        String filePath = mOfdFile.getAbsolutePath();
                        Logger.i(TAG, "save: " + filePath);
                        Result result;
                        if (mFileType.equalsIgnoreCase("pdf")) {
                            String tempFile = filePath + ".temp.pdf";
                            Dom.ExportToFile.Input input = new Dom.ExportToFile.Input();
                            if (includeFonts) {
                                input.ConvertOptions = new Dom.ExportToFile.Input.ConvertOption();
                            }
                            result = mAPI.exportToFile(tempFile, null, GsonUtil.toJson(input));
                            Logger.i(TAG, "save: " + mFileType + "       " + result);
                            if (result == null) {
                                Logger.e(TAG, "save: result=null");

                                if (errorCode != null && errorCode.length > 0) {
                                    errorCode[0] = Utils.getError("-1026");
                                }
                                return false;
                            }
                            if (result.isSuccess()) {
                                isModify = false;
                                File file = new File(filePath);
                                if (file.exists()) {
                                    // close() releases the current handle before the file under it
                                    // is deleted; the reopen below creates a new one.
                                    close();
                                    file.delete();
                                }
                                File tempFileTemp = new File(tempFile);
                                if (tempFileTemp.exists()) {
                                    tempFileTemp.renameTo(file);
                                    // Reopened as "PDF" with no password or keys, unlike
                                    // renameAndRestartSD, which reuses the stored ones.
                                    int ret = openFile(file, "PDF", null, null, null);
                                    if (errorCode != null && errorCode.length > 0) {
                                        errorCode[0] = Utils.getError(String.valueOf(ret));
                                    }
                                }
                                return true;
                            } else {
                                Logger.i(TAG, "save: error" + result.toString());
                                if (errorCode != null && errorCode.length > 0) {
                                    errorCode[0] = Utils.getError(String.valueOf(result.getErrorcode()));
                                }
                                return result.isSuccess();
                            }
                        } else {
                            Dom.Save.Input input = new Dom.Save.Input();
                            input.setOptimizeRes(optimize);
                            input.setEmbedFont(includeFonts);
                            // Native in-place save of the open file; success clears isModify.
                            result = mAPI.save(GsonUtil.toJson(input));
                            Logger.i(TAG, "save: " + mFileType + "       " + result);
                            if (result == null) {
                                Logger.e(TAG, "save: result=null");
                                if (errorCode != null && errorCode.length > 0) {
                                    errorCode[0] = Utils.getError("-1026");
                                }
                                return false;
                            }
                            if (result.isSuccess()) {
                                isModify = false;
                                return true;
                            } else {
                                Logger.i(TAG, "save: error" + result.toString());
                                if (errorCode != null && errorCode.length > 0) {
                                    errorCode[0] = Utils.getError(String.valueOf(result.getErrorcode()));
                                }
                                return result.isSuccess();
                            }
                        }
                    } else {
                        Logger.i(TAG, "ofd License not set!");
                        if (errorCode != null && errorCode.length > 0) {
                            errorCode[0] = Utils.getError("-603");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    rwLock.writeLock().unlock();
                }
            } else {
                if (errorCode != null && errorCode.length > 0) {
                    errorCode[0] = Utils.getError("-604");
                }
            }
            return false;

        }
    }

    public boolean saveToStream(OFDStream ofdStream, int[] errorCode) {
        return saveToStream(ofdStream, null, errorCode);
    }

    public boolean saveToStream(OFDStream ofdStream, String destType, int[] errorCode) {
        return saveToStream(ofdStream, destType, false, false, errorCode);
    }

    /**
     * Two routes. When the target stream has no path or a different path from mOfdStream, the
     * document is written straight into it. When it is the stream the document was read from, the
     * content goes to a temp file in the cache folder first, and renameAndRestartSD then replaces
     * the original file and reopens it. errorCode gets 0 on success or the failure code.
     */
    public boolean saveToStream(OFDStream ofdStream, String destType, boolean optimize, boolean includeFonts, int[] errorCode) {
        rwLock.writeLock().lock();
        try {
            Logger.i(TAG, "saveToStream: ");
            if (inited) {
                if (ofdStream != null) {
                    Result result;
                    // Selects the direct-write route, where an empty destType falls back to
                    // mFileType.
                    if (TextUtils.isEmpty(ofdStream.getPath()) || !ofdStream.getPath().equalsIgnoreCase(mOfdStream.getPath())) {
                        if (TextUtils.isEmpty(destType)) {
                            destType = mFileType;
                        }
                        if (destType.equalsIgnoreCase("pdf")) {
                            result = mAPI.exportToStream(ofdStream, null);
                        } else {
                            Dom.Save.Input input = new Dom.Save.Input();
                            input.setOptimizeRes(optimize);
                            input.setEmbedFont(includeFonts);
                            result = mAPI.saveToStream(ofdStream, GsonUtil.toJson(input));
                        }
                        if (result != null && result.isSuccess()) {
                            // After a successful direct write, the target stream is closed here.
                            ofdStream.close();
                            if (errorCode != null && errorCode.length > 0) {
                                errorCode[0] = Utils.getError("0");
                            }
                            return true;
                        } else if (result != null) {
                            if (errorCode != null && errorCode.length > 0) {
                                errorCode[0] = Utils.getError(String.valueOf(result.getErrorcode()));
                            }
                            return true;
                        } else {
                            if (errorCode != null && errorCode.length > 0) {
                                errorCode[0] = Utils.getError("1026");
                            }
                            return true;
                        }

                    } else {
                        String filePath;
                        if (mFileType.equalsIgnoreCase("pdf")) {
                            // Temp file names use the package name as prefix in the cache folder,
                            // with a .pdf or .ofd suffix to match the current type.
                            File tempFile = File.createTempFile(Dom.appContext.getPackageName(), ".pdf", Dom.appContext.getCacheDir().getAbsoluteFile());
                            filePath = tempFile.getAbsolutePath();
                            SDStream sdStream = new SDStream(Dom.appContext, filePath);
                            result = mAPI.exportToStream(sdStream, null);
                            sdStream.close();
                        } else {
                            File tempFile = File.createTempFile(Dom.appContext.getPackageName(), ".ofd", Dom.appContext.getCacheDir().getAbsoluteFile());
                            filePath = tempFile.getAbsolutePath();
                            SDStream sdStream = new SDStream(Dom.appContext, filePath);
                            Dom.Save.Input input = new Dom.Save.Input();
                            input.setOptimizeRes(optimize);
                            input.setEmbedFont(includeFonts);
                            result = mAPI.saveToStream(sdStream, GsonUtil.toJson(input));
                            sdStream.close();
                        }

                        Logger.i(TAG, "save: " + mFileType + "       " + result);
                        if (result == null) {
                            Logger.e(TAG, "save: result=null");
                            if (errorCode != null && errorCode.length > 0) {
                                errorCode[0] = Utils.getError("1026");
                            }
                            return false;
                        } else {
                            if (result.isSuccess()) {
                                String streamPath = ofdStream.getPath();
                                Logger.i(TAG, "saveStream: " + streamPath);
                                // A stream without a path cannot be replaced by name, so only
                                // errorCode -604 is set.
                                if (TextUtils.isEmpty(streamPath)) {
                                    if (errorCode != null && errorCode.length > 0) {
                                        errorCode[0] = Utils.getError("-604");
                                    }
                                    return true;
                                } else {
                                    return renameAndRestartSD(ofdStream, streamPath, filePath, errorCode);
                                }
                            } else {
                                Logger.i(TAG, "save: error" + result.toString());
                                if (errorCode != null && errorCode.length > 0) {
                                    errorCode[0] = Utils.getError(String.valueOf(result.getErrorcode()));
                                }
                                return false;
                            }
                        }
                    }
                } else {
                    return false;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                if (errorCode != null && errorCode.length > 0) {
                    errorCode[0] = Utils.getError("-603");
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (errorCode != null && errorCode.length > 0) {
                errorCode[0] = Utils.getError("1026");
            }
            return false;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Replaces the file behind a stream with the temp copy and reopens it. The stream and engine
     * handle are closed before the original is deleted, and the temp file is renamed onto its path
     * through DocumentsUtils. When this is the stream the document came from, a new OfdApi reopens
     * it with the stored type, password, random key and data password. Returns false only when
     * that reopen gives no result; an open failure sets isOpen false and errorCode but returns
     * true.
     */
    private boolean renameAndRestartSD(OFDStream ofdStream, String filePath, String tempPath, int[] errorCode) {
        isModify = false;
        File file = new File(filePath);
        if (file.exists()) {
            if (ofdStream != null) {
                try {
                    ofdStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mAPI != null) {
                Logger.i(TAG, "ofd close " + mAPI.getApiCtx());
                if (mAPI.getApiCtx() != 0) {
                    mAPI.close();
                }
            }
            DocumentsUtils.delete(Dom.appContext, file);
        }

        File sourcefile = new File(tempPath);
        if (sourcefile.exists()) {
            DocumentsUtils.renameTo(Dom.appContext, sourcefile, file);
            //然后需要重新打开目标流文件，否则重新打开的数据操作将会出错。
            if (mOfdStream != null && ofdStream.getPath().equalsIgnoreCase(mOfdStream.getPath())) {
                mAPI = new OfdApi();
                Dom.OpenDocument.Input input = new Dom.OpenDocument.Input();
                input.setFileType(mFileType.toUpperCase());
                input.setPassword(mPassword);
                input.setRandkey(mRandkey);
                input.setSMDataPassword(mSMDataMd5);
                Result result = mAPI.openFile(mOfdStream, GsonUtil.toJson(input));
                if (result == null) {
                    Logger.e(TAG, "openStream: result=null");
                    if (errorCode != null && errorCode.length > 0) {
                        errorCode[0] = Utils.getError("-1026");
                    }
                    return false;
                }
                if (result.isSuccess()) {
                    isOpen = true;
                    isModify = false;
                } else {
                    isOpen = false;
                    if (errorCode != null && errorCode.length > 0) {
                        errorCode[0] = Utils.getError(String.valueOf(result.getErrorcode()));
                    }

                    Logger.i(TAG, "openStream: error " + result.toString());
                }
            }
        }
        return true;
    }

    /**
     * Saves as OFD.
     */
    public byte[] saveToBuffer() {
        return saveToBuffer("OFD");
    }

    /**
     * No optimization, no embedded fonts, no error code.
     */
    public byte[] saveToBuffer(String destType) {
        return saveToBuffer(destType, false, false, null);
    }

    /**
     * Returns the whole document as bytes: "pdf" in any case exports a PDF, anything else saves
     * natively. Returns null on failure, with errorCode set to -1026, the engine code or -603.
     * Does not change isModify.
     */
    public byte[] saveToBuffer(String destType, boolean optimize, boolean includeFonts, int[] errorCode) {
        rwLock.writeLock().lock();
        try {
            Logger.i(TAG, "saveToBuffer: ");
            if (inited) {
                if ("pdf".equalsIgnoreCase(destType)) {
                    Dom.ExportToBuffer.Input input = new Dom.ExportToBuffer.Input();
                    if (includeFonts) {
                        input.ConvertOptions = new Dom.ExportToFile.Input.ConvertOption();
                    }
                    Result result = mAPI.exportToBuffer(GsonUtil.toJson(input));
                    if (result == null) {
                        Logger.e(TAG, "saveToBuffer: result=null");

                        if (errorCode != null && errorCode.length > 0) {
                            errorCode[0] = Utils.getError("-1026");
                        }
                        return null;
                    }
                    if (result.isSuccess()) {
                        return (byte[]) result.getResult();
                    } else {
                        Logger.i(TAG, "save: error" + result.toString());
                        if (errorCode != null && errorCode.length > 0) {
                            errorCode[0] = Utils.getError(String.valueOf(result.getErrorcode()));
                        }
                        return null;
                    }
                } else {
                    Dom.Save.Input input = new Dom.Save.Input();
                    input.setOptimizeRes(optimize);
                    input.setEmbedFont(includeFonts);
                    Result result = mAPI.saveToBuffer(GsonUtil.toJson(input));
                    if (result == null) {
                        Logger.e(TAG, "saveToBuffer: result=null");
                        if (errorCode != null && errorCode.length > 0) {
                            errorCode[0] = Utils.getError("-1026");
                        }
                        return null;
                    }
                    if (result.isSuccess()) {
                        return (byte[]) result.getResult();
                    } else {
                        Logger.i(TAG, "save: error" + result.toString());
                        if (errorCode != null && errorCode.length > 0) {
                            errorCode[0] = Utils.getError(String.valueOf(result.getErrorcode()));
                        }
                        return null;
                    }
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
                if (errorCode != null && errorCode.length > 0) {
                    errorCode[0] = Utils.getError("-603");
                }
            }
            return null;
        } finally {
            rwLock.writeLock().unlock();
        }

    }


    /**
     * Reflects the last open attempt or close; read without the lock.
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Closes the stream and online source, then the engine handle when its context is non-zero,
     * and marks the document closed. When the library is not initialized nothing is closed. The
     * fields keep their references afterwards, so isOpen is the flag to check.
     */
    public void close() {
        Logger.i(TAG, "close: ");
        rwLock.writeLock().lock();
        try {
            if (inited) {
                try {
                    if (mOfdStream != null) {
                        mOfdStream.close();
                    }
                    if (mOfdOnline != null) {
                        mOfdOnline.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (mAPI != null) {
                    Logger.i(TAG, "ofd close " + mAPI.getApiCtx());
                    if (mAPI.getApiCtx() != 0) {
                        mAPI.close();
                    }
                }
                isOpen = false;
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }


    /**
     * Process-wide: clears inited and disposes the native library, so every Document returns
     * default values until the next open runs initLicense again. Acts only once per
     * initialization.
     */
    public void destoryOFDSource() {
        if (inited) {
            inited = false;
            OfdApi.Dispose();

        }
    }

    /**
     * Dirty state as last set by edits, saves, signing or setModify.
     */
    public boolean isModify() {
        return isModify;
    }

    /**
     * Changed under the write lock so it cannot interleave with an edit in progress.
     */
    public void setModify(boolean modify) {
        rwLock.writeLock().lock();
        try {
            isModify = modify;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Abstract string of the open document, Base64-encoded when requested; null on failure.
     */
    public String getFileAbstract(boolean base64) {
        rwLock.readLock().lock();
        try {
            if (inited) {
                Result result = mAPI.getFileAbstract(base64);
                if (result == null) {
                    Logger.e(TAG, "getFileAbstract: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    return (String) result.getResult();
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Document parameters as a map, with isText passed through to the engine; null on failure.
     */
    public Map<String, Object> getDocParamter(boolean isText) {
        rwLock.readLock().lock();
        try {
            if (inited) {
                Result result = mAPI.getDocParamter(isText);
                if (result == null) {
                    Logger.e(TAG, "getDocParamter: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    return GsonUtil.toMaps((String) result.getResult());
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Sends the map as JSON; isModify is set only when the engine reports success.
     */
    public boolean setDocParamter(Map<String, Object> map, boolean isText) {
        rwLock.writeLock().lock();
        try {
            boolean isSet = false;
            if (inited) {
                String json = GsonUtil.toJson(map);
                Logger.i(TAG, "setDocParamter: " + json);
                isSet = mAPI.setDocParamter(json, isText);
                if (isSet) {
                    isModify = true;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return isSet;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Removes the named parameters; isModify is set only on success.
     */
    public boolean removeDocParamter(List<String> list, boolean isText) {
        rwLock.writeLock().lock();
        try {
            boolean isRemove = false;
            if (inited) {
                String json = GsonUtil.toJson(list);
                Logger.i(TAG, "removeDocParamter: " + json);
                isRemove = mAPI.removeDocParamter(json, isText);
                if (isRemove) {
                    isModify = true;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return isRemove;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Extended data parsed into SMExtended; null on failure.
     */
    public SMExtended getDocExtended(boolean isText) {
        rwLock.readLock().lock();
        try {
            if (inited) {
                Result result = mAPI.getDocExtended(isText);
                if (result == null) {
                    Logger.e(TAG, "getDocExtended: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    return GsonUtil.toBean((String) result.getResult(), SMExtended.class);
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Writes the SMExtended as JSON; isModify is set only on success.
     */
    public boolean setDocExtended(SMExtended smExtended, boolean isText) {
        rwLock.writeLock().lock();
        try {
            boolean isSet = false;
            if (inited) {
                String json = GsonUtil.toJson(smExtended);
                Logger.i(TAG, "setDocExtended: " + json);
                isSet = mAPI.setDocExtended(json, isText);
                if (isSet) {
                    isModify = true;
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return isSet;
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Engine decrypt type, or 0 when the library is not initialized.
     */
    public int getDecryptType() {
        rwLock.readLock().lock();
        try {
            if (inited) {
                int decryptType = mAPI.getDecryptType();
                Logger.i(TAG, "getDecryptType:" + decryptType);
                return decryptType;
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return 0;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Random key reported by the engine for decryption; null on failure.
     */
    public String getDecryptRandKey() {
        rwLock.readLock().lock();
        try {
            if (inited) {
                Result result = mAPI.getDecryptRandKey();
                if (result == null) {
                    Logger.e(TAG, "getDecryptRandKey: result=null");
                    return null;
                }
                if (result.isSuccess()) {
                    return (String) result.getResult();
                }
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return null;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Decrypt layer count, or 0 when the library is not initialized.
     */
    public int getDecryptLayerCount() {
        rwLock.readLock().lock();
        try {
            if (inited) {
                int layer = mAPI.getDecryptLayerCount();
                Logger.i(TAG, "getDecryptLayerCount:" + layer);
                return layer;
            } else {
                Logger.i(TAG, "ofd License not set!");
            }
            return 0;
        } finally {
            rwLock.readLock().unlock();
        }
    }


    /**
     * Static: abstract of a file without opening a Document, through a throwaway OfdApi that is
     * closed before the returned Result is examined. Returns null on failure or exception.
     */
    public static String getFileAbstractByFile(String filePath, boolean detailed) {
        String abstractStr = null;
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();
            Result result = mAPI.getFileAbstractByFile(filePath, detailed);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            if (result == null) {
                Logger.e(TAG, "getFileAbstractByFile: result=null");
                return abstractStr;
            }
            if (result.isSuccess()) {
                abstractStr = (String) result.getResult();
            } else {
                Logger.i(TAG, "getFileAbstractByFile: error " + result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return abstractStr;
    }

    /**
     * Buffer variant with the same throwaway handle and null fallback.
     */
    public static String getFileAbstractByBuffer(byte[] buffer, boolean detailed) {
        String abstractStr = null;
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();
            Result result = mAPI.getFileAbstractByBuffer(buffer, detailed);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            if (result == null) {
                Logger.e(TAG, "getFileAbstractByBuffer: result=null");
                return abstractStr;
            }
            if (result.isSuccess()) {
                abstractStr = (String) result.getResult();
            } else {
                Logger.i(TAG, "getFileAbstractByBuffer: error " + result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return abstractStr;
    }

    /**
     * Stream variant with the same throwaway handle and null fallback.
     */
    public static String getFileAbstractByStreamReader(OFDStream ofdStream, boolean detailed) {
        String abstractStr = null;
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();
            Result result = mAPI.getFileAbstractByStreamReader(ofdStream, detailed);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            if (result == null) {
                Logger.e(TAG, "getFileAbstractByStreamReader: result=null");
                return abstractStr;
            }
            if (result.isSuccess()) {
                abstractStr = (String) result.getResult();
            } else {
                Logger.i(TAG, "getFileAbstractByStreamReader: error " + result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return abstractStr;
    }

    /**
     * Static: block data of a file read with the given data password and parsed into SMBlockData;
     * null on failure or exception.
     */
    public static SMBlockData getFileMBBlockDataByFile(String fileFullPath, String sMDataPassword, boolean detailed) {
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();

            Result result = mAPI.getFileMBBlockDataByFile(fileFullPath, sMDataPassword, detailed);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            if (result == null) {
                Logger.e(TAG, "getFileMBBlockDataByFile: result=null");
                return null;
            }
            if (result.isSuccess()) {
                return GsonUtil.toBean((String) result.getResult(), SMBlockData.class);
            } else {
                Logger.i(TAG, "getFileMBBlockDataByFile: error " + result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Buffer variant of the block-data read, same cleanup and null fallback.
     */
    public static SMBlockData getFileMBBlockDataByBuffer(byte[] buffer, String sMDataPassword, boolean detailed) {
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();

            Result result = mAPI.getFileMBBlockDataByBuffer(buffer, sMDataPassword, detailed);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            if (result == null) {
                Logger.e(TAG, "getFileMBBlockDataByFile: result=null");
                return null;
            }
            if (result.isSuccess()) {
                return GsonUtil.toBean((String) result.getResult(), SMBlockData.class);
            } else {
                Logger.i(TAG, "getFileMBBlockDataByFile: error " + result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stream variant of the block-data read, same cleanup and null fallback.
     */
    public static SMBlockData getFileMBBlockDataByStream(OFDStream ofdStream, String sMDataPassword, boolean detailed) {
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();

            Result result = mAPI.getFileMBBlockDataByStream(ofdStream, sMDataPassword, detailed);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            if (result == null) {
                Logger.e(TAG, "getFileMBBlockDataByFile: result=null");
                return null;
            }
            if (result.isSuccess()) {
                return GsonUtil.toBean((String) result.getResult(), SMBlockData.class);
            } else {
                Logger.i(TAG, "getFileMBBlockDataByFile: error " + result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Static decrypt type of a file through a throwaway handle; 0 on exception, including a
     * license failure.
     */
    public static int getDecryptTypeByFile(String fileFullPath) {
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();
            int type = mAPI.getDecryptTypeByFile(fileFullPath);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            return type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Buffer variant, 0 on exception.
     */
    public static int getDecryptTypeByBuffer(byte[] buffer) {
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();

            int type = mAPI.getDecryptTypeByBuffer(buffer);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            return type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stream variant, 0 on exception.
     */
    public static int getDecryptTypeByStreamReader(OFDStream ofdStream) {
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();

            int type = mAPI.getDecryptTypeByStreamReader(ofdStream);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            return type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Static decrypt layer count of a file through a throwaway handle; 0 on exception.
     */
    public static int getDecryptLayerCountByFile(String fileFullPath) {
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();

            int count = mAPI.getDecryptLayerCountByFile(fileFullPath);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Buffer variant, 0 on exception.
     */
    public static int getDecryptLayerCountByBuffer(byte[] buffer) {
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();

            int count = mAPI.getDecryptLayerCountByBuffer(buffer);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stream variant, 0 on exception.
     */
    public static int getDecryptLayerCountByStreamReader(OFDStream ofdStream) {
        try {
            initLicense();
            OfdApi mAPI = new OfdApi();

            int count = mAPI.getDecryptLayerCountByStreamReader(ofdStream);
            if (mAPI.getApiCtx() != 0)
                mAPI.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
