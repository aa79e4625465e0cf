/*
 * Draws a drag handle above a bottom text panel of OFDViewCore and turns gestures on it into
 * changes of the panel's height. The handle keeps its bitmap's aspect ratio at a height of 30dp.
 * It is centred horizontally and sits just above the text area, whose height comes from
 * getTextHeight. onGestureTouch passes events to a GestureDetector. Scrolls resize the panel
 * within 0 to TEXT_DOCUMENT_MAX_MOVE, while flings and taps ask the core to slide it. offsetY
 * records drag that went past either limit, and it is cleared on ACTION_UP.
 */
package com.dorvador.ofdview.textdocument;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dorvador.ofdview.OFDViewCore;
import com.dorvador.ofdview.R;
import com.dorvador.ofdview.tools.Utils;

public class DragTextManager implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private static final String TAG = "DragManager";
    private OFDViewCore mOFDViewCore;
    private GestureDetector mGestureDetector;
    private Bitmap mBitmapDrag;
    private float mDragWidth;
    private float mDragHeight;
    private float offsetY;

    public DragTextManager(OFDViewCore ofdViewCore) {
        this.mOFDViewCore = ofdViewCore;
        mGestureDetector = new GestureDetector(this.mOFDViewCore.getContext(), this);
        mBitmapDrag = BitmapFactory.decodeResource(this.mOFDViewCore.getResources(), R.drawable.dorvador_text_drag);
        int bitmapWidth = mBitmapDrag.getWidth();
        int bitmapHeight = mBitmapDrag.getHeight();
        // Width is derived from the height by the bitmap's ratio. For example, a 60x20 bitmap
        // gives a ratio of 3, so the handle is 90dp wide.
        float whRadio = (float) bitmapWidth / (float) bitmapHeight;
        mDragHeight = Utils.dp2px(mOFDViewCore.getContext(), 30);
        mDragWidth = whRadio * mDragHeight;
    }


    /**
     * Recomputed on every call so it follows the view size and the current text height.
     */
    public RectF getRectF() {
        float l = mOFDViewCore.getMeasuredWidth() / 2f - mDragWidth / 2f;
        float t = mOFDViewCore.getMeasuredHeight() - mOFDViewCore.getTextHeight() - mDragHeight;
        float r = l + mDragWidth;
        float b = t + mDragHeight;
        return new RectF(l, t, r, b);
    }

    public void onDraw(Canvas canvas) {
        if (mOFDViewCore.isOpenText() &&
                mBitmapDrag != null && !mBitmapDrag.isRecycled()) {
            Rect srcRect = new Rect(0, 0, mBitmapDrag.getWidth(), mBitmapDrag.getHeight());
            canvas.drawBitmap(mBitmapDrag, srcRect, getRectF(), null);
        }
    }

    public boolean onGestureTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clearing overshoot on release means the next drag moves the panel at once.
            offsetY = 0;
        }
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        mOFDViewCore.slideTextView(null);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mOFDViewCore.slideTextView(null);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true is what makes the detector go on to deliver scroll and fling events.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * distanceY is the old y minus the new y, so moving the finger up is positive and grows the
     * panel. lastY is the part of this step that actually reaches the panel.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float lastY = 0;
        // A positive offsetY is drag past the maximum, and movement back first pays it off. For
        // example, with offsetY 20 and distanceY -30, offsetY becomes 0 and lastY becomes -10.
        if (offsetY > 0 && distanceY < 0) {
            if (offsetY + distanceY >= 0) {
                offsetY = offsetY + distanceY;
                lastY = 0;
            } else if (offsetY + distanceY < 0) {
                lastY = distanceY + offsetY;
                offsetY = 0;
            }
        } else if (offsetY < 0 && distanceY > 0) {
            if (offsetY + distanceY <= 0) {
                offsetY = offsetY + distanceY;
                lastY = 0;
            } else if (offsetY + distanceY > 0) {
                lastY = distanceY + offsetY;
                offsetY = 0;
            }
        } else {
            lastY = distanceY;
        }

        float curTextHeight = mOFDViewCore.getTextHeight();
        float tempHeight = curTextHeight + lastY;
        // Clamp to the allowed height range.
        if (tempHeight >= TextManager.TEXT_DOCUMENT_MAX_MOVE) {
            tempHeight = TextManager.TEXT_DOCUMENT_MAX_MOVE;
        } else if (tempHeight <= 0) {
            tempHeight = 0;
        }
        mOFDViewCore.setTextHeight(tempHeight);
        // Any part of lastY that the clamp cut off is added to the overshoot. For example, height
        // 490, maximum 500 and lastY 30 give a new height of 500 and add 20 to offsetY.
        offsetY += (lastY - (tempHeight - curTextHeight));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A downward fling passes false to slideTextView, and any other fling passes true.
        if (velocityY > 0) {
            mOFDViewCore.slideTextView(false, null);
        } else {
            mOFDViewCore.slideTextView(true, null);
        }
        return false;
    }
}
