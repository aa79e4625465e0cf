/*
 * Connects a HandWriteView handwriting surface to an OFDView so that ink drawn on screen becomes
 * page annotations. Touch events come in through onPWTouchEvent: eraser-tool events are forwarded
 * to the OFDView, and every event reaches the optional stroke listener. Before the document moves
 * or zooms, savePenAnnotation runs. It first applies pending erasures on the OFDView, then crops
 * the ink bitmap to the current page's on-screen rectangle and trims it to the drawn pixels. The
 * trimmed image is written to a PNG, registered as a resource and added as a Stamp/Pencil
 * annotation, and finally the canvas is cleared so the next save starts empty.
 */
package com.dorvador.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.iflytek.handwrite.view.HandWriteView;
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
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.tools.PathUtils;
import com.dorvador.ofdview.tools.Utils;
import com.tqltech.tqlpencomm.bean.Dot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The ink itself is held by the HandWriteView base and read back only as a bitmap when saving, so
 * most IPenWrite members here are no-ops or return fixed defaults such as 0, false or null.
 */
public class IflytekWriteView  extends HandWriteView implements IPenWrite {
    private static final String TAG = "IflytekWriteView";
    /**
     * 是否只读状态
     */
    private boolean mReadOnlyMode;
    /**
     * Optional observer that receives every event passed to onPWTouchEvent; it may be null.
     */
    private OnStrokeTouchListener mStrokeListener;
    // 是否启用橡皮擦功能
    private boolean mEableEraser = true;
    /**
     * The document view whose geometry, page sizes and annotation store are used when ink is
     * saved.
     */
    private OFDView ofdView;

    public IflytekWriteView(OFDView ofdView, Context context) {
        this(ofdView,context, null);
    }

    public IflytekWriteView(OFDView ofdView, Context context, AttributeSet attrs) {
        this(ofdView, context, attrs, 0);
    }

    public IflytekWriteView(OFDView ofdView, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.ofdView = ofdView;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Both calls end in the same pen width setting of 2. The type-12 call also sets the erase
        // width to 2.
        setPaintWidth(0, 2f);
        setPaintWidth(12, 2f);
    }

    public interface OnStrokeTouchListener {
        void onStrokeTouchEvent(MotionEvent event);
    }

    public OnStrokeTouchListener getStrokeListener() {
        return mStrokeListener;
    }

    public void setStrokeListener(OnStrokeTouchListener strokeListener) {
        mStrokeListener = strokeListener;
    }

    /**
     * Receives raw touch events for the writing surface and routes them to the eraser path and the
     * stroke listener.
     */
    public void onPWTouchEvent(MotionEvent event){
        int toolType = event.getToolType(0);
        // Only events from an eraser tool are forwarded, and only when the OFDView is not
        // read-only and erasing is enabled here. The read-only flag checked is the OFDView's, not
        // this view's own mReadOnlyMode.
        if (toolType == MotionEvent.TOOL_TYPE_ERASER || getWriteMode() == 1) {
            if (!ofdView.isReadOnlyMode() && isEnableEraser()) {
                if (toolType == MotionEvent.TOOL_TYPE_ERASER) {
                    onEraserTouch(event);
                }
            }
        }
        if (toolType == MotionEvent.TOOL_TYPE_STYLUS && getWriteMode() == 0) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        // The listener is called for every event, whatever the tool type or mode, after any eraser
        // forwarding.
        OnStrokeTouchListener l = getStrokeListener();
        if(l != null) {
            l.onStrokeTouchEvent(event);
        }
    }

    // 用于接收橡皮擦事件
    public void onEraserTouch(MotionEvent event){
        // Erasing is handled entirely by the OFDView; its result is collected later through
        // eraserDone in savePenAnnotation.
        ofdView.eraserMotionEvent(event);
    }

    @Override
    public void eraserMotionEvent(MotionEvent event) {

    }

    @Override
    public void removeMultiFingerPenPath() {

    }

    @Override
    public void setDefaultPen(int type) {

    }

    @Override
    public int getDefaultPen() {
        return 0;
    }

    @Override
    public void setSideKeyEnable(boolean enable) {

    }

    @Override
    public boolean isPenToFinger() {
        return false;
    }

    @Override
    public void setPenToFinger(boolean b) {

    }

