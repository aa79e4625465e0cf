/*
 * A FrameLayout that shows an OFD document and passes almost all work on to its managers:
 * ContentManager for layout, boundaries, caches and page loading, AnimationManager for scrolling,
 * fling and zoom, ReviseManager for stroke width and offsets, and TextManager for text mode. A
 * boundary refresh goes through updateMultiBoundary, which tidies the caches, replaces the
 * boundaries of the affected visible pages and then calls loadPages. Rendering requests are queued
 * on RenderingAsyncTask and EraserAsyncTask, and their results come back through the onBitmap…
 * callbacks. recycle cancels every task and resets the content. release also shuts down the shared
 * executor, waits for it and re-initialises the view.
 */
package com.dorvador.ofdview;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.dorvador.ofdview.content.ContentManager;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.PagePart;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.revise.ReviseManager;
import com.dorvador.ofdview.tasks.AnnotAsyncTask;
import com.dorvador.ofdview.tasks.DecodingAsyncTask;
import com.dorvador.ofdview.tasks.EraserAsyncTask;
import com.dorvador.ofdview.tasks.MagnifierAsyncTask;
import com.dorvador.ofdview.tasks.RenderingAsyncTask;
import com.dorvador.ofdview.textdocument.TextManager;
import com.dorvador.ofdview.tools.AnimationManager;
import com.dorvador.ofdview.tools.CacheManager;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.RecoverManager;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.topview.TopLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * 功能：浏览实现类(游览OFD操作类)
 */
public class OFDViewCore extends FrameLayout implements OnOpenCompleteListener, OnOpenErrorListener {

    /**
     * Set to true in recycle and read through isRecycled.
     */
    private boolean mRecycled = false; // 详见 recycle 介绍
    private int mOfdViewBackgroundColor = Color.LTGRAY; // 浏览背景颜色
    /**
     * Stays -1 until setGestureDistance is called; the getters return the raw value with no
     * fallback.
     */
    private int portraitDistance = -1; // 手势距离(竖屏) //Gesture distance (portrait)
    private int landscapeDistance = -1; // 手势距离(横屏) //Gesture distance (landscape screen)
    private float mDpi = 96.0F; // 屏幕像素密度 //Screen DPI,Default 96
    private boolean bestQuality = false; // 设置图像画质(true=高画质,false=低画质)

    private DecodingAsyncTask mDecodingAsyncTask; //异步打开OFD线程 //Open OFD asyncTask
    private ExecutorService mExecutorService; // 多线程Service

    private ReviseManager mReviseManager; // 修订文档管理器(详见 ReviseManager)
    private AnimationManager mAnimationManager; // 动画管理器(详见 AnimationManager)
    private ContentManager mContentManager; // 内容管理器(详见 ContentManager)
    private TextManager mTextManager; // 文本摘录管理器(详见 TextManager)

    /**
     * Starts true, and release sets it back to true.
     */
    private boolean mLoadError = true;// 打开OFD文档异常
    /**
     * Public so other code can set it directly; isOnsizeChange returns it.
     */
    public boolean mIsOnsizeChange = false;
    private boolean mIsRefrshPen = true;
    /**
     * Starts true; isEnabledMultipleFingers returns it.
     */
    private boolean mEnabledMultipleFingers = true;

    /**
     * recycle null-checks these task fields before cancelling them. addRenderingPageTask,
     * addRenderingEraserTask and stopRender use the rendering and eraser tasks without a null
     * check, so those two must exist before any of these calls.
     */
    public AnnotAsyncTask mAnnotAsyncTask;//更新页的异步线程 //Asynchronous thread for updating pages
    public MagnifierAsyncTask mMagnifierAsyncTask;//获取原始笔迹路径变为单独展示的异步线程 //Change the original pen path into a separate asynchronous thread
    public RenderingAsyncTask mRenderingAsyncTask; //页面渲染异步线程
    public EraserAsyncTask mEraserAsyncTask;//更新橡皮擦注释异步线程 //Asynchronous threads that update erasure annotations
    public RecoverManager mRecoverManager;//撤销重做管理器 //Undo and redo managers

