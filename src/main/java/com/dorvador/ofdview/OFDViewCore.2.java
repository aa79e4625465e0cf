/*
 * A FrameLayout that assembles the document viewer: almost every rendering, paging, zoom, search
 * and permission request is forwarded to a ContentManager, while this class holds the display
 * flags that other components read back through its getters. A single pen-writing component is
 * stored in penWriteView, and mWritePlugin records which init method installed it, so setMode and
 * offsetContentRect can branch per plugin. Note rendering goes to an optional TopLayout, and a
 * watermark can be a child view or a bitmap handed to the ContentManager. mContentManager is
 * dereferenced without null checks, so it must be assigned before any delegating method runs; the
 * pen view and note layer are always null-checked.
 */
package com.dorvador.ofdview;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import com.dorvador.ofdview.content.ContentManager;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.SearchTextLine;
import com.dorvador.ofdview.document.models.graphic.GraphicUnit;
import com.dorvador.ofdview.interfaces.AnnotationStateListener;
import com.dorvador.ofdview.interfaces.OnErrorListener;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.interfaces.OnWaterViewChangeListener;
import com.dorvador.ofdview.models.SearchText;
import com.dorvador.ofdview.tools.AnimationManager;
import com.dorvador.ofdview.tools.Utils;
import com.dorvador.widgets.HandWriteView;
import com.dorvador.widgets.hanwang.HanwangView;
import com.dorvador.widgets.huawei.HuaweiPaperView;
import com.dorvador.widgets.topview.TopLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 完成View的组装。
 */
public class OFDViewCore extends FrameLayout implements OnOpenCompleteListener,OnOpenErrorListener {
    /**
     * Only the animated branch of zoomToRect uses this; it is dereferenced without a null check.
     */
    private AnimationManager mAnimationManager;
    /**
     * Stored by setShowLastTip and only read back through isShowTip; this class does nothing else
     * with it.
     */
    private boolean mIsShowTip;//是否显示最大数量提示
    /**
     * Receives nearly every request this view forwards, and no method here checks it for null
     * before using it.
     */
    private ContentManager mContentManager;
    private int mOfdViewBackgroundColor = Color.LTGRAY;
    private boolean mIsShowPageNumber;//是否显示页号
    private boolean mIsEnabledSinglePageScaleFlip = true;//单页模式下是否允许翻页时自动缩放
    private boolean mIsEnabledSinglePageFlip = true;//是否允许通过滑动翻页
    private boolean mResetHorizontalTop = false;//横向阅读时，翻页后，是否重置垂直偏移量
    private boolean mDismissWriteOutSideOperate;//是否收起写字以外的操作
    /**
     * Starts as true and is only exposed through isLoadError.
     */
    private boolean mLoadError = true;
    /**
     * setThumbnailLoad turns this flag into the ContentManager's passive cache ratio, 4 when true
     * and 2 when false.
     */
    private boolean mThumbnailLoad = true;//是否缩略图载入
    private boolean mEnabledClickWaterMark;//是否允许点击水印
    private OnErrorListener mOnErrorListener;

    /**
     * Holds whichever writing component the most recent init method installed; each init call
     * replaces the previous one.
     */
    private IPenWrite penWriteView; //手写板手写组件
    /**
     * Plugin code set together with penWriteView: 0 for initOriginalView, 1 for initEbenView, 2
     * for initIflytekView, 3 for initHuaweiPaperView, 4 for initHanwangView; setMode and
     * offsetContentRect branch on it.
     */
    private int mWritePlugin;
    /**
     * setMode forwards the mode to this view only when isOpenImmerseWrite reports true.
     */
    private HandWriteView mImmerseWriteView; //沉浸写字组件
    /**
     * Note layer set by initTopLayout; while it is null, every note method here does nothing.
     */
    private TopLayout mTopLayout; //操作层
    /**
     * Stored and returned as is; this class attaches no meaning to the value.
     */
    private int mOperateUIMode;
    /**
     * 最小笔迹宽度
     */
    private float minPenExp = 0;
    /**
     * 笔迹宽度是否跟随缩放
     */
    private boolean mPenWidthFollow = true;
    /**
     * 操作页距离顶部的距离
     * */
    private float mOperateViewVerticalMargin = 20;
    /**
     * 操作页距离左侧的距离
     * */
    private float mOperateViewHorizontalMagrin = 10;
    /**
     * 是否隐藏渲染时光笔点
     */
    private boolean mHideOperateRepeatPoint;
    /**
     * 普通缓存时的质量
     */
    private float mNormalQuality = 0.4F;
    /**
     * The watermark child currently added to this layout; setWaterMarkView removes it before
     * attaching a replacement.
     */
    private View mWaterView;
    private boolean mEnabledScrollResilience = true;
    private String mProjectName;//项目名字
    /**
     * Filled by createTempDir; stays null until that method has run.
     */
    private String mRenderCachePath;