    @Override
    public void setOnOFDViewTouchListener(OnOFDViewTouchListener listener) {

    }

    @Override
    public void setEbenEraser(boolean frontSide) {

    }

    @Override
    public void setOnEraserListener(OnEraserListener onEraserListener) {

    }

    @Override
    public void setWriteTouchMode(int mode) {

    }

    @Override
    public int getWriteTouchMode() {
        return 0;
    }

    @Override
    public boolean isPenWriteTouch() {
        return false;
    }

    @Override
    public boolean isFingerWriteTouch() {
        return false;
    }

    @Override
    public void removeAllPenTasks() {

    }

    @Override
    public void showEbenPenIconOnTaskBar(boolean b) {

    }

    @Override
    public void setOnPenWriteListener(OnPenWriteListener onPenWriteListener) {

    }

    @Override
    public void setOnWriteListener(OnWriteListener onWriteListener) {

    }

    @Override
    public void setOneStrokeChangeListener(OneStrokeChangeListener oneStrokeChangeListener) {

    }

    @Override
    public void loadComplete(Document doc) {

    }

    @Override
    public void updatePathToCanvas(List<Integer> changeIdList) {

    }

    /**
     * 移动前保存在线批注
     */
    @Override
    public void moveToPre(float widthPx, float heightPx) {
        // Ink is stored in screen coordinates, so it has to be turned into an annotation before
        // the page offset changes, or it would map onto the wrong spot.
        savePenAnnotation(true);
    }

    @Override
    public void moveTo(float widthPx, float heightPx) {
    }

    /**
     * 缩放开始
     */
    @Override
    public void onScaleBegin() {
        // 保存在线批注
        savePenAnnotation(true);
    }

    /**
     * 缩放倍数
     */
    @Override
    public void onScale(float scale) {

    }

    /**
     * 缩放结束
     */
    @Override
    public void onScaleEnd() {

    }

    //====================接收板子书写数据做的处理==============================
    @Override
    public void penMotionEvent(MotionEvent e) {
    }

    @Override
    public void onReceiveDot(int x, int y, int status, int timestamp) {

    }

    @Override
    public void onReceiveDot(Dot dot) {

    }

    /**
     * Returns null rather than an empty list, so callers must check before iterating.
     */
    @Override
    public List<OneStroke> getPenPaths() {
        return null;
    }

    /**
     * 添加画笔集合
     */
    @Override
    public void addPenPaths(List<OneStroke> paths) {

    }

    /**
     * 移除画笔集合
     */
    @Override
    public void removePenPaths(List<OneStroke> lst) {

    }

    @Override
    public void addRenderingPenTask(int page, float dstPageWidth, float dstPageHeight, OFDRectF ofdRectF, OFDRectF clipRect, boolean cut, long cutId, boolean cutStart) {

    }

    @Override
    public int getPaintColor(int type) {
        return 0;
    }

    @Override
    public void setPaintColor(int type, int color) {

    }

    @Override
    public float getPaintWidth(int type) {
        // Type 12 always reports 50, whatever erase width was set; every other type reports the
        // base view's integer pen width.
        if (type == 12){
            return 50;
        }
        return getPenWidthSetting();
    }

    @Override
    public void setPaintWidth(int type, float width) {
        // For type 12 the erase width is fixed at 2 whatever value is passed, and the clamped
        // width is then applied to the pen as well.
        if (type == 12){
            setEraseWidth(2);
        }
        // The width is clamped to 0..3 and then truncated to an int. For example, 2.7 becomes 2
        // and 5 becomes 3.
        if (width < 0){
            width = 0;
        }else if (width > 3){
            width = 3;
        }
        setPenWidthSetting((int)width);
    }

    @Override
    public boolean isEnableEraser() {
        return mEableEraser;
    }

    @Override
    public void setEnableEraser(boolean enableEraser) {
        mEableEraser = enableEraser;
    }

    @Override
    public boolean isReadOnlyMode() {
        return mReadOnlyMode;
    }

    @Override
    public void setReadOnlyMode(boolean enable) {
        mReadOnlyMode = enable;
    }

    @Override
    public ViewParent getParentView() {
        return getParent();
    }