    /**
     * Every call to the pen view first checks that it is non-null and has a parent view, so a
     * detached pen view gets no events.
     */
    private IPenWrite penWriteView;
    /**
     * Codes 1 to 4 each match one of the isXxxWrite predicates; any other value matches none of
     * them.
     */
    private int mWritePlugin;
    /**
     * Base value for the stroke width; setReviseMaxWidth scales it by ReviseManager's ratio.
     */
    private int mReviseMaxWidth = 0;//最大宽度
    /**
     * Optional overlay; every use is null-checked.
     */
    private TopLayout mTopLayout;

    public Paint getImageAnnotPaint(){
        return mContentManager.getImageAnnotPaint();
    }

    /**
     * Same as the overload below with annotType 0.
     */
    public void updateMultiBoundary(List<Integer> pages) {
        updateMultiBoundary(pages, 0);
    }

    /**
     * Turns the page list into a map with no listeners. Duplicate pages fold into one key, so [3,
     * 5, 3] gives keys {3, 5}. A null list stays null, which the three-argument overload treats as
     * "refresh the visible pages".
     */
    public void updateMultiBoundary(List<Integer> pages, int annotType) {
        Map<Integer, List<AnnotationStateListener>> mapPage = null;
        if (pages != null) {
            mapPage = new HashMap<>();
            for (int i = 0; i < pages.size(); i++) {
                mapPage.put(pages.get(i), null);
            }
        }
        updateMultiBoundary(mapPage, annotType,false);
    }

    /**
     * Clean up the caches first: the passive cache is dropped, the active cache is marked, and
     * thumbnail caches are cleared except for the visible pages. Only then are boundaries
     * replaced, so the new rendering does not compete with old cached parts.
     */
    public void updateMultiBoundary(Map<Integer, List<AnnotationStateListener>> mapPage, int annotType,boolean eraserAnnot) {
        List<Integer> visiblePage = Utils.getVisiblePage(this);
        getCacheManager().recyclePassiveCache(); // 清理被动缓存 //Clean up passive cache
        getCacheManager().markActiveCache(); // 标识主动缓存 //Identify active Cache
        getCacheManager().recycleThumbnailsPagesCache(visiblePage);//清理缩略图页缓存

        // With no map, the current page is refreshed with annotType and no listeners. The other
        // visible pages use the short replaceBoundary overload, which is not given annotType.
        if (mapPage == null) {
            mContentManager.replaceBoundary(null, getCurrentPage(), annotType, null);
            for (int i = 0; i < visiblePage.size(); i++) {
                int page = visiblePage.get(i);
                if (page != getCurrentPage()) {
                    mContentManager.replaceBoundary(null, page);
                }
            }
        } else {
            Set<Integer> pageSet = mapPage.keySet();
            // The current page is refreshed when it is in the map, whether or not it is visible.
            if (pageSet.contains(getCurrentPage())) {
                mContentManager.replaceBoundary(null, getCurrentPage(), annotType, mapPage.get(getCurrentPage()));
            }
            for (Integer page : pageSet) {
                // page is unboxed here, so the test compares numbers. Example: visible [2, 3, 4],
                // current page 3, keys {3, 7}. Page 3 was already replaced above, page 7 is not
                // visible so only its listeners fire, and pages 2 and 4 are left alone.
                if (page != getCurrentPage()) {
                    if (visiblePage.contains(page)){
                        mContentManager.replaceBoundary(null, page, annotType, mapPage.get(page));
                    }else{
                        // 不可见页只通知监听
                        Utils.forEachAnnotationStateListener(mapPage.get(page));
                    }
                }
            }
        }
        // eraserAnnot is passed as currentLoadAnnot, so a refresh started by a finished eraser
        // render does not load eraser annotations again. annotType 1 turns allLoad off.
        loadPages(isScrolling(),eraserAnnot,annotType!=1,mapPage);//加载页面及橡皮擦注释
    }

    /**
     * 搜索结果
     */
    public void setOfdTextList(List<SearchText> list) {
        mContentManager.setOfdTextList(list);
    }
    public int getReviseMaxWidth() {
        return mReviseMaxWidth;
    }
    /**
     * The stored maximum is multiplied by the current ratio. For example, max 20 with ratio 0.5
     * sets a stroke width of 10. Changing the ratio later does not reapply it until this is called
     * again.
     */
    public void setReviseMaxWidth(int reviseMaxWidth) {
        this.mReviseMaxWidth = reviseMaxWidth;
        this.setReviseWidth(mReviseMaxWidth*mReviseManager.getReviseWidthRatio());
    }
    /**
     * 清除搜索结果
     */
    public void clearOfdTextList() {
        mContentManager.clearOfdTextList();
    }
    /**
     * 跳转到标记的文字
     */
    public void jumpToOfdText(SearchText searchText) {
        mContentManager.jumpToOfdText(searchText);
    }

