/*
 * Exposes a document view as a FrameLayout whose public methods mostly forward to a
 * ContentManager, with text, revise and sketch panels handled by TextManager, ReviseManager and
 * StetchManager, and undo and redo handled by RecoverManager. The single current annotation
 * selection lives inside the ContentManager. setAnnotationModel, saveAnnotationModel and
 * clearAnnotationModel all read or replace it there, so callers save first and clear second.
 * Sticky-note selections also notify per-page listeners and the TopLayout overlay, which may be
 * absent and which several getters consult. While immersive writing is open, undo, redo and their
 * empty checks go to the HandWriteView's own history instead of the RecoverManager.
 */
package com.dorvador.ofdview;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.dorvador.ofdview.content.ContentManager;
import com.dorvador.ofdview.content.StetchManager;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OutLine;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.interfaces.OnClearAnnotationModelListener;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.OperationAnnotation;
import com.dorvador.ofdview.models.RotateDegreeModel;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.pen.EraserPath;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.revise.ReviseManager;
import com.dorvador.ofdview.tasks.AnnotAsyncTask;
import com.dorvador.ofdview.textdocument.TextManager;
import com.dorvador.ofdview.tools.AnimationManager;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.RecoverManager;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.HandWriteView;
import com.dorvador.widgets.topview.TopLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the view-level state that the annotation calls share: the user identity stamped into text
 * edits, sticky-note font defaults, sign data and the floating operate view; all other state is
 * read from or written to the managers.
 */
public class OFDViewCore extends FrameLayout implements OnOpenCompleteListener, OnOpenErrorListener {

    /**
     * Consulted by isScrolling together with the content manager, so a running animation counts as
     * scrolling even when content scrolling has stopped.
     */
    private AnimationManager mAnimationManager;

    public AnnotAsyncTask mAnnotAsyncTask;
    /**
     * Shared undo/redo history; setAnnotationModel pushes an entry on every call, including a call
     * with null.
     */
    public RecoverManager mRecoverManager;
    /**
     * Owns the current annotation model and most drawing and editing; nearly every method here
     * delegates to it.
     */
    private ContentManager mContentManager;

    private TextManager mTextManager;
    private ReviseManager mReviseManager;
    private StetchManager mStetchManager;

    /**
     * Floating editing view for the current selection; both setAnnotationModel and
     * clearAnnotationModel remove whatever view is stored here.
     */
    private View mOperateView;

    /**
     * Sticky-note overlay; when it is null, overlay calls do nothing and the note getters return
     * null.
     */
    private TopLayout mTopLayout;

    /**
     * Pen input source; when null, isPenNoSave reports no unsaved strokes.
     */
    private IPenWrite penWriteView;

    /**
     * Only consulted while immersive writing is open; undo, redo and their empty checks then use
     * this view's own history.
     */
    private HandWriteView mImmerseWriteView;

    /**
     * Notified by clearAnnotationModel only when a selection actually existed before clearing.
     */
    private OnClearAnnotationModelListener mOnClearAnnotationModelListener;

    /**
     * Defaults for new text sticky notes; setTextNoteAttibute replaces all three together.
     */
    private String stickyFontName = "宋体";
    private float stickyFontSize = 18;
    private int stickyFontColor = Color.BLACK;

    /**
     * Empty until set; getUserID is passed to setTextContent whenever a text annotation is edited
     * through this class.
     */
    private String mUserName = "";
    private String mUserID = "";
    private String mDataTag = "";

    /**
     * Returned as they are by their getters; no method in this class assigns them.
     */
    private Bitmap mSignBitmap;
    private RectF mSignRectF;
    private String mSignFormat = "yyyy/MM/dd";

    private AnnotationModel mReviseMoveAnnot;

    public List<Integer> getVisiblePages() {
        return mContentManager.getVisiblePages();
    }

    /**
     * Passes the page and on-screen point to the content manager and returns its array unchanged.
     */
    public float[] getZoomXYPage(int page, float inShowX, float inShowY) {
        return mContentManager.getZoomXYPage(page,inShowX,inShowY);
    }

    /**
     * Only stores the reference; it is not added as a child here.
     */
    public void setOperateView(View view){
        mOperateView = view;
    }

