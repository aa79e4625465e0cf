/*
 * Records handwriting drawn on the pen layout as per-page EbenStroke lists in page coordinates,
 * draws them back onto the canvas, and turns them into OFD path annotations. Touch events ask
 * OFDView which pages a gesture crosses. When a stroke ends, endStroke inverts each crossed page's
 * matrix and stores one copy per page, all sharing one id, then pushes an undo entry and persists
 * the map. Eraser events map a rectangle into page space and remove every hit stroke together with
 * its copies. Zoom start snapshots visible pages into bitmaps and clears the canvas; zoom end and
 * every edit rebuild the canvas from mExportDates through insertPageData.
 */
package com.dorvador.widgets.eben;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.ebensz.eink.data.GraphicsNodeFactory;
import com.ebensz.eink.data.StrokesNode;
import com.ebensz.eink.style.ForegroundColor;
import com.ebensz.eink.style.StrokeWidth;
import com.ebensz.epen.Strokes;
import com.ebensz.epen.StrokesRenderer;
import com.ebensz.epen.scrawl.Scrawl;
import com.ebensz.recognizer.latest.Result;
import com.ebensz.widget.ExportData;
import com.ebensz.widget.ExportStrokes;
import com.dorvador.ofdview.IPenWrite;
import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.models.EbenStroke;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.pen.Circle;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.ObjectSaveUtils;
import com.dorvador.ofdview.tools.PathUtils;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.PennableLayout;
import com.tqltech.tqlpencomm.bean.Dot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements IPenWrite on top of the pen layout. Methods meant for other pen kinds have empty
 * bodies here. The working state is mExportDates, pageStrokesChange, penId and the offsets.
 */
public class EbenWriteView extends PennableLayout implements IPenWrite {
    private static final String TAG = "EbenWriteView";

    /**
     * Touch modes are compared by equality, not as bit flags. The default is 5|3 = 7, and
     * isPenWriteTouch accepts only 3 or 7, so a mode of exactly 5 turns stylus writing off.
     */
    public static final int WRITE_FINGER_MODE = 5;
    public static final int WRITE_PEN_MODE = 3;
    /**
     * Returned and set when pen value 12 is passed to getPaintWidth or setPaintWidth. eraserDown
     * and eraserMove use half of it as the half-side of their square.
     */
    private float mEraserWidth = 20;//橡皮擦粗细
    private int mWriteTouchMode = WRITE_FINGER_MODE | WRITE_PEN_MODE;//可以触摸手写模式
    private boolean mEableEraser = true;//是否可以使用橡皮擦
    private OFDView mOfdView;
    private boolean isPenToFinger;
    private boolean mReadOnlyMode;//只读模式
    /**
     * Last eraser square (page, centre, half width) in view coordinates. eraserMove unions it with
     * the new square, so the gap between two move events is erased too. It stays null until
     * eraserDown runs on a valid page, and until then eraserMove does nothing.
     */
    private Circle mLastCircle;//用于擦除圆部分
    private boolean isOverRange; //是否超出范围
    public OnOFDViewTouchListener mOnOFDViewTouchListener;
    public OnWriteListener mOnWriteListener;

    ///用于背景页面静止时的平移支持
    private Matrix matrix = new Matrix();
    /**
     * Negated OFDView scroll offsets, refreshed by initData. They are added to event coordinates
     * to reach content coordinates, and applied to finished strokes before the page matrix is
     * inverted.
     */
    private float offsetX;
    private float offsetY;

    // 笔迹id计数
    private long penId;
    /**
     * Pages that have received strokes, in first-seen order. More than one entry triggers the
     * multi-page boundary update on save. onScaleBegin snapshots only these pages. clearPath
     * empties it together with mExportDates.
     */
    private List<Integer> pageStrokesChange = new ArrayList<>();//写字保存笔迹的页面，合并页面，多页合并需要进行区分处理
    /**
     * Page number mapped to strokes in that page's own coordinates. A stroke that spans pages
     * appears once per page with the same id. This map is what gets persisted, restored, erased,
     * redrawn and saved as annotations.
     */
    private Map<Integer, List<EbenStroke>> mExportDates = new HashMap<>();//记录每页的笔迹
    // Latest copy of mExportDates waiting to be written; writes run one at a time under mSaveLock.
    private final AtomicReference<Map<Integer, List<EbenStroke>>> mPendingSave = new AtomicReference<>();
    private final Object mSaveLock = new Object();

    private StrokeRecognizer mRecognizer;//用于笔迹的识别
    //批注相关变量
    private int mPage = -1;//通过设备画线开始时当前设备的页码
    /**
     * Pages crossed by the current gesture, starting with mPage. Each finished stroke stores a
     * copy of it as its connect pages.
     */
    private ArrayList<Integer> pages = new ArrayList<>();//设备所连接的页码

    public EbenWriteView(OFDView view, Context context) {
        this(view, context, null);
    }

    public EbenWriteView(OFDView view, Context context, AttributeSet attrs) {
        this(view, context, attrs, 0);
    }

    /**
     * mOfdView must be assigned before initView, because the listeners and clearPath use it.
     */
    public EbenWriteView(OFDView view, Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mOfdView = view;
        initView();
    }