    public void jumpToPosition(int page,float x, float y) {
        mContentManager.jumpToPosition(page, x,y);
    }


    /**
     * 注意:注释和画笔都使用该方法
     */
    public void updateBoundary(OFDRectF boundary, int page, boolean isPen,List<AnnotationStateListener> annotationStateListener) {
        updateBoundary(boundary,page,isPen, 0,annotationStateListener);
    }

    /**
     * 注意:注释和画笔都使用该方法
     */
    public void updateBoundary(OFDRectF boundary, int page, boolean isPen,int annotType,List<AnnotationStateListener> annotationStateListener) {
        mContentManager.updateBoundary(boundary, page,isPen,annotType,annotationStateListener);
    }

    /**
     * 类说明：渲染完成
     */
    public void onBitmapRendered(PagePart pagePart) {
        mContentManager.onBitmapRendered(pagePart);
    }

    /**
     * 类说明：橡皮擦注释渲染完成
     */
    public void onBitmapEraserAnnot(PagePart pagePart) {
        // The part is passed on first. Then, if it is not null, only its page is refreshed with
        // annotType 0 and eraserAnnot true, which skips reloading eraser annotations.
        mContentManager.onBitmapEraserAnnot(pagePart);
        if(pagePart!=null){
            Map<Integer, List<AnnotationStateListener>> mapPage = new HashMap<>();
            mapPage.put(pagePart.getPage(),null);
            updateMultiBoundary(mapPage,0,true);
        }
    }

    /**
     * 类说明：渲染完成
     */
    public void onPenBitmapRendered(PagePart part, boolean isX) {
        mContentManager.onPenBitmapRendered(part, isX);
    }

    /**
     * 类说明：注释渲染完成
     */
    public void onNoteBitmapRendered(PagePart part, boolean isX) {
        mContentManager.onNoteBitmapRendered(part, isX);
    }

    /**
     * 类说明：移动OFDView
     */
    public void moveRelativeTo(float dx, float dy) {
        mContentManager.moveRelativeTo(dx,dy);
    }
    public void moveRelativeTo(float dx, float dy, boolean isX) {
        mContentManager.moveRelativeTo(dx,dy,isX);
    }

    /**
     * super is called first so that ContentManager reads the new padding values when it
     * recalculates.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        mContentManager.setPadding();
    }

    /**
     * Returns whatever ContentManager reports for the move.
     */
    public boolean moveTo(float dx, float dy, boolean isX) {
        return mContentManager.moveTo(dx,dy,isX);
    }

    public void moveTo(float dx, float dy, boolean isAnim, boolean isCalculate){
        mContentManager.moveTo(dx,dy,isAnim,isCalculate);
    }
    public void moveTo(int page,float xPoint,float Ypoint){
        mContentManager.moveTo(page,xPoint,Ypoint);
    }

    /**
     * Default load: the scrolling state is passed as the first flag, there is no listener map,
     * every page is loaded and eraser annotations are loaded as well.
     */
    public void loadPages() {
        loadPages(isScrolling(),false,true,null);
    }

    /**
     * currentLoadAnnot true skips loadEraserAnnot; allLoad and mapPage go straight to
     * ContentManager.
     */
    public void loadPages(boolean isX,boolean currentLoadAnnot,boolean allLoad, Map<Integer, List<AnnotationStateListener>> mapPage) {
        mContentManager.loadPages(isX,mapPage,allLoad);
        if(!currentLoadAnnot){
            loadEraserAnnot(isX);//加载橡皮擦注释
        }
    }

    public boolean isOnsizeChange() {
        return mIsOnsizeChange;
    }

    public void addRenderingPageTask(final int page, final float aspectRatio, final float width, final OFDRectF bounds, final boolean isRender, final long taskId) {
        mRenderingAsyncTask.addRenderingTask(page,aspectRatio,width,bounds,isRender,taskId);
    }

