/*
 * Contract for a handwriting layer over a document view. It covers per-pen-type width and color
 * settings, stroke storage (add, remove, clear, restore, save as annotations) and input entry
 * points for touch events and external pen dots. It also covers mode switches such as read-only,
 * eraser and pen-as-finger, plus listener registration. loadComplete is where strokes cached for a
 * document are restored, and savePenAnnotation turns the current strokes into annotations for
 * saving.
 */
package com.dorvador.ofdview;

import android.view.MotionEvent;
import android.view.ViewParent;

import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.interfaces.OnEraserListener;
import com.dorvador.ofdview.interfaces.OnOFDViewTouchListener;
import com.dorvador.ofdview.interfaces.OnPenWriteListener;
import com.dorvador.ofdview.interfaces.OnWriteListener;
import com.dorvador.ofdview.interfaces.OneStrokeChangeListener;
import com.dorvador.ofdview.pen.OneStroke;
import com.tqltech.tqlpencomm.bean.Dot;

import java.util.List;

public interface IPenWrite {

    /**
     * The int type selects which pen's setting is read or written; the valid values and their
     * meaning are fixed by the implementation, not by this interface.
     */
    float getPaintWidth(int type);

    void setPaintWidth(int type, float width);

    int getPaintColor(int type);

    void setPaintColor(int type, int color);

    /**
     * 删除所有笔迹所生成的线程（handler）
     */
    void removeAllPenTasks();

    /**
     * 加载笔迹
     * @param document
     */
    void loadComplete(Document document);

    /**
     * 刷新笔迹
     *
     * @param page
     */
    void updatePathToCanvas(List<Integer> page);

    /**
     * 防止多指操作误信号
     */
    void removeMultiFingerPenPath();

    /**
     * 删除笔迹
     *
     * @param oneStrokes
     */
    void removePenPaths(List<OneStroke> oneStrokes);

    /**
     * 清除所有笔迹
     */
    void clearPath();

    /**
     * 释放当前笔迹
     */
    void releasePath();

    /**
     * Separate from penMotionEvent so the same MotionEvent stream can erase strokes instead of
     * adding ink.
     */
    void eraserMotionEvent(MotionEvent event);

    /**
     * 手指落笔
     *
     * @param x
     * @param y
     */
    void moveTo(float x, float y);

    /**
     * 手指落笔
     *
     * @param x
     * @param y
     */
    void moveToPre(float x, float y);

    /**
     * 手指滑动
     * @param event
     */
    void penMotionEvent(MotionEvent event);

    /**
     * 收到单个点云坐标（SDK回调）
     *
     * @param dot
     */
    void onReceiveDot(Dot dot);

    /**
     * Integer form of dot input carrying raw coordinates and pressure; PenWriteView treats the
     * last argument as a page number.
     */
    void onReceiveDot(int x, int y,int pressure, int id);

    /**
     * 设置橡皮擦是否可用
     * @param enabled
     */
    void setEnableEraser(boolean enabled);

    boolean isEnableEraser();


    /**
     * 保存笔迹的OFDAnnotation
     *
     * @param changed
     * @return
     */
    List<OFDAnnotation> savePenAnnotation(boolean changed);


    /**
     * Counterpart of removePenPaths, taking the same OneStroke lists, so strokes removed earlier
     * can be put back.
     */
    void addPenPaths(List<OneStroke> oneStrokes);


    void redraw();

    /**
     * Read-only mode, default pen, pen-as-finger and touch mode are each a setter and getter pair
     * over state kept by the implementation.
     */
    boolean isReadOnlyMode();
    void setReadOnlyMode(boolean mode);
    void setDefaultPen(int penType);
    int getDefaultPen();
    List<OneStroke> getPenPaths();
    void setPenToFinger(boolean penToFinger);
    boolean isPenToFinger();
    void setWriteTouchMode(int mode);
    int getWriteTouchMode();

    /**
     *
     * @param page 笔迹页码
     * @param dx 可吸附
     * @param dy 可吸附
     * @param oldClip 透明区域路径
     * @param bounds pageBounds
     * @param isHardPen 是否是点阵笔
     * @param lastUpTime 最后一个点的抬笔时间（判断是否为书写笔迹还是恢复笔迹）
     */
    void addRenderingPenTask(int page, float dx, float dy, OFDRectF oldClip, OFDRectF bounds, boolean isHardPen, long lastUpTime, boolean isSaveMode);


    /**
     * Gives pen logic access to the parent of the writing view.
     */
    ViewParent getParentView();
    /********************** Touch Event *************************************/
    /**
     * 判断是否可触摸
     *
     * @return
     */
    boolean isPenWriteTouch();
    /**
     * Paired with isPenWriteTouch: one reports whether stylus input may write, the other whether
     * finger input may.
     */
    boolean isFingerWriteTouch();

    /**
     * 笔擦子
     *
     * @param mode
     */
    void setEbenEraser(boolean mode);

    /**
     * 色段笔图标
     *
     * @param mode
     */
    void showEbenPenIconOnTaskBar(boolean mode);

    void setOnOFDViewTouchListener(OnOFDViewTouchListener onOFDViewTouchListener);

    void setOnWriteListener(OnWriteListener onWriteListener);

    void setOnPenWriteListener(OnPenWriteListener onPenWriteListener);

    void setOneStrokeChangeListener(OneStrokeChangeListener onOneStrokeChangeListener);

    void setOnEraserListener(OnEraserListener onEraserListener);

    /**
     * 获取不保存笔迹状态
     *
     * @return
     */
    boolean isPenNoSave();

    /**
     * 设置侧键开关
     *
     * @param enabled
     */
    void setSideKeyEnable(boolean enabled);

    /**
     * Pinch hooks that receive the current horizontal span while scaling, framed by onScaleBegin
     * and onScaleEnd.
     */
    void onScale(float currentSpanX);

    void onScaleBegin();

    void onScaleEnd();
}
