/*
 * Exposes document operations on a FrameLayout-based view. Bookmark, seal, certificate,
 * signature-verification, export and annotation queries mostly forward to getDocument() behind a
 * null check that yields null, 0 or false. Annotation add, delete and modify first call the
 * document, and only on success run the shared follow-ups: onAnnotationChange, the pen-annotation
 * listener, the mRecoverManager undo stack, boundary redraw, the sticky-note, revise and stetch
 * reloads, and a thumbnail callback for page 0. The *Recover variants repeat the document call,
 * listener and note-cache updates but record no undo entries. mContentManager holds view-side
 * state such as bookmark visibility, the underline and the selected annotation.
 */
package com.dorvador.ofdview;
import android.widget.FrameLayout;
import com.dorvador.ofdview.content.ContentManager;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.cmd.Signature;
import com.dorvador.ofdview.document.models.AType;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.document.models.OesCert;
import com.dorvador.ofdview.document.models.Seal;
import com.dorvador.ofdview.document.models.SealImage;
import com.dorvador.ofdview.document.models.SealInfo;
import com.dorvador.ofdview.document.models.VerifyInfo;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.interfaces.OnPenAnnotationChangeListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.EbenStroke;
import com.dorvador.ofdview.models.Underline;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.RecoverManager;
import com.dorvador.ofdview.tools.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for document open completion and open errors, so one instance both
 * hosts the view and receives those callbacks.
 */