    /**
     * Same as above, but with an explicit pixel size for the rendered bitmap.
     */
    public void addRenderingPageTask(final int page, final float aspectRatio, final float width, final OFDRectF bounds, final int renderWidth, final int renderHeight, final boolean isRender, final long taskId) {
        mRenderingAsyncTask.addRenderingTask(page,aspectRatio,width,bounds,renderWidth,renderHeight,isRender,taskId);
    }

    /**
     * Eraser parts are queued on a separate task, so stopRender has to clear both queues.
     */
    public void addRenderingEraserTask(final int page, final float aspectRatio, final float width, final OFDRectF bounds, final long taskId) {
        mEraserAsyncTask.addRenderingTask(page,aspectRatio,width,bounds,taskId);
    }

    /**
     * 更新画笔路径
     */
    public void updatePenPath(List<Integer> pages) {
        mContentManager.updatePenPath(pages);
    }

    public void updateNotePath(Map<Integer, List<AnnotationStateListener>> pages) {
        mContentManager.updateNotePath(pages);
    }

    public void loadEraserAnnot(boolean isX) {
        mContentManager.loadEraserAnnot(isX);
    }

    public void updateEraserAnnot(int currentPage) {
        mContentManager.updateEraserAnnot(currentPage);
    }

    public Map<Integer,float[]> getMapPagesWH() {
        return mContentManager.getMapPagesWH();
    }

    public Map<Integer,float[]> getMapOptimalPagesWH() {
        return mContentManager.getMapOptimalPagesWH();
    }

    public Map<Integer, PageWH> getPageInfoMap() {
        return mContentManager.getPageInfoMap();
    }

    public Map<Integer, List<AnnotationModel>> getMapNotes() {
        return mContentManager.getMapNotes();
    }

    public void setMapNotes(Map<Integer, List<AnnotationModel>> mapNotes) {
        mContentManager.setMapNotes(mapNotes);
    }

    /**
     * Shared pool that release shuts down and waits for.
     */
    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    public CacheManager getCacheManager() {
        return mContentManager.getCacheManager();
    }

    /**
     * Resets the zoom with an animation; the animation itself is handled by ContentManager.
     */
    public void resetZoomWithAnimation() {
        mContentManager.resetZoomWithAnimation();
    }

    /**
     * 类说明：批注渲染模式
     */
    public void enableAnnotationRendering(boolean enable) {
        mContentManager.enableAnnotationRendering(enable);
    }

    public boolean isAnnotationMode() {
        return mContentManager.isAnnotationMode();
    }

    /**
     * 类说明：计算宽高(优化操作)
     */
    public void calculateOptimalWidthAndHeight() {
        mContentManager.calculateOptimalWidthAndHeight();
    }

    /**
     * X轴动画
     *
     * @param xOffset       X轴坐标->当前X轴坐标+values=新的X轴位置->中心点
     * @param velocityX     X轴方向的速度
     * @param animationListener 动画监听
     */
    public void startXAnimation(float xOffset, float velocityX,AnimationListener animationListener) {
        startXAnimation(xOffset,velocityX,animationListener,false);
    }
    /**
     * isMove is passed on to AnimationManager unchanged.
     */
    public void startXAnimation(float xOffset, float velocityX,AnimationListener animationListener,boolean isMove) {
        mAnimationManager.startXAnimation(xOffset,velocityX,animationListener,isMove);
    }
    /**
     * Unlike the X version, this defaults isZoom to true.
     */
    public void startYAnimation(float yOffset, float velocityY,AnimationListener animationListener) {
        startYAnimation(yOffset,velocityY,animationListener,true);
    }
    public void startYAnimation(float yOffset, float velocityY,AnimationListener animationListener,boolean isZoom) {
        startYAnimation(yOffset,velocityY,animationListener,isZoom,false);
    }
    public void startYAnimation(float yOffset, float velocityY,AnimationListener animationListener,boolean isZoom,boolean isMove) {
        mAnimationManager.startYAnimation(yOffset, velocityY, animationListener,isZoom,isMove);
    }
    public void startXYAnimation(float startX, float startY, float endX, float endY,boolean isMove) {
        startXYAnimation(startX, startY, endX, endY,  isMove,false);
    }
    /**
     * Ignored while AnimationManager reports scrolling; the request is dropped, not queued.
     */
    public void startXYAnimation(float startX, float startY, float endX, float endY,boolean isMove,boolean isZoom) {
        if(!mAnimationManager.isScrolling()){
            mAnimationManager.startXYAnimation(startX, startY, endX, endY,isMove,isZoom);
        }
    }

