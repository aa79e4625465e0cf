/*
 * A FrameLayout that keeps viewer settings (box colors and dash effect, signature layout, per-page
 * cleanup flags, scroll bar options) and forwards most view work to ContentManager, ReviseManager,
 * TextManager and StetchManager. Signature settings are collected through setters and applied to
 * one AnnotationModel at a time by addSignName. Content-box and scroll-bar settings are applied at
 * once when a document is loaded, and are otherwise kept for later. When content boxes are
 * equal-width, per-page boxes are folded into one largest portrait rectangle and one largest
 * landscape rectangle. Pen and eraser work is read back as OFDAnnotation lists by handWriteDone
 * and eraserDone, which then reset the mode to 0.
 */
package com.dorvador.ofdview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.dorvador.ofdview.content.ContentManager;
import com.dorvador.ofdview.content.StetchManager;
import com.dorvador.ofdview.document.Document;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.document.models.PageWH;
import com.dorvador.ofdview.interfaces.OnOpenCompleteListener;
import com.dorvador.ofdview.interfaces.OnOpenErrorListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.pen.OneStroke;
import com.dorvador.ofdview.revise.ReviseManager;
import com.dorvador.ofdview.scrollbar.ScrollHandle;
import com.dorvador.ofdview.textdocument.TextManager;
import com.dorvador.ofdview.tools.Logger;
import com.dorvador.widgets.HandWriteView;
import com.dorvador.widgets.topview.TopLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OFDViewCore extends FrameLayout implements OnOpenCompleteListener, OnOpenErrorListener {
  private ContentManager mContentManager;
  private TextManager mTextManager;
  private ReviseManager mReviseManager;
  private StetchManager mStetchManager;
  private TopLayout mTopLayout;

  private HandWriteView mImmerseWriteView;
  private View mOperateView;
  /**
   * Returned by getBoxColor except in operate UI mode 2; setBoxColor also pushes it to
   * ContentManager as the rotate-vector color.
   */
  private int mBoxColor = Color.RED;//默认边框的颜色是红色
  private int mBoxClickColor = Color.parseColor("#5DBEF8");//点击边框颜色是蓝色
  private int mTempBoxColor = Color.parseColor("#30000000");//临时边框
  /**
   * Fallback for isAutoCleanAnnotMode when a page has no entry in mMapAutoCleanAnnotMode; no
   * setter in this class changes it, so it stays true.
   */
  private boolean mAutoCleanAnnotMode = true;//操作完成后删除未保存的批注和删除未保存的电子签章数据
  /**
   * Page index to auto-clean flag; the bulk setter fills keys 0 to 49 only, and the single-page
   * setter can add any index.
   */
  private HashMap<Integer, Boolean> mMapAutoCleanAnnotMode = new HashMap<>();
  /**
   * Page index to change-operate flag; isChangeOperate treats a missing page as true.
   */
  private HashMap<Integer, Boolean> mMapChangeOperate = new HashMap<>();

  /**
   * Dash intervals of 3 on and 2 off with a phase of 1; replaced as a whole by setBoxPathEffect.
   */
  private PathEffect mBoxPathEffect = new DashPathEffect(new float[]{3, 2}, 1);//边框效果
  private int mArrowType = 0;//箭头样式
  /**
   * Only stored and returned here; it is separate from mBoxPathEffect and does not rebuild it.
   */
  private float[] mDashPattern;

  private boolean mIsClickEmptySave = true;//true 点击空白处保存，false 点击批注外关闭批注
  /**
   * Every use checks for null: with no pen view the stroke methods do nothing and getPenPaths
   * returns null.
   */
  private IPenWrite penWriteView;

  private boolean isTextAutoScale = true;//文字自动缩放
  //电子签章配置
  private String mSignType;
  private int mSignFontColor = -16777216;
  private boolean mSignSingleLine;//是否单行
  private boolean isSignMultiLine = false;//是否多行
  /**
   * Base signature size; addSignName multiplies it by the annotation's scale ratio when the follow
   * flag is on for mode 39.
   */
  private float mSignFontSize = 18;
  /**
   * Set together with mSignRectF through setSignBitmp, so the two are always replaced as a pair.
   */
  private Bitmap mSignBitmap;
  private RectF mSignRectF;
  /**
   * Date pattern handed to modifySignName with the signature.
   */
  private String mSignFormat = "yyyy/MM/dd";

  /**
   * Default horizontal position of the signature inside its box; read back through
   * getSignInsideHorizontal.
   */
  private String mSignInsideHorizontal = "Right";
  private float mSignIndentation;//签名的缩进
  private float mSignAfterIndentation;//签名的后缩进
  /**
   * Distance for the signature time; only stored and read here.
   */
  private float mSignTimeIndentation = 0.5F;//时间的距离

  public void setEqualTextSignSizeFollow(boolean equalTextSignSizeFollow) {
    this.mEqualTextSignSizeFollow = equalTextSignSizeFollow;
  }

  public boolean isEqualTextSignSizeFollow() {
    return mEqualTextSignSizeFollow;
  }

  public void setSignFontColor(int signFontColor) {
    this.mSignFontColor = signFontColor;
  }

  public int getSignFontColor() {
    return mSignFontColor;
  }

  public void setSignSingleLine(boolean signSingleLine) {
    this.mSignSingleLine = signSingleLine;
  }

  public boolean isSignSingleLine() {
    return mSignSingleLine;
  }

  public String getSignType() {
    return mSignType;
  }
  //equal text sign size follow

  private boolean mEqualTextSignSizeFollow;

  /**
   * Copies the rect from getSignRectF first, so the scaling below changes only this annotation's
   * copy and never the shared setting.
   */
  public void addSignName(AnnotationModel annotationModel) {
    RectF rectF = new RectF(getSignRectF());
    float fontSize = getSignFontSize();
    // Scaling applies only to mode 39 with the follow flag set. Example: scale ratio 2 turns size
    // 18 into 36 and rect (10,20,110,60) into (20,40,220,120); any other mode gets the unscaled
    // size and rect.
    if (annotationModel.getMode() == 39) {
      if (isEqualTextSignSizeFollow()) {//数字签名跟随文字大小缩放
        float scaleRatio = annotationModel.getScaleRatio();
        fontSize = fontSize * scaleRatio;

        rectF.left *= scaleRatio;
        rectF.top *= scaleRatio;
        rectF.right *= scaleRatio;
        rectF.bottom *= scaleRatio;
      }
    }
    // Sign name, font color, bitmap, rect and date format are written first under getUserID(),
    // then line mode, size and both indents are set on the same annotation.
    annotationModel.modifySignName(getUserID(), getSignType(), getSignFontColor(), getUserName(), getSignBitmap(), rectF, getSignFormat());
    annotationModel.setSignSingleLine(getUserID(), isSignSingleLine());
    annotationModel.setSignFontSize(getUserID(), fontSize);
    annotationModel.setSignIndent(getSignIndentation());
    annotationModel.setSignAfterIndent(getSignAfterIndentation());
  }

  public void deleteSignName(AnnotationModel annotationModel, String userId) {
    // Clears the entry for the given user by writing SIGN_EMPTY with a zero color and null name,
    // bitmap, rect and format.
    annotationModel.modifySignName(userId, OFDView.SIGN_EMPTY, 0, null, null, null, null);
  }

  public void setTextAutoScale(boolean textAutoScale) {
    isTextAutoScale = textAutoScale;
  }

  public boolean isTextAutoScale() {
    return isTextAutoScale;
  }

  public void setSignNameMultiLine(boolean isMulti) {
    this.isSignMultiLine = isMulti;
  }

  public boolean isSignMultiLine() {
    return isSignMultiLine;
  }

  /**
   * Stores the bitmap and rect as given; addSignName copies the rect from getSignRectF before
   * scaling it.
   */
  public void setSignBitmp(Bitmap bitmap, RectF rectF) {
    this.mSignBitmap = bitmap;
    this.mSignRectF = rectF;
  }

  public float getSignFontSize() {
    return mSignFontSize;
  }

  public void setSignTimeFormat(String format) {
    this.mSignFormat = format;
  }

  /**
   * 设置水平位置
   *
   * @param position 水平位置，默认 Right
   */
  public void setSignInsideHorizontal(String position) {
    this.mSignInsideHorizontal = position;
  }

  public String getSignInsideHorizontal() {
    return mSignInsideHorizontal;
  }

  public float getSignTimeIndentation() {
    return mSignTimeIndentation;
  }

  public void setSignTimeIndentation(float timeIndentation) {
    this.mSignTimeIndentation = timeIndentation;
  }

  public void setSignIndentation(float signIndentation) {
    this.mSignIndentation = signIndentation;
  }

  public float getSignIndentation() {
    return mSignIndentation;
  }

  public void setSignAfterIndentation(float afterIndentation) {
    this.mSignAfterIndentation = afterIndentation;
  }

  public float getSignAfterIndentation() {
    return mSignAfterIndentation;
  }

  public void setSignFontSize(float mSignFontSize) {
    this.mSignFontSize = mSignFontSize;
  }

  /**
   * 设置边界框的颜色
   */
  public void setBoxColor(int boxColor) {
    this.mBoxColor = boxColor;
    // The new color also goes to ContentManager as the rotate-vector color, and redraw makes it
    // visible at once.
    mContentManager.setRotateVectorColor(this.mBoxColor);
    redraw();
  }

  public int getBoxColor() {
    // In UI mode 2 this fixed color wins even after setBoxColor, so a custom color shows only in
    // other modes.
    if (getOperateUIMode() == 2) {//UI模式为2时使用特殊颜色
      return Color.parseColor("#7B68EE");
    }
    return mBoxColor;
  }

  /**
   * 获取边界框点击时的颜色
   */
  public int getBoxClickColor() {
    return mBoxClickColor;
  }

  /**
   * 设置临时边界框的颜色
   */
  public void setTempBoxColor(int tempBoxColor) {
    this.mTempBoxColor = tempBoxColor;
  }

  public int getTempBoxColor() {
    return mTempBoxColor;
  }

  /**
   * 设置边界框的效果
   */
  public void setBoxPathEffect(PathEffect boxPathEffect) {
    this.mBoxPathEffect = boxPathEffect;
    // Redraw so boxes already on screen take the new dash effect.
    redraw();
  }

  public PathEffect getBoxPathEffect() {
    return mBoxPathEffect;
  }

  public float[] getDashPattern() {
    return mDashPattern;
  }

  public void setDashPattern(float[] dashPattern) {
    this.mDashPattern = dashPattern;
  }

  /**
   * 获取直线箭头类型
   */
  public int getArrowType() {
    return mArrowType;
  }

  public void setArrowType(int arrowType) {
    this.mArrowType = arrowType;
  }

  public List<OneStroke> getPenPaths() {
    // Returns null rather than an empty list when no pen view exists, so callers must check for
    // null.
    if (this.penWriteView != null)
      return this.penWriteView.getPenPaths();
    return null;
  }

  public void removePenPaths(List<OneStroke> strokes) {
    if (this.penWriteView != null) {
      this.penWriteView.removePenPaths(strokes);
    }
  }

  public void addPenPaths(List<OneStroke> strokes) {
    if (this.penWriteView != null) {
      this.penWriteView.addPenPaths(strokes);
    }
  }

  /**
   * 双击自动放大
   *
   * @param enable true 允许放大 false 不允许放大
   */
  public void enableDoubleTap(boolean enable) {
    mContentManager.enableDoubleTap(enable);
  }

  public void enabledScale(boolean enabled) {
    mContentManager.enabledScale(enabled);
  }

  public void lockPage(boolean isLock) {
    mContentManager.lockPage(isLock);
  }

  public void enabledScroll(boolean enabled) {
    mContentManager.enabledScroll(enabled);
  }

  public void setEnabledMagnifier(boolean enabled) {
    mContentManager.setEnabledMagnifier(enabled);
  }

  /**
   * @param cleanAutoAnnotMode 对第 0~49 页统一设置
   */
  public void setAutoCleanModeOperateDone(boolean cleanAutoAnnotMode) {
    // Clearing first also drops single-page entries from earlier calls; pages from 50 up then fall
    // back to mAutoCleanAnnotMode. Example: after a bulk false, page 10 reads false but page 60
    // reads true.
    mMapAutoCleanAnnotMode.clear();//清空之前的多页
    for (int i = 0; i < 50; i++) {//全部设置
      mMapAutoCleanAnnotMode.put(i, cleanAutoAnnotMode);
    }
  }

  /**
   * 单页操作
   */
  public void setAutoCleanModeOperateDone(int pageIndex, boolean cleanAutoAnnotMode) {
    // Overrides or adds one page, including pages beyond the 0 to 49 range the bulk setter covers.
    mMapAutoCleanAnnotMode.put(pageIndex, cleanAutoAnnotMode);
  }

  /**
   * 按页设置 changeOperate 标记，未设置的页默认为 true
   */
  public void setChangeOperate(int pageIndex, boolean changeOperate) {
    mMapChangeOperate.put(pageIndex, changeOperate);
  }

  public boolean isChangeOperate(int pageIndex) {
    // An explicit false is kept per page; pages never set count as true.
    if (mMapChangeOperate.containsKey(pageIndex)) {
      return mMapChangeOperate.get(pageIndex);
    } else
      return true;
  }

  public boolean isAutoCleanAnnotMode(int pageIndex) {
    if(!(mMapAutoCleanAnnotMode.containsKey(pageIndex))){
      return mAutoCleanAnnotMode;//默认情况下
    }
    return mMapAutoCleanAnnotMode.get(pageIndex);
  }

  public float getMinZoom() {
    return mContentManager.getMinZoom();
  }

  public void setMinZoom(float minZoom) {
    mContentManager.setMinZoom(minZoom);
  }

  public float getZoom() {
    return mContentManager.getZoom();
  }

  public void setDoubleZoom(float nextZoom) {
    mContentManager.setDoubleZoom(nextZoom);
  }

  public float getBeforeZoom() {
    return mContentManager.getBeforeZoom();
  }

  public boolean isZoomed() {
    return mContentManager.isZoomed();
  }

  public float getDoubleZoom() {
    return mContentManager.getDoubleZoom();
  }

  public float getMaxZoom() {
    return mContentManager.getMaxZoom();
  }

  public void setMaxZoom(float maxZoom) {
    mContentManager.setMaxZoom(maxZoom);
  }

  public boolean isSwipeVertical() {
    return mContentManager.isSwipeVertical();
  }

  public void setSwipeVertical(boolean swipeVertical) {
    mContentManager.setSwipeVertical(swipeVertical);
  }

  public boolean isContentBox() {
    return mContentManager.isContentBox();
  }

  public boolean isAnnotBox() {
    return mContentManager.isAnnotBox();
  }

  public float getContentBoxPadding() {
    return mContentManager.getContentBoxPadding();
  }

  public boolean isBoxEqualWidth() {
    return mContentManager.isBoxEqualWidth();
  }

  /**
   * 设置是否根据内容框显示
   */
  public void setContentBox(boolean isContentBox, float mContentBoxPadding, boolean isBoxEqualWidth) {
    setContentBox(isContentBox, true, mContentBoxPadding, isBoxEqualWidth);
  }

  /**
   * 设置是否根据内容框显示，文档未加载时先保存配置
   *
   * @param isContentBox      是否启用内容框
   * @param isAnnotBox        批注位置考虑批注框
   * @param mContentBoxPadding 内容框的留白
   * @param isBoxEqualWidth    内容框等宽
   */
  public void setContentBox(boolean isContentBox, boolean isAnnotBox, float mContentBoxPadding, boolean isBoxEqualWidth) {
    // With a loaded document the change is applied now; without one the values go to
    // setContentBoxConfig.
    if (getDocument() != null) {
      // Incremented on every call with a loaded document, even when nothing below changes.
      docOrderNumber++;
      boolean isResetContentBoxRectF = false;
      // Forwarded only when the content-box switch or the equal-width flag differs from the
      // current value; a call that changes only the padding or the annot-box flag is not
      // forwarded. Example: toggling equal width from false to true forwards and then recomputes
      // the largest boxes.
      if (isContentBox != isContentBox() || isBoxEqualWidth != isBoxEqualWidth()) {//是否启用设置并且防止是重复设置的
        mContentManager.setContentBox(isContentBox, isAnnotBox, mContentBoxPadding, isBoxEqualWidth);
        isResetContentBoxRectF = true;
      }
      if (isResetContentBoxRectF) {
        calcuMaxBoxRectf(getDocument());
      }
      // Runs on every call with a loaded document, whether or not the settings changed.
      updatePageView();
    } else {
      setContentBoxConfig(isContentBox, isAnnotBox, mContentBoxPadding, isBoxEqualWidth);
    }
  }

  public void removeOperateView(View child) {
    if (mTopLayout != null)
      mTopLayout.removeView(child);
  }

  public void addOperateView(View child, ViewGroup.LayoutParams params) {
    if (mTopLayout != null)
      mTopLayout.addView(child, params);
  }

  private int docOrderNumber;

  public int getDocOrderNumber() {
    return docOrderNumber;
  }

  public void setDocOrderNumber(int orderNumber) {
    this.docOrderNumber = orderNumber;
  }

  /**
   * 计算出等宽(横向、竖向)的内容框大小
   */
  public void calcuMaxBoxRectf(Document document) {
    if (document == null)
      return;

    //根据内容框设置，并且是内容边界框等宽，触发计算过程。
    if (mContentManager.isContentBox() && mContentManager.isBoxEqualWidth()) {
      RectF maxVerticalBoxRectF = null;// 竖向最大矩形
      RectF maxHorizontalBoxRectF = null;// 横向最大矩形

      for (int i = 0; i < document.getPageCount(); i++) {
        // Pages for which getPageInfo returns null are skipped and leave both rectangles as they
        // are.
        PageWH pageWH = document.getPageInfo(i, true, mContentManager.isAnnotBox(), mContentManager.getContentBoxPadding(), false, null, null);
        if (pageWH != null) {
          if (pageWH.getWidth() > pageWH.getHeight()) {//提取 横框矩型
            maxHorizontalBoxRectF = calcuMaxRecF(pageWH, maxHorizontalBoxRectF);
          } else {//提取 竖向矩型
            maxVerticalBoxRectF = calcuMaxRecF(pageWH, maxVerticalBoxRectF);
          }
        }
      }

      // Either rectangle is stored as null when the document has no page of that orientation.
      mContentManager.setMaxVerticalBoxRectF(maxVerticalBoxRectF);// 保存最大矩型
      mContentManager.setMaxHorizontalBoxRectF(maxHorizontalBoxRectF);// 保存最大矩型
    }
  }

  /**
   * 把当前页的内容框合并进已有的最大矩形
   */
  public RectF calcuMaxRecF(PageWH pageWH, RectF maxBoxRectF) {
    if (null != pageWH) {
      RectF contentBoxRectF = pageWH.getContentBox();
      // A page without a content box counts as the whole page from the origin, so only right and
      // bottom can grow. Example: max (0,0,600,800) and a 595 by 842 page give (0,0,600,842).
      if (null == contentBoxRectF) {//存在没有内容框的情况下，等宽的默认为整个页面的大小
        if (null == maxBoxRectF) {
          maxBoxRectF = new RectF(0, 0, pageWH.getWidth(), pageWH.getHeight());
        } else {
          if (pageWH.getWidth() > maxBoxRectF.right) {
            maxBoxRectF.right = pageWH.getWidth();
          }
          if (pageWH.getHeight() > maxBoxRectF.bottom) {
            maxBoxRectF.bottom = pageWH.getHeight();
          }
        }
      } else {
        if (null == maxBoxRectF) {
          // Copied so that later growth does not change the page's own content box.
          maxBoxRectF = new RectF(contentBoxRectF);
        } else {
          // Each edge grows outward on its own. Example: max (50,60,500,700) and box
          // (40,70,520,690) give (40,60,520,700).
          if (contentBoxRectF.left < maxBoxRectF.left) {
            maxBoxRectF.left = contentBoxRectF.left;
          }
          if (contentBoxRectF.top < maxBoxRectF.top) {
            maxBoxRectF.top = contentBoxRectF.top;
          }
          if (contentBoxRectF.right > maxBoxRectF.right) {
            maxBoxRectF.right = contentBoxRectF.right;
          }
          if (contentBoxRectF.bottom > maxBoxRectF.bottom) {
            maxBoxRectF.bottom = contentBoxRectF.bottom;
          }
        }
      }
    }
    return maxBoxRectF;
  }

  /**
   * 等宽时设置内容框的最小值
   */
  public void setEqualContentBoxMinValue(float verticalMin, float verticalMax, float horizontalMin, float horizontalMax) {
    mContentManager.setEqualContentBoxMinValue(verticalMin, verticalMax, horizontalMin, horizontalMax);
  }

  public void setDefaultPage(int pageOrder) {
    mContentManager.setDefaultPage(pageOrder);
  }

  /**
   * 文档和滚动条已就绪时直接设置，否则先保存配置
   *
   * @param scrollBar            设置的滚动条入参
   * @param scrollBarInverted    滚动条是否反向
   * @param hideScrollBarDelayed 滚动条隐藏延迟，-1则不隐藏
   * @param showScrollBarVelocity 显示滚动条的速度
   */
  public void setScrollBar(View scrollBar, boolean scrollBarInverted, int hideScrollBarDelayed, float showScrollBarVelocity) {
    // Applied at once only when both a document and a scroll handle exist; otherwise the four
    // values are kept in fields.
    if (getDocument() != null && mScrollHandle != null) {
      setScrollBarVisible(scrollBar, scrollBarInverted, hideScrollBarDelayed, showScrollBarVelocity);
    } else {
      mDefaultScrollBar = scrollBar;
      mScrollBarInverted = scrollBarInverted;
      mHideDelayedSecond = hideScrollBarDelayed;
      mShowScrollBarVelocity = showScrollBarVelocity;
    }
  }

  private boolean mIsScrollBarScrolling;
  private ScrollHandle mScrollHandle;
  private boolean mScrollBarInverted;
  /**
   * Default hide delay handed to the scroll handle; -1 keeps the bar on screen.
   */
  private int mHideDelayedSecond = 2 * 1000;
  private float mShowScrollBarVelocity;
  private View mDefaultScrollBar;

  public void setScrollBarScrolling(boolean isScrolling) {
    mIsScrollBarScrolling = isScrolling;
  }

  public boolean isScrollBarScrolling() {
    return mIsScrollBarScrolling;
  }

  /**
   * 设置滚动条
   *
   * @param scrollBar            滚动条
   * @param scrollBarInverted    滚动条是否反向
   * @param hideScrollBarDelayed 滚动条隐藏延迟，-1则不隐藏
   * @param showScrollBarVelocity 显示滚动条的速度
   */
  public void setScrollBarVisible(View scrollBar, boolean scrollBarInverted, int hideScrollBarDelayed, float showScrollBarVelocity) {
    // Without a scroll handle the call does nothing.
    if (mScrollHandle != null) {
      mScrollHandle.initLayout(this, scrollBar, scrollBarInverted, hideScrollBarDelayed, showScrollBarVelocity);// 初始化布局
      // A delay of -1 shows the bar at position 0 and keeps it; any other value lays the bar out
      // hidden until it is shown.
      if (hideScrollBarDelayed == -1) {
        setScrollBarPosition(0);//永久显示滚动条
      } else {
        //先隐藏
        mScrollHandle.setVisibility(GONE);
      }
    }
  }

  /**
   * 关闭并销毁滚动条
   */
  public void closeScrollBar() {
    if (mScrollHandle != null) {
      mScrollHandle.destroyLayout();
    }
  }

  /**
   * 延迟隐藏滚动条
   */
  public void hideScrollBarDelayed() {
    if (mScrollHandle != null) {
      mScrollHandle.hideDelayed();
    }
  }

  /**
   * 隐藏滚动条
   */
  public void hideScroll() {
    if (mScrollHandle != null) {
      mScrollHandle.hide();
    }
  }

  /**
   * 设置滚动条显示位置
   */
  public void setScrollBarPosition(float scrollBarPosition) {
    if (mScrollHandle != null) {
      // The current offset is read before show, then set on the handle so the bar matches the
      // content position.
      float offset = mContentManager.getPositionOffset();
      mScrollHandle.show(scrollBarPosition);
      // 设置当前滚动条显示的offset
      mScrollHandle.setScroll(offset);
    }
  }

  public void setConfigurationChanged(boolean isConfigurationChanged) {
    mContentManager.setConfigurationChanged(isConfigurationChanged);
  }

  public float toCurrentScale(float size) {
    return mContentManager.toCurrentScale(size);
  }

  public RectF getContentRect() {
    return mContentManager.getContentRect();
  }

  public void setContentRect(float ll, float tt, float rr, float bb) {
    mContentManager.setContentRect(ll, tt, rr, bb);
  }

  public float getDivider() {
    return mContentManager.getDivider();
  }

  private boolean isLongPressOperateAnno;

  public void setLongPressOperateAnno(boolean longPressOperateAnno) {
    isLongPressOperateAnno = longPressOperateAnno;
  }

  public boolean isLongPressOperateAnno() {
    return isLongPressOperateAnno;
  }

  /**
   * 获取长按有效值
   */
  public long getLongPressTimeout() {
    return mContentManager.getLongPressTimeout();
  }

  /**
   * 设置长按有效值
   */
  public void setLongPressTimeout(long mLongPressTimeout) {
    mContentManager.setLongPressTimeout(mLongPressTimeout);
  }

  private boolean mPenModeEnableMove;//笔模式下是否允许移动
  public void setPenModeEnableMove(boolean penEnable) {
    this.mPenModeEnableMove = penEnable;
  }

  public boolean isPenModeEnableMove() {
    return mPenModeEnableMove;
  }

  public boolean isClickEmptySave() {
    return mIsClickEmptySave;
  }

  public void setClickEmptySave(boolean clickEmptySave) {
    this.mIsClickEmptySave = clickEmptySave;
  }

  /**
   * @return 是否开启批注
   */
  public boolean isOpenRevise() {
    return mReviseManager.isOpenRevise();
  }

  public boolean isOpenStetch() {
    return mStetchManager.isOpenStetch();
  }

  public boolean isOpenReviseView() {
    return mReviseManager.isOpenReviseView();
  }

  public boolean isOpenText() {
    return mTextManager.isOpenText();
  }

  public boolean isOpenTextView() {
    return mTextManager.isOpenTextView();
  }

  public Matrix getMatrix(int pageIndex) {
    return mContentManager.getMatrix(pageIndex);
  }

  //笔迹、橡皮 缓存机制
  private boolean mIsCachePen;
  private String mCachePenUUID;

  public void setCachePen(boolean isCachePen) {
    this.mIsCachePen = isCachePen;
  }

  public boolean isCachePen() {
    return mIsCachePen;
  }

  public String getCachePenUUID() {
    return mCachePenUUID;
  }

  public void setCachePenUUID(String cachePenUUID) {
    this.mCachePenUUID = cachePenUUID;
  }


  public List<OFDAnnotation> handWriteDone() {
    return handWriteDone(true);
  }

  /**
   * Read-only mode returns an empty list, not null, and saves nothing.
   */
  public List<OFDAnnotation> handWriteDone(boolean isFlat) {
    Logger.i("OFDViewCore", "handWriteDone start");
    List<OFDAnnotation> ofdAnnotationList = new ArrayList<>();
    if (isReadOnlyMode()) {//只读模式
      return ofdAnnotationList;
    }
    // The immersive stroke is saved before leaving immersive writing; the exit is posted to the UI
    // thread, which needs the context to be an Activity or the cast fails.
    if (isOpenImmerseWrite()) {
      OFDAnnotation ofdAnnotation = mImmerseWriteView.saveAnnotation();
      if (ofdAnnotation != null) {
        ofdAnnotationList.add(ofdAnnotation);
      }
      ((Activity) getContext()).runOnUiThread(new Runnable() {//在主线程退出沉浸书写
        @Override
        public void run() {
          exitImmerseWrite();
        }
      });
    }
    if (this.penWriteView != null) {
      // Pen annotations follow any immersive one in the list; isFlat is passed through to
      // savePenAnnotation.
      List<OFDAnnotation> penAnnotationList = this.penWriteView.savePenAnnotation(isFlat);
      if (penAnnotationList != null) {
        ofdAnnotationList.addAll(penAnnotationList);
      }
      // Mode is reset to 0 only when a pen view exists; with only immersive writing the mode stays
      // as it was.
      setMode(0);
    }
    return ofdAnnotationList;
  }

  public List<OFDAnnotation> eraserDone() {
    return eraserDone(true);
  }

  public List<OFDAnnotation> eraserDone(boolean isFlat) {
    // Unlike handWriteDone, read-only mode returns null here, so callers must handle both null and
    // a list.
    if (isReadOnlyMode()) {
      return null;
    }
    Logger.i("OFDViewCore", "eraserDone");
    // ContentManager saves the eraser result before the mode is reset to 0.
    List<OFDAnnotation> ofdAnnotationList = mContentManager.saveEraserAnnot(isFlat);
    setMode(0);
    return ofdAnnotationList;
  }

  /**
   * Clears strokes on the pen view and, when immersive writing is open, on the immersive view too.
   */
  public void clearPath() {
    if (this.penWriteView != null) {
      this.penWriteView.clearPath();
    }
    if (isOpenImmerseWrite()) {
      mImmerseWriteView.clear();
    }
  }
  private void releasePath() {
    if (this.penWriteView != null) {
      this.penWriteView.releasePath();
    }
  }

  /**
   * Clears ContentManager first, then pen and immersive strokes, then detaches the operate view
   * from this layout.
   */
  public void clear() {
    mContentManager.clear();
    clearPath();//缓存释放
    removeView(mOperateView);
  }

  public void setProtectEye(boolean isProtectEye, int protectEyeProgress) {
    mContentManager.setProtectEye(isProtectEye, protectEyeProgress);
  }

  public boolean isProtectEye() {
    return mContentManager.isProtectEye();
  }

  public float getPageRadio(int pageIndex) {
    return mContentManager.getPageRadio(pageIndex);
  }

  /**
   * Adds a picture from a file name; the overload below takes a Bitmap and is otherwise the same.
   */
  public void addPictureUI(int mode, List<Integer> uiModes, float downX, float downY, int pageOrder, RectF rectF, String fileName, String pictureUUID) {
    mContentManager.addPictureUI(mode, uiModes, downX, downY, pageOrder, rectF, fileName, pictureUUID);
  }

  /**
   * Same as the file-name overload, but passes the Bitmap to ContentManager.
   */
  public void addPictureUI(int mode, List<Integer> uiModes, float downX, float downY, int pageOrder, RectF rectF, Bitmap bitmap, String pictureUUID) {
    mContentManager.addPictureUI(mode, uiModes, downX, downY, pageOrder, rectF, bitmap, pictureUUID);
  }
}