    /**
     * Sets up the recognizer and the stroke-end handler, then clears all state. clearPath casts
     * the context to Activity, so this view must be created with an Activity context.
     */
    private void initView() {
        mRecognizer = new StrokeRecognizer(this.getContext().getApplicationContext());
        setSideKeyEnable(false);//屏蔽侧键的工具条
        clearPath();
        // Recognition results go only to OFDView's recognizer listener, as the best candidate.
        // Cancels are ignored.
        mRecognizer.setOnResultListener(new StrokeRecognizer.OnResultListener() {
            @Override
            public void onComplete(int token, Result result) {
                if (mOfdView.getOnEbenStrokeRecognizerListener() != null) {
                    mOfdView.getOnEbenStrokeRecognizerListener().onRecognizerContent(result.getBestCandidate());
                }
            }

            @Override
            public void onCancel(int token) {

            }
        });
        // Only stroke end is handled; start and move return 0 and leave drawing to the layout.
        setHandwritingEventListener(new Scrawl.HandwritingEventListener() {
            @Override
            public int onStrokeStart(MotionEvent event) {
                return 0;
            }

            @Override
            public int onPenMove(MotionEvent event) {
                return 0;
            }

            @Override
            public int onStrokeEnd(StrokesRenderer renderer) {
                // The id is raised even when renderer is null. Ids may therefore skip values; they
                // only need to be unique.
                penId += 1;
                if (renderer != null) {
                    // Copied so that the next ACTION_DOWN clearing pages does not change the list
                    // already stored in these strokes.
                    List<Integer> connectPages = new ArrayList<>();
                    connectPages.addAll(pages);
                    List<EbenStroke> ebenStrokes = new ArrayList<>();//回复用户EbenStroke
                    // The start page is stored first, then one copy for each other crossed page.
                    // For example, pages [2, 3] with mPage 2 give copies on pages 2 and 3, both
                    // with id penId, and a single undo entry holds both.
                    ebenStrokes.add(endStroke(mPage, connectPages, renderer));
                    for (int i = 0; i < connectPages.size(); i++) {
                        int page = connectPages.get(i);
                        if (page != mPage) {
                            ebenStrokes.add(endStroke(page, connectPages, renderer));
                        }
                    }
                    mOfdView.addUndoEbenStrock(ebenStrokes, 1);
                    // Persists the whole map in the background after every stroke.
                    onStrokeChange();
                }
                return 0;
            }
        });
    }

    //结束当前的笔迹，并转换成自己的数据存储起来
    private EbenStroke endStroke(int page, List<Integer> connectPages, StrokesRenderer renderer) {
        Strokes data = renderer.getData();
        Strokes strokes = DataUtils.getStrokes(data.getPoints(), data.getPressures(),
                data.getEventTimes());
        // The offset comes before the inverse transform because the page matrix maps into content
        // space, which is the canvas shifted by the scroll offset.
        strokes.offset(offsetX, offsetY);
        Matrix matrix = mOfdView.getMatrix(page);
        Matrix matrix1 = new Matrix();
        matrix.invert(matrix1);
        float pageRadio = mOfdView.getPageRadio(page);
        strokes.transform(matrix1);
        EbenStroke ebenStroke = new EbenStroke();
        ebenStroke.setPage(page);
        ebenStroke.setId(penId);
        ebenStroke.setConnectPages(connectPages);
        ebenStroke.setPoints(strokes.getPoints());
        ebenStroke.setTimes(strokes.getEventTimes());
        ebenStroke.setPressures(strokes.getPressures());
        ebenStroke.setPointCount(strokes.getPointCount());
        ebenStroke.setColor(renderer.getColor());
        ebenStroke.setWidth(renderer.getWidth() / getResources().getDisplayMetrics().density / pageRadio);
        List<EbenStroke> ebenStrokes = mExportDates.get(page);
        // The first stroke on a page creates its list and records the page once in
        // pageStrokesChange.
        if (ebenStrokes == null) {
            ebenStrokes = new ArrayList();
            mExportDates.put(page, ebenStrokes);
            if (!pageStrokesChange.contains(page)) {
                pageStrokesChange.add(page);
            }
        }
        ebenStrokes.add(ebenStroke);
        return ebenStroke;
    }

