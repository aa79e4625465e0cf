/*
 * The portrait text-document panel: an edit box under the page that slides up from the bottom of
 * the view to a height between 0 and TEXT_DOCUMENT_MAX_MOVE, holding the document's text content
 * (TextDocUtils writes each change back). ParentLayout does the same for landscape on the right.
 * The drag handle (DragTextManager) sits on the panel's top edge.
 */
package com.dorvador.ofdview.textdocument;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.DecelerateInterpolator;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.interfaces.AnimationListener;

public class TextManager {

    /** Full height of the panel, in pixels. */
    public static int TEXT_DOCUMENT_MAX_MOVE = 600;

    private final OFDViewCore mOFDViewCore;
    private final TextDocUtils textDocUtils = new TextDocUtils();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint linePaint = new Paint();
    private boolean mIsOpenText;
    private boolean mIsOpenTextView;
    private float mTextHeight;
    private ValueAnimator valueAnimator;

    public TextManager(OFDViewCore ofdViewCore) {
        this.mOFDViewCore = ofdViewCore;
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mIsOpenText) {
            setTextHeight(mTextHeight);
        }
    }

    /** A line along the panel's top edge while it shows. */
    public void onDraw(Canvas canvas) {
        if (mIsOpenText && mTextHeight > 0) {
            float y = mOFDViewCore.getMeasuredHeight() - mTextHeight;
            canvas.drawLine(0, y, mOFDViewCore.getMeasuredWidth(), y, linePaint);
        }
    }

    public boolean isOpenText() {
        return mIsOpenText;
    }

    public boolean isOpenTextView() {
        return mIsOpenTextView;
    }

    public float getTextHeight() {
        return mTextHeight;
    }

    /** Moves the panel's top edge; the ends 0 and TEXT_DOCUMENT_MAX_MOVE mark it shut or open. */
    public void setTextHeight(float textHeight) {
        mTextHeight = textHeight;
        textDocUtils.setEditTextTop((int) (mOFDViewCore.getMeasuredHeight() - textHeight));
        if (textHeight <= 0) {
            mIsOpenTextView = false;
        } else if (textHeight >= TEXT_DOCUMENT_MAX_MOVE) {
            mIsOpenTextView = true;
        }
        mOFDViewCore.redraw();
    }

    public void setTypeface(String url) {
        textDocUtils.setTypeface(url);
    }

    /** Shows or removes the panel at once, without the slide. */
    public void setTextMode(boolean isTextMode) {
        mIsOpenText = isTextMode;
        if (isTextMode) {
            textDocUtils.addPortraitEditText(mOFDViewCore);
            setTextHeight(TEXT_DOCUMENT_MAX_MOVE);
            loadContent();
        } else {
            textDocUtils.removePortraitEditText(mOFDViewCore);
            setTextHeight(0);
        }
    }

    public void openText(boolean isOpen, AnimationListener listener) {
        if (isOpen) {
            textDocUtils.addPortraitEditText(mOFDViewCore);
        } else {
            textDocUtils.hideKeyboard(mOFDViewCore.getContext());
        }
        startTextAnimation(isOpen, listener, true);
    }

    public void slideTextView(boolean isOpen, AnimationListener listener) {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            return;
        }
        startTextAnimation(isOpen, listener, true);
    }

    /** Slides the panel to the other end. */
    public void slideTextView(AnimationListener listener) {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            return;
        }
        startTextAnimation(!mIsOpenTextView, listener, false);
    }

    private void startTextAnimation(final boolean open, final AnimationListener listener, final boolean changeState) {
        valueAnimator = ValueAnimator.ofFloat(mTextHeight, open ? TEXT_DOCUMENT_MAX_MOVE : 0);
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        ValueAnimator.AnimatorUpdateListener update = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTextHeight((float) animation.getAnimatedValue());
                if (listener != null) listener.onAnimationUpdate(animation);
            }
        };
        valueAnimator.addUpdateListener(update);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mOFDViewCore.setRefrshPen(false);
                if (changeState && open) {
                    mIsOpenText = true;
                }
                if (listener != null) listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (changeState) {
                    mIsOpenText = open;
                    if (!open) {
                        textDocUtils.removePortraitEditText(mOFDViewCore);
                    }
                }
                if (mIsOpenText && mIsOpenTextView) {
                    textDocUtils.openKeyboard(mOFDViewCore.getContext());
                }
                if (listener != null) listener.onAnimationEnd(animation);
                mOFDViewCore.setRefrshPen(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) listener.onAnimationCancel(animation);
                mOFDViewCore.setRefrshPen(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (listener != null) listener.onAnimationRepeat(animation);
            }
        });
        valueAnimator.start();
        loadContent();
    }

    /** Reads the text content off the main thread and puts it into the edit box. */
    private void loadContent() {
        if (mOFDViewCore.getDocument() == null) {
            return;
        }
        mOFDViewCore.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final String text = mOFDViewCore.getDocument().getTextDocument();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        textDocUtils.setTextContent(text);
                    }
                });
            }
        });
    }
}