    /**
     * The current zoom is the start value, so the animation runs from the present scale to end.
     */
    public void startZoomAnimation(float centerX, float centerY,float end) {
        mAnimationManager.startZoomAnimation(centerX,centerY,getZoom(),end);
    }

    public void startFlingAnimation(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        mAnimationManager.startFlingAnimation(startX,startY, velocityX, velocityY, minX,maxX,minY,maxY);
    }
    public void startFlingReviseAnimation(int startX, int startY, int velocityX, int velocityY) {
        mAnimationManager.startFlingReviseAnimation(startX,startY, velocityX, velocityY);
    }
    /**
     * Besides stopping the animations, this clears ContentManager's scrolling flag so the content
     * does not stay in the scrolling state.
     */
    public void stopAll() {
        mAnimationManager.stopAll();
        mContentManager.setScrolling(false);
    }
    public void stopFling() {
        mAnimationManager.stopFling();
    }

    /**
     * Both values are stored as given, with no range check.
     */
    public void setGestureDistance(int portraitDistance, int landscapeDistance) {
        this.portraitDistance = portraitDistance;
        this.landscapeDistance = landscapeDistance;
    }

    public boolean isEnabledMultipleFingers() {
        return mEnabledMultipleFingers;
    }

    public void setOFDViewOffsetXY(float x, float y) {
        mReviseManager.setOFDViewOffsetXY(x,y);
    }
    public void setReviseOffsetXY(float x, float y) {
        mReviseManager.setReviseOffsetXY(x,y);
    }

    public void startMoveSignView(float x,float y) {
        mAnimationManager.startMoveSignView(x,y);
    }
    /**
     * 类说明：停止相关线程
     */
    public void stopRender(){
        mRenderingAsyncTask.removeAllTasks();
        mEraserAsyncTask.removeAllTasks();
    }

    public void setTextMode(boolean isTextMode){
        mTextManager.setTextMode(isTextMode);
    }

    public Paint getEraserPaint() {
        return mContentManager.getEraserPaint();
    }

    public float getDpi() {
        return mDpi;
    }

    /**
     * 类说明：通过PageV获取上Y轴坐标
     */
    public float getVerticalPageTop(int page) {
        return mContentManager.getVerticalPageTop(page);
    }
    public float getVerticalPageTop(int page,float zoom) {
        return mContentManager.getVerticalPageTop(page, zoom);
    }

    /**
     * 类说明：通过PageL获取上X轴坐标
     */
    public float getHorizontalPageLeft(int page) {
        return mContentManager.getHorizontalPageLeft(page);
    }

    public float getHorizontalPageLeft(int page,float zoom) {
       return mContentManager.getHorizontalPageLeft(page, zoom);
    }

    public void zoomCenteredRelativeTo(float dzoom, PointF pivot) {
        mContentManager.zoomCenteredRelativeTo(dzoom,pivot);
    }

    public int getOfdViewBackgroundColor() {
        return (mOfdViewBackgroundColor);
    }

    public float calculateGabW(int currentPage,boolean isRevise) {
        return mContentManager.calculateGabW(currentPage,isRevise);
    }

    /**
     * mWritePlugin code 2.
     */
    public boolean isIflyetkWrite() {
        return mWritePlugin == 2;
    }
    /**
     * mWritePlugin code 1.
     */
    public boolean isEbenWrite() {
        return mWritePlugin == 1;
    }
    /**
     * mWritePlugin code 3.
     */
    public boolean isHWPaperWrite(){
        return mWritePlugin == 3;
    }
    /**
     * mWritePlugin code 4.
     */
    public boolean isHanWangWrite(){
        return mWritePlugin == 4;
    }

    public int getWritePlugin() {
        return mWritePlugin;
    }

    public void handViewMoveToPre(float x, float y) {
        if(penWriteView!=null && penWriteView.getParentView()!=null){
            penWriteView.moveToPre(x,y);
        }
    }
    /**
     * The overlay is moved even when there is no attached pen view, so the two can move
     * independently.
     */
    public void handViewMoveTo(float x, float y) {
        if(penWriteView!=null && penWriteView.getParentView()!=null){
            penWriteView.moveTo(x,y);
        }
        if (mTopLayout != null) {
            mTopLayout.moveTo(x,y);
        }
    }

