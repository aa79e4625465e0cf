/*
 * Lays a transparent FrameLayout over an OFDView that draws note annotation bitmaps and the
 * current annotation's frames, hosts one NoteView editor for the current handwriting or text note,
 * and passes every touch to a TouchTopManager. The scroll offsets from moveTo shift both the
 * canvas in onDraw and the NoteView margins, so drawings and the editor stay aligned. Attaching to
 * a window starts one RenderingNoteTask, and detaching cancels it and removes the note views. When
 * a pinch zoom begins, the editor's content is saved into the model and the view is removed; when
 * it ends, the view is built again. updateNoteAnnotList builds the per-page note map on the
 * executor and hands it to the core on the UI thread.
 */
package com.dorvador.widgets.topview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.TextFragment;
import com.dorvador.ofdview.tasks.RenderingNoteTask;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.note.NoteDrawTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 手写批注，文本批注顶层视图
 * @Package: com.dorvador.widgets.topview
 */
public class TopLayout extends FrameLayout {
    private static final String TAG = TopLayout.class.getSimpleName();
    private OFDView mOfdView;

    /**
     * Scroll offsets in view pixels, set only by moveTo; onDraw adds them to the canvas
     * translation and changeViewPosition adds them to the NoteView margins.
     */
    private float mCurrentXOffset = 0, mCurrentYOffset = 0;
    /**
     * Anti-aliased blue fill paint handed to NoteDrawTools when the current note annotation is
     * drawn.
     */
    private Paint mPaint;
    /**
     * Applied to the canvas in onDraw to turn on anti-aliasing and bitmap filtering for the scaled
     * note bitmaps.
     */
    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    /**
     * Created at most once by initRender; release sets it back to null so that a later attach
     * starts a new task.
     */
    private RenderingNoteTask mRenderingNoteTask;
    /**
     * Receives every MotionEvent that reaches this layout; its result becomes the return value of
     * onTouchEvent.
     */
    private TouchTopManager mTouchNoteManager;

    public TopLayout(OFDView ofdView, Context context) {
        this(ofdView, context, null);
    }

    public TopLayout(OFDView ofdView, Context context, AttributeSet attrs) {
        this(ofdView, context, attrs, 0);
    }

    /**
     * The other constructors end here; mOfdView must be set before initView, because initView
     * builds the TouchTopManager from it.
     */
    public TopLayout(OFDView ofdView, Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mOfdView = ofdView;
        initView();
    }

