/*
 * Keeps the listener and callback references for a document view and routes view events among a
 * ReviseManager, a ContentManager, an optional pen-writing view and an optional TopLayout. Scale
 * gestures pass through onScaleBegin, onScale and onScaleEnd. Each sets the scaling flag on both
 * managers, forwards to the pen view and, when sticky notes are configured, to the TopLayout, and
 * then calls the OnScaleListener. Page changes notify the listener first and then refresh revision
 * and stetch annotations. Interception hooks delegate to OnCustomOperationViewListener, with a
 * fixed fallback result when none is set.
 */
package com.dorvador.ofdview;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.dorvador.ofdview.content.ContentManager;
import com.dorvador.ofdview.dialog.RemarkDialog;
import com.dorvador.ofdview.document.models.OFDAction;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.interfaces.AreaAutoTextCompareCallback;
import com.dorvador.ofdview.interfaces.OffsetChangeListener;
import com.dorvador.ofdview.interfaces.OnAnnotationChangeListener;
import com.dorvador.ofdview.interfaces.OnClearAnnotationModelListener;
import com.dorvador.ofdview.interfaces.OnClickScrollBarListener;
import com.dorvador.ofdview.interfaces.OnCustomOperationViewListener;
import com.dorvador.ofdview.interfaces.OnDoubleTouchListener;
import com.dorvador.ofdview.interfaces.OnEbenStrokeRecognizerListener;
import com.dorvador.ofdview.interfaces.OnEraserAnnotationListener;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnErrorListener;
import com.dorvador.ofdview.interfaces.OnFullscreenListener;
import com.dorvador.ofdview.interfaces.OnLoadCompleteListener;
import com.dorvador.ofdview.interfaces.OnModeListener;
import com.dorvador.ofdview.interfaces.OnNestedScrollingListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.interfaces.OnPageChangeListener;
import com.dorvador.ofdview.interfaces.OnPageScrollListener;
import com.dorvador.ofdview.interfaces.OnPenAnnotationChangeListener;
import com.dorvador.ofdview.interfaces.OnPenCacheListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnRecoveryChangeListener;
import com.dorvador.ofdview.interfaces.OnScaleListener;
import com.dorvador.ofdview.interfaces.OnScrollListener;
import com.dorvador.ofdview.interfaces.OnSignListener;
import com.dorvador.ofdview.interfaces.OnSingleTouchListener;
import com.dorvador.ofdview.interfaces.OnThumbnailChangedListener;
import com.dorvador.ofdview.interfaces.OnTouchScrollListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.MagnifierModel;
import com.dorvador.ofdview.revise.ReviseManager;
import com.dorvador.ofdview.tools.RecoverManager;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.topview.TopLayout;

/**
 * Each listener is kept in a single field rather than a list, so every setter replaces the one
 * registered before. Passing null unregisters it, because each dispatch method here checks for
 * null before calling.
 */
public class OFDViewCore extends FrameLayout implements OnOpenCompleteListener, OnOpenErrorListener {

    private OnScrollListener mOnScrollListener;
    private OnTouchScrollListener mOnTouchScrollListener;

    private OnLoadCompleteListener mOnLoadCompleteListener;
    private OnSingleTouchListener mOnSingleTouchListener;
    private OnDoubleTouchListener mOnDoubleTouchListener;
    private OnThumbnailChangedListener mOnThumbnailChangedListener;
    private OnPageChangeListener mOnPageChangeListener;
    private OnErrorListener mOnErrorListener;
    private OnScaleListener mOnScaleListener;
    private OffsetChangeListener mOffsetChangeListener;
    private OnFullscreenListener mOnFullscreenListener;
    private OnModeListener mOnModeListener;
    private OnNestedScrollingListener mOnNestedScrollingListener;
    private OnCustomOperationViewListener mOnCustomOperationViewListener;
    private OnPageScrollListener mOnPageScrollListener;
    private OnPenAnnotationChangeListener mOnPenAnnotationChangeListener;
    private OnAnnotationChangeListener mOnAnnotationChangeListener;
    private OnRecoveryChangeListener mOnRecoveryChangeListener;
    private OnEraserAnnotationListener mOnEraserAnnotationListener;
    private OnEbenStrokeRecognizerListener mOnEbenStrokeRecognizerListener;
    private OnSignListener mOnSignListener;
    private OnClearAnnotationModelListener mOnClearAnnotationModelListener;
    private OnPenCacheListener mOnPenCacheListener;
    private OnClickScrollBarListener mOnClickScrollBarListener;

