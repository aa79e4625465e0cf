/*
 * Routes the view's raw touch events either to annotation handling or to pan, fling, zoom and
 * page-turn logic. onGestureTouch runs first on every event and decides whether AnnotationManager
 * takes it. That happens when an annotation is being operated, when a long press has taken over
 * the gesture, or when pen or finger writing is active. Any event not consumed there goes to the
 * ScaleGestureDetector and GestureDetector, whose callbacks below move, zoom and page the view
 * through OFDViewCore. Flags and timers set on earlier events of a gesture steer the later ones.
 * They are reset on ACTION_UP/ACTION_CANCEL, when stopScrolling fires onScrollEnd to settle the
 * page.
 */
package com.dorvador.ofdview.content;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.MathUtils;
import com.dorvador.ofdview.tools.ToastUtil;
import com.dorvador.ofdview.tools.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is the listener for both detectors it creates. Its callbacks are reached only
 * through the events onGestureTouch passes to those detectors.
 */
public class TouchContentManager implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = "DragPinchManager";

    private OFDViewCore mOfdViewCore;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private boolean mEnabledScale = true;//启用缩放
    private boolean mLockPage = false;//禁止翻页
    private boolean mEnabledScroll = true;//启用滑动

    /**
     * Set true by onScroll and false by onScaleBegin and stopScrolling. stopScrolling calls
     * onScrollEnd only when this is true, so a tap never settles pages.
     */
    private boolean mIsScrolling = false;//当前是否正在滑动
    private boolean mIsScaling = true;//是否处于缩放操作

    /**
     * When true in writing or delete modes, events skip AnnotationManager and go to the detectors.
     * It is set by a second pointer or by onScale, and cleared on the next ACTION_DOWN in those
     * modes or by stopScrolling.
     */
    private boolean mIsMultiPointFinger = false;//是否为多点手指
    /**
     * Set on the UI thread when the long-press timer fires once the press outlasts the timeout.
     * While true, every event goes to AnnotationManager and is consumed. It is cleared on
     * ACTION_UP or ACTION_CANCEL.
     */
    private boolean mIsLongClickModule = false;//是否为长按事件
    /**
     * Set on ACTION_DOWN (and again in onDown) when an operate point or note button is hit. It
     * keeps the whole gesture out of annotation routing until ACTION_UP/ACTION_CANCEL clears it.
     */
    private boolean mClickOperate = false;//是否点击到操作模块

    /**
     * Stays true for one long-press timeout after a press on the operated annotation's boundary. A
     * release inside that window, with less than 20 px of travel, counts as a click on the
     * annotation.
     */
    private boolean mClickBoundary = false;//是否点击到边缘线
    private Timer mClickBoundaryTimer;

    /**
     * Cleared when the long-press timer hands the gesture to AnnotationManager. This stops the
     * following onSingleTapUp from also placing something in modes 27 and 33.
     */
    private boolean mIsOnSingleTap = true;
    /**
     * Down position of the current gesture. It is the reference for the 20 px move tolerance and
     * for the long-press text hit test.
     */
    float mStartX = 0;
    float mStartY = 0;
    /**
     * Pending long-press timer. It is cancelled by a second pointer, a move beyond 20 px,
     * ACTION_UP, or an annotation in operation.
     */
    Timer mTimer = null;

    public AnnotationManager mAnnotationManager;

    private boolean mAnnotationMode;

    /**
     * Set when scrolling is disabled and a one-finger drag is forwarded to the external
     * OnScrollListener. Until stopScrolling clears it, scale callbacks refuse to act, flings go to
     * the same listener, and onScrollEnd skips page settling.
     */
    private boolean mIsSingleScroll;//当页面不启用scroll时，单页面是否在滑动
    /**
     * Sum of horizontal scroll distances since the last onScrollEnd. onScrollEnd uses its sign to
     * pick the turn direction, or passes it to rectifyScrollPage, then resets it to 0.
     */
    private float mScrollX;

    /**
     * Both multi-finger flags block forwarding to the external scroll listener. They are reset on
     * every ACTION_UP/ACTION_CANCEL.
     */
    private boolean misMultiScale;//是否是多点缩放
    private boolean misMultiScroll;//是否为多指滑动
    /**
     * 靠近屏幕左边触摸
     */
    public static final byte AREA_LEFT = 00;

    /**
     * 屏幕中间触摸
     */
    public static final byte AREA_MIDDLE = 01;

    /**
     * 靠近右边触摸
     */
    public static final byte AREA_RIGHT = 02;

    /**
     * 未知的区域
     */
    public static final byte AREA_UNKNOWN = 03;

    /**
     * Both detectors report to this object, so their callbacks below run only when onGestureTouch
     * passes them events.
     */
    public TouchContentManager(OFDViewCore ofdViewCore) {
        mOfdViewCore = ofdViewCore;
        mGestureDetector = new GestureDetector(mOfdViewCore.getContext(), this);
        mScaleGestureDetector = new ScaleGestureDetector(mOfdViewCore.getContext(), this);
        mAnnotationManager = new AnnotationManager(mOfdViewCore);
    }

    /**
     * 处理手势事件
     */
    public boolean onGestureTouch(MotionEvent event) {
        // Routing is chosen by the tool of pointer 0 only. A second pointer with another tool does
        // not change which branch handles the gesture.
        int toolType = event.getToolType(0);
        // These hit tests repeat onDown's so that mClickOperate is already set when the annotation
        // condition below is tested for this same ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOfdViewCore.getOperateUIMode() == 2 && mOfdViewCore.clickOperatePoint(event, false)) {
                mClickOperate = true;
            }
            if (mOfdViewCore.clickNoteButton(event, false)) {
                mClickOperate = true;
            }
            if (mOfdViewCore.getAnnotationModel() != null && !mClickOperate) {
                mAnnotationManager.judgeAnnotationOperationPoint(event);
            }
        }
        // isNo and isNoSave let annotation routing run even in read-only mode, for the current
        // model's mode or the view mode listed.
        AnnotationModel temAnnotationModel = mOfdViewCore.getAnnotationModel();
        boolean isNo = (temAnnotationModel != null && temAnnotationModel.getMode() == OFDView.MODE_SELECT_TEXT) || mOfdViewCore.getMode() == OFDView.MODE_RECT_SCALE;
        boolean isNoSave = temAnnotationModel != null && Utils.isNoteMode(temAnnotationModel.getMode());

        //是否是手指书写或手指删除
        boolean isFingerWrite = mOfdViewCore.isWriteMode(mOfdViewCore.getMode()) && !mOfdViewCore.isFingerWriteTouch() && toolType == MotionEvent.TOOL_TYPE_FINGER;
        boolean isFingerDelete = mOfdViewCore.getMode() == OFDView.MODE_ERASER && !mOfdViewCore.isFingerWriteTouch() && toolType == MotionEvent.TOOL_TYPE_FINGER;

        //是否是手笔书写或笔删除
        boolean isPenWrite = mOfdViewCore.isWriteMode(mOfdViewCore.getMode()) && !mOfdViewCore.isPenWriteTouch() && toolType == MotionEvent.TOOL_TYPE_STYLUS;
        boolean isPenDelete = mOfdViewCore.getMode() == OFDView.MODE_ERASER && !mOfdViewCore.isPenWriteTouch() && toolType == MotionEvent.TOOL_TYPE_STYLUS;

        // An eraser-type tool is routed here only while isEnableEraser() is false. Mouse and
        // unknown tools never are.
        if ((!mOfdViewCore.isReadOnlyMode() || isNo || isNoSave)
                && mAnnotationMode
                && !isFingerWrite
                && !isFingerDelete
                && !isPenWrite
                && !isPenDelete
                && !mClickOperate //点击操作模块
                && (toolType == MotionEvent.TOOL_TYPE_FINGER
                || toolType == MotionEvent.TOOL_TYPE_STYLUS
                || (!mOfdViewCore.isEnableEraser() && toolType == MotionEvent.TOOL_TYPE_ERASER))
        ) {

            // While an annotation is being operated, any pending long press is dropped. Every
            // event is consumed at the end of this block, so the view cannot pan or zoom
            // meanwhile.
            if (mAnnotationManager.mOperation) {//正在操作批注
                mIsLongClickModule = false;
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (mOfdViewCore.getOperateUIMode() == 2) { //点击到边界上面
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mIsOnSingleTap = true;
                            mStartX = event.getX();
                            mStartY = event.getY();
                            // An operation point of -1 or -2, as set by
                            // judgeAnnotationOperationPoint on down, marks a press on the boundary
                            // rather than on a handle.
                            if (mAnnotationManager.mOperation && (mAnnotationManager.mOperationPoint == -1 || mAnnotationManager.mOperationPoint == -2)) {
                                mClickBoundary = true;
                                // The Timer thread clears the flag after the long-press timeout,
                                // so a press held longer is not treated as a click.
                                final Timer boundaryTimer = new Timer();
                                mClickBoundaryTimer = boundaryTimer;
                                mClickBoundaryTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        mClickBoundary = false;
                                        boundaryTimer.cancel();
                                    }
                                }, mOfdViewCore.getLongPressTimeout());
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // The flag is cleared before the check below, so AnnotationManager
                            // still receives this ACTION_UP.
                            if (mClickBoundaryTimer != null) {
                                mClickBoundaryTimer.cancel();
                                mClickBoundaryTimer = null;
                            }
                            if (mClickBoundary) {
                                mClickBoundary = false;
                                if (temAnnotationModel != null) {
                                    mOfdViewCore.onInterceptClickAnnotEvent(temAnnotationModel); //通知外部点击到批注
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Straight-line distance from the down point. A move of (12, 16) gives
                            // exactly 20, which is not above 20, so it still counts as a click.
                            double moveDis = Math.sqrt((event.getX() - mStartX) * (event.getX() - mStartX) + (event.getY() - mStartY) * (event.getY() - mStartY));
                            if (moveDis > 20) { //移动超出范围则不算点击边界
                                if (mClickBoundaryTimer != null) {
                                    mClickBoundaryTimer.cancel();
                                    mClickBoundaryTimer = null;
                                }
                                mClickBoundary = false;
                            }

                            break;
                    }
                }
                // While a boundary click is still possible, the press is withheld from
                // AnnotationManager so that it does not start dragging or resizing the annotation.
                if (!mClickBoundary) {
                    mAnnotationManager.onFingerTouch(event);
                }
                return true;
            } else if (mOfdViewCore.isLongPressOperateAnno() && !mOfdViewCore.isWriteMode(mOfdViewCore.getMode()) && mOfdViewCore.getMode() != OFDView.MODE_ERASER) {//非书写模式
                // A second pointer cancels the long press. It also hides the magnifier and drops
                // the current annotation model, leaving the gesture to pinch handling.
                if (event.getPointerCount() > 1) {
                    mIsLongClickModule = false;
                    mOfdViewCore.updateMagnifier(null, 0, 0);
                    mOfdViewCore.setAnnotationModel(null);
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsOnSingleTap = true;
                        // The copy keeps the down coordinates for the timer task, which runs
                        // after this dispatch has returned.
                        MotionEvent downEvent = MotionEvent.obtain(event);
                        mStartX = event.getX();
                        mStartY = event.getY();
                        final Timer longPressTimer = new Timer();
                        mTimer = longPressTimer;
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The timeout is handled on the UI thread, and only while this
                                // timer is still the pending one.
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    mOfdViewCore.post(this);
                                    return;
                                }
                                if (mTimer != longPressTimer) {
                                    return;
                                }
                                int mode = mOfdViewCore.getMode();
                                // For modes outside this list, a long press always hands the
                                // gesture to AnnotationManager. For the listed modes, it does so
                                // only when the down point lies on text.
                                if (mode != OFDView.MODE_HIGH_LIGHT && mode != OFDView.MODE_UNDER_LINE && mode != OFDView.MODE_DELETE_LINE && mode != OFDView.MODE_WAVE_LINE && mode != OFDView.MODE_REPLACE && mode != OFDView.MODE_INSERT
                                        && mode != OFDView.MODE_SWAP_ADJOIN && mode != OFDView.MODE_SWAP_NO_ADJOIN && mode != OFDView.MODE_REVISE_HIGH_LIGHT && mode != OFDView.MODE_REVISE_DELETE_LINE && mode != OFDView.MODE_REVISE_INSERT && mode != OFDView.MODE_REVISE_REPLACE
                                        && mode != OFDView.MODE_REVISE_MOVE_OUT && mode != OFDView.MODE_REVISE_MOVE_IN) {
                                    // A synthetic ACTION_CANCEL resets GestureDetector, so it does
                                    // not also report a long press, scroll or tap for this gesture
                                    // once AnnotationManager owns it.
                                    MotionEvent cancelEvent = MotionEvent.obtain(0, 0, 0, 0, 0, 0);
                                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                                    mGestureDetector.onTouchEvent(cancelEvent);
                                    mIsLongClickModule = true;
                                    mIsOnSingleTap = false;
                                    mAnnotationManager.onFingerTouch(downEvent);
                                } else {
                                    // The down point is shifted into content-rect coordinates, as
                                    // onSingleTapUp does, before the text hit test.
                                    MotionEvent aEvent = MotionEvent.obtain(0, 0, 0, mStartX, mStartY, 0);
                                    RectF rectF = mOfdViewCore.getContentRect();
                                    aEvent.offsetLocation(-rectF.left, -rectF.top);
                                    List<OFDText> downText = mAnnotationManager.getDownText(aEvent);
                                    if (downText != null && downText.size() > 0) {
                                        MotionEvent acEvent = MotionEvent.obtain(0, 0, 0, 0, 0, 0);
                                        acEvent.setAction(MotionEvent.ACTION_CANCEL);
                                        try {
                                            mGestureDetector.onTouchEvent(acEvent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        mIsLongClickModule = true;
                                        mIsOnSingleTap = false;
                                        mAnnotationManager.onFingerTouch(downEvent);
                                    }

                                }
                            }
                        }, mOfdViewCore.getLongPressTimeout());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Releasing before the timeout just cancels the timer. Releasing after a
                        // takeover delivers the ACTION_UP to AnnotationManager.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        if (mIsLongClickModule)
                            mAnnotationManager.onFingerTouch(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        double moveDis = Math.sqrt((event.getX() - mStartX) * (event.getX() - mStartX) + (event.getY() - mStartY) * (event.getY() - mStartY));
                        // Moving more than 20 px before the timeout cancels the long press, so the
                        // drag stays a scroll.
                        if (moveDis > 20) {
                            if (mTimer != null) {
                                mTimer.cancel();
                                mTimer = null;
                            }
                        }
                        if (mIsLongClickModule) {
                            mAnnotationManager.onFingerTouch(event);
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            mTimer = null;
                        }
                        break;
                }
                // Once taken over, events are consumed until ACTION_UP or ACTION_CANCEL, which
                // also ends the takeover.
                if (mIsLongClickModule) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        mIsLongClickModule = false;
                    return true;
                }
            } else if (mOfdViewCore.getMode() != OFDView.MODE_REVISE_INSERT && mOfdViewCore.getMode() != OFDView.MODE_REVISE_MOVE_IN
                    && (toolType == MotionEvent.TOOL_TYPE_FINGER
                    || toolType == MotionEvent.TOOL_TYPE_STYLUS
                    || (!mOfdViewCore.isEnableEraser() && toolType == MotionEvent.TOOL_TYPE_ERASER))) {
                if (mOfdViewCore.isPenModeEnableMove()) {
                    // In writing or delete modes, a second finger ends the current stroke. The
                    // rest of the gesture then goes to the detectors as a pinch or pan.
                    if (mOfdViewCore.isWriteMode(mOfdViewCore.getMode()) || mOfdViewCore.getMode() == OFDView.MODE_ERASER) { //书写模式判断是否是多指操作
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN:
                                mIsMultiPointFinger = false;
                                // Start time of the stroke's first pointer, read by the 100 ms
                                // check on ACTION_POINTER_DOWN.
                                mPenDownStartTime = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_POINTER_DOWN:
                                // Acts only on the step to two pointers. A third pointer sends no
                                // extra synthetic ACTION_UP.
                                if (event.getPointerCount() < 3) {
                                    mIsMultiPointFinger = true;
                                    long duration = System.currentTimeMillis() - mPenDownStartTime;
                                    // Synthetic ACTION_UP at pointer 0's position, so
                                    // AnnotationManager closes the stroke in progress.
                                    MotionEvent tEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_UP,
                                            event.getX(), event.getY(), event.getMetaState());
                                    // A second finger that lands within 100 ms of the first, while
                                    // finger writing is on, removes the tiny path the first finger
                                    // made. Lands at 80 ms: removed. At 150 ms: kept.
                                    if (mOfdViewCore.isWriteMode(mOfdViewCore.getMode()) && duration <= 100 && mOfdViewCore.isFingerWriteTouch())
                                        mOfdViewCore.removeMultiFingerPenPath();
                                    mAnnotationManager.onFingerTouch(tEvent);
                                }
                                break;
                        }
                    }
                }
                // Single-pointer writing is consumed here. After mIsMultiPointFinger is set, the
                // rest of the gesture reaches the detectors.
                if (!mIsMultiPointFinger) {
                    mAnnotationManager.onFingerTouch(event);
                    return true;
                }
            }
        }
        // With the stylus primary button pressed and isEbenWrite on, the scale detector is skipped
        // and retVal starts as true.
        boolean isEbenWrite = event.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY && mOfdViewCore.isEbenWrite();
        // Enable Scaling.
        boolean retVal = mEnabledScale && !mLockPage && !isEbenWrite ? mScaleGestureDetector.onTouchEvent(event) : true;
        // Both detectors see every event that reaches here. The OR keeps the scale detector's
        // result even when GestureDetector returns false.
        retVal = mGestureDetector.onTouchEvent(event) || retVal;

        // End of gesture: the per-gesture flags are cleared and stopScrolling settles the page if
        // a scroll happened.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mClickOperate = false;
            misMultiScale = false;
            misMultiScroll = false;
            stopScrolling();
        }

        return retVal;
    }

    /**
     * Set on ACTION_DOWN in writing or delete modes only.
     */
    long mPenDownStartTime;

    /**
     * Called on every ACTION_UP/ACTION_CANCEL and also public. Internal scrolling and the external
     * single-finger scroll are ended independently, and each listener hears onScrollEnd at most
     * once per gesture.
     */
    public void stopScrolling() {
        if (mIsScrolling) {
            mIsScrolling = false;
            onScrollEnd();
        }

        if (mOfdViewCore.getOnScrollListener() != null && mIsSingleScroll) {
            mIsSingleScroll = false;
            mOfdViewCore.getOnScrollListener().onScrollEnd();
        }

        mIsMultiPointFinger = false;
    }

    // MotionEvent for double tap
    MotionEvent mMotionEvent;
    float downX, downY;

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Double tap toggles zoom. Below getDoubleZoom() it animates up to it at the tap point.
        // Otherwise it animates back to max(minZoom, 1): minZoom 0.5 gives 1, minZoom 1.5 gives
        // 1.5. If the zoom came from a pinch (mMotionEvent null), resetZoomWithAnimation is used
        // instead.
        if (mOfdViewCore.isDoubleTabScale() && !mLockPage) {
            mIsScaling = true;
            setFullScreen();
            if (mEnabledScale) {
                if (mOfdViewCore.getZoom() < mOfdViewCore.getDoubleZoom()) {
                    mMotionEvent = event;
                    downX = event.getX();
                    downY = event.getY();
                    mOfdViewCore.startZoomAnimation(downX, downY, mOfdViewCore.getDoubleZoom());
                } else {
                    if (mMotionEvent != null) {
                        mOfdViewCore.startZoomAnimation(downX, downY, mOfdViewCore.getMinZoom() < 1 ? 1 : mOfdViewCore.getMinZoom());
                    } else {
                        mOfdViewCore.resetZoomWithAnimation();
                    }
                    mMotionEvent = null;
                }
            }
        }

        // The external listener is told about every double tap, even when zooming is locked or
        // disabled.
        if (mOfdViewCore.getOnDoubleTouchListener() != null) {
            mOfdViewCore.getOnDoubleTouchListener().onDoubleTouch(event);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Touching the view halts any fling. Returning true keeps GestureDetector tracking the
        // gesture.
        mOfdViewCore.stopFling();
        if (mOfdViewCore.getOperateUIMode() == 2 && mOfdViewCore.clickOperatePoint(event, false)) {
            mClickOperate = true;
        }
        if (mOfdViewCore.clickNoteButton(event, false)) {
            mClickOperate = true;
        }
        if (mOfdViewCore.getAnnotationModel() != null && !mClickOperate) {
            mAnnotationManager.judgeAnnotationOperationPoint(event);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // evsstUP is the tap shifted into content-rect coordinates for the hit tests. The original
        // event is kept for the operate-point test and for the raw-screen page-turn zones.
        MotionEvent evsstUP = MotionEvent.obtain(event);
        RectF rectF = mOfdViewCore.getContentRect();
        evsstUP.offsetLocation(-rectF.left, -rectF.top);
        if (mOfdViewCore.getOperateUIMode() == 2 && mAnnotationManager.clickOperatePoint(event, true)) {
            return true;
        }
        if (mOfdViewCore.clickNoteButton(evsstUP, true)) {
            return true;
        }
        final int mMode = mOfdViewCore.getMode();
        // Taps are checked in priority order: operate points, note button, mode-specific
        // placement, annotation mode, unsaved model, seal, annotation, action, page-turn zones,
        // and finally the single-touch listener.
        if (mIsOnSingleTap && (mMode == OFDView.MODE_INSERT_TEXT || mMode == OFDView.MODE_AREA_TEXT)) {
            if (mOfdViewCore.isSelectTapInMode() && !mOfdViewCore.isHideAnnotation() && mOfdViewCore.isEnabledClickAnnot() && mAnnotationManager.judgeClickAnnotation(evsstUP)) {
                return true;
            }
            getAnnotation(evsstUP, mMode);
            return false;
        } else if (!mOfdViewCore.isReadOnlyMode() && (mMode == OFDView.MODE_INSERT_PIC || mMode == OFDView.MODE_SIGN_PIC || mMode == OFDView.MODE_WATER_MARK || mMode == OFDView.MODE_STAMP || mMode == OFDView.MODE_SIGN_NAME || mMode == OFDView.MODE_NOTE_PEN || mMode == OFDView.MODE_NOTE_TEXT)) {
            mOfdViewCore.disappearAnnotationOperation();
            getAnnotation(evsstUP, mMode);
            return false;
        } else if (mMode == OFDView.MODE_NOTE_BOX) {
            getNoteBoxAnnotation(evsstUP);
            return false;
        }
        // In annotation mode taps do nothing further. AnnotationManager owns the touches.
        if (mAnnotationMode) {
            return false;
        }

        // With an unsaved model pending and isClickEmptySave() false, the tap is ignored so the
        // pending model is kept.
        if (!mOfdViewCore.isClickEmptySave() && mOfdViewCore.getAnnotationModel() != null && mOfdViewCore.getAnnotationModel().isNoSave()) {
            return false;
        }
        if (mOfdViewCore.isAutoValid() && mAnnotationManager.judgeClickSeal(evsstUP)) {
            return true;
        }
        if (!mOfdViewCore.isHideAnnotation() && mOfdViewCore.isEnabledClickAnnot() && mAnnotationManager.judgeClickAnnotation(evsstUP)) {
            return true;
        }

        if (mAnnotationManager.judgeClickAction(evsstUP)) {
            return true;
        }

        mOfdViewCore.disappearAnnotationOperation();
        // Tap-to-turn works only with one of the three write-device flags on, horizontal paging,
        // no scroll in progress and zoom exactly 1. The left and right thirds turn back and
        // forward, and the middle third falls through to the listener.
        if ((mOfdViewCore.isIflyetkWrite() || mOfdViewCore.isHWPaperWrite() || mOfdViewCore.isHanWangWrite()) && !mOfdViewCore.isSwipeVertical() && !mIsScrolling && mOfdViewCore.getZoom() == 1) {
            byte area = getTouchArea(mOfdViewCore, event.getRawX(), event.getRawY());
            if (area == AREA_LEFT) {
                // On the first or last page a toast is shown and the tap returns false without
                // moving.
                if (mOfdViewCore.getCurrentPage() == 0) {
                    ToastUtil.showShort(mOfdViewCore.getContext(), mOfdViewCore.getContext().getResources().getString(R.string.dorvador_str_first_page));
                    return false;
                }
                mIsScaling = false;
                mOfdViewCore.jumpTo(mOfdViewCore.getCurrentPage() - 1, false);
                setFullScreen();
                return true;
            } else if (area == AREA_RIGHT) {
                if (mOfdViewCore.getCurrentPage() == mOfdViewCore.getPageCount() - 1) {
                    ToastUtil.showShort(mOfdViewCore.getContext(), mOfdViewCore.getContext().getResources().getString(R.string.dorvador_str_last_page));
                    return false;
                }
                mIsScaling = false;
                mOfdViewCore.jumpTo(mOfdViewCore.getCurrentPage() + 1, false);
                setFullScreen();
                return true;
            }
        }
        // The single-touch listener gets the content-rect-shifted event, and only when no scroll
        // is running.
        if (!mIsScrolling && mOfdViewCore.getOnSingleTouchListener() != null) {
            mOfdViewCore.getOnSingleTouchListener().onSingleTouch(evsstUP);
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent motionEvent, float distanceX, float distanceY) {
        // With scrolling disabled, a one-finger drag goes to the external listener unless this
        // gesture already pinched or multi-scrolled. Without a listener, or once marked
        // multi-finger, execution continues to the internal scroll below.
        if (!mEnabledScroll) {
            if (motionEvent.getPointerCount() != 1 && !mIsSingleScroll) {
                misMultiScroll = true;
            } else {
                if (mOfdViewCore.getOnScrollListener() != null && !misMultiScale && !misMultiScroll) {
                    mIsSingleScroll = true;
                    mOfdViewCore.getOnScrollListener().onScroll(downEvent, motionEvent, distanceX, distanceY);
                    return false;
                }
            }
        }
        if (mLockPage) {
            return false;
        }
        // Later steps read distance[] rather than the raw parameters, so any change
        // startNestedScroll makes to the array carries into the moves below.
        float[] distance = new float[]{distanceX, distanceY};

        mOfdViewCore.startNestedScroll(distance); // 开启嵌套滑动

        //不支持多点触控下，多点触控不允许移动页面
        if (!mOfdViewCore.isEnabledMultipleFingers() && mOfdViewCore.isStopTouch()) {
            return false;
        }
        mIsScrolling = true;
        mIsScaling = false;
        setFullScreen();
        float currentPageWidth = 0;
        if (!mOfdViewCore.isSwipeVertical()) {
            // Horizontal paging needs the current page's size. If it is missing, the scroll is
            // dropped.
            float[] whs = mOfdViewCore.getMapOptimalPagesWH().get(mOfdViewCore.getCurrentPage());
            if (whs == null) {
                return false;
            }
            currentPageWidth = mOfdViewCore.toCurrentScale(whs[0]);
            // In the write-device modes, with the page fitting the content width, horizontal drags
            // only build up mScrollX. The page does not move, and onScrollEnd turns it.
            if ((mOfdViewCore.isIflyetkWrite() || mOfdViewCore.isHWPaperWrite() || mOfdViewCore.isHanWangWrite()) && currentPageWidth <= mOfdViewCore.getContentRect().width()) {
                mScrollX += distance[0];
                return false;
            }
        }
        // Horizontal paging with the page fitting the width, or zoom 1, and a mostly vertical drag
        // moves vertically only. distanceX 5 with distanceY 12 takes this branch; 12 with 5 does
        // not.
        if (!mOfdViewCore.isSwipeVertical() && (mOfdViewCore.getZoom() == 1 || currentPageWidth <= mOfdViewCore.getContentRect().width()) && Math.abs(distanceX) <= Math.abs(distanceY)) {
            float offsetY = 0;
            // With the text panel open, the content rect absorbs the drag first. It is clamped so
            // its top stays at or above 0 and its bottom at or below measuredHeight − textHeight,
            // and the page moves only by the rest. Example: top −10, drag −30 gives offsetY −10,
            // so the rect reaches top 0 and the page moves −20.
            if (mOfdViewCore.isOpenText()) {
                offsetY = distance[1];
                if (mOfdViewCore.getContentRect().top - offsetY > 0) {
                    offsetY = mOfdViewCore.getContentRect().top;
                } else if (mOfdViewCore.getContentRect().bottom - offsetY < mOfdViewCore.getMeasuredHeight() - mOfdViewCore.getTextHeight()){
                    offsetY = mOfdViewCore.getContentRect().bottom - mOfdViewCore.getMeasuredHeight() + mOfdViewCore.getTextHeight();
                }
                mOfdViewCore.offsetContentRect(0, -offsetY);
            }
            mOfdViewCore.moveRelativeTo(0, distance[1] - offsetY);
        } else {
            float offsetX = 0;
            float offsetY = 0;
            // The same absorb-then-clamp rule applies on both axes when the revise or text panel
            // is open. Horizontally the right edge is held at or beyond measuredWidth −
            // reviseWidth.
            if (mOfdViewCore.isOpenRevise() || mOfdViewCore.isOpenText()) { //批注和文字位移
                offsetX = distance[0];
                offsetY = distance[1];
                if (mOfdViewCore.getContentRect().left - offsetX > 0) {
                    offsetX = mOfdViewCore.getContentRect().left;
                } else if (mOfdViewCore.getContentRect().right - offsetX < mOfdViewCore.getMeasuredWidth() - mOfdViewCore.getReviseWidth()){
                    offsetX = mOfdViewCore.getContentRect().right - mOfdViewCore.getMeasuredWidth() + mOfdViewCore.getReviseWidth();
                }
                if (mOfdViewCore.getContentRect().top - offsetY > 0) {
                    offsetY = mOfdViewCore.getContentRect().top;
                } else if (mOfdViewCore.getContentRect().bottom - offsetY < mOfdViewCore.getMeasuredHeight() - mOfdViewCore.getTextHeight()){
                    offsetY = mOfdViewCore.getContentRect().bottom - mOfdViewCore.getMeasuredHeight() + mOfdViewCore.getTextHeight();
                }
                mOfdViewCore.offsetContentRect(-offsetX, -offsetY);
            }

            // Free movement is allowed in both axes here. Otherwise the horizontal move is clamped
            // so the drag cannot leave the current page.
            if (!mOfdViewCore.isIflyetkWrite() && !mOfdViewCore.isHWPaperWrite() && !mOfdViewCore.isHanWangWrite() && (mOfdViewCore.isEnabledSinglePageScaleFlip() || mOfdViewCore.isSwipeVertical() || !(mOfdViewCore.getZoom() > 1)) && (mOfdViewCore.isEnabledSinglePageFlip() || mOfdViewCore.isSwipeVertical())) {
                mOfdViewCore.moveRelativeTo(distance[0] - offsetX, distance[1] - offsetY);
            } else {
                float distanceX1 = distance[0] - offsetX;
                // distanceX1 is replaced so that getCurrentXOffset() − distanceX1 lands exactly on
                // the bound. Example: pageLeft 1000, offset −990, drag −20 gives −970 > −1000, so
                // distanceX1 = 10 and the offset becomes −1000.
                if (mOfdViewCore.getCurrentXOffset() - distanceX1 > -mOfdViewCore.getHorizontalPageLeft(mOfdViewCore.getCurrentPage())) {
                    distanceX1 = mOfdViewCore.getCurrentXOffset() + mOfdViewCore.getHorizontalPageLeft(mOfdViewCore.getCurrentPage());
                } else if (mOfdViewCore.getCurrentXOffset() - distanceX1 < mOfdViewCore.getContentRect().width() - (mOfdViewCore.getHorizontalPageLeft(mOfdViewCore.getCurrentPage() + 1) - mOfdViewCore.getDivider())) {
                    distanceX1 = mOfdViewCore.getCurrentXOffset() - (mOfdViewCore.getContentRect().width() - (mOfdViewCore.getHorizontalPageLeft(mOfdViewCore.getCurrentPage() + 1) - mOfdViewCore.getDivider()));
                }
                mOfdViewCore.moveRelativeTo(distanceX1, distance[1] - offsetY);
            }
            // The full drag is added even when the move was clamped, so onScrollEnd still sees the
            // intended direction.
            mScrollX += distance[0];
        }
        // The touch-scroll listener gets the distances after startNestedScroll, not the
        // panel-clamped ones.
        if (mOfdViewCore.getOnTouchScrollListener() != null) {
            mOfdViewCore.getOnTouchScrollListener().onScroll(downEvent, motionEvent, distance[0], distance[1]);
        }
        return true;
    }

    /**
     * The external single-finger scroll already got its onScrollEnd in stopScrolling, so no page
     * is settled here and the touch-scroll listener is not notified.
     */
    public void onScrollEnd() {
        if (!mEnabledScroll && mIsSingleScroll) {
            return;
        }

        // At zoom 1 in the write-device modes, any drag turns one page. mScrollX ≥ 0, including
        // exactly 0, goes forward and a negative value goes back, with a toast at the first or
        // last page. When zoomed, only page loading is refreshed, and only for two of the three
        // flags.
        if ((mOfdViewCore.isIflyetkWrite() || mOfdViewCore.isHWPaperWrite() || mOfdViewCore.isHanWangWrite()) && !mAnnotationMode && !mLockPage) { //第一页和最后一页的处理
            if (mOfdViewCore.getZoom() == 1) {
                if (mScrollX >= 0) {
                    if (mOfdViewCore.getCurrentPage() == mOfdViewCore.getPageCount() - 1) {
                        ToastUtil.showShort(mOfdViewCore.getContext(), mOfdViewCore.getContext().getResources().getString(R.string.dorvador_str_last_page));
                        mScrollX = 0;
                        return;
                    } else {
                        mOfdViewCore.jumpTo(mOfdViewCore.getCurrentPage() + 1, false);
                    }
                } else if (mScrollX < 0) {
                    if (mOfdViewCore.getCurrentPage() == 0) {
                        ToastUtil.showShort(mOfdViewCore.getContext(), mOfdViewCore.getContext().getResources().getString(R.string.dorvador_str_first_page));
                        mScrollX = 0;
                        return;
                    } else {
                        mOfdViewCore.jumpTo(mOfdViewCore.getCurrentPage() - 1, false);
                    }
                }

            } else if (mOfdViewCore.isHWPaperWrite() || mOfdViewCore.isHanWangWrite()){
                mOfdViewCore.loadPages();
            }

            mScrollX = 0;
            mOfdViewCore.hideScrollBarDelayed();
        } else {
            // Settle threshold: the orientation's configured distance, or the system touch slop
            // when that is −1 or 0. It is passed with mScrollX to rectifyScrollPage for horizontal
            // paging; the vertical path does not use it.
            Configuration configuration = mOfdViewCore.getContext().getResources().getConfiguration();
            int mDistance = 0;
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mDistance = mOfdViewCore.getLandscapeDistance();
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mDistance = mOfdViewCore.getPortraitDistance();
            }
            if (mDistance == -1 || mDistance == 0) {
                mDistance = ViewConfiguration.get(mOfdViewCore.getContext()).getScaledTouchSlop();
            }
            if (mOfdViewCore.isSwipeVertical()) {
                mOfdViewCore.updaterPage();
                mOfdViewCore.rectifyScrollVerticalPage();
                mOfdViewCore.loadPages();
            } else {
                mOfdViewCore.updaterPage();
                mOfdViewCore.rectifyScrollPage(mScrollX, mDistance);
                mOfdViewCore.loadPages();
            }
            mScrollX = 0;
            mOfdViewCore.hideScrollBarDelayed();
        }

        if (mOfdViewCore.getOnTouchScrollListener() != null) {
            mOfdViewCore.getOnTouchScrollListener().onScrollEnd();
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // GestureDetector's own long press, which a takeover by the timer path cancels. In operate
        // UI mode 2, a long press on an annotation is handled by judgeClickAnnotation. Otherwise,
        // outside annotation mode, rendering stops and text selection is tried at the shifted
        // point.
        if (mOfdViewCore.isEnabledLongPress()) {
            MotionEvent mEvent = MotionEvent.obtain(event);
            RectF rectF = mOfdViewCore.getContentRect();
            mEvent.offsetLocation(-rectF.left, -rectF.top);
            if (mOfdViewCore.getOperateUIMode() == 2 && mAnnotationManager.judgeClickAnnotation(mEvent, true)) {
                return;
            }
            if (mAnnotationMode) {
                return;
            }
            setFullScreen();
            mOfdViewCore.stopRender();
            mAnnotationManager.judgeClickText(mEvent);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // While the external single-finger scroll is active, the fling is forwarded and no
        // internal animation runs.
        if (!mEnabledScroll && mOfdViewCore.getOnScrollListener() != null && mIsSingleScroll) {
            mOfdViewCore.getOnScrollListener().onFling(e1, e2, velocityX, velocityY);
            return false;
        }
        if ((mOfdViewCore.isIflyetkWrite() || mOfdViewCore.isHWPaperWrite() || mOfdViewCore.isHanWangWrite()) || mLockPage) { //不允许惯性滑动
            return false;
        } else {
            float[] t = {velocityX, velocityY};
            // Direction lock on |vy|/|vx|. Between 0.26 and 3.7 both axes are kept, above 3.7 X is
            // dropped, and below 0.26 Y is dropped. vx 100, vy 500 gives 5, so X is dropped. vx 0
            // gives Infinity, which also drops X. Both 0 gives NaN, which fails every comparison
            // and drops Y.
            float velDistance = Math.abs(velocityY) / Math.abs(velocityX);
            boolean check = velDistance >= 0.26F && velDistance <= 3.7F;
            if (!check) {
                if (velDistance > 3.7F) {
                    t[0] = 0;
                } else {
                    t[1] = 0;
                }
            }

            float xOffset = mOfdViewCore.getCurrentXOffset();
            float yOffset = mOfdViewCore.getCurrentYOffset();

            setFullScreen();
            if (mOfdViewCore.isSwipeVertical()) {
                // Vertical fling limits come from the content width and the total height of all
                // pages. margin is negative when toCurrentScale enlarges the width, and both
                // vertical extremes are widened by 2000.
                int margin = (int) (mOfdViewCore.getContentRect().width() - mOfdViewCore.toCurrentScale(mOfdViewCore.getContentRect().width()));
                mOfdViewCore.startFlingAnimation((int) xOffset, (int) yOffset, (int) t[0], (int) t[1], margin, 0, (int) -mOfdViewCore.getVerticalPageTop(mOfdViewCore.getPageCount()) + (int) mOfdViewCore.getContentRect().height() - 2000, 2000);
            } else {
                float currentPageLeft;
                float dataPageMaxContentY;
                float currentPageRight;
                float[] pageWidthHeight = (mOfdViewCore.getMapOptimalPagesWH().get(mOfdViewCore.getCurrentPage()));
                if (pageWidthHeight == null) {
                    return false;
                }
                // The current page's edges and bottom are at the current scale, including the gap
                // from calculateGabW.
                currentPageLeft = mOfdViewCore.getHorizontalPageLeft(mOfdViewCore.getCurrentPage()) + mOfdViewCore.calculateGabW(mOfdViewCore.getCurrentPage(), true);
                dataPageMaxContentY = mOfdViewCore.calculateGabW(mOfdViewCore.getCurrentPage(), false) + mOfdViewCore.toCurrentScale(pageWidthHeight[1]);
                currentPageRight = currentPageLeft + mOfdViewCore.toCurrentScale(pageWidthHeight[0]);

                int startX = 0;
                int minX = 0;
                int minY = 0;
                // Non-zero start and X limits are used only when the scaled page width,
                // pageWidthHeight[0], exceeds the content width. Otherwise startX, minX and minY
                // stay 0.
                if (mOfdViewCore.toCurrentScale(pageWidthHeight[0]) > mOfdViewCore.getContentRect().width()) {
                    startX = (int) xOffset;
                    minX = (int) -(currentPageRight - mOfdViewCore.getContentRect().width());
                    minY = MathUtils.floor(-currentPageLeft);
                }
                int maxY = (int) -(dataPageMaxContentY - mOfdViewCore.getContentRect().height()) - 2000;
                mOfdViewCore.startFlingAnimation(startX, (int) yOffset, (int) t[0], (int) t[1], minX, minY, maxY, 2000);
            }
            return true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Pinching is refused during an external single-finger scroll or while pages are locked.
        if (!mEnabledScroll && mIsSingleScroll) {
            return false;
        }
        if (mLockPage) {
            return false;
        }
        // A pinch marks the gesture multi-finger, so writing routing stays off until it ends.
        mIsMultiPointFinger = true;
        float scaleFactor = detector.getScaleFactor();
        float previousScale = mOfdViewCore.getZoom();
        float scaled = previousScale * scaleFactor;
        float targetScale;
        // The factor is clamped so the zoom stays within [minZoom, maxZoom]. Zoom 2, factor 2, max
        // 3 gives a scaled value of 4, so the factor becomes 1.5.
        if (scaled < mOfdViewCore.getMinZoom()) {
            targetScale = mOfdViewCore.getMinZoom();
            scaleFactor = targetScale / previousScale;
        } else if (scaled > mOfdViewCore.getMaxZoom()) {
            targetScale = mOfdViewCore.getMaxZoom();
            scaleFactor = targetScale / previousScale;
        }
        mOfdViewCore.zoomCenteredRelativeTo(scaleFactor, new PointF(detector.getFocusX(), detector.getFocusY()));
        mOfdViewCore.onScale(new PointF(detector.getFocusX(), detector.getFocusY()), scaleFactor);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false here makes ScaleGestureDetector ignore the pinch for this gesture.
        if (!mEnabledScroll && mIsSingleScroll) {
            return false;
        }
        mIsScaling = true;

        //多指缩放时候，不启用多指滑动
        misMultiScale = true;
        mIsScrolling = false;
        mOfdViewCore.onScaleBegin(new PointF(detector.getFocusX(), detector.getFocusY()));
        setFullScreen();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mOfdViewCore.onScaleEnd(new PointF(detector.getFocusX(), detector.getFocusY()));
    }

    /**
     * 获取屏幕触摸位置的区域
     *
     * @param rawX x
     * @param rawY y
     * @return 触摸的区域
     */
    public static byte getTouchArea(View view, float rawX, float rawY) {
        // getWidth() is divided as an int before widening to float. A width of 1000 gives thirds
        // [0,333), [333,666) and [666,1000], with 1000 itself counted as right. Negative or larger
        // rawX values are unknown. rawX is a screen coordinate measured against the view's own
        // width.
        float eachWidth = view.getWidth() / 3;

		if (rawX >= 0 && rawX < eachWidth) {
				return AREA_LEFT;
		} else if (rawX >= eachWidth && rawX < eachWidth * 2) {
			return AREA_MIDDLE;
		} else if (rawX >= eachWidth * 2 && rawX <= view.getWidth()) {
			return AREA_RIGHT;
		} else {
			return AREA_UNKNOWN;
		}
    }

    /**
     * With no double-tap listener, GestureDetector stops reporting double taps, so onDoubleTap
     * never runs.
     */
    public void enableDoubleTap(boolean enable) {
        if (enable) {
            mGestureDetector.setOnDoubleTapListener(this);
        } else {
            mGestureDetector.setOnDoubleTapListener(null);
        }
    }

    /**
     * Asks the fullscreen listener to enter fullscreen. It is called on scroll, fling, pinch,
     * double-tap zoom and tap page turns.
     */
    private void setFullScreen() {
        if (mOfdViewCore.getOnFullscreenListener() != null) {
            mOfdViewCore.getOnFullscreenListener().onFullscreen(true);
        }
    }

    /**
     * Converts a view point to a page index and page-space point. It reports them through
     * onInterceptModeEvent, then resets the mode to 0, so each placement is one-shot. If no page
     * is hit or the page size is missing, nothing happens and the mode is kept.
     */
    private void getAnnotation(MotionEvent event, int mode) {
        float x = event.getX() - mOfdViewCore.getCurrentXOffset();
        float y = event.getY() - mOfdViewCore.getCurrentYOffset();
        int mSec = mOfdViewCore.getXYPage(x, y, false);
        if (mSec == -1) {
            return;
        } else {
            float realPoint[] = mOfdViewCore.getRealXYPage(x, y, mSec);
            float whs[] = mOfdViewCore.getMapPagesWH().get(mSec);
            if (whs == null) {
                return;
            } else {
                RectF mBoundary = null;
                // These modes get a box one third of the page's width and height, centred on the
                // tap and pushed inside the page. Page 300×600, tap x 20, 150 or 280 gives a left
                // edge of 0, 100 or 200. Other modes get a null boundary.
                if (mode == OFDView.MODE_EQUAL_SCALE_TEXT || mode == OFDView.MODE_INSERT_PIC || mode == OFDView.MODE_SIGN_PIC || mode == OFDView.MODE_WATER_MARK || mode == OFDView.MODE_STAMP || mode == OFDView.MODE_SIGN_NAME || mode == OFDView.MODE_NOTE_PEN || mode == OFDView.MODE_NOTE_TEXT) {
                    float eachWidth = whs[0] / 3;
                    float eachHeight = whs[1] / 3;
                    float halfWidth = eachWidth / 2;
                    float halfHeight = eachHeight / 2;
                    float width = 0;
                    float height = 0;
                    float pageWidth = whs[0];
                    float pageHeight = whs[1];

                    // With content boxes on, the limits are shifted by the content box's left and
                    // top, so the box stays inside that area.
                    if (mOfdViewCore.isContentBox()) {
                        PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mSec);
                        if (pageWH != null) {
                            width += pageWH.getContentBox().left;
                            height += pageWH.getContentBox().top;
                            pageWidth += pageWH.getContentBox().left;
                            pageHeight += pageWH.getContentBox().top;
                        }
                    }

                    if (realPoint[0] <= width + halfWidth) { //x小于九宫格边界
                        width = width;
                    } else if (realPoint[0] > width + halfWidth && realPoint[0] < pageWidth - halfWidth) { //x处于九宫格中央
                        width = realPoint[0] - halfWidth;
                    } else if (realPoint[0] >= pageWidth - halfWidth) {//x大于九宫格边界
                        width = pageWidth - eachWidth;
                    } else {
                        width = 0;
                    }
                    if (realPoint[1] <= height + halfHeight) { //y小于九宫格上边界
                        height = height;
                    } else if (realPoint[1] > height + halfHeight && realPoint[1] < pageHeight - halfHeight) { //y处于九宫格中央
                        height = realPoint[1] - halfHeight;
                    } else if (realPoint[1] >= pageHeight - halfHeight) { //y大于九宫格下边界
                        height = pageHeight - eachHeight;
                    } else {
                        height = 0;
                    }
                    mBoundary = new RectF(width, height, width + eachWidth, height + eachHeight);
                }
                mOfdViewCore.onInterceptModeEvent(mOfdViewCore.getMode(), mSec, mBoundary, realPoint[0], realPoint[1]);
                mOfdViewCore.setMode(OFDView.MODE_NONE);
                if (mOfdViewCore.getOnModeListener() != null) {
                    mOfdViewCore.getOnModeListener().setClearMode();
                }
            }
        }
    }

    /**
     * Places a 30×10 note box 5 units right of and below the tap, in page space. If it would
     * overflow the content box, it flips to the left or above. If neither side fits, it is pinned
     * to the right or bottom edge.
     */
    private void getNoteBoxAnnotation(MotionEvent event) {
        float x = event.getX() - mOfdViewCore.getCurrentXOffset();
        float y = event.getY() - mOfdViewCore.getCurrentYOffset();
        int mSec = mOfdViewCore.getXYPage(x, y, false);
        if (mSec == -1) {
            return;
        } else {
            float realPoint[] = mOfdViewCore.getRealXYPage(x, y, mSec);
            PageWH pageWH = mOfdViewCore.getPageInfoMap().get(mSec);
            if (pageWH != null) {
                RectF pageBox = pageWH.getContentBox();
                if (pageBox.width() >= 30 && pageBox.height() >= 10) {
                    float w = 30;
                    float h = 10;
                    float l, t;
                    // Content box 0–100, tap x 80: 115 > 100 and 45 ≥ 0, so l = 45. Content box
                    // 0–50, tap x 20: both sides overflow, so l = 20.
                    if (realPoint[0] + 5 + w > pageBox.right) {
                        if (realPoint[0] - 5 - w < pageBox.left) {
                            l = pageBox.right - w;
                        } else {
                            l = realPoint[0] - 5 - w;
                        }
                    } else {
                        l = realPoint[0] + 5;
                    }
                    if (realPoint[1] + 5 + h > pageBox.bottom) {
                        if (realPoint[1] - 5 - h < pageBox.top) {
                            t = pageBox.bottom - h;
                        } else {
                            t = realPoint[1] - 5 - h;
                        }
                    } else {
                        t = realPoint[1] + 5;
                    }
                    OFDRectF mBoundary = new OFDRectF(l, t, l + w, t + h);
                    int frameColor = mOfdViewCore.getPaintColor(OFDView.MODE_NOTE_BOX);
                    float frameWidth = mOfdViewCore.getPaintWidth(OFDView.MODE_NOTE_BOX);
                    float radio = mOfdViewCore.getPageRadio(mSec);
                    // The new model is unsaved. It becomes the current annotation model, which
                    // onSingleTapUp's unsaved-model check then protects.
                    AnnotationModel annotationModel = new AnnotationModel(mSec, OFDView.MODE_NOTE_BOX, 0, 0, radio, mOfdViewCore.getUserName(), mOfdViewCore.getUserID(), mOfdViewCore.getDataTag());
                    annotationModel.setNoteBoundary(mBoundary);
                    annotationModel.setNoSave(true);
                    annotationModel.setLinespacing(mOfdViewCore.getTextLinespacing());
                    mOfdViewCore.addSignName(annotationModel);
                    annotationModel.setFramewidth(frameWidth);
                    annotationModel.setFrameColor(frameColor);
                    annotationModel.setDrawBox(true);
                    annotationModel.setPointX(realPoint[0]);
                    annotationModel.setPointY(realPoint[1]);
                    annotationModel.setView(mAnnotationManager.getAnnotationAttributeView(annotationModel, mSec));
                    Utils.calcuNoteBoxAnnotation(annotationModel);
                    mOfdViewCore.setAnnotationModel(annotationModel);
                }
            }
            // The mode is reset even when no box fits or the page info is missing, so the note
            // tool always ends after one tap on a page.
            mOfdViewCore.setMode(OFDView.MODE_NONE);
            if (mOfdViewCore.getOnModeListener() != null) {
                mOfdViewCore.getOnModeListener().setClearMode();
            }
        }
    }

    public boolean isScrolling() {
        return mIsScrolling;
    }

    /**
     * stopScrolling fires onScrollEnd only when this flag is true, so clearing it from outside
     * skips page settling on the next release.
     */
    public void setScrolling(boolean scrolling) {
        mIsScrolling = scrolling;
    }

    public void setEnabledScale(boolean enabled) {
        mEnabledScale = enabled;
    }

    /**
     * Locking blocks pinch, scroll, fling and double-tap zoom. Write-device page turns at scroll
     * end are also skipped.
     */
    public void setLockPage(boolean enabled) {
        mLockPage = enabled;
    }

    /**
     * When false, one-finger drags are offered to the external OnScrollListener instead of moving
     * the view.
     */
    public void enabledScroll(boolean enabled) {
        mEnabledScroll = enabled;
    }

    /**
     * Required, along with the other conditions, for annotation routing in onGestureTouch. It also
     * makes taps and GestureDetector long presses do nothing.
     */
    public void setAnnotationMode(boolean mode) {
        mAnnotationMode = mode;
    }

    public boolean isAnnotationMode() {
        return mAnnotationMode;
    }
}