    /**
     * 手写板数据处理入口
     * 保存在线批注
     */
    @Override
    public List<OFDAnnotation> savePenAnnotation(boolean needNotify) {
        // 先处理主动擦除
        List<OFDAnnotation> removeAnnotLst = ofdView.eraserDone(needNotify);
        // 保存笔迹批注
        List<OFDAnnotation> annotLst = saveIflytekPenAnnotation(needNotify);
        // Annotations removed by erasing are appended after the newly saved ink annotation, which
        // is at most one.
        annotLst.addAll(removeAnnotLst);

        // Clearing after the save means the same ink cannot be saved twice on the next move or
        // zoom.
        clearPath();
        return annotLst;
    }

    @Override
    public boolean isPenNoSave() {
        // True whenever the base view still returns a write bitmap, even one with no drawn pixels.
        return getPureWriteBitmap() != null;
    }


    /**
     * 保存科大讯飞书写板的笔迹批注
     */
    private List<OFDAnnotation> saveIflytekPenAnnotation(boolean needNotify) {
        // Every early return below yields an empty list, so a failed or skipped save looks the
        // same to callers as having nothing to save.
        Bitmap writeBitmap = getPureWriteBitmap();
        List<OFDAnnotation> lstAnnotation = new ArrayList<>();
        if (writeBitmap == null || writeBitmap.isRecycled()) {
            return lstAnnotation;
        }

        // 过滤空 bitmap
        boolean empty = Utils.isBitmapEmpty(writeBitmap);
        if (empty){
            return lstAnnotation;
        }

        Rect originWriteRect = new Rect(0, 0, writeBitmap.getWidth(), writeBitmap.getHeight());
        Map mapOptimalOfdPagesWH = ofdView.getMapOptimalPagesWH();
        int curPage = ofdView.getCurrentPage();
        // The page size map is keyed by page index; a missing entry for the current page skips the
        // save.
        float[] pageWidthHeight = (float[]) mapOptimalOfdPagesWH.get(curPage);
        if (pageWidthHeight == null) {
            return lstAnnotation;
        }
        // 竖向滑动时不保存
        if (ofdView.isSwipeVertical()) {
            return lstAnnotation;
        }
        // These steps build the current page's top-left corner in view pixels. The horizontal gap
        // plus the page's left position, and the vertical gap, are shifted by the content
        // rectangle's origin.
        float gabX = ofdView
                .calculateGabW(curPage, true)
                + ofdView.getHorizontalPageLeft(curPage);
        float gabY = ofdView.calculateGabW(curPage, false);
        gabX += ofdView.getContentRect().left;
        gabY += ofdView.getContentRect().top;
        // The page size is stored at base scale and converted to the current zoom here.
        float height = ofdView.toCurrentScale(pageWidthHeight[1]);
        float width = ofdView.toCurrentScale(pageWidthHeight[0]);
        // 页面左上角当前页左上角位置，宽度高度
        float pageX0 = gabX, pageY0 = gabY, pageX1 = gabX + width, pageY1 = gabY + height;
        RectF pageRectF = new RectF(pageX0, pageY0, pageX1, pageY1);
        RectF absoluteClipRectF = new RectF(pageRectF);
        // Applying the scroll offsets moves the page rectangle to where it currently sits in the
        // view. For example, a page at left 100 and width 800 with an x offset of -50 spans
        // 50..850.
        absoluteClipRectF.offset(ofdView.getCurrentXOffset(), ofdView.getCurrentYOffset());
        Rect absoluteClipRect = new Rect();
        absoluteClipRect.left = (int)absoluteClipRectF.left;
        absoluteClipRect.top = (int)absoluteClipRectF.top;
        absoluteClipRect.right = (int)absoluteClipRectF.right;
        absoluteClipRect.bottom = (int)absoluteClipRectF.bottom;
        // intersect shrinks the rectangle to its overlap with the bitmap bounds. Continuing the
        // example, with a 720-pixel-wide bitmap the clip becomes 50..720. No overlap means the
        // page is off screen.
        if (!absoluteClipRect.intersect(originWriteRect)){
            return lstAnnotation;
        }
        Bitmap clipBitmap = Bitmap.createBitmap(absoluteClipRect.width(), absoluteClipRect.height(), Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(clipBitmap);
        // Drawing at the negative clip origin copies just the clipped region into the new bitmap's
        // origin.
        tmpCanvas.drawBitmap(writeBitmap,-absoluteClipRect.left,-absoluteClipRect.top, null);
        int width1 = clipBitmap.getWidth();
        int height1 = clipBitmap.getHeight();
        int[] pixels = new int[width1*height1];
        clipBitmap.getPixels(pixels,0,width1,0,0,width1,height1);
        // The bounds start inverted (left = width, right = 0), so when no ink pixel is found they
        // keep a non-positive width and the check below returns.
        Rect drawBounds = new Rect(width1,height1,0,0);
        for (int h=0;h < height1;h++){
            for (int w=0;w < width1;w++){
                int pixel = pixels[h * width1 + w];
                // ARGB is read as a signed int, so a pixel is negative exactly when its alpha is
                // 0x80 or more. Fainter pixels do not widen the bounds.
                if (pixel < 0){
                    drawBounds.left = Math.min(drawBounds.left , w);
                    drawBounds.top = Math.min(drawBounds.top , h);
                    drawBounds.right = Math.max(drawBounds.right , w + 1);
                    drawBounds.bottom = Math.max(drawBounds.bottom , h + 1);
                }
            }
        }
        if (drawBounds.width() <= 0 || drawBounds.height() <= 0){
            return lstAnnotation;
        }
        Bitmap finalClipBitmap = Bitmap.createBitmap(drawBounds.width(), drawBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas finalTmpCanvas = new Canvas(finalClipBitmap);
        // This crops the page clip down to the ink bounds so the stored image holds only the drawn
        // area.
        finalTmpCanvas.drawBitmap(clipBitmap,-drawBounds.left,-drawBounds.top, null);

        // The ink bounds are moved back from clip coordinates to view coordinates before being
        // converted to document coordinates.
        drawBounds.offset(absoluteClipRect.left,absoluteClipRect.top);

        // 真正写到文件的实际图片要根据页边距调整
        float[] pointLeftTop = ofdView.getDocXYPage(drawBounds.left, drawBounds.top);
        float[] pointRightBottom = ofdView.getDocXYPage(drawBounds.right, drawBounds.bottom);
        OFDRectF ofdRectF = new OFDRectF(pointLeftTop[0], pointLeftTop[1], pointRightBottom[0], pointRightBottom[1]);

        // 生成批注图片的临时路径
        String tmpDirPath = ofdView.getContext().getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/pictureTmp/";
        // A random UUID file name keeps each save from overwriting an earlier image in the shared
        // temp folder.
        String saveFilePath = tmpDirPath + UUID.randomUUID().toString() + ".png";
        // saveBitmap's returned path replaces the planned one; null means the write failed.
        saveFilePath = Utils.saveBitmap(saveFilePath, finalClipBitmap);
        if (saveFilePath == null) {
            return lstAnnotation;
        }
        File file = new File(saveFilePath);
        if (!file.exists()) {
            return lstAnnotation;
        }
        int resourceId = ofdView.addResource(saveFilePath);
        // A resource id of 0 is treated as a failed registration.
        if (resourceId == 0) {
            return lstAnnotation;
        }
        OFDAnnotation annotation = new OFDAnnotation();
        annotation.setType("Stamp");
        annotation.setSubtype("Pencil");
        annotation.setBoundary(ofdRectF);
        // 设置页码
        annotation.setPage(curPage);

        // The appearance is an image object that places the saved resource inside the same
        // document rectangle used as the boundary.
        ArrayList<GraphicUnit> annotationUnits = PathUtils.createImageObject(ofdRectF, resourceId);
        if (annotationUnits == null) {
            return lstAnnotation;
        }
        annotation.setAppearance(annotationUnits);
        long realId = ofdView.addAnnotation(curPage, annotation, needNotify);
        // An id of 0 from addAnnotation means the annotation was not stored, so it is not
        // returned.
        if (realId == 0) {
            return lstAnnotation;
        }
        annotation.setId(realId);
        lstAnnotation.add(annotation);

        return lstAnnotation;
    }

    /**
     * 清除画笔路径
     */
    @Override
    public void clearPath() {
        // 当前 canvas 将画笔全擦除了
        clearContent(null, false,false);
    }

    /**
     * 释放画笔资源
     */
    @Override
    public void releasePath() {

    }


}