    //根据OFDView当前的偏移更新画板偏移
    private void initData() {
        try {
            offsetX = -mOfdView.getCurrentXOffset();
            offsetY = -mOfdView.getCurrentYOffset();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOfdView.getDocument() == null) {
            return true;
        }
        if (isSelectedStrokesNode()) { //批注被选取时交由父类处理
            return super.onTouchEvent(event);
        }
        if (mOfdView.isLoadError()) {
            return true;
        }
        initData();
        // Only the first pointer's tool type is checked.
        int toolType = event.getToolType(0);
        //只读模式不允许做笔迹操作
        if (isReadOnlyMode()) {
            return false;
        }

        // Content coordinates, used for page lookup only; the layout still receives the raw event.
        float xx = event.getX() + offsetX;
        float yy = event.getY() + offsetY;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPage = mOfdView.getXYPage(xx, yy, false);
            // Each ACTION_DOWN starts a new crossed-page list.
            pages.clear();
            pages.add(mPage);
            // Returning false on an off-page ACTION_DOWN means Android's dispatch does not deliver
            // the rest of this gesture here.
            if (mPage == -1) {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int page = mOfdView.getXYPage(xx, yy, false);
            // Points off every page (-1) simply add no page; the stroke itself continues.
            if (page != -1) {
                if (!pages.contains(page)) {
                    pages.add(page);
                }
            }
        }

        if (!isEraserMode() && isPenWriteTouch() && toolType == MotionEvent.TOOL_TYPE_STYLUS) {
            boolean isTouch = super.onTouchEvent(event);
            if (getOnWriteListener() != null) {
                // isPenNoSave is true whenever the canvas holds any node, so the listener learns
                // that unsaved ink exists.
                getOnWriteListener().onWrite(isPenNoSave());
            }
            return isTouch;
        } else if (isEraserMode() || (isEnableEraser() && toolType == MotionEvent.TOOL_TYPE_ERASER) ||
                (mOfdView.getMode() == OFDView.MODE_ERASER && toolType == MotionEvent.TOOL_TYPE_FINGER)) {
            // Eraser gestures are consumed even when nothing is hit.
            mOfdView.eraserMotionEvent(event);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reached only through eraserMotionEvent. ACTION_UP needs no work, because each down and move
     * has already removed the strokes it hit.
     */
    private void eraserEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                eraserDown(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                eraserMove(event);
                break;
            }
            case MotionEvent.ACTION_UP:
                break;
        }
    }

    /**
     * Erases a square of side getPaintWidth(12) centred on the touch. An eraser width of 20 gives
     * a square from x-10 to x+10. It uses mPage from the last ACTION_DOWN and sets mLastCircle
     * only when that page is valid.
     */
    private void eraserDown(MotionEvent event) {
        float width = getPaintWidth(12);
        width = width / 2;
        RectF rectF = new RectF(event.getX() - width, event.getY() - width, event.getX() + width, event.getY() + width);
        if (mPage == -1) return;
        removePenPath(mPage, rectF);
        mLastCircle  = new Circle();
        mLastCircle.setValue(mPage,event.getX(),event.getY(),width);
    }

    /**
     * Unlike eraserDown, the page is looked up from content coordinates, while the square stays in
     * view coordinates for removePenPath. The new square is unioned with the last one so the swept
     * path is covered.
     */
    private void eraserMove(MotionEvent event) {
        if(mLastCircle == null) return;
        float xx = event.getX() + offsetX;
        float yy = event.getY() + offsetY;
        float width = getPaintWidth(12);
        RectF rectF = mLastCircle.getRectF();
        width = width / 2;
        RectF rectF1 = new RectF(event.getX() - width, event.getY() - width, event.getX() + width, event.getY() + width);
        rectF1.union(rectF);
        //通过坐标位置获取到所在的页码
        mPage = mOfdView.getXYPage(xx,yy, false);
        // Off-page moves keep the old mLastCircle, so the next on-page move unions with the last
        // on-page square.
        if (mPage == -1) return;
        removePenPath(mPage, rectF1);
        mLastCircle.setValue(mPage,event.getX(),event.getY(),width);
    }

    //删除页面进行擦除操作
    public void removePenPath(int page, RectF rectF) {
        float[] xyPage = mOfdView.getRealXYPage(rectF.centerX(), rectF.centerY());
        // A null result means the centre is not on any page, so nothing is erased.
        if (xyPage == null) return;
        float pageRadio = mOfdView.getPageRadio(page);
        float width = rectF.width() / 2 / pageRadio;
        float height = rectF.height() / 2 / pageRadio;
        RectF rectF1 = new RectF(xyPage[0] - width, xyPage[1] - height, xyPage[0] + width, xyPage[1] + height);
        List<EbenStroke> currentPageStroke = mExportDates.get(page);
        if (currentPageStroke == null || currentPageStroke.size() == 0) {
            return;
        }
        List<EbenStroke> strokes = new ArrayList<>();
        for (int i = 0; i < currentPageStroke.size(); i++) {
            EbenStroke ebenStroke1 = currentPageStroke.get(i);
            //笔迹点每2个值为一组坐标
            float[] points = ebenStroke1.getPoints();
            if (points != null) {
                for (int k = 0; k < points.length; k = k + 2) {
                    float x = points[k];
                    float y = points[k + 1];
                    width = ebenStroke1.getWidth() / 2;
                    RectF rectF2 = new RectF(x - width, y - width, x + width, y + width);
                    // RectF.intersect also shrinks rectF2 on success; only the boolean is used.
                    boolean intersect = rectF2.intersect(rectF1);
                    if (intersect) {
                        List<EbenStroke> undoStrokes = new ArrayList<>();//添加回退笔迹
                        undoStrokes.add(ebenStroke1);
                        strokes.add(ebenStroke1);
                        List<Integer> connectPages = ebenStroke1.getConnectPages();
                        //从其他页面删除相同笔迹
                        for (int j = 0; j < connectPages.size(); j++) {
                            int connectPage = connectPages.get(j);
                            // The copy on this page is removed after the loop with removeAll, so
                            // only the other pages are handled here.
                            if (connectPage != page) {
                                List<EbenStroke> ebenStrokes = mExportDates.get(connectPage);
                                if (ebenStrokes != null) {
                                    EbenStroke stroke = null;
                                    for (int i1 = 0; i1 < ebenStrokes.size(); i1++) {
                                        // Matching is by id, because each page holds its own
                                        // stroke object.
                                        if (ebenStrokes.get(i1).getId() == ebenStroke1.getId()) {
                                            stroke = ebenStrokes.get(i1);
                                            break;
                                        }
                                    }
                                    if (stroke != null) {
                                        ebenStrokes.remove(stroke);
                                        undoStrokes.add(stroke);
                                    }
                                }
                            }
                        }
                        // Each hit stroke gets its own undo entry containing all of its page
                        // copies.
                        mOfdView.getRecoverManager().addUndo(undoStrokes, 2);
                        // Stops scanning this stroke after its first hit point, so a stroke is
                        // collected only once.
                        break;
                    }
                }
            }
        }

        //删除数据
        if (strokes.size() > 0) {
            // Removal waits until the scan ends so the loop indices stay valid.
            currentPageStroke.removeAll(strokes);
            onStrokeChange();
            //移除数据并重新绘制
            insertPageData();
        }
    }

