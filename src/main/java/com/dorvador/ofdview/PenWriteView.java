/*
 * A FrameLayout that hosts handwriting on top of an OFDView and forwards almost every IPenWrite
 * call to one PenDraw built in the constructor. The view supplies what PenDraw needs from Android:
 * touch events, the Canvas in onDraw, attach and detach lifecycle, and hops to the UI thread for
 * dots from external pens. An executor created with the view is handed to PenDraw on attach and
 * shut down on detach. Several IPenWrite methods are left empty here and have no effect.
 */
package com.dorvador.ofdview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.huawei.stylus.penengine.estimate.HwStrokeEstimate;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.pen.PenDraw;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.Utils;
import com.tqltech.tqlpencomm.bean.Dot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PenWriteView extends FrameLayout implements IPenWrite {
    private static final String TAG = "PenWriteView";
    /**
     * Host view; loadComplete asks it whether pen strokes are cached before restoring any.
     */
    private OFDView mOfdView;
    /**
     * Holds all stroke state and drawing logic; the delegating methods below do nothing except
     * forward to it.
     */
    private PenDraw penDraw;
    /**
     * 手绘笔输入需要OFDView开启
     */
    protected boolean isOpenHanwangWrite;
    /**
     * Compared with 2 in onTouchEvent, where that value makes touch handling depend on
     * isOpenHanwangWrite.
     */
    private int deviceType;
    /**
     * Cached thread pool owned by this view; PenDraw receives it in initRender on attach, and
     * onDetachedFromWindow shuts it down.
     */
    private ExecutorService mExecutorService;

    public PenWriteView(OFDView ofdView, Context context) {
        this(ofdView, context, null, 0);
    }


    public PenWriteView(OFDView ofdView, Context context, int deviceType) {
        this(ofdView, context, null, deviceType);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     * @param deviceType
     */
    public PenWriteView(OFDView ofdView, Context context, AttributeSet attrs, int deviceType) {
        super(context, attrs);
        this.mOfdView = ofdView;
        // FrameLayout skips onDraw by default; clearing this flag is what lets onDraw, and thus
        // PenDraw's drawing, run.
        setWillNotDraw(false);
        this.deviceType = deviceType;
        // PenDraw receives both the host OFDView and this view, so it can reach back to either
        // one.
        penDraw = new PenDraw(mOfdView,this, deviceType);
        mExecutorService = Executors.newCachedThreadPool();
        // On devices matched by Utils.isEbenDevice, or whose Build.DEVICE equals HMW ignoring
        // case, PenDraw is switched to history pen events.
        if (Utils.isEbenDevice()||"HMW".equalsIgnoreCase(Build.DEVICE)) {
            penDraw.setHistoryPenEvent(true);
        }
    }


    /**
     * 笔迹刷新
     * @param page
     */
    @Override
    public void updatePathToCanvas(List<Integer> page) {
        penDraw.updatePathToCanvas(page);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 设备类型2为手写设备，需开启手写输入才处理触摸
        if (this.deviceType == 2) {
            // Returning false leaves the event unconsumed, so Android offers it to the views
            // beneath this layer instead.
            if (!isOpenHanwangWrite) {
                return false;
            }
        }
        return penDraw.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Render setup happens only once the view is attached, using the view's executor, which is
        // recreated here if an earlier detach shut it down.
        if (mExecutorService.isShutdown()) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        penDraw.initRender(mExecutorService);
    }

    @Override
    protected void onDraw(Canvas canvas) {
            penDraw.onDraw(canvas);
    }

    @Override
    public void redraw() {
        // invalidate must be called on the UI thread, while postInvalidate queues the redraw from
        // any thread, so redraw may be called from worker threads.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public ViewParent getParentView() {
        return super.getParent();
    }

    @Override
    public void setPaintColor(int type, int color) {
        penDraw.setPaintColor(type, color);
    }

    @Override
    public int getPaintColor(int type) {
        return penDraw.getPaintColor(type);
    }

    @Override
    public void setPaintWidth(int type, float width) {
        penDraw.setPaintWidth(type, width);
    }

    @Override
    public float getPaintWidth(int type) {
        return penDraw.getPaintWidth(type);
    }

    @Override
    public void setEnableEraser(boolean enabled) {
        penDraw.setEnableEraser(enabled);
    }

    @Override
    public boolean isEnableEraser() {
        return penDraw.isEnableEraser();
    }

    @Override
    public void removeMultiFingerPenPath() {
        penDraw.removeMultiFingerPenPath();
    }

    @Override
    public List<OneStroke> getPenPaths() {
        return penDraw.getPenPaths();
    }

    @Override
    public void onReceiveDot(final Dot dot) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                penDraw.onReceiveDot(dot);
            }
        });
    }

    @Override
    public void onReceiveDot(final int x, final int y, final int pressure, final int page) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                penDraw.onReceiveDot(x, y, pressure, page);
            }
        });
    }

    /**
     * Unlike both onReceiveDot variants, this one calls PenDraw directly on the caller's thread.
     */
    public void onReceiveRealDot(float offsetX, float offsetY, float pressure, String pageId, int type){
        penDraw.onReceiveRealDot(offsetX, offsetY, pressure, pageId, type);
    }

    @Override
    public void removePenPaths(List<OneStroke> oneStrokes) {
        penDraw.removePenPaths(oneStrokes);
    }

    @Override
    public void addPenPaths(List<OneStroke> oneStrokes) {
        // Passes false as PenDraw's second argument, whereas loadComplete passes true when it
        // restores cached strokes.
        penDraw.addPenPaths(oneStrokes,false);
    }

    @Override
    public void clearPath() {
        penDraw.clearPath(false);
    }

    @Override
    public void releasePath() {
        penDraw.releasePath();
    }

    @Override
    public void penMotionEvent(MotionEvent event) {
        penDraw.penMotionEvent(event);
    }

    @Override
    public void moveTo(float x, float y) {
        penDraw.moveTo(x, y);
    }

    /**
     * Empty: pre-positioning has no effect in this implementation.
     */
    @Override
    public void moveToPre(float x, float y) {

    }

    /**
     * Scale callbacks are accepted but ignored here.
     */
    @Override
    public void onScale(float currentSpanX) {

    }

    @Override
    public void onScaleBegin() {

    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public void eraserMotionEvent(MotionEvent event) {
        penDraw.eraserMotionEvent(event);
    }

    @Override
    public void setDefaultPen(int penType) {
        penDraw.setDefaultPen(penType);
    }

    @Override
    public int getDefaultPen() {
        return penDraw.getDefaultPen();
    }

    @Override
    public boolean isReadOnlyMode() {
        return penDraw.isReadOnlyMode();
    }

    @Override
    public void setReadOnlyMode(boolean mode) {
        penDraw.setReadOnlyMode(mode);
    }

    @Override
    public void setPenToFinger(boolean penToFinger) {
        penDraw.setPenToFinger(penToFinger);
    }

    @Override
    public boolean isPenToFinger() {
        return penDraw.isPenToFinger();
    }

    @Override
    public void setWriteTouchMode(int mode) {
        penDraw.setWriteTouchMode(mode);
    }

    @Override
    public void loadComplete(final Document document) {
        // Restoring runs only when the host caches pen strokes; otherwise loadComplete does
        // nothing.
        if (mOfdView.isCachePen()) {
            // Deserialization runs on a new plain thread rather than the view's executor, and only
            // the resulting strokes are handed to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<OneStroke> oneStrokes = penDraw.unSerializablePenPath(document);
                    // A null or empty result skips the UI hop entirely, so nothing is added or
                    // redrawn.
                    if (oneStrokes != null && oneStrokes.size() > 0) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes true here, unlike addPenPaths, which passes false for
                                // strokes added by callers.
                                penDraw.addPenPaths(oneStrokes, true);
                                // Collects one page number per stroke, duplicates included. For
                                // example, three strokes on page 2 give [2, 2, 2], so only pages
                                // that received strokes are refreshed.
                                List<Integer> integers = new ArrayList<>();
                                for (int i = 0; i < oneStrokes.size(); i++) {
                                    integers.add(oneStrokes.get(i).getPage());
                                }
                                updatePathToCanvas(integers);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public int getWriteTouchMode() {
        return penDraw.getWriteTouchMode();
    }

    /*
     * @param page        笔迹所在页码
     * @param dx        exClipPoint.x, 吸附过来的dx
     * @param dy        exClipPoint.y, 吸附过来的dy
     * @param oldClip   坐标系转换到EXThumView的透明区域
     * @param bounds    pageRect
     * @param isHardPen 是否是点阵笔
     * @param lastUpTime        如果是一笔写完，那么最后一个点的eventTime为抬笔时间；否则传0
     */
    @Override
    public void addRenderingPenTask(int page, float dx, float dy, OFDRectF oldClip, OFDRectF bounds,
                                    boolean isHardPen, long lastUpTime, boolean isSaveMode) {
        penDraw.addRenderingPenTask(page, dx, dy, oldClip, bounds, isHardPen, lastUpTime, isSaveMode);
    }

    @Override
    public void removeAllPenTasks() {
        penDraw.removeAllPenTasks();
    }

    @Override
    public boolean isPenWriteTouch() {
        return penDraw.isPenWriteTouch();
    }

    @Override
    public boolean isFingerWriteTouch() {
        return penDraw.isFingerWriteTouch();
    }

    /**
     * Eraser and taskbar icon switches are accepted but ignored.
     */
    @Override
    public void setEbenEraser(boolean mode) {
    }

    @Override
    public void showEbenPenIconOnTaskBar(boolean mode) {
    }

    /**
     * View被隐藏或显示了
     *
     * @param changedView
     * @param visibility
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        // HwStrokeEstimate comes from a Huawei stylus library. Catching NoClassDefFoundError lets
        // the view run where that library is absent, and any other failure is only logged.
        try {
            Activity activity = (Activity) getContext();
            // Android also calls this when an ancestor's visibility changes. Only VISIBLE pushes
            // the display refresh rate, so each new showing picks up the current rate.
            if (visibility == View.VISIBLE && activity != null && activity.getWindowManager() != null) {
                HwStrokeEstimate.setRefreshRate(activity.getWindowManager().getDefaultDisplay().getRefreshRate());
            }
        } catch (NoClassDefFoundError | Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // PenDraw is released before the executor stops; shutdown lets queued tasks finish but
        // rejects new ones.
        try {
            Logger.i(TAG,"onDetachedFromWindow: ");
            penDraw.onDetachedFromWindow();
            mExecutorService.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when cleanup throws, because the exceptions are caught above.
        super.onDetachedFromWindow();
    }

    @Override
    public List<OFDAnnotation> savePenAnnotation(boolean isSave) {
        // The flag passes straight to PenDraw, which builds the annotation list.
        return penDraw.savePenAnnotation(isSave);
    }

    @Override
    public boolean isPenNoSave() {
        return penDraw.isPenNoSave();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only the default handling runs; no pen state reacts to configuration changes here.
        super.onConfigurationChanged(newConfig);
    }

    public void setOnOFDViewTouchListener(OnOFDViewTouchListener onOFDViewTouchListener) {
        penDraw.setOnOFDViewTouchListener(onOFDViewTouchListener);
    }

    @Override
    public void setOnWriteListener(OnWriteListener onWriteListener) {
        penDraw.setOnWriteListener(onWriteListener);
    }

    @Override
    public void setOnPenWriteListener(OnPenWriteListener onPenWriteListener) {
        penDraw.setOnPenWriteListener(onPenWriteListener);
    }

    @Override
    public void setOneStrokeChangeListener(OneStrokeChangeListener onOneStrokeChangeListener) {
        penDraw.setOneStrokeChangeListener(onOneStrokeChangeListener);
    }

    @Override
    public void setOnEraserListener(OnEraserListener onEraserListener) {
        penDraw.setOnEraserListener(onEraserListener);
    }

    /**
     * Not part of IPenWrite, so callers need a PenWriteView reference to reach it.
     */
    public void optimizeHuaweiNoBluetooth(boolean use) {
        penDraw.optimizeHuaweiNoBluetooth(use);
    }

    /**
     * The side key setting is accepted but ignored.
     */
    @Override
    public void setSideKeyEnable(boolean enabled) {

    }
}