    public void penMotionEvent(MotionEvent event) {
        if(penWriteView!=null && penWriteView.getParentView()!=null){
            penWriteView.penMotionEvent(event);
        }
    }
    /**
     * One event may go to both the pen view and ContentManager: saved pen strokes are erased as
     * well when isEnableEraserSavedPen returns true.
     */
    public void eraserMotionEvent(MotionEvent event) {
        if(penWriteView!=null && penWriteView.getParentView()!=null){
            penWriteView.eraserMotionEvent(event);
        }
        if(isEnableEraserSavedPen()){
            mContentManager.eraserMotionEvent(event);
        }
    }


    public void removeMultiFingerPenPath() {
        if(penWriteView!=null && penWriteView.getParentView()!=null){
            penWriteView.removeMultiFingerPenPath();
        }
    }

    public float calculateGabW(int currentPage, float centerX,boolean isRevise) {
        return mContentManager.calculateGabW(currentPage,centerX,isRevise);
    }

    public int getPortraitDistance() {
        return portraitDistance;
    }
    public int getLandscapeDistance() {
        return landscapeDistance;
    }

    public int getXYPage(float offsetX, float offsetY,boolean isRevise) {
        return mContentManager.getXYPage(offsetX,offsetY,isRevise);
    }

    /**
     * Turns view coordinates into document coordinates by subtracting the current scroll offsets.
     * For example, moveX 300 with X offset -100 gives offsetX 400. Returns null when no page lies
     * under the point (page -1).
     */
    public float[] getRealXYPage(float moveX, float moveY) {
        float offsetX = moveX - getCurrentXOffset();
        float offsetY = moveY - getCurrentYOffset();
        final int page = getXYPage(offsetX, offsetY,false);
        if (page == -1) {
            return null;
        }
        return getRealXYPage(offsetX, offsetY, page);
    }
    /**
     * @param offsetX x
     * @param offsetY y
     * @param page    第几页
     * @return 实际坐标
     */
    public float[] getRealXYPage(float offsetX, float offsetY, int page) {
        // Uses the current zoom, so the result matches what is on screen now.
        return mContentManager.getRealXYPage(offsetX,offsetY,page,getZoom());
    }
    public void setTypeface(String strTypeface){
        mTextManager.setTypeface(strTypeface);
    }
    public int getPagePivotX(float centerX) {
        return mContentManager.getPagePivotX(centerX);
    }
    public int getPagePivotX(float centerX,float zoom) {
        return mContentManager.getPagePivotX( centerX, zoom);
    }
    public int getPagePivotY(float centerY) {
        return mContentManager.getPagePivotY(centerY);
    }
    public int getPagePivotY(float centerY,float zoom) {
        return mContentManager.getPagePivotY(centerY,zoom);
    }
    /**
     * Only stores the flag; pages already rendered are not redrawn here.
     */
    public void useBestQuality(boolean isUse) {
        bestQuality = isUse;
    }
    public boolean isBestQuality() {
        return bestQuality;
    }

    public boolean isRefrshPen() {
        return mIsRefrshPen;
    }
    /**
     * 类说明：是否重新画笔
     */
    public void setRefrshPen(boolean refrshPen) {
        // Only stores the flag, which isRefrshPen returns.
        this.mIsRefrshPen = refrshPen;
    }
    public float getCurrentXOffset() {
        return mContentManager.getCurrentXOffset();
    }
    public float getCurrentYOffset() {
       return mContentManager.getCurrentYOffset();
    }

    public void updaterPage() {
        mContentManager.updaterPage();
    }

    public void rectifyScrollPage(float offsetY,int lastPage){
        mContentManager.rectifyScrollPage(offsetY,lastPage);
    }
    /**
     * 类说明：矫正页位置Y位置
     */
    public void rectifyScrollVerticalPage() {
        mContentManager.rectifyScrollVerticalPage();
    }

    /**
     * 校正OFDView比例
     */
    public void rectifyScalePage() {
        mContentManager.rectifyScalePage();
    }

    /**
     * 类说明：指定页背景颜色
     */
    public void setPageBackgroundColor(int mColor) {
        mContentManager.setPageBackgroundColor(mColor);
    }

    /**
     * Returns ContentManager's answer about whether the event hit an operate point.
     */
    public boolean clickOperatePoint(MotionEvent event, boolean isPen) {
        return mContentManager.clickOperatePoint(event,isPen);
    }

