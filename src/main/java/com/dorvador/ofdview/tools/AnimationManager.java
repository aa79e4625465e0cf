/*
 * Runs every animated movement of the viewer core: pans along X, Y or both, zooms around a point
 * or onto a rectangle, flings, and shifts of the revise offset. Each start method first calls
 * stopAll, so only one animator runs at a time. It then builds a ValueAnimator, attaches one inner
 * listener that handles both per-frame updates and lifecycle events, and starts it. Update
 * callbacks turn the animated value into calls on OFDViewCore such as moveTo, zoom or
 * setReviseOffsetXY. Start, end and cancel callbacks toggle the shared isScroll flag and tell the
 * core to refresh and load pages. Flings get their motion from the Scroller and use a 0-to-1
 * animator only as a frame clock.
 */
package com.dorvador.ofdview.tools;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.interfaces.AnimationListener;

/**
 * 动画处理类
 **/

public class AnimationManager {


    /**
     * Supplies fling positions to both fling listeners, which read it on every frame; stopFling
     * forces it to finish.
     */
    private Scroller scroller;
    /**
     * Kept apart from animation so that stopFling can cancel a fling without touching a pan or
     * zoom animator.
     */
    private ValueAnimator flingAnimation;
    private OFDViewCore mOfdViewCore;

    /**
     * Set true in every listener's onAnimationStart and false in its end or cancel callback; all
     * inner listeners share this one flag.
     */
    private boolean isScroll;

    /**
     * Returns true only while an animation is running and the horizontal fling has not set
     * isOffset; both operands are boolean, so the non-short-circuit & gives the same result as &&.
     */
    public boolean isScrolling() {
        return isScroll & !isOffset;
    }

    /**
     * Set by the horizontal fling branch when the page is not at its resting x position; it is
     * cleared only in FlingAnimation.onAnimationEnd.
     */
    private boolean isOffset;

    /**
     * The Scroller gets a null interpolator, so it uses its default one, and flywheel set to true,
     * so a fling started while another is running can add to its speed.
     */
    public AnimationManager(OFDViewCore mOfdViewCore) {
        this.mOfdViewCore = mOfdViewCore;
        this.scroller = new Scroller(mOfdViewCore.getContext(), null, true);
    }

    /**
     * The single pan, zoom or sign-view animator; stopAll cancels it and sets it to null.
     */
    private ValueAnimator animation;

    /**
     * Animates only the horizontal offset from `from` to `to` and keeps the current y; the
     * optional listener receives every callback, and isRectify makes each frame call onRectify on
     * the touch-scroll listener.
     */
    public void startXAnimation(float from, float to, AnimationListener animationListener, boolean isRectify) {

        // Cancelling the previous animator runs its cancel and end callbacks before the new
        // animator's start callback sets isScroll again.
        stopAll();
        animation = ValueAnimator.ofFloat(from, to);
        animation.setInterpolator(new DecelerateInterpolator());
        XAnimation xAnimation = new XAnimation(animationListener, isRectify);
        animation.addUpdateListener(xAnimation);
        animation.addListener(xAnimation);
        // getDuration returns 0 in the write modes, so the animator jumps straight to `to`.
        animation.setDuration(getDuration());
        animation.start();
    }

    /**
     * Same as startXAnimation on the other axis; resilience is passed on as moveTo's fourth
     * argument on every frame.
     */
    public void startYAnimation(float from, float to, AnimationListener animationListener, boolean resilience, boolean isRectify) {

        stopAll();
        animation = ValueAnimator.ofFloat(from, to);
        animation.setInterpolator(new DecelerateInterpolator());
        YAnimation yAnimation = new YAnimation(animationListener, resilience, isRectify);
        animation.addUpdateListener(yAnimation);
        animation.addListener(yAnimation);
        animation.setDuration(getDuration());
        animation.start();
    }

    /**
     * Moves both offsets together by animating a Point from (x, y) to (toX, toY); no outside
     * listener is attached.
     */
    public void startXYAnimation(float x, float y, float toX, float toY, boolean resilience, boolean isRectify) {

        stopAll();

        Point from = new Point(x, y);
        Point to = new Point(toX, toY);

        // DecelerateInterpolator eases the fraction, and PointEvaluator then interpolates both
        // coordinates with that same fraction, so x and y finish together.
        animation = ValueAnimator.ofObject(new PointEvaluator(), from, to);
        animation.setInterpolator(new DecelerateInterpolator());
        XYAnimation xyAnimation = new XYAnimation(resilience, isRectify);
        animation.addUpdateListener(xyAnimation);
        animation.addListener(xyAnimation);
        animation.setDuration(getDuration());
        animation.start();
    }