    @Override
    public void showEbenPenIconOnTaskBar(boolean show) {
        super.showPenIconOnTaskBar(show);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clearPath();
    }

    /**
     * 导出当前笔迹并提交识别
     */
    public void exportRecognizedResult() {
        if (mOfdView.getOnEbenStrokeRecognizerListener() == null) {
            return;
        }
        if (mRecognizer == null) {
            return;
        }
        // Uses every node on the canvas, not the map. The recognizer is cleared first, so each
        // call submits the full current canvas. Items that do not convert to Strokes are skipped,
        // and the result arrives through the listener set in initView.
        Object[] data = getData();
        mRecognizer.clear();
        for (Object datum : data) {
            Strokes strokes = com.ebensz.utils.DataUtils.getStrokes(datum);
            if (strokes == null) {
                continue;
            }
            mRecognizer.addStroke(strokes);
        }
        mRecognizer.submit();
    }

    @Override
    public boolean isReadOnlyMode() {
        return this.mReadOnlyMode;
    }

    @Override
    public void setReadOnlyMode(boolean readOnlyMode) {
        this.mReadOnlyMode = readOnlyMode;
    }

    @Override
    public void setPenToFinger(boolean penToFinger) {
        this.isPenToFinger = penToFinger;
    }

    @Override
    public void setEbenEraser(boolean isEraser) {
        setEraserMode(isEraser);
    }

    @Override
    public boolean isPenToFinger() {
        return this.isPenToFinger;
    }

    @Override
    public boolean isPenWriteTouch() {
        // Mode 3 or 7 returns true; 5 returns false.
        return mWriteTouchMode == WRITE_PEN_MODE || mWriteTouchMode == (WRITE_PEN_MODE | WRITE_FINGER_MODE);
    }

    @Override
    public boolean isFingerWriteTouch() {
        // Mode 5 or 7 returns true; 3 returns false.
        return mWriteTouchMode == WRITE_FINGER_MODE || mWriteTouchMode == (WRITE_PEN_MODE | WRITE_FINGER_MODE);
    }

    @Override
    public ViewParent getParentView() {
        return this.getParent();
    }

    @Override
    public void redraw() {
        invalidate();
    }

    @Override
    public void setPaintWidth(int pen, float progress) {
        // Pen 12 sets only the eraser width. Every other pen value sets the layout's one stroke
        // width, so all drawing pens share it.
        if (pen == 12) {
            mEraserWidth = progress;
        } else {
            setStrokeWidth(progress);
        }
    }

    @Override
    public float getPaintWidth(int pen) {
        return pen == 12 ? mEraserWidth : getStrokeWidth();
    }

    @Override
    public void setPaintColor(int pen, int color) {
        // The pen argument is ignored; there is a single stroke color.
        setStrokeColor(color);
    }

    @Override
    public int getPaintColor(int pen) {
        return getStrokeColor();
    }

    @Override
    public void setWriteTouchMode(int writeTouchMode) {
        this.mWriteTouchMode = writeTouchMode;
    }

