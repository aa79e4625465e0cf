/*
 * Draws a drag handle just left of the revise side panel, vertically centred in the view, and
 * turns gestures on it into panel actions through a GestureDetector. Taps and double taps toggle
 * the panel, scrolls resize it between zero and its maximum width, and flings open or close it.
 * offsetX carries the scroll distance that the clamped width could not absorb from one onScroll
 * call to the next, and onGestureTouch clears it on ACTION_UP.
 */
package com.dorvador.ofdview.revise;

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

// 修订侧边栏的拖动条
public class DragReviseManager implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private static final String TAG = "DragManager";
    private OFDViewCore mOFDViewCore;
    private GestureDetector mGestureDetector;
    //拖动条图片
    private Bitmap mBitmapReviseDrag;
    private float mDragWidth,mDragHeight;

    /**
     * 滑动中未被侧边栏宽度消耗的距离，手指抬起时清零
     */
    private float offsetX;

    public DragReviseManager(OFDViewCore ofdView){
        this.mOFDViewCore = ofdView;
        mGestureDetector = new GestureDetector(mOFDViewCore.getContext(), this);
        //拖动条图片
        mBitmapReviseDrag = BitmapFactory.decodeResource(mOFDViewCore.getResources(), R.drawable.dorvador_reviser_drag);
        float mBitmapSealWidth = mBitmapReviseDrag.getWidth();
        float mBitmapSealHeight = mBitmapReviseDrag.getHeight();
        mDragWidth = Utils.dp2px(mOFDViewCore.getContext(),30);
        // The drawn width is fixed at 30dp and the height keeps the image's aspect ratio: a 60×180
        // image gives a ratio of 1/3 and a height of 90dp.
        mDragHeight = mDragWidth / (mBitmapSealWidth / mBitmapSealHeight);
    }

    public RectF getRectF(){
        //拖动条显示的位置
        float left = mOFDViewCore.getMeasuredWidth() - mOFDViewCore.getReviseWidth() - mDragWidth;
        float top = mOFDViewCore.getMeasuredHeight()/2f - mDragHeight/2;
        float right = left + mDragWidth;
        float bottom = top + mDragHeight;
        return new RectF(left,top,right,bottom);
    }

    public void onDraw(Canvas canvas){
        if(mOFDViewCore.isOpenRevise() && mBitmapReviseDrag != null && !mBitmapReviseDrag.isRecycled()){
            Rect rect = new Rect(0,0,mBitmapReviseDrag.getWidth(),mBitmapReviseDrag.getHeight());
            RectF rectF = getRectF();
            canvas.drawBitmap(mBitmapReviseDrag, rect, rectF, null);
        }
    }


    public boolean onGestureTouch(MotionEvent event) {
        // 判断手势是否处理
        if (event.getAction() == MotionEvent.ACTION_UP){
            offsetX = 0;
        }
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        //点击关闭或打开侧边栏
        mOFDViewCore.slideReviseView(null);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        //双击关闭或打开侧边栏
        mOFDViewCore.slideReviseView(null);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes onGestureTouch report the down event as handled.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        //先抵消之前未消耗的滑动距离
        if(offsetX > 0 && distanceX < 0){
            if(offsetX + distanceX >= 0){
                offsetX += distanceX;
                distanceX = 0;
            } else if(offsetX + distanceX < 0){
                distanceX +=offsetX;
                offsetX = 0;
            }
        } else if(offsetX < 0 && distanceX > 0){
            if(offsetX + distanceX <= 0){
                offsetX += distanceX;
                distanceX = 0;
            } else if(offsetX + distanceX > 0){
                distanceX +=offsetX;
                offsetX = 0;
            }
        }
        //侧边栏宽度限制在0到最大宽度之间
        float reviseWidth = mOFDViewCore.getReviseWidth();
        float targetWidth = reviseWidth + distanceX;
        if(targetWidth >= mOFDViewCore.getReviseMaxWidth()){
            targetWidth = mOFDViewCore.getReviseMaxWidth();
        } else if(targetWidth <= 0){
            targetWidth = 0;
        }

        mOFDViewCore.setReviseWidth(targetWidth);
        // Whatever part of distanceX the width change did not absorb is added to offsetX; when
        // nothing was clamped this adds zero.
        offsetX += distanceX - (targetWidth - reviseWidth);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //快速滑动显示或者隐藏侧边栏
        if(velocityX > 0){
            mOFDViewCore.slideReviseView(false,null);
        } else{
            mOFDViewCore.slideReviseView(true,null);

        }
        return false;
    }
}