    private void initView() {
        // A FrameLayout skips onDraw by default; without this, no note bitmaps or frames would be
        // painted.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.FILL);

        mTouchNoteManager = new TouchTopManager(mOfdView);
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * 文档打开完成时回调
     * 更新note批注列表。
     */
    public void openComplete(Document document) {
        // The note list is only built when sticky notes are configured, and it is built on another
        // thread, so it may arrive after this method returns.
        if (mOfdView.isConfigStickNote()){
            updateNoteAnnotList();
        }
    }

    public void setReadOnlyMode(boolean isReadOnly){
        setStickyViewReadOnly(mOfdView.getAnnotationModel(), isReadOnly);
    }

    /**
     * Does nothing when the model is null or has no editing view yet.
     */
    public void setStickyViewReadOnly(AnnotationModel annotationModel,boolean isReadonly){
        if (annotationModel == null)return;
        if (annotationModel.getStickyView() != null){
            annotationModel.getStickyView().setReadOnlyMode(isReadonly);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Called on every attach; initRender returns early while a task already exists, so
        // repeated attaches never start a second task.
        initRender();
    }

    public void initRender(){
        try {
            if (mRenderingNoteTask != null)return;
            mRenderingNoteTask = new RenderingNoteTask(mOfdView);
            mRenderingNoteTask.executeOnExecutor(mOfdView.getExecutorService());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 加入note标注任务（平铺背景图片，注释图片)
     */
    public void addRenderingNoteTask(int pageno, float zoom, float percentY, OFDRectF offdRect, OFDRectF viewRect, boolean charging, long key, List<AnnotationStateListener> annotationStateListenerList) {
        // Before the first attach or after release there is no task, so the request is dropped and
        // the listeners are not called.
        if (mRenderingNoteTask != null) {
            //该页没有note批注时回收缓存并通知监听
            if (mOfdView.getMapNotes().get(pageno) == null) {
                mOfdView.getCacheManager().recycleNoteCache(pageno);
                Utils.forEachAnnotationNoteStateListener(annotationStateListenerList);
                return;
            }
            // Pages that have notes are queued with all arguments passed through unchanged.
            mRenderingNoteTask.addRenderingTask(pageno, zoom, percentY, offdRect, viewRect, charging, key, annotationStateListenerList);
        }
    }

    /**
     * Resets the handwriting canvas of the current editor; it has no effect for other modes,
     * without an editor, or in read-only mode.
     */
    public void initPenNoteCanvas(){
        AnnotationModel annotationModel = mOfdView.getAnnotationModel();
        if (annotationModel == null)return;
        //50: 手写批注
        if (annotationModel.getMode() == OFDView.MODE_NOTE_PEN
                && annotationModel.getStickyView() != null
                && !mOfdView.isReadOnlyMode()){
            annotationModel.setStickyResourceId(0);
            annotationModel.getStickyView().initPenNoteCanvas();
        }
    }

    /**
     * 添加手写、文字批注操作界面
     * 设置当前操作批注的对象。
     */
    public void addNoteOperateView(){
        //创建批注操作界面。
        try {
            // Folded notes and models in any mode other than 50 or 51 get no editing view.
            AnnotationModel annotationModel = mOfdView.getAnnotationModel();
            if (annotationModel == null)return;
            if (annotationModel.isFold())return;
            int noteType = annotationModel.getMode();
            //50: 手写批注, 51: 文字批注
            if (noteType != 50 && noteType != 51){
                return;
            }
            // The old editor is detached first, so the layout holds only one NoteView per model,
            // and the model then points to the new one.
            NoteView mStickyView = annotationModel.getStickyView();
            if (mStickyView != null && mStickyView.getParent() != null){
                removeView(mStickyView);
            }

            NoteView noteView = new NoteView(getContext(), mOfdView, annotationModel);
            annotationModel.setStickyView(noteView);
            addView(noteView);
            // Must come after addView, because changeViewPosition returns early when the view has
            // no parent.
            changeViewPosition();
            if (noteType == 50){
                noteView.addHandWriteView();

                // The boundary is mapped through the page matrix to view pixels and only its size
                // is kept, so the bitmap fills the editor from its own origin; a 100x50 boundary
                // under a 2x matrix gives newRect (0,0,200,100).
                RectF viewRect = Utils.ofdRectToRectf(annotationModel.getBoundary());
                Path path = new Path();
                path.addRect(viewRect, Path.Direction.CW);
                path.transform(mOfdView.getMatrix(annotationModel.getPage()));
                path.computeBounds(viewRect, true);
                RectF newRect = new RectF(0,0, viewRect.width(), viewRect.height());

                Bitmap bitmap = null;
                // A cached bitmap is reused unless it has been recycled; otherwise the image is
                // decoded from the document resource.
                if (annotationModel.getStickyNoteBitmap() != null
                        && !annotationModel.getStickyNoteBitmap().isRecycled()){
                    bitmap = annotationModel.getStickyNoteBitmap();
                }else{
                    //资源前30字节为头信息，其后为图片数据
                    byte[] drawObject = mOfdView.getDocument().getResource(annotationModel.getStickyResourceId());
                    // Resources of 30 bytes or less give no bitmap; decoding starts at offset 30
                    // and covers the remaining length-30 bytes.
                    if (drawObject != null && drawObject.length > 30){
                        bitmap = BitmapFactory.decodeByteArray(drawObject,30, drawObject.length-30);
                    }
                }
                if (bitmap != null){
                    noteView.setNoteBitmap(bitmap,newRect);
                }
            }else if (noteType == 51){
                noteView.addTextView();
            }
        }catch (Exception | OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    public void removeStickyView(AnnotationModel annotationModel){
        try {
            // A null model throws here; the exception is caught and printed, and nothing is
            // removed.
            NoteView stickyView = annotationModel.getStickyView();
            //1: 文字批注
            if (stickyView != null && stickyView.getType() == 1){
                Utils.hideSoftInput(getContext());
            }
            removeView(stickyView);
            // Clearing the reference makes the getters below return null until a new editor is
            // created.
            annotationModel.setStickyView(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更改手写和文字批注的位置
     */
    private void changeViewPosition(){
        AnnotationModel annotationModel = mOfdView.getAnnotationModel();
        if (annotationModel == null)return;

        int mode = annotationModel.getMode();
        // Any mode other than handwriting or text removes the editor instead of moving it.
        if (mode != OFDView.MODE_NOTE_PEN && mode != OFDView.MODE_NOTE_TEXT){
            removeStickyView(annotationModel);
            return;
        }
        NoteView noteView = annotationModel.getStickyView();
        if (noteView == null || noteView.getParent() == null)return;
        RectF viewRect = annotationModel.getStickyBoundary();
        Path path = new Path();
        path.addRect(viewRect, Path.Direction.CW);
        path.transform(mOfdView.getMatrix(annotationModel.getPage()));
        path.computeBounds(viewRect, true);

        // Width and height are truncated to ints; margins add the scroll offsets, so a mapped
        // left/top of 40/60 with offsets -10/20 gives margins 30/80.
        LayoutParams params = new LayoutParams((int) viewRect.width(), (int) viewRect.height());
        params.leftMargin = (int) (viewRect.left + mCurrentXOffset);
        params.topMargin = (int) (viewRect.top + mCurrentYOffset);
        noteView.setLayoutParams(params);
    }

    public void redraw(){
        // On the main thread the editor is moved at once; from other threads only the redraw is
        // posted, and the editor's position is updated on a later main-thread redraw.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();

            changeViewPosition();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a document is set.
        if (mOfdView.getDocument() == null)return;
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // The canvas first moves into the content rect and then by the scroll offset, so note
        // drawing uses content coordinates.
        canvas.translate(mOfdView.getContentRect().left, mOfdView.getContentRect().top);
        canvas.translate(mCurrentXOffset, mCurrentYOffset);

        //draw note bitmap
        mOfdView.drawNoteBitmap(canvas);

        AnnotationModel annotationModel = mOfdView.getAnnotationModel();
        if (annotationModel != null) {
            if (mOfdView.isConfigStickNote()) {
                drawNoteAnnotation(canvas, annotationModel);
            }
            // The operation frame and the temporary frame are drawn after the note, so they appear
            // on top of it.
            if (annotationModel.isDrawBox()) {
                mOfdView.getOfdViewCore().drawAnnotationOperationCase(canvas, annotationModel);
            }

            if (annotationModel.isTempChange()) {
                mOfdView.getOfdViewCore().drawTempAnnotationOperationCase(canvas, annotationModel);
            }
        }
        // The translations are undone in reverse order; child views are drawn after onDraw, and
        // their margins already include the offset, so leaving the canvas shifted would offset
        // them twice.
        canvas.translate(-mCurrentXOffset, -mCurrentYOffset);
        canvas.translate(-mOfdView.getContentRect().left, -mOfdView.getContentRect().top);
    }

    private void drawNoteAnnotation(Canvas canvas, AnnotationModel annotationModel) {
        if (annotationModel == null) {
            return;
        }
        // Scale and matrix come from the annotation's own page; a folded model passes a null note
        // bitmap.
        final float scale = mOfdView.getPageRadio(annotationModel.getPage());
        final Matrix matrix = mOfdView.getMatrix(annotationModel.getPage());

        Bitmap noteBitmap = null;
        if (!annotationModel.isFold()) {
            noteBitmap = annotationModel.getStickyNoteBitmap();
        }
        NoteDrawTools.getInstance(mOfdView.getContext()).drawNoteAnnotation(canvas, annotationModel, mPaint,
                matrix, scale, noteBitmap, true, true, true);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchNoteManager.onTouchEvent(event);
    }

    /**
     * These getters need a non-null model and return null when it has no editing view.
     */
    public Bitmap getPenNoteBitmap(AnnotationModel annotationModel){
        if (annotationModel.getStickyView() != null){
            return annotationModel.getStickyView().getPenNoteBitmap();
        }else{
            return null;
        }
    }

    public RectF getPenRect(AnnotationModel annotationModel){
        if (annotationModel.getStickyView() != null){
            return annotationModel.getStickyView().getPenRect();
        }else{
            return null;
        }
    }

    public List<TextFragment> getTextNoteList(AnnotationModel annotationModel){
        if (annotationModel.getStickyView() != null){
            return annotationModel.getStickyView().getTextNoteList();
        }else{
            return  null;
        }
    }

    public List<TextFragment> getTextNoteParaList(AnnotationModel annotationModel){
        if (annotationModel.getStickyView() != null){
            return annotationModel.getStickyView().getTextNoteParaList();
        }else{
            return null;
        }
    }

    /**
     * 创建线程更新NoteAnnotation列表信息
     */
    public void updateNoteAnnotList() {
        if (!mOfdView.isConfigStickNote())return;
        mOfdView.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                final Map<Integer, List<AnnotationModel>> map = new HashMap<>();
                // Each page's annotations are filtered to note types and wrapped into models, with
                // the fold state read from the view when the map is built.
                while (index < mOfdView.getPageCount()) {
                    final List<OFDAnnotation> annotations = mOfdView.getOFDAnnotationByPage(index);
                    final List<AnnotationModel> annotationModels = new ArrayList<>();
                    for (OFDAnnotation annotation : annotations) {
                        if (Utils.isNoteMode(annotation.getType(), annotation.getSubtype())) {
                            final AnnotationModel model = DataWrapper.getAnnotationModelInside(mOfdView.getOfdViewCore(), annotation);
                            if (model != null) {
                                model.setFold(mOfdView.isNoteAnnotFold());
                                annotationModels.add(model);
                            }
                        }
                    }
                    // Pages without notes are left out, so a null from the map means no notes;
                    // addRenderingNoteTask relies on this to recycle the page cache.
                    if (annotationModels.size() > 0) {
                        map.put(index, annotationModels);
                    }
                    index++;
                }
                ((Activity) mOfdView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOfdView.getOfdViewCore().setMapNotes(map);
                    }
                });
            }
        });
    }

    public void removeAllNoteTasks(){
        if (mRenderingNoteTask != null){
            mRenderingNoteTask.removeAllTasks();
        }
    }

    public void release(){
        if (mRenderingNoteTask != null){
            // The task is cancelled with interruption allowed, and the field is cleared so that
            // initRender can start a new task.
            mRenderingNoteTask.cancel(true);
            mRenderingNoteTask = null;
        }
        removeAllView();
    }

    public void removeAllView() {
        // Removes the editor of the current model and then of every top annotation model; each
        // removal catches its own failure.
        removeStickyView(mOfdView.getAnnotationModel());

        //移除所有顶层批注的操作视图
        List<AnnotationModel> models = mOfdView.getOfdViewCore().getTopAnnotationModels();
        for (AnnotationModel model : models) {
            removeStickyView(model);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Exceptions from release are printed so that detaching still finishes.
            release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // ============================================== 手势监听 =========================================================
    public void moveTo(float xOffSet, float yOffSet){
        // The offsets replace the old ones instead of adding to them, then both the drawing and
        // the editor position are refreshed.
        mCurrentXOffset = xOffSet;
        mCurrentYOffset = yOffSet;
        redraw();
    }

    public void onScale(PointF focus, float scale){

    }

    public void onScaleBegin(PointF focus){

        // Before the editor is removed, its content is saved into the model: a handwriting note
        // saves its bitmap, and a text note saves both fragment lists, but only when the paragraph
        // list is not null.
        AnnotationModel annotationModel = mOfdView.getAnnotationModel();
        if (annotationModel != null) {
            if (annotationModel.getMode() == OFDView.MODE_NOTE_PEN) {
                annotationModel.setBitmap(getPenNoteBitmap(annotationModel));
            } else if (annotationModel.getMode() == OFDView.MODE_NOTE_TEXT) {
                List<TextFragment> newFragments = getTextNoteList(annotationModel);
                List<TextFragment> fragments = getTextNoteParaList(annotationModel);
                if (fragments != null) {
                    annotationModel.setNewFragments(newFragments);
                    annotationModel.setFragments(fragments);
                }
            }
        }
        // Every editor is removed during the zoom; onScaleEnd builds the current one again with
        // addNoteOperateView.
        removeAllView();
    }

    public void onScaleEnd(PointF focus){
        addNoteOperateView();
    }

    //================================画笔相关配置================================
    public void setMode(int mode) {
        //34 按 7 处理
        if (mode == OFDView.MODE_PEN_SVG){
            mode = OFDView.MODE_PEN;
        }
        // Each pen setter here only forwards to the current model's editor and does nothing when
        // there is no model or no editor.
        AnnotationModel annotationModel = mOfdView.getAnnotationModel();
        if (annotationModel != null) {
            if (annotationModel.getStickyView() != null) {
                annotationModel.getStickyView().setMode(mode);
            }
        }
    }

    public void setPaintWidth(int penNoteWidth, float penNoteAlpha) {
        AnnotationModel annotationModel = mOfdView.getAnnotationModel();
        if (annotationModel != null) {
            if (annotationModel.getStickyView() != null) {
                annotationModel.getStickyView().setPaintWidth(penNoteWidth, penNoteAlpha);
            }
        }
    }

    public void setPaintColor(int paintColor, int penNoteAlpha) {
        AnnotationModel annotationModel = mOfdView.getAnnotationModel();
        if (annotationModel != null) {
            if (annotationModel.getStickyView() != null) {
                annotationModel.getStickyView().setPaintColor(paintColor, penNoteAlpha);
            }
        }
    }

    public void setWriteTouchMode(int touchMode) {
        AnnotationModel annotationModel = mOfdView.getAnnotationModel();
        if (annotationModel != null) {
            if (annotationModel.getStickyView() != null) {
                annotationModel.getStickyView().setWriteTouchMode(touchMode);
            }
        }
    }
}