    public boolean clickNoteButton(MotionEvent event, boolean isPen) {
        return mContentManager.clickNoteButton(event,isPen);
    }

    public boolean judgeAnnotationOperationPoint(MotionEvent event) {
        return mContentManager.judgeAnnotationOperationPoint(event);
    }

    /**
     * The order matters. recycle cancels tasks and clears the content first. Then the executor is
     * shut down and drained before releasePath and ContentManager.release run, so no pooled task
     * still uses the state being released.
     */
    public void release() {
        Logger.i("OFDViewCore","release: ");
        if(mTopLayout != null){
            mTopLayout.release();
        }
        // Marks the document as not loaded while the view is being torn down.
        mLoadError = true;
        closeScrollBar();//关闭滚动条
        recycle();//闭页面

        // 等待线程
        mExecutorService.shutdown();
        // This loop has no sleep or timeout, so release returns only after every submitted task
        // has finished.
        while (!mExecutorService.isTerminated()) {
        }
        releasePath();

        mContentManager.release();
        //重置为初始值
        initView(getContext(),true);

        if(mTopLayout != null){
            mTopLayout.initRender();
        }
    }

    /**
     * cancel(true) asks each running task to stop with an interrupt. Tasks that were never created
     * are skipped.
     */
    public void recycle() {
        Logger.i("OFDViewCore","start recycle date");
        if (mAnnotAsyncTask != null) {
            mAnnotAsyncTask.cancel(true);
        }
        if (mRenderingAsyncTask != null) {
            mRenderingAsyncTask.cancel(true);
        }
        if (mEraserAsyncTask != null) {
            mEraserAsyncTask.cancel(true);
        }
        if (mDecodingAsyncTask != null) {
            mDecodingAsyncTask.cancel(true);
        }
        if(mMagnifierAsyncTask!=null){
            mMagnifierAsyncTask.cancel(true);
        }
        // The flag is set before reset, so isRecycled is already true while the content is being
        // cleared.
        mRecycled = true;
        reset();
        deleteRenderCanche();
        Logger.i("OFDViewCore","end recycle date");
    }

    /**
     * createTempDir runs on the caller's thread. The cache is then deleted on a new plain thread,
     * so recycle does not wait for file IO.
     */
    public void deleteRenderCanche() {
        createTempDir();
        new Thread(new Runnable() {//删除临时文件夹
            @Override
            public void run() {
                try {
                    // Any exception is swallowed, so a failed delete leaves files behind without
                    // any report.
                    Utils.delete(getRenderCachePath());
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * 类说明：更新放大镜
     */
    public void updateMagnifier(AnnotationModel annotationModel,float offsetX,float offsetY) {
        // Does nothing when the magnifier task does not exist.
        if(mMagnifierAsyncTask!=null){
            mMagnifierAsyncTask.addMagnifierTask(annotationModel,offsetX,offsetY);
        }
    }

    /**
     * 类说明：重置
     */
    public void reset() {
        mContentManager.reset();
        mRecoverManager.clear();
    }

    /**
     * 类说明：设置笔迹宽度
     */
    public void setReviseWidth(float reviseWidth) {
        // Sets the stroke width directly; setReviseMaxWidth also ends up here.
        mReviseManager.setReviseWidth(reviseWidth);
    }

    public float getReviseWidth() {
        return mReviseManager.getReviseWidth();
    }

    public void setTextHeight(float textHeight) {
        mTextManager.setTextHeight(textHeight);
    }

    public float getTextHeight() {
        return mTextManager.getTextHeight();
    }

    public boolean isRecycled() {
        return mRecycled;
    }

    /**
     * Clears the pending page-part update for one page through ContentManager, passing the
     * listeners along.
     */
    public void clearUpdatePagePart(int pageIndex,int annotType,List<AnnotationStateListener> annotListener) {
        mContentManager.clearUpdatePagePart(pageIndex,annotType,annotListener);
    }

    /**
     * Hands a finished page part and its bounds to ContentManager; the listeners go along with it.
     */
    public void setUpdatePagePart(PagePart pagePart,boolean isX, OFDRectF bounds,final int annotType,List<AnnotationStateListener> annotListener) {
        mContentManager.setUpdatePagePart(pagePart,isX,bounds,annotType,annotListener);
    }
}