public class OFDViewCore extends FrameLayout implements
        OnOpenCompleteListener, OnOpenErrorListener {

    /**
     * Dereferenced without a null check in setUnderline, getUnderline, selectOFDAnnotation and,
     * after a successful rename, modifyBookMark, so it must be assigned before those are called.
     */
    private ContentManager mContentManager;
    /**
     * Optional: every call site null-checks it before reporting a deleted or modified annotation.
     */
    private OnPenAnnotationChangeListener mOnPenAnnotationChangeListener;
    /**
     * Gets one undo record for each successful add, delete or modify in the non-Recover methods.
     * It is used without a null check, so it must exist before those methods run.
     */
    public RecoverManager mRecoverManager;

    //书签
    public boolean modifyBookMark(String bookMarkName, String bookMarkName2) {
        if (getDocument() == null)
            return false;
        // The bookmark view is refreshed only after a successful rename and only while it is
        // visible; a failed rename or a hidden bookmark view leaves the display alone.
        boolean result = getDocument().modifyBookMark(bookMarkName, bookMarkName2);

        if (result) {
            if (mContentManager.isBookmarkVisible())
                updateBookMark();
        }
        return result;
    }

    //获取印章生成插件列表
    public List<String> getOESPlugins() {
        // Returns null rather than an empty list when no document is open, as the other list
        // getters here do, so callers must null-check.
        if (getDocument() == null)
            return null;
        return getDocument().getOESPlugins();
    }

    //获取印章列表
    public List<Seal> getSealList(String sealName, String oesPlugins) {
        if (getDocument() == null)
            return null;
        return getDocument().getSealList(sealName, oesPlugins);
    }

    //设置签名日期格式
    public void setSignDate(float widthFactor, List<Signature.SignDate.Prov> prov) {
        // Applied through a static Document method, so the format can be set with no document
        // open; a redraw through updateMultiBoundary(null) is requested only when a document is
        // open.
        Document.setSignDate(widthFactor, prov);
        if (getDocument() != null)
            updateMultiBoundary(null);
    }

    public void clearSignDate() {
        // Same pattern as setSignDate: the static state is cleared first, and the open document,
        // if there is one, is redrawn.
        Document.clearSignDate();
        if (getDocument() != null)
            updateMultiBoundary(null);
    }

    //获取签章图片
    public SealImage getSealImage(String sealName, String userName, String oesPlugins) {
        if (getDocument() == null)
            return null;
        return getDocument().getSealImage(sealName, userName, oesPlugins);
    }

    //导出批注数据
    public boolean exportAnnotToFile(String signPassword, List<AType> aTypes, String filePath) {
        // Order matters: pending handwriting and eraser work and the annotation model are
        // finished, and annotation tasks are awaited, before the export reads the document.
        // getDocument() is dereferenced directly, so a document must be open.
        handWriteDone();
        eraserDone();
        saveAnnotationModel();
        waitAnnotTaskNotify();
        return getDocument().exportAnnotToFile(signPassword, aTypes, filePath);
    }

    //导入批注数据
    public boolean importAnnotToFile(String pictureFilePath, List<AType> aTypes, boolean autoTypeSetting) {
        // No null-document guard here, so a document must already be open.
        return getDocument().importAnnotToFile(pictureFilePath, aTypes, autoTypeSetting);
    }

    private boolean syncPcClient;

    public void setSyncPcClient(boolean syncPcClient) {
        // Plain flag stored on the view; nothing in this listing reads it except isSyncPcClient.
        this.syncPcClient = syncPcClient;
    }

    public boolean isSyncPcClient() {
        return syncPcClient;
    }

    //获取签章信息
    public SealInfo getSealInfo(String sealName, String oesPlugins, String userText) {
        if (getDocument() == null)
            return null;
        return getDocument().getSealInfo(sealName, oesPlugins, userText);
    }

    //获取证书列表
    public List<OesCert> getCertList(String oesPlugins, String userName) {
        if (getDocument() == null)
            return null;
        return getDocument().getCertList(oesPlugins, userName);
    }

    public List<String> getPurposeAnnots() {
        if (getDocument() == null)
            return null;
        return getDocument().getPurposeAnnots();
    }

    //验证
    public List<VerifyInfo> signatureVerify(String oesPlugins) {
        if (getDocument() == null)
            return null;
        return getDocument().signatureVerify(oesPlugins);
    }

    public VerifyInfo signatureVerifyById(int id) {
        if (getDocument() == null)
            return null;
        return getDocument().signatureVerifyById(id);
    }

    //获取签名信息
    public int getSignaturesCount() {
        // Reports zero signatures when no document is open.
        if (getDocument() == null)
            return 0;
        return getDocument().getSignaturesCount();
    }

    public List<OFDSignature> getSignaturesInfo() {
        if (getDocument() == null)
            return null;
        return getDocument().getSignaturesInfo();
    }

    //下划线
    public void setUnderline(Underline underline) {
        // The underline setting lives in mContentManager, not in the document, so it does not
        // depend on a document being open.
        mContentManager.setUnderline(underline);
    }

    public Underline getUnderline() {
        return mContentManager.getUnderline();
    }

    //添加语音批注时是否自动定位
    private boolean mIsAutoVoiceLocation;

    public void setAutoVoiceLocation(boolean mIsAutoVoiceLocation) {
        this.mIsAutoVoiceLocation = mIsAutoVoiceLocation;
    }

    public boolean isAutoVoiceLocation() {
        return mIsAutoVoiceLocation;
    }

    //获取原始信息
    public String getOriginalInfo() {
        if (getDocument() == null)
            return null;
        return getDocument().getOriginalInfo();
    }

    //导出图片
    public boolean exportPictuare(String filePath, String fileType, String sceneType, String signPassword,
                                  boolean isAnnotVisiable, int orientation, int dpi, int startPageIndex, int endPageIndex) {
        if (getDocument() == null)
            return false;

        // Returns false with no document; otherwise the file type, scene, orientation, dpi and
        // start/end page range pass through unchanged.
        return getDocument().exportPictuare(filePath, fileType, sceneType, signPassword,
                isAnnotVisiable, orientation, dpi, startPageIndex, endPageIndex);
    }

    //通过页码获取批注
    public List<OFDAnnotation> getOFDAnnotationByPages(List<Integer> nPages) {
        if (getDocument() == null)
            return null;
        return getDocument().getOFDAnnotationByPages(nPages);
    }

    //通过id获取音视频画面集合
    public List<GraphicUnit> getAVIActions(int id) {
        if (getDocument() == null)
            return null;
        return getDocument().getAVIActions(id);
    }

    //通过页id获取页码
    public int getPageIndexByPageID(int pageID) {
        // With no document this returns 0, which cannot be told apart from a real result of 0.
        if (getDocument() == null)
            return 0;
        return getDocument().getPageIndexByPageID(pageID);
    }

    //通知文档选中批注
    public void selectOFDAnnotation(OFDAnnotation selectedOFDAnnotation) {
        // Selection is view state held by mContentManager; the document is not consulted and no
        // null-document check is made.
        mContentManager.selectOFDAnnotation(selectedOFDAnnotation);
    }

    //获取批注数
    public int getOFDAnnotationCount(int page) {
        // Returns 0 when no document is open, the same as a page with no annotations.
        if (getDocument() == null)
            return 0;
        return getDocument().getOFDAnnotationCount(page);
    }

    //通过page获取批注集合
    public List<OFDAnnotation> getOFDAnnotationByPage(int page) {
        if (getDocument() == null)
            return null;
        return getDocument().getOFDAnnotationByPage(page);
    }

    //通过index获取批注
    public OFDAnnotation getOFDAnnotationByIndex(int page, int index) {
        if (getDocument() == null)
            return null;
        return getDocument().getOFDAnnotationByIndex(page, index);
    }

    //根据nameId获取批注
    public OFDAnnotation getOFDAnnotationByNameId(String nameId) {
        if (getDocument() == null)
            return null;
        return getDocument().getOFDAnnotationByNameId(nameId);
    }

    //通过nameId删除批注
    public boolean deleteAnnotationByNameId(String nameId) {
        // Resolves the annotation first so that the deletion can use its stored page and id. An
        // unknown nameId returns false without touching the document; otherwise deletion goes
        // through deleteAnnotation with refresh on.
        OFDAnnotation ofdAnnotation = getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null)
            return false;
        return deleteAnnotation(ofdAnnotation.getPage(), ofdAnnotation.getId());
    }

    //通过id获取批注
    public OFDAnnotation getOFDAnnotationByID(int nPage, long id) {
        if (getDocument() == null)
            return null;
        return getDocument().getOFDAnnotationByID(nPage, id);
    }

    //删除批注
    public boolean deleteAnnotation(int page, long annotID) {
        // Convenience overload that always redraws the affected area.
        return deleteAnnotation(page, annotID, true);
    }

    public boolean deleteAnnotation(int page, long annotID, boolean refresh) {
        // Refuses, returning false and changing nothing, in read-only mode, with no document, when
        // the id is not found on that page, or when Utils.userIdDataTag rejects the annotation for
        // this view.
        if (isReadOnlyMode())
            return false;
        if (getDocument() == null)
            return false;

        // The copy read before the delete is what the listener, the undo record, the boundary
        // redraw and the note, revise and stetch checks below all use.
        OFDAnnotation deleteAnnot = getOFDAnnotationByID(page, annotID);
        if (deleteAnnot == null)
            return false;
        if (!Utils.userIdDataTag(deleteAnnot, this)) {
            return false;
        }

        boolean result = getDocument().deleteAnnotation(page, annotID);
        if (result) {

            if (mOnPenAnnotationChangeListener != null)
                mOnPenAnnotationChangeListener.deleteAnnot(deleteAnnot);

            // Change code 2 marks a deletion, both here and in addUndo, which gets the old value
            // and no new value. The add paths pass 1 and the modify paths pass 3.
            onAnnotationChange(page, 2, annotID);
            mRecoverManager.addUndo(deleteAnnot, null,
                    2);

            //删除移动前或移动后批注
            if ("Movedout"
                    .equals(deleteAnnot.getSubtype())
                    || "MovedIn"
                    .equals(deleteAnnot.getSubtype())) {
                // A Movedout or MovedIn annotation names its partner through the "index" (page)
                // and "ConnectID" (id) parameters, and that partner is deleted as well. Both
                // values are parsed without a try, so non-numeric text throws
                // NumberFormatException.
                HashMap<String, String> paramsDeleteAnnot = deleteAnnot
                        .getParameters();
                if (paramsDeleteAnnot != null
                        && paramsDeleteAnnot.get("index") != null
                        && paramsDeleteAnnot.get("ConnectID") != null) {
                    // Example: with index "3" and ConnectID "42", annotation 42 on page 3 is
                    // looked up and, if it exists, deleted with its own listener call, change
                    // notice and undo record.
                    int toPage = Integer
                            .parseInt(paramsDeleteAnnot.get("index"));
                    long annotIDM = Long.parseLong(paramsDeleteAnnot
                            .get("ConnectID"));
                    OFDAnnotation annoManaged = getOFDAnnotationByID(toPage,
                            annotIDM);
                    if (annoManaged != null) {
                        // The partner is reported only if its own document delete succeeds. Its
                        // redraw follows the caller's refresh flag and uses the partner's page,
                        // which may differ from page.
                        if (getDocument().deleteAnnotation(toPage,
                                annotIDM)) {
                            if (mOnPenAnnotationChangeListener != null)
                                mOnPenAnnotationChangeListener
                                        .deleteAnnot(annoManaged);
                            onAnnotationChange(toPage,
                                    2,
                                    annotIDM);
                            mRecoverManager.addUndo(annoManaged,
                                    null,
                                    2);

                            if (refresh)
                                updateBoundary(annoManaged.getBoundary(),
                                        annoManaged.getPage(), false, null);
                        }
                    }
                }
            }

            //刷新区域
            if (refresh)
                updateBoundary(deleteAnnot.getBoundary(), page, false, null);

            //便签
            String subType = deleteAnnot.getSubtype();
            // Sticky notes are also removed from the note overlay. The note paths for this page
            // are then recomputed, with a null listener list as the map value.
            if (Utils.isNoteMode(deleteAnnot.getType(), subType)) {
                removeStickyNote(deleteAnnot.getPage(), deleteAnnot.getId());

                Map<Integer, List<AnnotationStateListener>> mapListeners = new HashMap<>();
                mapListeners.put(page, null);
                updateNotePath(mapListeners);
            }

            //修订
            if (isOpenRevise() && Utils.isReviseMode(subType, deleteAnnot.getParameters())) {
                // Revise and stetch lists are reloaded only when that mode is open and the deleted
                // annotation's subtype and parameters match it.
                getReviseAnnotation();
            }

            //手迹
            if (isOpenStetch() && Utils.isStetchMode(subType, deleteAnnot.getParameters())) {
                getStetchAnnotation();
            }
        }

        // Page 0 changes notify the thumbnail listener. This also runs when the document delete
        // returned false, but not after the early returns above.
        if (page == 0) {
            if (getOnThumbnailChangedListener() != null)
                getOnThumbnailChangedListener().onThumnailChanged();
        }

        return result;
    }

    public boolean deleteAnnotationRecover(int page, long annotID) {
        // Mirrors deleteAnnotation but skips the ownership check, the undo record, partner
        // deletion, the boundary redraw, the revise and stetch reloads and the thumbnail notice.
        // For notes it edits the cached list from getMapNotes directly instead of calling
        // removeStickyNote.
        if (isReadOnlyMode())
            return false;
        if (getDocument() == null)
            return false;

        OFDAnnotation deleteAnnot = getOFDAnnotationByID(page, annotID);
        boolean result = getDocument().deleteAnnotation(page, annotID);

        if (result) {

            if (mOnPenAnnotationChangeListener != null)
                mOnPenAnnotationChangeListener.deleteAnnot(deleteAnnot);

            onAnnotationChange(page, 2, annotID);

            //便签
            if (Utils.isNoteMode(deleteAnnot.getType(), deleteAnnot.getSubtype())) {
                AnnotationModel deleteModel = null;
                List<AnnotationModel> annotList = getMapNotes().get(page);
                if (annotList != null) {
                    // Linear search by id. Only the first match is removed, and note paths are
                    // recomputed only when something was actually removed.
                    for (int ia = 0; ia < annotList.size(); ia++) {
                        AnnotationModel mAnnot = annotList.get(ia);
                        if (mAnnot.getId() == deleteAnnot.getId()) {
                            deleteModel = annotList.get(ia);
                            break;
                        }
                    }
                    if (deleteModel != null) {
                        annotList.remove(deleteModel);

                        Map<Integer, List<AnnotationStateListener>> mapListeners = new HashMap<>();
                        mapListeners.put(page, null);
                        updateNotePath(mapListeners);
                    }
                }
            }
        }
        return result;
    }

    /*添加批注*/
    public long addAnnotation(int page, OFDAnnotation addOFDAnnot, boolean refresh, AnnotationStateListener listener) {
        // Unlike delete and modify, adding has no read-only or ownership check. It stamps the
        // current user onto the annotation with Utils.setUserInfo before handing it to the
        // document, and returns 0 when nothing was added or no document is open.
        if (getDocument() == null)
            return 0;
        Utils.setUserInfo(this, addOFDAnnot);

        long annotID = getDocument().addAnnotation(page, addOFDAnnot);
        // An id of 0 means failure. Every follow-up below, including the undo record, runs only
        // for a non-zero id.
        if (annotID != 0L) {
            onAnnotationChange(page, 1, annotID);

            // Passes 0 as the old id because the annotation has just been created.
            if (mOnPenAnnotationChangeListener != null)
                mOnPenAnnotationChangeListener.modifyAnnot(0, addOFDAnnot);

            if ("MovedIn"
                    .equals(addOFDAnnot.getSubtype())) {
                // A MovedIn annotation points back to its source through "index" and "ConnectID".
                // The document links the source (getindex, getID) to the new (page, annotID), the
                // source is announced as modified with code 3, and the pending revise-move
                // annotation is cleared.
                HashMap<String, String> params = addOFDAnnot.getParameters();
                if (params != null
                        && params.get("index") != null
                        && params.get("ConnectID") != null) {
                    int getindex = Integer.parseInt(params.get("index"));
                    long getID = Long.parseLong(params.get("ConnectID"));

                    // 保存移动后对移动前的标注，用来标识，只标识一次
                    getDocument().setAnnotConnectInfo(getindex, getID,
                            page, annotID);
                    onAnnotationChange(getindex, 3, getID);

                    setReviseMoveAnnot(null);
                    // The source is read again after setAnnotConnectInfo and pushed as a
                    // new-value-only undo record with code 1, ahead of the record for the added
                    // annotation itself.
                    OFDAnnotation annoMIN = getOFDAnnotationByID(getindex,
                            getID);
                    mRecoverManager.addUndo(
                            null,
                            annoMIN,
                            1);
                }
            }

            // Undo record for the new annotation: no old value, the added value, code 1.
            mRecoverManager.addUndo(null, addOFDAnnot,
                    1);

            //刷新区域
            if (refresh)
                updateBoundary(addOFDAnnot.getBoundary(), page, true, Arrays.asList(listener));

            //便签
            if (Utils.isNoteMode(addOFDAnnot.getType(), addOFDAnnot.getSubtype())) {
                // Adding a sticky note rebuilds the whole note list rather than editing the cached
                // map.
                updateNoteAnnotList();
            }

            //修订
            if (isOpenRevise() && Utils.isReviseMode(addOFDAnnot.getSubtype(), addOFDAnnot.getParameters())) {
                getReviseAnnotation();
            }

            //手迹
            if (isOpenStetch() && Utils.isStetchMode(addOFDAnnot.getSubtype(), addOFDAnnot.getParameters())) {
                getStetchAnnotation();
            }
        }

        // As long as a document is open, page 0 triggers the thumbnail notice whether or not the
        // add succeeded.
        if (page == 0) {
            if (getOnThumbnailChangedListener() != null)
                getOnThumbnailChangedListener().onThumnailChanged();
        }

        return annotID;
    }

    public long addAnnotationRecover(int page, long annotID, OFDAnnotation addOFDAnnot) {
        // Re-adds an annotation without stamping user info, recording undo, redrawing, or running
        // the revise and stetch reloads. Success here means a positive id, not just a non-zero
        // one. annotID goes to the listener as the old id, while the document assigns the id that
        // is returned.
        if (isReadOnlyMode())
            return 0;
        if (getDocument() == null)
            return 0;

        long iResult = getDocument().addAnnotation(page, addOFDAnnot);
        if (iResult > 0) {
            onAnnotationChange(page, 1, iResult);

            if (mOnPenAnnotationChangeListener != null)
                mOnPenAnnotationChangeListener.modifyAnnot(annotID, addOFDAnnot);

            //便签
            if (Utils.isNoteMode(addOFDAnnot.getType(), addOFDAnnot.getSubtype())) {
                AnnotationModel mAnnot = DataWrapper.getAnnotationModelInside(this, addOFDAnnot);
                // Only note models of mode 50 or 51 are appended to the page's cached list, which
                // is created on first use. Other notes leave the cache and the note paths
                // untouched.
                if (mAnnot != null && (mAnnot.getMode() == 50 || mAnnot.getMode() == 51)) {
                    List<AnnotationModel> listNotes = getMapNotes().get(page);
                    if (listNotes == null) {
                        listNotes = new ArrayList<>();
                        getMapNotes().put(page, listNotes);
                    }
                    listNotes.add(mAnnot);

                    Map<Integer, List<AnnotationStateListener>> mapListeners = new HashMap<>();
                    mapListeners.put(page, null);
                    updateNotePath(mapListeners);
                }
            }
        }
        return iResult;
    }

    public boolean modifyAnnotation(int page, OFDAnnotation modifyOFDAnnot, boolean refresh, AnnotationStateListener listener) {
        // Refuses in read-only mode, with no document, for null input, or when Utils.userIdDataTag
        // rejects it. User info is overwritten only when isAdminMode is false for the annotation's
        // mode, so edits in that mode keep their existing user fields.
        if (isReadOnlyMode())
            return false;
        if (getDocument() == null)
            return false;
        if (modifyOFDAnnot == null)
            return false;
        if (!Utils.userIdDataTag(modifyOFDAnnot, this)) {
            return false;
        }

        if (!isAdminMode(DataWrapper.getOFDAnnotationMode(modifyOFDAnnot)))
            Utils.setUserInfo(this, modifyOFDAnnot);

        // The stored version is read before the change so that the undo record can hold old and
        // new values and the redraw can cover both positions. If no stored version is found, the
        // document is still modified, but no notice, undo, listener call or redraw follows.
        OFDAnnotation memModifyOFDAnnot = getOFDAnnotationByID(page, modifyOFDAnnot.getId());
        boolean result = getDocument().modifyAnnotation(page, modifyOFDAnnot);

        if (result) {
            if (memModifyOFDAnnot != null && modifyOFDAnnot != null) {

                onAnnotationChange(page, 3, modifyOFDAnnot.getId());

                mRecoverManager.addUndo(memModifyOFDAnnot, modifyOFDAnnot,
                        3);

                if (mOnPenAnnotationChangeListener != null)
                    mOnPenAnnotationChangeListener.modifyAnnot(memModifyOFDAnnot.getId(), modifyOFDAnnot);

                //刷新区域
                if (refresh) {
                    OFDRectF modifyIncludeBoundary = modifyOFDAnnot
                            .getBoundary();
                    // Utils.mergeRectF combines the old and new boundaries so that a single redraw
                    // covers where the annotation was and where it is now.
                    modifyIncludeBoundary = Utils.mergeRectF(
                            memModifyOFDAnnot.getBoundary(),
                            modifyIncludeBoundary);
                    updateBoundary(modifyIncludeBoundary, page, true, Arrays.asList(listener));
                }

                //便签
                if (Utils.isNoteMode(modifyOFDAnnot.getType(), modifyOFDAnnot.getSubtype())) {
                    updateNoteAnnotList();
                }

                //手迹
                if (isOpenStetch() && Utils.isStetchMode(modifyOFDAnnot.getSubtype(), modifyOFDAnnot.getParameters())) {
                    // On success, stetch and then revise lists are reloaded when their mode is
                    // open and the edited annotation matches.
                    getStetchAnnotation();
                }

                //修订
                if (isOpenRevise() && Utils.isReviseMode(modifyOFDAnnot.getSubtype(), modifyOFDAnnot.getParameters())) {
                    getReviseAnnotation();
                }
            }
        }

        // Same page-0 thumbnail notice as in the add and delete paths, sent even if the modify
        // failed.
        if (page == 0) {
            if (getOnThumbnailChangedListener() != null)
                getOnThumbnailChangedListener().onThumnailChanged();
        }

        return result;
    }

    public boolean modifyAnnotation(int page, OFDAnnotation memModifyOFDAnnot, OFDAnnotation modifyOFDAnnot, boolean refresh) {
        // The caller supplies the pre-change version, so no lookup is made. There is no read-only
        // check, and on success only the change notice, undo record, listener call and merged
        // redraw (with no state listener) run. Note, stetch and revise lists are not reloaded.
        if (getDocument() == null)
            return false;
        if (modifyOFDAnnot == null)
            return false;
        if (!Utils.userIdDataTag(modifyOFDAnnot, this)) {
            return false;
        }

        if (!isAdminMode(DataWrapper.getOFDAnnotationMode(modifyOFDAnnot)))
            Utils.setUserInfo(this, modifyOFDAnnot);

        boolean result = getDocument().modifyAnnotation(page, modifyOFDAnnot);

        if (result) {
            if (memModifyOFDAnnot != null && modifyOFDAnnot != null) {

                onAnnotationChange(page, 3, modifyOFDAnnot.getId());

                mRecoverManager.addUndo(memModifyOFDAnnot, modifyOFDAnnot,
                        3);

                if (mOnPenAnnotationChangeListener != null)
                    mOnPenAnnotationChangeListener.modifyAnnot(memModifyOFDAnnot.getId(), modifyOFDAnnot);

                //刷新区域
                if (refresh) {
                    OFDRectF modifyIncludeBoundary = modifyOFDAnnot.getBoundary();
                    modifyIncludeBoundary = Utils.mergeRectF(
                            memModifyOFDAnnot.getBoundary(),
                            modifyIncludeBoundary);
                    updateBoundary(modifyIncludeBoundary, page, true, null);
                }
            }
        }

        if (page == 0) {
            if (getOnThumbnailChangedListener() != null)
                getOnThumbnailChangedListener().onThumnailChanged();
        }

        return result;
    }

    public boolean modifyAnnotationRecover(int page, OFDAnnotation modifyOFDAnnot) {
        // Looks up the old version using the annotation's own page but modifies on the page
        // argument; it records no undo entry and does not redraw. For mode 50 or 51 notes, the
        // cached entry with the same id is replaced: the first match is removed, the new model is
        // appended, and the list is created if it does not exist.
        if (isReadOnlyMode())
            return false;
        if (getDocument() == null)
            return false;

        OFDAnnotation oldModifyOFDAnnot = getOFDAnnotationByID(modifyOFDAnnot.getPage(), modifyOFDAnnot.getId());
        boolean result = getDocument().modifyAnnotation(page, modifyOFDAnnot);

        if (result) {
            if (oldModifyOFDAnnot != null && modifyOFDAnnot != null) {

                onAnnotationChange(page, 3, modifyOFDAnnot.getId());

                if (mOnPenAnnotationChangeListener != null)
                    mOnPenAnnotationChangeListener.modifyAnnot(oldModifyOFDAnnot.getId(), modifyOFDAnnot);

                //便签
                if (Utils.isNoteMode(modifyOFDAnnot.getType(), modifyOFDAnnot.getSubtype())) {
                    AnnotationModel mAnnot = DataWrapper.getAnnotationModelInside(this, modifyOFDAnnot);
                    if (mAnnot != null && (mAnnot.getMode() == 50 || mAnnot.getMode() == 51)) {
                        List<AnnotationModel> listNotes = getMapNotes().get(page);
                        if (listNotes != null) {
                            for (int i = 0; i < listNotes.size(); i++) {
                                if (listNotes.get(i).getId() == modifyOFDAnnot.getId()) {
                                    listNotes.remove(i);
                                    break;
                                }
                            }
                        }
                        if (listNotes == null) {
                            listNotes = new ArrayList<>();
                            getMapNotes().put(page, listNotes);
                        }
                        listNotes.add(mAnnot);

                        Map<Integer, List<AnnotationStateListener>> mapListeners = new HashMap<>();
                        mapListeners.put(page, null);
                        updateNotePath(mapListeners);
                    }
                }
            }
        }
        return result;
    }

    public void addUndoEbenStrock(List<EbenStroke> eben, int mode) {
        // Sends a list of EbenStroke with a caller-chosen mode to the undo stack, through a
        // different addUndo overload from the annotation records.
        mRecoverManager.addUndo(eben, mode);
    }
}
