/*
 * Edits an open document's annotations, pages, metadata and saving by delegating to the Document
 * returned by getDocument(), while keeping the view, thumbnails, undo history and page-to-note map
 * in step. Edits addressed by page and id follow one sequence: fetch the annotation, gate it
 * through Utils.userIdDataTag, apply the change to the document, fetch it again, record the before
 * and after pair in mRecoverManager, redraw its boundary, refresh the thumbnail when page 0
 * changed, and report through onAnnotationChange. Edits on an AnnotationModel instead change the
 * model itself and commit it through saveAnnotationModel. Page deletion and insertion renumber the
 * note map first so notes stay attached to their pages. Every save path finishes handwriting and
 * erasing and waits for mAnnotAsyncTask to go idle before the document writes.
 */
package com.dorvador.ofdview;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.dorvador.api.OFDStream;
import com.dorvador.ofdview.content.ContentManager;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.Attachment;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.revise.ReviseManager;
import com.dorvador.ofdview.tasks.AnnotAsyncTask;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.RecoverManager;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.topview.TopLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OFDViewCore extends FrameLayout implements OnOpenCompleteListener, OnOpenErrorListener {

    /**
     * Holds read-only mode, single-page fill settings and annotation pictures; isReadOnlyMode
     * reads it directly, so it must be set before any method that checks read-only mode is called.
     */
    private ContentManager mContentManager;
    private ReviseManager mReviseManager;

    private TopLayout mTopLayout;

    /**
     * Optional handwriting view; every pen and eraser accessor below checks it for null and falls
     * back to false or 0 when it is absent.
     */
    private IPenWrite penWriteView;
    /**
     * Defaults to true and is only stored and read back here; nothing in these methods acts on it.
     */
    private boolean mIsEnableEraserSavedPen = true;

    /**
     * Undo store: edits push before and after snapshots into it, lockAnoot drops entries for a
     * locked id, and a successful save or saveAs clears it.
     */
    public RecoverManager mRecoverManager;

    //双击屏幕缩放功能的开关
    private boolean mDoubleTabScale = true;

    /**
     * 文本行间距
     */
    private float mTextLinespacing;

    /**
     * 操作控件的padding
     */
    private float mOperationAnnotMargin = 0;


    /**
     * 是否使用自动电子签名
     */
    private boolean mAutoSign = true;

    /**
     * 签名类别
     */
    private String mSignType;


    /**
     * 操作最大缩放比例(默认1);
     */
    private float mOperateMaxRatio = 1f;

    /**
     * 批注异步类
     */
    public AnnotAsyncTask mAnnotAsyncTask;

    /**
     * Applies the matrix through the document; unlike the colour, fill and visibility setters it
     * records no undo entry and redraws no boundary, only refreshing the thumbnail and reporting
     * the change.
     */
    public void transformAnnot(int page, long id, Matrix matrix) {
        if (getDocument() == null) {
            return;
        }
        OFDAnnotation annotation = getOFDAnnotationByID(page, id);
        if (annotation == null) {
            return;
        }
        // An annotation rejected by Utils.userIdDataTag is left untouched and nothing is reported.
        if (!Utils.userIdDataTag(annotation, this)) return;

        getDocument().transformAnnot(page, id, matrix);
        // 更新缩略图
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, 3, id);
    }

    public void setAnnotColor(int page, long id, int color) {
        if (getDocument() == null) {
            return;
        }
        OFDAnnotation annotation = getOFDAnnotationByID(page, id);
        if (annotation == null) {
            return;
        }
        if (!Utils.userIdDataTag(annotation, this)) {
            return;
        }

        getDocument().setAnnotColor(page, id, color);
        // Fetched again after the change so the undo entry holds both states; the same object also
        // supplies the new boundary to redraw and is handed to the content manager.
        OFDAnnotation annotation1 = getOFDAnnotationByID(page, id);
        mRecoverManager.addUndo(annotation, annotation1, 3);
        // Redraws the annotation's updated boundary on its page so the new colour shows without a
        // full refresh.
        updateBoundary(annotation1.getBoundary(), page, true, null);

        // 更新缩略图
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, 3, id);
        mContentManager.onAnnitationModelChange(annotation1);
    }


    /**
     * Hides the revise remark for that page and id first, then opens the revise view.
     */
    public void lookReviseRemark(int page, long id) {
        // 隐藏修订备注
        mReviseManager.hideReviseRemark(page, id, false);
        // 打开修订
        mReviseManager.openRevise(true, null);

    }

    public boolean setAnnotationVisible(int page, long id, boolean visible) {
        return setAnnotationVisible(page, id, visible, true);
    }

    /**
     * Returns the document's result, yet the undo entry and change report are made whatever that
     * result is; passing refreshDraw false skips only the boundary redraw, which lets a caller
     * batch several visibility changes.
     */
    public boolean setAnnotationVisible(int page, long id, boolean visible, boolean refreshDraw) {

        if (getDocument() == null) {
            return false;
        }
        OFDAnnotation annotation = getOFDAnnotationByID(page, id);
        if (annotation == null) {
            return false;
        }

        if (!Utils.userIdDataTag(annotation, this)) {
            return false;
        }
        boolean bool = getDocument().setAnnotationVisible(page, id, visible);
        OFDAnnotation annotation1 = getOFDAnnotationByID(page, id);
        mRecoverManager.addUndo(annotation, annotation1, 3);
        if (refreshDraw) {
            updateBoundary(annotation1.getBoundary(), page, true, null);
        }

        // 更新缩略图
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, 3, id);
        return bool;
    }

    /**
     * Same sequence as setAnnotColor: snapshot, gate, change, snapshot again, undo entry, boundary
     * redraw, thumbnail and content manager notice.
     */
    public void setAnnotFill(int page, long id, boolean fill) {
        if (getDocument() == null) {
            return;
        }
        OFDAnnotation annotation = getOFDAnnotationByID(page, id);
        if (annotation == null) {
            return;
        }

        if (!Utils.userIdDataTag(annotation, this)) {
            return;
        }

        getDocument().setAnnotFill(page, id, fill);

        OFDAnnotation annotation1 = getOFDAnnotationByID(page, id);
        mRecoverManager.addUndo(annotation, annotation1, 3);

        updateBoundary(annotation1.getBoundary(), page, true, null);


        // 更新缩略图
        if (page == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        onAnnotationChange(page, 3, id);
        mContentManager.onAnnitationModelChange(annotation1);
    }

    /**
     * Works on the model instead of the document: the new width is set, the appearance is cleared
     * and the model is flagged modified before saveAnnotationModel commits it.
     */
    public void setAnnotLineWidth(AnnotationModel pseudoAnnotation, float lineWidth) {
        pseudoAnnotation.setWidth(lineWidth);
        pseudoAnnotation.setAppearance(null);
        pseudoAnnotation.setModify(true);
        saveAnnotationModel();
        if (pseudoAnnotation.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    /**
     * The picture is applied by the content manager; this method only adds the page 0 thumbnail
     * refresh.
     */
    public void setAnnotPic(AnnotationModel annotation, String picPath) {
        this.mContentManager.setAnnotPic(annotation, picPath);
        if (annotation.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    public void setAnnotPic(AnnotationModel annotation, Bitmap bitmap) {
        this.mContentManager.setAnnotPic(annotation, bitmap);
        if (annotation.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    /**
     * A model still flagged isNoSave has no stored annotation yet, so it is saved first and the
     * async annotation task is awaited until an id may exist; if the id is still 0 nothing is
     * locked or cleared.
     */
    public void lockAnoot(AnnotationModel annotationModel) {
        if (getDocument() == null) {
            return;
        }
        if (annotationModel.isNoSave()) {
            saveAnnotationModel();
            waitAnnotTaskNotify();
            if (annotationModel.getId() != 0) {
                long id = annotationModel.getId();
                getDocument().lockAnoot(annotationModel.getPage(), annotationModel.getId());
                // 清空正在编辑的批注
                clearAnnotationModel();
                // 移除撤销中相关历史
                mRecoverManager.removeAnnotationById(id);

            }
        } else {
            getDocument().lockAnoot(annotationModel.getPage(), annotationModel.getId());
            // 清空正在编辑的批注
            clearAnnotationModel();
        }

        if (annotationModel.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        // Reported with the same change code 3 that the other edit methods use, even when an
        // unsaved model ended up with id 0.
        onAnnotationChange(annotationModel.getPage(), 3, annotationModel.getId());
    }


    /**
     * 设置单页横屏是否自动铺满屏幕显示
     *
     * @param singleLandScapeFill
     */
    public void setSingleLandScapeFill(boolean singleLandScapeFill) {
        mContentManager.setSingleLandScapeFill(singleLandScapeFill);
    }

    public boolean isSingleLandScapeFill() {
        return mContentManager.isSingleLandScapeFill();
    }

    /**
     * 设置单页竖屏是否自动铺满屏幕显示
     *
     * @param singlePortraitFill
     */
    public void setSinglePortraitFill(boolean singlePortraitFill) {
        mContentManager.setSinglePortraitFill(singlePortraitFill);
    }

    public boolean isSinglePortraitFill() {
        return mContentManager.isSinglePortraitFill();
    }

    /**
     * Follows the same model update pattern as setAnnotLineWidth, storing the dash array instead
     * of the width.
     */
    public void setAnnotLineDashPath(AnnotationModel annotationModel, float[] lineDashPath) {
        annotationModel.setDashPath(lineDashPath);
        annotationModel.setAppearance(null);
        annotationModel.setModify(true);
        saveAnnotationModel();
        if (annotationModel.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    /**
     * Follows the same model update pattern as setAnnotLineWidth, storing the arrow type.
     */
    public void setAnnotArrowType(AnnotationModel annotationModel, int arrowType) {
        annotationModel.setArrowType(arrowType);
        annotationModel.setAppearance(null);
        annotationModel.setModify(true);
        saveAnnotationModel();
        if (annotationModel.getPage() == 0 && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
    }

    /**
     * Wraps the single page in a one-element list so deletion has one code path.
     */
    public boolean deleteDocPage(int page) {
        return this.deleteDocPages(Arrays.asList(page));
    }

    /**
     * Refused in read-only mode or without a document; duplicates are removed before the note map
     * is renumbered, because a repeated page would otherwise be counted twice when shifting later
     * pages.
     */
    public boolean deleteDocPages(List<Integer> pageNumbers) {
        if (isReadOnlyMode()) { // 只读模式不允许删除页码
            return false;
        }
        if (getDocument() == null) {
            return false;
        }
        // 更新页码与自定义批注对应关系
        pageNumbers = Utils.removeRepet(pageNumbers);
        deleteDocPagesUpdateNoteMap(pageNumbers);
        boolean succeeded = getDocument().deleteDocPages(pageNumbers);

        // 更新缩略图
        if (pageNumbers.contains(0) && getOnThumbnailChangedListener() != null) {
            getOnThumbnailChangedListener().onThumnailChanged();
        }
        if (succeeded) {
            updatePageView();
        }
        return succeeded;
    }

    /**
     * The note map is shifted by the number of pages the range selects from the inserted file,
     * then the document performs the insertion, and the page view is rebuilt only when that
     * reports success.
     */
    public boolean insertDocument(String insertedFilePath, int insertPageNumber, String insertedRange) {
        if (isReadOnlyMode()) {
            return false;
        }
        if (getDocument() == null) {
            return false;
        }
        // 更新页码与自定义批注对应关系
        insertDocPagesUpdateNoteMap(insertedFilePath, insertPageNumber, insertedRange);
        boolean succeeded = getDocument().insertDocument(insertedFilePath, insertPageNumber, insertedRange);
        if (succeeded) {
            updatePageView();
        }
        return succeeded;
    }

    /**
     * 删除页码更新页码与批注的关联map
     *
     * @param pageNumbers
     */
    private void deleteDocPagesUpdateNoteMap(List<Integer> pageNumbers) {
        // A fresh map is built and swapped in at the end, because changing keys while iterating
        // notesMap is not possible.
        Map<Integer, List<AnnotationModel>> mapNoteModel = new HashMap<>();
        Map<Integer, List<AnnotationModel>> notesMap = getMapNotes();

        if (notesMap != null && pageNumbers != null) {
            // 先根据删除的页码，删除页码与批注关系
            for (int i = 0; i < pageNumbers.size(); i++) {
                // Notes on deleted pages are dropped outright instead of being moved.
                notesMap.remove(pageNumbers.get(i));
            }
            // 更新页码与批注关系
            for (Map.Entry<Integer, List<AnnotationModel>> entry : notesMap.entrySet()) {
                int subNum = 0; // 删除之后页码关系将变化
                for (int i = 0; i < pageNumbers.size(); i++) {
                    if (pageNumbers.get(i) < entry.getKey()) {
                        // 删除的页码小于原始key，那么原始key就应该减一
                        subNum++;
                    }
                }
                int pageNum = entry.getKey() - subNum;
                List<AnnotationModel> list = entry.getValue();
                // Models are renumbered only when their key actually moved, so pages below every
                // deleted page keep their objects unchanged.
                if (subNum > 0 && list != null) {
                    for (AnnotationModel annotationModel : list) {
                        annotationModel.setPage(pageNum);
                    }
                }
                mapNoteModel.put(pageNum, list);
            }
            setMapNotes(mapNoteModel);
        }
    }


    /**
     * 插入页码更新页码与批注的关联map
     *
     * @param insertedFilePath
     * @param insertPageNumber
     * @param insertedRange
     */
    private void insertDocPagesUpdateNoteMap(String insertedFilePath, int insertPageNumber, String insertedRange) {
        Map<Integer, List<AnnotationModel>> mapNoteModel = new HashMap<>();
        Map<Integer, List<AnnotationModel>> notesMap = getMapNotes();
        // Nothing to shift, so the inserted file is not opened at all.
        if (notesMap == null || notesMap.size() == 0) {
            return;
        }

        try {
            // The inserted file is opened only to learn its page count; any failure while opening
            // or parsing lands in the catch below and leaves the note map as it was.
            Document insertedDocument = Document.open(new File(insertedFilePath), null);
            if (insertedDocument != null && insertedDocument.isOpen()) {
                int insertedPageCount = insertedDocument.getPageCount();

                List<Integer> insertedPages = new ArrayList<>();
                // An empty range or "all" selects every page, giving indices 0 to pageCount - 1.
                if (TextUtils.isEmpty(insertedRange) || insertedRange.equalsIgnoreCase("all")) {
                    for (int i = 0; i < insertedPageCount; i++) {
                        insertedPages.add(i);
                    }
                } else if (insertedRange.equalsIgnoreCase("ODD")) {
                    for (int i = 0; i < insertedPageCount; i++) {
                        if (i % 2 != 0) {
                            insertedPages.add(i);
                        }

                    }
                } else if (insertedRange.equalsIgnoreCase("EVEN")) {
                    for (int i = 0; i < insertedPageCount; i++) {
                        if (i % 2 == 0) {
                            insertedPages.add(i);
                        }
                    }

                } else {
                    // 进行拆分页码
                    String[] pageInfos = insertedRange.split(",");
                    for (int j = 0; j < pageInfos.length; j++) {
                        String pageInfo = pageInfos[j];
                        if (TextUtils.isEmpty(pageInfo)) {
                            continue;
                        }
                        int start = -1;
                        int end = -1;
                        int pageNum = 0;
                        if (pageInfo.contains("-")) {
                            String[] startEnd = pageInfo.split("-");
                            // A piece such as "1-2-3" splits into three parts and is skipped
                            // whole.
                            if (startEnd.length != 2) {
                                continue;
                            }

                            if (Utils.isNumeric(startEnd[0])) {
                                start = Integer.valueOf(startEnd[0]);
                                if (Utils.isNumeric(startEnd[1])) {
                                    end = Integer.valueOf(startEnd[1]);
                                }
                            }
                            // Both ends must parse and be positive; a reversed span such as "5-3"
                            // adds nothing, and pages above the file's page count are dropped one
                            // by one, so "4-9" on a 5-page file gives [3, 4].
                            if (start > 0 && end > 0) {
                                if (end == start) {
                                    if (start <= insertedPageCount) {
                                        insertedPages.add(start - 1);
                                    }
                                } else if (end > start) {
                                    for (int i = start; i <= end; i++) {
                                        if (i <= insertedPageCount)
                                            insertedPages.add(i - 1);
                                    }
                                }

                            }
                        } else {
                            if (Utils.isNumeric(pageInfo)) {
                                pageNum = Integer.valueOf(pageInfo);
                                // A single number counts only when it lies between 1 and the page
                                // count.
                                if (pageNum <= insertedPageCount && pageNum > 0) {
                                    insertedPages.add(pageNum - 1);
                                }

                            }
                        }

                    }

                }

                // Duplicates are removed so overlapping pieces such as "2,1-3" shift later notes
                // by 3, not 4.
                insertedPages = Utils.removeRepet(insertedPages);
                int insertPageSize = insertedPages.size();

                // With no valid pages selected the map is left alone, since no page will move.
                if (insertPageSize > 0) {
                    for (Map.Entry<Integer, List<AnnotationModel>> entry : notesMap.entrySet()) {

                        // Keys at or after the insertion point move down by the inserted count;
                        // with 3 pages inserted at 2, notes on page 2 move to 5 while notes on
                        // page 1 stay.
                        if (insertPageNumber <= entry.getKey()) {
                            int pageNum = entry.getKey() + insertPageSize;
                            List<AnnotationModel> list = entry.getValue();
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setPage(pageNum);
                                }
                            }
                            mapNoteModel.put(pageNum, list);
                        } else {
                            mapNoteModel.put(entry.getKey(), entry.getValue());
                        }
                    }

                    setMapNotes(mapNoteModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the metadata and attachment accessors after it only guard against a missing
     * document, returning false, null or 0, and otherwise pass straight through.
     */
    public boolean addCustomMetadata(Map<String, String> properties) {
        if (getDocument() == null) {
            return false;
        }
        return getDocument().addCustomMetadata(properties);
    }

    public Map<String, Object> getStandardMetadata() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getStandardMetadata();
    }

    public Map<String, Object> getCustomMetadata() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getCustomMetadata();
    }

    public Map<String, Object> getAllMetadata() {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getAllMetadata();
    }

    public int getAttachmentCount() {
        if (getDocument() == null) {
            return 0;
        }
        return getDocument().getAttachmentCount();
    }

    public List<Attachment> getAttachmentInfo(String ro) {
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getAttachmentInfo(ro);
    }

    public boolean exportAttachment(String ro, String dirPath) {
        if (getDocument() == null) {
            return false;
        }
        return getDocument().exportAttachment(ro, dirPath);
    }

    /**
     * Pending handwriting and erasing are finished and the edited annotation is committed before
     * waiting for the async task, so the written file includes them; a successful save clears the
     * undo history.
     */
    public boolean save(boolean removeWatermark, boolean removeHidden, int[] range) {
        if (getDocument() == null) {
            return false;
        }
        handWriteDone();
        eraserDone();

        // 保存正在编辑批注
        saveAnnotationModel();
        waitAnnotTaskNotify();

        boolean bool = getDocument().save(removeWatermark, removeHidden, range);
        if (bool) {
            Logger.i("OFDViewCore", "ofdview save success!");
            mRecoverManager.clear();
        }
        return bool;
    }

    /**
     * Same preparation as save, but the file goes to filePath with the given password and data
     * options; success also clears undo history.
     */
    public boolean saveAs(String filePath, String password, boolean isWriteData, boolean removeWatermark, boolean removeHidden, int[] range) {
        if (getDocument() == null) {
            return false;
        }
        handWriteDone();
        eraserDone();
        // 保存正在编辑批注
        saveAnnotationModel();
        waitAnnotTaskNotify();
        boolean bool = getDocument().saveAs(filePath, password, isWriteData, removeWatermark, removeHidden, range);
        if (bool) {
            mRecoverManager.clear();
        }
        return bool;
    }


    /**
     * Finishes handwriting and erasing and waits for the annotation task, then returns the
     * document's bytes, or null without a document; the undo history is kept.
     */
    public byte[] saveToBuffer(String isWriteData, boolean removeWatermark, boolean removeHidden, int[] range) {
        if (getDocument() == null) {
            return null;
        }
        handWriteDone();

        eraserDone();

        waitAnnotTaskNotify();
        return getDocument().saveToBuffer(isWriteData, removeWatermark, removeHidden, range);
    }

    /**
     * Same preparation as saveToBuffer but writes into the given stream and returns whether it
     * succeeded; the undo history is kept.
     */
    public boolean saveToStream(OFDStream ofdStream, String isWriteData, boolean removeWatermark, boolean removeHidden, int[] range) {
        if (getDocument() == null) {
            return false;
        }
        handWriteDone();
        eraserDone();
        waitAnnotTaskNotify();
        boolean bool = getDocument().saveToStream(ofdStream, isWriteData, removeWatermark, removeHidden, range);
        if (bool) {
            Logger.i("OFDViewCore", "ofdview save success!");
        }
        return bool;
    }

    // 忙等直到批注异步任务不再处于唤醒状态
    private void waitAnnotTaskNotify() {
        // Spins on the calling thread with no sleep until the task reports it is no longer awake;
        // returns at once when mAnnotAsyncTask is null.
        while (isAnnotTaskNotify()) {

        }
    }

    private boolean isAnnotTaskNotify() {
        return mAnnotAsyncTask != null && mAnnotAsyncTask.isWakeUp();
    }

    public void A4Mode() {
        A4Mode(true);
    }

    /**
     * Zooms so a 210 mm wide page fills the content width: the millimetres become pixels from the
     * display's horizontal density, divided by getContentRect().width(). Example: at 160 dpi 210
     * mm is about 1323 px, so a 1000 px content rect gives a scale near 1.32. The flag picks
     * zoomTo or zoomToUnLoad(scale, false).
     */
    public void A4Mode(boolean annimator) {
        float mmWidth = 210;
        float scale = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, mmWidth, getResources().getDisplayMetrics()) / this.getContentRect().width();
        if (annimator) {
            this.zoomTo(scale);
        } else {
            this.zoomToUnLoad(scale, false);
        }
    }

    public void setPenToFinger(boolean enable) {
        if (penWriteView != null) {
            penWriteView.setPenToFinger(enable);
        }
    }

    public boolean isPenToFinger() {
        if (penWriteView != null) {
            return penWriteView.isPenToFinger();
        }
        return false;
    }


    /**
     * The mode goes to both the pen view and mTopLayout, each only when present, so they stay in
     * step.
     */
    public void setWriteTouchMode(int mode) {
        if (penWriteView != null) {
            penWriteView.setWriteTouchMode(mode);
        }

        if (this.mTopLayout != null) {
            this.mTopLayout.setWriteTouchMode(mode);
        }

    }

    /**
     * Returns 0 when there is no pen view, so 0 cannot tell an absent view from a stored mode of
     * 0.
     */
    public int getWriteTouchMode() {
        if (penWriteView != null) {
            return penWriteView.getWriteTouchMode();
        }
        return 0;
    }

    public boolean isPenWriteTouch() {
        if (penWriteView != null) {
            return this.penWriteView.isPenWriteTouch();
        }
        return false;
    }

    public boolean isFingerWriteTouch() {
        if (penWriteView != null) {
            return this.penWriteView.isFingerWriteTouch();
        }
        return false;
    }

    public void setEnableEraser(boolean mEnableEraser) {
        if (penWriteView != null) {
            this.penWriteView.setEnableEraser(mEnableEraser);
        }
    }

    public boolean isEnableEraser() {
        if (penWriteView != null) {
            return this.penWriteView.isEnableEraser();
        }
        return false;
    }

    public void setEnableEraserSavedPen(boolean mEnableEraserSavedPen) {
        this.mIsEnableEraserSavedPen = mEnableEraserSavedPen;
    }

    public boolean isEnableEraserSavedPen() {
        return mIsEnableEraserSavedPen;
    }

    /**
     * 设置手写笔侧边按键是否可用
     */
    public void setSideKeyEnable(boolean mSideKeyEnable) {
        if (penWriteView != null) {
            this.penWriteView.setSideKeyEnable(mSideKeyEnable);
        }
    }

    /**
     * 是否允许双击屏幕缩放
     *
     * @return
     */
    public boolean isDoubleTabScale() {
        return mDoubleTabScale;
    }

    /**
     * 是否允许双击屏幕缩放 默认是true
     *
     * @param doubleTabScale true： 允许缩放   false： 不允许缩放
     */
    public void setDoubleTabScale(boolean doubleTabScale) {
        this.mDoubleTabScale = doubleTabScale;
    }

    public boolean isReadOnlyMode() {
        return mContentManager.isReadOnlyMode();
    }

    /**
     * Read-only mode is stored in the content manager, which isReadOnlyMode reads back, and is
     * forwarded to the pen view when one exists.
     */
    public void setReadOnlyMode(boolean mReadOnly) {
        Logger.i("OFDViewCore", "setReadOnlyMode:" + mReadOnly);
        mContentManager.setReadOnlyMode(mReadOnly);
        if (penWriteView != null) {
            this.penWriteView.setReadOnlyMode(mReadOnly);
        }
    }

    public void setTextLinespacing(float textLinespacing) {
        this.mTextLinespacing = textLinespacing;
    }

    /**
     * 设置操作控件margin
     *
     * @param operationAnnotMargin 距离屏幕上下左右间距
     */
    public void setOperationAnnotMargin(float operationAnnotMargin) {
        this.mOperationAnnotMargin = operationAnnotMargin;
    }

    /**
     * 设置操作控件缩放比例(默认1);
     */
    public void setOperationMaxRatio(float operateMaxRatio) {
        // Clamps in two steps: non-positive values become 0.1, then values above 1 become 1.
        // Example: 0 gives 0.1, 2.5 gives 1, and 0.05 stays 0.05 because only non-positive values
        // are raised.
        operateMaxRatio = operateMaxRatio <= 0 ? 0.1f : operateMaxRatio;
        operateMaxRatio = operateMaxRatio > 1 ? 1 : operateMaxRatio;
        this.mOperateMaxRatio = operateMaxRatio;
    }

    public float getOperationMaxRatio() {
        return mOperateMaxRatio;
    }

    public float getOperationAnnotMargin() {
        return mOperationAnnotMargin;
    }

    public float getTextLinespacing() {
        return mTextLinespacing;
    }

    public void setAutoSign(boolean autoSign) {
        this.mAutoSign = autoSign;
    }

    public boolean isAutoSign() {
        return mAutoSign;
    }

    /**
     * Stored as given with no check, so null or an empty string is accepted.
     */
    public void setSignType(String signType) {
        this.mSignType = signType;
    }
}