    /**
     * @param errorMessage 错误信息
     */
    @Override
    public void onError(Throwable errorMessage) {
        // The stack trace is always printed, whether or not a listener is registered; the listener
        // is optional.
        errorMessage.printStackTrace();
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(errorMessage);
        }
    }

    public boolean isLoadError() {
        return mLoadError;
    }

    private void createTempDir() {
        // A random UUID makes every call produce a new directory under the external cache's
        // renderCache folder, and each call overwrites the path stored here.
        mRenderCachePath = getContext().getExternalCacheDir() + "/renderCache/" + UUID.randomUUID().toString();
        File file = new File(mRenderCachePath);
        if (!file.exists()) {
            // mkdirs also creates the missing renderCache parent on the first call.
            file.mkdirs();
        }
    }

    public String getRenderCachePath() {
        return mRenderCachePath;
    }

    /**
     * 重绘视图--不包括手写的变化
     */
    public void redraw() {
        // The operate layer is prepared first so the invalidation that follows draws current
        // content.
        mContentManager.drawOperateView();
        // invalidate may only be called on the UI thread, so callers on other threads go through
        // postInvalidate instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * 只是重绘笔画
     */
    public void redrawPenView() {
        if (penWriteView != null) {
            penWriteView.redraw();
        }
    }

    /**
     * 只是重绘便签
     */
    public void redrawNoteView() {
        if (mTopLayout != null) {
            mTopLayout.redraw();
        }
    }

    /**
     * 滑动页面
     */
    public void offsetContentRect(float deltaX, float deltaY) {
        // The content offset is applied first, so getContentRect below already returns the moved
        // position.
        mContentManager.offsetContentRect(deltaX, deltaY);
        // Only plugin 1 is positioned by layout margins, so only that component is moved to follow
        // the content's top-left corner; the cast assumes its layout params are FrameLayout
        // params.
        if (penWriteView != null && (mWritePlugin == 1)) {
            FrameLayout.LayoutParams params = (LayoutParams) ((View) penWriteView).getLayoutParams();
            // Truncated to int, so a left edge of 12.7 becomes a margin of 12.
            params.leftMargin = (int) getContentRect().left;
            params.topMargin = (int) getContentRect().top;
            ((View) penWriteView).setLayoutParams(params);
        }
    }

    /***********手写笔分区****************************************************************************************************************************************************************************************************/

    /**
     * 手写笔画图层
     */
    public void drawPenBitmap(Canvas canvas) {
        mContentManager.drawPenBitmap(canvas);
    }

    /**
     * 便签图层
     */
    public void drawNoteBitmap(Canvas canvas) {
        mContentManager.drawNoteBitmap(canvas);
    }

    /**
     * 当前手写点位--书写情况下是一直在变动的，
     */
    public int getOperationPoint() {
        // Forwarded on every call because, while writing is in progress, the value keeps changing.
        return mContentManager.getOperationPoint();
    }

    /**
     * 重绘手写笔画
     */
    public void redrawWrites(List<Integer> pathList) {
        // Repaints only when the pen component has a parent view; otherwise the path list is
        // dropped.
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.updatePathToCanvas(pathList);
        }
    }

    /**
     * 添加手写笔画渲染任务
     */
    public void addRenderingPenTask(int currPage, float offsetX, float offsetY, OFDRectF clipOFDRect, OFDRectF pageOfdRect
            , boolean holdWrite, long taskId, boolean isLaserPen) {
        // Forwards every argument unchanged, but only while the pen component has a parent;
        // otherwise the task is silently skipped.
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.addRenderingPenTask(currPage, offsetX, offsetY
                    , clipOFDRect, pageOfdRect, holdWrite, taskId, isLaserPen);
        }
    }

    /**
     * 移除所有的手写笔画渲染任务
     */
    public void removeAllPenTasks() {
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.removeAllPenTasks();
        }
    }

    /***********便签分区***************************************************************************************************************************************************************************************************/

    /**
     * 添加便签渲染任务
     */
    public void addRenderingNoteTask(int currPage, float offsetX, float offsetY, OFDRectF clipOFDRect, OFDRectF pageOfdRect
            , boolean holdWrite, long taskId, List<AnnotationStateListener> listeners) {
        // Two gates: sticky notes must be configured and a note layer must be set; if either
        // fails, the task is ignored.
        if (isConfigStickNote() && mTopLayout != null) {
            mTopLayout.addRenderingNoteTask(currPage, offsetX, offsetY
                    , clipOFDRect, pageOfdRect, holdWrite, taskId, listeners);
        }
    }

    /**
     * 移除所有的便签任务
     */
    public void removeAllNoteTasks() {
        if (isConfigStickNote() && mTopLayout != null) {
            mTopLayout.removeAllNoteTasks();
        }
    }

    /**
     * 初始化笔画和便签层透明Bitmap
     */
    public void initPenNoteCanvas() {
        if (isConfigStickNote() && mTopLayout != null) {
            mTopLayout.initPenNoteCanvas();
        }
    }

    /**
     * Until this is called, the note task, initialization and redraw methods have no effect.
     */
    public void initTopLayout(TopLayout topLayout) {
        this.mTopLayout = topLayout;
    }

    /**
     * 绘制笔画
     *
     * @param writeView 此处为本地默认手写板
     */
    public void initOriginalView(IPenWrite writeView) {
        // Besides storing the component, every init method sets the plugin code that later mode
        // changes rely on.
        penWriteView = writeView;
        mWritePlugin = 0;
    }
    /**
     * 绘制笔画
     *
     * @param writeView EBEN书写组件
     */
    public void initEbenView(IPenWrite writeView) {
        penWriteView = writeView;
        mWritePlugin = 1;
    }

    /**
     * 绘制笔画
     *
     * @param writeView 科大讯飞书写组件
     */
    public void initIflytekView(IPenWrite writeView) {
        penWriteView = writeView;
        mWritePlugin = 2;
    }

    /**
     * 绘制笔画
     *
     * @param writeView 华为书写组件
     */
    public void initHuaweiPaperView(IPenWrite writeView) {
        penWriteView = writeView;
        mWritePlugin = 3;
    }

    /**
     * 绘制笔画
     *
     * @param writeView 汉王书写组件
     */
    public void initHanwangView(IPenWrite writeView) {
        penWriteView = writeView;
        mWritePlugin = 4;
    }

    /**
     * 配置在达到最大便签数时是否显示提示
     */
    public void setShowLastTip(boolean isShowTip) {
        mIsShowTip = isShowTip;
    }

    public boolean isShowTip(){
        return  mIsShowTip;
    }

    /**
     * 配置操作界面模式
     */
    public void setOperateUIMode(int operateUIMode) {
        this.mOperateUIMode = operateUIMode;
    }

    public int getOperateUIMode() {
        return mOperateUIMode;
    }

    /**
     * 配置是否显示电磁笔图标
     */
    public void showEbenPenIconOnTaskBar(boolean show) {
        // Skipped when there is no pen component or it has no parent.
        if (penWriteView != null && penWriteView.getParentView() != null) {
            penWriteView.showEbenPenIconOnTaskBar(show);
        }
    }

    /**
     * 配置是否收起写字以外的操作<br>
     * true:收起 false:不收起
     */
    public void dismissWriteOutSideOperate(boolean dismiss) {
        mDismissWriteOutSideOperate = dismiss;
    }

    public boolean isDismissWriteOutSideOperate() {
        return mDismissWriteOutSideOperate;
    }

    /**
     * 配置是否显示页码
     */
    public void showPageNumber(boolean isShow) {
        // Unlike most flag setters here, this one also triggers a redraw so the change shows at
        // once.
        mIsShowPageNumber = isShow;
        redraw();
    }

    public boolean isShowPageNumber() {
        return mIsShowPageNumber;
    }

    /**
     * 启用或禁用单页模式下的缩放重置<br>
     * false:使用界面当前手势参数<br>
     * true:使用重置参数
     */
    public void enabledSinglePageScaleFlip(boolean isEnabled) {
        mIsEnabledSinglePageScaleFlip = isEnabled;
    }

    public boolean isEnabledSinglePageScaleFlip() {
        return mIsEnabledSinglePageScaleFlip;
    }

    /**
     * 配置是否启用滚动回弹
     */
    public void enabledScrollResilience(boolean isEnabled) {
        mEnabledScrollResilience = isEnabled;
    }

    /**
     * 启用或禁用通过滑动翻页<br>
     * false:禁用<br>
     * true:启用
     */
    public void enableSingleLPageFlip(boolean enabled) {
        mIsEnabledSinglePageFlip = enabled;
    }

    public boolean isEnabledSinglePageFlip() {
        return mIsEnabledSinglePageFlip;
    }

    public boolean isEnabledScrollResilience() {
        return mEnabledScrollResilience;
    }

    /**
     * 配置横向浏览翻页后是否默认重置页到当前页居顶<br>
     * false:使用界面当前手势参数<br>
     * true :使用重置后的参数
     */
    public void resetHorizontalTop(boolean enabled) {
        mResetHorizontalTop = enabled;
    }

    public boolean isResetHorizontalTop() {
        return mResetHorizontalTop;
    }

    /**
     * 配置最小笔迹宽度
     *
     * @param minPenExp 最小笔迹宽度
     */
    public void setMinPenExp(float minPenExp) {
        this.minPenExp = minPenExp;
    }

    public float getMinPenExp() {
        return minPenExp;
    }

    /**
     * 配置笔迹宽度是否跟随缩放
     */
    public void setPenWidthFollowZoom(boolean isFollow) {
        this.mPenWidthFollow = isFollow;
    }

    public boolean isPenWidthFollow() {
        return mPenWidthFollow;
    }

    public float getOperateViewVerticalMargin() {
        return mOperateViewVerticalMargin;
    }

    public void setOperateViewVerticalMargin(float operateViewVerticalMargin) {
        this.mOperateViewVerticalMargin = operateViewVerticalMargin;
    }

    public float getOperateViewHorizontalMagrin() {
        return mOperateViewHorizontalMagrin;
    }

    public void setOperateViewHorizontalMagrin(float operateViewHorizontalMagrin) {
        this.mOperateViewHorizontalMagrin = operateViewHorizontalMagrin;
    }

    /**
     * 配置是否隐藏全屏笔迹点，默认显示全屏笔迹点
     *
     * @param hide true隐藏, false显示
     */
    public void hideOperateRepeatPoint(boolean hide) {
        mHideOperateRepeatPoint = hide;
    }

    public boolean isHideOperateRepeatPoint() {
        return mHideOperateRepeatPoint;
    }

    /***********方法分区***************************************************************************************************************************************************************************************************/

    public void onResume() {
        // Lifecycle calls are forwarded without any local state changes.
        mContentManager.onResume();
    }

    public void onPause() {
        mContentManager.onPause();
    }

    /**
     * 设置权限模式
     */
    public void setAdminMode(boolean isAdmin) {
        // The single-argument overload applies to the manager's default type; the two-argument
        // form targets one permission type.
        mContentManager.setAdminMode(isAdmin);
    }

    public void setAdminMode(int type, boolean isAdmin) {
        mContentManager.setAdminMode(type, isAdmin);
    }

    public boolean isAdminMode(int type) {
        return mContentManager.isAdminMode(type);
    }

    public List<SearchText> searchText(String subFix, String text, boolean matchCase, boolean wholeWord,
                                       boolean fuzzy, boolean annotShow) {
        // Always returns a list, never null; it is empty when no document is loaded or the search
        // returns null.
        List<SearchText> retValue = new ArrayList<>();
        if (getDocument() != null) {
            List<SearchTextLine> lines = getDocument().searchText(subFix, text, matchCase, wholeWord, fuzzy, annotShow);
            if (lines != null) {
                int size = lines.size();
                SearchText searchText;
                for (int i = 0; i < size; i++) {
                    SearchTextLine line = lines.get(i);
                    searchText = new SearchText();
                    // Each search line becomes exactly one SearchText, with its chain of follow-on
                    // rectangles collapsed into that entry.
                    getChildRect(searchText, line);
                    retValue.add(searchText);
                }
            }
        }
        return retValue;
    }

    /**
     * 配置非缩放时的渲染质量
     *
     * @param normalQuality [0.2f,1f]
     */
    public void setNormalQuality(float normalQuality) {
        // Clamps to [0.2, 1]: 1.5 becomes 1.0, 0.1 becomes 0.2, and 0.5 is kept.
        if (normalQuality > 1f) {
            normalQuality = 1f;
        }
        if (normalQuality < 0.2f) {
            normalQuality = 0.2f;
        }
        this.mNormalQuality = normalQuality;
    }

    /**
     * 递归获取搜索数据
     *
     * @param searchText 搜索返回
     * @param line       当前搜索行
     */
    private void getChildRect(SearchText searchText, SearchTextLine line) {
        // Page and text are overwritten at each link of the chain, so the last link decides them;
        // rectangles accumulate in chain order.
        searchText.setPage(line.getPageIndex());
        searchText.setText(line.getText());
        List<RectF> rects = searchText.getRects();
        // The list is created lazily on the first link and then reused by the recursive calls for
        // later links.
        if (rects == null) {
            rects = new ArrayList<>();
            searchText.setRects(rects);
        }
        rects.add(line.getRect());

        // Follows getNextRect until it returns null; for a chain A to B, the rects become [A, B],
        // and page and text come from B.
        if (line.getNextRect() != null) {
            getChildRect(searchText, line.getNextRect());
        }
    }

    /**
     * 设置是否缩略图模式
     *
     * @param thumbnailLoad [false, true]
     */
    public void setThumbnailLoad(boolean thumbnailLoad) {
        this.mThumbnailLoad = thumbnailLoad;
        // Thumbnail loading uses the larger passive cache ratio of 4; normal loading uses 2.
        if (mThumbnailLoad) {
            mContentManager.setPassiveCacheRadio(4f);
        } else {
            mContentManager.setPassiveCacheRadio(2f);
        }
    }

    public boolean isThumbnailLoad() {
        return mThumbnailLoad;
    }

    /**
     * 设置放大超过阈值时显示授权信息
     */
    public void showLicenseInfo(boolean show) {
        // Display setters like this one forward the setting and redraw at once so the result is
        // visible without further calls.
        mContentManager.showLicenseInfo(show);
        redraw();
    }

    /**
     * 配置是否显示加载图标
     */
    public void showPreLogo(boolean show) {
        mContentManager.showPreLogo(show);
        redraw();
    }

    /**
     * 配置加载文字
     */
    public void setPreLoadText(String loadText) {
        mContentManager.setPreLoadText(loadText);
        redraw();
    }

    /**
     * 配置加载文字的字号
     */
    public void setPreLoadTextSize(float textSize) {
        mContentManager.setPreLoadTextSize(textSize);
        redraw();
    }

    /**
     * 配置加载文字的颜色
     */
    public void setPreLoadTextColor(int color) {
        mContentManager.setPreLoadTextColor(color);
        redraw();
    }

    /**
     * 配置加载文字的字体
     */
    public  void setPreLoadTextTypeface(Typeface typeface) {
        mContentManager.setPreLoadTextTypeface(typeface);
        redraw();
    }

    /**
     * 更改加载图
     */
    public void changePreLogo(Bitmap logo) {
        mContentManager.changePreLogo(logo);
        redraw();
    }

    /**
     * 设置项目名
     */
    public void setProject(String projectName) {
        this.mProjectName = projectName;
    }

    public void setThirdPartWalterMark(Bitmap bitmap) {
        mContentManager.setThirdPartWalterMark(bitmap);
    }

    public void setThirdPartWalterMark(String content, float size, Typeface typeface, int color, int alpha) {
        // Fills in centered layout on both axes and zero offsets and translations.
        mContentManager.setThirdPartWalterMark(content, size, typeface, color, alpha, "Center", "Center", 0f, 0f, 0f, 0f);
    }

    public void setThirdPartWalterMark(String content, float size, Typeface typeface, int color, int alpha, String horizontalLayout, String verticalLayout, float offsetX, float offsetY, float translateX, float translateY) {
        mContentManager.setThirdPartWalterMark(content, size, typeface, color, alpha, horizontalLayout, verticalLayout, offsetX, offsetY, translateX, translateY);
    }

    public void setThirdPartWalterMark(String content, int fontSize, Typeface typeface,
                                       int color, float rotation, float spacing) {
        // Null or empty text returns before any listener is registered, so the current watermark
        // stays.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The bitmap size depends on the content rect, so building it waits until just before a
        // draw, after layout has given the content real dimensions.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = (int) getContentRect().width();
                int height = (int) getContentRect().height();
                mContentManager.setThirdPartWalterMark(Utils.getMarkTextBitmap(getContext(), width, height,
                        content, typeface, color, fontSize, spacing, rotation));
                // The listener removes itself so the bitmap is built only once; returning false
                // cancels that single draw pass, and the next pass draws with the new watermark.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    public void setWaterMarkView(View waterMarkView, OnWaterViewChangeListener waterViewChangeListener) {
        // A null view is ignored and the current watermark view stays attached.
        if (waterMarkView == null) {
            return;
        }
        if (mWaterView != null && mWaterView.getParent() != null) {
            removeView(mWaterView);
        }
        // A view can have only one parent, so the new watermark is detached from any current
        // parent before addView.
        if (waterMarkView != null && waterMarkView.getParent() != null) {
            ((ViewGroup) waterMarkView.getParent()).removeView(waterMarkView);
        }
        mWaterView = waterMarkView;
        // Added last with match-parent size, it covers the whole layout and is drawn above the
        // earlier children.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWaterView.setLayoutParams(params);
        addView(mWaterView);
        // The completion callback is posted to the view's queue, so it runs after the add instead
        // of inside this call; a null listener is allowed.
        mWaterView.post(new Runnable() {
            @Override
            public void run() {
                if (waterViewChangeListener != null) {
                    waterViewChangeListener.onViewLoadComplete();
                }
            }
        });
    }

    /**
     * 配置是否启用点击水印
     */
    public void enabledClickWaterMark(boolean enabled) {
        this.mEnabledClickWaterMark = enabled;
    }

    public boolean isEnabledClickWaterMark() {
        return mEnabledClickWaterMark;
    }

    public String getProject() {
        return mProjectName;
    }

    /**
     * 获取总页数
     */
    public int getPageCount() {
        // Delegated to the ContentManager.
        return mContentManager.getPageCount();
    }

    /**
     * 设置默认页面宽高
     */
    public void setDefaultRealXYPage(float width, float height, int pageIndex) {
        mContentManager.setDefaultRealXYPage(width, height, pageIndex);
    }

    public void setOfdViewBackgroundColor(int color) {
        this.mOfdViewBackgroundColor = color;
    }

    /**
     * 设置是否显示书签
     */
    public void bookmarkVisible(boolean visible) {
        mContentManager.bookmarkVisible(visible);
    }

    public void updateBookMark() {
        mContentManager.updateBookMark();
    }

    public void setCurrentSemantics(HashMap<Integer, ArrayList<GraphicUnit>> currentSemantics) {
        mContentManager.setCurrentSemantics(currentSemantics);
    }

    public void jumpToCurrentSemantic() {
        mContentManager.jumpToCurrentSemantic();
    }

    public void jumpToCurrentSemantic(boolean save) {
        mContentManager.jumpToCurrentSemantic(save);
    }

    public void optimizeHuaweiNoBluetooth(boolean optimize) {
        // Only a PenWriteView accepts this setting; any other plugin ignores the call.
        if (penWriteView != null && penWriteView instanceof PenWriteView) {
            ((PenWriteView) penWriteView).optimizeHuaweiNoBluetooth(optimize);
        }
    }

    public void clearSemantics() {
        mContentManager.clearSemantics();
    }

    /**
     * 配置视图模式
     */
    public void setMode(int mode) {
        // The ContentManager gets the mode first; the per-plugin handling below then uses the same
        // mode number.
        mContentManager.setMode(mode);
        if (penWriteView != null) {
            if (mWritePlugin == 1) {
                // For plugin 1, mode 12 turns the eraser on and any other mode turns it off.
                if (mode == 12) {
                    penWriteView.setEbenEraser(true);
                } else {
                    penWriteView.setEbenEraser(false);
                }
            } else if (mWritePlugin == 3 && penWriteView instanceof HuaweiPaperView) {
                // For plugin 3, mode 12 closes the pen and every other mode opens it.
                if (mode == 12) {
                    ((HuaweiPaperView) penWriteView).openHuaweiPen(false);
                } else {
                    ((HuaweiPaperView) penWriteView).openHuaweiPen(true);
                }
            } else if (mWritePlugin == 4 && penWriteView instanceof HanwangView) {
                // For plugin 4, the write touch mode is set to 3 on every mode change; mode 34
                // opens the pen and locks the page, and any other mode closes the pen and unlocks
                // it.
                setWriteTouchMode(3);
                if (mode == 34) {
                    ((HanwangView) penWriteView).openHanwangPen(true);
                    lockPage(true);
                } else {
                    ((HanwangView) penWriteView).openHanwangPen(false);
                    lockPage(false);
                }
            }
        }

        // The immersive writing view is updated regardless of which pen plugin is installed.
        if (isOpenImmerseWrite()) {
            mImmerseWriteView.setMode(mode);
        }

        // Mode 12 is the one value never forwarded to the note layer.
        if (mTopLayout != null && mode != 12) {
            mTopLayout.setMode(mode);
        }
    }

    /**
     * 设置默认笔迹
     *
     * @param defaultPen
     */
    public void setDefaultPen(int defaultPen) {
        if (penWriteView != null) {
            penWriteView.setDefaultPen(defaultPen);
        }
    }

    public int getDefaultPen() {
        if (penWriteView != null) {
            return penWriteView.getDefaultPen();
        }
        // With no pen component installed, 0 is reported as the default pen.
        return 0;
    }

    public void zoomTo( float middleScale) {
        // The pivot is the middle of the content rect's size, so for a 1080 by 1920 content area
        // it is (540, 960).
        startZoomAnimation(getContentRect().width() / 2, getContentRect().height() / 2, middleScale);
    }
    /**
     * 跳转到指定页面同时缩放到指定范围
     *
     * @param page     指定页
     * @param pageRect 页面大小
     * @param animate  是否使用动画
     */
    public void zoomToRect(int page, OFDRectF pageRect, boolean animate) {
        // The animated path goes through the AnimationManager; the immediate path applies the zoom
        // and then loads pages.
        if (animate) {
            mAnimationManager.startZoomToRect(page, pageRect);
        } else {
            mContentManager.zoomToRect(page, pageRect);
            loadPages();
        }
    }

    /**
     * 指令强制跳转<br>
     * 不加载相关页面<br>
     * 目前弃用，保持原状
     *
     * @param page
     * @param pageRect
     * @param centerInfo
     * @param scale
     */
    @Deprecated
    public void zoomToRect(int page, OFDRectF pageRect, PointF centerInfo, float scale) {
        // Unlike the three-argument form, this one applies the zoom without loading pages
        // afterwards.
        mContentManager.zoomToRect(page, pageRect, centerInfo, scale);
    }

    /**
     * 控制画面中心的缩放倍率-缩放完成时加载页面
     *
     * @param scale
     * @param centerInfo
     * @param page
     */
    public void zoomCenteredTo(float scale, PointF centerInfo, int page) {
        // Pages are loaded right after the zoom so the new scale is rendered.
        mContentManager.zoomCenteredTo(scale, centerInfo, page);
        loadPages();
    }

    /**
     * 目前弃用，保持原状
     *
     * @param scale
     * @param centerInfo
     * @param page
     */
    @Deprecated
    public void zoomCenteredToUnLoad(float scale, PointF centerInfo, int page) {
        // Same zoom as zoomCenteredTo but without the page load that follows it.
        mContentManager.zoomCenteredTo(scale, centerInfo, page);
    }

    /**
     * 控制缩放倍率
     *
     * @param zoom
     * @param withAnimation
     */
    public void zoomTo(float zoom, boolean withAnimation) {
        // With animation, this uses the centered zoomTo(float) path; without it, the zoom is
        // applied directly at the content center.
        if (withAnimation) {
            zoomTo(zoom);
        } else {
            float centerX = getContentRect().centerX();
            float centerY = getContentRect().centerY();
            int tP;
            // The pivot page is chosen from the absolute current offset along the scroll axis plus
            // a center coordinate, so the page under the view center stays in place.
            if (isSwipeVertical()) {//竖向展示
                tP = getPagePivotY(Math.abs(getCurrentYOffset()) + centerX);
            } else {
                tP = getPagePivotX(Math.abs(getCurrentXOffset()) + centerY);
            }
            mContentManager.zoomCenteredTo(zoom, new PointF(centerX, centerY), tP);
            // In horizontal mode, the X offset is then snapped to the negative left edge of the
            // pivot page without animation, keeping the Y offset.
            if (!isSwipeVertical()) {
                moveTo(-getHorizontalPageLeft(tP), getCurrentYOffset(), false);
            }
            // Pages are loaded last, after both the zoom and any horizontal move have been
            // applied.
            loadPages();
        }
    }
}