    /**
     * Both may be null; every use in this class checks for null first, so a view without a
     * TopLayout or a pen view still scales and dispatches normally.
     */
    private TopLayout mTopLayout;
    private IPenWrite penWriteView;

    private AreaAutoTextCompareCallback mAreaAutoTextCompareCallback;

    /**
     * Both managers are dereferenced without null checks in the scale callbacks,
     * showReviseTextDialog and several delegating getters, so they must be assigned before any
     * gesture, page event or dialog reaches this view.
     */
    private ReviseManager mReviseManager;
    private ContentManager mContentManager;

    /**
     * Starts as true and is only stored and returned here; nothing in this class reads it to
     * change behaviour.
     */
    private boolean isClearPart = true;

    /**
     * Public, and also returned by getRecoverManager, so outside code can reach or replace it
     * directly.
     */
    public  RecoverManager mRecoverManager;

    /**
     * Only read through getNormalQuality in this class; nothing here assigns a different value.
     */
    private float mNormalQuality = 0.4f;

    /**
     * The model is handed to the ContentManager first and redraw() is called afterwards, so the
     * next frame is drawn with the new magnifier settings.
     */
    public void setMagnifierModel(MagnifierModel magnifierModel){
        this.mContentManager.setMagnifierModel(magnifierModel);
        redraw();
    }

    public void updateNoteAnnotList() {
    }

    public boolean isClearPart() {
        return isClearPart;
    }

    public void setClearPart(boolean clearPart) {
        isClearPart = clearPart;
    }

    public OnFullscreenListener getOnFullscreenListener() {
        return mOnFullscreenListener;
    }

