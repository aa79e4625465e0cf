/*
 * Implements a document view on top of FrameLayout that hands most requests to a ContentManager or
 * to the document from getDocument(). Every document call is guarded by a null check that returns
 * null or false when no document is open. Pen style settings are routed by pen mode. Write modes
 * go to the pen write view, the attached immersive HandWriteView overlay and the TopLayout. Other
 * modes go to the content manager and are followed by redraw(). Watermark and signature operations
 * refresh only the affected page regions, and only when the document call succeeds; page sizes are
 * cached in the content manager's page info map.
 */
package com.dorvador.ofdview;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.dorvador.ofdview.content.ContentManager;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.OFDBookMark;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.document.models.OFDText;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.interfaces.OnRecoveryChangeListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.ofdview.tools.RecoverManager;
import com.dorvador.widgets.HandWriteView;
import com.dorvador.widgets.topview.TopLayout;
import com.tqltech.tqlpencomm.bean.Dot;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OFDViewCore extends FrameLayout implements OnOpenCompleteListener,
        OnOpenErrorListener {
    /**
     * Used without null checks throughout, so it must be assigned before any delegating method
     * runs.
     */
    private ContentManager mContentManager;
    /**
     * May be null; every use checks it first, and the dot methods drop input silently when it is
     * absent.
     */
    private IPenWrite penWriteView;

    /**
     * 是否配置便签注释
     */
    private boolean mIsConfigStickNote = false;

    /**
     * Only stored and returned here; no range check is applied, so negative values pass through
     * unchanged.
     */
    private float mTopCoverHeight = 0;

    public void setTopCoverHeight(float topCoverHeight) {
        this.mTopCoverHeight = topCoverHeight;
    }

    public float getTopCoverHeight() {
        return mTopCoverHeight;
    }

    private float mBottomCoverHeight = 0;

    public void setBottomCoverHeight(float bottomCoverHeight) {
        this.mBottomCoverHeight = bottomCoverHeight;
    }

    public float getBottomCoverHeight() {
        return mBottomCoverHeight;
    }

    /**
     * 是否启用多手指
     */
    private boolean mEnabledMultipleFingers = true;

    /**
     * Stays referenced after the overlay is removed, so callers must test attachment through
     * isOpenImmerseWrite rather than comparing this field with null.
     */
    private HandWriteView mImmerseWriteView;

    /**
     * 是否优化翻页
     */
    private boolean mOptimizePageChange = false;
    private OnRecoveryChangeListener mOnRecoveryChangeListener;
    /**
     * Shared recovery history: openImmerseWrite drops only redo steps, while applySign clears
     * everything.
     */
    public RecoverManager mRecoverManager;
    /**
     * 版式文档填充模式
     */
    private boolean mIsFill;
    private TopLayout mTopLayout;
    /**
     * 书写插件：0-点阵笔
     */
    private int mWritePlugin;

    @Deprecated
    public void zoomToUnLoad(float zoom, boolean center) {
        // With center true this is plain zoomTo. Otherwise the zoom pivots on the content rect's
        // center, and the page is found from the absolute scroll offset plus one center
        // coordinate. In horizontal mode the view is then scrolled so the page's left edge from
        // getHorizontalPageLeft sits at the view's left, keeping the vertical offset.
        if (center) {
            zoomTo(zoom);
        } else {
            float ulXOffset = getContentRect().centerX();
            float ulYOffset = getContentRect().centerY();
            int page;
            if (isSwipeVertical()) {
                page = getPagePivotY(Math.abs(getCurrentYOffset()) + ulXOffset);
            } else {
                page = getPagePivotX(Math.abs(getCurrentXOffset()) + ulYOffset);
            }
            mContentManager.zoomCenteredTo(zoom, new PointF(ulXOffset, ulYOffset), page);
            if (!isSwipeVertical()) {
                moveTo(-getHorizontalPageLeft(page), getCurrentYOffset(), false);
            }
        }
    }

    public void openImmerseWrite(int mode, OFDRectF ofdRectF) {
        // Detaching the previous overlay first keeps at most one overlay child, since a new
        // HandWriteView is created on every call.
        if (isOpenImmerseWrite()) {
            removeView(mImmerseWriteView);
        }
        mRecoverManager.clearRedo();
        // The overlay fills this layout and gets a gray background. It is attached before its own
        // openImmerseWrite runs, so it already has a parent when the session starts.
        mImmerseWriteView = new HandWriteView(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImmerseWriteView.setLayoutParams(layoutParams);
        addView(mImmerseWriteView);
        mImmerseWriteView.setBackgroundColor(Color.GRAY);
        mImmerseWriteView.openImmerseWrite(this, mode, ofdRectF);
        // The outer listener field is read when each event fires, not when the overlay opens. A
        // listener set after opening still receives the overlay's recovery changes, and a null
        // listener ignores them.
        mImmerseWriteView.setOnRecoveryChangeListener(new OnRecoveryChangeListener() {
            @Override
            public void onRecoveryChange() {
                if (mOnRecoveryChangeListener != null) {
                    mOnRecoveryChangeListener.onRecoveryChange();
                }
            }
        });
    }

    public boolean isOpenImmerseWrite() {
        // True only when an overlay was created and is still attached. After exitImmerseWrite the
        // field keeps the view but its parent is null, so this returns false.
        return mImmerseWriteView != null && mImmerseWriteView.getParent() != null;
    }

    public void exitImmerseWrite() {
        // Only detaches the overlay; pen settings, recovery history and the field itself are left
        // as they are.
        if (isOpenImmerseWrite()) {
            removeView(mImmerseWriteView);
        }

    }

    public void rectifyScrollOffsetY(boolean b) {
        mContentManager.rectifyScrollOffsetY(b);
    }

    public void onReceiveDot(Dot dot) {
        // Pen dots reach the pen view only when it exists and the write plugin is 0; otherwise
        // they are discarded without notice.
        if (penWriteView != null && mWritePlugin == 0) {
            penWriteView.onReceiveDot(dot);
        }
    }

    public void onReceiveDot(int x, int y, int direction, int action) {
        // Same gate as the Dot overload, for raw coordinates with direction and action codes.
        if (penWriteView != null && mWritePlugin == 0) {
            penWriteView.onReceiveDot(x, y, direction, action);
        }
    }

    public int getMode() {
        return mContentManager.getMode();
    }

    /**
     * 设置画笔宽度
     *
     * @param penMode
     * @param width
     */
    public void setPaintWidth(int penMode, float width) {
        // A NaN width is logged and ignored, leaving all receivers unchanged; infinite or negative
        // widths are not filtered. Write modes and mode 12 go to up to three receivers, each only
        // if present, with no redraw. For example, mode 12 with width 3 updates the pen view, the
        // overlay if attached and the top layout. Any other mode updates the content manager and
        // then calls redraw so the new width shows.
        if (Float.isNaN(width)) {
            Logger.e("OFDViewCore", "width is NAN");
            return;
        }
        if (isWriteMode(penMode) || penMode == 12) {
            if (penWriteView != null) {
                penWriteView.setPaintWidth(penMode, width);
            }
            if (isOpenImmerseWrite()) {
                mImmerseWriteView.setPaintWidth(penMode, width);
            }
            if (mTopLayout != null) {
                mTopLayout.setPaintWidth(penMode, width);
            }
        } else {
            mContentManager.setPaintWidth(penMode, width);
            redraw();
        }
    }

    /**
     * 获取画笔宽度
     *
     * @param penMode
     * @return
     */
    public float getPaintWidth(int penMode) {
        // For write modes and mode 12 only the pen view is consulted. Without one this returns 1
        // even if the overlay or top layout holds another width.
        if (isWriteMode(penMode) || penMode == 12) {
            if (penWriteView != null) {
                return penWriteView.getPaintWidth(penMode);
            }
            return 1;
        } else {
            return mContentManager.getPaintWidth(penMode);
        }
    }

    /**
     * 设置画笔颜色
     *
     * @param penMode
     * @param color
     */
    public void setPaintColor(int penMode, int color) {
        // Unlike the width setter, mode 12 gets no special case here. It reaches the write
        // receivers only if isWriteMode accepts it; otherwise it goes to the content manager with
        // a redraw.
        if (isWriteMode(penMode)) {
            if (penWriteView != null) {
                penWriteView.setPaintColor(penMode, color);
            }
            if (isOpenImmerseWrite()) {
                mImmerseWriteView.setPaintColor(penMode, color);
            }
            if (mTopLayout != null) {
                mTopLayout.setPaintColor(penMode, color);
            }
        } else {
            mContentManager.setPaintColor(penMode, color);
            redraw();
        }
    }

    /**
     * 获取画笔颜色
     *
     * @param penMode
     * @return
     */
    public int getPaintColor(int penMode) {
        if (isWriteMode(penMode)) {
            if (penWriteView != null) {
                return penWriteView.getPaintColor(penMode);
            }
            // Fallback when no pen view exists, regardless of what the overlay or top layout
            // holds.
            return Color.BLUE;
        } else {
            return mContentManager.getPaintColor(penMode);
        }
    }

    /**
     * 是否配置便签注释
     *
     * @param isConfigStickNote
     */
    public void configStickyNote(boolean isConfigStickNote) {
        // Only stored; nothing in this class reads it apart from the getter.
        mIsConfigStickNote = isConfigStickNote;
    }

    /**
     * 是否配置便签注释
     *
     * @return
     */
    public boolean isConfigStickNote() {
        return mIsConfigStickNote;
    }

    /**
     * 获取笔记注释的最小宽度
     *
     * @return
     */
    public float getMinPenNoteAnnotWidth() {
        return mContentManager.getMinPenNoteAnnotWidth();
    }

    /**
     * 设置笔记注释的最小宽度
     *
     * @param minPenNoteAnnotWidth
     */
    public void setMinPenNoteAnnotWidth(float minPenNoteAnnotWidth) {
        mContentManager.setMinPenNoteAnnotWidth(minPenNoteAnnotWidth);
    }

    /**
     * 获取笔记注释的最小高度
     *
     * @return
     */
    public float getMinPenNoteAnnotHeight() {
        return mContentManager.getMinPenNoteAnnotHeight();
    }

    /**
     * 设置笔记注释的最小高度
     *
     * @param minPenNoteAnnotHeight
     */
    public void setMinPenNoteAnnotHeight(float minPenNoteAnnotHeight) {
        mContentManager.setMinPenNoteAnnotHeight(minPenNoteAnnotHeight);
    }

    /**
     * 获取文本注释的最小宽度
     *
     * @return
     */
    public float getMinTextNoteAnnotWidth() {
        return mContentManager.getMinTextNoteAnnotWidth();
    }

    /**
     * 设置文本注释的最小宽度
     *
     * @param minTextNoteAnnotWidth
     */
    public void setMinTextNoteAnnotWidth(float minTextNoteAnnotWidth) {
        mContentManager.setMinTextNoteAnnotWidth(minTextNoteAnnotWidth);
    }

    /**
     * 获取文本注释的最小高度
     *
     * @return
     */
    public float getMinTextNoteAnnotHeight() {
        return mContentManager.getMinTextNoteAnnotHeight();
    }

    /**
     * 设置文本注释的最小高度
     *
     * @param minTextNoteAnnotHeight
     */
    public void setMinTextNoteAnnotHeight(float minTextNoteAnnotHeight) {
        mContentManager.setMinTextNoteAnnotHeight(minTextNoteAnnotHeight);
    }

    /**
     * 设置用户注释背景颜色
     *
     * @param annotId
     * @param backGroundColor
     */
    public void setAnnotBgColor(int annotId, int backGroundColor) {
        mContentManager.setAnnotBgColor(annotId, backGroundColor);
    }

    /**
     * 获取用户注释背景颜色
     *
     * @param annotId
     * @return
     */
    public int getAnnotBgColor(int annotId) {
        return mContentManager.getAnnotBgColor(annotId);
    }

    /**
     * 设置用户注释标题背景颜色
     *
     * @param annotId
     * @param annotTitleBgColor
     */
    public void setAnnotTitleBgColor(int annotId, int annotTitleBgColor) {
        mContentManager.setAnnotTitleBgColor(annotId, annotTitleBgColor);
    }

    /**
     * 获取用户注释标题背景颜色
     *
     * @param annotId
     * @return
     */
    public int getAnnotTitleBgColor(int annotId) {
        return mContentManager.getAnnotTitleBgColor(annotId);
    }

    /**
     * 设置用户注释边框颜色
     *
     * @param annotId
     * @param annotNoteStrokeColor
     */

    public void setAnnotNoteStrokeColor(int annotId, int annotNoteStrokeColor) {
        mContentManager.setAnnotNoteStrokeColor(annotId, annotNoteStrokeColor);
    }

    /**
     * 获取用户注释边框颜色
     *
     * @param annotId
     * @return
     */
    public int getAnnotNoteStrokeColor(int annotId) {
        return mContentManager.getAnnotNoteStrokeColor(annotId);
    }

    /**
     * 设置用户注释被选择时边框颜色
     *
     * @param annotId
     * @param annotNoteStrokeSelectColor
     */
    public void setAnnotNoteStrokeSelectColor(int annotId, int annotNoteStrokeSelectColor) {
        mContentManager.setAnnotNoteStrokeSelectColor(annotId, annotNoteStrokeSelectColor);
    }

    /**
     * 获取用户注释被选择时边框颜色
     *
     * @param annotId
     * @return
     */
    public int getAnnotNoteStrokeSelectColor(int annotId) {
        return mContentManager.getAnnotNoteStrokeSelectColor(annotId);
    }

    /**
     * The selected and normal search colors map to the content manager's select and unselect
     * colors.
     */
    public void setSearchSelectColor(int color) {
        mContentManager.setSearchSelectColor(color);
    }

    public void setSearchNormalColor(int color) {
        // "Normal" here corresponds to the content manager's unselect color.
        mContentManager.setSearchUnselectColor(color);
    }

    public int getSearchSelectColor() {
        return mContentManager.getSearchSelectColor();
    }

    public int getSearchNormalColor() {
        return mContentManager.getSearchUnselectColor();
    }

    /**
     * 版式文档是否是填充模式
     */
    public boolean isFill() {
        // Reports the stored flag only; setFill does not trigger a relayout or redraw itself.
        return mIsFill;
    }

    /**
     * 设置版式文档填充模式
     */
    public void setFill(boolean fill) {
        mIsFill = fill;
    }

    public void optimizePageChange(boolean optimize) {
        mOptimizePageChange = optimize;
    }

    public boolean isOptimizePageChange() {
        return mOptimizePageChange;
    }

    /**
     * 获取当前页码
     *
     * @return
     */
    public int getCurrentPage() {
        return mContentManager.getCurrentPage();
    }

    /**
     * 根据页码获取页面宽高
     *
     * @param pageIndex
     * @return
     */
    public float[] getPageWH(int pageIndex) {
        // On a cache miss the document is queried with zoom ratio 0 and no cache refresh.
        return getPageWH(pageIndex, 0, false);
    }

    /**
     * 根据页码获取页面宽高，优先使用缓存的页面信息
     *
     * @param pageIndex
     * @param zoomRatio
     * @param autoRefreshCach
     * @return 无文档或无页面信息时返回null
     */
    public float[] getPageWH(int pageIndex, float zoomRatio, boolean autoRefreshCach) {
        // With no document this returns null even when the page info map still holds an entry for
        // the page.
        if (getDocument() == null) {
            return null;
        }
        // The cache is keyed only by page index. A later call with a different zoomRatio or box
        // setting gets the earlier entry back without querying the document again.
        PageWH pageWH = (PageWH) mContentManager.getPageInfoMap().get(pageIndex);
        if (pageWH == null) {
            // On a miss the document computes the page info from the current content-box and
            // annotation-box flags and the content manager's largest vertical and horizontal box
            // rects.
            pageWH = getDocument().getPageInfo(pageIndex, isContentBox(), isAnnotBox(), zoomRatio, autoRefreshCach,
                    mContentManager.getMaxVerticalBoxRectF(), mContentManager.getMaxHorizontalBoxRectF());
        }
        if (pageWH == null) {
            return null;
        } else {
            // Stores the result so later lookups for this page skip the document; an entry that
            // came from the cache is simply put back.
            mContentManager.getPageInfoMap().put(pageIndex, pageWH);
            // In content-box mode the content box size wins when present. For example, a 210×297
            // page with content box (10, 10, 200, 287) yields [190, 277]; without a content box
            // the full page size is returned.
            if (isContentBox()) {
                RectF contentBox = pageWH.getContentBox();
                if (contentBox == null) {
                    return new float[]{pageWH.getWidth(), pageWH.getHeight()};
                }
                return new float[]{contentBox.width(), contentBox.height()};
            } else {
                return new float[]{pageWH.getWidth(), pageWH.getHeight()};
            }
        }
    }

    /**
     * 将屏幕坐标转换为所在页面上的坐标
     *
     * @param x 物理坐标 x
     * @param y 物理坐标 y
     * @return 返回转换后页面实际下的坐标，不在页面上时返回null
     */
    public float[] getDocXYPage(float x, float y) {
        // Converts screen coordinates into scrolled-content coordinates by removing the content
        // rect origin and the current offset. For example, x = 300, left = 20 and an X offset of
        // -100 give 300 - 20 + 100 = 380.
        float mappedX = x - getContentRect().left - getCurrentXOffset();
        float mappedY = y - getContentRect().top - getCurrentYOffset();
        int xyPage = getXYPage(mappedX, mappedY, false);
        // A result of -1 means the point is not on any page, reported to the caller as null.
        if (xyPage == -1) {
            return null;
        }
        return getRealXYPage(mappedX, mappedY, xyPage);
    }

    /**
     * 跳转到指定页
     *
     * @param pageIndex
     * @param isAnimation
     */
    public void jumpTo(int pageIndex, boolean isAnimation) {
        // No completion listener is attached here; the other overload always animates.
        mContentManager.jumpTo(pageIndex, isAnimation, null);
    }

    /**
     * 跳转到指定页
     *
     * @param pageIndex
     * @param animationListener
     */
    public void jumpTo(int pageIndex, AnimationListener animationListener) {
        mContentManager.jumpTo(pageIndex, true, animationListener);
    }

    /**
     * Both flags are only stored and returned in this class.
     */
    private boolean mAutoValid;
    private boolean mHorizontalPageCenter;

    public void setAutoValid(boolean autoValid) {
        mAutoValid = autoValid;
    }

    public void setHorizontalPageCenter(boolean isCenter) {
        mHorizontalPageCenter = isCenter;
    }

    public boolean getHorizontalPageCenter() {
        return mHorizontalPageCenter;
    }

    public boolean isAutoValid() {
        return mAutoValid;
    }

    /**
     * 隐藏注释
     *
     * @param isHideAnnotation
     */
    public void setHideAnnotation(boolean isHideAnnotation) {
        mContentManager.setHideAnnotation(isHideAnnotation);
    }

    public boolean isHideAnnotation() {
        return mContentManager.isHideAnnotation();
    }

    /**
     * Stored and returned only; nothing here reacts to a change.
     */
    private boolean isSelectTapInMode;

    public void setSelectInMode(boolean selectInMode) {
        isSelectTapInMode = selectInMode;
    }

    public boolean isSelectTapInMode() {
        return isSelectTapInMode;
    }

    /**
     * 获取点击注释事件状态
     *
     * @return true:点击注释事件是激活，false：点击注释事件暂停
     */
    public boolean isEnabledClickAnnot() {
        return mContentManager.isEnabledClickAnnot();
    }

    /**
     * 启用点击注释事件
     *
     * @param enabledClickAnnot true:激活点击事件，false：暂停点击事件
     */
    public void enabledClickAnnot(boolean enabledClickAnnot) {
        mContentManager.enabledClickAnnot(enabledClickAnnot);
    }

    /**
     * 激活所有用户的注释
     *
     * @param enabledClickAllUserAnnot true:激活点击事件，false：暂停点击事件
     */
    public void enabledClickAllUserAnnot(boolean enabledClickAllUserAnnot) {
        mContentManager.enabledClickAllUserAnnot(enabledClickAllUserAnnot);
    }

    /**
     * 获取所有用户注释激活状态
     *
     * @return true:激活点击事件，false：暂停点击事件
     */
    public boolean isEnabledClickAllUserAnnot() {
        return mContentManager.isEnabledClickAllUserAnnot();
    }

    /**
     * 是否启用长按事件
     *
     * @param enabled true:激活长按事件，false：暂停长按事件
     */
    public void enableLongPress(boolean enabled) {
        mContentManager.enableLongPress(enabled);
    }

    public boolean isEnabledLongPress() {
        return mContentManager.isEnabledLongPress();
    }

    /**
     * 是否启用多手指点击
     *
     * @param enabled true：启用；false：停用
     */
    public void enabledMultipleFingers(boolean enabled) {
        // Only stored; no getter or other use appears in this class.
        mEnabledMultipleFingers = enabled;
    }

    /**
     * 等高模式，将页面大小调整到视口的高度
     */
    public void equalHeightMode() {
        // When swiping vertically the view animates back to zoom 1 around the content center.
        // Otherwise the zoom is the content height divided by the first page's height, and it is
        // also set as the minimum zoom. For example, a content height of 1600 and a page height of
        // 800 give zoom 2 and minimum 2. Only the first page is measured, and a null entry for it
        // leaves the zoom unchanged.
        if (isSwipeVertical()) {
            startZoomAnimation(getContentRect().width() / 2.0F, getContentRect().height() / 2.0F, 1.0F);
        } else {
            float[] wh = getMapOptimalPagesWH().get(0);
            if (wh == null) {
                return;
            }
            float zoom = getContentRect().height() / wh[1];
            setMinZoom(zoom);
            startZoomAnimation(getContentRect().width() / 2.0F, getContentRect().height() / 2.0F, zoom);
        }

    }

    /**
     * 等宽模式，将页面宽度调整到可视宽度
     */
    public void equalWidthMode() {
        // Mirrors equalHeightMode but divides the content width by the first page's width. For
        // example, a width of 1080 and a page width of 540 give zoom 2, which also becomes the
        // minimum zoom.
        if (isSwipeVertical()) {
            startZoomAnimation(getContentRect().width() / 2.0F, getContentRect().height() / 2.0F, 1.0F);
        } else {
            float[] wh = getMapOptimalPagesWH().get(0);
            if (wh == null) {
                return;
            }
            float zoom = getContentRect().width() / wh[0];
            setMinZoom(zoom);
            startZoomAnimation(getContentRect().width() / 2.0F, getContentRect().height() / 2.0F, zoom);
        }
    }

    /**
     * 获取文档的文本信息
     *
     * @param startPage 开始页
     * @param ofdRectF  区域
     * @param endPage   结束页
     * @return 无文档时返回null
     */
    public List<OFDText> getDocumentTextInfo(int startPage, OFDRectF ofdRectF, int endPage) {
        // The range and region are passed to the document unchanged; no bounds check happens here.
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getDocumentTextInfo(startPage, ofdRectF, endPage);
    }

    /**
     * 获取当前可视范围的矩形区域
     *
     * @return
     */
    public RectF getVisibleRectfOfdView() {
        // The current offsets are negated to give the visible area in content coordinates. A Y
        // offset of -500 yields top 500, with the size equal to the content rect. A new RectF is
        // returned on each call.
        RectF vTemp = new RectF();
        vTemp.left = -getCurrentXOffset();
        vTemp.top = -getCurrentYOffset();
        vTemp.right = vTemp.left + getContentRect().width();
        vTemp.bottom = vTemp.top + getContentRect().height();
        return vTemp;
    }

    /**
     * 增加水印
     *
     * @param effectPages 生效页码
     */
    public void addWaterMark(final float x, final float y, final int width, final int height,
                             final float textSize, final float degree, final String text, List<Integer> effectPages) {
        // Without a document nothing happens and nothing is reported, since the watermark methods
        // return void. Otherwise only the listed pages' regions are refreshed after the document
        // call.
        if (getDocument() != null) {
            getDocument().addWaterMark(x, y, width, height, textSize, degree, text, effectPages);
            updateMultiBoundary(effectPages);
        }
    }

    /**
     * 增加水印
     *
     * @param effectPages 生效页码
     */
    public void addWaterMark(final String imagePath, final String imageRefId, final int x,
                             final int y, final boolean useTransparency, final int transparency,
                             final boolean fixed, final int width, final String degree, List<Integer> effectPages) {
        // Image watermark variant; same no-document behavior and refresh of the listed pages.
        if (getDocument() != null) {
            getDocument().addWaterMark(imagePath, imageRefId, x, y, useTransparency, transparency, fixed, width, degree, effectPages);
            updateMultiBoundary(effectPages);
        }
    }


    /**
     * 增加水印
     *
     * @param effectPages 生效页码
     */
    public void addWaterMark(final String imageRefId, final String imagePath, final int width, final int height, final float textSize, final float degree, final String text, List<Integer> effectPages) {
        // Note the image reference id comes before the image path here, the reverse of the
        // previous overload; the arguments are forwarded in this order.
        if (getDocument() != null) {
            getDocument().addWaterMark(imageRefId, imagePath, width, height, textSize, degree, text, effectPages);
            updateMultiBoundary(effectPages);
        }
    }

    /**
     * 增加水印
     *
     * @param effectPages 生效页码
     */
    public void addWaterMark(final float x, final float y, final int width, final int height,
                             final boolean useTransparency, final int transparency,
                             final boolean fixed, final int degree, final String text, List<Integer> effectPages) {
        // Text variant with transparency, fixed flag and an integer degree; refresh behavior
        // matches the other overloads.
        if (getDocument() != null) {
            getDocument().addWaterMark(x, y, width, height, useTransparency, transparency, fixed, degree, text, effectPages);
            updateMultiBoundary(effectPages);
        }
    }


    /**
     * Passed as the final argument to every signing and applySign call, so it must be set before
     * signing to take effect.
     */
    private boolean mAutoAddVersion;

    public void autoAddVersion(boolean isAutoAddVersion) {
        mAutoAddVersion = isAutoAddVersion;
    }

    public boolean isAutoAddVersion() {
        return mAutoAddVersion;
    }

    /**
     * 可视化加签方法
     *
     * @param startX             坐标
     * @param startY
     * @param rotation
     * @param sealName
     * @param pageIndex
     * @param imagePath
     * @param allowedOpAfterSign
     */
    public boolean signatureSign(float startX, float startY,
                                 float rotation, String sealName, int pageIndex, String imagePath,
                                 int allowedOpAfterSign, String password, String certID, String sealID, String addVersionImagePath) {

        // After a successful signing, the refreshed area is estimated from the seal name's text
        // box rather than the seal image. A failed signing refreshes nothing and returns false.
        if (getDocument() == null) {
            return false;
        }
        boolean signatureSign = getDocument().signatureSign(startX, startY, rotation, sealName, pageIndex, imagePath, allowedOpAfterSign, password, certID, sealID, addVersionImagePath, isAutoAddVersion());
        if (signatureSign) {
            // Skewed bold text at this size is measured only to size the refresh rectangle;
            // nothing is drawn with this Paint.
            Paint paint = new Paint();
            paint.setTextSkewX(0.5f);
            paint.setFakeBoldText(true);
            paint.setTextSize(17.63889F);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // startX cancels out, so fontHeight is fm.bottom - fm.top. For example, top -18 and
            // bottom 5 give 23 for any startX.
            float fontTop = fm.top + startX;
            float fontHeight = fm.bottom + startX - fontTop;
            //文字以 startX、startY 为中心
            float textWidth = (float) paint.measureText(sealName);
            // Centers the box on (startX, startY): startX 100 with a text width of 60 gives left
            // 70.
            float left = startX - textWidth / 2F;
            float top = startY - fontHeight / 2F;
            // The box is clamped to the page size from getMapPagesWH. Left and top are raised to 0
            // first, and right and bottom are then capped at the page width and height. For
            // example, startX 10 with width 60 gives left -20, clamped to 0, so right becomes 60.
            float[] whs = getMapPagesWH().get(pageIndex);
            left = left < 0 ? 0 : left;
            top = top < 0 ? 0 : top;
            float right = left + textWidth;
            right = right > whs[0] ? whs[0] : right;
            float bottom = top + fontHeight;
            bottom = bottom > whs[1] ? whs[1] : bottom;
            OFDRectF rectF = new OFDRectF(left, top, right, bottom);
            // Refreshes only this rectangle on the signed page.
            updateBoundary(rectF, pageIndex, true, null);
        }
        return signatureSign;
    }

    /**
     * 签章方法
     *
     * @param pageIndex
     * @param imagePath
     * @param addVersionImagePath
     * @return boolean
     */
    public boolean signatureSign(String width, String left, float top,
                                 String sealName, int pageIndex, String imagePath, int allowedOpAfterSign, String password, String certID, String sealID, String addVersionImagePath) {
        if (getDocument() == null) {
            return false;
        }
        // Single-page signing reuses the multi-page refresh by wrapping the page index in a
        // one-element list.
        boolean signatureSign = getDocument().signatureSign(width, left, top, sealName, pageIndex, imagePath, allowedOpAfterSign, password, certID, sealID, addVersionImagePath, isAutoAddVersion());
        if (signatureSign) {
            List<Integer> effectPages = new ArrayList<>();
            effectPages.add(pageIndex);
            updateMultiBoundary(effectPages);
        }
        return signatureSign;
    }

    /**
     * 签章方法--多页
     *
     * @param effectPages 签署页码
     * @param imagePath
     * @return boolean
     */
    public boolean signatureSign(String width, String left, float top,
                                 String sealName, List<Integer> effectPages,
                                 String imagePath, int allowedOpAfterSign, String password, String certID, String sealID, String addVersionImagePath) {
        if (getDocument() == null) {
            return false;
        }
        // Every listed page is refreshed after a successful multi-page signing.
        boolean signatureSign = getDocument().signatureSign(width, left, top, sealName, effectPages, imagePath, allowedOpAfterSign, password, certID, sealID, addVersionImagePath, isAutoAddVersion());
        if (signatureSign) {
            updateMultiBoundary(effectPages);
        }
        return signatureSign;
    }

    /**
     * 在指定页面位置签章
     *
     * @param startX
     * @param startY
     * @param pageIndex
     * @return
     */
    public boolean signatureSign(float startX, float startY,
                                 int pageIndex, String b64Template,
                                 String password, String certID) {

        if (getDocument() == null) {
            return false;
        }
        // Template-based signing; the page is wrapped in a list for the same refresh path.
        boolean signatureSign = getDocument().signatureSign(startX, startY, pageIndex, b64Template, password, certID, isAutoAddVersion());
        if (signatureSign) {
            List<Integer> effectPages = new ArrayList<>();
            effectPages.add(pageIndex);
            updateMultiBoundary(effectPages);
        }
        return signatureSign;
    }

    /**
     * 在多个页面的指定位置签章
     *
     * @param effectPages 签署页码
     * @return true：签章成功  false:签章失败
     */
    public boolean signatureSign(float startX, float startY, List<Integer> effectPages,
                                 String password, String certID, String sealID) {
        if (getDocument() == null) {
            return false;
        }
        // This overload alone passes the sign listener from getOnSignListener to the document.
        boolean signatureSign = getDocument().signatureSign(startX, startY, effectPages, password, certID, sealID, getOnSignListener(), isAutoAddVersion());
        if (signatureSign) {
            updateMultiBoundary(effectPages);
        }
        return signatureSign;
    }

    /**
     * 在多个页面的指定位置签章
     *
     * @param effectPages 签署页码
     * @return true：签章成功  false:签章失败
     */
    public boolean signatureSign(String imagePath, float startX, float startY, List<Integer> effectPages,
                                 String password, String certID, String sealID) {
        if (getDocument() == null) {
            return false;
        }
        // Image-based multi-page signing; refresh happens only on success.
        boolean signatureSign = getDocument().signatureSign(imagePath, startX, startY, effectPages, password, certID, sealID, isAutoAddVersion());
        if (signatureSign) {
            updateMultiBoundary(effectPages);
        }
        return signatureSign;
    }

    /**
     * 应用签章，完成后清空恢复记录
     *
     * @return true：签章成功  false:签章失败
     */
    public boolean applySign(int rowIndex, long columnIndex, String password, String certID,
                             String sealID) {

        if (getDocument() == null) {
            return false;
        }
        //调用签章方法
        boolean isSuccess = getDocument().applySign(rowIndex, columnIndex, password, certID, sealID, isAutoAddVersion());
        mRecoverManager.clear();
        return isSuccess;
    }

    /**
     * 判断指定位置是否是电子印章
     *
     * @return true：签章存在  false:签章不存在
     */
    public boolean isSignStamp(int rowIndex, long columnIndex) {

        // Without a document every position reports false.
        if (getDocument() == null) {
            return false;
        }
        return getDocument().isSignStamp(rowIndex, columnIndex);
    }

    /**
     * 根据OFDAnnotation判断是否是电子印章
     *
     * @param ofdAnnotation OFDAnnotation对象
     * @return true：签章存在  false:签章不存在
     */
    public boolean isSignStamp(OFDAnnotation ofdAnnotation) {
        if (getDocument() == null) {
            return false;
        }
        return getDocument().isSignStamp(ofdAnnotation);
    }

    /**
     * 根据AnnotationModel判断是否是电子印章
     *
     * @param annotationModel AnnotationModel对象
     * @return true：签章存在  false:签章不存在
     */
    public boolean isSignStamp(AnnotationModel annotationModel) {
        // Needs no open document: a non-empty "SignRef" parameter marks the model as a seal. A
        // null model, null parameters, or a missing or empty value all give false.
        if (annotationModel != null) {
            final HashMap<String, String> parameters = annotationModel.getParameters();
            if (parameters != null) {
                final String sealId = parameters.get("SignRef");
                if (!TextUtils.isEmpty(sealId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 书签：添加书签
     *
     * @param pageIndex 指定页码
     * @param markName  书签名称
     * @return true:添加成功：false:添加失败
     */
    public boolean addBookMark(int pageIndex, String markName) {
        // The bookmark list is refreshed only on success and only while it is visible; a hidden
        // list is not refreshed here.
        if (getDocument() == null) {
            return false;
        }
        boolean isSuccess = getDocument().addBookMark(pageIndex, markName);
        if (isSuccess && mContentManager.isBookmarkVisible()) {
            //刷新书签列表
            updateBookMark();
        }
        return isSuccess;
    }

    /**
     * 书签：获取书签列表
     *
     * @return 所有书签，无文档时返回null
     */
    public List<OFDBookMark> getBookMarks() {
        // Null, not an empty list, signals that no document is open.
        if (getDocument() == null) {
            return null;
        }
        return getDocument().getBookMarks();
    }

    /**
     * 书签：根据书签名删除指定书签
     *
     * @param markName 书签名称
     * @return true : 删除成功；false : 删除失败
     */
    public boolean removeBookMark(String markName) {
        if (getDocument() == null) {
            return false;
        }
        // Same refresh rule as addBookMark: success plus a visible bookmark list.
        boolean isSuccess = getDocument().removeBookMark(markName);
        if (isSuccess && mContentManager.isBookmarkVisible()) {
            //刷新书签列表
            updateBookMark();
        }
        return isSuccess;
    }
}