    /**
     * Animates the zoom from `from` to `to` around the fixed pivot (x, y); ZoomAnimation picks the
     * page under the pivot once, when it is constructed.
     */
    public void startZoomAnimation(float x, float y, float from, float to) {

        stopAll();
        animation = ValueAnimator.ofFloat(from, to);
        animation.setInterpolator(new DecelerateInterpolator());
        ZoomAnimation zoomAnimation = new ZoomAnimation(x, y);
        animation.addUpdateListener(zoomAnimation);
        animation.addListener(zoomAnimation);
        animation.setDuration(getDuration());
        animation.start();
    }

    /**
     * Hands the velocity and bounds to the Scroller. The x bounds are widened by getReviseMaxWidth
     * on each side; for example, startX -1000, maxX 0 and a revise width of 200 give an allowed x
     * range of -1200 to 200.
     */
    public void startFlingAnimation(int lastX, int lastY, int velocityX, int velocityY, int startX, int
            maxX, int startY, int maxY) {
        stopAll();
        // The animated value 0 to 1 is never read; the animator only delivers per-frame callbacks
        // while the Scroller computes the real positions.
        flingAnimation = ValueAnimator.ofFloat(0, 1f);
        FlingAnimation fling = new FlingAnimation(lastX, lastY, velocityX, velocityY);
        flingAnimation.addUpdateListener(fling);
        flingAnimation.addListener(fling);
        // fling must run before getScrollerDuration, because scroller.getDuration reports the
        // length of the last fling started.
        scroller.fling(lastX, lastY, velocityX, velocityY,
                startX - mOfdViewCore.getReviseMaxWidth(),
                maxX + mOfdViewCore.getReviseMaxWidth(), startY, maxY);
        flingAnimation.setDuration(getScrollerDuration());
        flingAnimation.start();
    }

    /**
     * Flings along y only (x velocity 0, x bounds 0 to 0) between startY and maxY;
     * FlingReviseAnimation applies the scroller's absolute y as the revise offset.
     */
    public void startFlingReviseAnimation(int lastY, int velocityY, int startY, int maxY) {
        stopAll();
        flingAnimation = ValueAnimator.ofFloat(0, 1f);
        FlingReviseAnimation fling = new FlingReviseAnimation();
        flingAnimation.addUpdateListener(fling);
        flingAnimation.addListener(fling);
        scroller.fling(0, lastY, 0, velocityY, 0, 0, startY, maxY);
        flingAnimation.setDuration(getScrollerDuration());
        flingAnimation.start();
    }