    @Override
    public void loadComplete(final Document document) {
        if (mOfdView.isCachePen()) {
            //加载数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<Integer, List<EbenStroke>> exportDates = unSerializablePenPath(document);
                    long maxId = 0;//进行数据id的最大值查找，便于下次写字区分数据
                    if (exportDates != null) {
                        Set<Map.Entry<Integer, List<EbenStroke>>> entrySet = exportDates.entrySet();
                        for (Map.Entry<Integer, List<EbenStroke>> entry : entrySet) {
                            List<EbenStroke> value = entry.getValue();
                            if (value != null) {
                                for (int i = 0; i < value.size(); i++) {
                                    EbenStroke ebenStroke = value.get(i);
                                    if (maxId < ebenStroke.getId()) {
                                        maxId = ebenStroke.getId();
                                    }
                                }
                            }
                        }
                    }
                    final long finalMaxId = maxId;
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (exportDates != null) {
                                //最大值进行比较
                                if (penId < finalMaxId) {
                                    penId = finalMaxId + 2;
                                }
                                // putAll replaces the lists of pages already in the map with the
                                // restored ones.
                                mExportDates.putAll(exportDates);
                                Set<Map.Entry<Integer, List<EbenStroke>>> entrySet = exportDates.entrySet();
                                for (Map.Entry<Integer, List<EbenStroke>> entry : entrySet) {
                                    if (!pageStrokesChange.contains(entry.getKey())) {
                                        pageStrokesChange.add(entry.getKey());
                                    }
                                }
                                insertPageData();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public int getWriteTouchMode() {
        return mWriteTouchMode;
    }

    @Override
    public void setEnableEraser(boolean enableEraser) {
        mEableEraser = enableEraser;
    }

    @Override
    public boolean isEnableEraser() {
        return mEableEraser;
    }

    @Override
    public List<OFDAnnotation> savePenAnnotation(boolean isScaleEnd) {
        exportRecognizedResult();
        initData();
        List<OFDAnnotation> annotations = new ArrayList<>();
        //插入ebennotation
        List<EbenStroke> strokes = null;
        boolean isSave;
        int size = 0;
        Set<Integer> keySet = mExportDates.keySet();
        for (Integer key : keySet) {
            strokes = mExportDates.get(key);
            isSave = savePenSVGAnnotation(key, strokes, annotations, isScaleEnd);
            if (isSave) {
                size++;
            }
        }
        if (pageStrokesChange.size() > 1 && isScaleEnd) {
            mOfdView.updateMultiBoundary(pageStrokesChange);//更新多页面的边界
        }

        clearPath();
        Logger.i(TAG, "handWriteDone " + size + " end");
        return annotations;
    }

    /**
     * Each stroke becomes circles whose radius is half the stored width, times density, times the
     * point's pressure. Points closer than a quarter of that radius to the last kept point are
     * dropped. For example, width 2, density 3 and pressure 0.5 give radius 1.5, so a point within
     * 0.375 of the previous kept point is skipped. Utils and PathUtils then turn the circles into
     * graphic units and fill rectTemp with their bounds.
     */
    private boolean savePenSVGAnnotation(int page, List<EbenStroke> strokes, List<OFDAnnotation> annotations, boolean isScaleEnd) {
        //只保留一页的数据
        if (strokes == null) {
            return false;
        }
        float pageRadio = this.getResources().getDisplayMetrics().density;
        List<OneStroke> oneStrokes = new ArrayList<>();
        for (int i = 0; i < strokes.size(); i++) {
            EbenStroke ebenStroke = strokes.get(i);
            Strokes data = DataUtils.getStrokes(ebenStroke.getPoints(), ebenStroke.getPressures(), ebenStroke.getTimes());
            float[] points = data.getPoints();
            float[] pressures = data.getPressures();
            int color = ebenStroke.getColor();
            float radius = 0;//只存储绝对值,每一个点的半径实时变形
            radius = ebenStroke.getWidth() / 2 * pageRadio;
            Paint paint = new Paint();
            paint.setColor(color);
            Circle old = null;
            OneStroke oneStroke = new OneStroke();
            oneStroke.setPage(page);
            oneStroke.setPenColor(color);
            oneStroke.setPenMode(OFDView.MODE_PEN_SVG);
            float oldx = 0; //上一个旧点
            float oldy = 0; //上一个旧点
            //圆半径根据压力值变换
            //点 过于接近的画面更新时进行优化
            for (int j = 0, k = 0; j < points.length; j = j + 2, k = k + 1) { //第j个点
                float x = points[j];
                float y = points[j + 1];
                float currentRadius = radius * pressures[k];
                // The first point of a stroke is always kept.
                if (j != 0) {
                    double distance = Math.hypot(oldx - x, oldy - y);
                    if (distance < currentRadius / 4) { //之间的点进行调节
                        continue;
                    }
                }
                old = new Circle();
                old.setValue(page, x, y, currentRadius);
                oneStroke.getOldCircles().add(old);
                oldx = x;
                oldy = y;
            }
            oneStrokes.add(oneStroke);
        }
        Utils.calcuTangent(oneStrokes);//计算切线以及中间过度点等
        OFDRectF rectTemp = new OFDRectF();
        ArrayList<GraphicUnit> graphicUnitArrayList = PathUtils.pensToString(oneStrokes, rectTemp);
        // A null result gives no annotation for this page, and the page counts as not saved.
        if (graphicUnitArrayList == null) {
            return false;
        }
        OFDAnnotation annotation = new OFDAnnotation();
        annotation.setType("Path");
        annotation.setSubtype("Pencil");
        annotation.setBoundary(rectTemp);
        annotation.setPage(page);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        annotation.setLastModDate(date);
        annotation.setAppearance(graphicUnitArrayList);

        long save = mOfdView.addAnnotation(page, annotation, false);
        annotation.setId(save);
        Logger.i(TAG, "savePageAnnotation: " + save);
        // Only a positive id from addAnnotation counts as saved and returns the annotation to the
        // caller.
        if (save > 0) {
            annotations.add(annotation);
            // The per-page boundary update applies only when exactly one page has changed;
            // savePenAnnotation handles several pages.
            if (isScaleEnd && pageStrokesChange.size() == 1) {
                mOfdView.updateBoundary(annotation.getBoundary(), page, true);
            }
            return true;
        }
        return false;
    }


    /**
     * 清除笔迹，连带清除记录的笔迹数据
     */
    @Override
    public void clearPath() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clear();// eben 自带的清除功能 把笔迹清除
                pageStrokesChange.clear();//记录多页笔迹的数据情况
                mExportDates.clear();//记录多页笔迹的数据情况
                onStrokeChange();//更新数据存储空间
                if (mOfdView != null && mOfdView.getRecoverManager() != null) {
                    mOfdView.getRecoverManager().cleanPath();
                }
                initData();
                // Translating by the scroll aligns the canvas, which holds content coordinates,
                // with the view; moveTo refreshes the offsets again.
                moveTo(-offsetX, -offsetY);
                if (getOnWriteListener() != null) {
                    getOnWriteListener().onWrite(false);
                }
            }
        });
    }

    @Override
    public boolean isPenNoSave() {
        // True when the canvas holds at least one node, whether or not it is in the map.
        return getInkEditor().getInkData().getNodeSequence().length() > 0;
    }

    //进行笔迹数据的缓存操作
    @Override
    public void onScaleBegin() {
        mOfdView.getCacheManager().recycleEbenCache();
        int start;
        int end;
        if (mOfdView.isSwipeVertical()) {
            start = mOfdView.getPagePivotY(Math.abs(mOfdView.getCurrentYOffset()));
            // The offset is negative, so subtracting the viewport size and taking abs gives the
            // far edge in content space.
            end = mOfdView.getPagePivotY(Math.abs(mOfdView.getCurrentYOffset() - mOfdView.getContentRect().height()));
        } else {
            start = mOfdView.getPagePivotX(Math.abs(mOfdView.getCurrentXOffset()));
            end = mOfdView.getPagePivotX(Math.abs(mOfdView.getCurrentXOffset() - mOfdView.getContentRect().width()));
        }
        // end is inclusive.
        for (int i = start; i < end + 1; i++) {
            if (pageStrokesChange.contains(i)) {//当前页面有改变数据 则进行导出到数据信息到缓存空间
                float width = 0f, height = 0f, leftX = 0f, topY = 0f;//页面信息
                float[] pageWH = mOfdView.getMapOptimalPagesWH().get(i);
                if (pageWH == null) {
                    continue;
                }
                if (mOfdView.isSwipeVertical()) {
                    //竖直滑动 列数
                    topY = mOfdView.getVerticalPageTop(i);//获取每页数据顶部位置
                    // width and height hold the right and bottom edges, not sizes.
                    height = topY + mOfdView.toCurrentScale(pageWH[1]);
                    leftX = mOfdView.calculateGabW(i, true);
                    width = leftX + mOfdView.toCurrentScale(pageWH[0]);
                } else {
                    //水平滑动 行数
                    leftX = mOfdView.getHorizontalPageLeft(i);
                    leftX += mOfdView.calculateGabW(i, true);
                    topY = mOfdView.calculateGabW(i, false);
                    height = topY + mOfdView.toCurrentScale(pageWH[1]);
                    width = leftX + mOfdView.toCurrentScale(pageWH[0]);
                }
                float sx = 0f, sy = 0f, cx = 1f, cy = 1f;
                if (offsetX > leftX) {
                    sx = (offsetX - leftX) / mOfdView.toCurrentScale(pageWH[0]);
                    leftX = offsetX;
                }
                if (offsetX + mOfdView.getContentRect().width() < width) {
                    cx = 1 - (width - offsetX - mOfdView.getContentRect().width()) / mOfdView.toCurrentScale(pageWH[0]);
                    width = offsetX + mOfdView.getContentRect().width();
                }
                if (offsetY > topY) {
                    sy = (offsetY - topY) / mOfdView.toCurrentScale(pageWH[1]);
                    topY = offsetY;
                }
                if (offsetY + mOfdView.getContentRect().height() < height) {
                    cy = 1 - (height - offsetY - mOfdView.getContentRect().height()) / mOfdView.toCurrentScale(pageWH[1]);
                    height = offsetY + mOfdView.getContentRect().height();
                }
                //导出图片的位置信息
                Rect rect = new Rect();
                rect.left = (int) leftX;
                rect.top = (int) topY;
                rect.right = (int) width;
                rect.bottom = (int) height;
                // Adding the negative scroll offset turns content coordinates into view
                // coordinates, so a left edge clipped to offsetX becomes 0.
                rect.offset((int) mOfdView.getCurrentXOffset(), (int) mOfdView.getCurrentYOffset());
                Bitmap bitmap = export(rect, rect.width(), rect.height());
                OFDRectF ofdRectF = new OFDRectF(sx, sy, cx, cy);
                PagePart pagePart = new PagePart(i, bitmap, null, ofdRectF, false, i, 0);
                mOfdView.getCacheManager().cacheEbenCache(pagePart);
            }
        }
        // Only the canvas is cleared; the map is kept so onScaleEnd can redraw at the new scale.
        clear();//批注缓存完 清除数据
    }

    @Override
    public void onScaleEnd() {
        // Drops the snapshots and redraws every stroke from the map with the new page matrices.
        mOfdView.getCacheManager().recycleEbenCache();
        insertPageData();//手动加载笔迹
    }

    @Override
    public void onScale(float scaleFactor) {

    }

    //横竖屏切换
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Clears only the canvas; the stroke map survives the configuration change.
        clear();
        mOfdView.setConfigurationChanged(true);
        super.onConfigurationChanged(newConfig);
    }

    //平移画板
    @Override
    public void moveTo(float x, float y) {

        // The transform is a pure translation; any scaling comes from the page matrices applied in
        // insertData.
        matrix.reset();
        matrix.setTranslate(x, y);
        setTransform(matrix);

        initData();
    }

    @Override
    public void moveToPre(float x, float y) {

    }

    @Override
    public void updatePathToCanvas(List<Integer> pages) {

    }

    @Override
    public void onReceiveDot(int x, int y, int pressure, int action) {

    }

    @Override
    public void onReceiveDot(Dot dot) {

    }

    @Override
    public void addPenPaths(List<OneStroke> oneStrokes) {

    }

    @Override
    public void removePenPaths(List<OneStroke> removedStroke) {

    }

    @Override
    public void releasePath() {

    }

    @Override
    public void setDefaultPen(int pen) {

    }

    @Override
    public int getDefaultPen() {
        return 0;
    }

    @Override
    public void removeAllPenTasks() {

    }

    @Override
    public void addRenderingPenTask(int page, float newZoom, float oldZoom,
                                    OFDRectF renderingRectF, OFDRectF oldreadyRectf, boolean isInit,
                                    long whoDid, boolean isReadyOver) {

    }

    @Override
    public void penMotionEvent(MotionEvent event) {

    }

    @Override
    public void eraserMotionEvent(MotionEvent event) {
        // Local erasing entry point; it uses mPage and offsets from the last onTouchEvent.
        eraserEvent(event);
    }

    @Override
    public void removeMultiFingerPenPath() {

    }

    @Override
    public List<OneStroke> getPenPaths() {
        return null;
    }

    @Override
    public void setSideKeyEnable(boolean enable) {
        // Selection items are always hidden, whatever value enable has.
        super.setSideKeyEnable(enable);
        super.setSelectionItemVisible(false, false, false, false);
    }

    @Override
    public void setOnOFDViewTouchListener(OnOFDViewTouchListener mOnOFDViewTouchListener) {

    }

    @Override
    public void setOnPenWriteListener(OnPenWriteListener mOnPenWriteListener) {

    }

    @Override
    public void setOnEraserListener(OnEraserListener mOnEraserListener) {

    }

    @Override
    public void setOneStrokeChangeListener(OneStrokeChangeListener oneStrokeChangeListener) {

    }

    @Override
    public void setOnWriteListener(OnWriteListener listener) {
        this.mOnWriteListener = listener;
    }

    public OnWriteListener getOnWriteListener() {
        return this.mOnWriteListener;
    }

    /**
     * Removes each listed stroke from the list of its own page, matched by equals. Unlike the
     * eraser, it does not follow connect pages, so every page copy must be in the list, as in the
     * entries built by onStrokeEnd and removePenPath. It then persists and redraws.
     */
    public void removeStrokes(List<EbenStroke> ebenStrokes) {
        if (ebenStrokes != null) {
            EbenStroke ebenStroke = null;
            List<EbenStroke> strokes = null;
            for (int i = 0; i < ebenStrokes.size(); i++) {
                ebenStroke = ebenStrokes.get(i);
                int page = ebenStroke.getPage();
                strokes = mExportDates.get(page);
                if (strokes != null) {
                    strokes.remove(ebenStroke);
                }
            }
        }
        onStrokeChange();
        insertPageData();//手动加载笔迹
    }

    /**
     * Appends each stroke to its page, creating missing lists. It changes neither
     * pageStrokesChange nor penId. It then persists and redraws.
     */
    public void addStrokes(List<EbenStroke> ebenStrokes) {
        if (ebenStrokes != null) {
            EbenStroke ebenStroke = null;
            List<EbenStroke> strokes = null;
            for (int i = 0; i < ebenStrokes.size(); i++) {
                ebenStroke = ebenStrokes.get(i);
                int page = ebenStroke.getPage();
                strokes = mExportDates.get(page);
                if (strokes == null) {
                    strokes = new ArrayList<>();
                    mExportDates.put(page, strokes);
                }
                strokes.add(ebenStroke);
            }
        }
        onStrokeChange();
        insertPageData();//手动加载笔迹
    }


    private void onStrokeChange() {
        // Every change to the map funnels through here to persist it.
        serializablePenPath();
    }

    /**
     * 对笔迹点的值进行本地化缓存操作
     */
    public void serializablePenPath() {
        if (mOfdView.isCachePen() && mOfdView.getDocument() != null) {
            Map<Integer, List<EbenStroke>> snapshot = new HashMap<>();
            for (Map.Entry<Integer, List<EbenStroke>> entry : mExportDates.entrySet()) {
                List<EbenStroke> value = entry.getValue();
                snapshot.put(entry.getKey(), value == null ? null : new ArrayList<>(value));
            }
            mPendingSave.set(snapshot);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mSaveLock) {
                        Map<Integer, List<EbenStroke>> data = mPendingSave.getAndSet(null);
                        if (data == null) {
                            return;
                        }
                        if (mOfdView.getOnPenCacheListener() != null) {
                            mOfdView.getOnPenCacheListener().cacheEbenPens(data);
                        } else {
                            String path = mOfdView.getDocument().getFilePath();
                            if (TextUtils.isEmpty(path)) {
                                path = mOfdView.getCachePenUUID();
                            }
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }
                            ObjectSaveUtils.savePenObject(mOfdView.getContext(), path, data);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Reads back what serializablePenPath wrote, using the same listener-then-path order. Returns
     * null when no path is set. loadComplete calls it from a worker thread.
     */
    public Map<Integer, List<EbenStroke>> unSerializablePenPath(Document document) {
        if (mOfdView.getOnPenCacheListener() != null) {
            return mOfdView.getOnPenCacheListener().insertEbenPens();
        } else {
            String path = document.getFilePath();
            if (TextUtils.isEmpty(path)) {
                path = mOfdView.getCachePenUUID();
            }
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            Map<Integer, List<EbenStroke>> ebenPenObject = ObjectSaveUtils.getEbenPenObject(mOfdView.getContext(), path);
            return ebenPenObject;
        }
    }

    //非论何时导出的数据 都是path基准值 并不是现实的值
    private Map<Integer, ExportData[]> exportDate(OFDView mOfdView) {
        Map<Integer, ExportData[]> dates = new HashMap<>();
        ExportData[] ink;
        float width = 0f, height = 0f, leftX = 0f, topY = 0f;//页面信息
        float pageRadio;//画布非当前要缩放进行转换
        for (int i = 0, pageCount = pageStrokesChange.size(); i < pageCount; i++) {
            int page = pageStrokesChange.get(i);
            pageRadio = mOfdView.getPageRadio(page);
            float[] pageWH = mOfdView.getMapOptimalPagesWH().get(page);
            if (pageWH == null) {
                return dates;
            }
            if (mOfdView.isSwipeVertical()) {
                //竖直滑动 列数
                topY = mOfdView.getVerticalPageTop(page);//获取每页数据顶部位置
                height = topY + mOfdView.toCurrentScale(pageWH[1]);
                leftX = mOfdView.calculateGabW(page, true);
                width = leftX + mOfdView.toCurrentScale(pageWH[0]);
            } else {
                //水平滑动 行数
                leftX = mOfdView.getHorizontalPageLeft(page) + mOfdView.calculateGabW(page, true);
                topY = mOfdView.calculateGabW(page, false);
                width = leftX + mOfdView.toCurrentScale(pageWH[0]);
                height = topY + mOfdView.toCurrentScale(pageWH[1]);
            }
            RectF rectF = new RectF(leftX, topY, width, height);
            RectF rectF1 = new RectF(leftX, topY, width, height);
            PennableLayout.SelectMode selectedMode = PennableLayout.SelectMode.MOSTLY_IN;
            // MOSTLY_IN keeps a stroke that only touches a neighbouring page from being exported
            // with this one.
            if (select(rectF, selectedMode).length != 0) {
                ink = exportData(rectF1);
                dates.put(page, ink);
                //通过上面获取的Path不是正式的path，需要转换成正式的，还原等比例缩放 平移
                Matrix matrix = new Matrix();
                mOfdView.getMatrix(page).invert(matrix);
                DataUtils.transform(ink, matrix);
                //转换之后修改线条的宽度
                for (int j = 0; j < ink.length; j++) {
                    ((ExportStrokes) (ink[j])).setWidth(ink[j].getWidth() / pageRadio);
                }
            }
        }
        return dates;
    }

    /**
     * 按页重新插入记录的笔迹，同一id的笔迹只插入一次
     */
    public void insertPageData() {
        Map<Integer, List<EbenStroke>> map = new HashMap<>();
        List<Long> lists = new ArrayList<>();//用于记录已经添加的
        Set<Map.Entry<Integer, List<EbenStroke>>> entrySet = mExportDates.entrySet();
        for (Map.Entry<Integer, List<EbenStroke>> entry : entrySet) {
            List<EbenStroke> strokes = new ArrayList<>();
            List<EbenStroke> ebenStrokes = entry.getValue();
            if (ebenStrokes != null) {
                for (EbenStroke ebenStroke : ebenStrokes) {
                    if (!lists.contains(ebenStroke.getId())) {
                        strokes.add(ebenStroke);
                        lists.add(ebenStroke.getId());
                    }
                }
            }
            map.put(entry.getKey(), strokes);
        }
        Map<Integer, ExportData[]> insertDates = DataUtils.mapEbenStrokesToExportData(map);
        // The canvas is cleared right before inserting, so nothing is drawn twice.
        clear();
        insertData(insertDates);
    }

    //按页插入笔迹，插入时按页面的矩阵和缩放比例转换坐标和线宽
    public void insertData(Map<Integer, ExportData[]> dates) {
        if (dates == null) {
            return;
        }
        for (int page : dates.keySet()) {
            float pageRadio = mOfdView.getPageRadio(page);
            Matrix matrix = mOfdView.getMatrix(page);
            ExportData[] datas = dates.get(page);
            //转 path 的值 变成终态的 eben使用的坐标
            DataUtils.transform(datas, matrix);
            for (int i = 0; i < datas.length; i++) {
                datas[i].getData().toString().hashCode();
                StrokesNode strokesNode = GraphicsNodeFactory.newStrokesNode();//笔迹
                strokesNode.setStrokeData((Strokes) datas[i].getData());
                strokesNode.setAttribute(new StrokeWidth(datas[i].getWidth() * pageRadio));
                strokesNode.setAttribute(new ForegroundColor(datas[i].getColor()));
                add(strokesNode);
            }
        }
    }
}