    public View getOperateView() {
        return mOperateView;
    }

    /**
     * Records the page of a note-mode annotation (mode 50 or 51) in mapCallBacks and returns true;
     * a null model or any other mode leaves the map alone and returns false.
     */
    private boolean updateNoteAnnotationModelChange(AnnotationModel annotationModel,
                                                    Map<Integer, List<AnnotationStateListener>> mapCallBacks, boolean isSetNull){
        if (annotationModel != null){
            int mode = annotationModel.getMode();
            if (mode == 50 || mode == 51){
                int page = annotationModel.getPage();
                // With isSetNull, a listener built by Utils.updateListener is appended to the
                // page's list, creating the list on first use, so several listeners can gather
                // under one page.
                if (isSetNull) {
                    AnnotationStateListener callBack = Utils.updateListener(this, annotationModel);
                    List<AnnotationStateListener> listCallbacks = mapCallBacks.get(page);
                    if (listCallbacks == null){
                        listCallbacks = new ArrayList<>();
                        mapCallBacks.put(page, listCallbacks);
                    }
                    listCallbacks.add(callBack);
                }else {
                    // Without isSetNull, the page is only registered with a null value, and an
                    // existing list for that page is never overwritten. Example: old note on page
                    // 3 recorded with isSetNull, new note on page 5 without, gives {3=[listener],
                    // 5=null}.
                    if (!mapCallBacks.containsKey(page)){
                        mapCallBacks.put(page, null);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the selection in a fixed order: record the outgoing note's page, blank the model,
     * drop the operate view, install the new model, refresh note overlays, then push an undo
     * entry. Passing null is how clearAnnotationModel deselects.
     */
    public void setAnnotationModel(AnnotationModel annotationModel) {
        Map<Integer, List<AnnotationStateListener>> mapCallBacks = new HashMap<>();
        // Reselecting an equal model skips this step; because equals is called on the old model, a
        // null argument still registers the old note's page with a listener.
        if (getAnnotationModel() != null && !getAnnotationModel().equals(annotationModel)) {
            updateNoteAnnotationModelChange(getAnnotationModel(), mapCallBacks, true);
        }

        mContentManager.setAnnotationModel(null);

        // Views may only be changed on Android's main thread, so the operate view is removed only
        // there; from another thread it stays attached.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            removeOperateView(mOperateView);
        }

        mContentManager.setAnnotationModel(annotationModel);

        // With sticky notes enabled, a note-mode new selection adds the note operate view to the
        // overlay, and every recorded page, old, new or both, goes to updateNotePath in one batch.
        if (isConfigStickNote()) {
            if (updateNoteAnnotationModelChange(annotationModel, mapCallBacks, false)) {
                addSticyNoteTopView();
            }
            if (mapCallBacks.size() > 0) {
                updateNotePath(mapCallBacks);
            }
        }

        // Runs for every call, deselection included, so each selection change adds one undo entry.
        mRecoverManager.addUndo();
    }

    /**
     * Adds a pen note clipped to the given rectangle on the page.
     */
    public void addPenNoteAnnot(int page, OFDRectF clipRect) {
        mContentManager.addPenNoteAnnot(page, clipRect);
    }

    public void setTextNoteAttibute(String fontName, float fontSize, int fontColor) {
        this.stickyFontName = fontName;
        this.stickyFontSize = fontSize;
        this.stickyFontColor = fontColor;
    }

    public String getStickyFontName() {
        return stickyFontName;
    }

    public float getStickyFontSize() {
        return stickyFontSize;
    }

    public int getStickyFontColor() {
        return stickyFontColor;
    }

    public void addTextNoteAnnot(int page, OFDRectF rect, String content) {
        mContentManager.addTextNoteAnnot(page, rect, content);
    }

    /**
     * Silently does nothing off the main thread, when sticky notes are not configured, or when the
     * overlay is absent; otherwise it adds the note operate view and redraws the notes.
     */
    public void addSticyNoteTopView() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (isConfigStickNote()) {
                if (mTopLayout != null) {
                    mTopLayout.addNoteOperateView();
                    redrawNoteView();
                }
            }
        }
    }

    /**
     * Finds the first entry in the page's note list whose page and id both match and removes only
     * that one; a missing list or no match is a no-op. It edits getMapNotes() directly, so it
     * pushes no undo entry and triggers no redraw.
     */
    public void removeStickyNote(int page, long id) {
        AnnotationModel matchModel = null;
        List<AnnotationModel> annotationModels = getMapNotes().get(page);
        if (annotationModels != null) {
            for (int i = 0; i < annotationModels.size(); i++) {
                if (annotationModels.get(i).getPage() == page && annotationModels.get(i).getId() == id) {
                    matchModel = annotationModels.get(i);
                    break;
                }
            }
            if (matchModel != null) {
                annotationModels.remove(matchModel);
            }
        }
    }

    /**
     * Sets folding for all notes; the overload below sets it for one model.
     */
    public void setNoteAnnotFold(boolean isFold) {
        mContentManager.setNoteAnnotFold(isFold);
    }

    public boolean isNoteAnnotFold() {
        return mContentManager.isNoteAnnotFold();
    }

    public void setNoteAnnotFold(AnnotationModel annotModel, boolean isFold) {
        mContentManager.setNoteAnnotFold(annotModel, isFold);
    }

    /**
     * Enables or disables the button for one note mode; isEnableNoteButton reads the same setting
     * back.
     */
    public void enableNoteButton(int noteMode, boolean enable) {
        mContentManager.enableNoteButton(noteMode, enable);
    }

    public boolean isEnableNoteButton(int noteMode) {
        return mContentManager.isEnableNoteButton(noteMode);
    }

    public void clearNoteAnnot(AnnotationModel annotModel){
        mContentManager.clearNoteAnnot(annotModel);
    }

    /**
     * Returns null when the overlay is absent.
     */
    public Bitmap getPenNoteBitmap(AnnotationModel annotModel) {
        Bitmap bitmap = null;
        if (mTopLayout != null) {
            bitmap = mTopLayout.getPenNoteBitmap(annotModel);
        }
        return bitmap;
    }

    /**
     * Returns null when the overlay is absent; the Para variant below asks the overlay for its
     * paragraph list instead.
     */
    public List<TextFragment> getTextNoteList(AnnotationModel annotModel) {
        List<TextFragment> textFragments = null;
        if (mTopLayout != null) {
            textFragments = mTopLayout.getTextNoteList(annotModel);
        }
        return textFragments;
    }

    public List<TextFragment> getTextNoteParaList(AnnotationModel annotModel) {
        List<TextFragment> paraTextFragments = null;
        if (mTopLayout != null) {
            paraTextFragments = mTopLayout.getTextNoteParaList(annotModel);
        }
        return paraTextFragments;
    }

    public void drawAnnotationOperationCase(Canvas canvas, AnnotationModel annotationModel){
        mContentManager.drawAnnotationOperationCase(canvas, annotationModel);
    }

    /**
     * 绘制临时办签操作轮廓
     *
     * @param canvas
     * @param annotationModel
     */
    public void drawTempAnnotationOperationCase(Canvas canvas, AnnotationModel annotationModel) {
        mContentManager.drawTempAnnotationOperationCase(canvas, annotationModel);
    }

    /**
     * Looks up the OFD annotation by name id, converts it with
     * DataWrapper.getAnnotationModelInside and returns its text; an unknown name id or a failed
     * conversion yields an empty string instead of null.
     */
    public String getAnnotationContentByNameId(String nameId) {
        String modifyContent = null;
        OFDAnnotation ofdAnnotation = getOFDAnnotationByNameId(nameId);
        if (ofdAnnotation == null) {
            return "";
        }
        AnnotationModel annotationModel = DataWrapper.getAnnotationModelInside(this, ofdAnnotation);
        if (annotationModel == null) {
            return "";
        } else {
            modifyContent = annotationModel.getTextContent();
        }
        return modifyContent;
    }

    public void addStampByNameId(String nameId, Bitmap bitmap) {
        mContentManager.addStampByNameId(nameId, bitmap);
    }

    public void addStampByNameId(String nameId, String stampKey) {
        mContentManager.addStampByNameId(nameId, stampKey);
    }

    /**
     * Places the text by rectangle; the overloads below place it by a start point or by a bookmark
     * name. All return the content manager's result.
     */
    public int addEqualScaleTextAnnotation(int page, RectF annotRect, String text, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg, float reaPageWidth) {
        return mContentManager.addEqualScaleTextAnnotation(page, annotRect, text, fontFamily, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg, reaPageWidth);
    }

    public int addEqualScaleTextAnnotation(int page, float showFirstX, float showFirstY, String text, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg, float reaPageWidth) {
        return mContentManager.addEqualScaleTextAnnotation(page, showFirstX, showFirstY, text, fontFamily, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg, reaPageWidth);
    }

    public int addEqualScaleTextAnnotationByBookmark(String markName, String initText, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg, float reaPageWidth) {
        return mContentManager.addEqualScaleTextAnnotationByBookmark(markName, initText, fontFamily, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg, reaPageWidth);
    }

    public int modifyEqualScaleTextAnnotation(String nameId, String newText, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg) {
        return mContentManager.modifyEqualScaleTextAnnotation(nameId, newText, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg);
    }

    /**
     * Passes a null background; the overload below lets the caller supply one.
     */
    public int addTextAnnotation(int page, int loc, float startX, float startY, RectF annotRect, String initText, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg) {
        return mContentManager.addTextAnnotation(page, loc, startX, startY, annotRect, initText, fontFamily, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg, null);
    }

    public int addTextAnnotation(int page, int loc, float startX, float startY, RectF annotRect, String initText, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg, String background) {
        return mContentManager.addTextAnnotation(page, loc, startX, startY, annotRect, initText, fontFamily, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg, background);
    }
    
    public int addTextAnnotation(int page, float touchScreenStartX, float touchScreenStartY, String text, String fontFamily, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg){
        return mContentManager.addTextAnnotation(page,touchScreenStartX,touchScreenStartY,text, fontFamily, fontSize, textColor,textModeType,editable,withDrawRect,withClearColor,isShowReplaceBg);
    }

    /**
     * Forwards the seal image path and time string for the page and page list to the content
     * manager.
     */
    public void addSealPictureUI(int pageIndex, List<Integer> pageList, float startX, float startY, String nameId, String sealPath,String strTime){
        mContentManager.addSealPictureUI(pageIndex,pageList,startX,startY,nameId,sealPath,strTime);
    }

    public int modifyTextAnnotation(int page, String nameId, String fontFamily, String newText, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg) {
        return mContentManager.modifyTextAnnotation(page, nameId, fontFamily, newText, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg);
    }

    /**
     * 修改批注
     */
    public int modifyTextAnnotation(String nameId, String newText){
        return mContentManager.modifyTextAnnotation(nameId,newText);
    }

    /**
     * Edits the given model rather than the current selection: sets its content stamped with
     * getUserID, appends the signature when auto-sign is on, marks it modified, then saves it with
     * both history and view updates.
     */
    public int modifyTextAnnotation(AnnotationModel annotModel, String fontFamily, String newText, float fontSize, int textColor, int textModeType, boolean editable, boolean withDrawRect, boolean withClearColor, boolean isShowReplaceBg) {
        annotModel.setTextContent(getUserID(), fontFamily, newText, fontSize, textColor, textModeType, editable, withDrawRect, withClearColor, isShowReplaceBg);
        if (isAutoSign()){
            addSignName(annotModel);
        }
        // The modify flag is what isModify and the parameterless saveAnnotationModel check.
        annotModel.setModify(true);
        return saveAnnotationModel(annotModel);
    }

    /**
     * Same steps as above, passing only the user id and new text to setTextContent.
     */
    public int modifyTextAnnotation(AnnotationModel annotModel, String newText){
        annotModel.setTextContent(getUserID(), newText);
        if (isAutoSign()){
            addSignName(annotModel);
        }
        annotModel.setModify(true);
        return saveAnnotationModel(annotModel);
    }

    /**
     * Changes one annotation by name id; the map form below takes name id to new text pairs and
     * applies them all.
     */
    public void modifyMultiTextAnnotationByNameId(String nameId, String newText) {
        mContentManager.modifyMultiTextAnnotationByNameId(nameId, newText);
    }

    public void modifyMultiTextAnnotation(Map<String, String> modifyContentMap) {
        mContentManager.modifyMultiTextAnnotation(modifyContentMap);
    }

    /**
     * Returns 0 when no document is open, otherwise the document's own result.
     */
    public int addResource(String strFileName) {
        if(getDocument() == null)
            return 0;
        else
            return getDocument().addResource(strFileName);
    }

    /**
     * Checks three sources in order: the current selection if modified and not mode 5, then the
     * document's flag, then unsaved pen strokes. A modified selection in mode 5 does not count on
     * its own.
     */
    public boolean isModify(){
        AnnotationModel annotModel = getAnnotationModel();
        if (annotModel != null && annotModel.isModify()){
            if (annotModel.getMode() != 5){
                return true;
            }
        }

        if(getDocument() != null && getDocument().isModify()){
            return true;
        }

        return isPenNoSave();
    }

    public float getOperateLineWidth(){
        return mContentManager.getOperateLineWidth();
    }

    /**
     * Returns null when no document is open.
     */
    public List<OutLine> getOutLine() {
        if(getDocument() == null)
            return null;
        else
            return getDocument().getOutLine();
    }

    public boolean isPenNoSave() {
        if(penWriteView != null){
            return penWriteView.isPenNoSave();
        }
        return false;
    }

    public void setScrolling(boolean isScrolling){
        mContentManager.setScrolling(isScrolling);
    }

    /**
     * True if either manager reports scrolling; stopScrolling below only stops the content
     * manager.
     */
    public boolean isScrolling() {
        return mAnimationManager.isScrolling() || mContentManager.isScrolling();
    }

    public void stopScrolling(){
        mContentManager.stopScrolling();
    }

    public boolean isScaleing() {
        return mContentManager.isScaleing();
    }

    /**
     * No-op when no document is open.
     */
    public void close() {
        if(this.getDocument() != null){
            this.getDocument().close();
        }
    }

    public HashMap<Integer, List<AnnotationModel>> getMapPenAnnots() {
        return mContentManager.getMapPenAnnots();
    }

    public HashMap<Integer, List<EraserPath>> getMapEraserPaths() {
        return mContentManager.getMapEraserPaths();
    }

    public void setAnnotViewVisible(int page, boolean isVisible){
        mContentManager.setAnnotViewVisible(page, isVisible);
    }

    public boolean isAnnotViewVisible(int page){
        return mContentManager.isAnnotViewVisible(page);
    }

    public void setCurrentAnnotRotate(float rotAngle){
        mContentManager.setCurrentAnnotRotate(rotAngle);
    }

    /**
     * Returns 0 in read-only mode, with no selection, or when the selection is unmodified;
     * otherwise returns the content manager's save result.
     */
    public int saveAnnotationModel(){
        if (isReadOnlyMode()){
            return 0;
        }
        if (getAnnotationModel() != null){
            // 保存的时候等待最后一笔
            while (getAnnotationModel().isSaving());
            if (getAnnotationModel().isModify()){
                return mContentManager.saveAnnotationModel();
            }
        }
        return 0;
    }

    /**
     * Saves a given model with both history and view updates; the three-argument form lets callers
     * skip either one.
     */
    public int saveAnnotationModel(AnnotationModel model) {
        return mContentManager.saveAnnotationModel(model, true, true);
    }

    public int saveAnnotationModel(AnnotationModel model, boolean isUpdateModifyHistory, boolean isUpdateView) {
        return mContentManager.saveAnnotationModel(model, isUpdateModifyHistory, isUpdateView);
    }

    /**
     * Deselects the current annotation. A note-mode selection whose id is 0 and which is not
     * mid-save is first dropped from its page's note list via removeStickyNote.
     */
    public void clearAnnotationModel() {
        boolean isClearOpreate = false;
        AnnotationModel annotModel = getAnnotationModel();
        if (annotModel != null) {
            isClearOpreate = true;
            int mode = annotModel.getMode();
            int page = annotModel.getPage();
            long id = annotModel.getId();
            boolean isSaving = annotModel.isSaving();
            if (Utils.isNoteMode(mode) && id == 0 && !isSaving){
                removeStickyNote(page, id);
            }
        }
        // Going through setAnnotationModel also records the old note's page and pushes an undo
        // entry.
        setAnnotationModel(null);
        // Removes the operate view on any thread, unlike the main-thread check in
        // setAnnotationModel.
        removeView(mOperateView);
        if (isClearOpreate && mOnClearAnnotationModelListener != null){
            mOnClearAnnotationModelListener.clearOperate();
        }
    }

    /**
     * No-op when the overlay is absent.
     */
    public void removeStickyView(AnnotationModel annotationModel) {
        if (mTopLayout != null) {
            mTopLayout.removeStickyView(annotationModel);
        }
    }

    /**
     * 打开批注
     *
     * @param isText
     * @param listener
     */
    public void openText(boolean isText, AnimationListener listener) {
        mTextManager.openText(isText, listener);
    }

    /**
     * 滑动批注View
     * @param isText
     * @param listener
     */
    public void slideTextView(boolean isText, AnimationListener listener) {
        mTextManager.slideTextView(isText, listener);
    }

    public void slideTextView(AnimationListener listener) {
        mTextManager.slideTextView(listener);
    }

    /**
     * Shows or hides the revise panel; the sketch call below does the same for sketches, without a
     * listener.
     */
    public void openRevise(boolean isRevise, AnimationListener listener){
        mReviseManager.openRevise(isRevise, listener);
    }

    public void openSketch(boolean isSketch){
        mStetchManager.openSketch(isSketch);
    }

    public AnnotAsyncTask getAnnotAsyncTask() {
        return mAnnotAsyncTask;
    }

    /**
     * 滑动批注View
     * @param isRevise
     * @param listener
     */
    public void slideReviseView(boolean isRevise, AnimationListener listener) {
        mReviseManager.slideReviseView(isRevise, listener);
    }

    public void slideReviseView(AnimationListener listener){
        mReviseManager.slideReviseView(listener);
    }

    /**
     * 消失注解操作编辑
     *
     * @return
     */
    public int disappearAnnotationOperation() {
        Logger.i("OFDViewCore", "disappearAnnotationOperation");
        // Saves before clearing because both act on the current selection; clearing first would
        // leave nothing to save. The save result is returned, 0 when nothing was saved.
        int result = saveAnnotationModel();
        clearAnnotationModel();
        return result;
    }

    /**
     * Clears only the shared history; the handwriting view's history is not touched.
     */
    public void resetRecovery(){
        mRecoverManager.clear();
    }

    public void undo(){
        // In immersive writing, undo steps back in the handwriting view, or exits immersive
        // writing once its history is empty; the shared history stays untouched either way.
        if (isOpenImmerseWrite()) {
            if (!mImmerseWriteView.isEmptyUndo()) {
                mImmerseWriteView.undo();
            } else {
                exitImmerseWrite();
            }
            return;
        }
        // After a shared undo, the revise and sketch lists are reloaded so they match the restored
        // state.
        mRecoverManager.undo();
        getReviseAnnotation();
        getStetchAnnotation();

    }

    /**
     * Answers for the handwriting view while immersive writing is open, otherwise for the shared
     * history; isRedoEmpty below follows the same rule.
     */
    public boolean isUndoEmpty(){
        if (isOpenImmerseWrite()) {
            return mImmerseWriteView.isEmptyUndo();
        }
        return mRecoverManager.isUndoEmpty();
    }

    public boolean isRedoEmpty(){
        if (isOpenImmerseWrite()) {
            return mImmerseWriteView.isEmptyRedo();
        }
        return mRecoverManager.isRedoEmpty();
    }

    public void setConnectAnnotationModel(AnnotationModel inAnnotationModel,boolean isIO){
        mReviseManager.setConnectAnnotationModel(inAnnotationModel,isIO);
    }

    public void clearRecoveryPenPath(){
        mRecoverManager.cleanPath();
    }

    /**
     * Exits immersive writing first and then rolls back the whole shared history, so one call does
     * both.
     */
    public void undoAll(){
        if (isOpenImmerseWrite()) {
            exitImmerseWrite();
        }
        mRecoverManager.undoAll();
        getReviseAnnotation();
        getStetchAnnotation();
    }

    /**
     * Unlike undo, an empty handwriting history does not exit immersive writing, and after a
     * shared redo the sticky-note list is refreshed along with the revise and sketch lists.
     */
    public void redo(){
        if (isOpenImmerseWrite()) {
            mImmerseWriteView.redo();
            return;
        }

        mRecoverManager.redo();
        getReviseAnnotation();
        getStetchAnnotation();
        updateNoteAnnotList();
        
    }

    /**
     * Always reads the shared history, even while immersive writing is open, unlike isUndoEmpty.
     */
    public boolean isUndoPenEmpty() {
        return mRecoverManager.isUndoPenEmpty();
    }

    public boolean isRedoPenEmpty() {
        return mRecoverManager.isRedoPenEmpty();
    }

    /**
     * Calls the handwriting view directly, without the isOpenImmerseWrite check the undo methods
     * use.
     */
    public void immerseWriteRefresh() {
        mImmerseWriteView.refresh();
    }

    public List<OperationAnnotation> getModifyQueue() {
        return mRecoverManager.getModifyQueue();
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public String getUserName(){
        return mUserName;
    }

    public void setUserID(String userID){
        this.mUserID = userID;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setDataTag(String dataTag) {
        this.mDataTag = dataTag;
    }

    public String getDataTag(){
        return mDataTag;
    }

    /**
     * Passed straight through to the content manager's setContentBox.
     */
    public void setContentBoxConfig(boolean isShow, boolean isMTCommonMode, float balignement, boolean isIntensity){
        mContentManager.setContentBox(isShow, isMTCommonMode, balignement, isIntensity);
    }

    public Bitmap getSignBitmap(){
        return mSignBitmap;
    }

    public RectF getSignRectF(){
        return mSignRectF;
    }

    public String getSignFormat() {
        return mSignFormat;
    }

    public AnnotationModel getReviseMoveAnnot() {
        return mReviseMoveAnnot;
    }

    public void setReviseMoveAnnot(AnnotationModel reviseMoveAnnot) {
        this.mReviseMoveAnnot = reviseMoveAnnot;
    }

    /**
     * Returns nothing; it asks the sketch manager to reload its annotations, which undo, undoAll
     * and redo call after changing history.
     */
    public void getStetchAnnotation(){
        mStetchManager.getStetchAnnotation();
    }

    /**
     * Returns nothing; it asks the revise manager to reload its annotations, in step with the
     * sketch reload above.
     */
    public void getReviseAnnotation(){
        mReviseManager.getReviseAnnotation();
    }

    public List<AnnotationModel> getReviseAnnotationList() {
        return mReviseManager.getReviseAnnotationList();
    }

    public List<AnnotationModel> getStetchAnnotationList() {
        return mStetchManager.getStetchAnnotationList();
    }

    /**
     * The top annotation list lives in the content manager; the add and remove calls below change
     * that same list.
     */
    public List<AnnotationModel> getTopAnnotationModels() {
        return mContentManager.getTopAnnotationModels();
    }

    public void addTopAnnotationModel(AnnotationModel inAnnotationModel){
        mContentManager.addTopAnnotationModel(inAnnotationModel);
    }

    public void removeTopAnnotationModel(AnnotationModel inAnnotationModel){
        mContentManager.removeTopAnnotationModel(inAnnotationModel);
    }

    /**
     * The single current selection, owned by the content manager; every save and clear method here
     * reads it through this getter.
     */
    public AnnotationModel getAnnotationModel() {
        return mContentManager.getAnnotationModel();
    }

    /**
     * Returns the content manager's result for the strokes added to the page.
     */
    public int addPenAnnotation(int page, List<OneStroke> pathList){
        return mContentManager.addPenAnnotation(page,pathList);
    }

    public void addStampUI(int page, List<Integer> pageList, float pageX, float pageY, int stampNo, RectF rectF, String idStr, String strTime, int dataLen, String logoImg) {
        mContentManager.addStampUI(page, pageList, pageX, pageY, stampNo, rectF, idStr, strTime, dataLen, logoImg);
    }

    public void setRotateDegreeModel(RotateDegreeModel rotateDegreeModel) {
        mContentManager.setRotateDegreeModel(rotateDegreeModel);
    }

}