    /**
     * Computes the zoom at which rectF fills the content area, capped at getMaxZoom. It then
     * animates to that zoom while moving the rectangle's centre to the centre of the content rect.
     */
    public void startZoomToRect(int page, OFDRectF rectF) {

        stopAll();

        float pageWidth = rectF.width();
        float pageHeight = rectF.height();

        float contentWidth = 0f;
        // Compares aspect ratios. A rectangle 200×100 (ratio 2) in a 1000×1500 content area (ratio
        // 0.67) is wider, so it fills the width and contentWidth is 1000. A rectangle 100×200
        // (ratio 0.5) in a 1000×1000 area is narrower, so contentWidth is 0.5 × 1000 = 500.
        if (pageWidth / pageHeight > mOfdViewCore.getContentRect().width() / mOfdViewCore.getContentRect
                ().height()) {
            contentWidth = mOfdViewCore.getContentRect().width();
        } else if (pageWidth / pageHeight == mOfdViewCore.getContentRect().width() / mOfdViewCore.getContentRect
                ().height()) {
            contentWidth = mOfdViewCore.getContentRect().width();
            float contentHeight = mOfdViewCore.getContentRect().height();

        } else if (pageWidth / pageHeight < mOfdViewCore.getContentRect().width() / mOfdViewCore.getContentRect
                ().height()) {
            contentWidth = pageWidth / pageHeight * mOfdViewCore.getContentRect().height();
            float contentHeight = mOfdViewCore.getContentRect().height();
        }

        // The page ratio is divided by the current zoom. For example, contentWidth 500, rect width
        // 100 and an adjusted ratio of 2 give zoom 500 / 100 / 2 = 2.5.
        float radio = mOfdViewCore.getPageRadio(page);
        radio = radio / mOfdViewCore.getZoom();

        float zoom = contentWidth / rectF.width() / radio;
        if (zoom > mOfdViewCore.getMaxZoom()) {
            zoom = mOfdViewCore.getMaxZoom();
        }

        // The animator is built before the equality check; when the target equals the current zoom
        // the method returns without starting it, so no listener runs. This early return also
        // keeps endZoom - startZoom non-zero in ZoomRectFAnimation.
        animation = ValueAnimator.ofFloat(mOfdViewCore.getZoom(), zoom);
        animation.setInterpolator(new DecelerateInterpolator());
        if (mOfdViewCore.getZoom() == zoom) {
            return;
        }
        ZoomRectFAnimation zoomRectFAnimation = new ZoomRectFAnimation(page, rectF, mOfdViewCore
                .getZoom(), zoom);
        animation.addUpdateListener(zoomRectFAnimation);
        animation.addListener(zoomRectFAnimation);
        animation.setDuration(getDuration());
        animation.start();
    }

    /**
     * Moves the screen position of the rectangle's centre from where it is now to the content-rect
     * centre, in step with the zoom progress.
     */
    class ZoomRectFAnimation implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private int page;
        private float startZoom, endZoom;
        PointF startPointF, endPointF;
        OFDRectF ofdRectF;
        private float dx, dy;
        private boolean isCancel;

        public ZoomRectFAnimation(int page, OFDRectF ofdRectF, float startZoom, float endZoom) {
            this.ofdRectF = ofdRectF;
            this.page = page;
            this.startZoom = startZoom;
            this.endZoom = endZoom;
            // Takes the rectangle centre's position from getZoomXYPage and adds the current
            // offsets; a null result leaves startPointF and endPointF unset.
            float[] f = mOfdViewCore.getZoomXYPage(page, ofdRectF.centerX(), ofdRectF.centerY());
            if (f == null) return;
            startPointF = new PointF();
            startPointF.x = f[0] + mOfdViewCore.getCurrentXOffset();
            startPointF.y = f[1] + mOfdViewCore.getCurrentYOffset();
            endPointF = new PointF(mOfdViewCore.getContentRect().centerX(), mOfdViewCore
                    .getContentRect().centerY());
            // Total travel of the centre point, applied in proportion to the zoom progress on each
            // frame.
            dx = endPointF.x - startPointF.x;
            dy = endPointF.y - startPointF.y;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float[] f = mOfdViewCore.getZoomXYPage(page, ofdRectF.centerX(), ofdRectF
                    .centerY());
            if (f == null) return;
            PointF point = new PointF();
            point.x = f[0] + mOfdViewCore.getCurrentXOffset();
            point.y = f[1] + mOfdViewCore.getCurrentYOffset();
            float zoom = (float) animation.getAnimatedValue();
            // Progress is measured by zoom value, not by time. With start 1, end 3 and frame zoom
            // 2, aZoom is 0.5, so the point sits halfway along dx, dy and moves with the same
            // easing as the zoom.
            float aZoom = (((zoom - startZoom) / (endZoom - startZoom)));
            // Read before zoomToRect changes the core's zoom, so it is the step ratio for this
            // frame; for example, core zoom 2 and frame zoom 2.2 give 1.1, which is passed to
            // onScale.
            float radio = (zoom / mOfdViewCore.getZoom());

            PointF currentPoint = new PointF(startPointF.x + dx * aZoom, startPointF.y + aZoom * dy);
            mOfdViewCore.zoomToRect(page, ofdRectF, currentPoint, zoom);
            mOfdViewCore.onScale(currentPoint, radio);

        }