    /**
     * The external listener hears the change before any internal refresh, so it sees the
     * annotation state of the previous page.
     */
    public void onPageChanged(int oldPage, int newPage) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChanged(oldPage, newPage);
        }
        // When revision is open, the revise annotations are reloaded for the new page. When
        // isSwipeVertical() returns false, the revise offset is also reset to (0, 0) so the new
        // page does not inherit the old offset.
        if (isOpenRevise()) {
            getReviseAnnotation();
            if (!isSwipeVertical()) {
                mReviseManager.setReviseOffsetXY(0, 0);
            }
        }

        // Checked independently of the revision branch, so both annotation kinds can be refreshed
        // on the same page change.
        if (isOpenStetch()){
            getStetchAnnotation();
        }
    }


    /**
     * The scaling flag is raised on both managers before anything else is notified, so drawing
     * that checks the flag is already in scaling state when the pen view, TopLayout and listener
     * react.
     */
    public void onScaleBegin(PointF pointF) {
        mReviseManager.setScaling(true);
        mContentManager.setScaling(true);

        if(penWriteView != null){
            penWriteView.onScaleBegin();
        }

        // The TopLayout only follows the gesture when isConfigStickNote() is true; otherwise it
        // keeps its layout even if it exists.
        if(isConfigStickNote()) {
            if (mTopLayout != null) {
                mTopLayout.onScaleBegin(pointF);
            }
        }
        if (mOnScaleListener != null) {
            mOnScaleListener.onScaleBegin(pointF);
        }
    }

    /**
     * The scaling flags are set again on every step, not only at begin, so a step that arrives
     * without a begin still leaves the managers in scaling state. The pen view receives only the
     * factor, while the TopLayout and the listener also get the focal point.
     */
    public void onScale(PointF pointF, float scaleFactor) {
        mReviseManager.setScaling(true);
        mContentManager.setScaling(true);

        if (penWriteView != null) {
            penWriteView.onScale(scaleFactor);
        }

        if(isConfigStickNote()) {
            if (mTopLayout != null) {
                mTopLayout.onScale(pointF, scaleFactor);
            }
        }
        if (mOnScaleListener != null) {
            mOnScaleListener.onScale(pointF, scaleFactor);
        }
    }

    /**
     * The flags are cleared before the pen view, TopLayout and listener are told the gesture
     * ended, so any redraw they trigger runs in non-scaling state.
     */
    public void onScaleEnd(PointF pointF) {
        mReviseManager.setScaling(false);
        mContentManager.setScaling(false);
        if (penWriteView != null) {
            penWriteView.onScaleEnd();
        }
        if(isConfigStickNote()) {
            if (mTopLayout != null) {
                mTopLayout.onScaleEnd(pointF);
            }
        }
        if (mOnScaleListener != null) {
            mOnScaleListener.onScaleEnd(pointF);
        }
    }

    public RecoverManager getRecoverManager() {
        return mRecoverManager;
    }

    public float getNormalQuality() {
        return mNormalQuality;
    }

    /**
     * These calls delegate straight to the managers and add no checks or caching of their own.
     */
    public boolean documentFitsView() {
        return mContentManager.documentFitsView();
    }

    public Paint getReviseLinePaint(boolean dp) {
        return mReviseManager.getReviseLinePaint(dp);
    }

    public Paint getReviseTriaPaint(boolean dp) {
        return mReviseManager.getReviseTriaPaint(dp);
    }

    public AnnotationModel getConnectAnnotationModel() {
        return mReviseManager.getConnectAnnotationModel();
    }

    public void setOnFullscreenListener(OnFullscreenListener onFullscreenListener) {
        this.mOnFullscreenListener = onFullscreenListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    public OnSingleTouchListener getOnSingleTouchListener() {
        return mOnSingleTouchListener;
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        mOnSingleTouchListener = onSingleTouchListener;
    }

    public OnDoubleTouchListener getOnDoubleTouchListener() {
        return mOnDoubleTouchListener;
    }

    public void setOnDoubleTouchListener(OnDoubleTouchListener onDoubleTouchListener) {
        mOnDoubleTouchListener = onDoubleTouchListener;
    }

    public OnThumbnailChangedListener getOnThumbnailChangedListener() {
        return mOnThumbnailChangedListener;
    }

    public void setOnThumbnailChangedListener(OnThumbnailChangedListener onThumbnailChangedListener) {
        this.mOnThumbnailChangedListener = onThumbnailChangedListener;
    }

    public void setOffsetChangeListener(OffsetChangeListener onOffsetChangeListener) {
        this.mOffsetChangeListener = onOffsetChangeListener;
    }

    public OffsetChangeListener getOffsetChangeListener() {
        return mOffsetChangeListener;
    }

    /**
     * 设置缩放监听器
     */
    public void setOnScaleListener(OnScaleListener onScaleListener) {
        this.mOnScaleListener = onScaleListener;
    }

    public OnTouchScrollListener getOnTouchScrollListener() {
        return mOnTouchScrollListener;
    }

    public void setOnTouchScrollListener(OnTouchScrollListener onTouchScrollListener) {
        mOnTouchScrollListener = onTouchScrollListener;
    }

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public void setOnModeListener(OnModeListener onModeListener) {
        mOnModeListener = onModeListener;
    }

    public void setOnPenAnnotationChangeListener(OnPenAnnotationChangeListener listener) {
        mOnPenAnnotationChangeListener = listener;
    }

    public OnPenAnnotationChangeListener getOnPenAnnotationChangeListener() {
        return mOnPenAnnotationChangeListener;
    }

    public void setOnAnnotationChangeListener(OnAnnotationChangeListener listener) {
        mOnAnnotationChangeListener = listener;
    }

    /**
     * Forwards mode, page index and record index unchanged; with no listener registered the change
     * is silently dropped.
     */
    public void onAnnotationChange(int mode, int pageIndex, long recordIndex) {
        if (mOnAnnotationChangeListener != null) {
            mOnAnnotationChangeListener.onChange(mode, pageIndex, recordIndex);
        }
    }

    public OnModeListener getOnModeListener() {
        return mOnModeListener;
    }

    /**
     * A null offset array is never forwarded, even when a listener is registered.
     */
    public void startNestedScroll(float[] offset) {
        if (mOnNestedScrollingListener != null && offset != null) {
            mOnNestedScrollingListener.onNestedScrolling(offset);
        }
    }

    /**
     * Returns null when no custom listener is set, and the listener itself may also return null,
     * so callers must handle a missing view.
     */
    public View getAnnotOperationView(AnnotationModel annotationModel) {
        if (mOnCustomOperationViewListener != null) {
            return mOnCustomOperationViewListener.createAnnotOperationView(annotationModel);
        }
        return null;
    }

    /**
     * Opens a remark editor for the annotation, sized to the screen orientation. Its dismiss
     * handler always resets the revise repeat-click state and clears the current annotation model,
     * whether the user cancels or confirms.
     */
    public void showReviseTextDialog(final AnnotationModel annotationModel) {
        final RemarkDialog dialog = new RemarkDialog(getContext());
        dialog.setText(annotationModel.getRemark());
        dialog.show();
        // The window attributes are read after show(), and the width change is written back with
        // setAttributes. Changing the returned object alone would not resize the dialog.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        int writeMode = getResources().getConfiguration().orientation;
        // The width uses integer math on the screen height in landscape and on the screen width
        // otherwise. For a portrait width of 1080, 1080 * 7 / 10 gives 756.
        if (writeMode == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = Utils.getScreenHeight(getContext()) * 7 / 10;
        } else {
            layoutParams.width = Utils.getScreenWidth(getContext()) * 7 / 10;
        }
        dialog.getWindow().setAttributes(layoutParams);
        // Cancel and confirm both end in dismiss(), so this listener is the single place where
        // cleanup runs after either button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mReviseManager.setRepeatClick(false);
                clearAnnotationModel();
            }
        });
        dialog.setOnButtonClickListener(new RemarkDialog.OnButtonClickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(String text) {
                // An id of 0 only updates the in-memory model and marks it modified before hiding
                // the operation UI. Any other id looks up the stored OFDAnnotation by page and id,
                // sets its remark and passes it to modifyAnnotation with true and a null fourth
                // argument.
                if (annotationModel != null) {
                    if (annotationModel.getId() == 0) {
                        annotationModel.setRemark(text);
                        annotationModel.setModify(true);
                        disappearAnnotationOperation();
                    } else {
                        OFDAnnotation ofdAnnotation = getOFDAnnotationByID(annotationModel.getPage(), annotationModel.getId());
                        ofdAnnotation.setRemark(text);
                        modifyAnnotation(annotationModel.getPage(), ofdAnnotation, true, null);

                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * When a custom listener is set, the rectangle is normalized in place before being passed on,
     * so the caller's RectF is changed as well. For example, left 200 and right 50 become left 50
     * and right 200, and top and bottom are swapped the same way. Without a listener it returns
     * false and leaves the rectangle untouched.
     */
    public boolean onInterceptModeEvent(int pageIndex, int mode, RectF rectF, float x, float y) {

        if (mOnCustomOperationViewListener != null) {
            if (rectF != null) {
                float left = rectF.left;
                float top = rectF.top;
                float right = rectF.right;
                float bottom = rectF.bottom;
                if (left > right) {
                    rectF.left = right;
                    rectF.right = left;
                }
                if (top > bottom) {
                    rectF.top = bottom;
                    rectF.bottom = top;
                }
            }
            return mOnCustomOperationViewListener.onInterceptModeEvent(pageIndex, mode, rectF, x, y);
        }
        return false;
    }

    /**
     * Unlike the other interception hooks, the fallback here is true rather than false when no
     * custom listener is registered.
     */
    public boolean onInterceptClickAnnotEvent(AnnotationModel annotationModel) {
        if (mOnCustomOperationViewListener != null) {
            return mOnCustomOperationViewListener.onInterceptClickAnnotEvent(annotationModel);
        }
        return true;
    }

    /**
     * Returns false without a listener; otherwise the listener's answer is passed back unchanged.
     */
    public boolean onClickSeal(int page, OFDSignature signature) {
        if (mOnCustomOperationViewListener != null) {
            return mOnCustomOperationViewListener.onClickSeal(page, signature);
        }
        return false;
    }

    public boolean onReviseIntercept(AnnotationModel annotationModel) {
        if (mOnCustomOperationViewListener != null) {
            return mOnCustomOperationViewListener.onInterceptRevise(annotationModel);
        }
        return false;
    }

    /**
     * Same delegation pattern as the hooks above, with false as the fallback when no listener is
     * set.
     */
    public boolean onClickAction(OFDAction action) {
        if(mOnCustomOperationViewListener != null){
            return  mOnCustomOperationViewListener.onClickAction(action);
        }
        return false;
    }

    /**
     * Returns -1 when no custom listener is set, so callers can tell that case apart from any type
     * the listener returns.
     */
    public int annotOperateType(AnnotationModel annotationModel) {
        if (mOnCustomOperationViewListener != null) {
            return mOnCustomOperationViewListener.annotOperateType(annotationModel);
        }
        return -1;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener onLoadCompleteListener) {
        this.mOnLoadCompleteListener = onLoadCompleteListener;
    }

    public OnLoadCompleteListener getOnLoadCompleteListener() {
        return mOnLoadCompleteListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.mOnErrorListener = onErrorListener;
    }

    public OnErrorListener getOnErrorListener() {
        return mOnErrorListener;
    }

    public void setOnPageScrollListener(OnPageScrollListener onPageScrollListener) {
        mOnPageScrollListener = onPageScrollListener;
    }

    public OnPageScrollListener getOnPageScrollListener() {
        return mOnPageScrollListener;
    }

    public void setOnNestedScrollingListener(OnNestedScrollingListener onNestedScrollingListener) {
        mOnNestedScrollingListener = onNestedScrollingListener;
    }

    /**
     * 监听画笔写完成事件
     *
     */
    public void setOnWriteListener(OnWriteListener onWriteListener) {
        // The listener is not stored here. If penWriteView is still null when this is called, the
        // listener is dropped and must be set again once the pen view exists.
        if (penWriteView != null) {
            penWriteView.setOnWriteListener(onWriteListener);
        }
    }

    /**
     * 画笔的事件监听
     *
     */
    public void setOnPenWriteListener(OnPenWriteListener onPenWriteListener) {
        // Like setOnWriteListener, this only takes effect when penWriteView already exists at the
        // time of the call.
        if (penWriteView != null) {
            penWriteView.setOnPenWriteListener(onPenWriteListener);
        }
    }

    /**
     * 一笔的变化监听
     */
    public void setOneStrokeChangeListener(OneStrokeChangeListener oneStrokeChangeListener) {

        // Forwarded only when the pen view exists; otherwise the call does nothing.
        if (penWriteView != null) {
            penWriteView.setOneStrokeChangeListener(oneStrokeChangeListener);
        }
    }

    public void setOnEraserListener(OnEraserListener eraserListener) {

        // Forwarded only when the pen view exists; nothing is kept for a pen view attached later.
        if (penWriteView != null) {
            penWriteView.setOnEraserListener(eraserListener);
        }
    }

    public void setOnOFDViewTouchListener(OnOFDViewTouchListener om) {

        // The touch listener goes only to the pen view and is not kept in this class, so it is
        // lost if no pen view exists yet.
        if (penWriteView != null) {
            penWriteView.setOnOFDViewTouchListener(om);

        }
    }


    public void setOnRecoveryChangeListener(OnRecoveryChangeListener onRecoveryChangeListener) {
        mOnRecoveryChangeListener = onRecoveryChangeListener;
    }

    public OnRecoveryChangeListener getOnRecoveryChangeListener() {
        return mOnRecoveryChangeListener;
    }

    public void setOnCustomOperationViewListener(OnCustomOperationViewListener onCustomOperationViewListener) {
        mOnCustomOperationViewListener = onCustomOperationViewListener;
    }

    public void setAreaAutoTextCompareCallback(AreaAutoTextCompareCallback areaAutoTextCompareCallback) {
        this.mAreaAutoTextCompareCallback = areaAutoTextCompareCallback;
    }

    public AreaAutoTextCompareCallback getAreaAutoTextCompareCallback() {
        return mAreaAutoTextCompareCallback;
    }

    public OnEraserAnnotationListener getOnEraserAnnotationListener() {
        return mOnEraserAnnotationListener;
    }

    public void setOnEraserAnnotationListener(OnEraserAnnotationListener listener) {
        this.mOnEraserAnnotationListener = listener;
    }

    public OnEbenStrokeRecognizerListener getOnEbenStrokeRecognizerListener() {
        return mOnEbenStrokeRecognizerListener;
    }

    public void setOnEbenStrokeRecognizerListener(OnEbenStrokeRecognizerListener listener) {
        this.mOnEbenStrokeRecognizerListener = listener;
    }

    public OnSignListener getOnSignListener() {
        return mOnSignListener;
    }

    public void setOnSignListener(OnSignListener onSignListener) {
        this.mOnSignListener = onSignListener;
    }

    public OnClearAnnotationModelListener getOnClearAnnotationModelListener() {
        return mOnClearAnnotationModelListener;
    }

    public void setOnClearAnnotationModelListener(OnClearAnnotationModelListener onClearAnnotationModelListener) {
        this.mOnClearAnnotationModelListener = onClearAnnotationModelListener;
    }

    public OnPenCacheListener getOnPenCacheListener() {
        return mOnPenCacheListener;
    }

    public void setOnPenCacheListener(OnPenCacheListener listener) {
        this.mOnPenCacheListener = listener;
    }

    public OnClickScrollBarListener getOnClickScrollBarListener() {
        return mOnClickScrollBarListener;
    }

    public void setOnClickScrollBarListener(OnClickScrollBarListener onClickScrollBarListener) {
        this.mOnClickScrollBarListener = onClickScrollBarListener;
    }

    /**
     * 判断给定模式是否为书写类模式
     */
    public boolean isWriteMode(int writeMode) {
        // Returns true for exactly the six listed mode values and false for every other integer,
        // including negative ones.
        if (writeMode == 7 || writeMode == 34
                || writeMode == 35 || writeMode == 36
                || writeMode == 37 || writeMode == 45) {
            return true;
        }
        return false;
    }
}
