/*
 * The revision side panel: a column at the right edge of the view, as wide as getReviseWidth,
 * listing the revision annotations (modes 16..22) of the visible pages as cards that
 * DrawReviseUtils draws next to their key points, with leader lines. The column scrolls
 * vertically (totalOffsetY), slides open and shut, and a tap selects a card's annotation or, on
 * the card's more button, opens its remark for editing.
 */
package com.dorvador.ofdview.revise;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDAnnotation;
import com.dorvador.ofdview.interfaces.AnimationListener;
import com.dorvador.ofdview.models.AnnotationModel;
import com.dorvador.ofdview.models.ReviseBean;
import com.dorvador.ofdview.tools.DataWrapper;
import com.dorvador.ofdview.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReviseManager extends GestureDetector.SimpleOnGestureListener {

    /** Vertical scroll of the card column (0 or less); DrawReviseUtils adds it to hit areas. */
    public static float totalOffsetY;

    private final OFDViewCore mOfdViewCore;
    private final DrawReviseUtils mDrawReviseUtils;
    private final GestureDetector mGestureDetector;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mBgPaint = new Paint();
    private final List<AnnotationModel> mAnnotationList = new ArrayList<>();
    private final List<ReviseBean> mReviseBeans = new ArrayList<>();

    private boolean mIsOpenRevise;
    private boolean mIsOpenReviseView;
    private float mReviseWidth;
    private float mOfdViewOffsetX;
    private float mOfdViewOffsetY;
    private boolean mScaling;
    private boolean mRepeatClick;
    private ValueAnimator mAnimator;

    public ReviseManager(OFDViewCore ofdViewCore) {
        this.mOfdViewCore = ofdViewCore;
        this.mDrawReviseUtils = new DrawReviseUtils(ofdViewCore, this);
        this.mGestureDetector = new GestureDetector(ofdViewCore.getContext(), this);
        mBgPaint.setColor(Color.WHITE);
        mBgPaint.setStyle(Paint.Style.FILL);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        setReviseOffsetXY(0, totalOffsetY);
    }

    /** Draws the column and its cards; nothing while shut or while the page is being zoomed. */
    public void onDraw(Canvas canvas) {
        if (!mIsOpenRevise || mReviseWidth <= 0) {
            return;
        }
        RectF rect = getReviseRect();
        canvas.save();
        canvas.clipRect(rect);
        canvas.drawRect(rect, mBgPaint);
        mReviseBeans.clear();
        if (!mScaling) {
            canvas.translate(rect.left, totalOffsetY);
            mDrawReviseUtils.setDrawTop(0);
            for (AnnotationModel model : new ArrayList<>(mAnnotationList)) {
                mDrawReviseUtils.drawContentAnnotation(canvas, model);
            }
        }
        canvas.restore();
    }

    public RectF getReviseRect() {
        float right = mOfdViewCore.getMeasuredWidth();
        return new RectF(right - mReviseWidth, 0, right, mOfdViewCore.getMeasuredHeight());
    }

    public boolean onGestureTouch(MotionEvent motionEvent) {
        return mGestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        setReviseOffsetXY(0, totalOffsetY - distanceY);
        mOfdViewCore.redraw();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mOfdViewCore.startFlingReviseAnimation((int) totalOffsetY, (int) velocityY, (int) minOffsetY(), 0);
        return true;
    }

    /**
     * A tap on a card's more button opens its remark (once until the dialog closes, and only if
     * the host does not take it over); a tap elsewhere on a card selects its annotation.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = e.getX() - getReviseRect().left;
        float y = e.getY();
        for (ReviseBean bean : new ArrayList<>(mReviseBeans)) {
            AnnotationModel model = bean.getAnnotationModel();
            if (bean.getMoreRectf() != null && bean.getMoreRectf().contains(x, y)) {
                if (!mRepeatClick && !mOfdViewCore.onReviseIntercept(model)) {
                    mRepeatClick = true;
                    setConnectAnnotationModel(model, false);
                    mOfdViewCore.showReviseTextDialog(model);
                }
                return true;
            }
            if (bean.getAllRectf() != null && bean.getAllRectf().contains(x, y)) {
                setConnectAnnotationModel(model, false);
                return true;
            }
        }
        setConnectAnnotationModel(null, false);
        return false;
    }

    /** The lowest scroll: the cards' end reaches the bottom of the view. */
    private float minOffsetY() {
        return Math.min(0, mOfdViewCore.getMeasuredHeight() - mDrawReviseUtils.getTempDrawTop());
    }

    public void setReviseOffsetXY(float x, float y) {
        totalOffsetY = Math.max(minOffsetY(), Math.min(0, y));
    }

    public void setReviseOffsetXY(int x, int y) {
        setReviseOffsetXY((float) x, (float) y);
    }

    public float getOffsetY() {
        return totalOffsetY;
    }

    /**
     * The page moved; the cards follow it on the next draw, since their places come from the
     * page positions (a page change reloads them through OFDViewCore).
     */
    public void setOFDViewOffsetXY(float x, float y) {
        mOfdViewOffsetX = x;
        mOfdViewOffsetY = y;
    }

    public void openRevise(boolean isOpen, AnimationListener listener) {
        if (isOpen) {
            mIsOpenRevise = true;
            getReviseAnnotation();
        }
        slideReviseView(isOpen, listener);
    }

    public boolean isOpenRevise() {
        return mIsOpenRevise;
    }

    public boolean isOpenReviseView() {
        return mIsOpenReviseView;
    }

    public void slideReviseView(AnimationListener listener) {
        slideReviseView(!mIsOpenReviseView, listener);
    }

    /** Slides the column to its full width or shut; shutting ends the revise mode. */
    public void slideReviseView(final boolean open, final AnimationListener listener) {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mReviseWidth, open ? mOfdViewCore.getReviseMaxWidth() : 0);
        mAnimator.setDuration(300);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setReviseWidth((float) animation.getAnimatedValue());
                if (listener != null) listener.onAnimationUpdate(animation);
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsOpenReviseView = open;
                if (!open) {
                    mIsOpenRevise = false;
                    setConnectAnnotationModel(null, false);
                }
                mOfdViewCore.redraw();
                if (listener != null) listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) listener.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) listener.onAnimationRepeat(animation);
            }
        });
        mAnimator.start();
    }

    public void setReviseWidth(float reviseWidth) {
        mReviseWidth = reviseWidth;
        mOfdViewCore.redraw();
    }

    public float getReviseWidth() {
        return mReviseWidth;
    }

    /** The part of the full width the column takes now (1 when no full width is known yet). */
    public float getReviseWidthRatio() {
        int max = mOfdViewCore.getReviseMaxWidth();
        if (max <= 0) {
            return mIsOpenReviseView ? 1f : 0f;
        }
        return Math.min(1f, mReviseWidth / max);
    }

    public void setScaling(boolean scaling) {
        mScaling = scaling;
        if (!scaling && mIsOpenRevise) {
            getReviseAnnotation();
        }
    }

    public void setRepeatClick(boolean repeatClick) {
        mRepeatClick = repeatClick;
    }

    /**
     * Selects an annotation's card (null clears); with scroll, the column moves so that the card
     * comes into view.
     */
    public void setConnectAnnotationModel(AnnotationModel model, boolean scroll) {
        mDrawReviseUtils.setConnectAnnotationModel(model);
        if (scroll && model != null) {
            for (ReviseBean bean : mReviseBeans) {
                if (model.equals(bean.getAnnotationModel()) && bean.getAllRectf() != null) {
                    float top = bean.getAllRectf().top;
                    float bottom = bean.getAllRectf().bottom;
                    if (top < 0 || bottom > mOfdViewCore.getMeasuredHeight()) {
                        setReviseOffsetXY(0, totalOffsetY - top);
                    }
                    break;
                }
            }
        }
        mOfdViewCore.redraw();
    }

    public AnnotationModel getConnectAnnotationModel() {
        return mDrawReviseUtils.getConnectAnnotationModel();
    }

    /**
     * Leaves the remark of one annotation (page, id) shown or hidden: shown selects its card and
     * brings it into view, hidden clears the selection if it was that one.
     */
    public void hideReviseRemark(int page, long id, boolean hide) {
        for (AnnotationModel model : mAnnotationList) {
            if (model.getPage() == page && model.getId() == id) {
                if (hide) {
                    if (model.equals(getConnectAnnotationModel())) {
                        setConnectAnnotationModel(null, false);
                    }
                } else {
                    setConnectAnnotationModel(model, true);
                }
                return;
            }
        }
    }

    public List<ReviseBean> getReviseBeans() {
        return mReviseBeans;
    }

    public List<AnnotationModel> getReviseAnnotationList() {
        return mAnnotationList;
    }

    public Paint getReviseLinePaint(boolean isClick) {
        return mDrawReviseUtils.getReviseLinePaint(isClick);
    }

    public Paint getReviseTriaPaint(boolean isClick) {
        return mDrawReviseUtils.getReviseTriaPaint(isClick);
    }

    /**
     * Reloads the revision annotations of the visible pages off the main thread and shows them
     * in page order; nothing while the panel is shut or the pages are not laid out.
     */
    public void getReviseAnnotation() {
        if (!mIsOpenRevise) {
            return;
        }
        mOfdViewCore.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final List<AnnotationModel> list = new ArrayList<>();
                if (mOfdViewCore.getMapOptimalPagesWH().size() == 0 || mOfdViewCore.getMapPagesWH().size() == 0) {
                    return;
                }
                List<Integer> pages = new ArrayList<>();
                if (!mOfdViewCore.isSwipeVertical()) {
                    pages.add(mOfdViewCore.getCurrentPage());
                } else {
                    int first = mOfdViewCore.getPagePivotY(Math.abs(mOfdViewCore.getCurrentYOffset()));
                    int last = mOfdViewCore.getPagePivotY(Math.abs(mOfdViewCore.getCurrentYOffset() - mOfdViewCore.getContentRect().height()));
                    for (int i = first; i <= last; i++) {
                        pages.add(i);
                    }
                }
                for (OFDAnnotation annotation : mOfdViewCore.getOFDAnnotationByPages(pages)) {
                    String subtype = annotation.getSubtype();
                    if (!TextUtils.isEmpty(subtype) && Utils.isReviseMode(subtype, annotation.getParameters())) {
                        AnnotationModel model = DataWrapper.getAnnotationModelInside(mOfdViewCore, annotation);
                        if (model != null) {
                            list.add(model);
                        }
                    }
                }
                Collections.sort(list);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAnnotationList.clear();
                        mAnnotationList.addAll(list);
                        mOfdViewCore.redraw();
                    }
                });
            }
        });
    }
}