        /**
         * ValueAnimator calls onAnimationEnd after onAnimationCancel, so isCancel is what stops
         * the end handler from running rectifyScalePage after a cancel.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            mOfdViewCore.updaterPage();
            isScroll = false;
            isCancel = true;
        }

        /**
         * Always reports onScaleEnd at the content centre and reloads pages; the scale correction
         * runs only when the animation finished on its own.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            isScroll = false;
            mOfdViewCore.onScaleEnd(endPointF);
            mOfdViewCore.updaterPage();
            mOfdViewCore.loadPages();
            if (!isCancel) {
                mOfdViewCore.rectifyScalePage();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isScroll = true;
            mOfdViewCore.onScaleBegin(startPointF);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Animates the revise y offset from `from` to `to` with x held at 0, redrawing on each frame;
     * it only toggles isScroll and never loads pages.
     */
    public void startMoveSignView(float from, float to) {

        stopAll();

        animation = ValueAnimator.ofFloat(from, to);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mOfdViewCore.setReviseOffsetXY(0, (float) valueAnimator.getAnimatedValue());
                mOfdViewCore.redraw();
            }
        });

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isScroll = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isScroll = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isScroll = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animation.setDuration(getDuration());
        animation.start();
    }


    /**
     * Zooms around a fixed pivot; the page used on every frame is fixed when the listener is
     * created.
     */
    class ZoomAnimation implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private int page;
        private final float centerX, centerY;
        private boolean isCancel;

        public ZoomAnimation(float centerX, float centerY) {
            this.centerX = centerX;
            this.centerY = centerY;

            // Finds the page under the pivot in document space. For example, y offset -1500 and
            // centerY 400 give position 1900 along the vertical axis.
            if (mOfdViewCore.isSwipeVertical()) {
                this.page = mOfdViewCore.getPagePivotY(Math.abs(mOfdViewCore
                        .getCurrentYOffset()) + centerY);
            } else {
                this.page = mOfdViewCore.getPagePivotX(Math.abs(mOfdViewCore
                        .getCurrentXOffset()) + centerX);
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float zoom = (float) animation.getAnimatedValue();
            // Computed before zoomCenteredToUnLoad applies the new zoom, so onScale receives this
            // frame's step ratio.
            float radio = (zoom / mOfdViewCore.getZoom());
            mOfdViewCore.zoomCenteredToUnLoad(zoom, new PointF(centerX, centerY), page);

            PointF currentPoint = new PointF(centerX, centerY);
            mOfdViewCore.onScale(currentPoint, radio);
        }

        /**
         * Same cancel-then-end order as ZoomRectFAnimation: isCancel makes the end handler skip
         * rectifyScalePage.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            isScroll = false;
            isCancel = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isScroll = false;
            PointF endPointF = new PointF(centerX, centerY);
            mOfdViewCore.onScaleEnd(endPointF);
            mOfdViewCore.loadPages();
            if (!isCancel) {
                mOfdViewCore.rectifyScalePage();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isScroll = true;

            PointF startPointF = new PointF(centerX, centerY);
            mOfdViewCore.onScaleBegin(startPointF);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }


    /**
     * Applies each interpolated Point through moveTo with true as the third argument, unlike the
     * single-axis pans, which pass false.
     */
    class XYAnimation implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {


        boolean resilience;
        boolean isRectify;

        public XYAnimation(boolean resilience, boolean isRectify) {
            this.resilience = resilience;
            this.isRectify = isRectify;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Point value = (Point) animation.getAnimatedValue();
            mOfdViewCore.moveTo(value.getX(), value.getY(), true, resilience);

            if (isRectify) {
                if (mOfdViewCore.getOnTouchScrollListener() != null) {
                    mOfdViewCore.getOnTouchScrollListener().onRectify();
                }
            }
        }

        /**
         * Only hides the scroll bar; the end callback that follows a cancel still refreshes and
         * loads pages.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            isScroll = false;
            mOfdViewCore.hideScrollBarDelayed();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isScroll = false;
            mOfdViewCore.updaterPage();
            mOfdViewCore.loadPages();
            mOfdViewCore.hideScrollBarDelayed();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isScroll = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    }

    /**
     * Wraps a horizontal pan and forwards each lifecycle and update callback to an optional
     * AnimationListener after its own handling.
     */
    class XAnimation implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private AnimationListener animationListener;
        private boolean isRectify;

        public XAnimation(AnimationListener animationListener, boolean isRectify) {
            this.animationListener = animationListener;
            this.isRectify = isRectify;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // The y offset is re-read on every frame, so only x changes.
            mOfdViewCore.moveTo(value, mOfdViewCore.getCurrentYOffset(), false);
            if (animationListener != null) {
                animationListener.onAnimationUpdate(animation);
            }
            if (isRectify) {
                if (mOfdViewCore.getOnTouchScrollListener() != null) {
                    mOfdViewCore.getOnTouchScrollListener().onRectify();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isScroll = false;
            if (animationListener != null) {
                animationListener.onAnimationCancel(animation);
            }
            mOfdViewCore.hideScrollBarDelayed();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isScroll = false;
            // Pages are refreshed and loaded before the outside listener's onAnimationEnd, so the
            // listener sees the final page state.
            mOfdViewCore.updaterPage();
            mOfdViewCore.loadPages();
            if (animationListener != null) {
                animationListener.onAnimationEnd(animation);
            }
            mOfdViewCore.hideScrollBarDelayed();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isScroll = true;
            if (animationListener != null) {
                animationListener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (animationListener != null) {
                animationListener.onAnimationRepeat(animation);
            }
        }
    }

    /**
     * Vertical counterpart of XAnimation; besides the resilience flag, it differs in that cancel,
     * not only end, refreshes and loads pages.
     */
    class YAnimation implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private AnimationListener animationListener;
        private boolean resilience;
        private boolean isRectify;

        public YAnimation(AnimationListener animationListener, boolean resilience, boolean isRectify) {
            this.animationListener = animationListener;
            this.resilience = resilience;
            this.isRectify = isRectify;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Keeps x at the current offset and passes resilience as moveTo's fourth argument.
            mOfdViewCore.moveTo(mOfdViewCore.getCurrentXOffset(), value, false, this.resilience);
            if (animationListener != null) {
                animationListener.onAnimationUpdate(animation);
            }
            if (isRectify) {
                if (mOfdViewCore.getOnTouchScrollListener() != null) {
                    mOfdViewCore.getOnTouchScrollListener().onRectify();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isScroll = false;
            mOfdViewCore.updaterPage();
            mOfdViewCore.loadPages();
            if (animationListener != null) {
                animationListener.onAnimationCancel(animation);
            }
            mOfdViewCore.hideScrollBarDelayed();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isScroll = false;
            mOfdViewCore.updaterPage();
            mOfdViewCore.loadPages();
            if (animationListener != null) {
                animationListener.onAnimationEnd(animation);
            }
            mOfdViewCore.hideScrollBarDelayed();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isScroll = true;
            if (animationListener != null) {
                animationListener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (animationListener != null) {
                animationListener.onAnimationRepeat(animation);
            }
        }

    }

    /**
     * Cancels the pan or zoom animator and then any fling; setting the fields to null makes a
     * repeated call do nothing.
     */
    public void stopAll() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
        stopFling();
    }

    /**
     * Returns 300 ms normally and 0 when any of the three write-mode checks is true, so the value
     * is applied at once.
     */
    private int getDuration() {
        if (mOfdViewCore.isIflyetkWrite() || mOfdViewCore.isHWPaperWrite() || mOfdViewCore.isHanWangWrite()) {
            return 0;
        } else {
            return 300;
        }
    }

    /**
     * Uses the length the Scroller worked out for the last fling, or 0 in the same write modes as
     * getDuration.
     */
    private int getScrollerDuration() {
        if (mOfdViewCore.isIflyetkWrite() || mOfdViewCore.isHWPaperWrite() || mOfdViewCore.isHanWangWrite()) {
            return 0;
        } else {
            return scroller.getDuration();
        }
    }

    // Fling
    class FlingAnimation implements ValueAnimator.AnimatorUpdateListener, Animator
            .AnimatorListener {

        /**
         * Scroller position at the previous frame; each frame moves the content by the difference
         * from the current position.
         */
        private int lastX;
        private int lastY;
        private int velocityX;
        private int velocityY;
        /**
         * Captured once in the constructor and never updated, so the horizontal branch's decision
         * to ignore the fling holds for the whole fling.
         */
        float xOffset;

        public FlingAnimation(int lastX, int lastY, int velocityX, int velocityY) {
            this.lastX = lastX;
            this.lastY = lastY;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.xOffset = mOfdViewCore.getCurrentXOffset();

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Vertical layout: the y offset follows the fling freely, clamped against the top and
            // bottom cover heights.
            if (mOfdViewCore.isSwipeVertical()) {
                if (!scroller.isFinished()) {
                    scroller.computeScrollOffset();

                    // Per-frame delta as last minus current; for example, lastY 500 and currY 420
                    // give 80, which is subtracted from the y offset. The delta goes to
                    // startNestedScroll first.
                    float nestedScrollDis[] = new float[]{lastX - scroller.getCurrX(), lastY -
                            scroller.getCurrY()};
                    mOfdViewCore.startNestedScroll(nestedScrollDis);

                    float tmpX = 0f, tmpY = 0f;
                    // When revise or text is open, the content rect takes part of the delta,
                    // clamped so its left edge stays at most 0 and its right edge stays at least
                    // the measured width minus the revise width. For example, left -30 with delta
                    // -50 is clamped to -30, bringing left to exactly 0. tmpX and tmpY are added
                    // back to the offset later.
                    if (mOfdViewCore.isOpenRevise() || mOfdViewCore.isOpenText()) {
                        tmpX = nestedScrollDis[0];
                        tmpY = nestedScrollDis[1];
                        if (mOfdViewCore.getContentRect().left - tmpX > 0) {
                            tmpX = mOfdViewCore.getContentRect().left;
                        } else if (mOfdViewCore.getContentRect().right - tmpX < (mOfdViewCore
                                .getMeasuredWidth() - mOfdViewCore.getReviseWidth())) {
                            tmpX = mOfdViewCore.getContentRect().right - mOfdViewCore.getMeasuredWidth
                                    () + mOfdViewCore.getReviseWidth();
                        }

                        if (mOfdViewCore.getContentRect().top - tmpY > 0) {
                            tmpY = mOfdViewCore.getContentRect().top;
                        } else if (mOfdViewCore.getContentRect().bottom - tmpY < (mOfdViewCore
                                .getMeasuredHeight() - mOfdViewCore.getTextHeight())) {
                            tmpY = mOfdViewCore.getContentRect().bottom - mOfdViewCore.getMeasuredHeight
                                    () + mOfdViewCore.getTextHeight();
                        }
                        mOfdViewCore.offsetContentRect(-tmpX, -tmpY);
                    }

                    float dy;
                    dy = mOfdViewCore.getCurrentYOffset();

                    // Clamping applies only while the offset lies between the top-cover limit and
                    // the bottom limit, where the document length is taken as
                    // getVerticalPageTop(getPageCount()).
                    if (mOfdViewCore.getCurrentYOffset() <= mOfdViewCore.getTopCoverHeight() && mOfdViewCore
                            .getCurrentYOffset() + mOfdViewCore.getVerticalPageTop(mOfdViewCore.getPageCount()) >=
                            mOfdViewCore.getContentRect().height() - mOfdViewCore.getBottomCoverHeight()) {
                        dy = mOfdViewCore.getCurrentYOffset() - nestedScrollDis[1] + tmpY;
                        RectF pdfRect = mOfdViewCore.getContentRect();
                        // A document shorter than the content area is centred unless a cover takes
                        // more than half the spare space. For example, height 1000 and document
                        // 600 give half 200, and with covers of 50 each, dy becomes 200.
                        if (mOfdViewCore.getVerticalPageTop(mOfdViewCore.getPageCount()) < pdfRect.height()) {
                            float half = (pdfRect.height() - mOfdViewCore.getVerticalPageTop(mOfdViewCore.getPageCount()))
                                    / 2;
                            if (mOfdViewCore.getTopCoverHeight() > half || mOfdViewCore.getBottomCoverHeight
                                    () > half) {
                                if (dy > mOfdViewCore.getTopCoverHeight())
                                    dy = mOfdViewCore.getTopCoverHeight();
                                if (dy < (pdfRect.height() - mOfdViewCore.getBottomCoverHeight() - mOfdViewCore
                                        .getVerticalPageTop(mOfdViewCore.getPageCount())))
                                    dy = pdfRect.height() - mOfdViewCore.getBottomCoverHeight() - mOfdViewCore
                                            .getVerticalPageTop(mOfdViewCore.getPageCount());
                            } else {
                                dy = (pdfRect.height() - mOfdViewCore.getVerticalPageTop(mOfdViewCore
                                        .getPageCount())) / 2;
                            }
                        } else {
                            // A taller document is pinned at the top cover or at the bottom, and
                            // the fling stops there. For example, height 1000, document 3000 and
                            // bottom cover 0 give a lowest dy of -2000.
                            if (dy > mOfdViewCore.getTopCoverHeight()) {
                                dy = mOfdViewCore.getTopCoverHeight();
                                stopFling();
                            } else if (dy + mOfdViewCore.getVerticalPageTop(mOfdViewCore.getPageCount
                                    ()) < pdfRect.height() - mOfdViewCore.getBottomCoverHeight()) {
                                dy = pdfRect.height() - mOfdViewCore.getBottomCoverHeight() -
                                        mOfdViewCore.getVerticalPageTop(mOfdViewCore.getPageCount());
                                stopFling();
                            }
                        }
                    }

                    // x moves by the delta minus the part the content rect took; lastX and lastY
                    // advance only after the move.
                    mOfdViewCore.moveTo(mOfdViewCore.getCurrentXOffset() - nestedScrollDis[0] + tmpX, dy, false);
                    lastX = scroller.getCurrX();
                    lastY = scroller.getCurrY();
                    mOfdViewCore.updaterPage();
                    mOfdViewCore.loadPages();
                }

            } else {
                // Horizontal layout: x stays inside the current page's edges, and reaching an edge
                // can end the fling.
                if (!scroller.isFinished()) {
                    scroller.computeScrollOffset();

                    float nestedScrollDis[] = new float[]{lastX - scroller.getCurrX(), lastY -
                            scroller.getCurrY()};
                    mOfdViewCore.startNestedScroll(nestedScrollDis);

                    RectF mRecF = mOfdViewCore.getContentRect();
                    int page = mOfdViewCore.getCurrentPage();
                    float tmpX = 0f, tmpY = 0f;
                    if (mOfdViewCore.isOpenRevise() || mOfdViewCore.isOpenText()) {
                        tmpX = nestedScrollDis[0];
                        tmpY = nestedScrollDis[1];
                        if (mRecF.left - tmpX > 0) {
                            tmpX = mRecF.left;
                        } else if (mRecF.right - tmpX < (mOfdViewCore.getMeasuredWidth() - mOfdViewCore.getReviseWidth())) {
                            tmpX = mRecF.right - mOfdViewCore
                                    .getMeasuredWidth() + mOfdViewCore.getReviseWidth();
                        }

                        if (mOfdViewCore.getContentRect().top - tmpY > 0) {
                            tmpY = mOfdViewCore.getContentRect().top;
                        } else if (mOfdViewCore.getContentRect().bottom - tmpY < (mOfdViewCore
                                .getMeasuredHeight() - mOfdViewCore.getTextHeight())) {
                            tmpY = mOfdViewCore.getContentRect().bottom - mOfdViewCore
                                    .getMeasuredHeight() + mOfdViewCore.getTextHeight();
                        }
                        mOfdViewCore.offsetContentRect(-tmpX, -tmpY);
                        mOfdViewCore.redraw();
                    }

                    // Without a size for the current page, the frame returns early without
                    // updating lastX or lastY and without calling onFling.
                    float[] size = mOfdViewCore.getMapOptimalPagesWH().get(page);
                    if (size == null) return;
                    float pageWidth = mOfdViewCore.toCurrentScale(size[0]);

                    // mOffX is the page's left position plus calculateGabW, and right is its far
                    // edge at the current scale.
                    float mOffX = mOfdViewCore.getHorizontalPageLeft(page) + mOfdViewCore
                            .calculateGabW(page, true);
                    float right = mOffX + pageWidth;

                    float dx = 0;
                    boolean canNext = false;
                    // If the offset recorded at the fling's start is not at the page's resting
                    // position, the frame moves nothing and sets isOffset. A narrower page must
                    // sit exactly at -|pageLeft|; a wider page must lie between -(right - width)
                    // and -|pageLeft|. lastX and lastY still advance, so later frames do not jump.
                    if (pageWidth <= mRecF.width()) {
                        if (xOffset != (-Math.abs(mOfdViewCore.getHorizontalPageLeft(page)))) {
                            isOffset = true;
                            lastX = scroller.getCurrX();
                            lastY = scroller.getCurrY();
                            return;
                        }
                    } else if (xOffset > (-Math.abs(mOfdViewCore.getHorizontalPageLeft(page))) || xOffset <
                            (-Math.abs(right - mRecF.width()))) {
                        isOffset = true;
                        lastX = scroller.getCurrX();
                        lastY = scroller.getCurrY();
                        return;
                    }

                    // A narrower page is pinned at its left. A wider page is clamped between
                    // -(right - width) and floor(-mOffX); for example, right 2500 and width 1000
                    // give a lowest dx of -1500. Any clamp sets canNext.
                    if (pageWidth < mRecF.width()) {
                        dx = MathUtils.floor(-mOfdViewCore.getHorizontalPageLeft(page));
                        canNext = true;
                    } else {
                        dx = mOfdViewCore.getCurrentXOffset() - nestedScrollDis[0] + tmpX;
                        if (dx < (int) (-(right - mRecF.width()))) {
                            dx = (int) (-(right - mRecF.width()));
                            canNext = true;
                        }

                        if (dx > MathUtils.floor(-mOffX)) {
                            dx = MathUtils.floor(-mOffX);
                            canNext = true;
                        }
                    }
                    float dy = mOfdViewCore.getCurrentYOffset() - nestedScrollDis[1] + tmpY;

                    // res is the boolean moveTo returns and feeds the stop test below.
                    boolean res = mOfdViewCore.moveTo(dx, dy, false);
                    mOfdViewCore.updaterPage();
                    //滑动停止判断
                    if (velocityY == 0 && canNext || velocityX == 0 && !res
                            || (velocityX != 0 && velocityY != 0 && !res && canNext)) {
                        stopFling();
                        mOfdViewCore.loadPages();
                    }

                    lastX = scroller.getCurrX();
                    lastY = scroller.getCurrY();
                }
            }

            // Called on every frame that reaches this point, even after the Scroller has finished.
            if (mOfdViewCore.getOnTouchScrollListener() != null) {
                mOfdViewCore.getOnTouchScrollListener().onFling();
            }
        }

        /**
         * isOffset is not touched here; the end callback that follows clears it.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            isScroll = false;
            mOfdViewCore.hideScrollBarDelayed();
        }

        /**
         * Clears both flags, loads pages and then notifies onFlingEnd.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            isScroll = false;
            isOffset = false;
            mOfdViewCore.loadPages();
            mOfdViewCore.hideScrollBarDelayed();
            if (mOfdViewCore.getOnTouchScrollListener() != null) {
                mOfdViewCore.getOnTouchScrollListener().onFlingEnd();
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isScroll = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    class FlingReviseAnimation implements ValueAnimator.AnimatorUpdateListener, Animator
            .AnimatorListener {


        /**
         * Unlike FlingAnimation, it uses the Scroller's absolute y directly as the revise offset
         * instead of per-frame deltas.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (!scroller.isFinished()) {
                scroller.computeScrollOffset();
                float dy = scroller.getCurrY();

                mOfdViewCore.setReviseOffsetXY(0, dy);
                mOfdViewCore.redraw();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            isScroll = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isScroll = false;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            isScroll = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    }

    /**
     * forceFinished makes isFinished true, so a listener called again does nothing; the cancel
     * runs the fling listener's cancel and end callbacks. It can be called from inside
     * FlingAnimation's own update.
     */
    public void stopFling() {
        if (flingAnimation != null) {
            scroller.forceFinished(true);
            flingAnimation.cancel();
            flingAnimation = null;
        }
    }

    /**
     * Mutable x/y pair used as the object value for startXYAnimation.
     */
    class Point {
        float x;
        float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * Interpolates each coordinate linearly and returns a new Point, so the start and end values
     * are never changed. For example, fraction 0.25 from (0, 100) to (400, 300) gives (100, 150).
     */
    public class PointEvaluator implements TypeEvaluator<Point> {
        @Override
        public Point evaluate(float fraction, Point startValue, Point endValue) {

            float x = startValue.getX() + (endValue.getX() - startValue.getX()) * fraction;
            float y = startValue.getY() + fraction * (endValue.getY() - startValue.getY());
            Point point = new Point(x, y);
            return point;
        }
    }


}
